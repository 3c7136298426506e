/*
 * Shows the shopping cart for a logged-in customer or a guest cart and runs the coupon, clear-cart
 * and checkout actions on it. onCreate binds the views and registers observers on the Cartlisting
 * view model that send each server reply to its handler. It then requests the cart by customer_id
 * when logged in or by cart_id for a guest; with neither, it shows the empty-cart layout.
 * viewcart_response parses the cart JSON and is where the first load, coupon replies, a successful
 * clear and refreshcart all end up; update=true reuses the existing adapter. The menu's cart count
 * lives in the static MageNative_MainActivity.latestcartcount and is redrawn through
 * invalidateOptionsMenu.
 */
package com.meldevex.application.Ced_MageNative_Activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.widget.NestedScrollView;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.meldevex.application.Ced_MageNative_CedSession.MageNative_SessionManagement;
import com.meldevex.application.Ced_MageNative_CheckoutProcess.Ced_BillingAddress;
import com.meldevex.application.Ced_MageNative_CheckoutProcess.Ced_Payment_Webview;
import com.meldevex.application.Ced_MageNative_NavigationDrawer.Activity.MageNative_NavigationActivity;
import com.meldevex.application.Ced_MageNative_Network.Apirequest;
import com.meldevex.application.R;
import com.meldevex.application.viewmodel.Cartlisting;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Ced_CartListing extends MageNative_NavigationActivity implements Cartupdate  {

    ViewGroup content;
    Cartlisting cartlisting;
    private Ced_NewLoader ced_newLoader;
    MageNative_SessionManagement session;
    Button placeOrder;

    /**
     * Last parsed cart reply; each viewcart_response call overwrites it.
     */
    JSONObject object;
    JSONArray cartproducts;
    TextView item_Count,total,delivery,totalpayable,title,subtotal,itemsincart_text,totalpayable_text,subtotal_text;
    LinearLayout cart_main;
    ImageView clear_cart;
    RecyclerView cartlistview;
    Ced_CartListingAdapter adapter;
    EditText applycoupontag;
    /**
     * customer_id and cart_id hold what onCreate read from the session; the click handlers read
     * the session again instead of these fields.
     */
    String customer_id ="", cart_id = "", coupon_code = "";
    Button applycoupon,removecoupon;
    /**
     * Request parameter maps for the view model; cartdata_hashmap ends up with exactly one of
     * customer_id or cart_id, or stays empty when the session has neither.
     */
    HashMap<String,String> applycoupon_hashmap,removecoupon_hashmap,cartdata_hashmap;
    NestedScrollView cartlistpage;
    /**
     * Sum of item quantities from the reply's items_count; reset to 0 at the start of every parse,
     * so empty and failed replies publish a count of 0.
     */
    int no_of_item = 0;
    /**
     * Optional label appended after the grand total; an empty string adds nothing.
     */
    String tax_label = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // All setup runs inside one try: an exception is logged, and every step after the failing
        // one is skipped.
        try {
            super.onCreate(savedInstanceState);
            content =(ViewGroup) findViewById(R.id.MageNative_frame_container);
            // The cart layout is attached to the frame container from the parent navigation
            // activity's layout, not set as the whole content view.
            getLayoutInflater().inflate(R.layout.magenative_activity_cart_listing, content, true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            ced_newLoader = new Ced_NewLoader(this);
            hide_toolbar();

            placeOrder = (Button) findViewById(R.id.place_order);
            item_Count = (TextView) findViewById(R.id.item_Count);
            total = (TextView) findViewById(R.id.total1);
            subtotal = (TextView) findViewById(R.id.subtotal);
            delivery = (TextView) findViewById(R.id.delivery);
            totalpayable= (TextView) findViewById(R.id.totalpayable);
            cart_main = (LinearLayout) findViewById(R.id.cart_main);
            clear_cart = (ImageView) findViewById(R.id.clear_cart);
            cartlistview = (RecyclerView) findViewById(R.id.cart_product);
            // Nested scrolling is off so the list scrolls together with the outer NestedScrollView
            // instead of on its own.
            cartlistview.setNestedScrollingEnabled(false);
            cartlistview.setHasFixedSize(true);
            // A grid with a span of 1 lays the products out as a single column.
            cartlistview.setLayoutManager(new GridLayoutManager(this, 1));
            applycoupontag = (EditText)findViewById(R.id.MageNative_applycoupantag);
            applycoupon = (Button)findViewById(R.id.MageNative_applycoupan);
            removecoupon = (Button)findViewById(R.id.MageNative_removecoupan);
            session = ((AnalyticsApplication) getApplication()).getSession();
            title = (TextView) findViewById(R.id.title);
            cartlistpage=(NestedScrollView)findViewById(R.id.cartlistpage);
            itemsincart_text = (TextView) findViewById(R.id.itemsincart_text);
            totalpayable_text = (TextView) findViewById(R.id.totalpayable_text);
            subtotal_text = (TextView) findViewById(R.id.subtotal_text);

            applycoupon_hashmap = new HashMap<>();
            removecoupon_hashmap = new HashMap<> ();
            cartdata_hashmap = new HashMap<>();
            // ViewModelProviders.of(this) ties the view model to this activity's lifecycle. The
            // observers below use the activity as lifecycle owner, so LiveData delivers replies
            // only while it is active.
            cartlisting = ViewModelProviders.of(this).get(Cartlisting.class);
            cartlisting.getData().observe(this, apiRequest -> {
                cartdata(apiRequest);
            });
            cartlisting.getApplyCoupon().observe(this, apiRequest -> {
                applyCoupon(apiRequest);
            });
            cartlisting.getRemoveCoupon().observe(this, apiRequest -> {
                removeCoupon(apiRequest);
            });
            cartlisting.getDeleteCart().observe(this, apiRequest -> {
                deleteCart(apiRequest);
            });
            cartlisting.getResponseCheckoutWeb().observe(this, apiRequest -> {
                setCheckoutUrl(apiRequest);
            });
            // A logged-in session takes priority over a stored guest cart id. With neither, no
            // request is made, because the map stays empty and the check before getCart fails.
            if (session.islogin()) {
                customer_id = session.getcustomer_id();
                cartdata_hashmap.put("customer_id",customer_id);
            } else if(session.getCartId()!=null){
                cart_id = session.getCartId();
                cartdata_hashmap.put("cart_id",cart_id);
            }else {
                // The empty-cart layout is added to the same container that already holds the cart
                // layout.
                getLayoutInflater().inflate(R.layout.magenative_empty_cart, content, true);
                TextView conti = (TextView) findViewById(R.id.conti);
                conti.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        Intent navigate = null;
                        // The home screen depends on the session theme: the default theme string
                        // opens MageNative_Homepage, any other value opens CustomHomepage.
                        if(session.get_theme().equals(getResources().getString(R.string.defaultxt))){
                            navigate = new Intent(Ced_CartListing.this, MageNative_Homepage.class);
                        }else{
                            navigate = new Intent(Ced_CartListing.this, CustomHomepage.class);
                        }
                        // NEW_TASK together with CLEAR_TASK empties the back stack, so the home
                        // screen becomes the root and back does not return to this cart.
                        navigate.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        navigate.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(navigate);
                        overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
                        finish();
                    }

                });
            }

            // Only asks for the cart when one identifier was found; the reply arrives through the
            // getData observer and goes to cartdata.
            if(cartdata_hashmap.size() > 0)
                cartlisting.getCart(cartdata_hashmap,ced_newLoader);

            applycoupon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Empty text only shows a toast and sends nothing.
                    String coupantext = applycoupontag.getText().toString();
                    if(coupantext.isEmpty()){
                        Toast.makeText(Ced_CartListing.this,""+ getResources().getString(R.string.blankcoupon), Toast.LENGTH_SHORT).show();
                }else{
                        // A fresh map on every click, so only one identifier is ever sent, also
                        // after a guest logs in on this screen.
                        applycoupon_hashmap = new HashMap<>();
                        if (session.islogin()) {
                            applycoupon_hashmap.put("customer_id",session.getcustomer_id());
                            applycoupon_hashmap.put("coupon_code",coupantext);
                        }else {
                            applycoupon_hashmap.put("cart_id",session.getCartId());
                            applycoupon_hashmap.put("coupon_code",coupantext);
                        }
                        cartlisting.setApplyCoupon(applycoupon_hashmap,ced_newLoader);
                    }
                }
            });
            removecoupon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The code is read from the same text field that viewcart_response fills with
                    // the first applied coupon. There is no empty check, so whatever the field
                    // holds is sent.
                    String coupantext = applycoupontag.getText().toString();
                    removecoupon_hashmap = new HashMap<>();
                    if(session.islogin()){
                        removecoupon_hashmap.put("customer_id",session.getcustomer_id());
                        removecoupon_hashmap.put("coupon_code",coupantext);

                    }else{
                        removecoupon_hashmap.put("cart_id",session.getCartId());
                        removecoupon_hashmap.put("coupon_code",coupantext);
                    }
                    cartlisting.setRemoveCoupon(removecoupon_hashmap,ced_newLoader);
                }
            });
            placeOrder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A session flag chooses between web checkout and the native billing flow.
                    if (session.isWebviewcheckout()) {
                        HashMap<String, String> hashMap = new HashMap<>();
                        if (session.islogin()){
                            // Web checkout sends the customer id under the key user_id, not
                            // customer_id. The reply comes back through the getResponseCheckoutWeb
                            // observer to setCheckoutUrl.
                            hashMap.put("user_id", session.getcustomer_id());
                        } else {
                            hashMap.put("cart_id", session.getCartId());
                        }

                        cartlisting.getCheckoutUrl(hashMap, ced_newLoader);

                    } else {
                        // A logged-in customer goes straight to the billing address screen, with
                        // their stored email passed as billingemail.
                        if (session.islogin()) {
                            Intent intent = new Intent(Ced_CartListing.this, Ced_BillingAddress.class);
                            intent.putExtra("billingemail", session.getuseremail());
                            startActivity(intent);
                            overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
                        } else {

                                // A guest is first asked to choose guest checkout or login, in a
                                // dialog built by hand from the custom options layout.
                                final Dialog list_dialog = new Dialog(Ced_CartListing.this, R.style.PauseDialog);
                                ViewGroup contentView = ((ViewGroup) ((ViewGroup) list_dialog.getWindow().getDecorView()).getChildAt(0));
                                contentView.getChildAt(1).setBackgroundColor(getResources().getColor(R.color.BLACK_444));
                                list_dialog.setTitle(Html.fromHtml("<font color='#ffffff'>" + getResources().getString(R.string.logintype) + "</font>"));
                                LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                View dialog_view = li.inflate(R.layout.magenative_custom_options, null, false);

                                final RadioButton Guest = (RadioButton) dialog_view.findViewById(R.id.Guest);
                                RadioButton User = (RadioButton) dialog_view.findViewById(R.id.User);

                                Guest.setButtonDrawable(Resources.getSystem().getIdentifier("btn_check_holo_light", "drawable", "android"));
                                User.setButtonDrawable(Resources.getSystem().getIdentifier("btn_check_holo_light", "drawable", "android"));

                                Guest.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                    @Override
                                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                        // Only the checked state acts: Guest opens billing without
                                        // an email extra and then closes the dialog.
                                        if(isChecked){

                                            Intent intent = new Intent(Ced_CartListing.this, Ced_BillingAddress.class);
                                            startActivity(intent);
                                            overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
                                            if (list_dialog.isShowing()) list_dialog.dismiss();

                                        }
                                    }
                                });

                                User.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                    @Override
                                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                        // Choosing User closes the dialog and opens Login with the
                                        // two extras that mark the request as coming from
                                        // checkout.
                                        if(isChecked){

                                            if (list_dialog.isShowing()) list_dialog.dismiss();
                                            Intent intent_checkout = new Intent(Ced_CartListing.this, Login.class);
                                            intent_checkout.putExtra("isHavingdownloadable",true);
                                            intent_checkout.putExtra("Checkout", "CheckoutModule");
                                            startActivity(intent_checkout);
                                            overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);

                                        }
                                    }
                                });


                                list_dialog.setContentView(dialog_view);
                                list_dialog.setCancelable(true);
                                list_dialog.show();

                        }
                    }
                }
            });

            clear_cart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Asks for confirmation first; only the Yes button sends the delete request,
                    // and Cancel does nothing.
                    AlertDialog.Builder builder = new AlertDialog.Builder(Ced_CartListing.this);
                    builder.setTitle(R.string.app_name);
                    builder.setIcon(R.mipmap.ic_launcher);
                    builder.setMessage(R.string.emptycart)
                            .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // User cancelled the dialog
                                }
                            });

                    builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            // Uses the same key choice as the other requests: customer_id when
                            // logged in, otherwise the guest cart_id.
                            HashMap<String,String> deleteMap = new HashMap<>();
                            if(session.islogin()){
                                deleteMap.put("customer_id", session.getcustomer_id());
                            }else {
                                deleteMap.put("cart_id", session.getCartId());
                            }
                            cartlisting.setDeleteCart(deleteMap, ced_newLoader);
                        }
                    });
                    builder.show();
                }
            });

        }catch (Exception e){
            e.printStackTrace();
            Log.i("cartdata", "exception occur" + e.toString());
        }
    }

    //-- show cartdata

    private void cartdata(Apirequest apiRequest) {
        // Only SUCCESS replies are handled; any other status is ignored and the screen stays as it
        // was.
        switch (apiRequest.status) {
            case SUCCESS:
                viewcart_response(apiRequest.data.toString(), false);
                break;

            default:
                break;
        }
    }
    /**
     * Parses a reply of the form status plus data. update=true sends new products to the adapter
     * made by an earlier update=false call; update=false builds a new adapter.
     */
    public void viewcart_response(String result, Boolean update){

        try {
            no_of_item = 0;
            object = new JSONObject(result);
            if (object.getBoolean("status")) {
                cartlistpage.setVisibility(View.VISIBLE);
                // Each getJSONObject or getString throws JSONException when its key is missing.
                // The catch below then stops the update, leaving the views that were already set
                // unchanged.
                cartproducts = object.getJSONObject("data").getJSONArray("products");
                String Subtotal = object.getJSONObject("data").getString("cart_subtotal");

                String Grand_total = object.getJSONObject("data").getString("cart_total");
                String currency = object.getJSONObject("data").getString("currency_symbol");
                tax_label = object.getJSONObject("data").getString("tax_label");
                if (cartproducts.length() > 0 && cartproducts != null) {
                    JSONObject keyresult = object.getJSONObject("data").getJSONObject("items_count");
                    Iterator<?> keys = keyresult.keys();

                    // Adds up every value in items_count, whatever its keys are; for example,
                    // {"a":2,"b":3} gives 5.
                    while( keys.hasNext() ) {
                        String key = (String)keys.next();
                        no_of_item += keyresult.getInt(key);
                    }
                    // Publishes the count through the static field and rebuilds the options menu
                    // so it shows the new value.
                    MageNative_MainActivity.latestcartcount = String.valueOf(no_of_item);
                    invalidateOptionsMenu();
                    subtotal.setText(currency + " " + Subtotal);
                    // For example, currency "$", total "40.00" and tax_label "Incl. Tax" give "$
                    // 40.00 Incl. Tax"; an empty label gives "$ 40.00".
                    StringBuilder sbAmount = new StringBuilder();
                    sbAmount.append(currency);
                    sbAmount.append(" ");
                    sbAmount.append(Grand_total);
                    if(!tax_label.equals("")) {
                        sbAmount.append(" ");
                        sbAmount.append(tax_label);
                    }
                    totalpayable.setText(sbAmount);
                    // Shows the total quantity, not the number of product rows.
                    item_Count.setText(no_of_item + "");

                    if(update){
                        adapter.setdata(cartproducts);
                    }else {
                    // The adapter gets the view model and this activity, which also serves as the
                    // Cartupdate callback.
                    adapter = new Ced_CartListingAdapter(Ced_CartListing.this, cartproducts, cartlisting,this);
                    cartlistview.setAdapter(adapter);
                    }
                }else{
                    // An empty product list hides the cart page as a status false reply does.
                    cartlistpage.setVisibility(View.GONE);
                    MageNative_MainActivity.latestcartcount = String.valueOf(no_of_item);
                    invalidateOptionsMenu();
                    getLayoutInflater().inflate(R.layout.magenative_empty_cart, content, true);
                    TextView conti = (TextView) findViewById(R.id.conti);
                    conti.setOnClickListener(new View.OnClickListener(){
                        @Override
                        public void onClick(View v) {
                            Intent navigate = null;
                            if(session.get_theme().equals(getResources().getString(R.string.defaultxt))){
                                navigate = new Intent(Ced_CartListing.this, MageNative_Homepage.class);
                            }else{
                                navigate = new Intent(Ced_CartListing.this, CustomHomepage.class);
                            }
                            navigate.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            navigate.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(navigate);
                            overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
                            finish();
                        }

                    });
                }

                // A non-empty "applied_coupons" switches to the remove button and shows only the
                // first code. A missing key or an empty array resets to the apply button.
                if(object.getJSONObject("data").has("applied_coupons") && object.getJSONObject("data").getJSONArray("applied_coupons").length() > 0) {
                        // Only the code at index 0 is shown, even when more are applied.
                        String applied_coupans = object.getJSONObject("data").getJSONArray("applied_coupons").getString(0);
                        applycoupontag.setText(applied_coupans);
                        applycoupon.setVisibility(View.GONE);
                        removecoupon.setVisibility(View.VISIBLE);
                }else {
                    applycoupon.setVisibility(View.VISIBLE);
                    removecoupon.setVisibility(View.GONE);
                    applycoupontag.setText(null);
                }

            } else {
                // A status false reply takes the same empty-cart path: it hides the page, sets the
                // count to 0 and adds the empty layout with its continue link.
                cartlistpage.setVisibility(View.GONE);
                MageNative_MainActivity.latestcartcount = String.valueOf(no_of_item);
                invalidateOptionsMenu();
                getLayoutInflater().inflate(R.layout.magenative_empty_cart, content, true);
                TextView conti = (TextView) findViewById(R.id.conti);
                conti.setOnClickListener(new View.OnClickListener(){

                    @Override
                    public void onClick(View v) {
                        Intent navigate = null;
                        if(session.get_theme().equals(getResources().getString(R.string.defaultxt))){
                            navigate = new Intent(Ced_CartListing.this, MageNative_Homepage.class);
                        }else{
                            navigate = new Intent(Ced_CartListing.this, CustomHomepage.class);
                        }
                        navigate.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        navigate.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(navigate);
                        overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
                        finish();
                    }

                });
            }
        } catch (JSONException e) {
            // Parse errors are only printed, so views updated before the failure keep their new
            // values.
            e.printStackTrace();
        }
    }

    //-- appply coupon

    private void applyCoupon(Apirequest apiRequest) {
        switch (apiRequest.status) {
            case SUCCESS:
                applyCoupon(apiRequest.data.toString());
                break;
            default:
                break;
        }
    }

    /**
     * Handles the web checkout URL reply; as elsewhere, only SUCCESS is acted on.
     */
    private void setCheckoutUrl(Apirequest apiRequest) {
        switch (apiRequest.status) {
            case SUCCESS:
                openWebviewCheckout(apiRequest.data.toString());
                break;
            default:
                break;
        }
    }

    private void openWebviewCheckout(String result) {
        try {
            JSONObject obj = new JSONObject(result);
            // status is compared as text, so with org.json both a boolean true and the string
            // "true" pass. Any other value opens nothing.
            if (obj.getString("status").equals("true")) {
                String url = obj.getString("redirect_url");
                Intent intent = new Intent(Ced_CartListing.this, Ced_Payment_Webview.class);
                // The redirect URL goes to the payment web view under the extra key link.
                intent.putExtra("link", url);
                startActivity(intent);
                overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Accepts two reply shapes. If a status key is present, false shows the invalid coupon toast
     * and true does nothing. Otherwise, cart_id.success decides the result, and cart_data.data
     * must itself hold status and data for viewcart_response.
     */
    private void applyCoupon(String result) {

        try {
            JSONObject object = new JSONObject(result);
            if(object.has("status")) {
                if(!object.getBoolean("status")){
                    Toast.makeText(this, "" + getResources().getString(R.string.invalidcoupon), Toast.LENGTH_SHORT).show();
                }
            }else {
                if (object.getJSONObject("cart_id").getBoolean("success")) {

                    Toast.makeText(this, object.getJSONObject("cart_id").getString("message"), Toast.LENGTH_SHORT).show();

                    // Redraws with update=true so the existing adapter gets the new products and
                    // the coupon buttons switch state.
                    viewcart_response(object.getJSONObject("cart_data").getJSONObject("data").toString(), true);
                } else {
                    Toast.makeText(this, "" + getResources().getString(R.string.somethingwrong), Toast.LENGTH_SHORT).show();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    //--remove coupon

    private void removeCoupon(Apirequest apiRequest) {
        switch (apiRequest.status) {
            case SUCCESS:
                removeCoupon(apiRequest.data.toString());
                break;
            default:
                break;
        }
    }

    /**
     * Expects the cart_id and cart_data shape described for applyCoupon. A reply with success
     * false shows nothing.
     */
    private void  removeCoupon(String data) {
        try {
            JSONObject object = new JSONObject(data);
            if(object.getJSONObject("cart_id").getBoolean("success")){
                Toast.makeText(Ced_CartListing.this, object.getJSONObject("cart_id").getString("message"), Toast.LENGTH_SHORT).show();
                viewcart_response(object.getJSONObject("cart_data").getJSONObject("data").toString(), true);
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    //-- empty cart

    private void deleteCart(Apirequest apiRequest) {
        switch (apiRequest.status) {
            case SUCCESS:
                deleteCart(apiRequest.data.toString());
                break;
            default:
                break;
        }
    }

    /**
     * On success it resets the shared count to 0 and sends a made-up status-false reply through
     * viewcart_response, so clearing ends on the same empty-cart screen as a server-reported empty
     * cart.
     */
    private void  deleteCart(String data) {

        try {
            JSONObject object = new JSONObject(data);
            if(object.getJSONObject("cart_id").getBoolean("success")) {
                MageNative_MainActivity.latestcartcount = "0";
                invalidateOptionsMenu();
                Toast.makeText(Ced_CartListing.this, object.getJSONObject("cart_id").getString("message"), Toast.LENGTH_SHORT).show();
                // Only the false status matters here; viewcart_response never reads the message in
                // that branch.
                String emptyCart = "{\"status\":false,\"message\":\"Your cart is empty\"}";
                viewcart_response(emptyCart, false);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {

        // Rebuilds the menu on every return to this screen, so it shows the current
        // latestcartcount even after other screens have changed it.
        super.onResume();
        invalidateOptionsMenu();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Cartupdate callback that takes a full cart reply and redraws it with update=true, reusing
     * the existing adapter.
     */
    @Override
    public void refreshcart(String result) {
        viewcart_response(result, true);
    }
}
