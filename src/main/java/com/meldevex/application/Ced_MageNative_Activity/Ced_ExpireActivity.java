/*
 * Shows a fixed expiry screen: onCreate only inflates the expiry layout, with no state or input
 * handling.
 */
package com.meldevex.application.Ced_MageNative_Activity;

import android.app.Activity;
import android.os.Bundle;

import com.meldevex.application.R;

public class Ced_ExpireActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.magenative_expiry_layout);
    }
}
