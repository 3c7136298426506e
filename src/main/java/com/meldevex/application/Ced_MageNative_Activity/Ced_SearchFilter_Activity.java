/*
 * Shows a price filter for a search. It requests products for the search text it was passed, shows
 * the server's price bounds, and restores the last range saved in the session. A range seek bar
 * and two text fields hold the chosen range. Applying the filter saves that range and opens the
 * results screen with it, while clearing the filter opens results without prices. If the response
 * carries no price filter, the screen closes with a toast.
 */
package com.meldevex.application.Ced_MageNative_Activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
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
import com.meldevex.application.viewmodel.Searchmodel;
import com.yahoo.mobile.client.android.util.rangeseekbar.RangeSeekBar;

import java.util.HashMap;

import org.json.JSONObject;

public class Ced_SearchFilter_Activity extends MageNative_NavigationActivity
{
    /**
     * The chosen range as text, written by the seek bar and by typing, and read when the filter is
     * applied.
     */
    EditText minprice,maxprice;
    TextView applyfilter;
    private Searchmodel searchmodel;
    LinearLayout filterlayout,rangeseekbar_layout;
    private Ced_NewLoader ced_newLoader;
    /**
     * The server's price bounds, used only as display text.
     */
    String minimum="",maximum="";
    TextView minpricetext,maxpricetext,clearfilter;
    /**
     * Keeps the last applied range so it can be restored on the next visit.
     */
    MageNative_SessionManagement session;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        ViewGroup contentFrameLayout = (ViewGroup) findViewById(R.id.MageNative_frame_container);
        getLayoutInflater().inflate(R.layout.magenative_search_filter,  contentFrameLayout,true);
        hide_toolbar();
        ced_newLoader =new Ced_NewLoader(this);
        minprice=(EditText)findViewById(R.id.minprice);
        maxprice=(EditText)findViewById(R.id.maxprice);
        applyfilter=(TextView)findViewById(R.id.applyfilter);
        filterlayout=(LinearLayout)findViewById(R.id.filterlayout);
        minpricetext=(TextView)findViewById(R.id.minpricetext);
        maxpricetext=(TextView)findViewById(R.id.maxpricetext);
        clearfilter=(TextView)findViewById(R.id.clearfilter);
        rangeseekbar_layout=(LinearLayout)findViewById(R.id.rangeseekbar_layout);
        session = ((AnalyticsApplication) getApplication()).getSession();
        searchmodel = ViewModelProviders.of(this).get(Searchmodel.class);
        searchmodel.getData().observe(this, apirequest -> {
            checkstatus(apirequest);
        });
        // The seek bar is created in code with a fixed 0 to 500 range, independent of the server's
        // bounds.
        final RangeSeekBar<Integer> mrangeSeekBar = new RangeSeekBar<Integer>(this);
        mrangeSeekBar.setRangeValues(0,500);
        rangeseekbar_layout.addView(mrangeSeekBar);
        Log.i("rangeseekbar","view added");
        // The incoming key is "searchtext", and it is forwarded to results under the different key
        // "search_text".
        final String searchtext = getIntent().getStringExtra("searchtext");
        HashMap<String, String> req = new HashMap<>();
        req.put("search",searchtext);
        // The response reaches filterresponse through the observer registered above.
        searchmodel.getProducts(req, ced_newLoader);
        String minprice_fromsaved = session.minprice_for_filter();
        String maxprice_fromsaved = session.maxprice_for_filter();
        // Both saved values must exist, and each must be whole-number text because
        // Integer.parseInt rejects values such as "12.5".
        if (minprice_fromsaved != null && maxprice_fromsaved != null)
        {
            Log.i("filterprices",minprice_fromsaved+"max price "+maxprice_fromsaved);
            rangeseekbar_layout.removeAllViews();
            mrangeSeekBar.setRangeValues(0,500);
            mrangeSeekBar.setSelectedMinValue(Integer.parseInt(minprice_fromsaved));
            mrangeSeekBar.setSelectedMaxValue(Integer.parseInt(maxprice_fromsaved));
            rangeseekbar_layout.addView(mrangeSeekBar);
            Log.i("rangeseekbar","view added");
            minprice.setText(minprice_fromsaved);
            maxprice.setText(maxprice_fromsaved);
        }
        else
        {
            Log.i("filterprices","prices null");
        }

        applyfilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Checks the minimum first, so one click flags at most one empty field. Order and
                // numeric form are not checked.
                if(minprice.getText().toString().isEmpty())
                {
                    minprice.setError(""+getResources().getString(R.string.fillsomevalue));
                }
               else if(maxprice.getText().toString().isEmpty())
                {
                    maxprice.setError(""+getResources().getString(R.string.fillsomevalue));
                }
                else
                {
                    // Saved before navigating so that reopening this screen restores the same
                    // range.
                    session.save_min_max_price(minprice.getText().toString(), maxprice.getText().toString());
                    Log.i("fromfilter","min..."+ minprice.getText().toString());
                    Log.i("fromfilter","max..."+ maxprice.getText().toString());
                    Intent i = new Intent(Ced_SearchFilter_Activity.this, Ced_Searchview.class);
                    // Marks the results screen as opened from this filter and passes the range as
                    // text.
                    i.putExtra("fromsearchfilter", "filteractivity");
                    i.putExtra("minprice", minprice.getText().toString());
                    i.putExtra("maxprice", maxprice.getText().toString());
                    i.putExtra("search_text",searchtext);
                    startActivity(i);
                    overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
                }
            }
        });
        clearfilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              // Clearing sends no price extras and drops the saved session range.
              session.clear_filter();
              Intent i = new Intent(Ced_SearchFilter_Activity.this, Ced_Searchview.class);
                i.putExtra("fromsearchfilter", "filteractivity");
                i.putExtra("search_text",searchtext);
                startActivity(i);
                overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
            }
        });
        // Mirrors every seek bar change into the two text fields. Typing in the fields does not
        // move the bar.
        mrangeSeekBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Integer>() {
            @Override
            public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Integer minValue, Integer maxValue)
            {
                minprice.setText(String.valueOf(minValue));
                maxprice.setText(String.valueOf(maxValue));
            }
        });
        // Sends values during a drag rather than only on release, so the fields update live.
        mrangeSeekBar.setNotifyWhileDragging(true);
    }
    private void checkstatus(Apirequest apirequest)
    {
        switch (apirequest.status)
        {
            // Only SUCCESS is handled, and other statuses leave the screen unchanged.
            case SUCCESS:
                String response = apirequest.data.toString();
                filterresponse(response);
                break;
        }
    }

    public void filterresponse(String response)
    {
        try {
            JSONObject jsonObject=new JSONObject(response);
            // Example: {"filters":{"pricefilter":{"minprice":"10","maxprice":"90"}}} shows the
            // layout with 10 and 90. Missing "filters" or "pricefilter" closes the screen with a
            // toast.
            if(jsonObject.has("filters"))
            {
                JSONObject filteres = jsonObject.getJSONObject("filters");
                if(filteres.has("pricefilter"))
                {
                    JSONObject pricefilter = filteres.getJSONObject("pricefilter");
                    minimum=pricefilter.getString("minprice");
                    maximum=pricefilter.getString("maxprice");
                    filterlayout.setVisibility(View.VISIBLE);
                    minpricetext.setText(minimum);
                    maxpricetext.setText(maximum);
                }
                else
                {
                    filterlayout.setVisibility(View.INVISIBLE);
                    finish();
                    Toast.makeText(this,""+getResources().getString(R.string.filternotavailable),Toast.LENGTH_SHORT).show();
                }

            }
            else
            {
                finish();
                Toast.makeText(this,""+getResources().getString(R.string.filternotavailable),Toast.LENGTH_SHORT).show();
            }

        } catch (Exception e) {
            // Any parse failure, such as a missing minprice key, is only logged and the layout is
            // left as it was.
            e.printStackTrace();
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Handle item selection
        switch (item.getItemId()) {
            // The toolbar home button closes this screen.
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
