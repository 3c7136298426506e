/*
 * Shows the signed-in customer's wishlist inside the navigation activity's frame container.
 * onCreate inflates the list layout, registers an observer on Wishlistmodel's LiveData and then
 * passes the session's customer id to the model. Each successful response is parsed by
 * createwishlist into Ced_Data_Model rows, which WishListAdapter renders. When the reply has a
 * status other than "200ok", a message other than "success" or an empty array, an empty-wishlist
 * layout is added instead; its link restarts the home screen chosen by the session theme. The
 * ProductListing view model given to the adapter is scoped to this activity, so removals made from
 * a row are observed while the activity lives.
 */
package com.meldevex.application.Ced_MageNative_Activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.meldevex.application.Ced_MageNative_CedSession.MageNative_SessionManagement;
import com.meldevex.application.Ced_MageNative_NavigationDrawer.Activity.MageNative_NavigationActivity;
import com.meldevex.application.Ced_MageNative_Network.Apirequest;
import com.meldevex.application.R;
import com.meldevex.application.viewmodel.ProductListing;
import com.meldevex.application.viewmodel.Wishlistmodel;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * onCreate sets up these views and the row list, and createwishlist fills them later. wishlistdata
 * is only ever appended to, so a second successful response in the same activity instance would
 * add its rows after the first ones.
 */
public class WishList extends MageNative_NavigationActivity {
    RecyclerView list;
    ArrayList<Ced_Data_Model> wishlistdata;
    MageNative_SessionManagement management;
    TextView items,wishlist_title;
    /**
     * The list layout and, when needed, the empty-wishlist layout are both inflated into this
     * frame with attachToRoot true, so they are added as children and do not replace one another.
     */
    ViewGroup content;
    private Ced_NewLoader ced_newLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The frame is looked up only after super.onCreate. The list layout must be inflated into
        // it before the list, title and items views can be found by id.
        content = findViewById(R.id.MageNative_frame_container);
        getLayoutInflater().inflate(R.layout.activity_list, content, true);
        list = findViewById(R.id.list);
        wishlist_title = findViewById(R.id.wishlisttittle);
        list.setHasFixedSize(true);
        ced_newLoader=new Ced_NewLoader(this);
        list.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL,false));
        items=findViewById(R.id.items);
        wishlistdata = new ArrayList<>();
        // Casting getApplication() to AnalyticsApplication requires the app to run with that
        // Application class, or this line throws ClassCastException.
        management = ((AnalyticsApplication) getApplication()).getSession();

        wishlist_selected();
        // The request carries only the customer id, under the "user-id" key.
        HashMap<String, String> map=new HashMap<>();
        map.put("user-id",management.getcustomer_id());
        Wishlistmodel model = ViewModelProviders.of(this).get(Wishlistmodel.class);
        // Observing with this activity as lifecycle owner delivers each posted Apirequest to
        // checkstatus only while the activity is at least started, and removes the observer when
        // it is destroyed.
        model.getData().observe(
                this,
                apiRequest -> checkstatus(apiRequest));
        model.getWishlist(map,ced_newLoader);
    }
    /**
     * Only SUCCESS is handled. Any other status leaves the screen as it was, with no rows and no
     * empty-state layout.
     */
    private void checkstatus(Apirequest apiRequest) {
        switch(apiRequest.status)
        {
            case SUCCESS:
              createwishlist(apiRequest.data.toString());
                break;
        }
    }
    /**
     * Three gates lead to a filled list: status "200ok", message "success" and a non-empty
     * "wishlist" array; failing any one inflates the empty-wishlist layout. A JSONException, such
     * as a missing key on one item, is only printed. Rows parsed before the exception stay in
     * wishlistdata, but no adapter is attached, because that step comes after the loop.
     */
    private void createwishlist(String wishlist){
        try {
            JSONObject object = new JSONObject(wishlist);
            if(object.getString("status").equals("200ok"))
            {
                Log.i("Data",""+object.opt("wishlist"));
                if (object.getString("message").equals("success"))
                {
                    JSONArray wishdata = object.getJSONArray("wishlist");
                    // The count is set before the empty check, so an empty array shows 0 followed
                    // by the items string.
                    items.setText(wishdata.length()+" "+getResources().getString(R.string.items));
                    if(wishdata.length()>0)
                    {
                        // Items whose product_type is neither simple nor variable add no row, so
                        // the number of rows can be lower than the count shown above.
                        for (int i=0;i<wishdata.length();i++)
                        {
                            JSONObject data = wishdata.getJSONObject(i);
                            if(data.getString("product_type").equals("simple"))
                            {

                                // If a sale_price key is present, regular_price becomes the row's
                                // regular price and product_price its special price, and the
                                // adapter shows the regular price struck through. Without that
                                // key, product_price is the regular price and "0" tells the
                                // adapter to hide the special price. The sale_price value itself
                                // is never read.
                                if (data.has("sale_price"))
                                {
                                    wishlistdata.add(new Ced_Data_Model(data.getString("product_name"), data.getString("product_image"), data.getString("product_id"),data.getString("regular_price"),data.getString("product_price"),"",true));

                                } else {
                                    wishlistdata.add(new Ced_Data_Model(data.getString("product_name"), data.getString("product_image"), data.getString("product_id"),data.getString("product_price"),"0","",true));

                                }
                            }else if(data.getString("product_type").equals("variable")){
                                String currency = data.getString("currency_symbol");
                                String product_price_min = data.getString("product_price_min");
                                // price starts as the max price and is overwritten on every branch
                                // below with formatted text, so the row always gets a string that
                                // includes the currency symbol.
                                String price = data.getString("product_price_max");
                                String product_price_min_reg = data.getString("product_price_min_reg");
                                String product_price_max_reg = data.getString("product_price_max_reg");

                                // Build the displayed price range for variable products
                                if (!product_price_min.equals(price))
                                {
                                    // Example: min 10, max 20 and currency "$" give "$10 - $20".
                                    price = currency + product_price_min + " - " + currency + price;
                                } else {
                                    // Reached only when min equals max. With sale true and equal
                                    // regular min and max, e.g. min 8, max 8, regular 10 and 10,
                                    // the text is "$8 - $10". With differing regular values, or
                                    // with no sale, it is just "$8".
                                    if(data.getBoolean("sale"))
                                    {
                                        if(product_price_min_reg.equals(product_price_max_reg))
                                        {
                                            price = currency + product_price_min + " - " + currency + product_price_max_reg;
                                        }else {
                                            price = currency + product_price_min;
                                        }
                                    }else {

                                        price = currency + product_price_min;
                                    }
                                }

                                // Variable rows always pass "0" as the special price, so the
                                // adapter shows only the formatted range or single price.
                                wishlistdata.add(new Ced_Data_Model(data.getString("product_name"), data.getString("product_image"), data.getString("product_id"),price,"0","",true));

                            }
                        }

                        // ViewModelProviders.of(this) returns the activity-scoped ProductListing,
                        // the same instance on every call in this activity. The adapter observes
                        // it for removal replies.
                        ProductListing productListing = ViewModelProviders.of(this).get(ProductListing.class);
                        // A new adapter is built for each successful response, and each one
                        // registers its own observer on ProductListing in its constructor.
                        WishListAdapter adapter = new WishListAdapter(this, wishlistdata,productListing);
                        list.setAdapter(adapter);
                        adapter.notifyDataSetChanged();

                    }else{
                        // This layout is inflated on top of the list layout already in content.
                        // wishconti is then found in the view just added.
                        getLayoutInflater().inflate(R.layout.magenative_empty_wishlist, content, true);
                        TextView conti =  findViewById(R.id.wishconti);
                        conti.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent;
                                // The session theme picks the target: the default theme string
                                // opens MageNative_Homepage and anything else opens
                                // CustomHomepage. NEW_TASK together with CLEAR_TASK removes the
                                // current back stack, so back does not return to the wishlist.
                                if (management.get_theme().equals(getResources().getString(R.string.defaultxt)))
                                {
                                    intent = new Intent(WishList.this, MageNative_Homepage.class);
                                }
                                else
                                {
                                    intent = new Intent(WishList.this, CustomHomepage.class);
                                }
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                                overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
                                finish();
                            }
                        });
                    }
                }else{

                    // A message other than "success" gets the same empty state and home-screen
                    // link as an empty array.
                    getLayoutInflater().inflate(R.layout.magenative_empty_wishlist, content, true);
                    TextView conti =  findViewById(R.id.wishconti);
                    conti.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent;
                            if (management.get_theme().equals(getResources().getString(R.string.defaultxt)))
                            {
                                intent = new Intent(WishList.this, MageNative_Homepage.class);
                            }
                            else
                            {
                                intent = new Intent(WishList.this, CustomHomepage.class);
                            }
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                            overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
                            finish();
                        }
                    });
                }
            }else{

                // A status other than "200ok" gets the same empty state and home-screen link.
                getLayoutInflater().inflate(R.layout.magenative_empty_wishlist, content, true);
                TextView conti =  findViewById(R.id.wishconti);
                conti.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent;
                        if (management.get_theme().equals(getResources().getString(R.string.defaultxt)))
                        {
                            intent = new Intent(WishList.this, MageNative_Homepage.class);
                        }
                        else
                        {
                            intent = new Intent(WishList.this, CustomHomepage.class);
                        }
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
                        finish();
                    }
                });
            }

        } catch (JSONException e) {
            // Parse failures are only printed. The user sees whatever had been inflated before the
            // exception.
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId())
        {
            // The toolbar home item closes this activity directly; other items fall through to the
            // navigation activity's handling.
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
}
