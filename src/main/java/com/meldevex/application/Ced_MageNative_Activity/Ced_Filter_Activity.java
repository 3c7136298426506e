/*
 * Lets the user pick a price range for a category's product listing and hands it to
 * Ced_ProductListing. onCreate inflates the filter form into the navigation frame, asks the
 * ProductListing view model for the category's products, and restores any range saved in the
 * session onto a range seek bar and two text fields. Moving the seek bar rewrites both fields.
 * Applying validates the fields, saves them to the session and opens the listing with the range,
 * while clearing wipes the saved range first. The fetch result decides whether the form is shown
 * and stores the server's price bounds.
 */
package com.meldevex.application.Ced_MageNative_Activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.ViewModelProviders;

import com.meldevex.application.Ced_MageNative_CedSession.MageNative_SessionManagement;
import com.meldevex.application.Ced_MageNative_NavigationDrawer.Activity.MageNative_NavigationActivity;
import com.meldevex.application.Ced_MageNative_Network.Apirequest;
import com.meldevex.application.R;
import com.meldevex.application.viewmodel.ProductListing;
import com.yahoo.mobile.client.android.util.rangeseekbar.RangeSeekBar;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Ced_Filter_Activity extends MageNative_NavigationActivity {
    private Ced_NewLoader ced_newLoader;
    EditText minprice, maxprice;
    TextView applyfilter, maxpricetext, minpricetext,clearfilter;
    /**
     * Server-reported price bounds, set by filterresponse; they stay empty strings until a
     * response carrying a price filter arrives.
     */
    String minimum = "", maximum = "";
    MageNative_SessionManagement session;
    LinearLayout filterlayout;
    LinearLayout rangeseekbar_layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The base navigation activity supplies the frame container, and this form is inflated
        // into it with attachToRoot true so the findViewById calls below can reach its views.
        ViewGroup contentFrameLayout = (ViewGroup) findViewById(R.id.MageNative_frame_container);
        LayoutInflater activityLayoutInflater = getLayoutInflater();
        activityLayoutInflater.inflate(R.layout.magenative_custom_options_filter, contentFrameLayout, true);
        hide_toolbar();
        // The loader is handed to the view model calls below.
        ced_newLoader = new Ced_NewLoader(this);
        minprice = findViewById(R.id.minprice);
        maxprice = findViewById(R.id.maxprice);
        applyfilter = findViewById(R.id.applyfilter);
        clearfilter=findViewById(R.id.clearfilter);
        session = ((AnalyticsApplication) getApplication()).getSession();
        filterlayout = findViewById(R.id.filterlayout);
        minpricetext = findViewById(R.id.minpricetext);
        maxpricetext = findViewById(R.id.maxpricetext);
        rangeseekbar_layout = findViewById(R.id.rangeseekbar_layout);
        // Color.parseColor throws IllegalArgumentException unless the session colour is a valid
        // colour string such as #RRGGBB.
        applyfilter.setBackgroundColor(Color.parseColor(session.get_color_field()));
        clearfilter.setTextColor(Color.parseColor(session.get_color_field()));

        // category_id is null if the launching intent lacks the extra; it is still sent as the
        // category-id parameter and passed on as catid.
        final String category_id = getIntent().getStringExtra("category_id");
        final RangeSeekBar seekBar = new RangeSeekBar(this);

        // The seek bar spans 0 to 100000, the same upper limit the apply check enforces on the
        // typed maximum.
        seekBar.setRangeValues(0, 100000);
        rangeseekbar_layout.addView(seekBar);

        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("category-id", category_id);
        ProductListing viewModel = ViewModelProviders.of(this).get(ProductListing.class);
        // Results of getProductList arrive through this LiveData observer, which only delivers
        // while the activity is at least started.
        viewModel.getData().observe(this, (Apirequest product_list) -> {
            checkstatus(product_list);
        });

        viewModel.getProductList(hashMap, ced_newLoader);


        String min = session.minprice_for_filter();
        String max = session.maxprice_for_filter();
        // A saved range is restored only when both bounds exist; they are read with
        // Integer.parseInt, so they must be whole numbers such as 500 and 2000.
        if (min != null && max != null) {
            Log.i("filterprices", min + "" + "max price " + max);
            // The seek bar is detached and re-added after its range and selection are reset,
            // leaving the layout with one seek bar.
            rangeseekbar_layout.removeAllViews();

            seekBar.setRangeValues(0, 100000);
            seekBar.setSelectedMinValue(Integer.parseInt(min));
            seekBar.setSelectedMaxValue(Integer.parseInt(max));
            rangeseekbar_layout.addView(seekBar);
            minprice.setText(min);
            maxprice.setText(max);
        } else {

            Log.i("filterprices", "prices null");
        }

        applyfilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // Checks run in order and stop at the first failure: empty minimum, empty maximum,
                // minimum above maximum, then maximum above 100000. For example min 500 and max
                // 200 shows the toast, and min 0 with max 150000 marks the maximum field with an
                // error.
                if (minprice.getText().toString().isEmpty()) {
                    minprice.setError("" + getResources().getString(R.string.fillsomevalue));

                } else if (maxprice.getText().toString().isEmpty()) {
                    maxprice.setError("" + getResources().getString(R.string.fillsomevalue));

                } else if (Double.parseDouble(minprice.getText().toString()) > Double.parseDouble(maxprice.getText().toString())) {
                    Toast.makeText(Ced_Filter_Activity.this, "" + getResources().getString(R.string.minvaluelessthanmax), Toast.LENGTH_SHORT).show();

                } else if (Double.parseDouble(maxprice.getText().toString()) > 100000) {

                    maxprice.setError(getResources().getString(R.string.ranngevalue));
                } else {
                    // Only a range that passed every check is saved, and the session is where
                    // onCreate restores it from next time.
                    session.save_min_max_price(minprice.getText().toString(), maxprice.getText().toString());
                    Log.i("fromfilter", "min..." + minprice.getText().toString());
                    Log.i("fromfilter", "max..." + maxprice.getText().toString());
                    // The listing learns it came from this screen and receives the range and
                    // category; this activity is not finished, so it stays on the back stack.
                    Intent intent = new Intent(Ced_Filter_Activity.this, Ced_ProductListing.class);
                    intent.putExtra("fromfilter", "filteractivity");
                    intent.putExtra("minprice", minprice.getText().toString());
                    intent.putExtra("maxprice", maxprice.getText().toString());
                    intent.putExtra("catid", category_id);
                    startActivity(intent);
                    overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
                }


            }
        });

        clearfilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


        // The saved range is wiped before the listing opens, and the listing gets the fromfilter
        // marker and category but no minprice or maxprice extras.
        session.clear_filter();
                Intent intent = new Intent(Ced_Filter_Activity.this, Ced_ProductListing.class);
                intent.putExtra("fromfilter", "filteractivity");
                intent.putExtra("catid", category_id);
                startActivity(intent);
                overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
            }
        });



        // The fields follow the thumbs, but typing in the fields never moves the seek bar.
        seekBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Integer>() {
            @Override
            public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Integer minValue, Integer maxValue) {
                minprice.setText(String.valueOf(minValue));
                maxprice.setText(String.valueOf(maxValue));

            }
        });

        // With notify-while-dragging on, the listener fires during a drag instead of only on
        // release, so the fields update as the thumbs move.
        seekBar.setNotifyWhileDragging(true);

    }

    /**
     * Only SUCCESS results are handled; every other status is ignored, leaving the form's
     * visibility unchanged.
     */
    private void checkstatus(Apirequest productList) {

        switch (productList.status) {
            case SUCCESS:
                filterresponse(productList.data.toString());
                break;
            default:
                break;
        }
    }

    /**
     * With filters.pricefilter present the bounds are stored and the form shown; with filters but
     * no pricefilter the form becomes INVISIBLE, still taking its space; with no filters only a
     * toast appears. A JSON error, such as a missing minprice, is logged and leaves bounds and
     * visibility as they were.
     */
    public void filterresponse(String output) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(output);


            if (jsonObject.has("filters")) {
                if (jsonObject.getJSONObject("filters").has("pricefilter")) {


                    minimum = jsonObject.getJSONObject("filters").getJSONObject("pricefilter").getString("minprice");
                    maximum = jsonObject.getJSONObject("filters").getJSONObject("pricefilter").getString("maxprice");


                    filterlayout.setVisibility(View.VISIBLE);

                } else {

                    filterlayout.setVisibility(View.INVISIBLE);

                }
            } else {
                Toast.makeText(Ced_Filter_Activity.this, "" + getResources().getString(R.string.filternotavailable), Toast.LENGTH_SHORT).show();
            }


        } catch (JSONException je) {
            je.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                // The toolbar home button closes this screen without changing the saved filter.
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
