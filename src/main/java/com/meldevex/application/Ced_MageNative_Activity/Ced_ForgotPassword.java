/*
 * Sends a password-reset request for a typed email and reacts to the server's answer. onCreate
 * inflates the form into the navigation frame and observes the Forgetpassword view model. Each tap
 * on Send puts the current text into the shared request map and calls getforgetpass. A SUCCESS
 * result is parsed by response_forgotpass, which on a success status opens the home page chosen by
 * the session's theme and otherwise just shows the server's message.
 */
package com.meldevex.application.Ced_MageNative_Activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.lifecycle.ViewModelProviders;

import com.meldevex.application.Ced_MageNative_CedSession.MageNative_SessionManagement;
import com.meldevex.application.Ced_MageNative_NavigationDrawer.Activity.MageNative_NavigationActivity;
import com.meldevex.application.Ced_MageNative_Network.Apirequest;
import com.meldevex.application.R;
import com.meldevex.application.viewmodel.Forgetpassword;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Ced_ForgotPassword extends MageNative_NavigationActivity {
    String email = "";
    Button send;
    private Ced_NewLoader ced_newLoader;
    EditText getEmail;

    /**
     * Reused across taps: the email key is overwritten on each tap, so only the latest text is
     * sent.
     */
    HashMap<String, String> forgotpass_hashmap = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ViewGroup contentFrameLayout = (ViewGroup) findViewById(R.id.MageNative_frame_container);
        LayoutInflater activityLayoutInflater = getLayoutInflater();
        activityLayoutInflater.inflate(R.layout.magenative_forgotpass_page, contentFrameLayout, true);

        hide_toolbar();
        ced_newLoader = new Ced_NewLoader(this);
        getEmail = findViewById(R.id.MageNative_getEmail);
        send = findViewById(R.id.MageNative_Send);

        Forgetpassword forgetpassword = ViewModelProviders.of(this).get(Forgetpassword.class);
        // Every result posted to the view model's LiveData reaches checkstatus while the activity
        // is at least started.
        forgetpassword.getData().observe(this, (Apirequest forgot) -> {

            checkstatus(forgot);

        });


        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is sent as typed; an empty field still triggers a request with an empty
                // email.
                email = getEmail.getText().toString();
                forgotpass_hashmap.put("email", email);
                forgetpassword.getforgetpass(forgotpass_hashmap, ced_newLoader);
            }
        });


    }

    /**
     * Non-SUCCESS statuses are dropped without any message to the user.
     */
    private void checkstatus(Apirequest forgot) {
        switch (forgot.status) {
            case SUCCESS:
                response_forgotpass(forgot.data.toString());
                break;
            default:
                break;
        }
    }


    private void response_forgotpass(String output) {
        String message;
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(output);
            // Expects data.customer.status and data.customer.message; if either is missing a
            // JSONException is thrown, caught below, and nothing is shown.
            String status = jsonObject.getJSONObject("data").getJSONObject("customer").getString("status");


            message = jsonObject.getJSONObject("data").getJSONObject("customer").getString("message");
            if (status.equals("success")) {
                Log.i("forgotpass", "" + message);

                Intent intent;
                AnalyticsApplication app = (AnalyticsApplication) getApplication();
                MageNative_SessionManagement session = app.getSession();
                String value = session.get_theme();

                // A theme equal to the defaultxt resource opens MageNative_Homepage; any other
                // theme opens CustomHomepage.
                if (value.equals(getResources().getString(R.string.defaultxt))) {
                    intent = new Intent(Ced_ForgotPassword.this, MageNative_Homepage.class);
                } else {
                    intent = new Intent(Ced_ForgotPassword.this, CustomHomepage.class);
                }
                // This screen is not finished after navigating, so Back from the home page returns
                // to it.
                startActivity(intent);
                overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
                Toast.makeText(Ced_ForgotPassword.this, message, Toast.LENGTH_SHORT).show();
            }else {
                // On a non-success status the user stays on the form and sees the server's
                // message.
                Toast.makeText(Ced_ForgotPassword.this, message, Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException js) {
            js.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }
}
