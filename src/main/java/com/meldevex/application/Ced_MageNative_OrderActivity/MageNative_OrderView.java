/*
 * Shows the items of a single order, chosen by the "orderid" extra, in a single-column
 * RecyclerView. onCreate inflates the layout into the navigation frame, builds the request from
 * the customer id and the order id, and asks the OrderView view model for the details. The
 * LiveData observer passes the response to checkstatus and then to applydata. applydata turns each
 * order item into a map under the ITEM_* keys plus the order's currency symbol and hands the list
 * to MageNative_OrderViewAdapter. A failed status or message shows a toast instead.
 */
package com.meldevex.application.Ced_MageNative_OrderActivity;

import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.meldevex.application.Ced_MageNative_Activity.AnalyticsApplication;
import com.meldevex.application.Ced_MageNative_Activity.Ced_NewLoader;
import com.meldevex.application.Ced_MageNative_CedSession.MageNative_SessionManagement;
import com.meldevex.application.Ced_MageNative_NavigationDrawer.Activity.MageNative_NavigationActivity;
import com.meldevex.application.Ced_MageNative_Network.Apirequest;
import com.meldevex.application.R;
import com.meldevex.application.viewmodel.OrderView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MageNative_OrderView extends MageNative_NavigationActivity {
MageNative_SessionManagement session;
String cst_id;
RecyclerView orderplaced;
/**
 * These are the keys under which each item's fields are stored in the maps passed to
 * MageNative_OrderViewAdapter. Being package-private, they are visible to that adapter's package.
 */
static final String ITEM_NAME="item_name";
static final String ITEM_IMAGE="item_image";
    static final String ITEM_ID="item_id";
    static final String ITEM_TOTAL="item_total";
    static final String ITEM_QTY="item_qty";
MageNative_OrderViewAdapter orderViewAdapter;
String order_id;
/**
 * Holds one field map per order item, in the order the server lists them.
 */
ArrayList<HashMap<String,String>> Orderinfo;
HashMap<String,String> hashmap;
    private OrderView orderView;
    private Ced_NewLoader ced_newLoader;

JSONArray order_items;
    HashMap<String, HashMap<String, String>> order_data_map;
    ArrayList<String> order_data_list;
JSONObject object;
String Jstring="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewGroup content = (ViewGroup) findViewById(R.id.MageNative_frame_container);
        getLayoutInflater().inflate(R.layout.magenative_orderview,content, true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ced_newLoader =new Ced_NewLoader(this);
        hashmap=new HashMap<>();
        Orderinfo=new ArrayList<>();
        order_data_map=new HashMap<>();
        order_data_list=new ArrayList<>();
        orderplaced=(RecyclerView)findViewById(R.id.MageNative_orderplaced);
        // With a span count of 1, GridLayoutManager lays the items out as a plain vertical list.
        orderplaced.setNestedScrollingEnabled(false);
        orderplaced.setHasFixedSize(true);
        orderplaced.setLayoutManager(new GridLayoutManager(this, 1));
        session = ((AnalyticsApplication)getApplication()).getSession();
        // The order number put in the extra by ExpandableListAdapter's "view" link. Without that
        // extra it is null.
        order_id=getIntent().getStringExtra("orderid");
        cst_id=session.getcustomer_id();
         orderView = ViewModelProviders.of(this).get(OrderView.class);
        // The observer is registered before the request so that the response reaches checkstatus.
        orderView.getData().observe(this, apirequest -> checkstatus(apirequest));
        hashmap.put("user-id",cst_id);
        hashmap.put("order-id",order_id);
        orderView.getOrderDetails(hashmap,ced_newLoader);
    }

    private void checkstatus(Apirequest apirequest) {
        // Only SUCCESS is handled, so any other response status leaves the screen empty and shows
        // no toast.
        switch (apirequest.status) {

            case SUCCESS:
                applydata(apirequest.data.toString());

                break;


        }
    }

    private void applydata(String data) {
    try{
        object = new JSONObject(data);

            Log.i("orderview", object.toString());
            String status = object.getString("status");
            String message = object.getString("message");
        if (status.equals("200ok")) {
                if (message.equals("success")) {
                    // The item array and the currency symbol both come from the "orders-data"
                    // object. A missing key throws JSONException, which skips the adapter and shows
                    // the generic toast.
                    order_items=object.getJSONObject("orders-data").getJSONArray("order-items");
                    String order_symbol=object.getJSONObject("orders-data").getString("currency_symbol");
                    // Each item becomes one map. For example, product-id "12" with item-qty "2"
                    // gives item_id "12" and item_qty "2", and every map also carries the order's
                    // currency_symbol.
                    for (int i=0; i<order_items.length();i++){
                        JSONObject orderdetails=order_items.getJSONObject(i);
                        String product_id=orderdetails.getString("product-id");
                        String product_name=orderdetails.getString("item-name");
                        String product_image=orderdetails.getString("item-image");
                        String item_total=orderdetails.getString("item-total");
                        String item_qty=orderdetails.getString("item-qty");
                        HashMap<String,String> item= new HashMap<String, String>();

                        item.put(ITEM_ID,product_id);
                        item.put(ITEM_NAME,product_name);
                        item.put(ITEM_IMAGE,product_image);
                        item.put(ITEM_TOTAL,item_total);
                        item.put(ITEM_QTY,item_qty);
                        item.put("currency_symbol",order_symbol);
                        Orderinfo.add(item);
                        Log.i("orderview",product_id+" "+product_name+"  "+product_image+" "+item_total+" "+item_qty);

                    }
                     // The adapter is created only after every item has been parsed, so the list
                     // appears all at once.
                     orderViewAdapter=new MageNative_OrderViewAdapter(MageNative_OrderView.this,Orderinfo);
                     orderplaced.setAdapter(orderViewAdapter);

                }else {
                        // A "200ok" status with any message other than "success" is reported with
                        // the same generic toast as a failed status.
                        Toast.makeText(MageNative_OrderView.this,""+getResources().getString(R.string.somethingwrong), Toast.LENGTH_SHORT).show();
                    }

            } else {
                Toast.makeText(MageNative_OrderView.this, "" + getResources().getString(R.string.somethingwrong), Toast.LENGTH_SHORT).show();
            }

        } catch(
    JSONException e)

    {
        e.printStackTrace();
        Toast.makeText(MageNative_OrderView.this, "" + getResources().getString(R.string.somethingwrong), Toast.LENGTH_SHORT).show();
    }
}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    @Override
    protected void onResume() {
        // Makes the framework rebuild the options menu each time this screen returns to the
        // foreground.
        invalidateOptionsMenu();
        super.onResume();
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
