/*
 * Shows and edits the signed-in customer's profile inside the navigation drawer screen. onCreate
 * binds the views, subscribes to two result streams from the UserProfile view model and, for a
 * logged-in session, requests the profile keyed by "user-id". The fetch result goes through
 * checkstatus into requestforuserdata, which fills the name and email fields and keeps user_name.
 * Tapping update builds a request map from those fields, adds the three password keys only when
 * the change-password box is ticked, and sends it through profileUpdate. The update result goes
 * through updateProfile into show_update_msg, which toasts the server message and, on success,
 * opens a home screen chosen by the session theme.
 */
package com.meldevex.application.Ced_MageNative_Activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.ViewModelProviders;

import com.google.android.material.textfield.TextInputEditText;
import com.meldevex.application.Ced_MageNative_CedSession.MageNative_SessionManagement;
import com.meldevex.application.Ced_MageNative_NavigationDrawer.Activity.MageNative_NavigationActivity;
import com.meldevex.application.Ced_MageNative_Network.Apirequest;
import com.meldevex.application.R;
import com.meldevex.application.viewmodel.UserProfile;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Ced_UserProfile extends MageNative_NavigationActivity {

EditText MageNative_FirstName,MageNative_LastName,MageNative_Email;
    TextInputEditText MageNative_register_password,MageNative_cnf_password,edt_current_pass;
    /**
     * Password strings are read only at submit time. user_name starts empty and is filled only by
     * a successful profile fetch, so an update sent before that carries an empty user_name.
     */
    String oldpassword = "", new_password = "", confirm_password = "",user_name = "";
    Button update;
    /**
     * Set only for a logged-in session; otherwise the empty string is sent as "user-id".
     */
    String customer_id = "";
    TextView confirm_pass_text,lastname_text,firstname_text,email_text,current_pass_text,pass_text,userprofile_text;
    MageNative_SessionManagement session;
    private Ced_NewLoader ced_newLoader;
    /**
     * Mirrors the change-password checkbox and decides whether the update request carries password
     * keys.
     */
    boolean checked = false;
    CheckBox change_password;
    LinearLayout pass_section;
    private UserProfile userProfile;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is inflated into the drawer activity's frame container, so every findViewById
        // below depends on this running first.
        ViewGroup contentFrameLayout = (ViewGroup) findViewById(R.id.MageNative_frame_container);
        getLayoutInflater().inflate(R.layout.magenative_userprofile, contentFrameLayout, true);

        // The cast assumes the application object is an AnalyticsApplication; any other type
        // throws ClassCastException here.
        session = ((AnalyticsApplication) Ced_UserProfile.this.getApplication()).getSession();

        change_password=(CheckBox)findViewById(R.id.change_password);

        ced_newLoader = new Ced_NewLoader(this);
        pass_section = (LinearLayout) findViewById(R.id.pass_section);
        MageNative_FirstName = (EditText) findViewById(R.id.MageNative_FirstName);
        MageNative_LastName = (EditText) findViewById(R.id.MageNative_LastName);
        MageNative_Email = (EditText) findViewById(R.id.MageNative_Email);
        MageNative_cnf_password = (TextInputEditText) findViewById(R.id.MageNative_cnf_password);
        MageNative_register_password = (TextInputEditText) findViewById(R.id.MageNative_register_password);
        edt_current_pass = (TextInputEditText) findViewById(R.id.edt_current_pass);
        update =  (Button)findViewById(R.id.update);

        //text id's
        firstname_text=(TextView)findViewById(R.id.firstname_text);
        lastname_text=(TextView)findViewById(R.id.lastname_text);
        email_text=(TextView)findViewById(R.id.email_text);
        current_pass_text=(TextView)findViewById(R.id.MageNative_currentpasstext);
        pass_text=(TextView)findViewById(R.id.MageNative_passtext);
        confirm_pass_text=(TextView)findViewById(R.id.MageNative_confirmpasstext);
        userprofile_text=(TextView)findViewById(R.id.updateprofile_text);




        // Get a new or existing ViewModel from the ViewModelProvider.
        userProfile = ViewModelProviders.of(Ced_UserProfile.this).get(UserProfile.class);
        // Both observers are registered before getProfile is called below, so the fetch result
        // reaches checkstatus and the update result reaches updateProfile.
        userProfile.getData().observe(this, apirequest -> checkstatus(apirequest));
        userProfile.getResponseProfile().observe(this, apirequest -> updateProfile(apirequest));

        // Color.parseColor accepts strings such as "#RRGGBB" and throws IllegalArgumentException
        // for anything else, so the session's color value must be in that form.
        update.setBackgroundColor(Color.parseColor(session.get_color_field()));

        account_selected();


        // Toggling shows or hides the password fields. Hidden fields keep their text, but it is
        // ignored because checked becomes false.
        change_password.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked)
                {
                    pass_section.setVisibility(View.VISIBLE);
                    checked=true;
                }
                else
                {
                    pass_section.setVisibility(View.GONE);
                    checked=false;
                }
            }
        });
        // No profile is fetched for a guest, so the fields stay as the layout leaves them.
        if(session.islogin())
        {
            customer_id = session.getcustomer_id();
            HashMap<String,String> requestmap = new HashMap<>();
            requestmap.put("user-id",customer_id);
            userProfile.getProfile(requestmap,ced_newLoader);
        }

        update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // First name, last name and email must all be non-empty, and whitespace alone
                // counts as filled. Otherwise only a toast is shown and nothing is sent.
                if (!MageNative_FirstName.getText().toString().isEmpty() && !MageNative_LastName.getText().toString().isEmpty()
                        && !MageNative_Email.getText().toString().isEmpty()) {
                    HashMap<String,String> requestmap = new HashMap<>();
                    requestmap.put("user-id",customer_id);
                    requestmap.put("firstname",MageNative_FirstName.getText().toString());
                    requestmap.put("lastname",MageNative_LastName.getText().toString());
                    requestmap.put("email",MageNative_Email.getText().toString());
                    requestmap.put("user_name",user_name);
                    // Each tap flags at most one field, checking current, new, then confirm
                    // password in that order, and sends nothing until all three are filled.
                    if(checked){
                        if(edt_current_pass.getText().toString().isEmpty())
                        {
                            edt_current_pass.setError(getResources().getString(R.string.empty));

                        }
                        else if(MageNative_register_password.getText().toString().isEmpty())
                        {
                            MageNative_register_password.setError(getResources().getString(R.string.empty));

                        }
                        else if(MageNative_cnf_password.getText().toString().isEmpty())
                        {
                            MageNative_cnf_password.setError(getResources().getString(R.string.empty));
                        }else {
                            oldpassword = edt_current_pass.getText().toString();
                            new_password = MageNative_register_password.getText().toString();
                            confirm_password = MageNative_cnf_password.getText().toString();
                            if (!new_password.equals("") && !oldpassword.equals("") && !confirm_password.equals("")) {
                                // The comparison is exact, so "abc" and "abc " differ. A mismatch
                                // marks the confirm field, and no request is sent.
                                if (new_password.equals(confirm_password)) {
                                    requestmap.put("oldpassword", oldpassword);
                                    requestmap.put("new_password", new_password);
                                    requestmap.put("confirm_password", confirm_password);
                                    userProfile.profileUpdate(requestmap,ced_newLoader);
                                } else {
                                    MageNative_cnf_password.setError(getResources().getString(R.string.same_cp_np));
                                }
                            }
                        }

                    }else {
                        // Without the checkbox, only user-id, names, email and user_name are sent.
                        userProfile.profileUpdate(requestmap, ced_newLoader);
                    }
                } else {
                    Toast.makeText(Ced_UserProfile.this, "" + getResources().getString(R.string.fillsomevalue), Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    /**
     * Expects {"data":{"status":...,"customer":{"email","first_name","last_name","user_name"}}}.
     * The fields are set only after all four reads succeed, so a missing key leaves the form
     * untouched and also skips the log line.
     */
    private void requestforuserdata(String userdata) {
          try {
              JSONObject root = new JSONObject(userdata);
              String status = root.getJSONObject("data").getString("status");
              // Any status other than "success" leaves the form as it is but still logs the
              // response.
              if(status.equals("success")) {
                  String email = root.getJSONObject("data").getJSONObject("customer").getString("email");
                  String first_name = root.getJSONObject("data").getJSONObject("customer").getString("first_name");
                  String last_name = root.getJSONObject("data").getJSONObject("customer").getString("last_name");
                  user_name = root.getJSONObject("data").getJSONObject("customer").getString("user_name");

                  MageNative_Email.setText(email);
                  MageNative_FirstName.setText(first_name);
                  MageNative_LastName.setText(last_name);


              }
              Log.i("userprofile", "" + root.toString());
        } catch (JSONException e) {
              e.printStackTrace();
          }
    }

    /**
     * Only SUCCESS is handled; every other status is ignored, so this screen shows nothing for it.
     */
    private void checkstatus(Apirequest apirequest) {
        switch (apirequest.status){
            case SUCCESS:
                requestforuserdata(apirequest.data.toString());
                break;
            default:
                break;
        }
    }

    private void updateProfile(Apirequest apirequest) {
        switch (apirequest.status){
            case SUCCESS:
                show_update_msg(apirequest.data.toString());
                break;
            default:
                break;
        }
    }
    /**
     * Unlike the fetch response, status and message here sit under data.customer. A missing key is
     * caught, and nothing is shown.
     */
    private void show_update_msg(String response) {
        try {
            JSONObject root = new JSONObject(response);
            String status = root.getJSONObject("data").getJSONObject("customer").getString("status");
            String msg = root.getJSONObject("data").getJSONObject("customer").getString("message");
            if(status.equals("success")){
                Toast.makeText(this, "" + msg, Toast.LENGTH_SHORT).show();
                // The default theme string selects MageNative_Homepage, and any other theme opens
                // CustomHomepage. This activity stays on the back stack because it is not
                // finished.
                if(session.get_theme().equals(getResources().getString(R.string.defaultxt))) {
                    startActivity(new Intent(Ced_UserProfile.this, MageNative_Homepage.class));
                }
                else
                {
                    startActivity(new Intent(Ced_UserProfile.this, CustomHomepage.class));
                }
                Ced_UserProfile.this.overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);

            }
            else{
                Toast.makeText(this, "" + msg, Toast.LENGTH_SHORT).show();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
