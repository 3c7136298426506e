/*
 * Checks the wishlist screen for a signed-in customer. Products are saved either by tapping the
 * heart on product pages or by posting straight to set_user_wishlist; the list is then opened.
 * Each row is reduced to a name and price string and compared with expected text. The server's
 * copy is checked with fetch_user_wishlist. Rows are reached through CartTest's list helper, which
 * forces a layout so their view holders exist.
 */
package com.meldevex.application.cart;

import static com.meldevex.application.TestSupport.follow;
import static com.meldevex.application.TestSupport.idleUntil;
import static com.meldevex.application.TestSupport.post;
import static com.meldevex.application.cart.CartTest.launch;
import static com.meldevex.application.cart.CartTest.list;
import static com.meldevex.application.cart.CartTest.page;
import static com.meldevex.application.TestSupport.text;
import static com.meldevex.application.cart.CartTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Paint;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.meldevex.application.Ced_MageNative_Activity.Ced_ProductView;
import com.meldevex.application.Ced_MageNative_Activity.MageNative_Homepage;
import com.meldevex.application.Ced_MageNative_Activity.WishList;
import com.meldevex.application.R;
import com.meldevex.application.TestSupport;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The wishlist screen (WishList, WishListAdapter) of a logged-in customer. */
@RunWith(RobolectricTestRunner.class)
public class WishListTest {

    /**
     * The wishlist's RecyclerView has the id list, unlike the cart's cart_product, so the cart's
     * own row helper does not serve here.
     */
    static View row(Activity a, int i) { return list(a, R.id.list).findViewHolderForAdapterPosition(i).itemView; }

    static String price(View row, int id) {
        TextView t = row.findViewById(id);
        // A hidden view gives "-", a struck-through view is prefixed "~", and any other view gives
        // its text; a regular $129.00 struck out beside a special $99.00 reads "~$129.00 $99.00".
        return t.getVisibility() != View.VISIBLE ? "-" : ((t.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0 ? "~" : "") + t.getText();
    }

    /** Row i as "name regular special", a struck-through price marked "~" and a hidden one "-". */
    static String line(Activity a, int i) {
        View v = row(a, i);
        return ((TextView) v.findViewById(R.id.MageNative_title)).getText() + " " + price(v, R.id.MageNative_reguralprice) + " "
                + price(v, R.id.MageNative_specialprice);
    }

    @Test
    public void customerSavesProductsSeesRemovesAndOpensThem() {
        TestSupport.server();
        String id = TestSupport.signIn().get("customer_id").getAsString();
        // The home screen is built from the launcher's intent and kept, because its wishlist icon
        // is clicked later to open the list.
        MageNative_Homepage home = Robolectric.buildActivity(MageNative_Homepage.class, launch()).setup().get();
        page("106").findViewById(R.id.wish_icon).performClick();
        toast("Product added to wishlist");
        page("103").findViewById(R.id.wish_icon).performClick();
        page("101").findViewById(R.id.wish_icon).performClick();
        // The second and third taps do not wait for their toasts, so the server is polled until
        // all three products are stored before the list is opened.
        assertTrue(idleUntil(() -> post("fetch_user_wishlist", "user-id", id).getAsJsonArray("wishlist").size() == 3));
        home.findViewById(R.id.wish_icon_sect).performClick();
        WishList wish = follow(WishList.class);
        assertTrue(idleUntil(() -> "3 items".equals(text(wish, R.id.items))));
        // Rows follow the order the hearts were added (106, 103, then 101); only the discounted
        // product has a struck regular price and a visible special price.
        assertEquals("Wireless Headphones ~$129.00 $99.00", line(wish, 0));
        assertEquals("Summer Floral Dress $59.00 -", line(wish, 1));
        // A product with a price range shows the whole range in the regular price view and hides
        // the special price.
        assertEquals("Classic Cotton Tee $14.50 - $18.00 -", line(wish, 2));
        row(wish, 0).findViewById(R.id.delete).performClick();
        toast("Product removed from wishlist");
        // Removing a row finishes this screen and starts a new WishList, which is followed to
        // check the two remaining products.
        assertTrue(wish.isFinishing());
        WishList again = follow(WishList.class);
        assertEquals(2, list(again, R.id.list).getAdapter().getItemCount());
        assertEquals("Summer Floral Dress $59.00 -", line(again, 0));
        assertEquals(2, post("fetch_user_wishlist", "user-id", id).getAsJsonArray("wishlist").size());
        // Tapping a row's image opens the product page by its id; 103 is now the first row.
        row(again, 0).findViewById(R.id.MageNative_image).performClick();
        Ced_ProductView product = follow(Ced_ProductView.class);
        assertEquals("103", product.getIntent().getStringExtra("product_id"));
        assertTrue(idleUntil(() -> text(product, R.id.product_name).equals("Summer Floral Dress")));
    }

    @Test
    public void anEmptyWishlistShowsTheEmptyViewThatLinksHome() {
        TestSupport.server();
        TestSupport.signIn();
        launch();
        WishList wish = Robolectric.buildActivity(WishList.class).setup().get();
        // A signed-in customer with nothing saved sees the wishconti empty link, which goes home
        // like the cart's.
        CartTest.showsEmpty(wish, R.id.wishconti);
    }

    @Test
    public void scrolledRowsShowTheirOwnPrices() {
        TestSupport.server();
        String id = TestSupport.signIn().get("customer_id").getAsString();
        // Eight products are saved, the first four with special prices, so a reused row that
        // passes from a discounted product to a plain one must drop its strike-through and hide
        // its special price.
        for (String p : new String[]{"106", "102", "104", "112", "103", "107", "108", "109"})
            post("set_user_wishlist", "user-id", id, "product-id", p);
        launch();
        WishList wish = Robolectric.buildActivity(WishList.class).setup().get();
        RecyclerView list = list(wish, R.id.list);
        // One row high, then moved a row at a time: rows that leave are reused for the next ones.
        int h = list.getChildAt(0).getHeight();
        List<String> shown = new ArrayList<>();
        // Each pass scrolls to position i and lays the list out one row high, so row i is the only
        // one bound on that pass.
        for (int i = 0; i < 8; i++) {
            list.scrollToPosition(i);
            list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1000, h);
            View v = list.findViewHolderForAdapterPosition(i).itemView;
            shown.add(price(v, R.id.MageNative_reguralprice) + " " + price(v, R.id.MageNative_specialprice));
        }
        // The first four rows are discounted and the last four plain, matching the order the eight
        // products were posted.
        assertEquals(List.of("~$129.00 $99.00", "~$45.00 $39.00", "~$25.00 $19.50", "~$18.00 $14.00", "$59.00 -", "$79.00 -", "$12.00 -", "$24.00 -"), shown);
    }
}
