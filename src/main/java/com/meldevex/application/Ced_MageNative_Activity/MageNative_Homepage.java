/*
 * Builds the store's home screen inside the navigation drawer's frame and fills it from one
 * homepage response. onCreate finds every view, then asks the Homepage view model for data,
 * sending the customer id when someone is logged in. checkstatus passes each SUCCESS body to
 * createhomepage, which builds a category strip, three banner pagers and three horizontal product
 * lists, and hides any section that is switched off or empty. A stored push token is also sent
 * through the Firebasetoken view model and is cleared from the session once that call succeeds. A
 * Timer turns the top banner on a background thread and posts each page change to the UI thread;
 * the timer is replaced on every reload and cancelled in onDestroy.
 */
package com.meldevex.application.Ced_MageNative_Activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.meldevex.application.Ced_MageNative_CedSession.MageNative_SessionManagement;
import com.meldevex.application.Ced_MageNative_NavigationDrawer.Activity.MageNative_NavigationActivity;
import com.meldevex.application.Ced_MageNative_Network.Apirequest;
import com.meldevex.application.R;
import com.meldevex.application.viewmodel.Firebasetoken;
import com.meldevex.application.viewmodel.Homepage;
import com.rd.PageIndicatorView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The screen's layout is inflated into the parent activity's frame container, so the parent's
 * drawer and toolbar stay around it.
 */
public class MageNative_Homepage extends MageNative_NavigationActivity {

    ViewPager pager;
    ViewPager featurebanner;
    ViewPager newarrivalbanner;
    RecyclerView newarrivalproducts;
    /**
     * Drives the top banner's auto-advance; pageSwitcher and onDestroy cancel it, so at most one
     * is left running.
     */
    Timer timer;
    /**
     * Index of the next top-banner page to show; RemindTask reads and changes it only inside
     * runOnUiThread, so it is touched only on the UI thread.
     */
    int page = 0;
    PageIndicatorView pageIndicatorView;
    MageNative_SessionManagement session;
    /**
     * Holds the raw banner array from the latest homepage response.
     */
    JSONArray banner;
    /**
     * These three maps are replaced with new instances on every banner loop pass; reusing one map
     * would make every list entry the same object, holding only the last banner's values.
     */
    HashMap<String, String> bannerdata;
    HashMap<String, String> featuredbanner_hashmap;
    HashMap<String, String> newarrival_hashmap;

    /**
     * Each section wraps a title and its product list and is hidden as a whole when its list is
     * disabled or empty.
     */
    RelativeLayout featureproductssection, bestsellingproductssection, newarrivalproductssection;

    RecyclerView featureproducts;
    RecyclerView bestsellingproducts;
    TextView featuretittle;
    TextView bestsellingtittle;
    TextView newarrivaltittle;
    /**
     * The same instance is handed to both view-model requests started in onCreate.
     */
    private Ced_NewLoader ced_newLoader;
    NestedScrollView homepage_scrollview;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The inflate must come before the findViewById calls below, which would otherwise return
        // null for every view in the homepage layout.
        ViewGroup frameLayout = (ViewGroup) findViewById(R.id.MageNative_frame_container);
        getLayoutInflater().inflate(R.layout.newhomepage, frameLayout, true);
        featuretittle = (TextView) findViewById(R.id.featuretittle);
        ced_newLoader = new Ced_NewLoader(this);
        bestsellingtittle = (TextView) findViewById(R.id.bestsellingtittle);
        newarrivaltittle = (TextView) findViewById(R.id.newarrivaltittle);
        pager = (ViewPager) findViewById(R.id.MageNative_homepagebanner);
        featureproductssection = (RelativeLayout) findViewById(R.id.featureproductssection);
        bestsellingproductssection = (RelativeLayout) findViewById(R.id.bestsellingproductssection);
        newarrivalproductssection = (RelativeLayout) findViewById(R.id.newarrivalproductssection);
        featureproducts = (RecyclerView) findViewById(R.id.featureproducts);
        bestsellingproducts = (RecyclerView) findViewById(R.id.bestsellingproducts);
        newarrivalproducts = (RecyclerView) findViewById(R.id.newarrivalproducts);
        pageIndicatorView = (PageIndicatorView) findViewById(R.id.pageIndicatorView);
        featurebanner = (ViewPager) findViewById(R.id.MageNative_featurebanner);
        newarrivalbanner = (ViewPager) findViewById(R.id.MageNative_newarrivalbanner);
        homepage_scrollview = findViewById(R.id.homepage_scrollview);


        // Item size changes do not resize these lists, which lets RecyclerView skip relayout of
        // the list itself when items change.
        featureproducts.setHasFixedSize(true);
        bestsellingproducts.setHasFixedSize(true);
        newarrivalproducts.setHasFixedSize(true);

        // All three product lists scroll sideways, one row each.
        featureproducts.setLayoutManager(new LinearLayoutManager(MageNative_Homepage.this, LinearLayoutManager.HORIZONTAL, false));
        bestsellingproducts.setLayoutManager(new LinearLayoutManager(MageNative_Homepage.this, LinearLayoutManager.HORIZONTAL, false));
        newarrivalproducts.setLayoutManager(new LinearLayoutManager(MageNative_Homepage.this, LinearLayoutManager.HORIZONTAL, false));
        // The cast means the application class must be AnalyticsApplication, or this line throws
        // ClassCastException before anything loads.
        session = ((AnalyticsApplication) getApplication()).getSession();
        // Keeps the soft keyboard hidden when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        home_selected();

        // A guest sends an empty map; only a logged-in session adds user-id.
        HashMap<String, String> parrms = new HashMap<String, String>();
        if (session.islogin()) {
            parrms.put("user-id", session.getcustomer_id());
        }
        // ViewModelProviders.of(this) scopes the view model to this activity, so a rotated
        // activity gets the same instance; observing with this as owner delivers callbacks on the
        // main thread only while the screen is active and detaches them on destroy.
        Homepage homepage = ViewModelProviders.of(this).get(Homepage.class);
        homepage.getData().observe(this, apirequest -> checkstatus(apirequest));
        // The request is sent on every onCreate, so a recreated activity fetches the homepage
        // again.
        homepage.gethomepage(parrms, ced_newLoader);


        // The token is only sent when the session holds something other than the literal text
        // "null".
        if (!(session.getfirebasetoken().equals("null"))) {
            HashMap<String, String> params = new HashMap<String, String>();

            params.put("token-id", session.getfirebasetoken());
            params.put("type", "1");
            Firebasetoken viewModel = ViewModelProviders.of(this).get(Firebasetoken.class);
            viewModel.getData().observe(this, apirequest -> checkdevicestatus(apirequest));
            viewModel.saveDeviceToken(params, ced_newLoader);
        }


    }

    /**
     * Builds the horizontal category strip from the all_categories object; a status other than
     * success leaves the strip untouched, and a missing key throws JSONException, which the
     * caller's catch absorbs.
     */
    private void createcategories(String data) throws JSONException {
        JSONObject category_res = new JSONObject(data);
        if (category_res.getString("status").equals("success")) {
            // The strip is looked up here rather than in onCreate, because it is only used once
            // category data arrives.
            RecyclerView categories = findViewById(R.id.categories);
            categories.setHasFixedSize(true);
            categories.setLayoutManager(new LinearLayoutManager(MageNative_Homepage.this, LinearLayoutManager.HORIZONTAL, false));
            Ced_categoriesadapter adapter = new Ced_categoriesadapter(MageNative_Homepage.this, category_res.getJSONArray("categories"));
            categories.setAdapter(adapter);
        }
    }

    /**
     * Only SUCCESS acts: the token is removed from the session after the server accepts it. On
     * ERROR the token stays stored and is sent again the next time onCreate runs.
     */
    private void checkdevicestatus(Apirequest apirequest) {
        switch (apirequest.status) {
            case ERROR:
                break;
            case LOADING:
                break;
            case SUCCESS:
                // The body is turned into a string here but is not read afterwards.
                String data = apirequest.data.toString();
                session.clearfirebasetoken();
                break;
        }
    }

    /**
     * ERROR and LOADING change nothing, so the screen keeps the layout's initial state until a
     * SUCCESS arrives with a body to parse.
     */
    private void checkstatus(Apirequest apirequest) {
        switch (apirequest.status) {
            case ERROR:
                break;
            case LOADING:
                break;
            case SUCCESS:
                createhomepage(apirequest.data.toString());
                break;
        }
    }

    /**
     * Parses in a fixed order: categories, banners, featured, best selling, then new arrivals. All
     * of it sits in one try, so a missing key or wrong type stops every step after it, and the
     * sections it never reached keep their previous visibility and content.
     */
    private void createhomepage(String homepagedata) {
        try {
            JSONObject jsonObject = new JSONObject(homepagedata);
            // Any status other than success leaves the whole screen as it was.
            if (jsonObject.getString("status").equals("success")) {
                /*
                 * Category Start
                 * */
                if (!(jsonObject.getJSONObject("data").get("all_categories") instanceof JSONObject)) {

                } else {
                    // The strip is built only when all_categories is a JSON object; an array,
                    // string or null there skips it without error.
                    createcategories(jsonObject.getJSONObject("data").getJSONObject("all_categories").toString());
                }
                // Fresh lists for each response, so entries from an earlier response never carry
                // over.
                ArrayList<HashMap<String, String>> bannerarraylist = new ArrayList<HashMap<String, String>>();
                ArrayList<HashMap<String, String>> featurebannerarraylist = new ArrayList<HashMap<String, String>>();
                ArrayList<HashMap<String, String>> newarrivalbannerarraylist = new ArrayList<HashMap<String, String>>();
                // The banner switch is matched against "enabled", while the product switches below
                // are matched against "enable"; each value must match exactly.
                if (jsonObject.getJSONObject("data").getJSONObject("home_page_banners").getString("status").equals("enabled")) {
                    banner = jsonObject.getJSONObject("data").getJSONObject("home_page_banners").getJSONArray("banner");

                    // With any banners present, all four banner views are shown first and then
                    // hidden one by one below if their own list ends up empty.
                    if (banner.length() > 0) {
                        pager.setVisibility(View.VISIBLE);
                        featurebanner.setVisibility(View.VISIBLE);
                        newarrivalbanner.setVisibility(View.VISIBLE);
                        pageIndicatorView.setVisibility(View.VISIBLE);
                        for (int i = 0; i < banner.length(); i++) {
                            bannerdata = new HashMap<String, String>();
                            featuredbanner_hashmap = new HashMap<String, String>();
                            newarrival_hashmap = new HashMap<String, String>();
                            JSONObject internal = banner.getJSONObject(i);
                            // Only entries whose status is "on" are kept. link_display picks the
                            // pager: "new" goes to new arrivals, "feature" to the feature pager,
                            // anything else to the top pager. For example, three "on" entries
                            // marked "new", "main" and "feature" give one entry to each pager.
                            if (internal.getString("status").equals("on")) {
                                if (internal.getString("link_display").equals("new")) {
                                    // All three pagers use the keys id, link_to and banner_image,
                                    // so the same Ced_HomePageBanner class can read any of the
                                    // lists.
                                    newarrival_hashmap.put("id", internal.getString("link_idd"));
                                    newarrival_hashmap.put("link_to", internal.getString("link_to"));
                                    newarrival_hashmap.put("banner_image", internal.getString("banner_url"));
                                    newarrivalbannerarraylist.add(newarrival_hashmap);
                                } else if (internal.getString("link_display").equals("feature")) {
                                    featuredbanner_hashmap.put("id", internal.getString("link_idd"));
                                    featuredbanner_hashmap.put("link_to", internal.getString("link_to"));
                                    featuredbanner_hashmap.put("banner_image", internal.getString("banner_url"));
                                    featurebannerarraylist.add(featuredbanner_hashmap);

                                } else {
                                    bannerdata.put("id", internal.getString("link_idd"));
                                    bannerdata.put("link_to", internal.getString("link_to"));
                                    bannerdata.put("banner_image", internal.getString("banner_url"));
                                    bannerarraylist.add(bannerdata);
                                }
                            }

                        }


                        // Only the top pager gets the page indicator and auto-rotation;
                        // pageSwitcher(10) sets a 10 000 ms period.
                        if (bannerarraylist.size() > 0) {
                            pageIndicatorView.setVisibility(View.VISIBLE);
                            pager.setVisibility(View.VISIBLE);
                            // This local named banner shadows the banner field only inside this
                            // block.
                            Ced_HomePageBanner banner = new Ced_HomePageBanner(getSupportFragmentManager(), MageNative_Homepage.this, bannerarraylist);
                            pager.setAdapter(banner);
                            pageIndicatorView.setViewPager(pager);
                            pageSwitcher(10);
                        } else {
                            pageIndicatorView.setVisibility(View.GONE);
                            pager.setVisibility(View.GONE);
                        }


                        // The feature pager has no indicator or timer and moves only when swiped.
                        if (featurebannerarraylist.size() > 0) {
                            Ced_HomePageBanner feature_banner = new Ced_HomePageBanner(getSupportFragmentManager(), MageNative_Homepage.this, featurebannerarraylist);
                            featurebanner.setAdapter(feature_banner);
                            featurebanner.setVisibility(View.VISIBLE);
                        } else {
                            featurebanner.setVisibility(View.GONE);
                        }

                        if (newarrivalbannerarraylist.size() > 0) {
                            newarrivalbanner.setVisibility(View.VISIBLE);
                            Ced_HomePageBanner new_arrival_banner = new Ced_HomePageBanner(getSupportFragmentManager(), MageNative_Homepage.this, newarrivalbannerarraylist);
                            newarrivalbanner.setAdapter(new_arrival_banner);
                        } else {
                            newarrivalbanner.setVisibility(View.GONE);
                        }
                    } else {
                        // Banners enabled but the array is empty: every banner view is hidden.
                        pageIndicatorView.setVisibility(View.GONE);
                        pager.setVisibility(View.GONE);
                        featurebanner.setVisibility(View.GONE);
                        newarrivalbanner.setVisibility(View.GONE);
                    }
                } else {
                    // Banners switched off: the same four views are hidden.
                    pageIndicatorView.setVisibility(View.GONE);
                    pager.setVisibility(View.GONE);
                    featurebanner.setVisibility(View.GONE);
                    newarrivalbanner.setVisibility(View.GONE);

                }

                //Featured products start
                if (jsonObject.getJSONObject("data").getJSONObject("featured_products").getString("status").equals("enable")) {
                    // Featured products are read only when their switch is exactly "enable";
                    // otherwise the whole section is hidden.
                    JSONArray featuredproducts = jsonObject.getJSONObject("data").getJSONObject("featured_products").getJSONArray("products");

                    ArrayList<Ced_Data_Model> featureproductarraylist = new ArrayList<Ced_Data_Model>();
                    if (featuredproducts.length() > 0) {
                        featureproductssection.setVisibility(View.VISIBLE);
                        // This starting value is overwritten for every item, before the item is
                        // used.
                        boolean inStock = true;
                        for (int i = 0; i < featuredproducts.length(); i++) {
                            JSONObject jsonObj = featuredproducts.getJSONObject(i);
                            // An item without is_in_stock counts as in stock.
                            inStock = !jsonObj.has("is_in_stock") || jsonObj.getBoolean("is_in_stock");
                            // For a simple product with sale_price present, the fifth argument is
                            // product_price; without it, "0" fills that slot. sale_price is only
                            // tested for presence, and its value is never read. Any product_type
                            // other than simple or variable adds no entry.
                            if (jsonObj.getString("product_type").equals("simple")) {
                                if (jsonObj.has("sale_price")) {
                                    featureproductarraylist.add(new Ced_Data_Model(jsonObj.getString("product_name"), jsonObj.getString("product_image"), jsonObj.getString("product_id"), jsonObj.getString("regular_price"), jsonObj.getString("product_price"), jsonObj.getString("wishlist"), inStock));
                                } else {
                                    featureproductarraylist.add(new Ced_Data_Model(jsonObj.getString("product_name"), jsonObj.getString("product_image"), jsonObj.getString("product_id"), jsonObj.getString("regular_price"), "0", jsonObj.getString("wishlist"), inStock));
                                }
                            } else if (jsonObj.getString("product_type").equals("variable")) {
                                String pricetext;
                                String currencysymbol = jsonObj.getString("currency_symbol");
                                String min_price = jsonObj.getString("product_price_min");
                                String max_price = jsonObj.getString("product_price_max");
                                String min_price_reg = jsonObj.getString("product_price_min_reg");
                                String max_price_reg = jsonObj.getString("product_price_max_reg");
                                // Variable products get a text price. Prices are compared as
                                // strings, so "10" and "10.00" count as different. With "$", min
                                // 10 and max 20 the text is "$10 - $20". When min equals max at
                                // 15, the text is "$15" unless sale is true and both regular
                                // bounds are equal, say 20, which gives "$15 - $20".
                                if (!min_price.equals(max_price)) {
                                    pricetext = currencysymbol + min_price + " - " + currencysymbol + max_price;
                                } else {
                                    if (jsonObj.getBoolean("sale")) {
                                        if (min_price_reg.equals(max_price_reg)) {
                                            pricetext = currencysymbol + min_price + " - " + currencysymbol + max_price_reg;
                                        } else {
                                            pricetext = currencysymbol + min_price;
                                        }

                                    } else {
                                        pricetext = currencysymbol + min_price;
                                    }

                                }
                                // The built price text goes into the price slot, with "0" in the
                                // second price slot.
                                featureproductarraylist.add(new Ced_Data_Model(jsonObj.getString("product_name"), jsonObj.getString("product_image"), jsonObj.getString("product_id"), pricetext, "0", jsonObj.getString("wishlist"), inStock));
                            }

                        }
                        // Each response gets a new adapter, which replaces the previous one along
                        // with its items.
                        Ced_RecyclerView_Adapter adapter = new Ced_RecyclerView_Adapter(MageNative_Homepage.this, featureproductarraylist);
                        featureproducts.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                    } else {
                        featureproductssection.setVisibility(View.GONE);
                    }
                } else {
                    featureproductssection.setVisibility(View.GONE);
                }
                //Best selling products start
                if (jsonObject.getJSONObject("data").getJSONObject("best_selling_products").getString("status").equals("enable")) {
                    // Best-selling products follow the same parsing rules as the featured list
                    // above.
                    JSONArray bestsellingproductsarray = jsonObject.getJSONObject("data").getJSONObject("best_selling_products").getJSONArray("products");
                    ArrayList<Ced_Data_Model> bestsellingproduct_ArrayList = new ArrayList<Ced_Data_Model>();
                    if (bestsellingproductsarray.length() > 0) {
                        bestsellingproductssection.setVisibility(View.VISIBLE);
                        boolean inStock = true;

                        for (int i = 0; i < bestsellingproductsarray.length(); i++) {
                            JSONObject jsonObj = bestsellingproductsarray.getJSONObject(i);
                            // An item without is_in_stock counts as in stock.
                            inStock = !jsonObj.has("is_in_stock") || jsonObj.getBoolean("is_in_stock");
                            if (jsonObj.getString("product_type").equals("simple")) {

                                if (jsonObj.has("sale_price")) {
                                    bestsellingproduct_ArrayList.add(new Ced_Data_Model(jsonObj.getString("product_name"), jsonObj.getString("product_image"), jsonObj.getString("product_id"), jsonObj.getString("regular_price"), jsonObj.getString("product_price"), jsonObj.getString("wishlist"),inStock));
                                } else {
                                    bestsellingproduct_ArrayList.add(new Ced_Data_Model(jsonObj.getString("product_name"), jsonObj.getString("product_image"), jsonObj.getString("product_id"), jsonObj.getString("regular_price"), "0", jsonObj.getString("wishlist"),inStock));
                                }
                            }
                            // This is a separate if rather than an else-if, but product_type
                            // cannot equal both strings, so each item still adds at most one
                            // entry.
                            if (jsonObj.getString("product_type").equals("variable")) {
                                String pricetext;
                                String currencysymbol = jsonObj.getString("currency_symbol");
                                String min_price = jsonObj.getString("product_price_min");
                                String max_price = jsonObj.getString("product_price_max");
                                String min_price_reg = jsonObj.getString("product_price_min_reg");
                                String max_price_reg = jsonObj.getString("product_price_max_reg");
                                if (!min_price.equals(max_price)) {
                                    pricetext = currencysymbol + min_price + " - " + currencysymbol + max_price;
                                } else {
                                    if (jsonObj.getBoolean("sale")) {
                                        if (min_price_reg.equals(max_price_reg)) {
                                            pricetext = currencysymbol + min_price + " - " + currencysymbol + max_price_reg;
                                        } else {
                                            pricetext = currencysymbol + min_price;
                                        }

                                    } else {
                                        pricetext = currencysymbol + min_price;
                                    }

                                }
                                bestsellingproduct_ArrayList.add(new Ced_Data_Model(jsonObj.getString("product_name"), jsonObj.getString("product_image"), jsonObj.getString("product_id"), pricetext, "0", jsonObj.getString("wishlist"),inStock));
                            }
                        }
                        // This replaces the best-selling adapter from any earlier response.
                        Ced_RecyclerView_Adapter adapter = new Ced_RecyclerView_Adapter(MageNative_Homepage.this, bestsellingproduct_ArrayList);
                        bestsellingproducts.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                    } else {
                        bestsellingproductssection.setVisibility(View.GONE);
                    }
                } else {
                    bestsellingproductssection.setVisibility(View.GONE);
                }

                //New arrival products start
                if (jsonObject.getJSONObject("data").getJSONObject("new_arrival_products").getString("status").equals("enable")) {
                    // New-arrival products are parsed the same way as the featured list, behind
                    // their own "enable" switch.
                    JSONArray newarrivalproductsarray = jsonObject.getJSONObject("data").getJSONObject("new_arrival_products").getJSONArray("products");
                    ArrayList<Ced_Data_Model> newarrivalproduct_ArrayList = new ArrayList<Ced_Data_Model>();
                    if (newarrivalproductsarray.length() > 0) {
                        newarrivalproductssection.setVisibility(View.VISIBLE);
                        boolean inStock = true;
                        for (int i = 0; i < newarrivalproductsarray.length(); i++) {
                            JSONObject jsonObj = newarrivalproductsarray.getJSONObject(i);

                            // An item without is_in_stock counts as in stock.
                            inStock = !jsonObj.has("is_in_stock") || jsonObj.getBoolean("is_in_stock");
                            if (jsonObj.getString("product_type").equals("simple")) {
                                if (jsonObj.has("sale_price")) {
                                    newarrivalproduct_ArrayList.add(new Ced_Data_Model(jsonObj.getString("product_name"), jsonObj.getString("product_image"), jsonObj.getString("product_id"), jsonObj.getString("regular_price"), jsonObj.getString("product_price"), jsonObj.getString("wishlist"),inStock));
                                } else {
                                    newarrivalproduct_ArrayList.add(new Ced_Data_Model(jsonObj.getString("product_name"), jsonObj.getString("product_image"), jsonObj.getString("product_id"), jsonObj.getString("regular_price"), "0", jsonObj.getString("wishlist"),inStock));
                                }
                            } else if (jsonObj.getString("product_type").equals("variable")) {
                                String pricetext;
                                String currencysymbol = jsonObj.getString("currency_symbol");
                                String min_price = jsonObj.getString("product_price_min");
                                String max_price = jsonObj.getString("product_price_max");
                                String min_price_reg = jsonObj.getString("product_price_min_reg");
                                String max_price_reg = jsonObj.getString("product_price_max_reg");
                                if (!min_price.equals(max_price)) {
                                    pricetext = currencysymbol + min_price + " - " + currencysymbol + max_price;
                                } else {
                                    if (jsonObj.getBoolean("sale")) {
                                        if (min_price_reg.equals(max_price_reg)) {
                                            pricetext = currencysymbol + min_price + " - " + currencysymbol + max_price_reg;
                                        } else {
                                            pricetext = currencysymbol + min_price;
                                        }

                                    } else {
                                        pricetext = currencysymbol + min_price;
                                    }

                                }
                                newarrivalproduct_ArrayList.add(new Ced_Data_Model(jsonObj.getString("product_name"), jsonObj.getString("product_image"), jsonObj.getString("product_id"), pricetext, "0", jsonObj.getString("wishlist"),inStock));
                            }
                        }
                        // This replaces the new-arrival adapter from any earlier response.
                        Ced_RecyclerView_Adapter adapter = new Ced_RecyclerView_Adapter(MageNative_Homepage.this, newarrivalproduct_ArrayList);
                        newarrivalproducts.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                    } else {
                        newarrivalproductssection.setVisibility(View.GONE);
                    }
                } else {
                    newarrivalproductssection.setVisibility(View.GONE);

                }
            }


        } catch (Exception e) {
            // Every exception raised while parsing, not only JSONException, ends here; it is
            // printed and the screen shows no message.
            e.printStackTrace();
        }

    }


    /**
     * The first tick runs at once (delay 0), then every seconds × 1000 ms; with 10 that is one
     * page every 10 000 ms.
     */
    public void pageSwitcher(int seconds) {
        // A reload replaces the running timer instead of adding a second one.
        if (timer != null) {
            // Without this cancel, a second homepage response would leave two timers running, and
            // page would advance twice each period.
            timer.cancel();
        }
        timer = new Timer(); // At this line a new Thread will be created
        timer.scheduleAtFixedRate(new RemindTask(), 0, seconds * 1000); // period in milliseconds
    }

    /**
     * Asks the framework to rebuild the options menu every time the screen comes back to the
     * foreground.
     */
    @Override
    protected void onResume() {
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


    /**
     * The toolbar's home/up button closes this screen; every other item goes to the parent's
     * handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Runs on the Timer's own thread, so it only posts work to the UI thread and never touches
     * views directly.
     */
    class RemindTask extends TimerTask {

        @Override
        public void run() {

            // As the TimerTask run on a seprate thread from UI thread we have
            // to call runOnUiThread to do work on UI thread.
            if (MageNative_Homepage.this == null) {
                return;
            } else {
                runOnUiThread(new Runnable() {
                    // pager.getAdapter() is set at this point because pageSwitcher is only called
                    // right after the top pager's adapter is assigned.
                    public void run() {

                        // page counts up one per tick and wraps once it reaches the top pager's
                        // page count. With 3 top banners, the pager is sent to items 0, 1 and 2,
                        // then page is 3, so it is reset to 0.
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
    }

    /**
     * Back press keeps the default behaviour and only calls super.
     */
    @Override
    public void onBackPressed() {

        super.onBackPressed();

    }
}
