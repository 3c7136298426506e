/*
 * Robolectric tests of the product page Ced_ProductView, opened by tapping a featured product on
 * the home page and checked against the store server reached through TestSupport. They cover
 * prices, the options of a variable product, quantity, add to cart and buy now, the wishlist
 * heart, sharing, image zoom, and the related, cross-sell and up-sell lists. Helpers bind list
 * rows straight through their adapter, poll with idleUntil until asynchronous loads land, and tap
 * a view and wait for its toast. Each user action is then checked against what the server stores,
 * by reading the cart or wishlist back with TestSupport.post. ReviewTest reuses open and row.
 */
package com.meldevex.application.product;

import static com.meldevex.application.TestSupport.home;
import static com.meldevex.application.TestSupport.text;
import static com.meldevex.application.TestSupport.follow;
import static com.meldevex.application.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonArray;
import com.meldevex.application.Ced_MageNative_Activity.AnalyticsApplication;
import com.meldevex.application.Ced_MageNative_Activity.Ced_CartListing;
import com.meldevex.application.Ced_MageNative_Activity.Ced_ProductView;
import com.meldevex.application.Ced_MageNative_Activity.Ced_ProductViewImagSlider;
import com.meldevex.application.Ced_MageNative_Activity.Ced_ProductViewImageFragment;
import com.meldevex.application.Ced_MageNative_Activity.Ced_ScaleImageView;
import com.meldevex.application.Ced_MageNative_Activity.Ced_ZoomImagePagerActivity;
import com.meldevex.application.Ced_MageNative_Activity.MageNative_MainActivity;
import com.meldevex.application.R;
import com.meldevex.application.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProductPageTest {

    /** Row i of a list, created and bound by its adapter. */
    @SuppressWarnings("unchecked")
    static View row(RecyclerView list, int i) {
        // The adapter's holder type is not known here, hence the unchecked cast.
        RecyclerView.Adapter<RecyclerView.ViewHolder> a = (RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter();
        // The item's own view type is passed so position i gets its own layout. A new holder is
        // made on every call, so two calls for one index give two views bound from the same
        // adapter state.
        RecyclerView.ViewHolder h = a.onCreateViewHolder(list, a.getItemViewType(i));
        a.onBindViewHolder(h, i);
        return h.itemView;
    }

    /** The launcher, which saves the store's theme in the session, and the home page it opens. */
    /** Home page, then a tap on featured product i (0 Tee 101, 1 Jeans 102, 2 Headphones 106, 3 Java Handbook 110). */
    static Ced_ProductView open(int i) {
        // Waits until the featured adapter holds more than i items before tapping row i. For
        // example, open(3) needs at least four rows.
        RecyclerView featured = home().findViewById(R.id.featureproducts);
        assertTrue(idleUntil(() -> featured.getAdapter() != null && featured.getAdapter().getItemCount() > i));
        row(featured, i).findViewById(R.id.MageNative_image).performClick();
        Ced_ProductView page = follow(Ced_ProductView.class);
        // A filled product name marks the product details as loaded.
        assertTrue(idleUntil(() -> text(page, R.id.product_name).length() > 0));
        return page;
    }

    static int icon(View v) {
        // Gives the drawable resource the ImageView's picture was created from, so tests can
        // compare it with R.drawable.wish or R.drawable.wishred.
        return shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId();
    }

    static void tap(View view, String toast) {
        // Clearing old toasts keeps a toast from an earlier tap from matching. The expected text
        // also serves as the assertion message.
        ShadowToast.reset();
        view.performClick();
        assertTrue(toast, idleUntil(() -> toast.equals(ShadowToast.getTextOfLatestToast())));
    }

    static String url(String path) {
        return TestSupport.server().baseUrl().replace("/wp-json/mobiconnect/", path);
    }

    /** The cart lines the server holds for a customer id or a guest cart_id. */
    static JsonArray cart(String field, String value) {
        // field is "customer_id" for a signed-in customer or "cart_id" for a guest cart.
        return TestSupport.post("checkout/viewcart", field, value).getAsJsonObject("data").getAsJsonArray("products");
    }

    static String guestCart() {
        // The guest cart id the app keeps in its session.
        return ((AnalyticsApplication) RuntimeEnvironment.getApplication()).getSession().getCartId();
    }

    static JsonArray wishlist(String user) {
        return TestSupport.post("fetch_user_wishlist", "user-id", user).getAsJsonArray("wishlist");
    }

    /** The view of the pager page that shows this image. */
    static View shown(FragmentActivity a, String image) {
        // Image-page fragments hold their image under "url" and zoom fragments under "current".
        // The loop returns null while no created fragment shows that image, so callers poll it
        // with idleUntil.
        for (Fragment f : a.getSupportFragmentManager().getFragments())
            if (f.getArguments() != null && image.equals(f.getArguments().getString(f instanceof Ced_ProductViewImageFragment ? "url" : "current")))
                return f.getView();
        return null;
    }

    @Test
    public void viewsAProductFromTheHomePage() {
        // Featured product 2 is the headphones, which are on sale.
        Ced_ProductView page = open(2);
        assertEquals("Wireless Headphones", text(page, R.id.product_name));
        TextView price = page.findViewById(R.id.price);
        assertEquals("$129.00", price.getText().toString());
        // The regular price is struck through and the sale price is shown beside it.
        assertTrue((price.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        assertEquals("$99.00", text(page, R.id.sale_price));
        assertEquals(View.VISIBLE, page.findViewById(R.id.short_description).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.long_description).getVisibility());
        LinearLayout additional = page.findViewById(R.id.additional_info_linear);
        assertEquals("Battery", ((TextView) additional.getChildAt(0).findViewById(R.id.additional_label)).getText().toString());
        // Two pictures, the main image and one gallery image, fill the pager.
        assertEquals(2, ((ViewPager) page.findViewById(R.id.MageNative_productimages)).getAdapter().getCount());
        assertEquals(View.GONE, page.findViewById(R.id.productimage).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.soldoutimg).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.review_button).getVisibility());
        assertTrue(((ImageView) page.findViewById(R.id.qr_image)).getDrawable() != null);
    }

    @Test
    public void picksTheOptionsOfAVariableProduct() {
        // Featured product 0 is the tee, a variable product with a size row and a colour spinner.
        Ced_ProductView page = open(0);
        LinearLayout options = page.findViewById(R.id.options_list);
        assertEquals(2, options.getChildCount());
        LinearLayout sizes = options.getChildAt(0).findViewById(R.id.pallet);
        Spinner colour = options.getChildAt(1).findViewById(R.id.pallet);
        assertEquals("M", ((TextView) sizes.getChildAt(1).findViewById(R.id.txt1)).getText().toString());
        View add = page.findViewById(R.id.MageNative_addtobagsection);
        // With no option chosen, adding is refused.
        tap(add, "choose some option first");
        sizes.getChildAt(0).findViewById(R.id.txt1).performClick();
        // A size alone is still not enough; a colour is needed too.
        tap(add, "choose some option first");
        colour.setSelection(2);
        // The listener is called directly, so the page reacts to colour index 2 without depending
        // on when the spinner would report the selection.
        colour.getOnItemSelectedListener().onItemSelected(colour, null, 2, 2);
        // The first size with the third colour is a variation that is out of stock.
        tap(add, "variable product is out of stock");
        sizes.getChildAt(1).findViewById(R.id.txt1).performClick();
        // Switching to size M picks an in-stock variation, and its price replaces the product
        // price.
        assertEquals("$16.00", text(page, R.id.price));
        // The pager shows the main image first, then the gallery: blue is its third page.
        ViewPager pager = page.findViewById(R.id.MageNative_productimages);
        assertEquals(url("/img/tee-blue-1e88e5.png"), ((Ced_ProductViewImagSlider) pager.getAdapter()).getItem(pager.getCurrentItem()).getArguments().getString("url"));
        tap(add, "Item added to cart.");
        // The server's guest cart holds the chosen variation, 1015, not the parent product.
        assertEquals("1015", cart("cart_id", guestCart()).get(0).getAsJsonObject().get("variation_id").getAsString());
    }

    @Test
    public void changesTheQuantityAddsToCartAndBuysNow() {
        // Featured product 1 is the jeans.
        Ced_ProductView page = open(1);
        assertEquals(View.VISIBLE, page.findViewById(R.id.productimage).getVisibility());
        // Quantity does not go below 1.
        page.findViewById(R.id.down_quant).performClick();
        assertEquals("1", text(page, R.id.quant));
        page.findViewById(R.id.up_quant).performClick();
        page.findViewById(R.id.up_quant).performClick();
        page.findViewById(R.id.down_quant).performClick();
        // The taps go 1 to 2 to 3, then back to 2.
        assertEquals("2", text(page, R.id.quant));
        // The badge should grow by the two items about to be added. latestcartcount is kept as a
        // string.
        String count = String.valueOf(Integer.parseInt(MageNative_MainActivity.latestcartcount) + 2);
        tap(page.findViewById(R.id.MageNative_addtobagsection), "Item added to cart.");
        assertTrue(idleUntil(() -> count.equals(text(page, R.id.MageNative_hotlist_hot))));
        String guest = guestCart();
        assertEquals(2, cart("cart_id", guest).get(0).getAsJsonObject().get("quantity").getAsInt());
        // Buy now adds the same two items again and then opens the cart.
        page.findViewById(R.id.MageNative_buysection).performClick();
        RecyclerView rows = follow(Ced_CartListing.class).findViewById(R.id.cart_product);
        assertTrue(idleUntil(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 1));
        // The guest cart id is reused, so the one line now holds 2 + 2 = 4.
        assertEquals(guest, guestCart());
        assertEquals(4, cart("cart_id", guest).get(0).getAsJsonObject().get("quantity").getAsInt());
    }

    @Test
    public void togglesTheWishlistHeartAndAddsToTheCustomersCart() {
        // A guest tapping the heart is asked to log in, and nothing is saved.
        tap(open(2).findViewById(R.id.wish_icon), "Please log in first.");
        String user = TestSupport.signIn().get("customer_id").getAsString();
        // The page is reopened so it is built with the signed-in session.
        Ced_ProductView page = open(2);
        tap(page.findViewById(R.id.wish_icon), "Product added to wishlist");
        assertEquals(R.drawable.wishred, icon(page.findViewById(R.id.wish_icon)));
        assertEquals("106", wishlist(user).get(0).getAsJsonObject().get("product_id").getAsString());
        Ced_ProductView again = open(2);
        // A freshly opened page shows the full heart from the server's wishlist.
        assertEquals(R.drawable.wishred, icon(again.findViewById(R.id.wish_icon)));
        tap(again.findViewById(R.id.wish_icon), "Product removed from wishlist");
        assertEquals(R.drawable.wish, icon(again.findViewById(R.id.wish_icon)));
        assertEquals(0, wishlist(user).size());
        tap(again.findViewById(R.id.MageNative_addtobagsection), "Item added to cart.");
        // Signed in, the product goes to the customer's cart, read back by customer_id rather than
        // by a guest cart_id.
        assertEquals("106", cart("customer_id", user).get(0).getAsJsonObject().get("product_id").getAsString());
    }

    @Test
    public void sharesTheLinkAndZoomsAGalleryImage() {
        Ced_ProductView page = open(2);
        page.findViewById(R.id.share_product).performClick();
        // The share chooser wraps the share intent in EXTRA_INTENT. Its text is the product link
        // on the server's host.
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(url("/product/106"), ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        ((ViewPager) page.findViewById(R.id.MageNative_productimages)).setCurrentItem(1);
        String second = url("/img/headphones-side-424242.png");
        assertTrue(idleUntil(() -> shown(page, second) != null));
        shown(page, second).findViewById(R.id.MageNative_image).performClick();
        Ced_ZoomImagePagerActivity zoom = follow(Ced_ZoomImagePagerActivity.class);
        // The zoom pager opens on the same index as the tapped image, here 1.
        assertEquals(1, ((ViewPager) zoom.findViewById(R.id.MageNative_zoompager)).getCurrentItem());
        assertTrue(idleUntil(() -> shown(zoom, second) != null));
        Ced_ScaleImageView image = shown(zoom, second).findViewById(R.id.MageNative_image);
        // The loaded picture resets the zoom, so the taps come after it.
        assertTrue(idleUntil(() -> image.getDrawable() != null && icon(image) != R.drawable.placeholder));
        long t = SystemClock.uptimeMillis();
        // Two taps at (50, 50): down at 0, up at 50, down at 150 and up at 200 ms. The second tap
        // falls within Android's double-tap timeout, so it counts as a double tap that zooms the
        // image.
        for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_UP, 50}, {MotionEvent.ACTION_DOWN, 150}, {MotionEvent.ACTION_UP, 200}})
            image.dispatchTouchEvent(MotionEvent.obtain(t, t + e[1], e[0], 50, 50, 0));
        assertEquals(2.5f, image.getScale(), 0.01);
        shown(zoom, second).findViewById(R.id.MageNative_cross).performClick();
        // The cross button finishes the zoom activity.
        assertTrue(zoom.isFinishing());
    }

    @Test
    public void showsRelatedCrossSellAndUpSellLists() {
        String user = TestSupport.signIn().get("customer_id").getAsString();
        // Jeans, product 102, is saved to the wishlist on the server before the page opens, so the
        // lists start with its heart full.
        TestSupport.post("set_user_wishlist", "user-id", user, "product-id", "102");
        Ced_ProductView page = open(0);
        RecyclerView related = page.findViewById(R.id.relatedidsviewpager), cross = page.findViewById(R.id.crosellidsviewpager),
                up = page.findViewById(R.id.upsellidsviewpager);
        assertTrue(idleUntil(() -> related.getAdapter() != null && cross.getAdapter() != null && up.getAdapter() != null));
        // The tee has two related products and one cross-sell.
        assertEquals(2, related.getAdapter().getItemCount());
        assertEquals(1, cross.getAdapter().getItemCount());
        View hoodie = row(up, 0);
        assertEquals("Hooded Sweatshirt", ((TextView) hoodie.findViewById(R.id.MageNative_title)).getText().toString());
        // The up-sell hoodie is sold out, so its card shows the sold-out image.
        assertEquals(View.VISIBLE, hoodie.findViewById(R.id.soldoutimg).getVisibility());
        // The saved jeans show a full heart. Every list's adapter hears every heart's answer: a tap changes its own card only.
        View jeans = row(related, 0), jeansToo = row(cross, 0);
        assertEquals(R.drawable.wishred, icon(jeans.findViewById(R.id.wish_icon)));
        tap(jeans.findViewById(R.id.wish_icon), "Product removed from wishlist");
        assertEquals(R.drawable.wish, icon(jeans.findViewById(R.id.wish_icon)));
        // The cross-sell card for the same jeans keeps its full heart, even though the server's
        // wishlist is now empty.
        assertEquals(R.drawable.wishred, icon(jeansToo.findViewById(R.id.wish_icon)));
        assertEquals(0, wishlist(user).size());
        // The server no longer holds the jeans, so this tap adds them back. The related card keeps
        // its empty heart.
        tap(jeansToo.findViewById(R.id.wish_icon), "Product added to wishlist");
        assertEquals(R.drawable.wish, icon(jeans.findViewById(R.id.wish_icon)));
        assertEquals("102", wishlist(user).get(0).getAsJsonObject().get("product_id").getAsString());
        hoodie.findViewById(R.id.MageNative_image).performClick();
        Ced_ProductView next = follow(Ced_ProductView.class);
        assertTrue(idleUntil(() -> "Hooded Sweatshirt".equals(text(next, R.id.product_name))));
        assertEquals(View.VISIBLE, next.findViewById(R.id.soldoutimg).getVisibility());
        // Adding a sold-out product is refused.
        tap(next.findViewById(R.id.MageNative_addtobagsection), "product is out of stock");
        // Nothing reached the customer's cart, so viewcart reports status false.
        assertFalse(TestSupport.post("checkout/viewcart", "customer_id", user).get("status").getAsBoolean());
    }

    @Test
    public void aRelatedProductsHeartStaysWhenItsRowIsBoundAgain() {
        TestSupport.signIn();
        RecyclerView related = open(0).findViewById(R.id.relatedidsviewpager);
        assertTrue(idleUntil(() -> related.getAdapter() != null));
        tap(row(related, 0).findViewById(R.id.wish_icon), "Product added to wishlist");
        // A newly bound row for the same index also shows the full heart, so the new state
        // survives rebinding and is not held only in the tapped view.
        assertEquals(R.drawable.wishred, icon(row(related, 0).findViewById(R.id.wish_icon)));
    }
}
