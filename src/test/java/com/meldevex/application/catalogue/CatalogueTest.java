/*
 * Walks the store catalogue from the home screen through Robolectric. It covers the category strip
 * and drawer, banners, category pages that page in products, and product lists with view toggle,
 * sort and price filter. It also covers search with suggestions, the wishlist heart on product
 * cards, and the home screens' banner timers. Private helpers wait with TestSupport.idleUntil for
 * a list to reach a product count, pop started activities to check their class and extras, and
 * read card titles and heart drawables. TestSupport.follow turns the next started intent into a
 * running screen, and some tests query the server through TestSupport.post to confirm what a tap
 * stored.
 */
package com.meldevex.application.catalogue;

import static com.meldevex.application.TestSupport.home;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonElement;
import com.meldevex.application.Ced_MageNative_Activity.AnalyticsApplication;
import com.meldevex.application.Ced_MageNative_Activity.Ced_Filter_Activity;
import com.meldevex.application.Ced_MageNative_Activity.Ced_ProductListing;
import com.meldevex.application.Ced_MageNative_Activity.Ced_ProductView;
import com.meldevex.application.Ced_MageNative_Activity.Ced_Search;
import com.meldevex.application.Ced_MageNative_Activity.Ced_SearchFilter_Activity;
import com.meldevex.application.Ced_MageNative_Activity.Ced_Searchview;
import com.meldevex.application.Ced_MageNative_Activity.Ced_Sub_Categories;
import com.meldevex.application.Ced_MageNative_Activity.CustomHomepage;
import com.meldevex.application.Ced_MageNative_Activity.MageNative_Homepage;
import com.meldevex.application.Ced_MageNative_Activity.MageNative_MainActivity;
import com.meldevex.application.Ced_MageNative_Activity.MageNative_MainCategories;
import com.meldevex.application.Ced_MageNative_Activity.topcategories;
import com.meldevex.application.Ced_MageNative_CheckoutProcess.Ced_Payment_Webview;
import com.meldevex.application.Ced_MageNative_Network.Apirequest;
import com.meldevex.application.R;
import com.meldevex.application.TestSupport;
import com.meldevex.application.viewmodel.ProductListing;
import com.meldevex.application.viewmodel.Searchmodel;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The catalogue jobs of issue 4, from the launcher's home page on, against the stand-in store server. */
@RunWith(RobolectricTestRunner.class)
public class CatalogueTest {

    /** Pops the next started activity, checks its class and returns its intent. */
    private static Intent started(Class<?> type) {
        // getNextStartedActivity removes the intent it returns, so successive calls check launches
        // in order; if nothing was started, the null intent fails with a NullPointerException.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return next;
    }

    /** Waits until the list shows n products, then lays it out. */
    private static RecyclerView products(Activity screen, int id, int n) {
        return products(screen, id, n, null);
    }

    /** Waits until the list shows n products, the first one named first (when not null). */
    private static RecyclerView products(Activity screen, int id, int n, String first) {
        RecyclerView list = screen.findViewById(id);
        // && binds tighter than ||, so with first given, the list also needs row 0 bound and
        // titled first; checking the title this way waits out a re-sort whose count does not
        // change.
        assertTrue("list of " + n, TestSupport.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == n
                && (first == null || list.findViewHolderForAdapterPosition(0) != null && first.equals(title(list, 0)))));
        // An extra idle lets pending bindings finish before the caller reads cards.
        shadowOf(Looper.getMainLooper()).idle();
        return list;
    }

    private static View card(RecyclerView list, int position) {
        // Only bound positions have holders; reading an unbound one throws a NullPointerException.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(Activity screen, int id) {
        // Searches from the window's decor view, so the views of the whole window are found,
        // toolbar included.
        return text(screen.getWindow().getDecorView(), id);
    }

    private static String title(RecyclerView list, int position) {
        return text(card(list, position), R.id.MageNative_title);
    }

    private static int heart(RecyclerView list, int position) {
        // Drawables are compared by the resource id they were created from, read through the
        // shadow, for example R.drawable.wishred for a saved product.
        return shadowOf(((ImageView) card(list, position).findViewById(R.id.wish_icon)).getDrawable()).getCreatedFromResId();
    }

    /** Taps a card's heart and waits until it shows the expected drawable. */
    private static void tapHeart(RecyclerView list, int position, int expected) {
        card(list, position).findViewById(R.id.wish_icon).performClick();
        // The drawable changes only after the server answers, so the tap is followed by polling
        // rather than a single read.
        assertTrue(TestSupport.idleUntil(() -> heart(list, position) == expected));
    }

    private static RadioGroup choices() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Both the sort dialog and the theme dialog are read this way: the radio group is the
        // first child of sortbylayout in the latest dialog.
        return (RadioGroup) ((ViewGroup) dialog.findViewById(R.id.sortbylayout)).getChildAt(0);
    }

    private static List<String> wishlist(String customer) {
        List<String> ids = new ArrayList<>();
        // The server returns one object per saved product; only the product_id strings are kept,
        // in server order.
        for (JsonElement p : TestSupport.post("fetch_user_wishlist", "user-id", customer).getAsJsonArray("wishlist")) {
            ids.add(p.getAsJsonObject().get("product_id").getAsString());
        }
        return ids;
    }

    /** Reaches the list's end twice before the page asked for comes back; the pages asked for. */
    private static int pagesAskedAtTwoEnds(RecyclerView list, LiveData<Apirequest> requests) {
        int[] asked = {0};
        // Counts each LOADING state the request LiveData emits; the observer is added before
        // scrolling so every request the scrolls start is counted.
        requests.observeForever(r -> asked[0] += r.status == Apirequest.Status.LOADING ? 1 : 0);
        // The three scrolls run without idling the looper, so the second reach of the end happens
        // while the first page request is still outstanding; a count of 1 shows the list did not
        // ask twice.
        list.scrollBy(0, 5000);
        list.scrollBy(0, -50);
        list.scrollBy(0, 5000);
        return asked[0];
    }

    private static void scrollToEnd(NestedScrollView scroll) {
        // Scrolling to the child's full height lands at the bottom of the scroll view, which is
        // what triggers the category page's next-page load.
        scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
    }

    private static Ced_Sub_Categories clothing(MageNative_Homepage home) {
        RecyclerView strip = home.findViewById(R.id.categories);
        // The strip's first child is Clothing; its image, not the whole card, opens the category
        // page.
        assertTrue(TestSupport.idleUntil(() -> strip.getChildCount() == 4));
        strip.getChildAt(0).findViewById(R.id.MageNative_image).performClick();
        return TestSupport.follow(Ced_Sub_Categories.class);
    }

    /** Home, Clothing in the category strip, then the category page's title: Clothing's product list. */
    private static Ced_ProductListing clothingList() {
        Ced_Sub_Categories page = clothing(home());
        // The category page's own four products are awaited first, so its title has been bound
        // before it is tapped.
        products(page, R.id.products, 4);
        page.findViewById(R.id.cat_title).performClick();
        return TestSupport.follow(Ced_ProductListing.class);
    }

    private static Ced_Filter_Activity openFilter(Activity list) {
        // The filter button opens Ced_Filter_Activity, which is then running for the caller.
        list.findViewById(R.id.MageNative_filtersection).performClick();
        return TestSupport.follow(Ced_Filter_Activity.class);
    }

    private static void filter(Activity screen, String min, String max) {
        ((EditText) screen.findViewById(R.id.minprice)).setText(min);
        ((EditText) screen.findViewById(R.id.maxprice)).setText(max);
        // The range is typed as text and applied with the button, so the screen's own validation
        // runs on the entered values.
        screen.findViewById(R.id.applyfilter).performClick();
    }

    @Test
    public void defaultHomeShowsCategoriesBannersAndProductRows() {
        MageNative_Homepage home = home();
        // The three product rows hold 4 featured, 6 best-selling and 6 new-arrival products.
        RecyclerView featured = products(home, R.id.featureproducts, 4);
        products(home, R.id.bestsellingproducts, 6);
        RecyclerView arrivals = products(home, R.id.newarrivalproducts, 6);
        assertEquals("The Java Handbook", title(arrivals, 0));
        assertEquals(4, ((RecyclerView) home.findViewById(R.id.categories)).getAdapter().getItemCount());
        // The home banner pager has two pages and shows its page indicator; the feature and
        // new-arrival pagers have one page each.
        assertEquals(2, ((ViewPager) home.findViewById(R.id.MageNative_homepagebanner)).getAdapter().getCount());
        assertEquals(View.VISIBLE, home.findViewById(R.id.pageIndicatorView).getVisibility());
        assertEquals(1, ((ViewPager) home.findViewById(R.id.MageNative_featurebanner)).getAdapter().getCount());
        assertEquals(1, ((ViewPager) home.findViewById(R.id.MageNative_newarrivalbanner)).getAdapter().getCount());

        assertEquals("Classic Cotton Tee", title(featured, 0));
        // A featured card's image opens Ced_ProductView with the card's product id.
        card(featured, 0).findViewById(R.id.MageNative_image).performClick();
        assertEquals("101", started(Ced_ProductView.class).getStringExtra("product_id"));
    }

    @Test
    public void bannerOpensItsTargetByLinkTo() {
        MageNative_Homepage home = home();
        ViewPager arrivals = home.findViewById(R.id.MageNative_newarrivalbanner);
        // Pager children exist only once the adapter has made its pages, so the test waits for the
        // arrivals pager before clicking.
        assertTrue(TestSupport.idleUntil(() -> arrivals.getChildCount() > 0));
        ((ViewPager) home.findViewById(R.id.MageNative_homepagebanner)).getChildAt(0).findViewById(R.id.MageNative_bannerimage).performClick();
        // The home banner links to category 15, the feature banner to product 101, and the
        // arrivals banner to a page opened in the web view.
        assertEquals("15", started(Ced_Sub_Categories.class).getStringExtra("cat_id"));
        ((ViewPager) home.findViewById(R.id.MageNative_featurebanner)).getChildAt(0).findViewById(R.id.MageNative_bannerimage).performClick();
        assertEquals("101", started(Ced_ProductView.class).getStringExtra("product_id"));
        arrivals.getChildAt(0).findViewById(R.id.MageNative_bannerimage).performClick();
        // The expected link is the server's base URL with its API path swapped for /page/about.
        assertEquals(TestSupport.server().baseUrl().replace("/wp-json/mobiconnect/", "/page/about"),
                started(Ced_Payment_Webview.class).getStringExtra("link"));
    }

    @Test
    public void customThemeHomeShowsItsSectionsAndViewAll() {
        MageNative_Homepage home = home();
        home.findViewById(R.id.theme_section).performClick();
        // Choosing the second theme restarts through MageNative_MainActivity, which then opens
        // CustomHomepage; both are followed in that order.
        choices().getChildAt(1).performClick();
        TestSupport.follow(MageNative_MainActivity.class);
        CustomHomepage custom = TestSupport.follow(CustomHomepage.class);
        LinearLayout featured = custom.findViewById(R.id.featureproducts);
        products(custom, R.id.bestsellingproducts, 4);
        // On this screen featured products form a LinearLayout of child views, not a list, so its
        // children are counted directly.
        assertTrue(TestSupport.idleUntil(() -> featured.getChildCount() == 4));
        featured.getChildAt(0).performClick();
        assertEquals("101", started(Ced_ProductView.class).getStringExtra("product_id"));
        assertEquals(4, ((RecyclerView) custom.findViewById(R.id.categories)).getAdapter().getItemCount());
        // The two new-arrival slots show the first two arrivals by title.
        assertEquals("The Java Handbook", text(custom, R.id.arrival_title1));
        assertEquals("Phone Case", text(custom, R.id.arrival_title2));

        custom.findViewById(R.id.viewallarrivals).performClick();
        // View all opens topcategories with the full set of six new arrivals.
        RecyclerView all = products(TestSupport.follow(topcategories.class), R.id.products, 6);
        assertEquals("The Java Handbook", title(all, 0));
    }

    @Test
    public void categoriesOpenSubcategoriesOrProductLists() {
        MageNative_Homepage home = home();
        LinearLayout drawer = home.findViewById(R.id.drawermain_categories);
        // Four categories fill the drawer, so the more link stays hidden.
        assertTrue(TestSupport.idleUntil(() -> drawer.getChildCount() == 4));
        assertEquals(View.GONE, home.findViewById(R.id.more_categories).getVisibility());
        // The first drawer entry (category 15) opens subcategories and the third (21) opens a
        // product list directly.
        drawer.getChildAt(0).performClick();
        assertEquals("15", started(Ced_Sub_Categories.class).getStringExtra("cat_id"));
        drawer.getChildAt(2).performClick();
        assertEquals("21", started(Ced_ProductListing.class).getStringExtra("cat_id"));

        home.findViewById(R.id.shopfor).performClick();
        // The full category screen lists the same four categories; its first card opens
        // subcategories and its fourth, Home Decor (22), opens a product list.
        RecyclerView all = products(TestSupport.follow(MageNative_MainCategories.class), R.id.categories, 4);
        assertEquals("Home Decor", text(card(all, 3), R.id.MageNative_category_title));
        card(all, 0).performClick();
        assertEquals("15", started(Ced_Sub_Categories.class).getStringExtra("cat_id"));
        card(all, 3).performClick();
        assertEquals("22", started(Ced_ProductListing.class).getStringExtra("cat_id"));
    }

    @Test
    public void drawerShowsFiveCategoriesAndMoreWhenTheStoreHasMore() {
        StringBuilder six = new StringBuilder("{\"status\":\"success\",\"data\":{\"categories\":[");
        for (int i = 1; i <= 6; i++) {
            // Builds six categories with ids 31 to 36 and names C1 to C6; only the first has
            // children, for example {"category_id":"31","category_name":"C1","has_child":true}.
            six.append(i > 1 ? "," : "").append("{\"category_id\":\"").append(30 + i).append("\",\"category_name\":\"C").append(i)
                    .append("\",\"has_child\":").append(i == 1).append('}');
        }
        // The static field is set before home() and put back in finally, so later tests in the
        // same JVM do not see six categories.
        MageNative_MainActivity.categories = six.append("]}}").toString();
        try {
            MageNative_Homepage home = home();
            LinearLayout drawer = home.findViewById(R.id.drawermain_categories);
            // Six categories give five drawer rows plus a visible more link, which opens
            // MageNative_MainCategories.
            assertEquals(5, drawer.getChildCount());
            assertEquals(View.VISIBLE, home.findViewById(R.id.more_categories).getVisibility());
            // C1, the category with children, opens subcategories with its id 31.
            drawer.getChildAt(0).performClick();
            assertEquals("31", started(Ced_Sub_Categories.class).getStringExtra("cat_id"));
            home.findViewById(R.id.more_categories).performClick();
            started(MageNative_MainCategories.class);
        } finally {
            MageNative_MainActivity.categories = "";
        }
    }

    @Test
    public void categoryPageShowsTilesAndPagesProductsUntilTheEnd() {
        Ced_Sub_Categories page = clothing(home());
        products(page, R.id.products, 4);
        assertEquals("Clothing", text(page, R.id.cat_title));
        // The subcategory tiles sit in the first child of sub_cat_layout; the second tile is
        // Women.
        ViewGroup tiles = (ViewGroup) ((ViewGroup) page.findViewById(R.id.sub_cat_layout)).getChildAt(0);
        assertEquals("Women", text(tiles.getChildAt(1), R.id.MageNative_title));

        NestedScrollView scroll = page.findViewById(R.id.scroll);
        // The first scroll to the end loads a second page, adding Hooded Sweatshirt as the fifth
        // product.
        scrollToEnd(scroll);
        assertEquals("Hooded Sweatshirt", title(products(page, R.id.products, 5), 4));
        // A second scroll to the end finds no further page: the loading dialog closes and the
        // count stays at 5.
        scrollToEnd(scroll);
        assertTrue(TestSupport.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing()));
        assertEquals(5, products(page, R.id.products, 5).getAdapter().getItemCount());

        // The first tile opens category 16 as a product list, and the page title opens Clothing
        // itself (15).
        tiles.getChildAt(0).performClick();
        assertEquals("16", started(Ced_ProductListing.class).getStringExtra("cat_id"));
        page.findViewById(R.id.cat_title).performClick();
        assertEquals("15", started(Ced_ProductListing.class).getStringExtra("cat_id"));
    }

    @Test
    public void productListPagesTogglesAndSortsFromTheServersOrderBy() {
        Ced_ProductListing listing = clothingList();
        RecyclerView list = products(listing, R.id.products, 4);
        // Two reaches of the end before a reply must bring one page request and then five
        // products.
        assertEquals(1, pagesAskedAtTwoEnds(list, ViewModelProviders.of(listing).get(ProductListing.class).getData()));
        products(listing, R.id.products, 5);

        // The view toggle switches the grid between two columns and one.
        listing.findViewById(R.id.MageNative_changeviewsection).performClick();
        assertEquals(1, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());
        listing.findViewById(R.id.MageNative_changeviewsection).performClick();
        assertEquals(2, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());

        listing.findViewById(R.id.MageNative_sortsection).performClick();
        RadioGroup sorts = choices();
        // The dialog has six sort options; the sixth, Price: high to low, is chosen from the
        // server's orderBy list.
        assertEquals(6, sorts.getChildCount());
        assertEquals("Price: high to low", ((TextView) sorts.getChildAt(5)).getText().toString());
        sorts.getChildAt(5).performClick();
        // After sorting, Summer Floral Dress is first and Hooded Sweatshirt second, with the count
        // unchanged at 4.
        assertEquals("Hooded Sweatshirt", title(products(listing, R.id.products, 4, "Summer Floral Dress"), 1));
    }

    @Test
    public void priceFilterReloadsTheListInsideTheRangeAndClearDropsIt() {
        Ced_Filter_Activity filter = openFilter(clothingList());
        assertTrue(TestSupport.idleUntil(() -> filter.findViewById(R.id.filterlayout).getVisibility() == View.VISIBLE));
        View bar = ((ViewGroup) filter.findViewById(R.id.rangeseekbar_layout)).getChildAt(0);
        // The drag runs along the bar's vertical centre, from 20 px inside the right edge to the
        // middle, as down, move and up events.
        float y = bar.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, bar.getWidth() - 20, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, bar.getWidth() / 2f, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, bar.getWidth() / 2f, y, 0));
        // After the drag the typed fields must still read 0 and 50000.
        assertEquals("0", text(filter, R.id.minprice));
        assertEquals("50000", text(filter, R.id.maxprice));

        // A range of 20 to 50 leaves two of Clothing's four products in a newly started listing.
        filter(filter, "20", "50");
        Ced_ProductListing filtered = TestSupport.follow(Ced_ProductListing.class);
        RecyclerView list = products(filtered, R.id.products, 2);
        assertEquals("Slim Fit Jeans", title(list, 0));
        assertEquals("Hooded Sweatshirt", title(list, 1));

        Ced_Filter_Activity again = openFilter(filtered);
        // The reopened filter keeps the last maximum of 50; clear starts a listing of all four
        // products and leaves no minimum price in the session.
        assertEquals("50", text(again, R.id.maxprice));
        again.findViewById(R.id.clearfilter).performClick();
        products(TestSupport.follow(Ced_ProductListing.class), R.id.products, 4);
        assertNull(((AnalyticsApplication) RuntimeEnvironment.getApplication()).getSession().minprice_for_filter());
    }

    @Test
    public void priceFilterRefusesEmptyReversedAndTooHighValues() {
        Ced_Filter_Activity filter = openFilter(clothingList());
        EditText min = filter.findViewById(R.id.minprice), max = filter.findViewById(R.id.maxprice);

        // Each refusal shows differently: an empty minimum sets an error on its field, a minimum
        // above the maximum shows a toast, and 100001 sets a range error on the maximum.
        filter(filter, "", "50");
        assertEquals(filter.getString(R.string.fillsomevalue), min.getError().toString());
        filter(filter, "60", "50");
        assertEquals(filter.getString(R.string.minvaluelessthanmax), ShadowToast.getTextOfLatestToast());
        filter(filter, "0", "100001");
        assertEquals(filter.getString(R.string.ranngevalue), max.getError().toString());

        shadowOf(Looper.getMainLooper()).idle();
        // None of the three refused attempts starts a screen or stores a minimum price.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertNull(((AnalyticsApplication) RuntimeEnvironment.getApplication()).getSession().minprice_for_filter());
    }

    @Test
    public void searchSuggestsFromTheThirdCharacterAndShowsSortedFilteredResults() throws InterruptedException {
        MageNative_Homepage home = home();
        shadowOf(home).clickMenuItem(R.id.MageNative_action_search);
        Ced_Search search = TestSupport.follow(Ced_Search.class);
        AutoCompleteTextView field = search.findViewById(R.id.MageNative_editText);
        field.setText("ph");
        // Two characters must not bring suggestions; the looper is idled 20 times at 25 ms
        // intervals, about half a second, and still no adapter appears.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertNull(field.getAdapter());
        // The server matches "pho" in both names; the dropdown keeps the names with a word starting so.
        field.setText("pho");
        assertTrue(TestSupport.idleUntil(() -> field.getAdapter() != null && field.getAdapter().getCount() == 1));
        assertEquals("Phone Case", field.getAdapter().getItem(0));
        // The item click listener is called directly for position 0 and opens product 108.
        field.getOnItemClickListener().onItemClick(null, null, 0, 0);
        assertEquals("108", started(Ced_ProductView.class).getStringExtra("product_id"));

        // The search action on "pho" opens results with two products, Wireless Headphones first
        // before any sort.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Ced_Searchview results = TestSupport.follow(Ced_Searchview.class);
        assertEquals("Wireless Headphones", title(products(results, R.id.products, 2), 0));
        results.findViewById(R.id.MageNative_sortsection).performClick();
        RadioGroup sorts = choices();
        assertEquals("Price Low To High", ((TextView) sorts.getChildAt(4)).getText().toString());
        // Price Low To High, the fifth option, puts Phone Case first.
        sorts.getChildAt(4).performClick();
        products(results, R.id.products, 2, "Phone Case");

        results.findViewById(R.id.MageNative_filtersection).performClick();
        Ced_SearchFilter_Activity filter = TestSupport.follow(Ced_SearchFilter_Activity.class);
        TextView top = filter.findViewById(R.id.maxpricetext);
        // The search filter shows the price bounds of the results, 12.00 to 99.00; its maximum
        // fills in after a request, so it is awaited.
        assertTrue(TestSupport.idleUntil(() -> top.getText().toString().equals("99.00")));
        assertEquals("12.00", text(filter, R.id.minpricetext));
        // A range of 0 to 50 leaves only Phone Case.
        filter(filter, "0", "50");
        RecyclerView narrowed = products(TestSupport.follow(Ced_Searchview.class), R.id.products, 1);
        assertEquals("Phone Case", title(narrowed, 0));

        // A one-letter search returns more than a page: four products first, then eight once the
        // second page arrives, with one request for two reaches of the end.
        field.setText("o");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Ced_Searchview more = TestSupport.follow(Ced_Searchview.class);
        assertEquals(1, pagesAskedAtTwoEnds(products(more, R.id.products, 4), ViewModelProviders.of(more).get(Searchmodel.class).getData()));
        products(more, R.id.products, 8);
    }

    @Test
    public void wishlistHeartAsksAGuestToLogInAndTogglesOnlyItsOwnCard() {
        MageNative_Homepage home = home();
        RecyclerView featured = products(home, R.id.featureproducts, 4), arrivals = products(home, R.id.newarrivalproducts, 6);
        // A guest's tap only shows the loginfirst toast; the heart stays empty.
        card(featured, 0).findViewById(R.id.wish_icon).performClick();
        assertEquals(home.getString(R.string.loginfirst), ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.wish, heart(featured, 0));

        String customer = TestSupport.signIn().get("customer_id").getAsString();
        // After sign-in, the first featured card (101) and the first arrival are hearted, then 101
        // is unhearted; each tap changes only its own card, and the server keeps only 110.
        tapHeart(featured, 0, R.drawable.wishred);
        assertEquals("Product added to wishlist", ShadowToast.getTextOfLatestToast());
        tapHeart(arrivals, 0, R.drawable.wishred);
        assertEquals(R.drawable.wishred, heart(featured, 0));
        tapHeart(featured, 0, R.drawable.wish);
        assertEquals("Product removed from wishlist", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.wishred, heart(arrivals, 0));
        assertEquals(List.of("110"), wishlist(customer));
    }

    @Test
    public void adaptersMadeAfterAHeartTapLeaveItAlone() {
        String customer = TestSupport.signIn().get("customer_id").getAsString();
        Ced_Sub_Categories page = clothing(home());
        // The category page's second card is hearted before its second page builds a new adapter.
        tapHeart(products(page, R.id.products, 4), 1, R.drawable.wishred);
        scrollToEnd(page.findViewById(R.id.scroll));
        products(page, R.id.products, 5);

        page.findViewById(R.id.cat_title).performClick();
        Ced_ProductListing listing = TestSupport.follow(Ced_ProductListing.class);
        // On the listing the third card is hearted; sorting high to low then moves the two saved
        // products to positions 0 and 2.
        tapHeart(products(listing, R.id.products, 4), 2, R.drawable.wishred);
        listing.findViewById(R.id.MageNative_sortsection).performClick();
        choices().getChildAt(5).performClick();
        RecyclerView list = products(listing, R.id.products, 4, "Summer Floral Dress");
        assertEquals(R.drawable.wishred, heart(list, 0));
        assertEquals(R.drawable.wish, heart(list, 1));
        assertEquals(R.drawable.wishred, heart(list, 2));
        // The server holds exactly the two tapped products, so the red hearts come from saved
        // state rather than from the positions that were tapped.
        assertEquals(List.of("102", "103"), wishlist(customer));
    }

    @Test
    public void aTappedHeartStaysWhenItsListIsBoundAgain() {
        TestSupport.signIn();
        Ced_Sub_Categories page = clothing(home());
        tapHeart(products(page, R.id.products, 4), 1, R.drawable.wishred);
        // The next page builds a new adapter over the same products, which binds every card again.
        scrollToEnd(page.findViewById(R.id.scroll));
        // The second card, tapped red before the reload, must still be red after the new adapter
        // binds it.
        assertEquals(R.drawable.wishred, heart(products(page, R.id.products, 5), 1));
    }

    @Test
    public void aTappedHomeHeartStaysWhenItsCardIsBoundAgain() {
        TestSupport.signIn();
        RecyclerView featured = products(home(), R.id.featureproducts, 4);
        tapHeart(featured, 1, R.drawable.wishred);
        // notifyItemChanged rebinds the same holder, so the heart must come from saved state, not
        // from what the view last showed.
        featured.getAdapter().notifyItemChanged(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.drawable.wishred, heart(featured, 1));
    }

    /** The screen's banner timer, read from its field. */
    private static Timer timer(Activity screen) {
        try {
            // Reads the private field named timer by reflection, so both home screen classes are
            // checked the same way.
            Field field = screen.getClass().getDeclaredField("timer");
            field.setAccessible(true);
            return (Timer) field.get(screen);
        } catch (ReflectiveOperationException e) {
            // A missing or unreadable field becomes an AssertionError, which fails the test at
            // this point.
            throw new AssertionError(e);
        }
    }

    /** A cancelled Timer refuses new tasks. */
    private static boolean cancelled(Timer timer) {
        try {
            // Timer.schedule throws IllegalStateException once the timer is cancelled; on a live
            // timer the empty task is only queued with a 60-second delay.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                }
            }, 60000);
            return false;
        } catch (IllegalStateException e) {
            return true;
        }
    }

    @Test
    public void bannerTimersStopWithTheirHomeScreen() {
        home();
        for (Class<? extends Activity> type : List.of(MageNative_Homepage.class, CustomHomepage.class)) {
            // Each home screen class is built straight into its resumed state; its timer is set
            // after startup, so it is awaited.
            ActivityController<? extends Activity> screen = Robolectric.buildActivity(type).setup();
            assertTrue(TestSupport.idleUntil(() -> timer(screen.get()) != null));
            Timer first = timer(screen.get());
            // A rotation: the old screen goes and the new one starts its own timer.
            screen.recreate();
            assertTrue(cancelled(first));
            assertTrue(TestSupport.idleUntil(() -> timer(screen.get()) != null));
            // Taking the screen through pause, stop and destroy must cancel that second timer too.
            screen.pause().stop().destroy();
            assertTrue(cancelled(timer(screen.get())));
        }
    }
}
