/*
 * A dialog with a transparent style that shows the R.layout.loader view; instances are passed
 * along with view-model requests elsewhere. Its window is not touch-modal and watches outside
 * touches, so touches outside it reach the window behind. It is cancelable with no cancel
 * listener. show and dismiss only defer to Dialog.
 */
package com.meldevex.application.Ced_MageNative_Activity;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.meldevex.application.R;

public class Ced_NewLoader extends Dialog{
    LinearLayout layout;
    View view;
    Context context_new;
    private ImageView iv;

    public Ced_NewLoader(Context context_new) {

        super(context_new, R.style.TransparentProgressDialog);
        this.context_new = context_new;
        // The window attributes are read, given horizontal centering and written back.
        WindowManager.LayoutParams wlmp = getWindow().getAttributes();
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
        wlmp.gravity = Gravity.CENTER_HORIZONTAL;
        getWindow().setAttributes(wlmp);
        setTitle(null);
        setCancelable(true);
        setOnCancelListener(null);
        addContentView(View.inflate(this.context_new, R.layout.loader, null), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void show()
    {
        super.show();
    }
    @Override
    public void dismiss()
    {
        super.dismiss();
    }

}
