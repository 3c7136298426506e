/*
 * ScrollView that reports every change of its scroll position to a ScrollViewListener.
 */
package com.meldevex.application.Ced_MageNative_Activity;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * Scroll changes are pushed to one listener at most, and the listener gets the view itself rather
 * than the offsets.
 */
public class ScrollViewExt extends ScrollView {
    private ScrollViewListener scrollViewListener = null;

    public ScrollViewExt(Context context) {
        super(context);
    }

    public ScrollViewExt(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollViewExt(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * A null listener stops the reports.
     */
    public void setScrollViewListener(ScrollViewListener scrollViewListener) {
        this.scrollViewListener = scrollViewListener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // The call comes after super, so the new scroll position is already in place when the
        // listener reads getScrollY from the view.
        if (scrollViewListener != null) {
            scrollViewListener.onScrollChanged(this);
        }
    }
}
