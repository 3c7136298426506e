/*
 * Shows a category's products in a paged grid or list, with a link to the filter screen and a sort
 * dialog. Every product request goes through the ProductListing view model, and the activity
 * observes that view model's LiveData. A successful response goes through checkstatus into
 * createsubcategories. That method appends the parsed products to featureproductlist, then builds
 * the adapter on page 1 or refreshes it on later pages. The initial load, paging and sorting share
 * current_page, orderby_key, isLoading and the session's stored price filter, and together these
 * shape each request map. The static expand and collapse helpers animate a view's height.
 */
package com.meldevex.application.Ced_MageNative_Activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.meldevex.application.Ced_MageNative_CedSession.MageNative_SessionManagement;
import com.meldevex.application.Ced_MageNative_NavigationDrawer.Activity.MageNative_NavigationActivity;
import com.meldevex.application.Ced_MageNative_Network.Apirequest;
import com.meldevex.application.R;
import com.meldevex.application.viewmodel.ProductListing;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Ced_ProductListing extends MageNative_NavigationActivity {
    /**
     * Filter and sort bars; tapping filtersection opens the filter screen, and tapping sortsection
     * opens the sort dialog built from sortby.
     */
    RelativeLayout filtersection, sortsection;
    LinearLayout categories, categories_second_section;
    /**
     * Replaced with a fresh instance each time the view is toggled: 2 spans for grid, 1 span for
     * list.
     */
    GridLayoutManager layoutManager;
    ImageView changeview;
    RelativeLayout changeviewsection;
    /**
     * cat_id is the category sent with every request. orderby_key stays empty until a sort option
     * is picked, and requestforsubcategories only adds "order-by" when it is non-empty.
     */
    String cat_id, orderby_key = "";
    RecyclerView products_recyclerview;
    /**
     * Accumulates products across pages; createsubcategories only appends to it, and only a new
     * sort choice replaces it with an empty list.
     */
    ArrayList<Ced_Data_Model> featureproductlist;
    HashMap<String, String> hashMap;
    ProductListing productListing;
    Ced_ProductList_RecyclerView_Adapter adapter;
    MageNative_SessionManagement session;
    LinearLayout sortbylayout;
    /**
     * Sort options keyed by server key, taken from the "order-by" object of the latest response
     * that had one; null until then, and the sort tap shows a toast instead of the dialog.
     */
    JSONObject sortby;
    boolean is_category_expand = false;
    boolean islistview = false;
    /**
     * current_page is 1-based and goes up by one per bottom-of-list scroll. checked_id is the
     * radio id of the chosen sort (0..n-1), with -1 meaning none, and it is kept so that reopening
     * the dialog shows the same choice.
     */
    int current_page = 1, checked_id = -1;
    /**
     * Set true when a response reports status false, which stops further page requests; a new sort
     * choice sets it back to false.
     */
    boolean isLoading = false;
    private Ced_NewLoader ced_newLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The navigation parent supplies the frame container, and the listing layout is inflated
        // into it, so every findViewById below must run after this inflate.
        ViewGroup contentFrameLayout = findViewById(R.id.MageNative_frame_container);
        LayoutInflater inflater = this.getLayoutInflater();
        inflater.inflate(R.layout.magenative_product_listing, contentFrameLayout, true);
        filtersection = findViewById(R.id.MageNative_filtersection);
        ced_newLoader = new Ced_NewLoader(this);
        sortsection = findViewById(R.id.MageNative_sortsection);
        products_recyclerview = findViewById(R.id.products);
        categories = findViewById(R.id.homepage_categories);
        categories_second_section = findViewById(R.id.homepage_categories_section2);
        hashMap = new HashMap<>();
        session = ((AnalyticsApplication) getApplication()).getSession();
        products_recyclerview.setHasFixedSize(true);
        products_recyclerview.setNestedScrollingEnabled(false);
        layoutManager = new GridLayoutManager(Ced_ProductListing.this, 2);
        layoutManager.setAutoMeasureEnabled(true);
        featureproductlist = new ArrayList<>();
        // The observer is registered before any request is made, so that even the first response
        // reaches checkstatus.
        productListing = ViewModelProviders.of(this).get(ProductListing.class);
        productListing.getData().observe(Ced_ProductListing.this, apirequest -> checkstatus(apirequest));
        products_recyclerview.setLayoutManager(layoutManager);
        changeviewsection = findViewById(R.id.MageNative_changeviewsection);
        changeview = findViewById(R.id.MageNative_changeview);
        cat_id = getIntent().getStringExtra("cat_id");
        // When launched from the filter screen, the category comes from the "catid" extra and the
        // price range from extras, and the request is sent directly. Otherwise the stored session
        // filter is cleared first, so requestforsubcategories builds a page-1 request without old
        // prices.
        if (getIntent().getStringExtra("fromfilter") != null && !getIntent().getStringExtra("fromfilter").isEmpty()) {
            current_page = 1;
            cat_id = getIntent().getStringExtra("catid");
            HashMap<String, String> map = new HashMap<>();
            map.put("category-id", getIntent().getStringExtra("catid"));
            if (getIntent().getStringExtra("minprice") != null && !getIntent().getStringExtra("maxprice").isEmpty()) {
                map.put("minprice", getIntent().getStringExtra("minprice"));
                map.put("maxprice", getIntent().getStringExtra("maxprice"));
                map.put("current_page", String.valueOf(current_page));
            }
            // Logged-in users send their customer id with every product request.
            if (session.islogin())
                map.put("user-id", session.getcustomer_id());
            productListing.getProductList(map, ced_newLoader);
        } else {
            session.clear_filter();
            requestforsubcategories();
            current_page = 1;
        }
        products_recyclerview.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView view, int dx, int dy) {
                super.onScrolled(view, dx, dy);
                Log.i("Scroll-", "" + view.canScrollVertically(1));
                // canScrollVertically(1) is false once the list cannot move further down. Each
                // such scroll event asks for the next page unless the end-of-results flag is set
                // or the loader still shows for a page that has not come back.
                if (!view.canScrollVertically(1)) {
                    if (!isLoading && !ced_newLoader.isShowing()) {
                        Log.i("Scroll", "" + view.canScrollVertically(1));
                        Log.i("Scroll", "" + isLoading);
                        current_page++;
                        requestforsubcategories();
                    }
                }
            }
        });
        changeviewsection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon always shows the mode the next tap switches to, so the list icon
                // appears in grid mode and the grid icon in list mode.
                if (islistview) {
                    layoutManager = new GridLayoutManager(Ced_ProductListing.this, 2);
                    layoutManager.setAutoMeasureEnabled(true);
                    products_recyclerview.setLayoutManager(layoutManager);
                    islistview = false;
                    changeview.setImageResource(R.drawable.list_icon);
                } else {
                    layoutManager = new GridLayoutManager(Ced_ProductListing.this, 1);
                    layoutManager.setAutoMeasureEnabled(true);
                    products_recyclerview.setLayoutManager(layoutManager);
                    islistview = true;
                    changeview.setImageResource(R.drawable.gridview);
                }
            }
        });
        filtersection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Ced_ProductListing.this, Ced_Filter_Activity.class);
                // A screen opened from the filter passes the filter's "catid" extra back on;
                // otherwise it passes the category this screen was opened with.
                if (getIntent().getStringExtra("fromfilter") != null && !getIntent().getStringExtra("fromfilter").isEmpty()) {
                    intent.putExtra("category_id", getIntent().getStringExtra("catid"));
                    Log.i("filtercatid", "if cat id" + getIntent().getStringExtra("catid"));
                } else {
                    intent.putExtra("category_id", cat_id);
                    Log.i("filtercatid", "else cat id" + cat_id);
                }

                startActivity(intent);
                overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
            }
        });
        sortsection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sortby != null && sortby.length() > 0) {
                    final Dialog dialog = new Dialog(Ced_ProductListing.this, R.style.PauseDialog);
                    // Reaches into the dialog's decor view to colour its title strip, then sets a
                    // white HTML title on it.
                    ViewGroup contentFrameLayout = (ViewGroup) dialog.getWindow().getDecorView();
                    ViewGroup viewGroup = (ViewGroup) contentFrameLayout.getChildAt(0);
                    View viewHeader = viewGroup.getChildAt(1);
                    viewHeader.setBackgroundColor(getResources().getColor(R.color.BLACK_444));
                    dialog.setTitle(Html.fromHtml("<font color='#ffffff'>" + getResources().getString(R.string.sorttype) + "</font>"));
                    LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View popupView = inflater.inflate(R.layout.magenative_custom_options_sort, null, false);
                    int drawabledef = Resources.getSystem().getIdentifier("btn_check_holo_light", "drawable", "android");
                    try {

                        Log.i("checkedid", "checked id" + checked_id);

                        sortbylayout = popupView.findViewById(R.id.sortbylayout);

                        RadioGroup radioGroup = new RadioGroup(Ced_ProductListing.this);

                        // One radio button per sort entry, with ids equal to their position in
                        // key-iteration order. For example, 3 entries give ids 0, 1 and 2, which
                        // is what checked_id stores.
                        final RadioButton rdbtn[] = new RadioButton[sortby.length()];

                        Iterator<String> iterator = sortby.keys();

                        // Maps each server key to the label actually shown, so that the listener
                        // below can find the key again from a button's text.
                        HashMap<String, String> sortby_hashmap = new HashMap<>();

                        int arr_count = 0;

                        while (iterator.hasNext()) {
                            String key = iterator.next();
                            String value = sortby.getString(key);
                            rdbtn[arr_count] = new RadioButton(Ced_ProductListing.this);
                            radioGroup.addView(rdbtn[arr_count]);
                            // The three known English labels are swapped for localized strings,
                            // and any other label is shown as sent. For example, "Price Low To
                            // High" under key "price" shows R.string.pricelowtohigh, and ("price",
                            // that string) is stored in sortby_hashmap.
                            if (value.equalsIgnoreCase("Order by Date")) {
                                rdbtn[arr_count].setText(getResources().getString(R.string.orderbydate));
                                sortby_hashmap.put(key, getResources().getString(R.string.orderbydate));
                            } else if (value.equalsIgnoreCase("Price High To Low")) {
                                rdbtn[arr_count].setText(getResources().getString(R.string.pricehightolow));
                                sortby_hashmap.put(key, getResources().getString(R.string.pricehightolow));
                            } else if (value.equalsIgnoreCase("Price Low To High")) {
                                rdbtn[arr_count].setText(getResources().getString(R.string.pricelowtohigh));
                                sortby_hashmap.put(key, getResources().getString(R.string.pricelowtohigh));
                            } else {
                                rdbtn[arr_count].setText(value);
                                sortby_hashmap.put(key, value);
                            }
                            rdbtn[arr_count].setId(arr_count);
                            rdbtn[arr_count].setTextColor(getResources().getColor(R.color.black));
                            rdbtn[arr_count].setButtonDrawable(drawabledef);
                            arr_count++;
                        }
                        sortbylayout.addView(radioGroup);

                        // The previous choice is restored before any listener is attached, so
                        // restoring it does not send a request.
                        if (checked_id != -1) {
                            radioGroup.check(checked_id);
                        }

                        for (int i = 0; i < sortby.length(); i++) {
                            final int finalI = i;
                            rdbtn[i].setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                @Override
                                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                    if (isChecked) {
                                        checked_id = finalI;
                                        // Finds the server key whose stored label equals the
                                        // checked button's text and uses it as orderby_key. If two
                                        // keys share a label, each match sends its own request.
                                        for (Map.Entry entry : sortby_hashmap.entrySet()) {

                                            if (rdbtn[finalI].getText().toString().equals(entry.getValue().toString())) {
                                                try {
                                                    orderby_key = entry.getKey().toString();
                                                    HashMap<String, String> map = new HashMap<>();
                                                    if (session.islogin())
                                                        map.put("user-id", session.getcustomer_id());
                                                    if (getIntent().getStringExtra("fromfilter") != null && !getIntent().getStringExtra("fromfilter").isEmpty()) {
                                                        map.put("category-id", getIntent().getStringExtra("catid"));
                                                        map.put("order-by", orderby_key);
                                                    } else {
                                                        map.put("category-id", cat_id);
                                                        map.put("order-by", orderby_key);
                                                    }
                                                    // The session's stored price range is kept when
                                                    // sorting, but only when both bounds are present.
                                                    if (session.minprice_for_filter() != null && session.maxprice_for_filter() != null) {
                                                        map.put("minprice", session.minprice_for_filter());
                                                        map.put("maxprice", session.maxprice_for_filter());
                                                    }
                                                    // Sorting starts a fresh result set at page 1 with
                                                    // paging re-enabled. The new empty list makes
                                                    // createsubcategories build a new adapter over only
                                                    // the sorted results.
                                                    current_page = 1;
                                                    isLoading = false;
                                                    featureproductlist = new ArrayList<>();
                                                    map.put("current_page", String.valueOf(current_page));
                                                    productListing.getProductList(map, ced_newLoader);
                                                    if (dialog.isShowing())
                                                        dialog.dismiss();
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }
                                    }
                                }
                            });
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    dialog.setContentView(popupView);
                    dialog.setCancelable(true);
                    dialog.show();
                } else {
                    Toast.makeText(Ced_ProductListing.this, "sorting not available", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Only SUCCESS responses are parsed; every other status is ignored here, and the loader passed
     * with the request is left to the view model.
     */
    private void checkstatus(Apirequest apirequest) {
        switch (apirequest.status) {
            case SUCCESS:
                createsubcategories(apirequest.data.toString());
                break;
            default:
                break;
        }
    }

    /**
     * Builds the request for the current page, used for the initial load and for each further
     * page. It always includes the category and page, includes the price range only when both
     * session bounds exist, includes order-by only once a sort was chosen, and includes user-id
     * for logged-in users.
     */
    public void requestforsubcategories() {
        HashMap<String, String> map = new HashMap<>();
        if (session.minprice_for_filter() != null && session.maxprice_for_filter() != null) {
            map.put("minprice", session.minprice_for_filter());
            map.put("maxprice", session.maxprice_for_filter());
        }
        map.put("category-id", cat_id);
        map.put("current_page", String.valueOf(current_page));

        if (!orderby_key.equals("")) {
            map.put("order-by", orderby_key);
        }

        if (session.islogin())
            map.put("user-id", session.getcustomer_id());
        productListing.getProductList(map, ced_newLoader);
    }

    /**
     * Parses one page of the response and appends its products. It also picks up the sort options,
     * and when status is false it sets isLoading so that no more pages are requested. Any parse
     * error is printed and stops the rest of the parsing, so products added before the bad entry
     * stay in the list.
     */
    public void createsubcategories(String response) {
        try {
            JSONObject object = new JSONObject(response);
            if (object.getBoolean("status")) {
                if (object.has("products")) {
                    Log.i("category page", " products");
                    JSONArray jsonArray = object.getJSONArray("products");
                    if (jsonArray.length() > 0) {
                        Log.i("category page", " products");
                        // A product without "is_in_stock" counts as in stock.
                        boolean is_in_stock = true;
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject innerObject = jsonArray.getJSONObject(i);
                            is_in_stock = !innerObject.has("is_in_stock") || innerObject.getBoolean("is_in_stock");

                            // Only "simple" and "variable" products are added; entries of any
                            // other type are skipped.
                            if (innerObject.getString("product_type").equals("simple")) {

                                // With "sale_price" present, product_price is passed as the
                                // model's second price. Without it "0" is passed, which the
                                // adapter receives in place of a sale price.
                                if (innerObject.has("sale_price")) {

                                    featureproductlist.add(new Ced_Data_Model(innerObject.getString("product_name"), innerObject.getString("product_image"), innerObject.getString("product_id"), innerObject.getString("regular_price"), innerObject.getString("product_price"), innerObject.getString("wishlist"), is_in_stock));
                                } else {
                                    featureproductlist.add(new Ced_Data_Model(innerObject.getString("product_name"), innerObject.getString("product_image"), innerObject.getString("product_id"), innerObject.getString("regular_price"), "0", innerObject.getString("wishlist"), is_in_stock));

                                }

                            } else if (innerObject.getString("product_type").equals("variable")) {
                                // Variable products get one display string instead of a numeric
                                // pair. With symbol "$", min "10" and max "20" it becomes "$10 -
                                // $20". With min and max both "20", sale true and equal regular
                                // bounds "25", it becomes "$25 - $20". Otherwise it is just "$20".
                                String currency_symbol = innerObject.getString("currency_symbol"), product_price_min = innerObject.getString("product_price_min"), product_price_max = innerObject.getString("product_price_max"), product_price_min_reg = innerObject.getString("product_price_min_reg"), product_price_max_reg = innerObject.getString("product_price_max_reg");
                                String price = "";
                                if (!product_price_min.equals(product_price_max)) {
                                    price = currency_symbol + product_price_min + " - " + currency_symbol + product_price_max;
                                } else {
                                    if (innerObject.getBoolean("sale") && product_price_min_reg.equals(product_price_max_reg)) {
                                        price = currency_symbol + product_price_max_reg + " - " + currency_symbol + product_price_min;
                                    } else {
                                        price = currency_symbol + product_price_min;
                                    }
                                }
                                featureproductlist.add(new Ced_Data_Model(innerObject.getString("product_name"), innerObject.getString("product_image"), innerObject.getString("product_id"), price, "0", innerObject.getString("wishlist"), is_in_stock));
                            }
                        }
                        // Page 1 gets a new adapter over the shared list, and later pages only
                        // notify, because the existing adapter already holds the same list object
                        // that was just appended to.
                        if (current_page == 1) {
                            adapter = new Ced_ProductList_RecyclerView_Adapter(this, featureproductlist, productListing);
                            products_recyclerview.setAdapter(adapter);
                        } else {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            } else {
                // A status-false reply, such as a page past the last one, is the end-of-results
                // signal that stops the scroll listener from paging.
                isLoading = true;
            }
            // Checked even when status is false, so any response carrying "order-by" refreshes the
            // sort options.
            if (object.has("order-by")) {
                sortby = object.getJSONObject("order-by");
            } else {
                Log.i("sortby", "no order by");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reveals a view by growing its height from 1 px to its measured height, and then switches it
     * to WRAP_CONTENT so it can resize freely afterwards.
     */
    public static void expand(final View v) {
        v.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        final int targetHeight = v.getMeasuredHeight();
        // Starting at 1 px while VISIBLE avoids showing the view at full height for one frame
        // before the animation starts.
        v.getLayoutParams().height = 1;
        v.setVisibility(View.VISIBLE);
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                v.getLayoutParams().height = interpolatedTime == 1
                        ? ViewGroup.LayoutParams.WRAP_CONTENT
                        : (int) (targetHeight * interpolatedTime);
                v.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        // The duration is one millisecond per dp of height. For example, 300 px at density 2.0
        // gives 150 ms.
        a.setDuration((int) (targetHeight / v.getContext().getResources().getDisplayMetrics().density));
        v.startAnimation(a);
    }

    /**
     * Shrinks a view linearly from its last measured height down to 0 and marks it GONE on the
     * final frame, so it stops taking layout space.
     */
    public static void collapse(final View v) {
        final int initialHeight = v.getMeasuredHeight();
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if (interpolatedTime == 1) {
                    v.setVisibility(View.GONE);
                } else {
                    // For example, an initialHeight of 200 at interpolatedTime 0.25 gives 200 - 50
                    // = 150 px.
                    v.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                    v.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        a.setDuration((int) (initialHeight / v.getContext().getResources().getDisplayMetrics().density));
        v.startAnimation(a);
    }
}
