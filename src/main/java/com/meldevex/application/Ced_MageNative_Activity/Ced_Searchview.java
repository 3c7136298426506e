/*
 * Shows search results as a paged product grid. Each request goes through Searchmodel, and its
 * LiveData passes every result to checkstatus and then to createsubcategories. Requests come from
 * onCreate for the first page, from the scroll listener for later pages, and from the sort dialog,
 * which starts again at page one. The parameter map is built from search_text, current_page,
 * orderby_key, the session's price filter and login. Parsed products are added to
 * featureproductlist. Sorting stays unavailable until a response has carried an "order-by" object.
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
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.meldevex.application.Ced_MageNative_CedSession.MageNative_SessionManagement;
import com.meldevex.application.Ced_MageNative_NavigationDrawer.Activity.MageNative_NavigationActivity;
import com.meldevex.application.Ced_MageNative_Network.Apirequest;
import com.meldevex.application.R;
import com.meldevex.application.viewmodel.ProductListing;
import com.meldevex.application.viewmodel.Searchmodel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Paging state lives in current_page and isLoading. isLoading becomes true only when a response
 * reports a false status, and picking a sort sets it back to false.
 */
public class Ced_Searchview extends MageNative_NavigationActivity {
    /**
     * Holds every product parsed so far across pages. The adapter is built on this list, so after
     * a sort both a fresh list and a fresh adapter are used.
     */
    ArrayList<Ced_Data_Model> featureproductlist;
    Ced_ProductList_RecyclerView_Adapter adapter;
    RecyclerView products_recyclerview;
    /**
     * Page number sent as current_page. It starts at 1, only the scroll listener raises it, and a
     * sort puts it back to 1.
     */
    int current_page = 1;
    boolean isLoading = false, is_category_expand = false, islistview = false;
    GridLayoutManager layoutManager;
    /**
     * orderby_key stays empty until a sort option is picked. From then on requestforsubcategories
     * sends it as order-by for every later page.
     */
    String search_text = "", orderby_key = "";
    ImageView changeview;
    RelativeLayout changeviewsection, filtersection, sortsection;
    HashMap<String, String> hashMap;
    /**
     * Maps sort option keys to their labels, taken from the order-by object of the latest response
     * that had one. It is null until then.
     */
    JSONObject sortby;
    LinearLayout sortbylayout;
    MageNative_SessionManagement session;
    /**
     * Index of the chosen sort radio button, kept across dialog openings so the last choice shows
     * as checked. -1 means nothing has been chosen.
     */
    int checked_id = -1;
    private Ced_NewLoader ced_newLoader;
    private Searchmodel searchmodel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewGroup viewGroup = (ViewGroup) findViewById(R.id.MageNative_frame_container);
        getLayoutInflater().inflate(R.layout.magenative_product_listing, viewGroup, true);

        filtersection = (RelativeLayout) findViewById(R.id.MageNative_filtersection);
        sortsection = (RelativeLayout) findViewById(R.id.MageNative_sortsection);
        products_recyclerview = (RecyclerView) findViewById(R.id.products);
        hashMap = new HashMap<>();

        ced_newLoader = new Ced_NewLoader(this);
        session = ((AnalyticsApplication) getApplication()).getSession();
        products_recyclerview.setHasFixedSize(true);
        // Two columns is the grid view; the change-view toggle swaps between this and a one-column
        // manager.
        layoutManager = new GridLayoutManager(
                this,
                2
        );
        layoutManager.setAutoMeasureEnabled(true);
        LinearLayout sortingsection = (LinearLayout) findViewById(R.id.MageNative_sortingsection);
        sortingsection.setVisibility(View.GONE);
        TextView linebelowsorting = (TextView) findViewById(R.id.MageNative_linebelowsorting);
        linebelowsorting.setVisibility(View.GONE);
        // search_text first comes from the ID extra. The filter branch below overwrites it with
        // the search_text extra.
        search_text = getIntent().getStringExtra("ID");
        featureproductlist = new ArrayList<>();
        products_recyclerview.setLayoutManager(layoutManager);

        changeviewsection = (RelativeLayout) findViewById(R.id.MageNative_changeviewsection);
        changeview = (ImageView) findViewById(R.id.MageNative_changeview);
        searchmodel = ViewModelProviders.of(this).get(Searchmodel.class);
        // observe ties the observer to this activity's lifecycle, so posted results reach
        // checkstatus only while the activity is active.
        searchmodel.getData().observe(this, this::checkstatus);
        // Arriving from the filter screen, the query and price range come from the intent. This
        // first request sends no current_page, and current_page stays 1, so its response builds a
        // new adapter.
        if (getIntent().getStringExtra("fromsearchfilter") != null && !getIntent().getStringExtra("fromsearchfilter").isEmpty()) {
            HashMap<String, String> hashMap = new HashMap<>();
            search_text = getIntent().getStringExtra("search_text");
            hashMap.put("search", getIntent().getStringExtra("search_text"));
            if (getIntent().getStringExtra("minprice") != null && !getIntent().getStringExtra("maxprice").isEmpty()) {
                hashMap.put("minprice", getIntent().getStringExtra("minprice"));
                hashMap.put("maxprice", getIntent().getStringExtra("maxprice"));
            }
            searchmodel.getProducts(hashMap, ced_newLoader);

        } else {
            session.clear_filter();
            requestforsubcategories();
            current_page = 1;
        }
        products_recyclerview.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                // At the end of the list the next page is asked for, until a page comes back empty,
                // but not while the loader still shows for a page that has not come back.
                if (!view.canScrollVertically(1) && !isLoading && !ced_newLoader.isShowing()) {
                    // Example: once page 3 has loaded and the list sits at its bottom,
                    // current_page becomes 4. requestforsubcategories then sends current_page=4
                    // with the same search, order and price filter.
                    current_page++;
                    requestforsubcategories();
                }
            }
        });
        changeviewsection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // islistview records the current mode. Each tap builds a manager with the other
                // span count (2 for grid, 1 for list) and switches the icon to the mode the next
                // tap would give.
                if (islistview) {
                    layoutManager = new GridLayoutManager(
                            Ced_Searchview.this,
                            2
                    );
                    layoutManager.setAutoMeasureEnabled(true);
                    products_recyclerview.setLayoutManager(layoutManager);
                    islistview = false;
                    changeview.setImageResource(R.drawable.list_icon);
                } else {
                    layoutManager = new GridLayoutManager(
                            Ced_Searchview.this,
                            1
                    );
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
                Intent intent = new Intent(Ced_Searchview.this, Ced_SearchFilter_Activity.class);
                // Only the query text is passed to the filter screen, and this activity stays on
                // the back stack.
                intent.putExtra("searchtext", search_text);
                startActivity(intent);
                overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
            }
        });
        sortsection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sorting needs a non-empty order-by object from some response; until one has
                // arrived, only a toast is shown.
                if (sortby != null && sortby.length() > 0) {
                    final HashMap<String, String> sortby_hashmap;
                    // One button per sort option. The while loop below fills exactly
                    // sortby.length() slots, because keys() yields each key once.
                    final RadioButton[] rdbtn = new RadioButton[sortby.length()];
                    final Dialog sortlistdialog = new Dialog(
                            Ced_Searchview.this,
                            R.style.PauseDialog
                    );
                    // colour the dialog's title area
                    ViewGroup vg = (ViewGroup) sortlistdialog.getWindow().getDecorView();
                    ViewGroup vp = (ViewGroup) vg.getChildAt(0);
                    vp.getChildAt(1).setBackgroundColor(getResources().getColor(R.color.BLACK_444));

                    String title = "<font color='#ffffff'>" + getResources().getString(R.string.sorttype) + "</font>";
                    sortlistdialog.setTitle(Html.fromHtml(title));
                    LayoutInflater inflater = (LayoutInflater) Ced_Searchview.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                    View view = inflater.inflate(R.layout.magenative_custom_options_sort, null, false);
                    // Looks up the platform's btn_check_holo_light drawable by name; getIdentifier
                    // returns 0 when no such resource exists.
                    int checked_drawable_id = Resources.getSystem().getIdentifier("btn_check_holo_light", "drawable", "android");
                    try {
                        Log.i("checkedid", "checked id" + checked_id);
                        sortbylayout = (LinearLayout) view.findViewById(R.id.sortbylayout);
                        RadioGroup radioGroup = new RadioGroup(Ced_Searchview.this);
                        Iterator<String> iterator = sortby.keys();
                        // Maps each option key to its label, so a checked button's text can be
                        // turned back into the key sent as order-by.
                        sortby_hashmap = new HashMap<>();
                        int j = 0;
                        while (iterator.hasNext()) {
                            String key = iterator.next();
                            String value = sortby.getString(key);
                            rdbtn[j] = new RadioButton(Ced_Searchview.this);
                            radioGroup.addView(rdbtn[j]);
                            rdbtn[j].setText(value);
                            // Button ids are the option indexes 0..n-1, which is what lets
                            // checked_id be passed straight to radioGroup.check.
                            rdbtn[j].setId(j);
                            rdbtn[j].setTextColor(getResources().getColor(R.color.black));
                            rdbtn[j].setButtonDrawable(checked_drawable_id);
                            j++;
                            sortby_hashmap.put(key, value);
                        }
                        sortbylayout.addView(radioGroup);
                        // The saved choice is checked before any listener is attached, so
                        // reopening the dialog does not send a new request.
                        if (checked_id != -1) {
                            radioGroup.check(checked_id);
                        }
                        for (int i = 0; i < sortby.length(); i++) {
                            final int finali = i;
                            rdbtn[i].setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                @Override
                                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                    if (isChecked) {
                                        // The key is found by matching the button's label against
                                        // the map's values. A label shared by two keys matches,
                                        // and requests, once per key, and orderby_key ends on the
                                        // last one iterated.
                                        checked_id = finali;
                                        Set<Map.Entry<String, String>> hashmapset = sortby_hashmap.entrySet();
                                        for (Map.Entry m : hashmapset) {

                                            if (rdbtn[finali].getText().toString().equals(m.getValue().toString())) {
                                                try {
                                                    orderby_key = m.getKey().toString();

                                                    HashMap<String, String> hashMap = new HashMap<>();
                                                    if (session.islogin())
                                                        hashMap.put("user-id", session.getcustomer_id());

                                                    // Filter-screen searches keep using the intent's
                                                    // search_text; other searches send the search_text
                                                    // field.
                                                    if (getIntent().getStringExtra("fromsearchfilter") != null && !getIntent().getStringExtra("fromsearchfilter").isEmpty()) {
                                                        hashMap.put("search", getIntent().getStringExtra("search_text"));
                                                        hashMap.put("order-by", orderby_key);
                                                    } else {
                                                        hashMap.put("search", search_text);
                                                        hashMap.put("order-by", orderby_key);
                                                    }
                                                    // The price range is added only when the session
                                                    // holds both ends.
                                                    if (session.minprice_for_filter() != null && session.maxprice_for_filter() != null) {
                                                        hashMap.put("minprice", session.minprice_for_filter());
                                                        hashMap.put("maxprice", session.maxprice_for_filter());
                                                    }
                                                    // A sort starts over: page 1, paging enabled again,
                                                    // and a fresh list. The page-1 response then builds
                                                    // a new adapter on that list instead of appending to
                                                    // the old results.
                                                    current_page = 1;
                                                    isLoading = false;
                                                    featureproductlist = new ArrayList<>();
                                                    hashMap.put("current_page", String.valueOf(current_page));
                                                    searchmodel.getProducts(hashMap, ced_newLoader);
                                                    if (sortlistdialog.isShowing()) {
                                                        sortlistdialog.dismiss();
                                                    }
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
                    // The dialog is shown even if building the buttons threw, since the catch
                    // above only logs.
                    sortlistdialog.setContentView(view);
                    sortlistdialog.setCancelable(true);
                    sortlistdialog.show();
                } else {
                    Toast.makeText(Ced_Searchview.this, "sorting not available", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Builds the request for current_page from the fields and the session. Example: search_text
     * "shoe", current_page 2, orderby_key "price", logged out and no price filter gives
     * search=shoe, current_page=2, order-by=price.
     */
    public void requestforsubcategories() {
        HashMap<String, String> hashMap = new HashMap<>();
        if (session.minprice_for_filter() != null && session.maxprice_for_filter() != null) {
            hashMap.put("minprice", session.minprice_for_filter());
            hashMap.put("maxprice", session.maxprice_for_filter());
        }
        hashMap.put("search", search_text);
        hashMap.put("current_page", String.valueOf(current_page));
        // An empty key means no sort was picked, so order-by is left out.
        if (!orderby_key.equals(""))
            hashMap.put("order-by", orderby_key);
        if (session.islogin())
            hashMap.put("user-id", session.getcustomer_id());
        searchmodel.getProducts(hashMap, ced_newLoader);
    }

    /**
     * Only SUCCESS results are parsed; any other status leaves the list as it was.
     */
    private void checkstatus(Apirequest dataModel) {
        switch (dataModel.status) {

            case SUCCESS:
                // dataModel.data is turned into text with toString and parsed again as a JSON
                // object.
                createsubcategories(dataModel.data.toString());
                break;
            default:
                break;

        }
    }

    /**
     * Parses one page of results and appends its products. A false status is taken as the end of
     * paging.
     */
    public void createsubcategories(String response) {

        try {

            JSONObject jsonObject = new JSONObject(response);

            if (jsonObject.getBoolean("status")) {
                // Only variable products set currency_string, and it prefixes their prices; simple
                // products' prices are used as sent.
                String currency_string = "";
                if (jsonObject.has("products")) {
                    Log.i("category page", " products");

                    JSONArray jsonArray = jsonObject.getJSONArray("products");
                    // A product without "is_in_stock" counts as in stock.
                    boolean is_in_stock = true;
                    if (jsonArray.length() > 0) {
                        Log.i("category page", " products");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject data = jsonArray.getJSONObject(i);
                            is_in_stock = !data.has("is_in_stock") || data.getBoolean("is_in_stock");

                            // Products whose type is neither simple nor variable are skipped.
                            if (data.getString("product_type").equals("simple")) {

                                // For simple products the second price is product_price when
                                // sale_price is present, and "0" otherwise.
                                if (data.has("sale_price")) {
                                    featureproductlist.add(new Ced_Data_Model(
                                            data.getString("product_name"),
                                            data.getString("product_image"),
                                            data.getString("product_id"),
                                            data.getString("regular_price"),
                                            data.getString("product_price"),
                                            data.getString("wishlist"),
                                            is_in_stock
                                    ));
                                } else {
                                    featureproductlist.add(new Ced_Data_Model(
                                                    data.getString("product_name"),
                                                    data.getString("product_image"),
                                                    data.getString("product_id"),
                                                    data.getString("regular_price"),
                                                    "0",
                                                    data.getString("wishlist"),
                                                    is_in_stock
                                            )
                                    );
                                }

                            } else if (data.getString("product_type").equals("variable")) {
                                 currency_string = data.getString("currency_symbol");
                                String product_price_min = data.getString("product_price_min");
                                String product_price_max = data.getString("product_price_max");
                                String product_price_min_reg = data.getString("product_price_min_reg");
                                String product_price_max_reg = data.getString("product_price_max_reg");
                                // A variable product with a price range puts the max in the first
                                // price slot and the min in the second, each prefixed with the
                                // currency. Example: currency "$", min "10", max "25" gives "$25"
                                // and "$10".
                                if (!product_price_min.equals(product_price_max)) {
                                    featureproductlist.add(new Ced_Data_Model(
                                            data.getString("product_name"),
                                            data.getString("product_image"),
                                            data.getString("product_id"),
                                            currency_string + product_price_max,
                                            currency_string + product_price_min,
                                            data.getString("wishlist"),
                                            is_in_stock
                                    ));
                                } else if (data.getBoolean("sale") && product_price_min_reg.equals(product_price_max_reg)) {
                                    featureproductlist.add(new Ced_Data_Model(
                                            data.getString("product_name"),
                                            data.getString("product_image"),
                                            data.getString("product_id"),
                                            currency_string + product_price_max_reg,
                                            currency_string + product_price_min,
                                            data.getString("wishlist"),
                                            is_in_stock
                                    ));
                                } else {
                                    featureproductlist.add(new Ced_Data_Model(
                                            data.getString("product_name"),
                                            data.getString("product_image"),
                                            data.getString("product_id"),
                                            currency_string + product_price_min,
                                            "0",
                                            data.getString("wishlist"),
                                            is_in_stock
                                    ));
                                }
                            }
                        }

                        // Page 1 gets a new adapter bound to the current list. Later pages only
                        // notify, because they were appended to the list the adapter already
                        // holds. An empty products array changes neither.
                        if (current_page == 1) {
                            ProductListing data = ViewModelProviders.of(this).get(ProductListing.class);
                            adapter = new Ced_ProductList_RecyclerView_Adapter(this, featureproductlist, data);
                            products_recyclerview.setAdapter(adapter);
                        } else {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }

            } else {
                // A false status stops the scroll listener from asking for more pages until a sort
                // resets isLoading.
                isLoading = true;
            }

            // The sort options are refreshed from any response that carries them, whatever its
            // status.
            if (jsonObject.has("order-by")) {
                 sortby = jsonObject.getJSONObject("order-by");
            } else {
                Log.i("sortby", "no order by");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
