/*
 * Shows the review form for the product whose id comes from the intent extra "product_id", inside
 * the navigation activity's frame container. onCreate registers two observers on the Review view
 * model and then asks for the product's review settings, sending user-id as well when the session
 * is logged in. fetchProductReview reads those settings to choose which fields and whether the
 * form show, and when the form is hidden it adds an empty-state layout with a button back to the
 * home page. The submit button validates fields in a fixed order before sending the review map,
 * and addReviewResponse shows a toast and opens the home page that fits the session theme.
 */
package com.meldevex.application.Ced_MageNative_ReviewRating;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.ViewModelProviders;

import com.meldevex.application.Ced_MageNative_Activity.AnalyticsApplication;
import com.meldevex.application.Ced_MageNative_Activity.Ced_NewLoader;
import com.meldevex.application.Ced_MageNative_Activity.CustomHomepage;
import com.meldevex.application.Ced_MageNative_Activity.MageNative_Homepage;
import com.meldevex.application.Ced_MageNative_CedSession.MageNative_SessionManagement;
import com.meldevex.application.Ced_MageNative_NavigationDrawer.Activity.MageNative_NavigationActivity;
import com.meldevex.application.Ced_MageNative_Network.Apirequest;
import com.meldevex.application.R;
import com.meldevex.application.viewmodel.Review;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;


public class Ced_Add_Review extends MageNative_NavigationActivity {
    String product_id = "";
    /**
     * Filled from product_data of the settings response; until that response arrives they stay "",
     * so equals("yes") is false and a star rating is not yet required.
     */
    String enable_review = "", enable_star_review = "", enable_star_review_required = "", only_verified_review = "";
    /**
     * Set only when verified-only reviews are on and the response carries customer-bought.
     */
    Boolean customer_bought = false;
    Ced_Review_Adapter adapter;
    LinearLayout reviewsection;
    TextView addreviewbtn, nametext, emailtext, ratingtext, addreview, submitreview, yourreview_text;
    MageNative_SessionManagement session;
    Review review;
    ArrayList<HashMap<String, String>> review_data_arraylist;
    HashMap<String, String> review_request_hashmap;
    RatingBar userrating;
    EditText userreview, username, useremail;
    /**
     * "1" limits the form to logged-in customers when verified-only reviews are off.
     */
    String review_logged_in = "";
    private Ced_NewLoader ced_newLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // attachToRoot is true, so the review layout is added inside the parent activity's frame
        // container.
        ViewGroup contentFrameLayout= (ViewGroup) findViewById(R.id.MageNative_frame_container);
        getLayoutInflater().inflate(R.layout.activity_ced__add__review, contentFrameLayout,true);
        hide_toolbar();
        ced_newLoader = new Ced_NewLoader(Ced_Add_Review.this);
        // getStringExtra returns null when the extra is missing, and that value is then put in the
        // request maps as is.
        product_id = getIntent().getStringExtra("product_id");
        session = ((AnalyticsApplication) getApplication()).getSession();
        product_id = getIntent().getStringExtra("product_id");
        addreviewbtn = findViewById(R.id.submitreview);
        review_request_hashmap = new HashMap<>();
        userrating = findViewById(R.id.userrating);
        userreview = findViewById(R.id.userreview);
        username = findViewById(R.id.user_name);
        useremail = findViewById(R.id.useremail);
        addreview = findViewById(R.id.addreview);
        submitreview = findViewById(R.id.submitreview);
        reviewsection = findViewById(R.id.addreviewsection);
        ratingtext = findViewById(R.id.ratingtext);
        nametext = findViewById(R.id.nametext);
        emailtext = findViewById(R.id.emailtext);
        yourreview_text = findViewById(R.id.yourreview_text);
        // ViewModelProviders.of scopes the view model to this activity, and both observers use the
        // activity as lifecycle owner; they are registered before getReviews so its result reaches
        // checkstatus.
        review = ViewModelProviders.of(Ced_Add_Review.this).get(Review.class);
        review.getData().observe(this, review_response -> checkstatus(review_response));
        review.getResponseAddReview().observe(this, review_response -> addReview(review_response));
        // Logged-in sessions send user-id with product-id, while guests send product-id only.
        if (session.islogin()) {
            review_request_hashmap.put("user-id", session.getcustomer_id());
            review_request_hashmap.put("product-id", product_id);
        } else {
            review_request_hashmap.put("product-id", product_id);
        }
        review.getReviews(review_request_hashmap, ced_newLoader);
        submitreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The float rating is cut down to an int, e.g. 3.5 stars becomes 3 and is sent as
                // "3".
                int rating = (int) userrating.getRating();
                String ratingint = String.valueOf(rating);
                String user_review = userreview.getText().toString();
                String usersname = username.getText().toString();
                String useremailaddress = useremail.getText().toString();
                // The trimmed copy is used only for the format check; the untrimmed text is what
                // gets sent.
                String emailAddress = useremail.getText().toString().trim();

                // Checks run in order and only the first failure is flagged; name and email are
                // checked only while shown, which fetchProductReview decides from the login state.
                if (user_review.isEmpty()) {
                    userreview.setError("" + getResources().getString(R.string.fillsomevalue));
                } else if (username.isShown() && usersname.isEmpty()) {
                    username.setError("" + getResources().getString(R.string.fillsomevalue));
                } else if (useremail.isShown() && useremailaddress.isEmpty()) {
                    useremail.setError("" + getResources().getString(R.string.fillsomevalue));
                } else if (useremail.isShown() && !emailAddress.matches("^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$")) {
                    Toast.makeText(Ced_Add_Review.this, "" + getResources().getString(R.string.invalidemail), Toast.LENGTH_SHORT).show();
                } else if (enable_star_review_required.equals("yes") && rating == 0) {


                    AlertDialog.Builder builder = new AlertDialog.Builder(Ced_Add_Review.this);
                    builder.setTitle(R.string.app_name);
                    builder.setIcon(R.mipmap.ic_launcher);
                    builder.setMessage(R.string.selectrating);
                    // Both buttons have empty handlers, so the dialog only closes and the user
                    // stays on the form.
                    builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    builder.show();
                } else {
                    // customer_id is added only for logged-in sessions; name and email are always
                    // sent as the fields hold them, which can be empty when they are hidden.
                    HashMap<String, String> send_data = new HashMap<>();
                    send_data.put("product-id", product_id);
                    send_data.put("message", user_review);
                    send_data.put("rating", ratingint);
                    if (session.islogin()) {
                        send_data.put("customer_id", session.getcustomer_id());
                    }
                    send_data.put("name", usersname);
                    send_data.put("email", useremailaddress);
                    review.getAddReview(send_data, ced_newLoader);
                }
            }
        });
    }

    private void checkstatus(Apirequest review_response) {
        // Only SUCCESS is handled; any other status leaves the screen as it is, with no message.
        switch (review_response.status) {
            case SUCCESS:

                fetchProductReview(review_response.data.toString());

                break;

            default:

                break;
        }
    }


    /**
     * Same pattern for the submit result: only SUCCESS reaches addReviewResponse.
     */
    private void addReview(Apirequest add_review_response) {
        switch (add_review_response.status) {
            case SUCCESS:

                addReviewResponse(add_review_response.data.toString());

                break;

            default:

                break;
        }
    }


    /**
     * Acts only when status is "200Ok" and message is "success", otherwise nothing changes; a
     * missing key throws JSONException, which is caught after any flags already read have been
     * stored.
     */
    public void fetchProductReview(String response) {
        try {
            JSONObject object = new JSONObject(response);
            String status = object.getString("status");
            String message = object.getString("message");
            if (status.equals("200Ok") && message.equals("success")) {
                // Each flag must be present in product_data, because getString throws on a missing
                // key.
                enable_review = object.getJSONObject("product_data").getString("enable-review");
                enable_star_review = object.getJSONObject("product_data").getString("enable-star-review");
                enable_star_review_required = object.getJSONObject("product_data").getString("enable-star-review-required");
                only_verified_review = object.getJSONObject("product_data").getString("only-verified-review");
                review_logged_in = object.getJSONObject("product_data").getString("review_logged_in");


                // When enable-review is not "yes", every field keeps the visibility its layout
                // gave it.
                if (enable_review.equals("yes")) {
                    // Hiding name and email also makes the submit checks skip them, since those
                    // checks test isShown.
                    if (session.islogin()) {
                        nametext.setVisibility(View.GONE);
                        emailtext.setVisibility(View.GONE);
                        username.setVisibility(View.GONE);
                        useremail.setVisibility(View.GONE);


                    } else {
                        nametext.setVisibility(View.VISIBLE);
                        emailtext.setVisibility(View.VISIBLE);
                        username.setVisibility(View.VISIBLE);
                        useremail.setVisibility(View.VISIBLE);
                    }
                    // Verified-only mode shows the form only when customer-bought is present and
                    // true; a missing key hides it.
                    if (only_verified_review.equals("yes")) {
                        if (object.getJSONObject("product_data").has("customer-bought")) {
                            customer_bought = object.getJSONObject("product_data").getBoolean("customer-bought");
                            if (customer_bought) {
                                reviewsection.setVisibility(View.VISIBLE);
                            } else {
                                reviewsection.setVisibility(View.GONE);
                            }
                        } else {
                            reviewsection.setVisibility(View.GONE);
                        }
                    } else {
                        // Without verified-only mode, review_logged_in "1" shows the form to
                        // logged-in users only, and any other value shows it to everyone.
                        if (review_logged_in.equals("1")) {
                            if (session.islogin()) {
                                reviewsection.setVisibility(View.VISIBLE);
                            } else {
                                reviewsection.setVisibility(View.GONE);
                            }
                        } else {
                            reviewsection.setVisibility(View.VISIBLE);
                        }
                    }
                    // Review form is hidden: show the empty-state layout with a button back to the home page
                    if (reviewsection.getVisibility() == View.GONE) {
                        // The empty-state layout is added to the same container next to the review
                        // layout, without replacing it.
                        ViewGroup contentFrameLayout = (ViewGroup) findViewById(R.id.MageNative_frame_container);
                        getLayoutInflater().inflate(R.layout.magenative_empty_wishlist, contentFrameLayout, true);
                        TextView conti = (TextView) findViewById(R.id.wishconti);

                        conti.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent;
                                // The session theme picks the home page: the default theme opens
                                // MageNative_Homepage and any other opens CustomHomepage.
                                if (session.get_theme().equals(getResources().getString(R.string.defaultxt)))
                                    intent = new Intent(Ced_Add_Review.this, MageNative_Homepage.class);
                                else
                                    intent = new Intent(Ced_Add_Review.this, CustomHomepage.class);
                                // NEW_TASK with CLEAR_TASK clears the task, so Back cannot return
                                // to this screen, and finish closes it as well.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                                overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
                                finish();
                            }
                        });
                    }

                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Success requires status to equal "200ok" exactly; any other value shows the error toast, and
     * a missing status throws JSONException, which is logged with no toast.
     */
    public void addReviewResponse(String response) {
        try {
            JSONObject object = new JSONObject(response);
            String status = object.getString("status");
            Intent intent;
            if (status.equals("200ok")) {
                Toast.makeText(this, "" + getResources().getString(R.string.commentsuccessful), Toast.LENGTH_SHORT).show();
                if (session.get_theme().equals(getResources().getString(R.string.defaultxt)))
                    intent = new Intent(Ced_Add_Review.this, MageNative_Homepage.class);
                else
                    intent = new Intent(Ced_Add_Review.this, CustomHomepage.class);
                // CLEAR_TOP with NEW_TASK brings back an existing home page instance in the task
                // and removes the activities above it.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } else {
                Toast.makeText(Ced_Add_Review.this, "" + getResources().getString(R.string.somethingwrong), Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
