/*
 * Collects first name, last name, email and two password fields, checks them when the registration
 * button is tapped, and sends them through Registerationmodel. The observed SUCCESS result goes to
 * registrationaction. On a successful response it saves the login in the session and moves on, to
 * the billing address screen when the activity was opened with isfromcheckout "true" and otherwise
 * to the homepage chosen by the stored theme. A failure from the server shows the message the
 * server returned.
 */
package com.meldevex.application.Ced_MageNative_Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.ViewModelProviders;

import com.google.android.material.textfield.TextInputEditText;
import com.meldevex.application.Ced_MageNative_CedSession.MageNative_SessionManagement;
import com.meldevex.application.Ced_MageNative_CheckoutProcess.Ced_BillingAddress;
import com.meldevex.application.Ced_MageNative_NavigationDrawer.Activity.MageNative_NavigationActivity;
import com.meldevex.application.Ced_MageNative_Network.Apirequest;
import com.meldevex.application.R;
import com.meldevex.application.viewmodel.Registerationmodel;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Registration extends MageNative_NavigationActivity {
    EditText firstname,lastname,email;
    TextInputEditText password,confirmpassword;
    MageNative_SessionManagement management;
    TextView registration,signuptext;
    Registerationmodel registerationmodel;
    private Ced_NewLoader ced_newLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewGroup viewGroup = (ViewGroup) findViewById(R.id.MageNative_frame_container);
        getLayoutInflater().inflate(R.layout.activity_registration, viewGroup, true);
        // Called after the content is inflated into the drawer frame, which needs the parent's
        // layout from super.onCreate.
        hide_toolbar();
        ced_newLoader = new Ced_NewLoader(Registration.this);
        firstname = findViewById(R.id.firstname);
        lastname = findViewById(R.id.lastname);
        email = findViewById(R.id.email);
        password = findViewById(R.id.password);
        confirmpassword = findViewById(R.id.confirmpassword);
        registration = findViewById(R.id.registration);
        signuptext = findViewById(R.id.MageNative_signuptext);
        management = ((AnalyticsApplication)Registration.this.getApplication()).getSession();
        registerationmodel = ViewModelProviders.of(Registration.this).get(Registerationmodel.class);
        // Only SUCCESS results reach registrationaction; the observer is in place before any
        // request can be sent from the click handler.
        registerationmodel.getData().observe(Registration.this,apirequest -> checkstatus(apirequest));
        registration.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks stop at the first failure and run in this order: empty email, email
                // format, last name, first name, empty password, password mismatch; the request is
                // sent only when all of them pass.
                if (email.getText().toString().isEmpty()){
                    Toast.makeText(Registration.this, getResources().getString(R.string.empty), Toast.LENGTH_SHORT).show();
                } else {
                    if (!email.getText().toString().trim().matches("^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$")){
                        Toast.makeText(Registration.this, ""+getResources().getString(R.string.invalidemail), Toast.LENGTH_SHORT).show();

                    } else {

                        if (lastname.getText().toString().isEmpty()){
                            Toast.makeText(Registration.this,getResources().getString(R.string.empty), Toast.LENGTH_SHORT).show();
                        } else {
                           if (firstname.getText().toString().isEmpty()) {
                                Toast.makeText(Registration.this, getResources().getString(R.string.empty), Toast.LENGTH_SHORT).show();

                            } else {
                                if (password.getText().toString().isEmpty()){
                                    Toast.makeText(Registration.this, getResources().getString(R.string.empty), Toast.LENGTH_SHORT).show();
                                } else {

                                    // Exact, case-sensitive comparison; an empty confirm field
                                    // simply fails it, and password length or strength is not
                                    // checked here.
                                    if (password.getText().toString().equals(confirmpassword.getText().toString())){

                                        requestforregistarion();
                                    } else {
                                        Toast.makeText(Registration.this, "Password do not match", Toast.LENGTH_SHORT).show();

                                    }

                               }
                            }
                        }
                    }

                }
            }
        });
    }

    /**
     * Sends the form values as typed, without trimming; cart_id is added only when the session
     * holds a cart id.
     */
    private void requestforregistarion() {
        HashMap<String,String> map = new HashMap<>();
        map.put("firstname",firstname.getText().toString());
        map.put("lastname",lastname.getText().toString());
        map.put("email",email.getText().toString());
        map.put("password",password.getText().toString());
        if (management.getCartId()!=null)
        map.put("cart_id",management.getCartId());
        registerationmodel.RegisterUser(map,ced_newLoader);

    }

    private void checkstatus(Apirequest apirequest) {
        switch (apirequest.status){
            case SUCCESS:
                registrationaction(apirequest.data.toString());
                break;
        }
    }

    /**
     * Parses the registration response; a missing key throws JSONException, which is only printed
     * and leaves the form on screen.
     */
    private void registrationaction(String data) {
        try
        {
            JSONObject jsonObject = new JSONObject(data);
            if (jsonObject.getString("status").equals("success")){
                // Shows the literal status text from the response, not a localized message.
                Toast.makeText(Registration.this, jsonObject.getString("status"), Toast.LENGTH_LONG).show();
                String hash_key = jsonObject.getJSONObject("data").getString("hash_key");
                String customer_id = jsonObject.getJSONObject("data").getString("customer_id");
                // The email and first name saved here come from the form, while hash_key and
                // customer_id come from the response.
                management.savelogin(email.getText().toString(),
                        hash_key,
                        customer_id,firstname.getText().toString());
                // When isfromcheckout is present but not "true", no branch navigates and the
                // screen stays open after the login is saved.
                if (getIntent().getStringExtra("isfromcheckout")!=null){
                    if (getIntent().getStringExtra("isfromcheckout").equals("true")){
                        startActivity(new Intent(Registration.this, Ced_BillingAddress.class));
                        overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
                        // finish removes the registration screen, so Back from the next screen
                        // does not return to the filled form.
                        finish();
                    }
                } else {
                    Intent intent = null;
                    // Unlike move_homepage in MageNative_MainActivity, no task-clearing flags are
                    // set, so only this activity is removed from the back stack.
                    if (management.get_theme().equals(getResources().getString(R.string.defaultxt)))
                        intent = new Intent(Registration.this, MageNative_Homepage.class);
                    else {
                        intent = new Intent(Registration.this, CustomHomepage.class);
                    }
                    startActivity(intent);
                    overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
                    finish();
                }
            } else {
                Toast.makeText(Registration.this, jsonObject.getString("message"), Toast.LENGTH_LONG).show();

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int itemId = item.getItemId();
        // The toolbar Up button closes the screen and returns to whichever activity opened it.
        if (itemId == android.R.id.home) {
            Registration.this.finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
