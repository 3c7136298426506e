/*
 * Collects billing and optional shipping details plus a delivery date for checkout, and submits
 * them through the BillingAddress view model. onCreate binds the form and registers observers on
 * three LiveData streams from that view model. It then calls getcountries, whose reply goes
 * through responseGetAddress to displayAddress, which fills the country lists and prefills the
 * form. Pressing continue validates both sections, builds one flat map of billing_* and shipping_*
 * keys and calls saveUserAddress. That reply goes through responseSaveAddress to
 * setSaveaddressurl, which opens the shipping or payment step or shows an error dialog. State
 * lookups follow the same request-then-observer pattern through getStates and setStates, which
 * share the state lists and the billingorshipping flag.
 */
package com.meldevex.application.Ced_MageNative_CheckoutProcess;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.ViewModelProviders;

import com.meldevex.application.Ced_MageNative_Activity.Ced_NewLoader;
import com.meldevex.application.Ced_MageNative_CedSession.MageNative_SessionManagement;
import com.meldevex.application.Ced_MageNative_NavigationDrawer.Activity.MageNative_NavigationActivity;
import com.meldevex.application.Ced_MageNative_Network.Apirequest;
import com.meldevex.application.R;
import com.meldevex.application.viewmodel.BillingAddress;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends the navigation activity so the form is inflated inside its drawer frame; network work
 * goes through the view model, and results come back to the handlers below through LiveData
 * observers, which run on the main thread.
 */
public class Ced_BillingAddress extends MageNative_NavigationActivity {
    LinearLayout address;
    /**
     * The plain fields belong to the billing section and the shipping-prefixed ones to the section
     * shown only while the checkbox is ticked; the save handler reads none of the country, state
     * or state-text fields.
     */
    EditText email,firstname,shippingfirstname,lastname,shippinglastname,company,shippingcompany,street,shippingstreet,street2,shippingstreet2,city,zipcode,shippingcity,shippingzipcode,phonenumber,shippingphonenumber,country,state,shippingcountry,shippingstate,shippingemail,statetext,shippingstatetext;
    LinearLayout  showshippingaddress;
    CheckBox isshippingaddress;
    /**
     * continueaddress triggers validation and saving; delivery_date opens the picker when tapped,
     * and its text is both a required input and the value forwarded to the next screen.
     */
    TextView continueaddress, delivery_date;
    MageNative_SessionManagement session;
    Ced_NewLoader ced_newLoader;
    private BillingAddress billingAddress;
    /**
     * The formatter and calendar are kept in fields so the onDateSet callback reuses the same zone
     * and the same calendar instance that the date limits were computed on.
     */
    SimpleDateFormat dateFormatter;
    Calendar newCalendar;
    /**
     * Selects which state widgets setStates toggles: true means the billing pair (state and
     * statetext), false the shipping pair; it starts true.
     */
    boolean billingorshipping=true;
    /**
     * Label and code lists are filled together in the same JSON iteration, so index i of a label
     * list pairs with index i of its code list.
     */
    List<String> countrylabellist, countrycodelist, statelabellist, statecodelist;
    String country_code = "", state_code = "", shippingcountry_code="", shippingstate_code="";
    /**
     * Maps a country or state code to its label and is filled alongside the lists; getcountries
     * and getStates clear these maps before each new request.
     */
    HashMap<String,String> all_countries_hashmap, all_states_hashmap;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflating into the drawer's frame container with attachToRoot true makes the form the
        // activity's visible content, so every findViewById below resolves against it.
        ViewGroup mDrawerContent =  findViewById(R.id.MageNative_frame_container);
        getLayoutInflater().inflate(R.layout.activity_billing_shipping_address, mDrawerContent, true);
        hide_toolbar();

        address=findViewById(R.id.address);
        email=findViewById(R.id.email);
        firstname=findViewById(R.id.firstname);
        lastname=findViewById(R.id.lastname);
        company=findViewById(R.id.company);
        street=findViewById(R.id.street);
        street2=findViewById(R.id.street2);
        city=findViewById(R.id.city);
        zipcode=findViewById(R.id.zipcode);
        ced_newLoader=new Ced_NewLoader(Ced_BillingAddress.this);
        phonenumber=findViewById(R.id.phonenumber);
        country=findViewById(R.id.country);
        state=findViewById(R.id.region);
        isshippingaddress = findViewById(R.id.isshippingaddress);
        showshippingaddress = findViewById(R.id.showshippingaddress);
        shippingemail=findViewById(R.id.shippingemail);
        shippingfirstname=findViewById(R.id.shippingfirstname);
        shippinglastname=findViewById(R.id.shippinglastname);
        shippingcompany=findViewById(R.id.shippingcompany);
        shippingstreet=findViewById(R.id.shippingstreet);
        shippingstreet2=findViewById(R.id.shippingstreet2);
        shippingcity=findViewById(R.id.shippingcity);
        shippingzipcode=findViewById(R.id.shippingzipcode);
        shippingphonenumber=findViewById(R.id.shippingphonenumber);
        shippingcountry=findViewById(R.id.shippingcountry);
        shippingstate=findViewById(R.id.shippingregion);
        continueaddress=findViewById(R.id.continueaddress);
        statetext=findViewById(R.id.regiontext);
        shippingstatetext=findViewById(R.id.shippingregiontext);

        delivery_date=findViewById(R.id.delivery_date);
        //set up list
        countrylabellist = new ArrayList<>();
        countrycodelist = new ArrayList<>();
        statelabellist = new ArrayList<>();
        statecodelist = new ArrayList<>();
        all_countries_hashmap = new HashMap<>();
        all_states_hashmap = new HashMap<>();
        // The session supplies login state, customer id, cart id and email; getcountries reads it,
        // so it must be created before that call below.
        session=new MageNative_SessionManagement(getApplicationContext());


        // Observers are bound to this activity's lifecycle, so replies are delivered only while it
        // is active; all three are registered before getcountries sends the first request.
        billingAddress = ViewModelProviders.of(Ced_BillingAddress.this).get(BillingAddress.class);
        // Each observer forwards to a handler that acts only on the SUCCESS status.
        billingAddress.getResponseGetAddress().observe(Ced_BillingAddress.this, apirequest -> {
            responseGetAddress(apirequest);
        });

        billingAddress.getResponseSaveAddress().observe(Ced_BillingAddress.this, apirequest -> {
            responseSaveAddress(apirequest);
        });

        billingAddress.getResponseStates().observe(Ced_BillingAddress.this, apirequest -> {
            responsefetchStates(apirequest);
        });

        // Sends the one load request whose reply supplies both the country list and any saved
        // addresses used for prefill.
        getcountries();
        delivery_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // The calendar is created on each click, so the picker's limits are computed from
                // the time of that click; it keeps the formatter's zone, so the day picked is the
                // day shown.
                newCalendar = Calendar.getInstance(TimeZone.getTimeZone("Asia/Kolkata"));
                dateFormatter = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
                dateFormatter.setTimeZone(TimeZone.getTimeZone("Asia/Kolkata"));

                DatePickerDialog toDatePickerDialog = new DatePickerDialog(Ced_BillingAddress.this, R.style.CalenderTheme, new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // Only the date fields are overwritten, so the calendar keeps whatever
                        // time of day the limit computation left in it; the MM/dd/yyyy formatter
                        // drops that time, so the text holds only month, day and four-digit year.
                        newCalendar.set(Calendar.YEAR, year);
                        newCalendar.set(Calendar.MONTH, monthOfYear);
                        newCalendar.set(Calendar.DATE, dayOfMonth);
                        delivery_date.setText(dateFormatter.format(newCalendar.getTime()));
                        Log.i("check","selected_date"+dateFormatter.format(newCalendar.getTime()));
                    }

                }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DATE));
                // Formats the current time in the same zone as the calendar, so the hour read next
                // is the local hour in that zone and not in the device's default zone.
                SimpleDateFormat  sdf = new SimpleDateFormat("HH:mm:ss.SSS",Locale.US);
                sdf.setTimeZone(TimeZone.getTimeZone("Asia/Kolkata"));
                String sfs = sdf.format(newCalendar.getTime());
                String[] splitline = sfs.split(":");
                // splitline[0] is the HH part, 00 to 23; parseInt accepts a leading zero, so "09"
                // gives 9. From 10:00 onward the earliest selectable date moves to tomorrow.
                if(Integer.parseInt(splitline[0]) > 9 ) {
                    // Adding 23:59:59 pushes the instant into the next calendar day, e.g. 10:30:00
                    // becomes 10:29:59 on the following day, so setMinDate rules out today.
                    newCalendar.add(Calendar.HOUR_OF_DAY,23);
                    newCalendar.add(Calendar.MINUTE,59);
                    newCalendar.add(Calendar.SECOND,59);
                    toDatePickerDialog.getDatePicker().setMinDate(newCalendar.getTimeInMillis());

                    // Resetting to midnight of that new day gives the upper limit a fixed base
                    // that does not depend on the time of the tap; milliseconds are left as they
                    // were.
                    newCalendar.set(Calendar.HOUR_OF_DAY,0);
                    newCalendar.set(Calendar.MINUTE,0);
                    newCalendar.set(Calendar.SECOND,0);

                    // 359 h 59 m 59 s is 14 days plus 23:59:59, so from tomorrow's midnight the
                    // maximum lands at the end of the day 15 days after today; e.g. a 10:30 tap on
                    // day D allows D+1 through D+15.
                    newCalendar.add(Calendar.HOUR_OF_DAY,359);
                    newCalendar.add(Calendar.MINUTE,59);
                    newCalendar.add(Calendar.SECOND,59);
                    toDatePickerDialog.getDatePicker().setMaxDate(newCalendar.getTimeInMillis());
                    Log.i("check","time1"+ dateFormatter.format(System.currentTimeMillis()));

                }else{
                    // Before 10:00 the current instant is the minimum, so today stays selectable.
                    toDatePickerDialog.getDatePicker().setMinDate(newCalendar.getTimeInMillis());

                    newCalendar.set(Calendar.HOUR_OF_DAY,0);
                    newCalendar.set(Calendar.MINUTE,0);
                    newCalendar.set(Calendar.SECOND,0);

                    // The same 14 days plus 23:59:59 is added from today's midnight here, so a
                    // 09:15 tap on day D allows D through D+14, one day fewer than the later
                    // branch.
                    newCalendar.add(Calendar.HOUR_OF_DAY,359);
                    newCalendar.add(Calendar.MINUTE,59);
                    newCalendar.add(Calendar.SECOND,59);
                    toDatePickerDialog.getDatePicker().setMaxDate(newCalendar.getTimeInMillis());

                }
                // The dialog is shown only after both limits are set, so it opens already
                // constrained.
                toDatePickerDialog.show();
            }
        });
        // Prefills the billing email for logged-in users; a non-empty saved billing email from the
        // load reply overwrites it when displayAddress runs.
        if(session.islogin()){
            email.setText(session.getuseremail());
        }

        continueaddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Built fresh on every tap, and keys are added only for sections that pass
                // validation, so nothing from an earlier tap carries over.
                HashMap<String, String> address_hashmap=new HashMap<>();
                // Each flag turns true only at the end of its section's validation chain, and the
                // two flags decide below whether a save request goes out.
                Boolean billing=false;
                Boolean shipping=false;
                String billingemail=email.getText().toString().trim();

                // for sending customer id or cart id
                if(session.islogin()){
                    // Identifies the address owner: the customer id when logged in, otherwise
                    // whatever getCartId returns for the guest cart.
                    address_hashmap.put("customer_id",session.getcustomer_id());
                }
                else{
                    address_hashmap.put("cart_id",session.getCartId());
                }

                //for billing values
                if(email.getText().toString().isEmpty()){
                    // Checks the raw text, so a field holding only spaces passes this test; the
                    // pattern below then rejects it, because it is matched against the trimmed
                    // text.
                    email.setError(""+getResources().getString(R.string.fillsomevalue));
                    email.requestFocus();
                }else{
                    if(!billingemail.matches("^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$")){
                        email.setError(""+getResources().getString(R.string.invalidemail));
                    }else if(firstname.getText().toString().isEmpty()){
                        firstname.setError(""+getResources().getString(R.string.fillsomevalue));
                        firstname.requestFocus();
                    }
                    else if(lastname.getText().toString().isEmpty()){
                        lastname.setError(""+getResources().getString(R.string.fillsomevalue));
                        lastname.requestFocus();
                    }
                    else if(street.getText().toString().isEmpty()){
                        street.setError(""+getResources().getString(R.string.fillsomevalue));
                        street.requestFocus();
                    }else if(city.getText().toString().isEmpty()){
                        city.setError(""+getResources().getString(R.string.fillsomevalue));
                        city.requestFocus();
                    }else if(zipcode.getText().toString().isEmpty()){
                        zipcode.setError(""+getResources().getString(R.string.fillsomevalue));
                        zipcode.requestFocus();
                    }
                    else if(phonenumber.getText().toString().isEmpty()){
                        phonenumber.setError(""+getResources().getString(R.string.fillsomevalue));
                        phonenumber.requestFocus();
                    }else {
                        // The delivery date is checked only after every billing field passes, and
                        // a missing date is reported by toast rather than as an inline field
                        // error.
                        if(delivery_date.getText().toString().isEmpty()){
                            Toast.makeText(Ced_BillingAddress.this, R.string.selectdeliverydate, Toast.LENGTH_SHORT).show();
                        }else{
                            billing=true;
                            String b_email=email.getText().toString();
                            String b_firstname=firstname.getText().toString();
                            String b_lastname=lastname.getText().toString();
                            String b_company=company.getText().toString();
                            // Country and state are sent as these fixed codes and are not read
                            // from the country and region widgets.
                            String b_country = "IN";
                            String b_state = "KL";
                            Log.i("userstate","third call");
                            String b_street=street.getText().toString();
                            String b_street2=street2.getText().toString();
                            String b_city=city.getText().toString();
                            String b_zipcode=zipcode.getText().toString();
                            String b_phonenumber=phonenumber.getText().toString();
                            Log.i("userstate","fourth call");

                            // Key names are the server's billing_* field names; company and the
                            // second street line are optional and may be sent empty.
                            address_hashmap.put("billing_first_name" , b_firstname);
                            address_hashmap.put("billing_last_name" , b_lastname);
                            address_hashmap.put("billing_company" , b_company);
                            address_hashmap.put("billing_country" , b_country);
                            address_hashmap.put("billing_state" , b_state);
                            address_hashmap.put("billing_address_1" , b_street);
                            address_hashmap.put("billing_address_2" , b_street2);
                            address_hashmap.put("billing_city" , b_city);
                            address_hashmap.put("billing_postcode" , b_zipcode);
                            address_hashmap.put("billing_phone" , b_phonenumber);
                            address_hashmap.put("billing_email" , b_email);

                            Log.i("userstate","fifth call");

                        }

                    }
                }

                //for shipping values
                if(isshippingaddress.isChecked()){
                    // Shipping is validated even when billing failed, so one tap can show errors
                    // in both sections; unlike billing, phone is not required here and no delivery
                    // date check applies.
                    String shippingemail1=shippingemail.getText().toString().trim();
                    if (shippingemail.getText().toString().isEmpty()) {
                        // Each message puts a fixed English field name in front of the localized
                        // resource text.
                        shippingemail.setError("email" + getResources().getString(R.string.fillsomevalue));
                        shippingemail.requestFocus();
                    }
                    else {
                        if(!shippingemail1.matches("^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$")){
                            shippingemail.setError("invalid email"+getResources().getString(R.string.invalidemail));
                        }else if (shippingfirstname.getText().toString().isEmpty()) {
                            shippingfirstname.setError("first name" + getResources().getString(R.string.fillsomevalue));
                            shippingfirstname.requestFocus();
                        }
                        else if (shippinglastname.getText().toString().isEmpty()) {
                            shippinglastname.setError("last name" + getResources().getString(R.string.fillsomevalue));
                            shippinglastname.requestFocus();
                        }
                        else if (shippingstreet.getText().toString().isEmpty()) {
                            shippingstreet.setError("street" + getResources().getString(R.string.fillsomevalue));
                            shippingstreet.requestFocus();
                        }
                        else if (shippingcity.getText().toString().isEmpty()) {
                            shippingcity.setError("city" + getResources().getString(R.string.fillsomevalue));
                            shippingcity.requestFocus();
                        }
                        else if (shippingzipcode.getText().toString().isEmpty()) {
                            shippingzipcode.setError("postcode" + getResources().getString(R.string.fillsomevalue));
                            shippingzipcode.requestFocus();
                        }else{
                            shipping=true;
                            String shipping_email = shippingemail.getText().toString();
                            String shipping_firstname = shippingfirstname.getText().toString();
                            String shipping_lastname = shippinglastname.getText().toString();
                            String shipping_company = shippingcompany.getText().toString();
                            // As with billing, shipping country and state are fixed codes, and the
                            // phone is sent even when empty.
                            String shipping_country = "IN";

                            String shipping_st_code = "KL";

                            String shipping_street = shippingstreet.getText().toString();
                            String shipping_street2 = shippingstreet2.getText().toString();
                            String shipping_city = shippingcity.getText().toString();
                            String shipping_zipcode = shippingzipcode.getText().toString();
                            String shipping_phonenumber = shippingphonenumber.getText().toString();


                            address_hashmap.put("shipping_first_name" , shipping_firstname);
                            address_hashmap.put("shipping_last_name" , shipping_lastname);
                            address_hashmap.put("shipping_company" , shipping_company);
                            address_hashmap.put("shipping_country" , shipping_country);
                            address_hashmap.put("shipping_state" , shipping_st_code);
                            address_hashmap.put("shipping_address_1" , shipping_street);
                            address_hashmap.put("shipping_address_2" , shipping_street2);
                            address_hashmap.put("shipping_city" , shipping_city);
                            address_hashmap.put("shipping_postcode" , shipping_zipcode);
                            address_hashmap.put("shipping_phone" , shipping_phonenumber);
                            address_hashmap.put("shipping_email" , shipping_email);

                        }
                    }
                }

                // With the box unticked and billing valid, the server is told to reuse billing as
                // shipping. shipping can only be true when the box is ticked, so this case and the
                // next are exclusive and at most one request goes out per tap.
                if(billing && !shipping && !isshippingaddress.isChecked()){
                    address_hashmap.put("ship_to_same" , "true");
                    billingAddress.saveUserAddress(address_hashmap, ced_newLoader);
                }

                // With the box ticked, both sections must be valid; if either fails, nothing is
                // sent and the field errors stay for the user.
                if(billing && shipping) {
                    billingAddress.saveUserAddress(address_hashmap, ced_newLoader);
                }
            }
        });
    }

    /**
     * Click handler for the checkbox, wired from the layout (android:onClick). It replaces the field with
     * the clicked view, and the save logic then reads that field.
     */
    public void itemClicked(View view)
    {
        //code to check if this checkbox is checked!
        isshippingaddress=((CheckBox)view);

        // GONE hides the shipping section without leaving space; its fields keep their text, and
        // the save handler reads them only while the box is ticked.
        if(isshippingaddress.isChecked()){
            showshippingaddress.setVisibility(View.VISIBLE);
            if(session.islogin()){
                // Fills the shipping email each time the box is ticked, replacing anything typed
                // there before.
                shippingemail.setText(session.getuseremail());
            }
        }
        else{
            showshippingaddress.setVisibility(View.GONE);
        }
    }

    /**
     * Requests the states of one country code and clears the state label list and the
     * code-to-label map first; the reply arrives later through responsefetchStates.
     */
    private void getStates(String code) throws JSONException {
        try {
            if (statelabellist.size() > 0) {
                statelabellist.clear();
            }
            if (all_states_hashmap.size() > 0) {
                all_states_hashmap.clear();
            }
            HashMap<String, String> statehashmap = new HashMap<>();
            statehashmap.put("country", code);
            if(statehashmap.size()>0) {
                Log.i("userstate","getstate called");
                // The shared loader is handed along with the request, as in the other view model
                // calls.
                billingAddress.fetchStates(statehashmap,ced_newLoader);
            }else {
                Toast.makeText(Ced_BillingAddress.this, ""+getResources().getString(R.string.somethingwrong), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /******************************************** To Get countries **************************************************************/
    public void getcountries() {
        // Picks the owner id the same way as the save handler, but a guest with a null cart id
        // leaves the map empty, so the error toast shows instead of a request.
        Log.i("country_name","getcountries called");
        try {
            HashMap <String,String> user_hashmap=new HashMap<>();
            if(session.islogin()){
                user_hashmap.put("customer_id", session.getcustomer_id());
                Log.i("country_name","customer id sent");

            }else if(session.getCartId()!=null){
                user_hashmap.put("cart_id", session.getCartId());
                Log.i("country_name","cart id sent");

            }
            // Clearing before the request means a repeated call starts from an empty label list
            // and map, and displayAddress then appends the new reply.
            if (countrylabellist.size() > 0) {
                countrylabellist.clear();
            }
            if (all_countries_hashmap.size() > 0) {
                all_countries_hashmap.clear();
            }
            if(user_hashmap.size()>0) {
                Log.i("country_name","hashmap not 0");
                billingAddress.getUserAddress(user_hashmap,ced_newLoader);
            }else {
                Toast.makeText(Ced_BillingAddress.this, ""+getResources().getString(R.string.somethingwrong), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /******************************************** To Get countries **************************************************************/

            //observing the response from api to get user addresses
    private void responseGetAddress(Apirequest apirequest) {
        // Only SUCCESS is handled; any other status falls through with no action.
        switch (apirequest.status) {
            case SUCCESS:
               displayAddress(apirequest.data.toString());
               break;
        }
    }

    //method to display the address
    private void displayAddress(String response){
        try {
            // Expected shape: data.success, data.countries as a code-to-label object,
            // data.user_data_status and, when that is true, data.user_data.billing and
            // data.user_data.shipping. A missing key throws JSONException, which is caught below
            // and only logged, leaving whatever was filled up to that point.
            JSONObject object = new JSONObject(response);
            if(object.getJSONObject("data").getBoolean("success")){
                //retrieving all the countries
                Log.i("country_name","countries"+object.getJSONObject("data").getJSONObject("countries").toString());
                Iterator<String> countries = object.getJSONObject("data").getJSONObject("countries").keys();
                // Read before the country loop, so a missing flag aborts before any country is
                // added.
                Boolean user_data_status = object.getJSONObject("data").getBoolean("user_data_status");
                while (countries.hasNext()) {
                    String key = countries.next();
                    countrylabellist.add(object.getJSONObject("data").getJSONObject("countries").getString(key));
                    // Label, code and map entry are added in the same step, which keeps the two
                    // lists index-aligned whatever order the keys come in.
                    countrycodelist.add(key);
                    all_countries_hashmap.put(key, object.getJSONObject("data").getJSONObject("countries").getString(key));
                    Log.i("country_name","key= "+ key +"value= "+object.getJSONObject("data").getJSONObject("countries").getString(key));
                }

                //check if address exists or not
                if(user_data_status){
                    Log.i("guestaddress","user data status true");

                    //accessing the billing address
                    Iterator<String> billing_address = object.getJSONObject("data").getJSONObject("user_data").getJSONObject("billing").keys();
                    JSONObject billing_addressresponseObject = object.getJSONObject("data").getJSONObject("user_data").getJSONObject("billing");

                    //accessing the shipping address
                    Iterator<String> shipping_address = object.getJSONObject("data").getJSONObject("user_data").getJSONObject("shipping").keys();
                    JSONObject shipping_addressresponseObject = object.getJSONObject("data").getJSONObject("user_data").getJSONObject("shipping");

                    // Matching names against the keys that are present skips absent keys instead
                    // of throwing, and empty values are skipped too, so existing text such as the
                    // session email is not blanked.
                    while (billing_address.hasNext()) {
                        String key = billing_address.next();

                        if (key.equals("first_name")) {
                            if(!billing_addressresponseObject.getString("first_name").equals("")) {
                                firstname.setText(billing_addressresponseObject.getString("first_name"));
                            }
                        }

                        if (key.equals("last_name")) {
                            if(!billing_addressresponseObject.getString("last_name").equals("")) {
                                lastname.setText(billing_addressresponseObject.getString("last_name"));
                            }
                        }

                        if (key.equals("company")) {
                            if(!billing_addressresponseObject.getString("company").equals("")) {
                                company.setText(billing_addressresponseObject.getString("company"));
                            }
                        }

                        if (key.equals("address_1")) {
                            if(!billing_addressresponseObject.getString("address_1").equals("")) {
                                street.setText(billing_addressresponseObject.getString("address_1"));
                            }
                        }

                        if (key.equals("address_2")) {
                            if(!billing_addressresponseObject.getString("address_2").equals("")){
                            street2.setText(billing_addressresponseObject.getString("address_2"));
                            }
                        }

                        if (key.equals("city")) {
                            if(!billing_addressresponseObject.getString("city").equals("")){
                            city.setText(billing_addressresponseObject.getString("city"));
                            }
                        }

                        if (key.equals("postcode")) {
                            if(!billing_addressresponseObject.getString("postcode").equals("")){
                            zipcode.setText(billing_addressresponseObject.getString("postcode"));
                            }
                        }

                        if (key.equals("email")) {
                            if(!billing_addressresponseObject.getString("email").equals("")) {
                                email.setText(billing_addressresponseObject.getString("email"));
                            }
                        }

                        if (key.equals("phone")) {
                            if(!billing_addressresponseObject.getString("phone").equals("")){
                            phonenumber.setText(billing_addressresponseObject.getString("phone"));
                            }
                        }
                    }

                    // Shipping prefill covers names, company, streets, city and postcode; email
                    // and phone are not copied from the saved shipping object.
                    while (shipping_address.hasNext()) {
                        String key = shipping_address.next();

                        if (key.equals("first_name")) {
                            if(!shipping_addressresponseObject.getString("first_name").equals("")){
                            shippingfirstname.setText(shipping_addressresponseObject.getString("first_name"));
                            }
                        }

                        if (key.equals("last_name")) {
                            if(!shipping_addressresponseObject.getString("last_name").equals("")){
                            shippinglastname.setText(shipping_addressresponseObject.getString("last_name"));
                            }
                        }

                        if (key.equals("company")) {
                            if(!shipping_addressresponseObject.getString("company").equals("")){
                            shippingcompany.setText(shipping_addressresponseObject.getString("company"));
                            }
                        }

                        if (key.equals("address_1")) {
                            if(!shipping_addressresponseObject.getString("address_1").equals("")){
                            shippingstreet.setText(shipping_addressresponseObject.getString("address_1"));
                            }
                        }

                        if (key.equals("address_2")) {
                            if(!shipping_addressresponseObject.getString("address_2").equals("")){
                            shippingstreet2.setText(shipping_addressresponseObject.getString("address_2"));
                            }
                        }

                        if (key.equals("city")) {
                            if(!shipping_addressresponseObject.getString("city").equals("")){
                            shippingcity.setText(shipping_addressresponseObject.getString("city"));
                            }
                        }

                        if (key.equals("postcode")) {
                            if(!shipping_addressresponseObject.getString("postcode").equals("")){
                            shippingzipcode.setText(shipping_addressresponseObject.getString("postcode"));
                            }
                        }
                    }
                }
                else{
                    // Without saved data the form keeps only what onCreate filled in.
                    Log.i("guestaddress","user data status true");
                }
            }else{
                Toast.makeText(Ced_BillingAddress.this , ""+getResources().getString(R.string.somethingwrong) , Toast.LENGTH_SHORT).show();

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

           //observing the response from api to set user addresses
    private void responseSaveAddress(Apirequest apirequest) {
        // Same SUCCESS-only handling as the load observer.
        switch (apirequest.status) {
            case SUCCESS:
                setSaveaddressurl(apirequest.data.toString());

                break;
        }
    }

    //method to process the response after setting the address
    private void setSaveaddressurl(String response){
        try {
            // Unlike the load reply, success sits at the top level here and the checkout flags sit
            // inside data.
            JSONObject jsonObject = new JSONObject(response);
            Log.i("REpo","del "+delivery_date.getText().toString());

            // Outcomes: allow_checkout and rates_status both true go to shipping-method selection;
            // allow_checkout true with rates_status false goes straight to payment; anything else,
            // including success false, shows the wrong-address dialog and stays here.
            if(jsonObject.getBoolean("success")) {
                if(jsonObject.getJSONObject("data").getBoolean("allow_checkout") && jsonObject.getJSONObject("data").getBoolean("rates_status")){
                    Intent intent = new Intent(Ced_BillingAddress.this, Ced_ShippingMethod.class);
                    intent.putExtra("customer_email",email.getText().toString());
                    intent.putExtra("firstname",firstname.getText().toString());
                    intent.putExtra("phone",phonenumber.getText().toString());
                    // The same delivery date text is put under both e_deliverydate and
                    // h_deliverydate.
                    intent.putExtra("e_deliverydate",delivery_date.getText().toString());

                    intent.putExtra("h_deliverydate",delivery_date.getText().toString());

                    startActivity(intent);
                    overridePendingTransition(R.anim.magenative_slide_in,R.anim.magenative_slide_out);
                }
                else if (jsonObject.getJSONObject("data").getBoolean("allow_checkout") && !jsonObject.getJSONObject("data").getBoolean("rates_status")){
                    Intent intent = new Intent(Ced_BillingAddress.this, Ced_PaymentMethod.class);
                    // shipping_id is sent empty because this branch skips the shipping-method
                    // step.
                    intent.putExtra("shipping_id","");

                    intent.putExtra("e_deliverydate",delivery_date.getText().toString());

                    intent.putExtra("h_deliverydate",delivery_date.getText().toString());

                    intent.putExtra("customer_email",email.getText().toString());
                    intent.putExtra("firstname",firstname.getText().toString());
                    intent.putExtra("phone",phonenumber.getText().toString());
                    startActivity(intent);
                    overridePendingTransition(R.anim.magenative_slide_in,R.anim.magenative_slide_out);
                }
                else{
                    // Both buttons only close the dialog, leaving the user on the form to correct
                    // the address and tap continue again.
                    AlertDialog.Builder dialog = new AlertDialog.Builder(Ced_BillingAddress.this);
                    dialog.setTitle(R.string.app_name);
                    dialog.setIcon(R.mipmap.ic_launcher);
                    dialog.setMessage(R.string.wrongaddress);
                    dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    dialog.show();
                }
            }
            else {
                // The same dialog is shown when the server reports failure outright.
                AlertDialog.Builder dialog = new AlertDialog.Builder(Ced_BillingAddress.this);
                dialog.setTitle(R.string.app_name);
                dialog.setIcon(R.mipmap.ic_launcher);
                dialog.setMessage(R.string.wrongaddress);
                dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                dialog.show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


        //observing the response from the api to fetch states
    private void responsefetchStates(Apirequest apirequest) {
        switch (apirequest.status) {
            case SUCCESS:
                    setStates(apirequest.data.toString());
                break;
        }
    }

    //method to process the response from the api to fetch states
    private void setStates(String response){
        try {
            // Expected shape: a top-level status boolean, a message string and, when message is
            // success, a states object mapping each code to its label.
            JSONObject statejsonObject = new JSONObject(response);
            boolean status = statejsonObject.getBoolean("status");
            String statestatus = statejsonObject.getString("message");
            // status decides the widget: true shows the region field and hides the free-text one,
            // false does the reverse for the same section.
            if(status) {
                // billingorshipping starts true, which selects the billing pair unless something
                // sets it false first.
                if (billingorshipping) {
                    statetext.setVisibility(View.GONE);
                    state.setVisibility(View.VISIBLE);
                } else {
                    shippingstatetext.setVisibility(View.GONE);
                    shippingstate.setVisibility(View.VISIBLE);

                }
                // Labels are appended only when message is exactly "success"; with status true and
                // any other message the views still switch, but the lists stay as getStates left
                // them.
                if(statestatus.equals("success")){
                    Log.i("userstate","getstate called2");
                    Iterator<String> states = statejsonObject.getJSONObject("states").keys();

                        while (states.hasNext()) {
                            // getStates cleared the label list and the map before the request, so
                            // these appends do not mix states from an earlier country into them.
                            String key = states.next();
                            statelabellist.add(statejsonObject.getJSONObject("states").getString(key));
                            statecodelist.add(key);
                            Log.i("userstate"," codeget "+ key + " nameget " +statejsonObject.getJSONObject("states").getString(key) );
                            all_states_hashmap.put(key, statejsonObject.getJSONObject("states").getString(key));
                        }
                    Log.i("getstates",""+all_states_hashmap.size());
                }
            }
            else{
                if (billingorshipping) {
                    statetext.setVisibility(View.VISIBLE);
                    state.setVisibility(View.GONE);
                } else {
                    shippingstatetext.setVisibility(View.VISIBLE);
                    shippingstate.setVisibility(View.GONE);

                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
