/*
 * Builds a store home screen from one home-page response. onCreate binds the views and asks the
 * Homepage view model for data, passing the customer id when a session is logged in. Each value
 * the view model posts reaches checkstatus, and only a successful one is parsed by createhomepage.
 * That method fills a category grid, three banner pagers, up to four featured cards, a
 * best-selling grid of up to four items and up to three fixed new-arrival slots, hiding each
 * section whose status flag is off or whose list is empty. Only the main banner pager gets a page
 * indicator and a Timer that advances it: pageSwitcher starts that timer and onDestroy cancels it.
 */
package com.meldevex.application.Ced_MageNative_Activity;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.meldevex.application.Ced_MageNative_CedSession.MageNative_SessionManagement;
import com.meldevex.application.Ced_MageNative_NavigationDrawer.Activity.MageNative_NavigationActivity;
import com.meldevex.application.Ced_MageNative_Network.Apirequest;
import com.meldevex.application.R;
import com.meldevex.application.viewmodel.Homepage;
import com.meldevex.application.viewmodel.ProductListing;
import com.rd.PageIndicatorView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Views are looked up once in onCreate and kept in fields, and createhomepage runs later from the
 * LiveData callback, so it always sees those lookups done. The timer and the page counter are the
 * only state that a background thread reaches.
 */
public class CustomHomepage extends MageNative_NavigationActivity {
    /**
     * Holds the whole raw banner array from the last response, including featured and new-arrival
     * entries.
     */
    JSONArray banner;
    /**
     * Index of the next main banner page to show. RemindTask reads and increments it only inside
     * its UI-thread runnable, never directly on the Timer thread.
     */
    int page = 0;
    /**
     * Created in onCreate and handed to the view model's gethomepage call together with the
     * request parameters.
     */
    private Ced_NewLoader ced_newLoader;
    PageIndicatorView pageIndicatorView;
    /**
     * pager is the main banner carousel, tied to pageIndicatorView and the auto-advance timer.
     * featurebanner and newarrivalbanner show the banners whose link_display is "feature" or
     * "new", and they never auto-advance.
     */
    ViewPager pager,featurebanner,newarrivalbanner;
    /**
     * Created by pageSwitcher, which cancels the one before; onDestroy cancels it.
     */
    Timer timer;
    TextView featuretittle, bestsellingtittle, newarrivaltittle;
    /**
     * featureproductssection, newarrivalproductssection and bestsellingproductssection are the
     * containers whose visibility shows or hides a whole section; featureproducts receives the
     * inflated featured cards.
     */
    RelativeLayout featureproductssection, newarrivalproductssection;
    LinearLayout featureproducts,bestsellingproductssection;
    RecyclerView bestsellingproducts;
    NestedScrollView homepage_scrollview;
    /**
     * Although these are fields, each one is replaced by a new map for every banner entry. Every
     * map added to a list is therefore a distinct object, and a later put never overwrites an
     * earlier banner.
     */
    HashMap<String, String> bannerdata,featuredbanner_hashmap,newarrival_hashmap;
    MageNative_SessionManagement session;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate must run first, because MageNative_frame_container, which the home layout
        // is inflated into, comes from the parent navigation activity's layout.
        super.onCreate(savedInstanceState);
        ViewGroup viewGroup = (ViewGroup) findViewById(R.id.MageNative_frame_container);
        // Attaches the home layout as a child of the parent's frame, so each findViewById below
        // searches the combined view tree.
        getLayoutInflater().inflate(R.layout.customhomepage, viewGroup, true);
        ced_newLoader = new Ced_NewLoader(CustomHomepage.this);
        featuretittle = (TextView) findViewById(R.id.featuretittle);
        bestsellingtittle = (TextView) findViewById(R.id.bestsellingtittle);
        newarrivaltittle = (TextView) findViewById(R.id.newarrivaltittle);
        pager = (ViewPager) findViewById(R.id.MageNative_homepagebanner);
        featureproductssection = (RelativeLayout) findViewById(R.id.featureproductssection);
        bestsellingproductssection = (LinearLayout) findViewById(R.id.bestsellingproductssection);
        newarrivalproductssection = (RelativeLayout) findViewById(R.id.newarrivalproductssection);
        featureproducts = (LinearLayout) findViewById(R.id.featureproducts);
        bestsellingproducts = (RecyclerView) findViewById(R.id.bestsellingproducts);
        pageIndicatorView = (PageIndicatorView) findViewById(R.id.pageIndicatorView);
        featurebanner = (ViewPager) findViewById(R.id.MageNative_featurebanner);
        newarrivalbanner = (ViewPager) findViewById(R.id.MageNative_newarrivalbanner);
        homepage_scrollview=(NestedScrollView)findViewById(R.id.homepage_scrollview);
        // Best-selling products use a two-column grid. setHasFixedSize tells the RecyclerView that
        // its own size does not depend on the adapter contents.
        bestsellingproducts.setHasFixedSize(true);
        bestsellingproducts.setLayoutManager(new GridLayoutManager(CustomHomepage.this,2));
        // The session comes from the application object, so its login state is the one the rest of
        // the app sees.
        session = ((AnalyticsApplication) getApplication()).getSession();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        home_selected();
        HashMap<String, String> params = new HashMap<String, String>();
        // Guests send an empty parameter map; a logged-in customer's request also carries user-id.
        if (session.islogin()) {
            params.put("user-id", session.getcustomer_id());
        }
        // ViewModelProviders scopes the Homepage view model to this activity, so the same instance
        // is returned while the activity lives, across configuration changes.
        Homepage homepage = ViewModelProviders.of(this).get(Homepage.class);
        // Each value the view model posts is delivered to checkstatus on the main thread, which is
        // where createhomepage may touch views.
        homepage.getData().observe(this, apirequest -> checkstatus(apirequest));
        homepage.gethomepage(params, ced_newLoader);
    }

    /**
     * Fills the category grid from the all_categories object passed in as a string. The heading is
     * made visible before the status is checked, so it stays shown even when the status is not
     * "success" and no adapter is set.
     */
    private void createcategories(String data) throws JSONException {
        TextView categorytxt = (TextView) findViewById(R.id.categorytxt);
        categorytxt.setVisibility(View.VISIBLE);
        JSONObject responsedata = new JSONObject(data);
        // A missing status or categories key throws JSONException, which propagates to
        // createhomepage's catch and ends the whole home build at that point.
        if (responsedata.getString("status").equals("success")) {
            RecyclerView categories = (RecyclerView) findViewById(R.id.categories);
            categories.setHasFixedSize(true);
            categories.setLayoutManager(new GridLayoutManager(CustomHomepage.this, 2));
            // The adapter receives the raw categories JSONArray and is laid out in two columns, as
            // the best sellers are.
            categories.setAdapter(new Ced_linearcategoriesadapter(CustomHomepage.this, responsedata.getJSONArray("categories")));
        }
    }

    /**
     * Only SUCCESS responses are parsed. Any other status falls through the switch and leaves the
     * screen unchanged, with no message shown.
     */
    private void checkstatus(Apirequest apirequest) {
        switch (apirequest.status){
            case SUCCESS:
                // The response payload is turned back into a string and parsed again as a
                // JSONObject inside createhomepage.
                createhomepage(apirequest.data.toString());
        }
    }

    /**
     * Parses the response once and builds every section in a fixed order: categories, banners,
     * featured, best-selling, then new arrivals. A JSONException anywhere, such as a missing key
     * under data, jumps to the single catch at the end. The sections after the failing one are
     * then neither built nor hidden and keep their layout defaults.
     */
    private void createhomepage(String data) {
        try {
            JSONObject responsedata=new JSONObject(data);
            // A top-level status other than "success" skips every section without changing any
            // view.
            if (responsedata.getString("status").equals("success")){
                // all_categories is used only when its value is a JSON object. Any other value
                // type skips the category grid silently, while a missing key throws.
                if (responsedata.getJSONObject("data").get("all_categories") instanceof JSONObject){
                    createcategories(responsedata.getJSONObject("data").getJSONObject("all_categories").toString());
                }
                // One list per banner pager. The lists are created fresh on each call, so entries
                // from an earlier response are never mixed in.
                ArrayList<HashMap<String,String>> banner_hashmap=new ArrayList<>();
                ArrayList<HashMap<String,String>> new_featuredbanner_hashmap=new ArrayList<>();
                ArrayList<HashMap<String,String>> new_newarrivalbanner_hashmap=new ArrayList<>();
                // Banners must have status "enabled", while the product sections below test for
                // "enable". The two strings differ, and each comparison is exact.
                if (responsedata.getJSONObject("data").getJSONObject("home_page_banners").
                        getString("status").equals("enabled")){
                    // The raw array is kept in the banner field; the per-pager lists below hold
                    // only entries whose status is "on".
                    banner=responsedata.getJSONObject("data").getJSONObject("home_page_banners").getJSONArray("banner");
                    // All three pagers are shown first, and each one is hidden again below if its
                    // own list turns out to be empty.
                    if (banner.length()>0){
                        pager.setVisibility(View.VISIBLE);
                        featurebanner.setVisibility(View.VISIBLE);
                        newarrivalbanner.setVisibility(View.VISIBLE);
                        pageIndicatorView.setVisibility(View.VISIBLE);
                        // Each entry whose status is "on" goes into exactly one list by
                        // link_display: "new" to new arrivals, "feature" to featured, anything
                        // else to the main carousel. For example, four "on" entries with
                        // link_display "new", "feature", "home" and "" give one new-arrival, one
                        // featured and two main banners. An entry with status "off" is dropped.
                        for (int i=0;i<banner.length();i++) {
                            bannerdata = new HashMap<>();
                            featuredbanner_hashmap=new HashMap<>();
                            newarrival_hashmap=new HashMap<>();
                            JSONObject img_obj = banner.getJSONObject(i);
                            // Every "on" entry must carry link_idd, link_to and banner_url, or
                            // getString throws and the build stops in the outer catch.
                            if (img_obj.getString("status").equals("on")){
                                if (img_obj.getString("link_display").equals("new")){
                                    newarrival_hashmap.put("id", img_obj.getString("link_idd"));
                                    newarrival_hashmap.put("link_to", img_obj.getString("link_to"));
                                    newarrival_hashmap.put("banner_image", img_obj.getString("banner_url"));
                                    new_newarrivalbanner_hashmap.add(newarrival_hashmap);
                                }
                                else if (img_obj.getString("link_display").equals("feature")){
                                    featuredbanner_hashmap.put("id", img_obj.getString("link_idd"));
                                    featuredbanner_hashmap.put("link_to", img_obj.getString("link_to"));
                                    featuredbanner_hashmap.put("banner_image", img_obj.getString("banner_url"));
                                    new_featuredbanner_hashmap.add(featuredbanner_hashmap);
                                }
                                else {
                                    bannerdata.put("id", img_obj.getString("link_idd"));
                                    bannerdata.put("link_to", img_obj.getString("link_to"));
                                    bannerdata.put("banner_image",img_obj.getString("banner_url"));
                                    banner_hashmap.add(bannerdata);
                                }
                            }
                        }
                        // The indicator is bound only after the adapter is set, so it can read the
                        // page count.
                        if (banner_hashmap.size()>0){
                            pageIndicatorView.setVisibility(View.VISIBLE);
                            pager.setVisibility(View.VISIBLE);
                            Ced_HomePageBanner banneradpter=new Ced_HomePageBanner(getSupportFragmentManager(), CustomHomepage.this,banner_hashmap);
                            pager.setAdapter(banneradpter);
                            pageIndicatorView.setViewPager(pager);
                            // Advances the page every 25 seconds, and shows page 0 at once because
                            // the first run has no delay.
                            pageSwitcher(25);
                        }
                        else {
                            pageIndicatorView.setVisibility(View.GONE);
                            pager.setVisibility(View.GONE);
                        }
                        // The featured and new-arrival pagers reuse the same banner adapter class,
                        // each with its own list, sharing the support fragment manager.
                        if (new_featuredbanner_hashmap.size()>0){
                            Ced_HomePageBanner banneradpter=new Ced_HomePageBanner(getSupportFragmentManager(), CustomHomepage.this,new_featuredbanner_hashmap);
                            featurebanner.setAdapter(banneradpter);
                            featurebanner.setVisibility(View.VISIBLE);
                        }
                        else {
                            featurebanner.setVisibility(View.GONE);
                        }
                        if (new_newarrivalbanner_hashmap.size()>0){
                            newarrivalbanner.setVisibility(View.VISIBLE);
                            Ced_HomePageBanner banneradpter=new Ced_HomePageBanner(getSupportFragmentManager(), CustomHomepage.this,new_newarrivalbanner_hashmap);
                            newarrivalbanner.setAdapter(banneradpter);
                        }
                        else {
                            newarrivalbanner.setVisibility(View.GONE);
                        }
                    }
                    else {
                        // With banners enabled but an empty array, all four banner views are
                        // hidden.
                        pageIndicatorView.setVisibility(View.GONE);
                        pager.setVisibility(View.GONE);
                        featurebanner.setVisibility(View.GONE);
                        newarrivalbanner.setVisibility(View.GONE);
                    }
                }
                else {
                    // Banners that are not "enabled" hide the same four views.
                    pageIndicatorView.setVisibility(View.GONE);
                    pager.setVisibility(View.GONE);
                    featurebanner.setVisibility(View.GONE);
                    newarrivalbanner.setVisibility(View.GONE);
                }
                if (responsedata.getJSONObject("data").getJSONObject("featured_products").getString("status").equals("enable")){
                    // The array is effectively final, so the view-all listener below captures it
                    // and serialises the whole list when clicked.
                    JSONArray products=responsedata.getJSONObject("data").getJSONObject("featured_products").getJSONArray("products");
                    // These price strings live outside the loop and are overwritten for each
                    // simple or variable product. A special price of "0" means the card shows no
                    // special price.
                    String new_regular_price="",new_special_price="";

                    if (products.length()>0){
                        featureproductssection.setVisibility(View.VISIBLE);
                        // The "view all" screen receives the full product list, not just the cards
                        // shown.
                        Button viewallfeatured = (Button) findViewById(R.id.viewallfeatured);
                        viewallfeatured.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent(CustomHomepage.this, topcategories.class);
                                intent.putExtra("productlist", products.toString());
                                startActivity(intent);
                            }
                        });
                        // Caps the cards at four: a list of 7 shows 4, and a list of 2 shows 2.
                        int sizefeaturelayout=products.length();
                        if (sizefeaturelayout>4){
                            sizefeaturelayout=4;
                        }
                        boolean stock=true;
                        for (int i=0;i<sizefeaturelayout ;i++){
                            // getJSONObject here is outside the inner try, so a non-object element
                            // ends the build in the outer catch.
                            JSONObject jsonobject=products.getJSONObject(i);
                            if (jsonobject.has("is_in_stock")) {
                                stock = jsonobject.getBoolean("is_in_stock");
                            }
                            // Each card is a fresh view from the best-seller item layout, inflated
                            // without a parent and added to featureproducts at the end of the
                            // iteration.
                            View view = View.inflate(CustomHomepage.this, R.layout.magenative_bestsellerproducts, null);
                            ImageView image = (ImageView) view.findViewById(R.id.MageNative_image);
                            TextView new_id = (TextView) view.findViewById(R.id.MageNative_id);
                            TextView new_special_price_txt = (TextView) view.findViewById(R.id.MageNative_specialprice);
                            TextView new_regular_txtview = (TextView) view.findViewById(R.id.MageNative_reguralprice);
                            TextView new_product_title = (TextView) view.findViewById(R.id.MageNative_title);
                            try {
                                TextView saletag = (TextView) view.findViewById(R.id.saletag);

                                // For a simple product, a sale_price key switches the card to sale
                                // display: regular_price is struck through and product_price is
                                // shown as the special price. The sale_price value itself is never
                                // read.
                                if (jsonobject.getString("product_type").equals("simple")) {
                                    if (jsonobject.has("sale_price")){
                                        new_regular_price = jsonobject.getString("regular_price");
                                        new_special_price = jsonobject.getString("product_price");
                                    }
                                    else {
                                        new_regular_price = jsonobject.getString("regular_price");
                                        new_special_price = "0";
                                    }

                                } else if (jsonobject.getString("product_type").equals("variable")) {
                                    // Variable products show a price range as the regular price
                                    // and never a special price. With currency "$": min "10" and
                                    // max "20" give "$10 - $20". Min and max both "10", sale true
                                    // and regular min and max both "15" give "$10 - $15". Any
                                    // other case gives "$10".
                                    String currency = jsonobject.getString("currency_symbol");
                                    String min_price = jsonobject.getString("product_price_min");
                                    String max_price = jsonobject.getString("product_price_max");
                                    String product_regular_price_min = jsonobject.getString("product_price_min_reg");
                                    String product_regular_price_max = jsonobject.getString("product_price_max_reg");
                                    if (!min_price.equals(max_price)) {
                                        new_regular_price = currency + min_price + " - " + currency +max_price;
                                    } else {
                                        if (jsonobject.getBoolean("sale") && product_regular_price_min.equals(product_regular_price_max)) {
                                            new_regular_price = currency + min_price + " - " + currency +product_regular_price_max;
                                        } else {
                                            new_regular_price = currency + min_price;
                                        }
                                    }
                                    // Setting "0" hides the special price line and the sale tag on
                                    // every variable product card.
                                    new_special_price = "0";
                                }

                                // Glide loads the image as a bitmap without transformations,
                                // showing the placeholder both while loading and when loading
                                // fails.
                                Glide.with(CustomHomepage.this).asBitmap()
                                        .load(jsonobject.getString("product_image")).dontTransform()
                                        .placeholder(R.drawable.placeholder)
                                        .error(R.drawable.placeholder)
                                        .into(image);
                                new_product_title.setText(jsonobject.getString("product_name"));

                                // The product id is stored in this card's id TextView, and the
                                // click listener reads it back from there.
                                new_id.setText(jsonobject.getString("product_id"));

                                // Html.fromHtml renders any markup or entities in the price
                                // string, and toString keeps only the plain text.
                                new_regular_txtview.setText(Html.fromHtml(new_regular_price).toString());

                                // A special price of exactly "0" marks a card with no discount:
                                // the special text and sale tag are hidden and the strike-through
                                // flag is cleared.
                                if (new_special_price.equals("0"))
                                {
                                    new_special_price_txt.setVisibility(View.GONE);
                                    // ANDing with the inverted flag clears only strike-through and
                                    // keeps the other paint flags.
                                    new_regular_txtview.setPaintFlags(new_regular_txtview.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                                    saletag.setVisibility(View.GONE);
                                }
                                else
                                {
                                    String tempr = Html.fromHtml(new_special_price).toString();
                                    // ORing sets strike-through on the regular price while keeping
                                    // the other paint flags.
                                    new_regular_txtview.setPaintFlags(new_regular_txtview.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                                    new_special_price_txt.setVisibility(View.VISIBLE);
                                    new_special_price_txt.setText(tempr);
                                    saletag.setVisibility(View.VISIBLE);
                                }
                            } catch (JSONException e) {
                                // A JSONException on one card prints the stack trace and returns
                                // from createhomepage. The remaining cards and the best-selling
                                // and new-arrival sections are then skipped, and the outer catch
                                // is not reached.
                                e.printStackTrace();
                                return;
                            }

                            // The listener captures this card's own id view, so each card opens
                            // the product view with its own id.
                            view.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View card) {
                                    Intent intent = new Intent(CustomHomepage.this, Ced_ProductView.class);
                                    intent.putExtra("product_id", new_id.getText().toString());
                                    startActivity(intent);
                                }
                            });
                            // Cards are appended after whatever featureproducts already holds.
                            featureproducts.addView(view);
                        }

                    }
                    else {
                        featureproductssection.setVisibility(View.GONE);
                    }
                }
                else {
                    featureproductssection.setVisibility(View.GONE);
                }
                // Best-selling products become Ced_Data_Model entries shown in the two-column
                // RecyclerView, rather than cards inflated by hand.
                if (responsedata.getJSONObject("data").getJSONObject("best_selling_products").getString("status").equals("enable")){
                    JSONArray products=responsedata.getJSONObject("data").getJSONObject("best_selling_products").getJSONArray("products");
                    ArrayList<Ced_Data_Model> bestsellingdata = new ArrayList<Ced_Data_Model>();

                    if (products.length()>0){
                        bestsellingproductssection.setVisibility(View.VISIBLE);
                        Button viewallcat = (Button) findViewById(R.id.viewallcat);
                        viewallcat.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent(CustomHomepage.this, topcategories.class);
                                intent.putExtra("productlist", products.toString());
                                startActivity(intent);
                            }
                        });
                        // Uses the same cap of four as the featured cards.
                        int sizefeaturelayout=products.length();
                        if (sizefeaturelayout>4){
                            sizefeaturelayout=4;
                        }
                        // A product without is_in_stock counts as in stock.
                        boolean stock = true;

                        for (int i=0;i<sizefeaturelayout ;i++){
                            JSONObject jsonobject=products.getJSONObject(i);
                            // Set afresh for each product, so one product's value never carries
                            // into the next entry.
                            stock = !jsonobject.has("is_in_stock") || jsonobject.getBoolean("is_in_stock");
                            // A simple product passes regular_price, plus product_price as the
                            // second price argument when sale_price is present; without sale_price
                            // the second price is "0".
                            if (jsonobject.getString("product_type").equals("simple")) {
                                if (jsonobject.has("sale_price")) {
                                    bestsellingdata.add(new Ced_Data_Model(jsonobject.getString("product_name"),
                                            jsonobject.getString("product_image"),
                                            jsonobject.getString("product_id"),
                                            jsonobject.getString("regular_price"),
                                            jsonobject.getString("product_price"),
                                            jsonobject.getString("wishlist"), stock));
                                }
                                else {
                                    bestsellingdata.add(new Ced_Data_Model(jsonobject.getString("product_name"),
                                            jsonobject.getString("product_image"),
                                            jsonobject.getString("product_id"),
                                            jsonobject.getString("regular_price"), "0",
                                            jsonobject.getString("wishlist"), stock));
                                }
                            }
                            // This is a separate if, not an else-if. A product whose type is
                            // neither simple nor variable adds no entry, so the grid can hold
                            // fewer than four items.
                            if (jsonobject.getString("product_type").equals("variable")) {
                                String currency = jsonobject.getString("currency_symbol");
                                String min_price = jsonobject.getString("product_price_min");
                                String max_price = jsonobject.getString("product_price_max");
                                String product_regular_price_min = jsonobject.getString("product_price_min_reg");
                                String product_regular_price_max = jsonobject.getString("product_price_max_reg");
                                String special_price = "";
                                if (!min_price.equals(max_price)) {
                                    special_price = currency + min_price + " - " + currency +max_price;
                                } else {
                                    if (jsonobject.getBoolean("sale") && product_regular_price_min.equals(product_regular_price_max)) {
                                        special_price = currency + min_price + " - " + currency +product_regular_price_max;
                                    }
                                    else {
                                        special_price = currency + min_price;
                                    }
                                }
                                // The range string goes in the regular-price position and "0" in
                                // the special-price position, so variable products never show a
                                // special price in the grid.
                                bestsellingdata.add(
                                        new Ced_Data_Model(jsonobject.getString("product_name"),
                                                jsonobject.getString("product_image"),
                                                jsonobject.getString("product_id"),
                                                special_price,
                                                "0",
                                                jsonobject.getString("wishlist"),stock));

                            }
                        }


                        // The ProductListing view model is scoped to this activity and handed to
                        // the adapter along with the list.
                        ProductListing new_model = ViewModelProviders.of(this).get(ProductListing.class);
                        Ced_ProductList_RecyclerView_Adapter adapter = new Ced_ProductList_RecyclerView_Adapter(
                                CustomHomepage.this,
                                bestsellingdata, new_model);
                        bestsellingproducts.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                    }
                    else {
                        bestsellingproductssection.setVisibility(View.GONE);
                    }


                }
                else {
                    bestsellingproductssection.setVisibility(View.GONE);
                }
                if (responsedata.getJSONObject("data").getJSONObject("new_arrival_products").getString("status").equals("enable")){
                    // Built the same way as the featured section, with its own view-all button
                    // passing the whole array.
                    JSONArray products=responsedata.getJSONObject("data").getJSONObject("new_arrival_products").getJSONArray("products");
                    String new_special_price="",new_regular_price="";

                    if (products.length()>0){
                        newarrivalproductssection.setVisibility(View.VISIBLE);
                        Button viewallarrivals = (Button) findViewById(R.id.viewallarrivals);
                        viewallarrivals.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent(CustomHomepage.this, topcategories.class);
                                intent.putExtra("productlist", products.toString());
                                startActivity(intent);
                            }
                        });
                        // New arrivals are capped at three because the layout has exactly three
                        // fixed slots.
                        int sizefeaturelayout=products.length();
                        if (sizefeaturelayout>3){
                            sizefeaturelayout=3;
                        }
                        boolean stock = true;

                        for (int i=0;i<sizefeaturelayout ;i++){
                            JSONObject jsonobject=products.getJSONObject(i);
                            if (jsonobject.has("is_in_stock")) {
                                stock = jsonobject.getBoolean("is_in_stock");
                            }
                            // Prices come from the same simple and variable rules as the featured
                            // cards, with "0" meaning no special price.
                            if (jsonobject.getString("product_type").equals("simple")) {
                                if (jsonobject.has("sale_price")){
                                    new_regular_price = jsonobject.getString("regular_price");
                                    new_special_price = jsonobject.getString("product_price");
                                }
                                else {
                                    new_regular_price = jsonobject.getString("regular_price");
                                    new_special_price = "0";
                                }
                            }
                            else if (jsonobject.getString("product_type").equals("variable")) {
                                String currency = jsonobject.getString("currency_symbol");
                                String min_price = jsonobject.getString("product_price_min");
                                String max_price = jsonobject.getString("product_price_max");
                                String product_regular_price_min = jsonobject.getString("product_price_min_reg");
                                String product_regular_price_max = jsonobject.getString("product_price_max_reg");
                                if (!min_price.equals(max_price)) {
                                    new_regular_price = currency + min_price + " - " + currency +max_price;
                                } else {
                                    if (jsonobject.getBoolean("sale") && product_regular_price_min.equals(product_regular_price_max)) {
                                        new_regular_price = currency + min_price + " - " + currency +product_regular_price_max;
                                    }
                                    else {
                                        new_regular_price = currency + min_price;
                                    }
                                }
                                new_special_price = "0";
                            }
                            // The loop index picks the slot: 0, 1 and 2 write to the views ending
                            // in 1, 2 and 3. These slots get image, title and prices, but no click
                            // listener and no sale tag.
                            if (i==0){
                                ImageView image = (ImageView) findViewById(R.id.arrivalimg1);
                                TextView new_special_price_txt = (TextView) findViewById(R.id.arrival_specialprice1);
                                TextView new_regular_txtview = (TextView) findViewById(R.id.arrival_reguralprice1);
                                TextView new_product_title_txt = (TextView) findViewById(R.id.arrival_title1);
                                Glide.with(CustomHomepage.this).asBitmap()
                                        .load(jsonobject.getString("product_image")).dontTransform()
                                        .placeholder(R.drawable.placeholder)
                                        .error(R.drawable.placeholder)
                                        .into(image);
                                new_product_title_txt.setText(jsonobject.getString("product_name"));
                                // The regular price is rendered from HTML to plain text before it
                                // is displayed, as on the featured cards.
                                new_regular_txtview.setText(Html.fromHtml(new_regular_price).toString());
                                if (new_special_price.equals("0"))
                                {
                                    new_special_price_txt.setVisibility(View.GONE);
                                    new_regular_txtview.setPaintFlags(new_regular_txtview.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                                }
                                else
                                {
                                    String tempr = Html.fromHtml(new_special_price).toString();
                                    new_regular_txtview.setPaintFlags(new_regular_txtview.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                                    new_special_price_txt.setVisibility(View.VISIBLE);
                                    new_special_price_txt.setText(tempr);
                                }
                            }
                            else if (i==1){
                                // Second slot, filled the same way as the first.
                                ImageView image = (ImageView) findViewById(R.id.arrivalimg2);
                                TextView new_special_price_txt = (TextView) findViewById(R.id.arrival_specialprice2);
                                TextView new_regular_txtview = (TextView) findViewById(R.id.arrival_reguralprice2);
                                TextView new_product_title_txt = (TextView) findViewById(R.id.arrival_title2);
                                Glide.with(CustomHomepage.this).asBitmap()
                                        .load(jsonobject.getString("product_image")).dontTransform()
                                        .placeholder(R.drawable.placeholder)
                                        .error(R.drawable.placeholder)
                                        .into(image);
                                new_product_title_txt.setText(jsonobject.getString("product_name"));
                                new_regular_txtview.setText(Html.fromHtml(new_regular_price).toString());
                                if (new_special_price.equals("0"))
                                {
                                    new_special_price_txt.setVisibility(View.GONE);
                                    new_regular_txtview.setPaintFlags(new_regular_txtview.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                                }
                                else
                                {
                                    String tempr = Html.fromHtml(new_special_price).toString();
                                    new_regular_txtview.setPaintFlags(new_regular_txtview.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                                    new_special_price_txt.setVisibility(View.VISIBLE);
                                    new_special_price_txt.setText(tempr);
                                }
                            }
                            else if (i==2){
                                // Third slot. With only two products this branch never runs and
                                // the slot keeps its layout contents.
                                ImageView image = (ImageView) findViewById(R.id.arrivalimg3);
                                TextView new_special_price_txt = (TextView) findViewById(R.id.arrival_specialprice3);
                                TextView new_regular_txtview = (TextView) findViewById(R.id.arrival_reguralprice3);
                                TextView new_product_title_txt = (TextView) findViewById(R.id.arrival_title3);
                                Glide.with(CustomHomepage.this).asBitmap()
                                        .load(jsonobject.getString("product_image")).dontTransform()
                                        .placeholder(R.drawable.placeholder)
                                        .error(R.drawable.placeholder)
                                        .into(image);
                                new_product_title_txt.setText(jsonobject.getString("product_name"));
                                new_regular_txtview.setText(Html.fromHtml(new_regular_price).toString());
                                if (new_special_price.equals("0"))
                                {
                                    new_special_price_txt.setVisibility(View.GONE);
                                    new_regular_txtview.setPaintFlags(new_regular_txtview.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                                }
                                else
                                {
                                    String tempr = Html.fromHtml(new_special_price).toString();
                                    new_regular_txtview.setPaintFlags(new_regular_txtview.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                                    new_special_price_txt.setVisibility(View.VISIBLE);
                                    new_special_price_txt.setText(tempr);
                                }
                            }
                        }
                    }
                    else {
                        newarrivalproductssection.setVisibility(View.GONE);
                    }
                }
                else {
                    newarrivalproductssection.setVisibility(View.GONE);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Starts or restarts auto-advance of the main carousel. seconds is multiplied by 1000 to give
     * the millisecond period, so 25 gives 25000 ms.
     */
    public void pageSwitcher(int seconds) {
        // A rebuild replaces the running timer instead of adding a second one.
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer(); // At this line a new Thread will be created
        // A zero delay runs the first task immediately. At a fixed rate, late runs are made up so
        // that the average period holds.
        timer.scheduleAtFixedRate(new RemindTask(), 0, seconds * 1000);
    }

    /**
     * Timer task that moves to the UI thread each period to advance the main pager. It relies on
     * pager already having an adapter, which holds because pageSwitcher is only called after
     * setAdapter.
     */
    class RemindTask extends TimerTask {

        @Override
        public void run() {
            if(CustomHomepage.this==null)
                return;
            // As the TimerTask run on a seprate thread from UI thread we have
            // to call runOnUiThread to do work on UI thread.
            runOnUiThread(new Runnable() {
                // Runs on the UI thread. When page reaches the main pager's page count, it resets
                // to 0. For example, with 3 main banners it shows 0,1,2, then wraps after page
                // reaches 3.
                public void run() {
                    // The adapter count is read on every tick, so a new adapter size takes effect
                    // on the next tick.
                    if (page >= pager.getAdapter().getCount()) {
                        page = 0;
                        pager.setCurrentItem(page++);
                    } else {
                        pager.setCurrentItem(page++);
                    }
                }
            });
        }
    }

    @Override
    protected void onResume() {
        // Makes the framework recreate the options menu, so its items are rebuilt each time the
        // screen returns to the foreground.
        invalidateOptionsMenu();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // The banner timer's thread stops with the screen.
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The toolbar's home button closes this screen; every other item is handled by the parent
        // navigation activity.
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back behaves exactly as it does in the parent navigation activity.
        super.onBackPressed();
    }
}
