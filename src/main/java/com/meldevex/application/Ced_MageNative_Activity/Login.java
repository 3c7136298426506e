/*
 * Sign-in screen: email and password through Loginmodel.checklogin, or Facebook through
 * Loginmodel.checkSocialogin with the profile that the Graph API returns. Both answers have the
 * registration answer's shape: status "success" with data.hash_key, data.customer_id and an
 * optional data.first_name (the name the drawer greets); any other status shows the server's
 * message and saves nothing. On success the login is saved in the session; a screen opened from
 * checkout (extra Checkout=CheckoutModule, see Ced_CartListing) goes on to the billing address,
 * any other goes to the home page of the stored theme. Links lead to Registration and Ced_ForgotPassword.
 */
package com.meldevex.application.Ced_MageNative_Activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.ViewModelProviders;

import com.bumptech.glide.Glide;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.meldevex.application.Ced_MageNative_CedSession.MageNative_SessionManagement;
import com.meldevex.application.Ced_MageNative_CheckoutProcess.Ced_BillingAddress;
import com.meldevex.application.Ced_MageNative_NavigationDrawer.Activity.MageNative_NavigationActivity;
import com.meldevex.application.Ced_MageNative_Network.Apirequest;
import com.meldevex.application.R;
import com.meldevex.application.viewmodel.Loginmodel;

import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Both logins end in the same place: the form path and the Facebook path each fill pending_email
 * and pending_firstname, then send a map to the Loginmodel, and both LiveData streams feed
 * checkstatus and loginaction. The two pending fields are the only state shared between sending a
 * request and reading its answer, so a later request replaces the values an earlier one set. The
 * Facebook callback is registered in onCreate but receives results only because onActivityResult
 * passes them to callbackManager. onDestroy unregisters that callback and closes the loader.
 */
public class Login extends MageNative_NavigationActivity {
    EditText email, password;
    Button login, fblogin;
    TextView forgotpassword, signup;
    ImageView loginheader, loginlogo;
    MageNative_SessionManagement session;
    Loginmodel loginmodel;
    private Ced_NewLoader ced_newLoader;
    private CallbackManager callbackManager;
    /**
     * The email and first name of the login on its way, kept for the session in case the answer
     * names no first_name.
     */
    private String pending_email = "", pending_firstname = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout goes into the container that super.onCreate has already set up, so this must
        // come after the super call.
        ViewGroup viewGroup = (ViewGroup) findViewById(R.id.MageNative_frame_container);
        getLayoutInflater().inflate(R.layout.magenative_login, viewGroup, true);
        hide_toolbar();
        ced_newLoader = new Ced_NewLoader(Login.this);
        // The application keeps one session object, so what savelogin writes here is what every
        // other screen reads.
        session = ((AnalyticsApplication) getApplication()).getSession();

        email = findViewById(R.id.MageNative_email);
        password = findViewById(R.id.MageNative_password);
        login = findViewById(R.id.MageNative_login);
        fblogin = findViewById(R.id.MageNative_fblogin);
        forgotpassword = findViewById(R.id.MageNative_forgotpassword);
        signup = findViewById(R.id.MageNative_signup);
        loginheader = findViewById(R.id.MageNative_loginheader);
        loginlogo = findViewById(R.id.MageNative_loginlogo);

        // Login page images and button colour come from the theme settings saved at start-up.
        String header = session.get_loginpage_header_image();
        // Null, an empty string and the literal text "null" all count as having no header image,
        // and the view is hidden rather than left empty.
        if (header == null || header.isEmpty() || header.equals("null")) {
            loginheader.setVisibility(View.GONE);
        } else {
            Glide.with(this).load(header).into(loginheader);
        }
        // The bundled logo shows while the stored logo loads, and stays if loading fails.
        Glide.with(this).load(session.get_loginpage_logo_image())
                .placeholder(R.drawable.woologo).error(R.drawable.woologo).into(loginlogo);
        // An unparsable colour string would make parseColor throw out of onCreate; catching it
        // keeps the button's layout colour instead.
        try {
            login.setBackgroundColor(Color.parseColor(session.get_color_field()));
        } catch (IllegalArgumentException e) {
            Log.i("login", "no theme colour: " + session.get_color_field());
        }

        // Observers are attached before any request can be sent, and both streams use the same
        // handler, so an email login and a Facebook login are answered the same way.
        loginmodel = ViewModelProviders.of(Login.this).get(Loginmodel.class);
        loginmodel.getData().observe(Login.this, this::checkstatus);
        loginmodel.getSocialLoginData().observe(Login.this, this::checkstatus);

        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the email is trimmed; the password is sent exactly as typed, spaces
                // included.
                String mail = email.getText().toString().trim();
                String pass = password.getText().toString();
                // All three checks run before the flag is read, so every empty or bad field shows
                // its error at the same time.
                boolean valid = true;
                if (mail.isEmpty()) {
                    email.setError(getResources().getString(R.string.login_required));
                    valid = false;
                } else if (!mail.matches("^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$")) {
                    email.setError(getResources().getString(R.string.invalidemail));
                    valid = false;
                }
                if (pass.isEmpty()) {
                    password.setError(getResources().getString(R.string.login_required));
                    valid = false;
                }
                if (valid) {
                    requestforlogin(mail, pass);
                }
            }
        });

        forgotpassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(Login.this, Ced_ForgotPassword.class));
                overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
            }
        });

        signup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Login.this, Registration.class);
                // Registration then goes on to the billing address instead of the home page.
                if (isfromcheckout()) {
                    intent.putExtra("isfromcheckout", "true");
                }
                startActivity(intent);
                overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
            }
        });

        // Created before the Facebook button can be tapped, because onActivityResult passes every
        // result to it without a null check.
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // The login result holds only the access token, so the name and email come from a
                // separate Graph request that runs asynchronously.
                GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        // With no profile, the Facebook session is ended too, so the next tap
                        // starts a fresh Facebook login.
                        if (object == null || (response != null && response.getError() != null)) {
                            LoginManager.getInstance().logOut();
                            Toast.makeText(Login.this, getResources().getString(R.string.login_facebook_failed), Toast.LENGTH_SHORT).show();
                        } else {
                            facebookprofile(object);
                        }
                    }
                });
                Bundle parameters = new Bundle();
                // Only these four fields are read in facebookprofile; Facebook returns email only
                // when the email permission requested below was granted.
                parameters.putString("fields", "id,email,first_name,last_name");
                request.setParameters(parameters);
                request.executeAsync();
            }

            @Override
            public void onCancel() {
                Log.i("login", "facebook login cancelled");
            }

            @Override
            public void onError(FacebookException error) {
                Log.i("login", "facebook login failed: " + error.getMessage());
                Toast.makeText(Login.this, getResources().getString(R.string.login_facebook_failed), Toast.LENGTH_SHORT).show();
            }
        });
        fblogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Facebook opens its own login screen, and the answer comes back through
                // onActivityResult and then the callback registered above.
                LoginManager.getInstance().logInWithReadPermissions(Login.this, Arrays.asList("email", "public_profile"));
            }
        });
    }

    private boolean isfromcheckout() {
        // Putting the literal first makes a missing extra give false rather than throw.
        return "CheckoutModule".equals(getIntent().getStringExtra("Checkout"));
    }

    /**
     * Sends the typed email and password; cart_id is added when the guest has a cart, as
     * Registration does, so the server can hand it to the customer.
     */
    private void requestforlogin(String mail, String pass) {
        // The first name is cleared so that a name from an earlier Facebook attempt cannot become
        // the display name for this email login.
        pending_email = mail;
        pending_firstname = "";
        HashMap<String, String> map = new HashMap<>();
        map.put("email", mail);
        map.put("password", pass);
        // With no guest cart, the cart_id key is left out entirely rather than sent empty.
        if (session.getCartId() != null)
            map.put("cart_id", session.getCartId());
        loginmodel.checklogin(map, ced_newLoader);
    }

    /**
     * The Graph API's profile becomes a social login request: email, firstname, lastname,
     * social_id and type "facebook". Without an email there is nothing to log in with.
     */
    private void facebookprofile(JSONObject object) {
        String mail = object.optString("email", "");
        // With no email, the Facebook session is ended and nothing is sent, so the pending fields
        // keep their earlier values.
        if (mail.isEmpty()) {
            LoginManager.getInstance().logOut();
            Toast.makeText(Login.this, getResources().getString(R.string.login_facebook_noemail), Toast.LENGTH_LONG).show();
            return;
        }
        pending_email = mail;
        pending_firstname = object.optString("first_name", "");
        HashMap<String, String> map = new HashMap<>();
        map.put("email", mail);
        map.put("firstname", pending_firstname);
        map.put("lastname", object.optString("last_name", ""));
        map.put("social_id", object.optString("id", ""));
        map.put("type", "facebook");
        // The guest's cart goes with a social login too, as it does with the form login.
        if (session.getCartId() != null)
            map.put("cart_id", session.getCartId());
        loginmodel.checkSocialogin(map, ced_newLoader);
    }

    private void checkstatus(Apirequest apirequest) {
        // SUCCESS means only that a body arrived; loginaction then reads the server's own status
        // field. ERROR shows a generic message, and any other state is ignored.
        switch (apirequest.status) {
            case SUCCESS:
                loginaction(apirequest.data.toString());
                break;
            case ERROR:
                Toast.makeText(Login.this, getResources().getString(R.string.somethingwrong), Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }
    }

    private void loginaction(String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            // A missing status reads as an empty string, which falls into the refusal branch.
            if (jsonObject.optString("status").equals("success")) {
                JSONObject customer = jsonObject.getJSONObject("data");
                // A success answer without hash_key or customer_id throws here, and the catch
                // below shows the generic message with nothing saved.
                String hash_key = customer.getString("hash_key");
                String customer_id = customer.getString("customer_id");
                String displayname = customer.optString("first_name", "");
                if (displayname.isEmpty()) {
                    int at = pending_email.indexOf('@');
                    displayname = !pending_firstname.isEmpty() ? pending_firstname
                            : at > 0 ? pending_email.substring(0, at) : pending_email;
                }
                // The login is saved before any navigation, so the next screen already sees the
                // customer as logged in.
                session.savelogin(pending_email, hash_key, customer_id, displayname);
                if (jsonObject.has("message")) {
                    Toast.makeText(Login.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                }
                Intent intent;
                // Checkout takes priority over the theme. Otherwise the stored theme name picks
                // between the default home page and the custom one.
                if (isfromcheckout()) {
                    intent = new Intent(Login.this, Ced_BillingAddress.class);
                } else if (session.get_theme().equals(getResources().getString(R.string.defaultxt))) {
                    intent = new Intent(Login.this, MageNative_Homepage.class);
                } else {
                    intent = new Intent(Login.this, CustomHomepage.class);
                }
                startActivity(intent);
                overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
                // Finishing removes the login screen from the back stack, so Back does not lead to
                // it once the user is logged in.
                finish();
            } else {
                // A refused social login also ends the Facebook session, so the next tap asks again.
                LoginManager.getInstance().logOut();
                // The server's message is shown when it sends one; a missing or empty message
                // falls back to the generic text.
                String message = jsonObject.optString("message", "");
                Toast.makeText(Login.this, message.isEmpty() ? getResources().getString(R.string.somethingwrong) : message, Toast.LENGTH_LONG).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(Login.this, getResources().getString(R.string.somethingwrong), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The Facebook login screen answers here; the callback manager passes it on.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // LoginManager is a single shared instance, so removing the callback stops it from
        // reaching this destroyed activity.
        if (callbackManager != null) {
            LoginManager.getInstance().unregisterCallback(callbackManager);
        }
        // A dialog still showing when its activity is destroyed would outlive its window, so the
        // loader is dismissed first.
        if (ced_newLoader != null && ced_newLoader.isShowing()) {
            ced_newLoader.dismiss();
        }
        super.onDestroy();
    }
}
