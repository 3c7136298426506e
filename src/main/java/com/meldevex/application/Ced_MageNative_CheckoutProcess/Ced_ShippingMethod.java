/*
 * Shows the shipping rates the store offers for the current cart and lets the shopper pick one
 * before payment. onCreate asks the Checkout view model for rates, sending the customer id when
 * logged in and the cart id otherwise, and observes its LiveData. A SUCCESS result reaches
 * displayshipping, which parses the JSON, fills in subtotal, tax and grand total, and builds one
 * radio button per rate. The save button maps the checked button's text back to its rate id and
 * calls payment_method_request, which passes that id, the contact details and the delivery dates
 * to Ced_PaymentMethod.
 */
package com.meldevex.application.Ced_MageNative_CheckoutProcess;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.ViewModelProviders;

import com.meldevex.application.Ced_MageNative_Activity.Ced_NewLoader;
import com.meldevex.application.Ced_MageNative_CedSession.MageNative_SessionManagement;
import com.meldevex.application.Ced_MageNative_NavigationDrawer.Activity.MageNative_NavigationActivity;
import com.meldevex.application.Ced_MageNative_Network.Apirequest;
import com.meldevex.application.R;
import com.meldevex.application.viewmodel.Checkout;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Ced_ShippingMethod extends MageNative_NavigationActivity {

    /**
     * Request parameters for the rates call; onCreate puts exactly one key in it, customer_id or
     * cart_id.
     */
    HashMap<String, String> shippingmethod_map;
    TextView saveshipping, subtotal, grandtotal, taxtotal;
    LinearLayout shippingmethodlayout, shipping_page;
    LinearLayout taxsection;

    /**
     * Totals and tax label from the latest rates response, set in displayshipping and shown with
     * the currency symbol in front.
     */
    String cart_subtotal = "";
    String cart_total = "";
    String tax_label = "";
    Double tax_total = 0.0;

    /**
     * Contact details taken from the launching intent and passed on unchanged to the payment
     * screen; any that are missing stay as empty strings.
     */
    String email, phone, firstname;
    MageNative_SessionManagement session;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewGroup contentFrameLayout = findViewById(R.id.MageNative_frame_container);
        // The layout is inflated into the navigation activity's frame container, so this screen
        // sits inside the drawer layout set up by the superclass.
        getLayoutInflater().inflate(R.layout.magenative_shipping_method, contentFrameLayout, true);
        hide_toolbar();

        session = new MageNative_SessionManagement(getApplicationContext());
        shippingmethod_map = new HashMap<>();
        saveshipping = findViewById(R.id.saveshipping);
        subtotal = findViewById(R.id.subtotal);
        grandtotal = findViewById(R.id.grandtotal);
        shippingmethodlayout = findViewById(R.id.shippingmethodlayout);
        taxsection = findViewById(R.id.taxsection);
        taxtotal = findViewById(R.id.taxtotal);
        shipping_page = findViewById(R.id.shipping_page);

        // The observer is registered before getShipping is called, so the response is delivered to
        // checkstatus, and it is bound to this activity's lifecycle.
        Checkout checkout = ViewModelProviders.of(this).get(Checkout.class);
        checkout.getData().observe(this, this::checkstatus);

        phone = "";
        firstname = "";
        email = "";

        // Each extra is optional; an absent key leaves the empty-string default in place.
        if (getIntent().hasExtra("customer_email")) {
            email = getIntent().getExtras().getString("customer_email");
        }
        if (getIntent().hasExtra("firstname")) {
            firstname = getIntent().getExtras().getString("firstname");
        }
        if (getIntent().hasExtra("phone")) {
            phone = getIntent().getExtras().getString("phone");
        }

        // Logged-in shoppers are identified by customer id and guests by the session's cart id;
        // the server gets one or the other, never both.
        if (session.islogin())
            shippingmethod_map.put("customer_id", (session.getcustomer_id()));
        else
            shippingmethod_map.put("cart_id", session.getCartId());
        checkout.getShipping(shippingmethod_map, new Ced_NewLoader(this));
    }


    /**
     * A null or empty rate id shows the shippingidblank toast and stays on this screen. Delivery
     * dates are read straight from this activity's own intent, so a date that was never supplied
     * is passed on as a null extra.
     */
    public void payment_method_request(String shipping_method) {
        if (shipping_method != null && !shipping_method.equals("")) {
            Intent PaymentMethods = new Intent(Ced_ShippingMethod.this, Ced_PaymentMethod.class);
            PaymentMethods.putExtra("shipping_id", shipping_method);
            PaymentMethods.putExtra("customer_email", email);
            PaymentMethods.putExtra("firstname", firstname);
            PaymentMethods.putExtra("phone", phone);
            PaymentMethods.putExtra("e_deliverydate", getIntent().getStringExtra("e_deliverydate"));
            PaymentMethods.putExtra("h_deliverydate", getIntent().getStringExtra("h_deliverydate"));
            startActivity(PaymentMethods);
            overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
        } else {
            Toast.makeText(this, "" + getResources().getString(R.string.shippingidblank), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Only SUCCESS is handled; any other status leaves the screen unchanged.
     */
    private void checkstatus(Apirequest response) {
        switch (response.status) {
            case SUCCESS:
                this.displayshipping(response.data.toString());
                break;
        }
    }

    /**
     * Failures give a toast: success false shows somethingwrong, and rates_status false or no
     * rates key shows shippingnotavailable. A missing field such as currency_symbol throws
     * JSONException, which is only logged, so the screen may be partly filled.
     */
    private void displayshipping(String data) {
        try {
            // The page is made visible before parsing, so it stays visible even when the response
            // turns out to be an error.
            shipping_page.setVisibility(View.VISIBLE);
            final JSONObject responseJsonObject = new JSONObject(data);
            Log.i("shippingmethod", responseJsonObject.toString());
            if (responseJsonObject.getBoolean("success")) {
                if (responseJsonObject.getJSONObject("data").getBoolean("rates_status")) {
                    if (responseJsonObject.getJSONObject("data").has("rates")) {

                        JSONObject res = responseJsonObject.getJSONObject("data").getJSONObject("rates");
                        String currency = responseJsonObject.getJSONObject("data").getString("currency_symbol");

                        cart_subtotal = responseJsonObject.getJSONObject("data").getString("cart_subtotal");
                        cart_total = responseJsonObject.getJSONObject("data").getString("cart_total");
                        tax_label = responseJsonObject.getJSONObject("data").getString("tax_label");
                        subtotal.setText(currency + " " + cart_subtotal);
                        // The tax label comes after the grand total, and after each rate below, so
                        // all amounts carry the same tax wording.
                        grandtotal.setText(currency + " " + cart_total + " " + tax_label);

                        // The tax row is shown only when the response has taxes_total; otherwise
                        // it is removed from the layout.
                        if (responseJsonObject.getJSONObject("data").has("taxes_total")) {
                            taxsection.setVisibility(View.VISIBLE);
                            tax_total = responseJsonObject.getJSONObject("data").getDouble("taxes_total");
                            taxtotal.setText(currency + " " + tax_total);
                        } else {
                            taxsection.setVisibility(View.GONE);
                        }

                        // Each key in rates maps to one rate object with id, label and final_cost
                        // fields.
                        Iterator<?> keys = res.keys();
                        final RadioGroup rg = new RadioGroup(getApplicationContext()); //create the RadioGroup
                        final HashMap<String, String> shippingrates_hashmap = new HashMap<>();
                        // Gets the framework's checkbox drawable by name; getIdentifier returns 0
                        // if no drawable of that name exists.
                        int icon = Resources.getSystem().getIdentifier("btn_check_holo_light", "drawable", "android"); //select radio button icon
                        // Radio ids run 0, 1, 2 and so on in key order, and the button with id 0
                        // is checked at the start.
                        int idforRadio = 0; //id for adding the radio buttons
                        while (keys.hasNext()) {
                            String key = keys.next().toString();
                            JSONObject object = res.getJSONObject(key);
                            Log.i("rates", object.getString("label"));

                            String shippingid = object.getString("id");
                            String rateinfo = currency + " " + object.getString("final_cost");
                            String showtext = object.getString("label") + " " + rateinfo + " " + tax_label;
                            // Id-to-text map that the click handler searches backwards. For
                            // example, label "Flat", final_cost "5.00", currency "$" and tax label
                            // "incl" give "Flat $ 5.00 incl". Every id whose text matches the
                            // checked button is passed on.
                            shippingrates_hashmap.put(shippingid, showtext);
                            RadioButton radioButton = new RadioButton(getApplicationContext());
                            rg.addView(radioButton);
                            radioButton.setText(showtext);
                            radioButton.setId(idforRadio);
                            radioButton.setButtonDrawable(icon); //setting the selected radio button icon
                            radioButton.setTextColor(getResources().getColor(R.color.black));
                            if (idforRadio == 0) rg.check(idforRadio);
                            idforRadio++;
                        }
                        // The group is added after all buttons exist; each call of displayshipping
                        // adds its own group.
                        shippingmethodlayout.addView(rg);
                        saveshipping.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // Gives -1 when no button is checked; findViewById then returns
                                // null and the toast asks for a choice.
                                int ShippingId = rg.getCheckedRadioButtonId();
                                RadioButton radioButton = findViewById(ShippingId);
                                if (radioButton == null) {
                                    Toast.makeText(Ced_ShippingMethod.this, "choose some option first", Toast.LENGTH_SHORT).show();
                                } else {
                                    String title = "";
                                    Log.i("selected rate", "====" + title);
                                    // The id is recovered by matching the button text exactly
                                    // against the values in shippingrates_hashmap.
                                    title = radioButton.getText().toString();
                                    for (Map.Entry<String, String> entry : shippingrates_hashmap.entrySet()) {
                                        if (title.equals(entry.getValue())) {
                                            try {
                                                Log.i("selected", "key===" + entry.getKey());
                                                payment_method_request(entry.getKey());

                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }

                                }
                            }
                        });
                    } else {
                        Toast.makeText(this, "" + getResources().getString(R.string.shippingnotavailable), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(this, "" + getResources().getString(R.string.shippingnotavailable), Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(this, "" + getResources().getString(R.string.somethingwrong), Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
