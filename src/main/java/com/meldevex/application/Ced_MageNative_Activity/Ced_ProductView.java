/*
 * Shows a single product's page and lets the user set a quantity, add the product to the cart or
 * wishlist, share it and open its reviews. onCreate binds the views, attaches observers to the
 * Productview view model, and requests the product whose id came in the intent. Each observed
 * response goes through a small status switch to a method that parses the JSON and fills the
 * screen. createProductView draws the prices, images, descriptions and option pickers, then
 * requests the related, cross-sell and upsell lists, which are built on a worker thread and handed
 * to adapters on the main thread. Option picks build up in check_opt_select, and
 * check_all_selected matches them against variation_data to set the variation id, price and stock
 * flags that both cart buttons check before calling addtocart.
 */
package com.meldevex.application.Ced_MageNative_Activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.meldevex.application.Ced_MageNative_CedSession.MageNative_SessionManagement;
import com.meldevex.application.Ced_MageNative_NavigationDrawer.Activity.MageNative_NavigationActivity;
import com.meldevex.application.Ced_MageNative_Network.Apirequest;
import com.meldevex.application.Ced_MageNative_ReviewRating.Ced_View_Review;
import com.meldevex.application.R;
import com.meldevex.application.viewmodel.ProductListing;
import com.meldevex.application.viewmodel.Productview;
import com.rd.PageIndicatorView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Product View Page  Activity
 */
public class Ced_ProductView extends MageNative_NavigationActivity {
    /**
     * Passed with the main product, cart and wishlist requests; the related, cross-sell and upsell
     * requests pass null instead.
     */
    private Ced_NewLoader ced_newLoader;
    /**
     * Horizontal lists that the three display methods fill, each with its own adapter built from
     * the parsed response.
     */
    RecyclerView relatedidsviewpager, crosellidsviewpager, upsellidsviewpager;
    TextView productid, product_price, producttype, choose_opt, currencysymbol;
    ImageView productimage;
    LinearLayout opt_list, desc_layout;
    /**
     * quant holds the quantity as text: the plus and minus buttons parse it as an int, and both
     * cart buttons send it unchanged as "qty".
     */
    TextView up_quant, down_quant, quant, buysection, product_name, saleprice, currencysym, product_description,quantity_text;
    /**
     * Web view that gets the product's short description as HTML; it is hidden when that
     * description is empty.
     */
    WebView short_prod_desc;
    /**
     * Each section is shown only when its response has a true status and a non-empty product
     * array, and hidden otherwise.
     */
    private RelativeLayout relatedproductsection, crossellproductsection, upsellproductsection;
    RelativeLayout review_button, long_desc, additional_info, customizebutton;
    LinearLayout long_desc_linear, additional_info_linear;
    RelativeLayout main_product_view;
    ImageView qr_img, shareproduct;
    RelativeLayout magenative_buysection, addtocartsection;
    RelativeLayout MageNative_imagesection;
    PageIndicatorView pageIndicatorView;
    ImageView wish_icon;
    TextView review_text,addtocart_text;

    /**
     * View model obtained once in onCreate and passed into every related, cross-sell and upsell
     * adapter.
     */
    private ProductListing productListing;

    Productview productview;
    /**
     * object keeps the whole parsed product response, because check_all_selected reads
     * variation_data from it again on every option pick; createProductView sets it before any
     * picker exists, so a pick can never find it unset.
     */
    JSONObject object, additional, variation_attr;
    /**
     * Every string starts as "" so the equals checks in the click handlers work before the
     * response arrives: tapping add to cart early gives stock_status "" (not out of stock),
     * product_type "" (not variable), is_in_stock true and both regular prices "", so the "regular
     * price empty" toast is shown and no request is sent.
     */
    String product_id = "", qr_url = "", name = "", id = "", description = "", price = ""
            , regular_price = "", sale_price = "", product_type = "", currency_symbol = ""
            , product_image = "", stock_status = "", image_url = "", variant_display_price = "", variant_regular_price = "", variation_id = "", enable_review = "", short_description = "";
    /**
     * Source of login state, customer id, saved cart id and the theme colour strings used all
     * through the screen.
     */
    MageNative_SessionManagement session;
    /**
     * wishlist_hashmap is rebuilt on every wishlist tap, so each request carries only the current
     * user and product ids.
     */
    HashMap<String, String> hashMap_VariationData, wishlist_hashmap;
    /**
     * product_images_list gets the main image first, then every gallery URL, and is the list the
     * image pager shows; size collects the data keys of the "pa_size" chips as they are drawn.
     */
    ArrayList<String> colors, size, product_images_list;
    /**
     * product_gallery starts as an empty array so its length of 0 keeps check_all_selected from
     * moving the pager when no gallery was loaded.
     */
    JSONArray variation_data, product_gallery;
    /**
     * Incremented once for every key in variation_attr whose data is not empty, so once per drawn
     * picker, and compared with the number of recorded selections to decide whether every option
     * has been chosen.
     */
    int no_opt = 0;
    ViewPager pager;
    /**
     * movetocart decides whether a successful add opens the cart screen; open and additional_open
     * track the two expandable sections; all_not_selected stays true until every option has a real
     * value; is_in_stock reflects the matched variation for variable products.
     */
    boolean movetocart = false, success_msg, open = false, additional_open = false, all_not_selected = true, display_customizer_button = false, is_in_stock;
    boolean is_qr_enable = false;
    /**
     * Maps each option's lower-cased attribute key to the chosen value key. Picking again under
     * the same key overwrites the entry, so its size equals the number of distinct options that
     * have recorded a value.
     */
    HashMap<String, String> check_opt_select = new HashMap<>();

    /**
     * Everything is set up in one pass: the views are bound, the click handlers attached and the
     * six LiveData observers registered, and only then is the product request sent, so its result
     * reaches checkstatus and the follow-up requests have their receivers.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewGroup viewGroup = findViewById(R.id.MageNative_frame_container);
        // The page layout is inflated into the frame of the navigation activity's layout and
        // attached at once, so the findViewById calls below can find its views.
        getLayoutInflater().inflate(R.layout.magenative_product_view_page, viewGroup, true);
        hide_toolbar();
        product_name = findViewById(R.id.product_name);
        saleprice = findViewById(R.id.sale_price);
        currencysym = findViewById(R.id.currency_sym);
        ced_newLoader = new Ced_NewLoader(this);
        magenative_buysection = findViewById(R.id.MageNative_buysection);
        product_description = findViewById(R.id.product_description);
        short_prod_desc = findViewById(R.id.short_description);
        currencysymbol = findViewById(R.id.currency_symbol);
        product_price = findViewById(R.id.price);
        productimage = findViewById(R.id.productimage);
        opt_list = findViewById(R.id.options_list);
        up_quant = findViewById(R.id.up_quant);
        down_quant = findViewById(R.id.down_quant);
        quant = findViewById(R.id.quant);
        qr_img = findViewById(R.id.qr_image);
        shareproduct = findViewById(R.id.share_product);
        addtocartsection = findViewById(R.id.MageNative_addtobagsection);
        relatedidsviewpager = findViewById(R.id.relatedidsviewpager);
        // setHasFixedSize tells each list that its own size does not depend on its adapter's
        // contents, and the horizontal LinearLayoutManager makes it scroll sideways.
        relatedidsviewpager.setHasFixedSize(true);
        relatedidsviewpager.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        crosellidsviewpager = findViewById(R.id.crosellidsviewpager);
        crosellidsviewpager.setHasFixedSize(true);
        crosellidsviewpager.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        upsellidsviewpager = findViewById(R.id.upsellidsviewpager);
        upsellidsviewpager.setHasFixedSize(true);
        upsellidsviewpager.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        relatedproductsection = findViewById(R.id.relatedproductsection);
        crossellproductsection = findViewById(R.id.crossellproductsection);
        upsellproductsection = findViewById(R.id.upsellproductsection);
        desc_layout = findViewById(R.id.desc_layout);
        buysection = findViewById(R.id.MageNative_atwl);
        wish_icon = findViewById(R.id.wish_icon);
        review_button = findViewById(R.id.review_button);
        customizebutton = findViewById(R.id.customizer_button);
        long_desc = findViewById(R.id.long_description);
        long_desc_linear = findViewById(R.id.long_desc_linear);
        additional_info = findViewById(R.id.additional_info);
        additional_info_linear = findViewById(R.id.additional_info_linear);
        main_product_view = findViewById(R.id.main_product_view);
        MageNative_imagesection = findViewById(R.id.MageNative_imagesection);
        pageIndicatorView = findViewById(R.id.pageIndicatorView);
        quantity_text=findViewById(R.id.quantity_text);
        review_text=findViewById(R.id.review_text);
        addtocart_text=findViewById(R.id.MageNative_atc);
        product_images_list = new ArrayList<>();
        pager = findViewById(R.id.MageNative_productimages);
        // The application object must be an AnalyticsApplication for this cast to succeed; the
        // session it returns is used on every request and for the colours below.
        session = ((AnalyticsApplication) getApplication()).getSession();
        // Starts true so simple products pass the cart stock check; for variable products
        // check_all_selected sets it to false first and back to true only for a matched variation
        // that is in stock.
        is_in_stock=true;
        success_msg=false;
        // The id comes only from the intent extra "product_id", and every request this screen
        // sends uses it.
        product_id = getIntent().getStringExtra("product_id");
        hashMap_VariationData = new HashMap<>();
        product_gallery = new JSONArray();
        productListing = ViewModelProviders.of(this).get(ProductListing.class);
        // Color.parseColor throws IllegalArgumentException on a colour string it cannot read, so
        // the session must hold valid colour strings before this screen opens.
        addtocartsection.setBackgroundColor(Color.parseColor(session.get_secoundary_tint_color_field()));
        long_desc.setBackgroundColor(Color.parseColor(session.get_color_field()));
        additional_info.setBackgroundColor(Color.parseColor(session.get_color_field()));
        review_text.setBackgroundColor(Color.parseColor(session.get_color_field()));
        magenative_buysection.setBackgroundColor(Color.parseColor(session.get_color_field()));

        productview = ViewModelProviders.of(this).get(Productview.class);
        // Each observer sends its Apirequest to a switch that acts only on SUCCESS and ignores
        // every other status without any message.
        productview.getData().observe(this, apirequest -> checkstatus(apirequest));
        productview.getWishlist().observe(this, apirequest -> setwishlist(apirequest));
        productview.getResponseAddtocart().observe(this, apirequest -> movetocart(apirequest));
        productview.getResponseRelatedPorducts().observe(this, apirequest -> getRelatedProducts(apirequest));
        productview.getResponseCrossellPorducts().observe(this, apirequest -> getCrosssellProducts(apirequest));
        productview.getResponseUpsellPorducts().observe(this, apirequest -> getUpsellProducts(apirequest));
        // The product request always carries "product-id" and carries "user-id" only when logged
        // in; createProductView reads the "wishlist" flag only in that same logged-in case.
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("product-id", product_id);
        if (session.islogin()) {
            hashMap.put("user-id", session.getcustomer_id());
        }
        productview.getProductData(hashMap, ced_newLoader);
        /**
         * Upquant & down quant for  add item quantity
         */
        up_quant.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Animation animation = AnimationUtils.loadAnimation(Ced_ProductView.this, R.anim.change_button_bg);
                v.startAnimation(animation);
                // Integer.valueOf requires quant to hold a plain integer; with "3" the text
                // becomes "4". There is no upper bound.
                int currentquant = Integer.valueOf(quant.getText().toString());
                ++currentquant;
                quant.setText(String.valueOf(currentquant));
            }
        });
        down_quant.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Animation animation = AnimationUtils.loadAnimation(Ced_ProductView.this, R.anim.change_button_bg);
                v.startAnimation(animation);
                // The quantity never drops below 1: "2" becomes "1", and "1" stays "1".
                int currentquant = Integer.valueOf(quant.getText().toString());
                if (currentquant > 1) {
                    --currentquant;
                    quant.setText(String.valueOf(currentquant));
                } else {
                    quant.setText("1");
                }
            }
        });
        shareproduct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Animation animation = AnimationUtils.loadAnimation(Ced_ProductView.this, R.anim.change_button_bg);
                v.startAnimation(animation);
                // Shares qr_url, the "handler" value from the product response, as plain text with
                // the app name as subject; before the response arrives the shared text is "".
                Intent txtIntent = new Intent(android.content.Intent.ACTION_SEND);
                txtIntent.setType("text/plain");
                String shareTempText = "";
                String shareBody = qr_url;
                shareTempText = shareTempText + shareBody;
                txtIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
                txtIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareTempText);
                startActivity(Intent.createChooser(txtIntent, getResources().getString(R.string.shareproduct)));

                // Sets the slide animation used when the share chooser opens.
                overridePendingTransition(R.anim.magenative_slide_in_right, R.anim.magenative_slide_out_left);
            }
        });
        /**
         * Movetocart
         */
        addtocartsection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("cart section", "button clicked");
                // The checks run in a fixed order and only the first that fails is reported: whole
                // product out of stock, then a variable product with options still missing, then a
                // matched variation out of stock, then both regular prices empty. For a simple
                // product variant_regular_price stays "", so regular_price alone decides the last
                // check.
                if (stock_status.equals("outofstock")) {
                    Log.i("cart section", "stock status condition true");
                    Toast.makeText(Ced_ProductView.this, "product is out of stock", Toast.LENGTH_SHORT).show();
                } else if (all_not_selected && product_type.equals("variable")) {
                    Toast.makeText(Ced_ProductView.this, "choose some option first", Toast.LENGTH_SHORT).show();
                    Log.i("cart section", "all not selected condition true");
                } else if (!is_in_stock) {
                    Log.i("cart section", "is in stock condition true");
                    Toast.makeText(Ced_ProductView.this, "variable product is out of stock", Toast.LENGTH_SHORT).show();
                } else if (variant_regular_price.equals("") && regular_price.equals("")) {
                    Toast.makeText(Ced_ProductView.this, "regular price empty", Toast.LENGTH_SHORT).show();
                } else {
                    Log.i("cart section", "else executes add to cart");
                    try {
                        // The request always sends product_id and qty, adds customer_id when
                        // logged in, adds cart_id only for a guest who has a saved cart id, and
                        // adds variation_id only for variable products.
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put("product_id", product_id);
                        map.put("qty", quant.getText().toString());
                        if (session.islogin()) {
                            map.put("customer_id", session.getcustomer_id());
                        }
                        if (session.getCartId() != null && !session.islogin()) {
                            map.put("cart_id", session.getCartId());
                        }
                        if (product_type.equals("variable")) {
                            // variation_id is the value check_all_selected copied from the last
                            // matched variation.
                            map.put("variation_id", variation_id);
                        }
                        // Set before the request because addtocart_response reads this shared flag
                        // when the reply arrives to decide whether to open the cart.
                        movetocart = false;
                        productview.addtocart(map, ced_newLoader);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        /**
         * Buy section & go to cart when click
         */
        magenative_buysection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Log.i("cart section", "button clicked");

                if (stock_status.equals("outofstock")) {
                    Log.i("cart section", "stock status condition true");
                    Toast.makeText(Ced_ProductView.this, "product is out of stock", Toast.LENGTH_SHORT).show();
                } else if (all_not_selected && product_type.equals("variable")) {
                    Toast.makeText(Ced_ProductView.this, "choose some option first", Toast.LENGTH_SHORT).show();
                    Log.i("cart section", "all not selected condition true");
                } else if (!is_in_stock) {
                    Log.i("cart section", "is in stock condition true");
                    Toast.makeText(Ced_ProductView.this, "variable product is out of stock", Toast.LENGTH_SHORT).show();
                } else if (variant_regular_price.equals("") && regular_price.equals("")) {
                    Toast.makeText(Ced_ProductView.this, "regular price empty", Toast.LENGTH_SHORT).show();
                } else {
                    try {
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put("product_id", product_id);
                        map.put("qty", quant.getText().toString());
                        if (session.islogin()) {
                            map.put("customer_id", session.getcustomer_id());
                        }
                        if (session.getCartId() != null && !session.islogin()) {
                            map.put("cart_id", session.getCartId());
                        }
                        if (product_type.equals("variable")) {
                            map.put("variation_id", variation_id);
                        }
                        movetocart = true;
                        productview.addtocart(map, ced_newLoader);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        /**
         * Add product in user wishlist when click
         */
        wish_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only logged-in users can change the wishlist. The same request is sent whether
                // the product is being added or removed, and add_remove_wishlist sets the icon
                // from the reply's message.
                if (session.islogin()) {
                    wishlist_hashmap = new HashMap<>();
                    wishlist_hashmap.put("user-id", session.getcustomer_id());
                    wishlist_hashmap.put("product-id", product_id);
                    productview.setWishlist(wishlist_hashmap, ced_newLoader);
                } else {
                    Toast.makeText(Ced_ProductView.this, "" + getResources().getString(R.string.loginfirst), Toast.LENGTH_SHORT).show();
                }
            }
        });

        review_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The review screen gets the product id through the same "product_id" extra this
                // screen reads.
                Intent i = new Intent(Ced_ProductView.this, Ced_View_Review.class);
                i.putExtra("product_id", product_id);
                startActivity(i);
                overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
            }
        });

        long_desc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // open alternates on each tap, so the first tap expands the long description and
                // the second collapses it.
                if (!open) {
                    expand(long_desc_linear);
                    open = true;
                    Log.i("longdesc", "else " + open);
                } else {

                    collapse(long_desc_linear);
                    open = false;
                    Log.i("longdesc", "if " + open);
                }
            }
        });

        additional_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // additional_open works like open but for the additional-information section, so
                // the two sections expand and collapse on their own.
                if (!additional_open) {
                    expand(additional_info_linear);
                    additional_open = true;
                    Log.i("longdesc", "else " + open);
                } else {

                    collapse(additional_info_linear);
                    additional_open = false;
                    Log.i("longdesc", "if " + open);
                }
            }
        });

    }

    /**
     * Creating product view with json response
     */
    private void createProductView(String s) {
        try {
            object = new JSONObject(s);
            String status = object.getString("status");
            String message = object.getString("message");
            // Case-sensitive: only status "200Ok" with message "success" fills the page. Any other
            // message hides the whole view, and any other status shows only a toast.
            if (status.equals("200Ok")) {
                Log.i("productview", "success");
                if (message.equals("success")) {
                    main_product_view.setVisibility(View.VISIBLE);
                    name = object.getJSONObject("product_data").getString("name");
                    id = object.getJSONObject("product_data").getString("id");
                    description = object.getJSONObject("product_data").getString("description");
                    short_description = object.getJSONObject("product_data").getString("short_description");
                    // price holds display_price and regular_price holds display_regular_price; the
                    // simple-product branch shows one or both depending on whether sale_price is
                    // empty.
                    price = object.getJSONObject("product_data").getString("display_price");
                    regular_price = object.getJSONObject("product_data").getString("display_regular_price");
                    sale_price = object.getJSONObject("product_data").getString("sale_price");
                    product_type = object.getJSONObject("product_data").getString("product-type");
                    currency_symbol = object.getJSONObject("product_data").getString("currency_symbol");
                    product_image = object.getJSONObject("product_data").getString("product_image");
                    stock_status = object.getJSONObject("product_data").getString("stock_status");
                    qr_url = object.getJSONObject("product_data").getString("handler");
                    enable_review = object.getJSONObject("product_data").getString("enable-review");
                    // display_customizer_button is the only optional flag and keeps its default of
                    // false when the key is absent; "enable-qrcode" below must be present.
                    if(object.getJSONObject("product_data").has("display_customizer_button"))
                    {
                    display_customizer_button=object.getJSONObject("product_data").getBoolean("display_customizer_button");
                    }
                    is_qr_enable = object.getJSONObject("product_data").getBoolean("enable-qrcode");
                    // Besides the sold-out image, this stock_status value is what both cart
                    // buttons test first.
                    if (stock_status.equals("outofstock")) {
                        ImageView soldout = findViewById(R.id.soldoutimg);
                        soldout.setVisibility(View.VISIBLE);
                    }
                    if (is_qr_enable) {
                        qr_img.setVisibility(View.VISIBLE);
                    } else {
                        // INVISIBLE hides the QR image but keeps its space in the layout, unlike
                        // the GONE used for the customizer button.
                        qr_img.setVisibility(View.INVISIBLE);
                    }
                    if (display_customizer_button)
                    {
                        Log.i("customizebutton","visible");
                        customizebutton.setVisibility(View.VISIBLE);
                    }else{
                        Log.i("customizebutton","invisible");
                        customizebutton.setVisibility(View.GONE);
                    }
                    Log.i("customizebutton",""+product_image);

                    // Only the exact string "yes" shows the review button.
                    if (enable_review.equals("yes")) {
                        review_button.setVisibility(View.VISIBLE);
                    } else {
                        review_button.setVisibility(View.GONE);
                    }
                    // Each key of "additional" names an object with a "label" and a "data" string;
                    // one row is inflated per key and added to the collapsible
                    // additional-information section.
                    if (object.getJSONObject("product_data").has("additional")) {
                        additional_info.setVisibility(View.VISIBLE);
                        additional = object.getJSONObject("product_data").getJSONObject("additional");
                        Iterator<String> iterator = additional.keys();
                        while (iterator.hasNext()) {
                            String key = iterator.next().toString();
                            String label = additional.getJSONObject(key).getString("label");
                            String data = additional.getJSONObject(key).getString("data");
                            View view = View.inflate(this, R.layout.magenative_additional_data, null);
                            LinearLayout additional_data_layout = view.findViewById(R.id.additional_data_layout);
                            TextView txt_label = view.findViewById(R.id.additional_label);
                            TextView txt_data = view.findViewById(R.id.additional_data);
                            txt_label.setText(label);
                            txt_data.setText(data);
                            additional_info_linear.addView(additional_data_layout);
                        }
                    } else {
                        additional_info.setVisibility(View.GONE);
                    }

                    // With the gallery flag on and at least one gallery image, the pager replaces
                    // the single image view. Its list holds the main image and then the gallery,
                    // so a main image plus two gallery URLs gives three pages, positions 0 to 2.
                    if (object.getJSONObject("product_data").getBoolean("product-gallery-status")) {
                        product_gallery = object.getJSONObject("product_data").optJSONArray("product-gallery");
                        if (product_gallery.length() > 0) {
                            MageNative_imagesection.setVisibility(View.VISIBLE);
                            productimage.setVisibility(View.GONE);
                            product_images_list.add(product_image);
                            for (int i = 0; i < product_gallery.length(); i++) {
                                product_images_list.add(product_gallery.get(i).toString());
                            }
                            Log.i("productgallery", "size-- " + product_images_list.size() + " array-- " + product_images_list.toString());
                            Ced_ProductViewImagSlider adapter = new Ced_ProductViewImagSlider(getSupportFragmentManager(), Ced_ProductView.this, product_images_list);
                            pager.setAdapter(adapter);
                            pageIndicatorView.setViewPager(pager);
                            pager.requestFocus();
                        } else {
                            productimage.setVisibility(View.VISIBLE);
                            MageNative_imagesection.setVisibility(View.GONE);
                        }
                    } else {
                        // Glide shows the placeholder drawable while the image loads and also when
                        // the load fails.
                        productimage.setVisibility(View.VISIBLE);
                        MageNative_imagesection.setVisibility(View.GONE);
                        Glide.with(Ced_ProductView.this)
                                .load(product_image)
                                .placeholder(R.drawable.placeholder)
                                .error(R.drawable.placeholder)
                                .into(productimage);
                    }
                    // For "simple" products a non-empty sale_price shows both prices: with symbol
                    // "$", regular "50" and display "40", the price field reads "$50" struck
                    // through and the sale field reads "$40". With no sale_price only "$40" is
                    // shown.
                    if(product_type.equals("simple")) {
                        product_name.setText(name);
                        if (!sale_price.equals("")) {
                            product_price.setText(currency_symbol + regular_price);
                            saleprice.setVisibility(View.VISIBLE);
                            saleprice.setText(currency_symbol + price);
                            currencysym.setText(currency_symbol);
                            product_price.setPaintFlags(product_price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                        } else {
                            product_price.setText(currency_symbol + price);
                            saleprice.setVisibility(View.GONE);
                        }

                        // A new web view is inflated for the HTML description and added to
                        // long_desc_linear, which the long-description header expands and
                        // collapses; the header is hidden when the description is empty.
                        if (!description.equals("")) {
                            long_desc.setVisibility(View.VISIBLE);
                            View view = View.inflate(this, R.layout.magenative_long_description, null);
                            WebView product_description = view.findViewById(R.id.product_description);
                            product_description.loadData(description, "text/html", "UTF-8");
                            long_desc_linear.addView(view);
                        } else {
                            long_desc.setVisibility(View.GONE);
                        }
                        if (!short_description.equals("")) {
                            short_prod_desc.setVisibility(View.VISIBLE);
                            short_prod_desc.loadData(short_description, "text/html", "UTF-8");
                        } else {
                            short_prod_desc.setVisibility(View.GONE);
                        }
                        currencysymbol.setText(currency_symbol);
                        // Runs after qr_url has been read from "handler", so the code encodes this
                        // product's link.
                        QRgenerate();

                    }
                    // Variable products show a price range from "product_price_min" to
                    // "product_price_max": with "$", "10" and "20" the text is "$10 - $20". When
                    // both are "10" and "sale" is true with equal regular bounds of "15", it reads
                    // "$10 - $15"; otherwise it is just "$10".
                    if (product_type.equals("variable")) {
                        String currency_sym_variable = object.getJSONObject("product_data").getString("currency_symbol");
                        String price_min = object.getJSONObject("product_data").getString("product_price_min");
                        String price_max = object.getJSONObject("product_data").getString("product_price_max");
                        String price_min_reg = object.getJSONObject("product_data").getString("product_price_min_reg");
                        String price_max_reg = object.getJSONObject("product_data").getString("product_price_max_reg");
                        String price_var = "";
                        if (!price_min.equals(price_max)) {
                            price_var = currency_sym_variable + price_min + " - " + currency_sym_variable + price_max;
                        } else {
                            boolean sale_status = object.getJSONObject("product_data").getBoolean("sale");
                            if (sale_status) {
                                if (price_min_reg.equals(price_max_reg)) {
                                    price_var = currency_sym_variable + price_min + " - " + currency_sym_variable + price_max_reg;
                                } else {
                                    price_var = currency_sym_variable + price_min;
                                }
                            } else {
                                price_var = currency_sym_variable + price_min;
                            }
                        }
                        product_price.setText(price_var);
                        product_name.setText(name);
                        if (!description.equals("")) {
                            long_desc.setVisibility(View.VISIBLE);
                            View view = View.inflate(this, R.layout.magenative_long_description, null);
                            WebView product_description = view.findViewById(R.id.product_description);
                            product_description.loadData(description, "text/html", "UTF-8");
                            long_desc_linear.addView(view);
                        } else {
                            long_desc.setVisibility(View.GONE);
                        }

                        if (!short_description.equals("")) {
                            short_prod_desc.setVisibility(View.VISIBLE);
                            short_prod_desc.loadData(short_description, "text/html", "UTF-8");
                        } else {
                            short_prod_desc.setVisibility(View.GONE);
                        }
                        currencysymbol.setText(currency_symbol);

                        QRgenerate();

                        // Each key in variation_attr becomes one picker: "pa_size" gets tappable
                        // chips, and every other key gets a spinner whose first item is
                        // "--select--". Keys whose "data" object is empty get no picker.
                        Iterator<String> iterator = object.getJSONObject("product_data").getJSONObject("variation_attr").keys();
                        colors = new ArrayList<>();
                        size = new ArrayList<>();
                        variation_attr = object.getJSONObject("product_data").getJSONObject("variation_attr");
                        while (iterator.hasNext()) {
                            String key = iterator.next();
                            String hash_map_key = key;
                            // The key is lower-cased before it is stored in check_opt_select, and
                            // check_all_selected matches it against variation attributes named
                            // "attribute_" plus the key, with spaces turned into dashes.
                            hash_map_key = hash_map_key.toLowerCase();
                            Log.i("variablecolor", "key " + key);
                            if (key.equals("pa_size")) {
                                int key_length = variation_attr.getJSONObject("pa_size").getJSONObject("data").length();
                                Log.i("variablecolor", "pa_size" + key_length);
                                if (key_length > 0) {
                                    no_opt++;
                                    // One labelled row is inflated for the option, and each
                                    // value's chip is added to its "pallet" layout.
                                    View opt_data = View.inflate(Ced_ProductView.this, R.layout.magenative_create_pallete, null);
                                    TextView opt_label = opt_data.findViewById(R.id.opt_text);
                                    opt_label.setText(variation_attr.getJSONObject("pa_size").getString("label"));
                                    LinearLayout pallet = opt_data.findViewById(R.id.pallet);
                                    opt_list.addView(opt_data);
                                    Iterator<String> var_data = variation_attr.getJSONObject("pa_size").getJSONObject("data").keys();
                                    while (var_data.hasNext()) {
                                        final String variant_name = var_data.next().toString();
                                        Log.i("variablecolor", "data keys" + variant_name);
                                        Log.i("variablecolor", "---------1------------");
                                        // Each chip shows the value's label, while variant_name,
                                        // the data key, is what a tap records.
                                        View variant2 = View.inflate(Ced_ProductView.this, R.layout.variant_layout_first, null);
                                        final TextView txt = variant2.findViewById(R.id.txt1);
                                        Log.i("variablecolor", "----2---" + variation_attr.getJSONObject("pa_size").getJSONObject("data").getString(variant_name));
                                        txt.setText(variation_attr.getJSONObject("pa_size").getJSONObject("data").getString(variant_name));
                                        pallet.addView(variant2);
                                        size.add(variant_name);
                                        final String hashMapkey = hash_map_key;
                                        Log.i("variablecolor", variation_attr.getJSONObject("pa_size").getJSONObject("data").getString(variant_name));
                                        txt.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                Log.i("selected", variant_name);
                                                // The tap handler casts each CardView child's first
                                                // child to TextView, and the tapped text's parent to
                                                // CardView. This works only while
                                                // variant_layout_first keeps txt1 as the first child
                                                // of a CardView. All chips are reset to white with
                                                // black text, then the tapped one takes the theme
                                                // colour.
                                                for (int i = 0; i < pallet.getChildCount(); i++) {
                                                    View child = pallet.getChildAt(i);
                                                    if (child instanceof CardView) {
                                                        CardView cardview = (CardView) child;
                                                        cardview.setCardBackgroundColor(getResources().getColor(R.color.white));
                                                        TextView child1 = (TextView) cardview.getChildAt(0);
                                                        child1.setTextColor(getResources().getColor(R.color.black));
                                                    }
                                                }
                                                CardView cardView = (CardView) txt.getParent();
                                                cardView.setCardBackgroundColor(Color.parseColor(session.get_color_field()));
                                                txt.setTextColor(getResources().getColor(R.color.white));
                                                // Records the data key under the lower-cased option
                                                // key and rechecks whether a full variation now
                                                // matches.
                                                check_opt_select.put(hashMapkey, variant_name);
                                                check_all_selected(no_opt);
                                            }
                                        });
                                    }
                                }
                            } else {
                                int key_length = variation_attr.getJSONObject(key).getJSONObject("data").length();
                                Log.i("variableother", "keylength==" + key_length + " " + variation_attr.getJSONObject(key).getJSONObject("data").length());
                                if (key_length > 0) {
                                    no_opt++;
                                    View opt_data = View.inflate(Ced_ProductView.this, R.layout.magenative_create_spinner_pallete, null);
                                    TextView opt_label = opt_data.findViewById(R.id.opt_text);
                                    opt_label.setText(variation_attr.getJSONObject(key).getString("label"));
                                    Spinner pallet = opt_data.findViewById(R.id.pallet);
                                    opt_list.addView(opt_data);
                                    // The spinner shows labels, and attributes_key_value maps each
                                    // label back to its data key. "--select--" maps to itself, so
                                    // an option left unchosen is stored as "--select--". If two
                                    // values share a label, the later key wins.
                                    ArrayList<String> item = new ArrayList<>();
                                    final HashMap<String, String> attributes_key_value = new HashMap<>();
                                    item.add("--select--");
                                    attributes_key_value.put("--select--", "--select--");
                                    Iterator<String> var_data = variation_attr.getJSONObject(key).getJSONObject("data").keys();
                                    while (var_data.hasNext()) {
                                        String variant_name = var_data.next().toString();
                                        String variant_name_id = variation_attr.getJSONObject(key).getJSONObject("data").get(variant_name).toString();
                                        item.add(variant_name_id);
                                        attributes_key_value.put(variant_name_id, variant_name);
                                    }
                                    // Android calls onItemSelected for the initial item once a
                                    // spinner is laid out, so every spinner records "--select--"
                                    // right away. With two spinners the map then has two entries,
                                    // equal to no_opt, but the "--select--" values keep
                                    // all_not_selected true.
                                    ArrayAdapter adapter = new ArrayAdapter(this, R.layout.magenative_textview, item);
                                    pallet.setAdapter(adapter);
                                    final String hashMapkey = hash_map_key;
                                    pallet.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                        @Override
                                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                            // Looks up the data key for the shown label and
                                            // records it, overwriting any earlier pick for this
                                            // option.
                                            String variation_name = attributes_key_value.get(pallet.getSelectedItem().toString());
                                            Log.i("variableother", "variation name " + variation_name + " hashmapkey " + hashMapkey + " noofoption " + no_opt);
                                            check_opt_select.put(hashMapkey, variation_name);
                                            check_all_selected(no_opt);
                                        }

                                        @Override
                                        public void onNothingSelected(AdapterView<?> parent) {

                                        }
                                    });
                                }
                            }
                        }
                    }
                    if (product_type.equals("grouped")) {

                    }
                    if (product_type.equals("external")) {

                    }
                    // The wishlist flag is compared without regard to case and only when logged
                    // in, because only then did the request carry a user id; the icon changes only
                    // on "yes".
                    if (session.islogin()) {
                        if (object.getJSONObject("product_data").getString("wishlist").equalsIgnoreCase("yes")) {
                            wish_icon.setImageResource(R.drawable.wishred);
                        }
                    }
                    // The three list requests share one parameter map and pass no loader; their
                    // results reach the display methods through the observers set in onCreate.
                    HashMap<String, String> param = new HashMap<>();
                    param.put("product-id", product_id);
                    if (session.islogin())
                        param.put("user-id", session.getcustomer_id());
                    productview.getRelatedProducts(param, null);
                    productview.getCrossellProducts(param, null);
                    productview.getUpsellProducts(param, null);
                } else {
                    // A 200Ok status with any message other than "success" hides the whole product
                    // view as well as showing the error toast.
                    main_product_view.setVisibility(View.GONE);
                    Toast.makeText(this, "" + getResources().getString(R.string.somethingwrong), Toast.LENGTH_SHORT).show();

                }
            } else {
                Toast.makeText(this, "" + getResources().getString(R.string.somethingwrong), Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
        }

    }

    /**
     * Qr Code Generate
     */
    public void QRgenerate() {
        QRCodeWriter writer = new QRCodeWriter();
        try {
            BitMatrix bitMatrix = writer.encode(qr_url, BarcodeFormat.QR_CODE, 512, 512);
            int width = bitMatrix.getWidth();
            int height = bitMatrix.getHeight();
            Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            for (int x = 0; x < width; x++) {
                for (int y = 0; y < height; y++) {
                    bmp.setPixel(x, y, bitMatrix.get(x, y) ? getResources().getColor(R.color.AppTheme) : Color.WHITE);
                }
            }
            qr_img.setImageBitmap(bmp);

        } catch (WriterException e) {
            e.printStackTrace();
        }
    }

    /**
     * Called after every option pick with no_opt. It first clears all_not_selected and
     * is_in_stock, so until a variation matches, the cart buttons report the product as out of
     * stock. If fewer options are recorded than no_opt, or any value is "--select--",
     * all_not_selected is set true. Otherwise it searches variation_data for a variation whose
     * attributes all agree with the picks.
     */
    public void check_all_selected(int option_size) {
        int selected_option_size = check_opt_select.size();
        all_not_selected = false;
        is_in_stock = false;
        Log.i("hashmapsize", "" + selected_option_size);
        if (option_size == selected_option_size) {
            Log.i("successmatch", "options equal");
            for (String key : check_opt_select.keySet()) {
                String value = check_opt_select.get(key);
                Log.i("dd:", "Key = " + key + ", Value = " + value);
                if (value.equals("--select--")) {
                    all_not_selected = true;
                }
            }
            if (all_not_selected) {
                Log.i("successmatch", "all not selected");
            } else {
                Log.i("successmatch", "all selected else executes");
                try {
                    // variation_data is read again from the stored response on every call instead
                    // of being cached.
                    variation_data = object.getJSONObject("product_data").getJSONArray("variation_data");
                    Log.i("successmatch", "variation data length" + variation_data.length());
                    for (int j = 0; j < variation_data.length(); j++) {
                        Log.i("successmatch", "current data length " + j);
                        HashMap<String, String> hashMap = new HashMap<>();
                        JSONObject current_data = variation_data.getJSONObject(j);
                        JSONObject print_attribute = current_data.getJSONObject("attributes");
                        Log.i("successmatch", "print attribute json" + print_attribute.toString());
                        Iterator<String> iterator = print_attribute.keys();
                        Log.i("successmatch", "attribute keys" + iterator);
                        // count is the number of attributes this variation has and k the number
                        // that agree with a pick. The variation matches only when every one of its
                        // attributes agrees with some pick.
                        int count = 0;
                        int k = 0;
                        while (iterator.hasNext()) {
                            count++;
                            String current_key = iterator.next();
                            String current_value = print_attribute.getString(current_key);
                            Log.i("successmatch", "current key" + current_key + " current value" + current_value);
                            Log.i("successmatch", "no of attributes" + count);
                            for (String key : check_opt_select.keySet()) {
                                String temp_key = key;
                                if (temp_key.contains(" ")) {
                                    Log.i("newkey", "if true mapkey " + temp_key);
                                    temp_key = temp_key.replace(" ", "-");
                                }
                                // An attribute agrees when its name is "attribute_" plus the
                                // pick's key, with spaces changed to dashes, and its value equals
                                // the pick or is "" (which accepts any pick). For picks {pa_size:
                                // m, color: red}, attributes {attribute_pa_size: m,
                                // attribute_color: ""} give count 2 and k 2, a match.
                                if (current_key.equals("attribute_" + temp_key)
                                        && (current_value.equals(check_opt_select.get(key)) || current_value.equals(""))) {
                                    k++;
                                    Log.i("successmatch", "map key" + key + " map value" + check_opt_select.get(key));
                                    Log.i("successmatch", "no of selected attributes" + k);
                                } else {
                                    Log.i("not match becoz key is", " " + key + "value " + check_opt_select.get(key));
                                }
                                String value = check_opt_select.get(key);
                                Log.i("dd:", "Key = " + key + ", Value = " + value);
                                if (value.equals("--select--")) {
                                    all_not_selected = true;
                                }

                            }
                        }
                        // The loop does not stop at a match, so when several variations match, the
                        // last one sets the image, prices, stock flag and variation_id.
                        if (count == k) {
                            all_not_selected = false;
                            JSONObject image_object = current_data.getJSONObject("image");
                            image_url = image_object.getString("url");
                            variant_display_price = current_data.getString("display_price");
                            variant_regular_price = current_data.getString("display_regular_price");
                            is_in_stock=current_data.getBoolean("is_in_stock");
                            variation_id = current_data.getString("variation_id");
                            // The pager moves only when a gallery was loaded, to the variation
                            // image's index within the pager's list (main image, then gallery),
                            // which get_arraylist_index returns as 0 when the URL is not found.
                            if (product_gallery.length() > 0) {
                                int position = get_arraylist_index(image_url, new JSONArray(product_images_list));
                                pager.setCurrentItem(position);
                            }


                            Glide.with(Ced_ProductView.this)
                                    .load(image_url)
                                    .placeholder(R.drawable.placeholder)
                                    .error(R.drawable.placeholder)
                                    .into(productimage);
                            if (!variant_display_price.equals("")) {
                                currencysymbol.setText(currency_symbol);
                            }
                            if (!variant_regular_price.equals("")) {
                                currencysym.setText(currency_symbol);
                            }
                            // Equal prices remove any strikethrough and hide the sale field. With
                            // "$", regular "30" and display "25", the price field reads "$30"
                            // struck through and the sale field "$25".
                            if (variant_display_price.equals(variant_regular_price)) {
                                product_price.setText(currency_symbol + variant_display_price);
                                product_price.setPaintFlags(product_price.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                                saleprice.setVisibility(View.GONE);
                            } else {
                                product_price.setText(currency_symbol + variant_regular_price);
                                saleprice.setVisibility(View.VISIBLE);
                                saleprice.setText(currency_symbol + variant_display_price);
                                product_price.setPaintFlags(product_price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                            }
                            Log.i("successmatch", image_url);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            all_not_selected = true;
        }
    }

    /**
     * AddToCart Api Response
     */
    public void addtocart_response(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            success_msg = jsonObject.getJSONObject("cart_id").getBoolean("success");
            if (success_msg) {
                session.savecartid(jsonObject.getJSONObject("cart_id").getString("cart_id"));
                MageNative_MainActivity.latestcartcount = String.valueOf(Integer.parseInt(MageNative_MainActivity.latestcartcount) + jsonObject.getJSONObject("cart_id").getInt("items_count"));
                // Rebuilds the options menu so anything it shows is drawn again with the new
                // count.
                changecartcount();
                Toast.makeText(Ced_ProductView.this, "" + getResources().getString(R.string.itemadded), Toast.LENGTH_SHORT).show();
                Log.i("cart section", "response" + MageNative_MainActivity.latestcartcount);
                // Opens the cart screen only when the buy-section button sent this request.
                if (movetocart) {
                    Intent intent = new Intent(Ced_ProductView.this, Ced_CartListing.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
                }

            } else {
                Toast.makeText(this, "" + jsonObject.getJSONObject("cart_id").getString("message"), Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
        }
    }

    /*------onResume------*/
    @Override
    protected void onResume() {
        invalidateOptionsMenu();
        super.onResume();
    }

    /*-------------changecartcount-------*/
    public void changecartcount() {
        invalidateOptionsMenu();
    }

    /**
     * AddRemove WishList
     */
    public void add_remove_wishlist(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            String status = jsonObject.getString("status");
            if (status.equals("200ok")) {
                String message = jsonObject.getString("message");
                if (message.equals("Product added to wishlist")) {
                    wish_icon.setImageResource(R.drawable.wishred);
                }
                if (message.equals("Product removed from wishlist")) {
                    wish_icon.setImageResource(R.drawable.wish);
                }
                Toast.makeText(this, jsonObject.getString("trans_message"), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, "" + getResources().getString(R.string.somethingwrong), Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
        }
    }

    /**
     * Product View Api status
     */
    private void checkstatus(Apirequest apirequest) {
        switch (apirequest.status) {
            case SUCCESS:
                createProductView(apirequest.data.toString());
                break;
            default:
                break;
        }
    }
/*-----------Add Remove Wishlist Status---------*/

    private void setwishlist(Apirequest apirequest) {
        switch (apirequest.status) {
            case SUCCESS:
                add_remove_wishlist(apirequest.data.toString());
                break;
            default:
                break;
        }
    }
/*---------Move to cart Api status---------*/

    private void movetocart(Apirequest apirequest) {
        switch (apirequest.status) {
            case SUCCESS:
                addtocart_response(apirequest.data.toString());
                break;
            default:
                break;
        }
    }

/*---------Related Product Api status---------*/

    private void getRelatedProducts(Apirequest apirequest) {
        switch (apirequest.status) {
            case SUCCESS:
                displayRelatedProducts(apirequest.data.toString());
                break;
            default:
                break;
        }
    }
/*---------Cross Sell Products Api status---------*/

    private void getCrosssellProducts(Apirequest apirequest) {
        switch (apirequest.status) {
            case SUCCESS:
                displayCrossellProducts(apirequest.data.toString());
                break;
            default:
                break;
        }
    }
/*---------Upsell Products Api status---------*/

    private void getUpsellProducts(Apirequest apirequest) {
        switch (apirequest.status) {
            case SUCCESS:
                displayUpsellProducts(apirequest.data.toString());
                break;
            default:
                break;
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

    /**
     * Measures the view to get its full height, shrinks it to 1 pixel, shows it, then grows it in
     * step with the animation. At a height of 300 pixels and density 2 the animation lasts 150 ms,
     * and at the halfway point the height is 150. At the end the height goes back to WRAP_CONTENT
     * so later changes to the content can resize it.
     */
    public static void expand(final View v) {
        v.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        final int targtetHeight = v.getMeasuredHeight();

        v.getLayoutParams().height = 1;
        v.setVisibility(View.VISIBLE);
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                v.getLayoutParams().height = interpolatedTime == 1
                        ? ViewGroup.LayoutParams.WRAP_CONTENT
                        : (int) (targtetHeight * interpolatedTime);
                v.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        // Expansion speed of 1dp/ms
        a.setDuration((int) (targtetHeight / v.getContext().getResources().getDisplayMetrics().density));
        v.startAnimation(a);
    }

    /**
     * Starts from the height measured last, shrinks it step by step, and makes the view GONE on
     * the last frame instead of setting the height to 0. Expanding again sets its own height, so
     * the leftover value does no harm. At 300 pixels and density 2 it lasts 150 ms.
     */
    public static void collapse(final View v) {
        final int initialHeight = v.getMeasuredHeight();

        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if (interpolatedTime == 1) {
                    v.setVisibility(View.GONE);
                } else {
                    v.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                    v.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        // Collapse speed of 1dp/ms
        a.setDuration((int) (initialHeight / v.getContext().getResources().getDisplayMetrics().density));
        v.startAnimation(a);
    }

    /**
     * Returns the last index whose string equals image_url, or 0 when none does, so an unknown
     * image moves the pager to its first page. Entries that cannot be read as strings are skipped
     * after printing the error.
     */
    public int get_arraylist_index(String image_url, JSONArray array) {
        int position = 0;
        for (int i = 0; i < array.length(); i++) {
            try {
                if (array.getString(i).equals(image_url)) {
                    position = i;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return position;
    }

    /*----------Related Products Filling-------------*/

    /**
     * Display Related Products
     */
    private void displayRelatedProducts(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.getBoolean("status")) {
                final JSONArray related_products = jsonObject.getJSONArray("related_products");
                if (related_products.length() > 0) {
                    relatedproductsection.setVisibility(View.VISIBLE);
                    final Handler handler = new Handler();
                    // Thread to build the product list in the background
                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            final ArrayList<Ced_Data_Model> relatedidslist = new ArrayList<>();
                            // Keeps the last known stock state when an item has no is_in_stock field
                            boolean is_in_stock = true;
                            for (int i = 0; i < related_products.length(); i++) {
                                try {
                                    JSONObject myObject = related_products.getJSONObject(i);

                                    if(myObject.has("is_in_stock"))
                                        is_in_stock = myObject.getBoolean("is_in_stock");

                                    String product_type = myObject.getString("product_type");

                                    // A simple product with "sale_price" passes regular_price then
                                    // product_price as the two price arguments; without it, it
                                    // passes product_price then "0". Product types other than
                                    // "simple" and "variable" are skipped.
                                    if (product_type.equals("simple")) {
                                        if (myObject.has("sale_price")) {
                                            relatedidslist.add(new Ced_Data_Model(myObject.getString("product_name"), myObject.getString("product_image"), myObject.getString("product_id"), myObject.getString("regular_price"), myObject.getString("product_price"), myObject.getString("wishlist"), is_in_stock));
                                        } else {
                                            relatedidslist.add(new Ced_Data_Model(myObject.getString("product_name"), myObject.getString("product_image"), myObject.getString("product_id"), myObject.getString("product_price"), "0", myObject.getString("wishlist"), is_in_stock));
                                        }
                                    } else if (product_type.equals("variable")) {
                                        // Builds the same price-range text as the main variable
                                        // product and passes "0" as the second price.
                                        String currency_sym_variable = myObject.getString("currency_symbol");
                                        String price_min = myObject.getString("product_price_min");
                                        String price_max = myObject.getString("product_price_max");
                                        String price_min_reg = myObject.getString("product_price_min_reg");
                                        String price_max_reg = myObject.getString("product_price_max_reg");
                                        String price_var = "";
                                        if (!price_min.equals(price_max)) {
                                            price_var = currency_sym_variable + price_min + " - " + currency_sym_variable + price_max;
                                        } else {
                                            boolean sale_status = myObject.getBoolean("sale");
                                            if (sale_status) {
                                                if (price_min_reg.equals(price_max_reg)) {
                                                    price_var = currency_sym_variable + price_min + " - " + currency_sym_variable + price_max_reg;
                                                } else {
                                                    price_var = currency_sym_variable + price_min;
                                                }
                                            } else {
                                                price_var = currency_sym_variable + price_min;
                                            }
                                        }
                                        relatedidslist.add(new Ced_Data_Model(myObject.getString("product_name"), myObject.getString("product_image"), myObject.getString("product_id"), price_var,"0", myObject.getString("wishlist"), is_in_stock));
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // A new adapter is built for every response, replacing any
                                    // earlier list in this view.
                                    final Ced_RelatedProducts_Adapter adapter = new Ced_RelatedProducts_Adapter(Ced_ProductView.this, relatedidslist, productListing);
                                    relatedidsviewpager.setAdapter(adapter);
                                    adapter.notifyDataSetChanged();
                                }
                            });
                        }
                    };
                    new Thread(runnable).start();
                } else {
                    relatedproductsection.setVisibility(View.GONE);
                }
            } else {
                relatedproductsection.setVisibility(View.GONE);
            }
        } catch (JSONException je) {
            je.printStackTrace();
        }
    }

    /*----------Crossell Products Filling-------------*/

    /**
     * Display Cross sell Products
     */
    private void displayCrossellProducts(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.getBoolean("status")) {
                final JSONArray cross_sell_products = jsonObject.getJSONArray("cross_sell_products");
                if (cross_sell_products.length() > 0) {
                    crossellproductsection.setVisibility(View.VISIBLE);
                    final Handler handler = new Handler();
                    // Thread to build the product list in the background
                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            final ArrayList<Ced_Data_Model> relatedidslist = new ArrayList<>();
                            // Keeps the last known stock state when an item has no is_in_stock field
                            boolean is_in_stock = true;
                            for (int i = 0; i < cross_sell_products.length(); i++) {
                                try {
                                    JSONObject myObject = cross_sell_products.getJSONObject(i);

                                    if(myObject.has("is_in_stock"))
                                        is_in_stock = myObject.getBoolean("is_in_stock");

                                    String product_type = myObject.getString("product_type");

                                    // Price arguments follow the same rule as the related list:
                                    // regular then sale price when "sale_price" is present,
                                    // otherwise product_price and "0".
                                    if (product_type.equals("simple")) {
                                        if (myObject.has("sale_price")) {
                                            relatedidslist.add(new Ced_Data_Model(myObject.getString("product_name"), myObject.getString("product_image"), myObject.getString("product_id"), myObject.getString("regular_price"), myObject.getString("product_price"), myObject.getString("wishlist"), is_in_stock));
                                        } else {
                                            relatedidslist.add(new Ced_Data_Model(myObject.getString("product_name"), myObject.getString("product_image"), myObject.getString("product_id"), myObject.getString("product_price"), "0", myObject.getString("wishlist"), is_in_stock));
                                        }
                                    } else if (product_type.equals("variable")) {
                                        String currency_sym_variable = myObject.getString("currency_symbol");
                                        String price_min = myObject.getString("product_price_min");
                                        String price_max = myObject.getString("product_price_max");
                                        String price_min_reg = myObject.getString("product_price_min_reg");
                                        String price_max_reg = myObject.getString("product_price_max_reg");
                                        String price_var = "";
                                        if (!price_min.equals(price_max)) {
                                            price_var = currency_sym_variable + price_min + " - " + currency_sym_variable + price_max;
                                        } else {
                                            boolean sale_status = myObject.getBoolean("sale");
                                            if (sale_status) {
                                                if (price_min_reg.equals(price_max_reg)) {
                                                    price_var = currency_sym_variable + price_min + " - " + currency_sym_variable + price_max_reg;
                                                } else {
                                                    price_var = currency_sym_variable + price_min;
                                                }
                                            } else {
                                                price_var = currency_sym_variable + price_min;
                                            }
                                        }
                                        relatedidslist.add(new Ced_Data_Model(myObject.getString("product_name"), myObject.getString("product_image"), myObject.getString("product_id"), price_var,"0", myObject.getString("wishlist"), is_in_stock));
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // The cross-sell list uses the same adapter class as the
                                    // related list.
                                    final Ced_RelatedProducts_Adapter adapter = new Ced_RelatedProducts_Adapter(Ced_ProductView.this, relatedidslist, productListing);
                                    crosellidsviewpager.setAdapter(adapter);
                                    adapter.notifyDataSetChanged();
                                }
                            });
                        }
                    };
                    new Thread(runnable).start();
                } else {
                    crossellproductsection.setVisibility(View.GONE);
                }
            } else {
                crossellproductsection.setVisibility(View.GONE);
            }
        } catch (JSONException je) {
            je.printStackTrace();
        }
    }
    /*----------Upsell Product Filling-------------*/

    /**
     * Display Upsell Products
     */
    private void displayUpsellProducts(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.getBoolean("status")) {
                // The upsell response is also read from its "cross_sell_products" array, so that
                // key must be present in this response for the section to show.
                final JSONArray upsell_products = jsonObject.getJSONArray("cross_sell_products");
                if (upsell_products.length() > 0) {
                    upsellproductsection.setVisibility(View.VISIBLE);
                    final Handler handler = new Handler();
                    // Thread to build the product list in the background
                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            final ArrayList<Ced_Data_Model> relatedidslist = new ArrayList<>();
                            // Keeps the last known stock state when an item has no is_in_stock field
                            boolean is_in_stock = true;
                            for (int i = 0; i < upsell_products.length(); i++) {
                                try {
                                    JSONObject myObject = upsell_products.getJSONObject(i);

                                    if(myObject.has("is_in_stock"))
                                        is_in_stock = myObject.getBoolean("is_in_stock");

                                    String product_type = myObject.getString("product_type");

                                    // The same simple and variable price rules as the other two
                                    // lists decide what each upsell item passes to Ced_Data_Model.
                                    if (product_type.equals("simple")) {
                                        if (myObject.has("sale_price")) {
                                            relatedidslist.add(new Ced_Data_Model(myObject.getString("product_name"), myObject.getString("product_image"), myObject.getString("product_id"), myObject.getString("regular_price"), myObject.getString("product_price"), myObject.getString("wishlist"), is_in_stock));
                                        } else {
                                            relatedidslist.add(new Ced_Data_Model(myObject.getString("product_name"), myObject.getString("product_image"), myObject.getString("product_id"), myObject.getString("product_price"), "0", myObject.getString("wishlist"), is_in_stock));
                                        }
                                    } else if (product_type.equals("variable")) {
                                        String currency_sym_variable = myObject.getString("currency_symbol");
                                        String price_min = myObject.getString("product_price_min");
                                        String price_max = myObject.getString("product_price_max");
                                        String price_min_reg = myObject.getString("product_price_min_reg");
                                        String price_max_reg = myObject.getString("product_price_max_reg");
                                        String price_var = "";
                                        if (!price_min.equals(price_max)) {
                                            price_var = currency_sym_variable + price_min + " - " + currency_sym_variable + price_max;
                                        } else {
                                            boolean sale_status = myObject.getBoolean("sale");
                                            if (sale_status) {
                                                if (price_min_reg.equals(price_max_reg)) {
                                                    price_var = currency_sym_variable + price_min + " - " + currency_sym_variable + price_max_reg;
                                                } else {
                                                    price_var = currency_sym_variable + price_min;
                                                }
                                            } else {
                                                price_var = currency_sym_variable + price_min;
                                            }
                                        }
                                        relatedidslist.add(new Ced_Data_Model(myObject.getString("product_name"), myObject.getString("product_image"), myObject.getString("product_id"), price_var,"0", myObject.getString("wishlist"), is_in_stock));
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // The upsell list also gets a new related-products adapter
                                    // that carries productListing.
                                    final Ced_RelatedProducts_Adapter adapter = new Ced_RelatedProducts_Adapter(Ced_ProductView.this, relatedidslist, productListing);
                                    upsellidsviewpager.setAdapter(adapter);
                                    adapter.notifyDataSetChanged();
                                }
                            });
                        }
                    };
                    new Thread(runnable).start();
                } else {
                    upsellproductsection.setVisibility(View.GONE);
                }
            } else {
                upsellproductsection.setVisibility(View.GONE);
            }
        } catch (JSONException je) {
            je.printStackTrace();
        }
    }
}
