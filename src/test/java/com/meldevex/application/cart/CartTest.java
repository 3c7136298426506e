/*
 * Drives the cart screen through Robolectric and checks both what it shows and what the server
 * holds. Helpers build a cart on the server with post() calls, either under a saved guest cart id
 * or under a newly signed-in customer. They then replay the app's launch so the session is
 * prepared, open Ced_CartListing and wait for it to settle. Tests press the row buttons, the
 * coupon controls and the clear button. They compare the rows, totals and toolbar badge with the
 * cart that server() reads back. The helpers are static and package-visible so WishListTest can
 * reuse launch, list, page, toast and showsEmpty.
 */
package com.meldevex.application.cart;

import static com.meldevex.application.TestSupport.text;
import static com.meldevex.application.TestSupport.follow;
import static com.meldevex.application.TestSupport.idleUntil;
import static com.meldevex.application.TestSupport.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.meldevex.application.Ced_MageNative_Activity.AnalyticsApplication;
import com.meldevex.application.Ced_MageNative_Activity.Ced_CartListing;
import com.meldevex.application.Ced_MageNative_Activity.Ced_ProductView;
import com.meldevex.application.Ced_MageNative_Activity.MageNative_Homepage;
import com.meldevex.application.Ced_MageNative_Activity.MageNative_MainActivity;
import com.meldevex.application.R;
import com.meldevex.application.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The cart screen (Ced_CartListing) and its rows (Ced_CartListingAdapter) against the stand-in store. */
@RunWith(RobolectricTestRunner.class)
public class CartTest {

    /**
     * Every test begins with TestSupport.server(); the helpers that post to the store or read its
     * cart back are only used after it has run.
     */
    @Before
    public void start() {
        TestSupport.server();
    }

    /** The app's start: the launcher saves the theme and the cart count in the session; returns the home page's intent. */
    static Intent launch() {
        // setup() takes the launcher through create, start and resume, but the home intent is
        // started later, so it is polled below rather than read at once.
        Robolectric.buildActivity(MageNative_MainActivity.class).setup();
        // A one-slot array lets the lambda hand the intent out, since a lambda can only capture
        // effectively final locals.
        Intent[] home = new Intent[1];
        // getNextStartedActivity pops the queue on every call, so the assignment inside the
        // condition keeps the first non-null intent the moment it appears instead of losing it.
        assertTrue(idleUntil(() -> (home[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null));
        return home[0];
    }

    /**
     * Builds the activity with an explicit intent and takes it through setup() before returning
     * the running instance.
     */
    static <T extends Activity> T open(Class<T> type, String... extras) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), type);
        // Extras are read as key/value pairs, so an odd-length array throws
        // ArrayIndexOutOfBoundsException at extras[k + 1].
        for (int k = 0; k < extras.length; k += 2) i.putExtra(extras[k], extras[k + 1]);
        return Robolectric.buildActivity(type, i).setup().get();
    }

    static Ced_ProductView page(String id) {
        Ced_ProductView p = open(Ced_ProductView.class, "product_id", id);
        // A non-empty product_name is taken as the sign that the product reply has been bound; the
        // page's buttons are used only after this.
        assertTrue(idleUntil(() -> text(p, R.id.product_name).length() > 0));
        return p;
    }

    static void toast(String expected) {
        // Toasts follow server replies, so the latest toast is polled; the expected text is also
        // the failure message.
        assertTrue(expected, idleUntil(() -> expected.equals(ShadowToast.getTextOfLatestToast())));
    }

    static void confirm(int button) {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Clicks a button on the most recent AlertDialog; the button constants are
        // DialogInterface.BUTTON_POSITIVE or BUTTON_NEGATIVE.
        d.getButton(button).performClick();
        // Resetting the shadow forgets this dialog, so a later confirm cannot click a button on it
        // a second time.
        ShadowAlertDialog.reset();
    }

    static String badge(Activity a) {
        // Idles the main looper first so that menu inflation and any pending badge update have run
        // before the count is read.
        shadowOf(Looper.getMainLooper()).idle();
        Toolbar bar = a.findViewById(R.id.MageNative_toolbar);
        // The count lives in the MageNative_hotlist_hot TextView inside the cart menu item's
        // action view, not in the item's title.
        return ((TextView) bar.getMenu().findItem(R.id.MageNative_action_cart).getActionView().findViewById(R.id.MageNative_hotlist_hot)).getText().toString();
    }

    /** The list with this id, laid out so that its rows exist. */
    static RecyclerView list(Activity a, int id) {
        RecyclerView r = a.findViewById(id);
        // The adapter is set only after the cart reply arrives, so it is awaited before any
        // layout.
        assertTrue(idleUntil(() -> r.getAdapter() != null));
        // An explicit exact 1000 by 4000 pixel measure and layout gives the list room to bind its
        // rows, so findViewHolderForAdapterPosition has holders to return.
        r.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        r.layout(0, 0, 1000, 4000);
        return r;
    }

    /**
     * Lays the list out again on each call, so a row read after a quantity change shows the
     * adapter's latest binding; an unbound position gives a null holder and a
     * NullPointerException.
     */
    static View row(Activity a, int i) { return list(a, R.id.cart_product).findViewHolderForAdapterPosition(i).itemView; }

    /** Row i as "name xQTY subtotal". */
    static String line(Activity a, int i) {
        View v = row(a, i);
        // The third view holds the line subtotal, not the unit price: two tees at 15.00 read
        // "Classic Cotton Tee - M, Red x2 $ 30.00".
        return ((TextView) v.findViewById(R.id.MageNative_productName1)).getText() + " x" + ((TextView) v.findViewById(R.id.item_qty)).getText()
                + " " + ((TextView) v.findViewById(R.id.MageNative_productspecailPrice1)).getText();
    }

    static String totals(Activity a) {
        // For example "3 | $ 69.00 | $ 72.45 (incl. tax)": item count, subtotal and total payable.
        return text(a, R.id.item_Count) + " | " + text(a, R.id.subtotal) + " | " + text(a, R.id.totalpayable);
    }

    /** The cart on the server, as the app's session identifies it. */
    static JsonObject server() {
        AnalyticsApplication app = (AnalyticsApplication) RuntimeEnvironment.getApplication();
        // Picks the lookup key by login state: a logged-in customer's cart by customer_id,
        // otherwise the guest cart by the saved cart_id.
        return app.getSession().islogin() ? post("checkout/viewcart", "customer_id", app.getSession().getcustomer_id())
                : post("checkout/viewcart", "cart_id", app.getSession().getCartId());
    }

    /** Fills a fresh guest cart on the server with pairs of "product[:variation]" and quantity, saves its id and opens the cart. */
    static Ced_CartListing guestCart(String... lines) {
        // id starts empty, so the first addtocart carries no cart id; each later call sends the id
        // returned by the previous reply, so all lines go to one cart.
        String id = "";
        for (int k = 0; k < lines.length; k += 2) {
            // Appending ":0" gives plain ids a variation of 0: "107" becomes ["107", "0"], while
            // "101:1016" splits into ["101", "1016", "0"] and the extra piece is ignored.
            String[] p = (lines[k] + ":0").split(":");
            // The new cart id sits in a nested object, reply.cart_id.cart_id.
            id = post("checkout/addtocart", "product_id", p[0], "variation_id", p[1], "qty", lines[k + 1], "cart_id", id)
                    .getAsJsonObject("cart_id").get("cart_id").getAsString();
        }
        ((AnalyticsApplication) RuntimeEnvironment.getApplication()).getSession().savecartid(id);
        // The id is saved before launch() so the launcher's session setup, which includes the cart
        // count, sees the filled cart.
        launch();
        return cart();
    }

    /** A new customer, signed in, with one line in the cart; opens the cart. */
    static Ced_CartListing customerCart(String product, String qty) {
        // Signs in first so the line is added under the new customer's id; no cart_id is sent, so
        // this cart is looked up by customer only.
        post("checkout/addtocart", "product_id", product, "qty", qty, "customer_id", TestSupport.signIn().get("customer_id").getAsString());
        launch();
        return cart();
    }

    static Ced_CartListing cart() {
        Ced_CartListing c = open(Ced_CartListing.class);
        // Either the list page becomes visible or the empty view's conti link exists, so cart()
        // serves filled carts and empty carts alike.
        assertTrue(idleUntil(() -> c.findViewById(R.id.cartlistpage).getVisibility() == View.VISIBLE || c.findViewById(R.id.conti) != null));
        return c;
    }

    /** The empty view shows, and its link (view id) goes home and closes the screen. */
    static void showsEmpty(Activity a, int link) {
        // The link view is awaited because it appears only after the cart or wishlist reply has
        // been handled.
        assertTrue(idleUntil(() -> a.findViewById(link) != null));
        a.findViewById(link).performClick();
        // The click must both start MageNative_Homepage and finish the current screen; a missing
        // start gives a null intent and fails here.
        Intent home = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MageNative_Homepage.class.getName(), home.getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    /** Confirms the open dialog; the server's message shows, then the empty view with the badge at 0, and the server's cart is empty. */
    static void confirmEmpties(Ced_CartListing cart, String message) {
        // Used by both the single-line delete and clear_cart, which end in the same empty state
        // with different server messages.
        confirm(DialogInterface.BUTTON_POSITIVE);
        toast(message);
        assertEquals(View.GONE, cart.findViewById(R.id.cartlistpage).getVisibility());
        assertEquals("0", badge(cart));
        showsEmpty(cart, R.id.conti);
        // Status false from viewcart is how an emptied cart is checked on the server side.
        assertFalse(server().get("status").getAsBoolean());
    }

    @Test
    public void guestAddsFromProductPagesAndSeesTheCart() {
        launch();
        // Adds product 102 with the add-to-bag button, which stays on the product page and only
        // toasts.
        page("102").findViewById(R.id.MageNative_addtobagsection).performClick();
        toast("Item added to cart.");
        Ced_ProductView tee = page("101");
        LinearLayout opts = tee.findViewById(R.id.options_list);
        // The first option row holds a pallet of size buttons and the second a spinner; the second
        // size button and spinner entry 1 give the variant shown as "M, Red".
        ViewGroup sizes = opts.getChildAt(0).findViewById(R.id.pallet);
        ((ViewGroup) sizes.getChildAt(1)).getChildAt(0).performClick();
        ((Spinner) opts.getChildAt(1).findViewById(R.id.pallet)).setSelection(1);
        // Idling lets the option listeners run before the quantity is raised, so the buy request
        // carries the chosen variation.
        shadowOf(Looper.getMainLooper()).idle();
        // up_quant raises the quantity from 1 to 2, and buy-now then opens the cart screen.
        tee.findViewById(R.id.up_quant).performClick();
        tee.findViewById(R.id.MageNative_buysection).performClick();
        Ced_CartListing cart = follow(Ced_CartListing.class);
        assertTrue(idleUntil(() -> text(cart, R.id.item_Count).length() > 0));
        assertEquals("Slim Fit Jeans x1 $ 39.00", line(cart, 0));
        assertEquals("Classic Cotton Tee - M, Red x2 $ 30.00", line(cart, 1));
        // The subtotal is 39.00 + 2 x 15.00 = 69.00, and the total payable 69.00 x 1.05 = 72.45.
        assertEquals("3 | $ 69.00 | $ 72.45 (incl. tax)", totals(cart));
        assertEquals("3", badge(cart));
        // items_count keys are "product:variation", so the plain product is "102:0" and the
        // variant "101:1012".
        assertEquals("{\"102:0\":1,\"101:1012\":2}", server().getAsJsonObject("data").get("items_count").toString());
    }

    @Test
    public void withNoCartOrAnEmptyOneTheEmptyViewLinksHome() {
        launch();
        // The first case has no cart id at all; the second saves an id the server does not know,
        // and both must reach the empty view.
        showsEmpty(cart(), R.id.conti);
        ((AnalyticsApplication) RuntimeEnvironment.getApplication()).getSession().savecartid("no-such-cart");
        Ced_CartListing stale = cart();
        assertEquals(View.GONE, stale.findViewById(R.id.cartlistpage).getVisibility());
        showsEmpty(stale, R.id.conti);
    }

    @Test
    public void quantityUpDownAndRemoveChangeTheServerCart() {
        // The tee L, Blue at 2 x 18.00 and the speaker at 79.00: raising the tee to 3 gives 54.00,
        // a subtotal of 133.00 and 133.00 x 1.05 = 139.65 payable.
        Ced_CartListing cart = guestCart("101:1016", "2", "107", "1");
        row(cart, 0).findViewById(R.id.up_quant).performClick();
        toast("Cart updated");
        assertEquals(3, server().getAsJsonObject("data").getAsJsonObject("items_count").get("101:1016").getAsInt());
        assertEquals("Classic Cotton Tee - L, Blue x3 $ 54.00", line(cart, 0));
        assertEquals("4 | $ 133.00 | $ 139.65 (incl. tax)", totals(cart));
        // Clears the toast record so the next toast() waits for the second "Cart updated" instead
        // of matching the first.
        ShadowToast.reset();
        row(cart, 0).findViewById(R.id.down_quant).performClick();
        toast("Cart updated");
        assertEquals("Classic Cotton Tee - L, Blue x2 $ 36.00", line(cart, 0));
        row(cart, 0).findViewById(R.id.delete_item).performClick();
        // The delete button only opens a confirmation; nothing is removed until the positive
        // button is clicked.
        confirm(DialogInterface.BUTTON_POSITIVE);
        toast("Item removed from your cart");
        assertEquals(1, list(cart, R.id.cart_product).getAdapter().getItemCount());
        assertEquals("Bluetooth Speaker x1 $ 79.00", line(cart, 0));
        assertEquals("1 | $ 79.00 | $ 82.95 (incl. tax)", totals(cart));
        assertEquals("1", badge(cart));
        // The removed line's key must be gone from the server's items_count, not just hidden from
        // the list.
        assertFalse(server().getAsJsonObject("data").getAsJsonObject("items_count").has("101:1016"));
    }

    @Test
    public void downStopsAtOneCancelKeepsTheLineAndRemovingTheLastEmptiesTheCart() {
        Ced_CartListing cart = guestCart("108", "1");
        // Pressing down at quantity 1 must leave the line at 1; this is checked on screen and on
        // the server after the cancelled delete below.
        row(cart, 0).findViewById(R.id.down_quant).performClick();
        row(cart, 0).findViewById(R.id.delete_item).performClick();
        // The negative button must send no request, so after idling no toast has been shown.
        confirm(DialogInterface.BUTTON_NEGATIVE);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals("Phone Case x1 $ 12.00", line(cart, 0));
        assertEquals(1, server().getAsJsonObject("data").getAsJsonObject("items_count").get("108:0").getAsInt());
        row(cart, 0).findViewById(R.id.delete_item).performClick();
        confirmEmpties(cart, "Item removed from your cart");
    }

    @Test
    public void customerEmptiesTheCart() {
        Ced_CartListing cart = customerCart("111", "2");
        // Quantity 2 of a single product makes the badge read 2 before clear_cart empties the
        // cart.
        assertEquals("2", badge(cart));
        cart.findViewById(R.id.clear_cart).performClick();
        confirmEmpties(cart, "Your cart has been emptied");
    }

    @Test
    public void customerAppliesAndRemovesACoupon() {
        Ced_CartListing cart = customerCart("109", "1");
        assertEquals("1 | $ 24.00 | $ 25.20 (incl. tax)", totals(cart));
        ((EditText) cart.findViewById(R.id.MageNative_applycoupantag)).setText("SAVE10");
        cart.findViewById(R.id.MageNative_applycoupan).performClick();
        toast("Coupon applied successfully");
        // SAVE10 takes 10% off the total payable only: 25.20 x 0.9 = 22.68, while the subtotal
        // stays 24.00.
        assertEquals("1 | $ 24.00 | $ 22.68 (incl. tax)", totals(cart));
        assertEquals(View.VISIBLE, cart.findViewById(R.id.MageNative_removecoupan).getVisibility());
        assertEquals("SAVE10", server().getAsJsonObject("data").getAsJsonArray("applied_coupons").get(0).getAsString());
        // Once a coupon is applied, the remove button replaces the apply button; removing restores
        // the tax-inclusive 25.20 and clears the code field.
        cart.findViewById(R.id.MageNative_removecoupan).performClick();
        toast("Coupon removed");
        assertEquals("1 | $ 24.00 | $ 25.20 (incl. tax)", totals(cart));
        assertEquals(View.VISIBLE, cart.findViewById(R.id.MageNative_applycoupan).getVisibility());
        assertEquals(View.GONE, cart.findViewById(R.id.MageNative_removecoupan).getVisibility());
        assertEquals("", text(cart, R.id.MageNative_applycoupantag));
        assertEquals(0, server().getAsJsonObject("data").getAsJsonArray("applied_coupons").size());
    }

    @Test
    public void blankAndUnknownCouponsGiveTheirMessages() {
        Ced_CartListing cart = guestCart("103", "1");
        cart.findViewById(R.id.MageNative_applycoupan).performClick();
        // A blank code is refused before any request is made, so the toast is read at once instead
        // of polled.
        assertEquals("Please enter a coupon code.", ShadowToast.getTextOfLatestToast());
        ((EditText) cart.findViewById(R.id.MageNative_applycoupantag)).setText("NOPE");
        cart.findViewById(R.id.MageNative_applycoupan).performClick();
        toast("Invalid coupon code.");
        // An unknown code changes nothing: 59.00 subtotal and 59.00 x 1.05 = 61.95 payable.
        assertEquals("1 | $ 59.00 | $ 61.95 (incl. tax)", totals(cart));
        assertEquals(0, server().getAsJsonObject("data").getAsJsonArray("applied_coupons").size());
    }

    @Test
    public void aRefreshWithNoProductsLeftShowsTheEmptyCart() {
        Ced_CartListing cart = guestCart("108", "1");
        // The cart as the store may send it after its last line is removed: status true, no products.
        JsonObject reply = server();
        // Only products is replaced with an empty array, so status and the other fields stay as
        // the server sent them.
        reply.getAsJsonObject("data").add("products", new JsonArray());
        // refreshcart is given the reply string directly, with no request, so only the screen's
        // handling of the reply is tested.
        cart.refreshcart(reply.toString());
        assertEquals(View.GONE, cart.findViewById(R.id.cartlistpage).getVisibility());
        assertEquals("0", badge(cart));
        showsEmpty(cart, R.id.conti);
    }
}
