/*
 * Runs the launch screen. It shows the splash layout and asks Google Play whether an immediate
 * in-app update can start. In parallel it requests theme settings for the current customer or cart
 * through Mainactivitymodel. The view model's LiveData passes results to checkstatus and
 * checkValidity. These parse the JSON and store colours, images, the web checkout flag, the store
 * id and the validity result in the session. They then replace the whole task with a homepage or
 * with the expiry screen, and the parsed cart count is left in a static field that other screens
 * can read.
 */
package com.meldevex.application.Ced_MageNative_Activity;

import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProviders;

import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.meldevex.application.Ced_MageNative_CedSession.MageNative_SessionManagement;
import com.meldevex.application.Ced_MageNative_Network.Apirequest;
import com.meldevex.application.R;
import com.meldevex.application.viewmodel.Mainactivitymodel;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MageNative_MainActivity extends AppCompatActivity {

    private Ced_NewLoader ced_newLoader;
    Mainactivitymodel mainactivitymodel;
    /**
     * Request parameters for the theme call, always holding exactly one of customer_id or cart_id;
     * isValid reuses this same map when a validity check succeeds.
     */
    private HashMap<String, String> jsonObject;
    /**
     * Summed cart quantity as text, static so other screens can read it without a reference to
     * this activity; it is set back to "0" when cart_data reports a false status.
     */
    public static String latestcartcount = "0";
    MageNative_SessionManagement cedSessionManagement;
    /**
     * Chooses the direct theme request; when false, onCreate goes through the cached or remote
     * validity check first.
     */
    boolean paid = true;
    public static String categories = "";
    AppUpdateManager appUpdateManager;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);
        ced_newLoader = new Ced_NewLoader(MageNative_MainActivity.this);
        cedSessionManagement = ((AnalyticsApplication) this.getApplication()).getSession();
        mainactivitymodel = ViewModelProviders.of(MageNative_MainActivity.this).get(Mainactivitymodel.class);
        // SUCCESS results reach saveThemeSetting; a failed request opens the no-connection screen.
        mainactivitymodel.getData().observe(MageNative_MainActivity.this, apirequest -> checkstatus(apirequest));
        mainactivitymodel.getValidity().observe(MageNative_MainActivity.this, apirequest -> checkValidity(apirequest));
        jsonObject = new HashMap<>();

        // The update check is asynchronous and does not hold back the theme request below; 99 is
        // the request code that onActivityResult and onResume also use.
        appUpdateManager = AppUpdateManagerFactory.create(MageNative_MainActivity.this);
        appUpdateManager.getAppUpdateInfo().addOnSuccessListener(appUpdateInfo -> {

            // An update starts only when one is available and the blocking IMMEDIATE flow is
            // allowed; updates that permit only other flows are ignored here.
            if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                    && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                try {
                    Log.i("AppUpdate", "INUPDAYES ");
                    appUpdateManager.startUpdateFlowForResult(
                            appUpdateInfo,
                            AppUpdateType.IMMEDIATE,
                            MageNative_MainActivity.this,
                            99);
                } catch (IntentSender.SendIntentException e) {
                    Log.i("AppUpdate", "exception " + e);
                    e.printStackTrace();
                }
            }
        });
        // A logged-in customer is sent by customer_id; a guest sends the saved cart id, or "0"
        // when the session has none.
        if (cedSessionManagement.islogin()) {
            jsonObject.put("customer_id", cedSessionManagement.getcustomer_id());
        } else if (cedSessionManagement.getCartId() != null) {
            jsonObject.put("cart_id", cedSessionManagement.getCartId());
        } else {
            jsonObject.put("cart_id", "0");
        }

        if (paid) {
            mainactivitymodel.getThemeSetting(jsonObject, ced_newLoader);
        } else {
            if (cedSessionManagement.getvalidity() != null) {
                // The cached value has the form dd-MM-yyyy#flag, as written by isValid, so s[0] is
                // the date and s[1] the flag.
                String[] s = cedSessionManagement.getvalidity().split("#");
                // A result cached for today is reused without a network call: "true" continues to
                // the theme request and any other flag opens the expiry screen; a result from
                // another day triggers getAppValidity again.
                if (s[0].equals(getcurrentdate())) {
                    if (s[1].equals("true")) {
                        mainactivitymodel.getThemeSetting(jsonObject, ced_newLoader);
                    } else {
                        Intent intent = new Intent(MageNative_MainActivity.this, Ced_ExpireActivity.class);
                        // CLEAR_TASK together with NEW_TASK empties the back stack, so Back from
                        // the expiry screen cannot return to the splash.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
                    }
                } else {
                    mainactivitymodel.getAppValidity(ced_newLoader);
                }
            } else {
                mainactivitymodel.getAppValidity(ced_newLoader);
            }
        }
    }

    private void checkstatus(Apirequest apirequest) {
        switch (apirequest.status) {
            case SUCCESS:
                saveThemeSetting(apirequest.data.toString());
                break;
            case ERROR:
                startActivity(new Intent(MageNative_MainActivity.this, Ced_NoInternetConnection.class));
                break;
        }
    }

    private void checkValidity(Apirequest apirequest) {
        switch (apirequest.status) {
            case SUCCESS:
                isValid(apirequest.data.toString());
                break;
        }
    }

    /**
     * Parses the theme response. A missing key or wrong type throws JSONException, which opens
     * the no-connection screen, as a failed request does, so the user can retry.
     */
    private void saveThemeSetting(String response) {
        try
        {
            JSONObject jsonObject = new JSONObject(response);
            Log.i("REpo", "data " + jsonObject);
            // Any status other than "success" ends the method without saving or navigating.
            if (jsonObject.getString("status").equals("success")) {
                JSONObject themedata = jsonObject.getJSONObject("data");
                String primary_color = "";
                String tint_color = "";
                String text_color = "";
                String navigation_bar = "";
                String navigation_bar_text_color = "";

                if (themedata.getString("ced_theme_color_field").equals("")) {
                    primary_color = "#000000";
                } else {
                    primary_color = themedata.getString("ced_theme_color_field");
                }

                if (themedata.getString("ced_theme_secoundary_tint_color_field").equals("")) {
                    tint_color = "#000000";
                } else {
                    tint_color = themedata.getString("ced_theme_secoundary_tint_color_field");
                }

                if (themedata.getString("ced_theme_text_color_field").equals("")) {
                    text_color = "#000000";
                } else {
                    text_color = themedata.getString("ced_theme_text_color_field");
                }

                if (themedata.getString("ced_theme_navigation_bar_color_field").equals("")) {
                    navigation_bar = "#000000";
                } else {
                    navigation_bar = themedata.getString("ced_theme_navigation_bar_color_field");
                }

                if (themedata.getString("ced_theme_navigation_tint_color_field").equals("")) {
                    navigation_bar_text_color = "#ffffff";
                } else {
                    navigation_bar_text_color = themedata.getString("ced_theme_navigation_tint_color_field");
                }

                // we are saving app data in session

                cedSessionManagement.saveAppData(themedata.getString("name"),
                        primary_color,
                        text_color,
                        tint_color,
                        navigation_bar,
                        navigation_bar_text_color,
                        themedata.getString("ced_theme_header_logo_image"),
                        themedata.getString("ced_theme_loginpage_logo_image"),
                        themedata.getString("ced_theme_loginpage_header_image"),
                        themedata.getString("ced_theme_product_placeholder_image"),
                        themedata.getString("ced_theme_category_placeholder_image"),
                        themedata.getString("ced_theme_banner_placeholder_image"));

                Log.i("response", "webcheckout " + themedata.getBoolean("checkout_webview"));
                // getBoolean accepts a JSON boolean or the strings "true" and "false"; any other
                // value throws and stops the flow before navigation.
                cedSessionManagement.setWebCheckout(themedata.getBoolean("checkout_webview"));

                // we are getting data for cart
                JSONObject cart_data = jsonObject.getJSONObject("cart_data");

                if (cart_data.getBoolean("status")) {
                    JSONObject cart_info = cart_data.getJSONObject("data");
                    JSONObject items_count = cart_info.getJSONObject("items_count");
                    // items_count maps keys to integer quantities that are summed; for example
                    // {"a":2,"b":3} gives latestcartcount "5".
                    Iterator keys = items_count.keys();
                    int total = 0;
                    while (keys.hasNext()) {
                        String key = keys.next().toString();
                        total = total + items_count.getInt(key);
                    }
                    latestcartcount = String.valueOf(total);
                    // Asks for the options menu to be recreated so it reads the new
                    // latestcartcount.
                    invalidateOptionsMenu();
                } else {
                    latestcartcount = "0";
                    invalidateOptionsMenu();
                }


                // we are getting language here and storing it as store id if none is set yet; a
                // cart_data without data carries no languages
                JSONArray jsonArray = cart_data.has("data") ? cart_data.getJSONObject("data").getJSONArray("lang") : new JSONArray();
                // A language entry is used only while get_store_id returns the literal string
                // "null", so an existing store choice is never overwritten.
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject language = jsonArray.getJSONObject(i);
                    if (cedSessionManagement.get_store_id().equals("null")) {
                        String id = language.getString("id");

                        // An id such as "2-en" keeps only the text before the first hyphen, so "2"
                        // is stored; an id without a hyphen is stored unchanged.
                        if (id.contains("-")) {

                            String[] splited = id.split("-");
                            Log.i("response", "langid " + splited[0]);
                            cedSessionManagement.set_storeid(splited[0]);
                        } else {
                            Log.i("response", "language " + id);
                            cedSessionManagement.set_storeid(id);
                        }

                    }
                }

                ((AnalyticsApplication) MageNative_MainActivity.this.getApplication()).getlang()
                        .setLanguagetoLoad(cedSessionManagement.get_store_id(), MageNative_MainActivity.this);

                // Navigation comes after every session write, so the homepage starts with the
                // saved theme, web checkout flag and store id.
                move_homepage();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            startActivity(new Intent(MageNative_MainActivity.this, Ced_NoInternetConnection.class));
        }
    }

    /**
     * Opens MageNative_Homepage when the stored theme equals the defaultxt string resource and
     * CustomHomepage otherwise; the task-clearing flags make the new screen the only one on the
     * stack.
     */
    public void move_homepage() {
        Intent intent;
        if (cedSessionManagement.get_theme().equals(getResources().getString(R.string.defaultxt)))
            intent = new Intent(MageNative_MainActivity.this, MageNative_Homepage.class);
        else {
            intent = new Intent(MageNative_MainActivity.this, CustomHomepage.class);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
    }

    /**
     * Handles the validity response, where only the string "true" at data.success counts as valid.
     * Either outcome is cached with today's date, so onCreate can skip the network check for the
     * rest of the day. Any exception, including missing keys, is printed and leaves the splash
     * screen showing.
     */
    private void isValid(String data) {
        JSONObject jsonObject = null;

        try {
            jsonObject = new JSONObject(data);
            JSONObject jsonObject1 = jsonObject.getJSONObject("data");
            String result = jsonObject1.getString("success");
            Log.i("REpo", "object " + jsonObject.toString());
            if (result.equals("true")) {
                String date = getcurrentdate();
                cedSessionManagement.savevalidity(date + "#" + "true");
                // this.jsonObject names the request map field, because the local JSONObject
                // declared above has the same name and hides it.
                mainactivitymodel.getThemeSetting(this.jsonObject, ced_newLoader);

            } else {
                String date = getcurrentdate();
                cedSessionManagement.savevalidity(date + "#" + "false");

                Intent intent = new Intent(MageNative_MainActivity.this, Ced_ExpireActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds today's date in the device's default time zone as dd-MM-yyyy; Locale.ENGLISH gives
     * ASCII digits, so the string matches what the cached validity was saved with.
     */
    public String getcurrentdate() {
        Calendar cal1 = Calendar.getInstance();
        SimpleDateFormat dateFormat1 = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);
        String todaysDate1 = dateFormat1.format(cal1.getTime());
        return todaysDate1;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // check operation result
        if (requestCode == 99) {

            // if operation failed
            if (resultCode != RESULT_OK) {
                Log.i("AppUpdate", "cancel");
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // An immediate update that is still running when the user returns, for example after
        // leaving the app, is started again so its full-screen flow reappears.
        appUpdateManager
                .getAppUpdateInfo()
                .addOnSuccessListener(appUpdateInfo -> {

                    if (appUpdateInfo.updateAvailability()
                            == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {


                        Log.i("AppUpdate", "resume update");
                        // If an in-app update is already running, resume the update.
                        try {
                            // Inside the lambda, this still refers to the activity, because
                            // lambdas do not bring their own this.
                            appUpdateManager.startUpdateFlowForResult(
                                    appUpdateInfo,
                                    AppUpdateType.IMMEDIATE,
                                    this,
                                    99);
                        } catch (IntentSender.SendIntentException e) {
                            Log.i("AppUpdate", "exception");

                            e.printStackTrace();
                        }
                    }
                });
    }
}
