/*
 * Shows the server's list of notifications inside the navigation drawer's content frame. onCreate
 * inflates this screen into the frame, starts an empty row list, subscribes to the Notification
 * view model and then asks it to load all notifications with a loader. A SUCCESS result goes to
 * applydata, which turns the JSON "data" array into RowItem objects and shows them through a
 * CustomBaseAdapter in a one-column grid. A status other than "200ok", or an empty array, adds the
 * "no notification" layout instead.
 */
package com.meldevex.application.Ced_MageNative_Notification;

import android.os.Bundle;
import android.view.ViewGroup;

import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.meldevex.application.Ced_MageNative_Activity.Ced_NewLoader;
import com.meldevex.application.Ced_MageNative_NavigationDrawer.Activity.MageNative_NavigationActivity;
import com.meldevex.application.Ced_MageNative_Network.Apirequest;
import com.meldevex.application.R;
import com.meldevex.application.viewmodel.Notification;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Ced_Notification_Activity extends MageNative_NavigationActivity {
    private Ced_NewLoader ced_newLoader;
    /**
     * Rows parsed by applydata; the adapter keeps this same list object. Rows are only appended,
     * never cleared, so each successful delivery adds to what earlier ones added.
     */
    List<RowItem> rowItems;
    ViewGroup content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        content = findViewById(R.id.MageNative_frame_container);
        getLayoutInflater().inflate(R.layout.activity_ced__notification_, content, true);
        rowItems = new ArrayList<RowItem>();
        ced_newLoader = new Ced_NewLoader(this);
        notification_selected();
        Notification notification = ViewModelProviders.of(this).get(Notification.class);
        // Registered before the request is started, so the response already has a listener when it
        // arrives.
        notification.getData().observe(this, (apirequest) -> {
            this.checkstatus(apirequest);

        });
        notification.getAllNotifications(ced_newLoader);

    }

    private void checkstatus(Apirequest apirequest) {

        // Only SUCCESS is handled; any other status leaves the screen unchanged.
        switch (apirequest.status) {
            case SUCCESS:
                applydata(apirequest.data.toString());
                break;
            default:
                break;
        }

    }

    private void applydata(String data) {
        try {
            JSONObject response = new JSONObject(data);

            // Compared case-insensitively, so "200OK" passes as well.
            if (response.getString("status").equalsIgnoreCase("200ok")) {
                JSONArray jr = response.getJSONArray("data");
                int jrlengh = jr.length();
                if (jrlengh > 0) {
                    for (int i = 0; i < jrlengh; i++) {
                        // link_cat_name is optional and stays null when absent. Every other key is
                        // read with getString, which throws JSONException when the key is missing.
                        String cat_name = null;
                        if (jr.getJSONObject(i).has("link_cat_name")) {
                            cat_name = jr.getJSONObject(i).getString("link_cat_name");
                        }


                        RowItem item = new RowItem(jr.getJSONObject(i).getString("id"), jr.getJSONObject(i).getString("title"), jr.getJSONObject(i).getString("message"), jr.getJSONObject(i).getString("image"), jr.getJSONObject(i).getString("link_to"), jr.getJSONObject(i).getString("link_to_data"), cat_name);
                        rowItems.add(item);


                    }
                } else {
                    // An empty array shows the empty-state layout, but the list below is still set
                    // up with no rows.
                    getLayoutInflater().inflate(R.layout.magenative_no_notification, content, true);
                }
            } else {
                getLayoutInflater().inflate(R.layout.magenative_no_notification, content, true);
            }
        } catch (Exception e) {
            // A parse error is only printed. Rows added before it stay, so if the second of three
            // items lacks "title", only the first is shown.
            e.printStackTrace();
        }
        // Runs on every path, including after an exception or the empty-state inflation.
        RecyclerView mRecyclerView = (RecyclerView) findViewById(R.id.lst);
        mRecyclerView.setNestedScrollingEnabled(false);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 1));
        CustomBaseAdapter mAdapter = new CustomBaseAdapter(this, rowItems);
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
