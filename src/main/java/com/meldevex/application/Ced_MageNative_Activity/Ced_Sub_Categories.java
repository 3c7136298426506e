/*
 * Shows one store category: its name, a three-per-row grid of subcategories that open deeper
 * category screens or product listings, and a two-column product grid loaded page by page.
 * onCreate sends the first request through the ProductListing view model with the category id and
 * page 1. Each response comes back through the observed data into checkstatus and then
 * createsubcategories, which parses the JSON and builds the views. Scrolling the NestedScrollView
 * near its bottom raises current_page in the shared hashMap and requests the next page, gated by
 * isLoading. The scroll field tells the parser whether products form the first adapter or extend
 * the existing adapter's list, and expand and collapse animate the extra category rows built by
 * createcategories.
 */
package com.meldevex.application.Ced_MageNative_Activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.widget.NestedScrollView;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.meldevex.application.Ced_MageNative_NavigationDrawer.Activity.MageNative_NavigationActivity;
import com.meldevex.application.Ced_MageNative_Network.Apirequest;
import com.meldevex.application.R;
import com.meldevex.application.viewmodel.ProductListing;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ScrollViewListener so that a ScrollViewExt that reports to this activity gets paging
 * through onScrollChanged, beside the listener set on the NestedScrollView in onCreate.
 */
public class Ced_Sub_Categories extends MageNative_NavigationActivity implements ScrollViewListener
{
    TextView cat_title, category_id;
    LinearLayout categories_second_section, sub_cat_layout;
    LinearLayout categories;
    /**
     * Read from the "cat_id" intent extra and sent as "category-id" with every request; it is null
     * if the extra is missing, and it is never reassigned afterwards.
     */
    String cat_id = "";
    /**
     * Request parameters shared by the first request and every next-page request; only the
     * "current_page" entry is rewritten, as a string such as "2".
     */
    HashMap<String, String> hashMap;
    ViewGroup content;
    RecyclerView productrecycler;
    GridLayoutManager layoutManager;
    /**
     * Products parsed from the first page; the first adapter is built on this list.
     */
    ArrayList<Ced_Data_Model> products_arraylist;
    Ced_ProductList_RecyclerView_Adapter adapter;
    /**
     * True while the extra category section is open; flipped by the expand button's click handler.
     */
    boolean is_category_expand = false;
    private ProductListing productListing;
    /**
     * True means another page may be requested: set after a page that had products, or after a
     * failed later page, and cleared once the NestedScrollView listener sends a request or a page
     * comes back empty.
     */
    boolean isLoading = false;
    /**
     * Number of the page last requested; raised before each next-page request and lowered again if
     * that request fails.
     */
    int current_page = 1;
    /**
     * "firstattempt" until the first scroll-triggered request, then "scroll" for the rest of the
     * screen's life; the parser uses it to choose the target list and to decide whether to show
     * the no-product toast.
     */
    private String scroll = "";
    private Ced_NewLoader ced_newLoader;
    NestedScrollView category_scrollview;

    /**
     * Threshold in pixels for the net scroll sum kept in totalScrollDistance, applied in both
     * directions.
     */
    private static final int SCROLL_DISTANCE = 35;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen's layout is inflated into the navigation activity's frame container, so it
        // appears inside the drawer screen rather than replacing it.
        content = findViewById(R.id.MageNative_frame_container);
        getLayoutInflater().inflate(R.layout.activity_subcategories, content, true);
        hashMap = new HashMap<>();
        ced_newLoader = new Ced_NewLoader(this);
        cat_id = getIntent().getStringExtra("cat_id");
        hashMap.put("category-id", cat_id);
        hashMap.put("current_page",String.valueOf(current_page));
        sub_cat_layout = findViewById(R.id.sub_cat_layout);
        cat_title = findViewById(R.id.cat_title);
        category_id = findViewById(R.id.cat_id);
        categories = findViewById(R.id.homepage_categories);
        productrecycler = findViewById(R.id.products);
        categories_second_section =  findViewById(R.id.homepage_categories_section2);
        category_scrollview = findViewById(R.id.scroll);
        // With nested scrolling off and auto-measure on, the grid lays out all its rows inside the
        // outer NestedScrollView, which does the scrolling and so drives the paging.
        productrecycler.setHasFixedSize(true);
        productrecycler.setNestedScrollingEnabled(false);
        layoutManager = new GridLayoutManager(Ced_Sub_Categories.this,2);
        layoutManager.setAutoMeasureEnabled(true);
        productrecycler.setLayoutManager(layoutManager);
        products_arraylist = new ArrayList<>();
        category_scrollview.setNestedScrollingEnabled(false);
        productListing = ViewModelProviders
                .of(this)
                .get(ProductListing.class);
        // Every status change of the request data, success or error, is handed to checkstatus;
        // observing with this activity as owner stops delivery once it is destroyed.
        productListing.getData()
                .observe(this, this::checkstatus);

        category_scrollview.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {

            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY)
            {
                // Pixels left between the visible bottom and the end of the content, e.g. last
                // child bottom 2400, view height 800 and scrollY 1580 give 20, which is within the
                // 30 pixel margin and triggers a load.
                int difference = (v.getChildAt(v.getChildCount() - 1).getBottom() - (v.getHeight() +v.getScrollY()));
                Log.i("difference","out"+difference);
                if (difference <= 30) {
                    // Requests go out only when isLoading is set, so at most one next-page request
                    // is sent per page that came back with products.
                    if (isLoading) {
                        current_page++;
                        hashMap.put("current_page",String.valueOf(current_page));
                        scroll = "scroll";
                        productListing.getProductList(hashMap, ced_newLoader);
                        // Cleared right after sending, so further scroll events near the bottom,
                        // which keep arriving before the response, do not request yet another
                        // page.
                        isLoading = false;
                    }
                }
                else {
                    Log.i("UPDRIECTION1","out"+difference);
                }

                Log.i("isscrolling","scrolled");
                // Vertical movement of this event; nonzero deltas are summed into
                // totalScrollDistance, and the sum is reset at the start of the next event once it
                // passes 35 pixels either way, e.g. deltas 20 and 20 give 40, reset to 0 on the
                // following event.
                int scrollDelta = scrollY - oldScrollY;

                if (totalScrollDistance > SCROLL_DISTANCE) {
                    totalScrollDistance = 0;
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {

                        }
                    }, 2000);

                } else if (totalScrollDistance < -SCROLL_DISTANCE) {
                    totalScrollDistance = 0;
                }

                if ((scrollDelta > 0) || (scrollDelta < 0))
                {
                    totalScrollDistance += scrollDelta;
                }
            }
        });

        // Marks the pending request as the first page, so its products build the first adapter.
        scroll = "firstattempt";
        productListing.getProductList(hashMap,ced_newLoader);
    }

    /**
     * Successful responses fill the screen; a failed later page is asked for again at the next
     * scroll to the end.
     */
    private void checkstatus(Apirequest apirequest) {
        // Only SUCCESS and ERROR are acted on; any other status leaves the screen and the paging
        // state untouched.
        switch (apirequest.status){
            case SUCCESS:
                String data = apirequest.data.toString();
                createsubcategories(data);
                break;
            case ERROR:
                // A failure on page 1 leaves isLoading false, so scrolling never asks for more
                // pages; a failed page 3 sets current_page back to 2, so the next request is for
                // page 3 again.
                if (current_page > 1) {
                    current_page--;
                    isLoading = true;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Parses one page of the category response and updates the screen: title, a subcategory grid
     * built at most once, and simple and variable products added to the grid. A response with a
     * false "status" changes nothing; a missing key throws JSONException, which is logged and ends
     * parsing at that point, leaving isLoading as it was and any products already added unshown
     * until a later page rebinds the list.
     */
    public void createsubcategories(String data)
    {
        try {
            JSONObject jsonObject = new JSONObject(data);
            if(jsonObject.getBoolean("status")) {

                String catname = jsonObject.getString("cat_name");
                // Names arrive HTML-escaped, so "&amp;" is cut down to "&". Example: "Bath &amp;
                // Body" becomes "Bath & Body".
                if(catname.contains("amp;")){
                    catname = catname.replace("amp;","");
                }
                // Title and id shown come from this screen's own cat_id, not from the response.
                String wholecatid = cat_id;

                Log.i("newsubcat","cat_name "+catname +" term id "+ wholecatid);
                cat_title.setText(catname);
                // The id is kept in a TextView so the title's click handler can read it back when
                // tapped.
                category_id.setText(wholecatid);
                // Tapping the title opens the product listing for the current category.
                cat_title.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Intent productlistingintent = new Intent(Ced_Sub_Categories.this, Ced_ProductListing.class);
                        productlistingintent.putExtra("cat_id", category_id.getText().toString());
                        startActivity(productlistingintent);
                    }
                });

                if(jsonObject.has("subcategories")) {

                    JSONArray categories = jsonObject.getJSONArray("subcategories");
                    int catlength = categories.length();

                    if (catlength > 0) {
                        // The grid is built only while the layout is empty, so the subcategories
                        // of later pages are not added a second time.
                        if(sub_cat_layout.getChildCount()==0) {

                            LinearLayout childlayout = new LinearLayout(this);
                            childlayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                    LinearLayout.LayoutParams.WRAP_CONTENT));
                            childlayout.setOrientation(LinearLayout.HORIZONTAL);
                            childlayout.setWeightSum(3.0f);
                            // Index that closes the current row of three, raised by 3 after each
                            // full row; with 5 subcategories, indices 0 to 2 close the first row
                            // at i equal to 2, and indices 3 and 4 are closed by the last-item
                            // branch at i equal to 4.
                            int nextObjectWillbeNewRow = 2;
                            Log.i("REpo", "catlength " + catlength);
                            for (int i = 0; i < catlength; i++) {

                                JSONObject subcategory = categories.getJSONObject(i);
                                View customView = View.inflate(this, R.layout.magenative_subcategory, null);
                                // Width 0 with weight 1 in a weight sum of 3 gives each
                                // subcategory a third of the row.
                                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
                                RelativeLayout category_layout = (RelativeLayout) customView.findViewById(R.id.category_layout);
                                TextView mager_title = (TextView) customView.findViewById(R.id.MageNative_title);
                                TextView mager_id =  customView.findViewById(R.id.MageNative_id);
                                TextView mager_haschild = (TextView) customView.findViewById(R.id.MageNative_haschild);
                                String categoryname = subcategory.getString("name");
                                if(categoryname.contains("amp;")){
                                    categoryname = categoryname.replace("amp;","");
                                }
                                mager_title.setText(categoryname);
                                mager_id.setText(subcategory.getString("term_id"));
                                // has_child is kept as the text "true" or "false", which the click
                                // handler compares against.
                                mager_haschild.setText(String.valueOf(subcategory.getBoolean("has_child")));
                                category_layout.setLayoutParams(params);
                                childlayout.addView(category_layout);
                                if (i == nextObjectWillbeNewRow) {

                                    sub_cat_layout.addView(childlayout);
                                    nextObjectWillbeNewRow += 3;
                                    childlayout = new LinearLayout(this);
                                    // Later rows get only the weight sum; a LinearLayout's default
                                    // orientation is horizontal, so cells still line up side by
                                    // side.
                                    childlayout.setWeightSum(3.0f);
                                } else if ((i + 1) == catlength) {

                                    // Adds a last, partial row; when the count is a multiple of 3
                                    // the branch above has already added the row, so it is not
                                    // added twice.
                                    sub_cat_layout.addView(childlayout);
                                }

                                category_layout.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                        // A subcategory with children opens another instance of
                                        // this screen one level deeper; one without children opens
                                        // its product listing.
                                        if (mager_haschild.getText().toString().equals("true")) {

                                            Intent subcatIntent = new Intent(Ced_Sub_Categories.this, Ced_Sub_Categories.class);
                                            subcatIntent.putExtra("cat_id", mager_id.getText().toString());
                                            startActivity(subcatIntent);
                                            overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
                                        } else {

                                            Intent subcatIntent = new Intent(Ced_Sub_Categories.this, Ced_ProductListing.class);
                                            subcatIntent.putExtra("cat_id", mager_id.getText().toString());
                                            startActivity(subcatIntent);
                                            overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
                                        }
                                    }
                                });
                            }
                        }
                    }
                }

                if(jsonObject.has("products")){
                    Log.i("category page"," products");
                    // Each product becomes a Ced_Data_Model with name, image, id, two price
                    // strings, wishlist flag and stock flag.
                    JSONArray products = jsonObject.getJSONArray("products");
                    if(products.length() > 0){
                        Log.i("category page"," products");
                        // A product without "is_in_stock" counts as in stock.
                        boolean is_in_stock = true;
                        // Only products of type "simple" or "variable" are added; any other type
                        // is skipped without error.
                        for(int i=0;i<products.length();i++){
                            JSONObject product = products.getJSONObject(i);
                            // False only when "is_in_stock" is present and false.
                            is_in_stock = !product.has("is_in_stock") || product.getBoolean("is_in_stock");
                            if(product.getString("product_type").equals("simple")){

                                // First-page products go into products_arraylist; later pages
                                // append to the current adapter's featurelist, which exists
                                // because paging only starts after a page with products has
                                // created an adapter.
                                if(scroll.equals("firstattempt")){
                                    // The presence of "sale_price" decides whether "product_price"
                                    // is passed as the second price or "0" is passed instead.
                                    if(product.has("sale_price")){
                                        products_arraylist.add(new Ced_Data_Model(product.getString("product_name"),product.getString("product_image"),product.getString("product_id"),product.getString("regular_price"),product.getString("product_price"),product.getString("wishlist"),is_in_stock));
                                    }
                                    else
                                    {
                                        products_arraylist.add(new Ced_Data_Model(product.getString("product_name"),product.getString("product_image"),product.getString("product_id"),product.getString("regular_price"),"0",product.getString("wishlist"),is_in_stock));
                                    }

                                }
                                else
                                {
                                    if(product.has("sale_price")){
                                        adapter.featurelist.add(new Ced_Data_Model(product.getString("product_name"),product.getString("product_image"),product.getString("product_id"),product.getString("regular_price"),product.getString("product_price"),product.getString("wishlist"),is_in_stock));
                                    }
                                    else
                                    {
                                        adapter.featurelist.add(new Ced_Data_Model(product.getString("product_name"),product.getString("product_image"),product.getString("product_id"),product.getString("regular_price"),"0",product.getString("wishlist"),is_in_stock));
                                    }
                                }
                            }
                            else if(product.getString("product_type").equals("variable"))
                            {
                                // A variable product gets one display string built from its price
                                // bounds and currency symbol, which goes into the first price
                                // slot.
                                String currency_symbol = product.getString("currency_symbol");
                                String price_min = product.getString("product_price_min");
                                String price_max = product.getString("product_price_max");
                                String price_min_reg = product.getString("product_price_min_reg");
                                String price_max_reg = product.getString("product_price_max_reg");

                                String price = "";
                                // Different bounds give a range, e.g. symbol "$", min "10" and max
                                // "20" give "$10 - $20".
                                if (!price_min.equals(price_max)) {
                                    price = currency_symbol + price_min + " - " + currency_symbol + price_max;
                                }
                                else {
                                    // Equal bounds on a sale item with equal regular bounds show
                                    // the regular price first, then the sale price, e.g. "$25 -
                                    // $20".
                                    if (product.getBoolean("sale") && price_min_reg.equals(price_max_reg)) {
                                        price = currency_symbol + price_max_reg + " - " + currency_symbol + price_min;
                                    }
                                    else {
                                        // Otherwise a single price such as "$20" is shown.
                                        price = currency_symbol + price_min;
                                    }
                                }
                                if(scroll.equals("firstattempt")){
                                    products_arraylist.add(new Ced_Data_Model(product.getString("product_name"),product.getString("product_image"),product.getString("product_id"),price,"0",product.getString("wishlist"),is_in_stock));
                                }
                                else {
                                    adapter.featurelist.add(new Ced_Data_Model(product.getString("product_name"),product.getString("product_image"),product.getString("product_id"),price,"0",product.getString("wishlist"),is_in_stock));
                                }
                            }
                        }
                        // The grid is rebound to a new adapter after each page; for later pages
                        // the new adapter is built on the list just extended.
                        if(scroll.equals("firstattempt")){
                            adapter = new Ced_ProductList_RecyclerView_Adapter(this, products_arraylist,productListing);
                            productrecycler.setAdapter(adapter);
                        }
                        if(scroll.equals("scroll")) {
                            adapter = new Ced_ProductList_RecyclerView_Adapter(this, adapter.featurelist,productListing);
                            productrecycler.setAdapter(adapter);
                        }
                        adapter.notifyDataSetChanged();
                        // A page with products allows the next scroll to the bottom to request one
                        // more page.
                        isLoading = true;
                    }
                    else
                    {
                        // An empty products array means no more pages, so paging stops.
                        isLoading = false;
                    }
                }
                else
                {
                    // A response without "products" shows the no-product message only for the
                    // first page; later pages just stop paging.
                    if(scroll.equals("firstattempt")){
                        Toast.makeText(this,getResources().getString(R.string.noproduct),Toast.LENGTH_LONG).show();
                    }
                    isLoading = false;
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Builds a category strip from a response whose "status" string is "success" and whose
     * data.categories entries carry image, name, id and has_child. The first three categories
     * share the top row in categories, with an expand button when there are more than three; the
     * rest go in rows into categories_second_section, which the button slides open and shut. A
     * JSON error is passed to the caller.
     */
    private void createcategories(String data) throws JSONException {
        JSONObject jsonObject = new JSONObject(data);
        if (jsonObject.getString("status").equals("success")) {
            JSONObject json_data = jsonObject.getJSONObject("data");
            JSONArray category_list = json_data.getJSONArray("categories");
            if (category_list.length() > 0) {

                ArrayList<LinearLayout> linearLayouts = new ArrayList<>();
                LinearLayout childlayout = new LinearLayout(this);
                childlayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));
                childlayout.setOrientation(LinearLayout.HORIZONTAL);
                // Weight sum 4 so three category cells and the expand button each take a quarter
                // of the row.
                childlayout.setWeightSum(4.0f);
                ImageView plus_button = new ImageView(this);
                ImageView imageView = new ImageView(this);
                int i = 0;
                while (i < category_list.length()) {

                    JSONObject category = category_list.getJSONObject(i);

                    View customView = View.inflate(this, R.layout.magenative_homepage_category, null);

                    LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);

                    RelativeLayout category_layout = (RelativeLayout) customView.findViewById(R.id.category_layout);
                    ImageView mager_image = (ImageView) customView.findViewById(R.id.MageNative_image);
                    TextView mager_title = (TextView) customView.findViewById(R.id.MageNative_title);
                    TextView mager_id =  customView.findViewById(R.id.MageNative_id);
                    TextView mager_haschild = (TextView) customView.findViewById(R.id.MageNative_haschild);

                    // Glide loads each image circle-cropped, showing the placeholder while loading
                    // and when loading fails.
                    Glide.with(this)
                            .asBitmap()
                            .load(category.getString("category_image"))
                            .circleCrop()
                            .placeholder(R.drawable.placeholder)
                            .error(R.drawable.placeholder)
                            .into(mager_image);

                    mager_title.setText(category.getString("category_name"));
                    mager_id.setText(category.getString("category_id"));
                    mager_haschild.setText(String.valueOf(category.getBoolean("has_child")));

                    category_layout.setLayoutParams(param);
                    childlayout.addView(category_layout);

                    // Only the image is tappable here; it follows the same rule as subcategories,
                    // opening this screen for categories with children and a product listing for
                    // the others.
                    mager_image.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            if (mager_haschild.getText().toString().equals("true")) {

                                Intent subcatIntent = new Intent(Ced_Sub_Categories.this, Ced_Sub_Categories.class);
                                subcatIntent.putExtra("cat_id", mager_id.getText().toString());
                                startActivity(subcatIntent);
                                overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
                            } else {

                                Intent subcatIntent = new Intent(Ced_Sub_Categories.this, Ced_ProductListing.class);
                                subcatIntent.putExtra("cat_id", mager_id.getText().toString());
                                startActivity(subcatIntent);
                                overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
                            }
                        }
                    });

                    // The first row holds three categories plus the expand button; later rows go into the collapsible section
                    if (++i == 3) {

                        // The expand button is added only when more categories remain beyond the
                        // first row.
                        if(category_list.length()>3){

                            Log.i("categories","first condition if executes");
                            plus_button.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
                            plus_button.setImageResource(R.drawable.add_circular_button);
                            plus_button.setScaleType(ImageView.ScaleType.FIT_XY);

                            childlayout.addView(plus_button);
                            categories.addView(childlayout);

                            plus_button.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Each tap flips is_category_expand, swaps the plus and minus
                                    // icons and animates the second section to match.
                                    if (is_category_expand == true) {
                                        is_category_expand = false;
                                        plus_button.setImageResource(R.drawable.add_circular_button);
                                        collapse(categories_second_section);
                                    }
                                    else
                                    {
                                        is_category_expand = true;
                                        plus_button.setImageResource(R.drawable.minus_circular_button);
                                        expand(categories_second_section);
                                    }
                                }
                            });
                        }
                        else{
                            Log.i("categories","first condition else executes");
                            categories.addView(childlayout);
                        }

                        // Fresh row for the categories after the first three.
                        childlayout = new LinearLayout(this);
                        childlayout.setWeightSum(4.0f);
                    }
                    else {
                        // Closes later rows by the running count; e.g. with 6 categories, indices
                        // 3 to 5 bring i to 4, 5 and 6, and at 6 i equals the length with 6 % 4
                        // being 2, so that row of three goes into the second section.
                        int endOfRow = i % 4;
                        if(endOfRow == 0 && i>4){
                            Log.i("categories","second condition executes");
                            categories_second_section.addView(childlayout);
                            childlayout = new LinearLayout(this);
                            childlayout.setWeightSum(4.0f);
                        }
                        else if( i == category_list.length() && endOfRow != 0 && i>4) {
                            Log.i("categories","third condition executes");
                            categories_second_section.addView(childlayout);
                            childlayout = new LinearLayout(this);
                            childlayout.setWeightSum(4.0f);
                        }
                    }
                }
            }
        }
    }

    /**
     * Slides a view open: measures its full height, starts it at 1 pixel and visible, grows it in
     * proportion to the animation's progress and ends at WRAP_CONTENT, so later content changes
     * still resize it. The duration in ms equals the height in dp, e.g. 300 pixels at density 2
     * run for 150 ms.
     */
    public static void expand(final View v) {
        v.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        final int targetHeight = v.getMeasuredHeight();

        // The layout height is overwritten here, which also undoes whatever height a previous
        // collapse left behind.
        v.getLayoutParams().height = 1;
        v.setVisibility(View.VISIBLE);
        Animation a = new Animation()
        {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // The last frame switches to WRAP_CONTENT instead of the fixed pixel height, so
                // the view keeps following its content afterwards.
                v.getLayoutParams().height = interpolatedTime == 1
                        ? ViewGroup.LayoutParams.WRAP_CONTENT
                        : (int)(targetHeight * interpolatedTime);
                v.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        // Expansion speed of 1dp/ms
        a.setDuration((int)(targetHeight / v.getContext().getResources().getDisplayMetrics().density));
        v.startAnimation(a);
    }

    /**
     * Slides a view shut from its current measured height to 0 over a duration in ms equal to that
     * height in dp, e.g. 240 pixels at density 3 run for 80 ms, and hides it with GONE on the last
     * frame. The layout height keeps its last frame's value, which expand resets before it grows
     * the view again.
     */
    public static void collapse(final View v) {
        final int initialHeight = v.getMeasuredHeight();

        Animation a = new Animation()
        {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if(interpolatedTime == 1){
                    v.setVisibility(View.GONE);
                }else{
                    v.getLayoutParams().height = initialHeight - (int)(initialHeight * interpolatedTime);
                    v.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        // Collapse speed of 1dp/ms
        a.setDuration((int)(initialHeight / v.getContext().getResources().getDisplayMetrics().density));
        v.startAnimation(a);
    }

    /**
     * Net vertical scroll in pixels, summed and reset inside the NestedScrollView listener against
     * SCROLL_DISTANCE.
     */
    private int totalScrollDistance;

    /**
     * ScrollViewListener callback for a ScrollViewExt: requests the next page only when the
     * content's bottom is exactly at the visible bottom and isLoading is set. Any other position
     * clears isLoading, and isLoading is not cleared after a request sent from here.
     */
    @Override
    public void onScrollChanged(ScrollViewExt scrollView) {

        int difference = (scrollView.getChildAt(scrollView.getChildCount() - 1).getBottom() - (scrollView.getHeight() + scrollView.getScrollY()));

        if (difference == 0) {
            if (isLoading) {
                current_page++;
                hashMap.put("current_page",String.valueOf(current_page));
                scroll = "scroll";
                productListing.getProductList(hashMap, ced_newLoader);
            }
        } else {
            Log.i("UPDRIECTION","out"+difference);
            isLoading = false;
        }
    }
}
