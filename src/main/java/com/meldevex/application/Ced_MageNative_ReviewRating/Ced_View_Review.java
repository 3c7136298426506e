/*
 * Shows the approved reviews of one product in a single-column list inside the navigation drawer
 * layout, with a button that opens Ced_Add_Review for the same product. onCreate reads product_id
 * from the launching intent and registers checkstatus on the Review view model's live data. It
 * then asks the view model for reviews, adding the customer id when the session is logged in. When
 * a SUCCESS result arrives, checkstatus hands its text to fetchProductReview, which reads the
 * product_data flags, filters the review array and builds a Ced_Review_Adapter from the kept
 * entries. addReviewResponse separately turns a status string into a success or failure toast.
 */
package com.meldevex.application.Ced_MageNative_ReviewRating;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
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
import com.meldevex.application.viewmodel.Review;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Ced_View_Review extends MageNative_NavigationActivity {
    private Review review;
    private Ced_NewLoader ced_newLoader;
    Button addreviewbtn;
    RatingBar userrating;
    EditText useremail, username, userreview;
    TextView submitreview, addreview, ratingtext, nametext, emailtext;
    LinearLayout reviewsection;
    /**
     * Filled from the product_data object in fetchProductReview, so they keep their "" defaults
     * until a successful response has been parsed; product_id is instead replaced from the intent
     * in onCreate.
     */
    String product_id = "", enable_review = "", enable_star_review = "",
            enable_star_review_required = "", only_verified_review = "", add_review_url = "";
    Boolean customer_bought = false;
    MageNative_SessionManagement session;
    RecyclerView reviewlist;
    String review_logged_in = "";
    /**
     * Rows handed to Ced_Review_Adapter, one map per kept review with the keys comment, date,
     * rating, enable_star_review and comment_author; the star flag is copied into every row
     * alongside the review fields.
     */
    ArrayList<HashMap<String, String>> review_data_arraylist;
    Ced_Review_Adapter adapter;
    /**
     * Request parameters for the review call: product-id always, plus user-id for a logged-in
     * session.
     */
    HashMap<String, String> review_request_hashmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewGroup contentFrameLayout = findViewById(R.id.MageNative_frame_container);
        // The review layout is inflated into the drawer activity's frame container, and this must
        // happen before the findViewById lookups below, which would otherwise find none of these
        // views.
        getLayoutInflater().inflate(R.layout.magenative_view_review, contentFrameLayout, true);
        hide_toolbar();
        ced_newLoader = new Ced_NewLoader(this);

        session = ((AnalyticsApplication) getApplication()).getSession();
        Intent in = getIntent();
        // getStringExtra returns null when the extra is absent, replacing the "" default, and that
        // value is what goes into the request map and the add-review intent.
        product_id = in.getStringExtra("product_id");

        addreviewbtn = findViewById(R.id.addreviewbtn);
        review_request_hashmap = new HashMap<>();

        reviewlist = findViewById(R.id.reviewlist);
        reviewlist.setHasFixedSize(true);
        reviewlist.setNestedScrollingEnabled(false);
        // A GridLayoutManager with a span count of 1 lays items out as a single column, and nested
        // scrolling is switched off just above.
        reviewlist.setLayoutManager(new GridLayoutManager(this, 1));
        userrating = (RatingBar) findViewById(R.id.userrating);
        userreview = (EditText) findViewById(R.id.userreview);
        username = (EditText) findViewById(R.id.user_name);
        useremail = (EditText) findViewById(R.id.useremail);
        addreview = (TextView) findViewById(R.id.addreview);
        submitreview = (TextView) findViewById(R.id.submitreview);
        reviewsection = (LinearLayout) findViewById(R.id.addreviewsection);
        ratingtext = (TextView) findViewById(R.id.ratingtext);
        nametext = (TextView) findViewById(R.id.nametext);
        emailtext = (TextView) findViewById(R.id.emailtext);

        // ViewModelProviders.of(this) scopes the view model to this activity, and the observer is
        // attached before getReviews runs, so the loading and result values for that request reach
        // checkstatus once the activity is started.
        review = ViewModelProviders.of(this).get(Review.class);
        review.getData().observe(this, dataresource -> checkstatus(dataresource));

        addreviewbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent in = new Intent(Ced_View_Review.this, Ced_Add_Review.class);
                in.putExtra("product_id", product_id);
                startActivity(in);
            }
        });

        review_data_arraylist = new ArrayList<>();
        // product-id is put in both branches; only a logged-in session adds user-id from
        // getcustomer_id.
        if (session.islogin()) {
            review_request_hashmap.put("user-id", session.getcustomer_id());
            review_request_hashmap.put("product-id", product_id);
        } else {
            review_request_hashmap.put("product-id", product_id);
        }
        review.getReviews(review_request_hashmap, ced_newLoader);
    }

    private void checkstatus(Apirequest dataresource) {
        // Only SUCCESS is handled. Loading and error values fall to the default branch and change
        // nothing on screen, so a failed request leaves the list empty without a message.
        switch (dataresource.status) {
            case SUCCESS:
                // data is turned into a String with toString and parsed as JSON text in
                // fetchProductReview.
                fetchProductReview(dataresource.data.toString());
                break;
            default:
                break;
        }
    }

    /**
     * Parses the review response. Each getString or getJSONObject throws JSONException when its
     * key is missing, which jumps to the catch below and leaves the views as they were.
     */
    public void fetchProductReview(String result) {
        try {
            JSONObject jsonobject = new JSONObject(result);
            String status = jsonobject.getString("status");
            String message = jsonobject.getString("message");
            // Both values are compared exactly and case-sensitively; for any other status or
            // message nothing is shown, not even the not-available toast.
            if (status.equals("200Ok") && message.equals("success")) {
                enable_review = jsonobject.getJSONObject("product_data").getString("enable-review").toString();
                enable_star_review = jsonobject.getJSONObject("product_data").getString("enable-star-review").toString();
                enable_star_review_required = jsonobject.getJSONObject("product_data").getString("enable-star-review-required").toString();
                only_verified_review = jsonobject.getJSONObject("product_data").getString("only-verified-review").toString();
                review_logged_in = jsonobject.getJSONObject("product_data").getString("review_logged_in").toString();
                // Only the exact string "yes" shows reviews; any other value hides the list and
                // shows the not-available toast.
                if (enable_review.equals("yes")) {
                    reviewlist.setVisibility(View.VISIBLE);
                    JSONArray reviews = jsonobject.getJSONObject("product_data").getJSONArray("review-data");
                    if (reviews.length() > 0) {
                        reviewlist.setVisibility(View.VISIBLE);
                        for (int i = 0; i < reviews.length(); i++) {
                            HashMap<String, String> hashMap;
                            JSONObject temp = reviews.getJSONObject(i);
                            String rating = temp.getString("rating");
                            // A review is kept only when comment_approved is "1" and rating is not
                            // empty. Example: three reviews, one with comment_approved "0" and one
                            // with rating "", leave a single row. If every review is dropped, an
                            // adapter with no rows is still set and no toast appears.
                            if (temp.getString("comment_approved").equals("1") && !rating.equals("")) {
                                hashMap = new HashMap<>();
                                String comment = temp.getString("comment_content");
                                String date = temp.getString("comment_date");
                                String name = temp.getString("comment_author");
                                Log.i("rating", "storing" + rating);
                                hashMap.put("comment", comment);
                                hashMap.put("date", date);
                                hashMap.put("rating", rating);
                                hashMap.put("enable_star_review", enable_star_review);
                                hashMap.put("comment_author", name);
                                // The list is never cleared here, so every call of
                                // fetchProductReview appends to rows already held from earlier
                                // calls.
                                review_data_arraylist.add(hashMap);
                            }
                        }
                        // A new adapter is created on each call, over the same list instance.
                        adapter = new Ced_Review_Adapter(this, review_data_arraylist);
                        reviewlist.setAdapter(adapter);
                    } else {
                        reviewlist.setVisibility(View.GONE);
                        Toast.makeText(this, "" + getResources().getString(R.string.reviewsnotavailable), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    reviewlist.setVisibility(View.GONE);
                    Toast.makeText(this, "" + getResources().getString(R.string.reviewsnotavailable), Toast.LENGTH_SHORT).show();
                }
            }
        } catch (JSONException e) {
            // Parse failures are only printed; the user gets no message.
            e.printStackTrace();
        }
    }

    /**
     * Reads only "status" and requires exactly "200ok" in lowercase; a response without that key
     * throws JSONException to the caller.
     */
    public void addReviewResponse(String result) throws JSONException {
        JSONObject jsonobject = new JSONObject(result);
        String statusProduct = jsonobject.getString("status");
        if (statusProduct.equals("200ok")) {
            Toast.makeText(this, "" + getResources().getString(R.string.commentsuccessful), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, "" + getResources().getString(R.string.somethingwrong), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int itemId = menuItem.getItemId();
        // The toolbar home button closes this screen instead of navigating up.
        if (itemId == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onBackPressed() {
        // finish() is called after the superclass handling, so the activity closes whatever that
        // handling did.
        super.onBackPressed();
        this.finish();
    }
}
