/*
 * Shows the logged-in customer's order history as an expandable list and loads further pages from
 * the server through the OrderListing view model. onCreate sends customers who are not logged in
 * to Login; for everyone else it sends a request for page 1. Every response comes back through the
 * LiveData observer to checkstatus. The first response goes to applydata, which fills the shared
 * collections, sets the adapter and the scroll listener, or shows the empty-order screen. Each
 * later response goes through displayorders to scrolldata, which appends that page and rebuilds
 * the adapter. The request map, the page counter and the load flag together make sure only one
 * page request is pending at a time.
 */
package com.meldevex.application.Ced_MageNative_OrderActivity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProviders;

import com.meldevex.application.Ced_MageNative_Activity.AnalyticsApplication;
import com.meldevex.application.Ced_MageNative_Activity.Ced_NewLoader;
import com.meldevex.application.Ced_MageNative_Activity.CustomHomepage;
import com.meldevex.application.Ced_MageNative_Activity.Login;
import com.meldevex.application.Ced_MageNative_Activity.MageNative_Homepage;
import com.meldevex.application.Ced_MageNative_CedSession.MageNative_SessionManagement;
import com.meldevex.application.Ced_MageNative_NavigationDrawer.Activity.MageNative_NavigationActivity;
import com.meldevex.application.Ced_MageNative_Network.Apirequest;
import com.meldevex.application.R;
import com.meldevex.application.viewmodel.OrderListing;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MageNative_OrderListing extends MageNative_NavigationActivity {
    ExpandableListView OrderList;
    MageNative_SessionManagement session;
    String cst_id;
    ExpandableListAdapter adapter;
    ViewGroup content;
    JSONArray orders;
    private Ced_NewLoader ced_newLoader;
    /**
     * These three collections are shared with every ExpandableListAdapter built here, and each
     * page is appended to them.
     */
    HashMap<HashMap<String, String>, HashMap<String, String>> orderdata;
    ArrayList<String> order_data_list;
    HashMap<String, HashMap<String, String>> order_data_map;
    HashMap<String, String> hashmap;
    /**
     * The page number sent as "current_page". It starts at 1 and is raised by the scroll listener
     * before each further request.
     */
    int current = 1;
    private int visible=1;
    private OrderListing orderListing;
    /**
     * showorders stays true until a successful response with orders arrives, and it decides
     * whether the empty screen is shown. firstrequest sends only the first response to applydata.
     */
    boolean showorders = true, firstrequest = true;
    String Jstring = "";
    /**
     * True when another page may be requested. It is cleared when a page request is sent and set
     * again after scrolldata applies a page, or after the request fails.
     */
    boolean load = true;
    JSONObject object = null;

    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Order Listing Activity
        hashmap = new HashMap<>();
        session = ((AnalyticsApplication) getApplication()).getSession();
        ced_newLoader = new Ced_NewLoader(this);
        orderdata = new HashMap<>();
        order_data_map = new HashMap<>();
        order_data_list = new ArrayList<>();
        //Viewmodel for order listing
        orderListing = ViewModelProviders.of(this).get(OrderListing.class);
        // The observer is registered before the first fetch so that the response reaches
        // checkstatus.
        orderListing.getData().observe(this, apirequest -> checkstatus(apirequest));
        if (session.islogin()) {
            content = findViewById(R.id.MageNative_frame_container);
            // The order list layout is attached inside the navigation activity's frame container.
            getLayoutInflater().inflate(R.layout.magenative_orderlist, content, true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);


            OrderList = (ExpandableListView) findViewById(R.id.MageNative_orderlist);
            try {
                cst_id = session.getcustomer_id();
                // The same hashmap is reused for every page request; only "current_page" changes
                // later.
                hashmap.put("user-id", cst_id);
                hashmap.put("current_page", String.valueOf(current));

            } catch (Exception e) {
                e.printStackTrace();
            }
            orderListing.fetchOrders(hashmap,ced_newLoader);

        } else {
            // Not logged in: the activity closes and opens Login, and FLAG_ACTIVITY_NO_HISTORY
            // keeps Login out of the back stack once the user leaves it.
            Intent i = new Intent(MageNative_OrderListing.this, Login.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            finish();
            startActivity(i);
            overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
        }


    }

    private void applydata(String data) {
        try {
             object = new JSONObject(data);
            String status = object.getString("status");
            String message = object.getString("message");
            // The list is built only when status is "200ok" and message is "success"; every other
            // combination shows the empty screen.
            if (status.equals("200ok")) {
                if (message.equals("success")) {
                   orders = object.getJSONArray("orders");
                    showorders = false;
                    // For each order, a group map (number and date) is keyed to a value map
                    // (amount, status, currency). Order "100001" adds "100001" to the list, maps
                    // "100001" to its group, and maps that group to its value map. Any missing
                    // field makes getString throw, which skips the adapter setup.
                    for (int i = 0; i < orders.length(); i++) {
                        //custom for expandable list view
                        HashMap<String, String> group = new HashMap<>();
                       HashMap<String, String> value = new HashMap<>();
                        JSONObject orderdetails = orders.getJSONObject(i);
                        String order_total = orderdetails.getString("order-total");
                       String order_date = orderdetails.getString("order-date");
                        String order_number = orderdetails.getString("order-number");
                        String order_status = orderdetails.getString("order-status");
                        String order_total_items = orderdetails.getString("total-items");
                       String currency = orderdetails.getString("currency");
                        Log.i("ordersymbol",  "symbol " + currency);
                        group.put("order_id", order_number);
                      group.put("date",order_date);
                      value.put("quantity",order_total_items);
                       value.put("total_amount", order_total);
                       value.put("order_status",order_status);
                     value.put("qty_ordered",order_number);
                     value.put("order_id",order_number);
                     value.put("currency",currency);
                       orderdata.put(group, value);
                     order_data_list.add(order_number);
                     order_data_map.put(order_number, group);
                        Log.i("orderlistin", order_total + " " + order_date + " " + order_number + " " + order_status + " " + order_total_items);

                    }
                     // The adapter is handed the collections themselves, so later pages appended
                     // to them become visible once a new adapter is set.
                     adapter = new ExpandableListAdapter(MageNative_OrderListing.this, orderdata, order_data_list, order_data_map);
                        OrderList.setAdapter(adapter);
                // The scroll listener is attached only after a successful first page, so paging
                // never starts for a customer with no orders.
                OrderList.setOnScrollListener(new AbsListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {

                    }

                    @Override

                    public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {

                        // For example, first visible item 5 with 4 items visible gives 9. With 9
                        // items in total, the end of the list has been reached. The lastItem != 0
                        // check ignores an empty list.
                        final int lastItem = firstVisibleItem + visibleItemCount;

                        if (lastItem != 0 && lastItem == totalItemCount) {
                            // onScroll fires repeatedly while the end of the list is showing, so
                            // load makes sure only one request is sent until scrolldata sets it
                            // back to true.
                            if (load) {
                                // The page is advanced before the request, so the second request
                                // asks for "current_page" 2.
                                current++;
                                hashmap.put("current_page", String.valueOf(current));
                                load = false;
                                visible = firstVisibleItem;
                                orderListing.fetchOrders(hashmap,ced_newLoader);
                            }
                        }
                    }
                });


                } else {
                    if (showorders) {
                        // Inflates the empty-order layout into the same container, with a continue
                        // link that leads back to a homepage.
                        getLayoutInflater().inflate(R.layout.magenative_empty_order, content, true);
                        TextView orderconti = (TextView) findViewById(R.id.orderconti);
                        orderconti.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent;

                                // The session theme picks the home screen: the default theme
                                // string opens MageNative_Homepage, and any other value opens
                                // CustomHomepage.
                                if (session.get_theme().equals(getResources().getString(R.string.defaultxt))) {
                                    intent = new Intent(MageNative_OrderListing.this, MageNative_Homepage.class);
                                } else {
                                    intent = new Intent(MageNative_OrderListing.this, CustomHomepage.class);
                                }
                                // NEW_TASK together with CLEAR_TASK clears the current task, so
                                // the homepage becomes its only activity.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                                overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
                                finish();
                            }
                        });
                    }
                }

            } else {
                // A status other than "200ok" shows the same empty screen as a failed message.
                if (showorders) {

                    getLayoutInflater().inflate(R.layout.magenative_empty_order, content, true);
                    TextView orderconti = (TextView) findViewById(R.id.orderconti);
                    orderconti.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent;
                            if (session.get_theme().equals(getResources().getString(R.string.defaultxt))) {
                                intent = new Intent(MageNative_OrderListing.this, MageNative_Homepage.class);
                            } else {
                                intent = new Intent(MageNative_OrderListing.this, CustomHomepage.class);
                            }
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                            overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
                            finish();
                        }
                    });

                }
            }
            Log.i("orderlist", "" + object.toString());
        } catch(
    JSONException e)

    {
        e.printStackTrace();
    }

}

    //method to display order list
    private void checkstatus(final Apirequest apirequest) {
        // SUCCESS responses are handled; a failed later page is asked for again at the next
        // scroll to the end. Any other status is ignored.
        switch (apirequest.status) {

            case SUCCESS:
                final String data = apirequest.data.toString();
                // firstrequest is cleared after the first response even when that response showed
                // the empty screen, so every later response goes to displayorders.
                if (firstrequest) {
                    applydata(data);
                    firstrequest = false;
                } else {
                displayorders(data);
                }
                break;
            case ERROR:
                if (!firstrequest) {
                    current--;
                    load = true;
                }
                break;
        }
    }
    //method to handle the response of a scroll request
    private void displayorders(final String data) {

        try {
            // The raw response is kept in Jstring because scrolldata parses it again.
            Jstring = data;
            object = new JSONObject(Jstring);
            String status = object.getString("status");
            // A page response that is not "200ok" leaves load false, so the scroll listener sends
            // no more page requests.
            if (!status.equals("200ok")) {
                load = false;
            } else {
                scrolldata();


            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
//method to update UI on scroll data
    private void scrolldata() {
        try {
            object = new JSONObject(Jstring);
            String status = object.getString("status");
            // Unlike applydata, pages after the first check only the status and not the message.
            if (status.equals("200ok")) {
                orders = object.getJSONArray("orders");

                for (int i = 0; i < orders.length(); i++) {
                    //custom for expandable list view
                    HashMap<String, String> group = new HashMap<>();
                    HashMap<String, String> value = new HashMap<>();
                    JSONObject orderdetails = orders.getJSONObject(i);
                    String order_total = orderdetails.getString("order-total");
                    String order_date = orderdetails.getString("order-date");
                    String order_number = orderdetails.getString("order-number");
                    String order_status = orderdetails.getString("order-status");
                    String order_total_items = orderdetails.getString("total-items");
                    String currency = orderdetails.getString("currency");
                    group.put("order_id", order_number);
                    group.put("date", order_date);
                    value.put("quantity", order_total_items);
                    value.put("total_amount", order_total);
                    value.put("order_status", order_status);
                    value.put("qty_ordered", order_number);
                    value.put("order_id", order_number);
                    value.put("currency", currency);
                    // Appends to the same collections the first page filled, so the list keeps
                    // growing across pages.
                    orderdata.put(group, value);
                    order_data_list.add(order_number);
                    order_data_map.put(order_number, group);
                    Log.i("orderlistin", order_total + " " + order_date + " " + order_number + " " + order_status + " " + order_total_items);

                }
                adapter = new ExpandableListAdapter(MageNative_OrderListing.this, orderdata, order_data_list, order_data_map);
                // setAdapter resets the scroll position, so the first visible position is read
                // first. A list showing position 7 at the top is reopened at position 8.
                int current_Position = OrderList.getFirstVisiblePosition();
                OrderList.setAdapter(adapter);
                OrderList.setSelectionFromTop(current_Position + 1, 0);
                adapter.notifyDataSetChanged();
                // Re-arms the scroll listener so that the next time the end of the list is
                // reached, the next page is requested.
                load = true;

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            // The action bar's up arrow simply closes this screen.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
