/*
 * Empty activity that only calls through to onCreate and sets no layout.
 */
package com.meldevex.application.Ced_MageNative_Activity;

import android.app.Activity;
import android.os.Bundle;

public class MageNative_NoInternetconnection extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }
}
