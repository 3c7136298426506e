/*
 * Callback notified with the ScrollViewExt whose scroll position changed.
 */
package com.meldevex.application.Ced_MageNative_Activity;

public interface ScrollViewListener {
    void onScrollChanged(ScrollViewExt scrollView);
}
