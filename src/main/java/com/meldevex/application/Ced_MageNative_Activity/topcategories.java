/*
 * Displays, in a two-column grid, a category list or a product list passed as JSON strings in the
 * launching intent. A "categories" extra goes to HomePage_CategoryGrid_Adapter in "list" mode. A
 * "productlist" extra is parsed into Ced_Data_Model rows and shown by
 * Ced_ProductList_RecyclerView_Adapter. If both extras are present, the product adapter is set
 * last and replaces the category one.
 */
package com.meldevex.application.Ced_MageNative_Activity;

import android.os.Bundle;
import android.view.ViewGroup;

import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.meldevex.application.Ced_MageNative_NavigationDrawer.Activity.MageNative_NavigationActivity;
import com.meldevex.application.R;
import com.meldevex.application.viewmodel.ProductListing;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class topcategories extends MageNative_NavigationActivity {
    RecyclerView product_recycler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewGroup viewGroup = findViewById(R.id.MageNative_frame_container);
        getLayoutInflater().inflate(R.layout.topcateg, viewGroup, true);
        product_recycler = findViewById(R.id.products);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
        product_recycler.setLayoutManager(gridLayoutManager);


        // Malformed JSON in either extra is only printed, and the grid is left without that
        // adapter.
        if(getIntent().hasExtra("categories"))
        {
            try {
                JSONArray homeCategory = new JSONArray(getIntent().getStringExtra("categories"));
                HomePage_CategoryGrid_Adapter mageNative_categorywisedata_adapter = new HomePage_CategoryGrid_Adapter(this,homeCategory,"list");
                product_recycler.setAdapter(mageNative_categorywisedata_adapter);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (getIntent().hasExtra("productlist")) {
            try {
                JSONArray jsonArray=new JSONArray(getIntent().getStringExtra("productlist"));
                int i;
                // A product without is_in_stock counts as in stock.
                boolean status = true;
                int totalproduct = jsonArray.length();
                ArrayList<Ced_Data_Model> productlist = new ArrayList<>();
                for (i = 0; i < totalproduct; i++) {
                    JSONObject data = jsonArray.getJSONObject(i);
                    status = !data.has("is_in_stock") || data.getBoolean("is_in_stock");
                    // Both simple branches use regular_price as the regular price. With sale_price
                    // present, product_price becomes the special price; without it, "0" hides the
                    // special price. Each row also carries the product's wishlist value.
                    if (data.getString("product_type").equals("simple")) {
                        if (data.has("sale_price")) {
                            productlist.add(new Ced_Data_Model(data.getString("product_name"), data.getString("product_image"), data.getString("product_id"), data.getString("regular_price"), data.getString("product_price"), data.getString("wishlist"), status));
                        } else {
                            productlist.add(new Ced_Data_Model(data.getString("product_name"), data.getString("product_image"), data.getString("product_id"), data.getString("regular_price"), "0", data.getString("wishlist"), status));
                        }
                    }
                    // This is a separate check rather than an else, and product types other than
                    // simple and variable add no row.
                    if (data.getString("product_type").equals("variable")) {
                        String currency = data.getString("currency_symbol");
                        String product_price_min = data.getString("product_price_min");
                        String price = data.getString("product_price_max");
                        String product_price_min_reg = data.getString("product_price_min_reg");
                        String product_price_max_reg = data.getString("product_price_max_reg");

                        // Build the displayed price range for variable products
                        if (!product_price_min.equals(price)) {
                            // Example: min 5, max 9 and "$" give "$5 - $9". When min equals max, a
                            // sale with equal regular min and max appends " - " and the regular
                            // max; otherwise only the min is shown.
                            price = currency + product_price_min + " - " + currency + price;
                        } else {
                            if (data.getBoolean("sale")) {
                                if (product_price_min_reg.equals(product_price_max_reg)) {
                                    price = currency + product_price_min + " - " + currency + product_price_max_reg;
                                } else {
                                    price = currency + product_price_min;
                                }
                            } else {
                                price = currency + product_price_min;
                            }
                        }
                        productlist.add(new Ced_Data_Model(data.getString("product_name"), data.getString("product_image"), data.getString("product_id"), price, "0", data.getString("wishlist"), status));

                    }
                }


                // The activity-scoped ProductListing is handed to the product adapter, which uses
                // it for its own requests.
                ProductListing productListingobj = ViewModelProviders.of(this).get(ProductListing.class);
                Ced_ProductList_RecyclerView_Adapter ced_productList_recyclerView_adapter = new Ced_ProductList_RecyclerView_Adapter(this, productlist, productListingobj);
                product_recycler.setAdapter(ced_productList_recyclerView_adapter);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
