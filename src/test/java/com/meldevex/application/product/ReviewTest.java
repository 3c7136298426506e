/*
 * Robolectric tests of the review screens Ced_View_Review and Ced_Add_Review, run against the
 * store server. They check approved reviews and their stars, a guest submitting a review, and how
 * the store's review settings change what the form asks for or shows: stars required, logged-in
 * customers only, verified buyers only. screen starts a screen directly with a product_id extra
 * and waits until the Review view model's settings request succeeds. submit fills in and sends the
 * form, and listed reads back from the server what it publishes. The @After method puts back all
 * three settings the tests may change.
 */
package com.meldevex.application.product;

import static com.meldevex.application.TestSupport.follow;
import static com.meldevex.application.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.meldevex.application.Ced_MageNative_Activity.AnalyticsApplication;
import com.meldevex.application.Ced_MageNative_Activity.Ced_ProductView;
import com.meldevex.application.Ced_MageNative_Activity.MageNative_Homepage;
import com.meldevex.application.Ced_MageNative_Network.Apirequest;
import com.meldevex.application.Ced_MageNative_ReviewRating.Ced_Add_Review;
import com.meldevex.application.Ced_MageNative_ReviewRating.Ced_View_Review;
import com.meldevex.application.R;
import com.meldevex.application.TestSupport;
import com.meldevex.application.viewmodel.Review;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import store.StoreServer;

@RunWith(RobolectricTestRunner.class)
public class ReviewTest {

    /** A review screen for a product, as Ced_ProductView and Ced_View_Review start it, once its settings have arrived. */
    static <T extends FragmentActivity> T screen(Class<T> type, String product) {
        // setup runs the screen through create, start and resume before the wait.
        T a = Robolectric.buildActivity(type, new Intent().putExtra("product_id", product)).setup().get();
        assertTrue(idleUntil(() -> loaded(a)));
        return a;
    }

    static boolean loaded(FragmentActivity a) {
        // ViewModelProviders.of(a) gives the same activity-scoped Review the screen uses, so its
        // data holds the screen's last request.
        Apirequest fetched = ViewModelProviders.of(a).get(Review.class).getData().getValue();
        // The value is null until the first answer arrives.
        return fetched != null && fetched.status == Apirequest.Status.SUCCESS;
    }

    /** Fills and submits the form; name and email only where the form shows them. */
    static void submit(Ced_Add_Review form, String text, float stars) {
        ((EditText) form.findViewById(R.id.userreview)).setText(text);
        ((EditText) form.findViewById(R.id.user_name)).setText("Guest Writer");
        ((EditText) form.findViewById(R.id.useremail)).setText("guest@example.com");
        ((RatingBar) form.findViewById(R.id.userrating)).setRating(stars);
        // Clearing old toasts means a toast read after this call comes from this submission.
        ShadowToast.reset();
        form.findViewById(R.id.submitreview).performClick();
    }

    /** The approved reviews the server lists for a product, as text. */
    static String listed(String product) {
        // The review list comes back as JSON text, so tests search it with contains.
        return TestSupport.post("fetchproductreview", "product-id", product).getAsJsonObject("product_data").get("review-data").toString();
    }

    static boolean formShown(Ced_Add_Review form) {
        // Counts as shown only when the add-review section is visible and no view with id
        // wishconti is in the layout.
        return form.findViewById(R.id.addreviewsection).getVisibility() == View.VISIBLE && form.findViewById(R.id.wishconti) == null;
    }

    @Test
    public void readsTheApprovedReviewsWithTheirStars() {
        Ced_ProductView page = ProductPageTest.open(2);
        page.findViewById(R.id.review_button).performClick();
        Ced_View_Review reviews = follow(Ced_View_Review.class);
        RecyclerView list = reviews.findViewById(R.id.reviewlist);
        assertTrue(idleUntil(() -> list.getAdapter() != null));
        // The headphones have at least two approved reviews. The first one has five stars.
        assertTrue(list.getAdapter().getItemCount() >= 2);
        View first = ProductPageTest.row(list, 0);
        assertEquals("Great sound and battery life.", ((TextView) first.findViewById(R.id.comment)).getText().toString());
        RatingBar stars = first.findViewById(R.id.rating);
        assertEquals(View.VISIBLE, stars.getVisibility());
        assertEquals(5f, stars.getRating(), 0.01);
        ShadowToast.reset();
        // Product 109 has no reviews, which the list screen reports with a toast.
        screen(Ced_View_Review.class, "109");
        assertEquals("No reviews are available for this product.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aGuestWritesAReviewThatThenShows() {
        // Featured product 3 is the Java Handbook, product 110.
        Ced_ProductView page = ProductPageTest.open(3);
        page.findViewById(R.id.review_button).performClick();
        follow(Ced_View_Review.class).findViewById(R.id.addreviewbtn).performClick();
        Ced_Add_Review form = follow(Ced_Add_Review.class);
        assertTrue(idleUntil(() -> loaded(form)));
        // A guest sees the name field.
        assertEquals(View.VISIBLE, form.findViewById(R.id.user_name).getVisibility());
        submit(form, "Clear and practical.", 4);
        // After a successful submission the app goes to the home page.
        follow(MageNative_Homepage.class);
        assertEquals("Thank you! Your review has been submitted.", ShadowToast.getTextOfLatestToast());
        // A rated guest review is published straight away, under the name typed into the form.
        assertTrue(listed("110").contains("Guest Writer"));
        RecyclerView list = screen(Ced_View_Review.class, "110").findViewById(R.id.reviewlist);
        assertTrue(idleUntil(() -> list.getAdapter() != null));
        // The new review is the first row.
        assertEquals("Clear and practical.", ((TextView) ProductPageTest.row(list, 0).findViewById(R.id.comment)).getText().toString());
    }

    /** The data file's review settings again, for the tests that change them. */
    @After
    public void restoreReviewSettings() {
        StoreServer server = TestSupport.server();
        server.setReviewSetting("enable-star-review-required", "no");
        server.setReviewSetting("review_logged_in", "0");
        server.setReviewSetting("only-verified-review", "no");
    }

    @Test
    public void starsAreRequiredOnlyWhenTheStoreSaysSoAndAReviewWithoutStarsWaits() {
        // home() runs the launcher, which saves the store's theme in the session, before a form is
        // built directly.
        TestSupport.home();
        StoreServer server = TestSupport.server();
        server.setReviewSetting("enable-star-review-required", "yes");
        Ced_Add_Review form = screen(Ced_Add_Review.class, "103");
        submit(form, "No stars here.", 0);
        // With stars required and a rating of 0, an alert asks for a rating.
        assertEquals("Please select a rating.", Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // No add-review response exists, so nothing was sent.
        assertNull(ViewModelProviders.of(form).get(Review.class).getResponseAddReview().getValue());
        server.setReviewSetting("enable-star-review-required", "no");
        // A new form is built so it fetches the changed setting.
        form = screen(Ced_Add_Review.class, "103");
        submit(form, "No stars here.", 0);
        assertTrue(idleUntil(() -> "Thank you! Your review has been submitted.".equals(ShadowToast.getTextOfLatestToast())));
        // A review without stars is accepted but not listed, so it waits for approval.
        assertFalse(listed("103").contains("No stars here."));
    }

    @Test
    public void whoMayReviewFollowsTheStoreRules() {
        TestSupport.home();
        StoreServer server = TestSupport.server();
        server.setReviewSetting("review_logged_in", "1");
        // With logged-in-only reviews, a guest does not get the form.
        assertFalse(formShown(screen(Ced_Add_Review.class, "104")));
        TestSupport.signIn();
        Ced_Add_Review form = screen(Ced_Add_Review.class, "104");
        assertTrue(formShown(form));
        // A signed-in customer is not asked for a name.
        assertEquals(View.GONE, form.findViewById(R.id.user_name).getVisibility());
        submit(form, "Soft and warm.", 5);
        assertTrue(idleUntil(() -> listed("104").contains("Soft and warm.")));
        // The review is listed under the account's name rather than a typed one.
        assertTrue(listed("104").contains("Test Customer"));
        server.setReviewSetting("review_logged_in", "0");
        server.setReviewSetting("only-verified-review", "yes");
        // With verified-only reviews, the signed-in test customer does not get the form.
        assertFalse(formShown(screen(Ced_Add_Review.class, "104")));
        // John is logged in through the API. His hash key and name are then saved in the app's
        // session, as if he had signed in in the app.
        JsonObject john = TestSupport.post("customer_account/login", "email", "john@example.com", "password", "john123").getAsJsonObject("data");
        ((AnalyticsApplication) RuntimeEnvironment.getApplication()).getSession().savelogin("john@example.com",
                john.get("hash_key").getAsString(), "1", john.get("name").getAsString());
        // With the session belonging to John, the form shows again.
        assertTrue(formShown(screen(Ced_Add_Review.class, "104")));
    }
}
