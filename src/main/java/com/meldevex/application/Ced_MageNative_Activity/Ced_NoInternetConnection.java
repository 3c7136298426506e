/*
 * Full-screen notice for a missing connection; its "conti" text restarts the app at
 * MageNative_MainActivity.
 */
package com.meldevex.application.Ced_MageNative_Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.meldevex.application.R;

public class Ced_NoInternetConnection extends  Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.magenative_nointernetconnection);
        ((TextView)findViewById(R.id.conti)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent addressintent = new Intent(Ced_NoInternetConnection.this,MageNative_MainActivity.class);
                // CLEAR_TASK with NEW_TASK empties the current task, this activity included, so
                // the main activity becomes its only entry.
                addressintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                addressintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(addressintent);
                overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
            }
        });
    }
}
