/*
 * Runs the final checkout step: it applies the chosen shipping method, shows the resulting totals
 * and gateway choices, and places the order with the gateway the user picks. onCreate sends the
 * shipping id through the PaymentMethod view model; the response arrives in checkShipping and then
 * displayShipping, which adds one radio button per gateway and wires the save button. That button
 * calls payment_completion_request, whose response arrives in checkout and then processCheckout.
 * The codcheck field, set just before the order request, tells processCheckout how to read the
 * result: offline methods open the completion screen, and other methods open a PayU screen or a
 * web view.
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
import com.meldevex.application.viewmodel.PaymentMethod;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Ced_PaymentMethod extends MageNative_NavigationActivity {
    TextView savepaymentmethod;
    LinearLayout paymentmethodlayout;
    MageNative_SessionManagement session;
    String shipping_id = "";
    /**
     * Set by payment_completion_request and read later by processCheckout when the order response
     * arrives; true for bacs, cheque and cod.
     */
    boolean codcheck = true;
    TextView tax,subtotal,total,shipping_cost;
    String shippingcost = "";
    /**
     * Remains 0.0 when the shipping response has no taxes_total, and in that case the tax row is
     * hidden.
     */
    Double taxes = 0.0;
    /**
     * Kept from the shipping response so that processCheckout can pass it to the PayU screen.
     */
    String totalcost = "";
    String subtotalcost = "";
    LinearLayout payment_page,taxsection;
    PaymentMethod paymentMethod;
    Ced_NewLoader ced_newLoader;
    String choosen_shippingmethod = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewGroup contentFrameLayout =  findViewById(R.id.MageNative_frame_container);
        getLayoutInflater().inflate(R.layout.magenative_payment_method, contentFrameLayout, true);
        hide_toolbar();

        // The launching intent must carry extras that include shipping_id; the same intent later
        // supplies customer_email, firstname and phone for PayU.
        Bundle extras = getIntent().getExtras();
        session = new MageNative_SessionManagement(getApplicationContext());
        HashMap<String,String> shipping_params = new HashMap<>();

        shipping_id = extras.getString("shipping_id");

        savepaymentmethod = findViewById(R.id.savepaymentmethod);
        paymentmethodlayout = findViewById(R.id.paymentmethodlayout);
        subtotal = findViewById(R.id.subtotal);
        total = findViewById(R.id.grandtotal);
        tax = findViewById(R.id.taxtotal);
        taxsection = findViewById(R.id.taxsection);
        shipping_cost = findViewById(R.id.shippingcost);

        payment_page = findViewById(R.id.payment_page);
        ced_newLoader = new Ced_NewLoader(this);

        // Both observers are registered before changeShipping runs, so its response reaches
        // checkShipping, and delivery follows this activity's lifecycle.
        paymentMethod = ViewModelProviders.of(this).get(PaymentMethod.class);
        paymentMethod.getResponseCheckout().observe(this,this::checkout);
        paymentMethod.getResponseShipping().observe(this,this::checkShipping);

        // Logged-in users are identified by customer_id and guests by the saved cart_id; the same
        // choice is made again when the order is placed.
        if (session.islogin()) {
            shipping_params.put("customer_id", session.getcustomer_id());
            shipping_params.put("shipping_id", shipping_id);
        } else {
            shipping_params.put("cart_id", session.getCartId());
            shipping_params.put("shipping_id", shipping_id);
        }
        paymentMethod.changeShipping(shipping_params,ced_newLoader);
    }

    public void payment_completion_request(final String code) {
        // A null or empty gateway code only shows a toast and sends no request.
        if (code != null && !code.equals("")) {
            HashMap<String,String> payment_params = new HashMap<>();
            //delivery dates passed in the intent, if any
            if(getIntent().hasExtra("e_deliverydate")){
                // h_deliverydate is read only when e_deliverydate is present, and its value may be
                // null; without e_deliverydate both are sent as empty strings.
                payment_params.put("e_deliverydate",getIntent().getStringExtra("e_deliverydate"));
                payment_params.put("h_deliverydate",getIntent().getStringExtra("h_deliverydate"));
            }
            else {
                payment_params.put("e_deliverydate","");
                payment_params.put("h_deliverydate","");
            }
            if (session.islogin()) {
                payment_params.put("customer_id", session.getcustomer_id());
                // The shipping_id from the intent is sent as shipping_method in both branches.
                payment_params.put("shipping_method", shipping_id);
                payment_params.put("payment_method", code);
            } else {
                payment_params.put("cart_id", session.getCartId());
                payment_params.put("shipping_method", shipping_id);
                payment_params.put("payment_method", code);
            }
            //condition for cod,cheque and banktransfer
            if (code.equals("bacs") || code.equals("cheque") || code.equals("cod")) {
                // Both branches send the same request, and only codcheck differs; it must be set
                // before the call because processCheckout reads it when the response comes back,
                // so cod gives true and any other key gives false.
                codcheck = true;
                paymentMethod.userCheckcout(payment_params,ced_newLoader);
            } else {
                codcheck = false;
                paymentMethod.userCheckcout(payment_params,ced_newLoader);
            }
        } else {
            Toast.makeText(Ced_PaymentMethod.this, "shipping id blank", Toast.LENGTH_SHORT).show();
        }
    }

    private void checkShipping(Apirequest response) {
        // Only SUCCESS is handled; ERROR and LOADING change nothing on this screen.
        switch (response.status){
            case SUCCESS:
                displayShipping(response.data.toString());
                break;
            case ERROR:
                break;
            case LOADING:
                break;

            default:
                break;
        }
    }

    private void displayShipping(String data) {
        try{
            // The page is shown first. The response needs success, and also a data object with
            // gateways, currency_symbol, shipping_total, cart_subtotal and cart_total, while
            // taxes_total is optional. A missing required field throws JSONException, which is
            // only logged, so the page keeps whatever was filled in before the failure.
            payment_page.setVisibility(View.VISIBLE);
            JSONObject response = new JSONObject(data);
            boolean success = response.getBoolean("success");
            if (success) {
                boolean paymentmethd = response.getJSONObject("data").has("gateways");
                if (paymentmethd) {
                    String currencysymbol;
                    JSONObject payment_methodlist = response.getJSONObject("data").getJSONObject("gateways");
                    Iterator<?> keys = payment_methodlist.keys();
                    currencysymbol = response.getJSONObject("data").getString("currency_symbol");
                    if(response.getJSONObject("data").has("taxes_total")){
                        taxsection.setVisibility(View.VISIBLE);
                        taxes = response.getJSONObject("data").getDouble("taxes_total");
                    }
                    else{
                        taxsection.setVisibility(View.GONE);
                    }

                    shippingcost = response.getJSONObject("data").getString("shipping_total");
                    subtotalcost = response.getJSONObject("data").getString("cart_subtotal");
                    totalcost = response.getJSONObject("data").getString("cart_total");
                    // Each amount gets the symbol and a space in front, so symbol $ with taxes 2.5
                    // shows $ 2.5; the server strings are shown exactly as sent.
                    tax.setText(currencysymbol+" "+taxes);
                    shipping_cost.setText(currencysymbol+" "+shippingcost);
                    subtotal.setText(currencysymbol+" "+subtotalcost);
                    total.setText(currencysymbol+" "+totalcost);
                    // The group and its buttons are built in code, and each button's id is the
                    // loop index, so the gateways get ids 0, 1, 2 in the order keys returns them.
                    final RadioGroup rgp = new RadioGroup(getApplicationContext());
                    HashMap<String, String> payment_id_map = new HashMap<String, String>();
                    int i = 0;
                    int radioButtonID = 0;
                    // getIdentifier looks up a platform drawable by name and returns 0 when no
                    // such resource exists.
                    int resID = Resources.getSystem().getIdentifier("btn_check_holo_light",
                            "drawable", "android");
                    while (keys.hasNext()) {
                        String key = keys.next().toString();
                        String payment_id = key;
                        String payment_method = payment_methodlist.getJSONObject(payment_id).getString("title");
                        // The map links each gateway key to the title shown on its button; the
                        // click handler later uses the title to find the key again.
                        payment_id_map.put(key, payment_method);
                        RadioButton rdbtn = new RadioButton(getApplicationContext());
                        radioButtonID = i;
                        rgp.addView(rdbtn);
                        rdbtn.setText(payment_method);
                        rdbtn.setId(radioButtonID);
                        rdbtn.setButtonDrawable(resID);
                        rdbtn.setTextColor(getResources().getColor(R.color.black));
                        if (i == 0) {
                            // The first gateway is preselected, so a choice exists whenever the
                            // list is not empty.
                            rgp.check(0);
                        }

                        i++;
                    }

                    paymentmethodlayout.addView(rgp);

                    savepaymentmethod.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // With no gateways nothing is checked, the id is -1 and findViewById
                            // returns null, so the please-choose toast appears.
                            int radioButtonID = rgp.getCheckedRadioButtonId();
                            RadioButton radioButton = (RadioButton) findViewById(radioButtonID);
                            if (radioButton == null) {
                                Toast.makeText(Ced_PaymentMethod.this, ""+
                                        getResources().getString(R.string.pleasechoose), Toast.LENGTH_SHORT).show();
                            } else {
                                String selectedText = radioButton.getText().toString();
                                Log.i("selected", "=payment===" + selectedText);
                                // The selected title is matched back to its key; if two gateways
                                // share a title, each matching key sends its own order request.
                                for (Map.Entry<String, String> entry : payment_id_map.entrySet()) {
                                    if (selectedText.equals(entry.getValue())) {
                                        try{
                                            Log.i("selected", "key===" + entry.getKey());
                                            payment_completion_request(entry.getKey());
                                        }
                                        catch (Exception e){
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }
                        }
                    });

                } else {
                    // Reached when data has no gateways object; in that case the totals and
                    // buttons are not filled in.
                    Toast.makeText(this, ""+getResources().getString(R.string.gatewaysempty), Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(this, ""+getResources().getString(R.string.somethingwrong), Toast.LENGTH_SHORT).show();
            }
        }
        catch (JSONException e){
            e.printStackTrace();
        }
    }

    private void checkout(Apirequest response) {
        // Only SUCCESS is acted on; an error response leaves the user on this screen with no
        // message.
        switch (response.status){
            case SUCCESS:
                processCheckout(response.data.toString());
                break;
            case ERROR:
                break;
            case LOADING:
                break;
        }
    }

    private void processCheckout(String data) {
        // Both branches need success to be true and a payment_response object; a result other than
        // success does nothing, and a JSONException shows the generic error toast.
        try{
            if (codcheck) {
                // Offline methods need only result equal to success before the completion screen
                // opens; this activity is not finished, but the completion screen's button clears
                // the task.
                JSONObject response = new JSONObject(data);
                boolean status = response.getBoolean("success");
                if (status) {
                    JSONObject result = response.getJSONObject("payment_response");

                    String result_status = result.getString("result");
                    if (result_status.equals("success")) {
                        Toast.makeText(this, response.getString("message"),
                                Toast.LENGTH_SHORT).show();
                        startActivity(new Intent(this,
                                Ced_PaymentCompletion.class));
                        this.overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);

                    }
                }
            }

            else {
                JSONObject response = new JSONObject(data);
                boolean status = response.getBoolean("success");
                if (status) {
                    String result = response.getJSONObject("payment_response").getString("result");
                    // Other gateways must also return redirect, which is read before result is
                    // checked, so a missing redirect leads to the error toast even when the order
                    // succeeded.
                    String redirect = response.getJSONObject("payment_response").getString("redirect");

                    if (result.equals("success")) {
                        // A payudata object sends the user to the PayU screen with its key, salt
                        // and mode, the order id, the customer details from this screen's intent
                        // and the total kept from the shipping response.
                        if (response.has("payudata")) {
                            JSONObject payudata = response.getJSONObject("payudata");

                            Intent validateIntent = new Intent(this, PayUPlacedOrder.class);
                            validateIntent.putExtra("merchant_id", "YOUR_MERCHANT_ID");
                            validateIntent.putExtra("merchant_key", payudata.getString("pum_key"));
                            validateIntent.putExtra("orderid", response.getString("orderid"));
                            validateIntent.putExtra("salt_key", payudata.getString("pum_salt"));
                            validateIntent.putExtra("test_mode", payudata.getString("gateway_module"));
                            validateIntent.putExtra("customer_email", getIntent().getExtras().getString("customer_email"));
                            validateIntent.putExtra("fname", getIntent().getExtras().getString("firstname"));
                            validateIntent.putExtra("phone", getIntent().getExtras().getString("phone"));
                            validateIntent.putExtra("totalcost", totalcost);
                            validateIntent.putExtra("redirecturl", redirect);
                            startActivity(validateIntent);
                            this.overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
                        } else {
                            // Without payudata the gateway page opens in a web view at the
                            // redirect address.
                            Intent ced_payment_webview = new Intent(this, Ced_Payment_Webview.class);
                            ced_payment_webview.putExtra("link", redirect);
                            startActivity(ced_payment_webview);
                            this.overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
                        }
                    }
                }
            }
        }
        catch (JSONException e){
            e.printStackTrace();
            Toast.makeText(this, ""+getResources().getString(R.string.somethingwrong), Toast.LENGTH_SHORT).show();
        }
    }
}
