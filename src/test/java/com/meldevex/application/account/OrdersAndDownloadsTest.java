/*
 * Places orders and downloadable purchases directly on the store server, then opens the order and
 * download screens from home and checks what they show and what they save. order() fills a
 * customer's cart, saves an address and checks out by cash on delivery; it returns the order
 * number that the screens are compared against. The download tests need /sdcard/ on the machine
 * running them. Each test creates that folder and deletes saved handbook files before and after it
 * runs, so saved() can find only files that this test wrote.
 */
package com.meldevex.application.account;

import static com.meldevex.application.TestSupport.follow;
import static com.meldevex.application.TestSupport.idleUntil;
import static com.meldevex.application.TestSupport.post;
import static com.meldevex.application.TestSupport.home;
import static com.meldevex.application.account.AccountTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.meldevex.application.Ced_MageNative_Activity.Ced_MyDownloadableProducts;
import com.meldevex.application.Ced_MageNative_Activity.Login;
import com.meldevex.application.Ced_MageNative_Activity.MageNative_Homepage;
import com.meldevex.application.Ced_MageNative_OrderActivity.MageNative_OrderListing;
import com.meldevex.application.Ced_MageNative_OrderActivity.MageNative_OrderView;
import com.meldevex.application.R;
import com.meldevex.application.TestSupport;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Orders (list, pages, one order) and downloadable purchases. */
@RunWith(RobolectricTestRunner.class)
public class OrdersAndDownloadsTest {

    /**
     * Both storage permissions are granted and answered together, which matches the two results
     * that answer hands back.
     */
    static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Saved files are expected as a number from 65 to 79 followed by one of these names, which is
     * the range that clean and saved search.
     */
    static final String[] FILES = {"java-handbook.txt", "java-handbook-samples.txt"};

    /** Ced_DownloadFileFromURL saves under the device's /sdcard/: this machine provides that folder. */
    @Before
    public void sdcard() {
        // mkdirs does nothing when the folder already exists; clean runs here too, so leftovers
        // from an earlier run cannot satisfy saved.
        new File("/sdcard/").mkdirs();
        clean();
    }

    @After
    public void clean() {
        // Tries every prefix for both names; deleting a file that does not exist just returns
        // false.
        for (int prefix = 65; prefix < 80; prefix++) {
            for (String name : FILES) {
                new File("/sdcard/" + prefix + name).delete();
            }
        }
    }

    /** A signed-in customer's cash-on-delivery order of product/quantity pairs, to a Kochi address; returns its number. */
    static String order(String cid, String... lines) {
        // Arguments come in product and quantity pairs; an odd count throws
        // ArrayIndexOutOfBoundsException on the missing quantity.
        for (int i = 0; i < lines.length; i += 2) {
            post("checkout/addtocart", "customer_id", cid, "product_id", lines[i], "qty", lines[i + 1]);
        }
        post("checkout/saveuseraddress", "customer_id", cid, "billing_first_name", "Test", "billing_email", "t@example.com",
                "billing_address_1", "1 Beach Road", "billing_city", "Kochi", "billing_postcode", "682001",
                "billing_country", "IN", "billing_state", "KL", "ship_to_same", "true");
        // An order whose first product is 110, the handbook that the download tests list, is
        // checked out with no shipping method; any other first product ships by flat_rate:1. Only
        // the first line decides this.
        String ship = lines[0].equals("110") ? "" : "flat_rate:1";
        return post("checkout/processcheckout", "customer_id", cid, "shipping_method", ship, "payment_method", "cod").get("orderid").getAsString();
    }

    static String groupId(ExpandableListView list, int i) {
        // Each group is a map from the adapter; its order_id is compared as text with the numbers
        // that order returned.
        return ((Map<?, ?>) list.getExpandableListAdapter().getGroup(i)).get("order_id").toString();
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void ordersListNewestFirstLoadTheNextPageAtTheEndAndOneOpensWithItsItems() {
        String cid = TestSupport.signIn().get("customer_id").getAsString();
        List<String> ids = new ArrayList<>();
        // Six orders are placed but the first page shows five, so the oldest, the two-line order,
        // arrives only with the second page.
        ids.add(order(cid, "104", "2", "108", "1"));
        for (int i = 1; i <= 5; i++) {
            ids.add(order(cid, "109", String.valueOf(i)));
        }
        MageNative_OrderListing screen = tap(home(), R.id.myorder, MageNative_OrderListing.class);
        ExpandableListView list = screen.findViewById(R.id.MageNative_orderlist);
        assertTrue(idleUntil(() -> list.getExpandableListAdapter() != null));
        assertEquals(5, list.getExpandableListAdapter().getGroupCount());
        // The list is newest first, so the last order placed is group 0.
        assertEquals(ids.get(5), groupId(list, 0));
        // The row is built straight from the adapter with no view to reuse, so its texts can be
        // read without laying out the list.
        View newest = list.getExpandableListAdapter().getChildView(0, 0, true, null, list);
        // The amount is the server's total for five of product 109, shown with a space after the
        // currency sign.
        assertEquals("$ 128.00", text(newest, R.id.amount_text_value));
        assertEquals("processing", text(newest, R.id.order_status_text_value));
        scrollToEnd(list);
        // Scrolling to the last row makes the screen fetch the next page, which adds only the
        // oldest order, as group 5.
        assertTrue(idleUntil(() -> list.getExpandableListAdapter().getGroupCount() == 6));
        assertEquals(ids.get(0), groupId(list, 5));
        // The view-data button in the oldest order's row opens the order screen, which must show
        // that order's two lines.
        list.getExpandableListAdapter().getChildView(5, 0, true, null, list).findViewById(R.id.viewdata).performClick();
        MageNative_OrderView order = follow(MageNative_OrderView.class);
        RecyclerView items = order.findViewById(R.id.MageNative_orderplaced);
        assertTrue(idleUntil(() -> items.getAdapter() != null && items.getAdapter().getItemCount() == 2));
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < 2; i++) {
            View row = bind(items, i);
            shown.append(text(row, R.id.MageNative_prod_name) + " x" + text(row, R.id.MageNative_prod_quantity) + " " + text(row, R.id.MageNative_prod_price) + ";");
        }
        // The rows follow the order's lines: product 104 twice, then product 108 once.
        assertEquals("Wool Scarf x2 $ 39.00;Phone Case x1 $ 12.00;", shown.toString());
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    static View bind(RecyclerView list, int position) {
        RecyclerView.Adapter a = list.getAdapter();
        // Creating and binding a holder by hand reads a row without a RecyclerView layout; asking
        // for the view type gives the right holder for the position.
        RecyclerView.ViewHolder holder = a.onCreateViewHolder(list, a.getItemViewType(position));
        a.onBindViewHolder(holder, position);
        return holder.itemView;
    }

    /** Lays the list out in a short window and scrolls it to its last row, as a finger would. */
    static void scrollToEnd(ExpandableListView list) {
        // In a window of 480 by 200 pixels the last row starts off screen, and the second pass
        // repeats the measure, layout and selection on the list laid out by the first.
        for (int pass = 0; pass < 2; pass++) {
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, 200);
            list.setSelection(list.getCount() - 1);
        }
    }

    @Test
    public void ordersSendAGuestToLoginAndShowTheEmptyViewWithoutOrders() {
        MageNative_Homepage home = home();
        tap(home, R.id.myorder, Login.class);
        // Opened directly by a guest, the order list must start Login and finish itself.
        Activity direct = Robolectric.buildActivity(MageNative_OrderListing.class).setup().get();
        follow(Login.class);
        assertTrue(direct.isFinishing());
        TestSupport.signIn();
        MageNative_OrderListing screen = tap(home, R.id.myorder, MageNative_OrderListing.class);
        // With no orders, the empty view's continue button appears, and it takes the user home.
        assertTrue(idleUntil(() -> screen.findViewById(R.id.orderconti) != null));
        tap(screen, R.id.orderconti, MageNative_Homepage.class);
    }

    /** The app's storage request, answered by the user. */
    static void answer(Ced_MyDownloadableProducts screen, boolean allow) {
        // Waits until the screen has asked for permissions. The request also shows up as a started
        // activity, which is consumed here so that later follow calls skip it.
        assertTrue(idleUntil(() -> shadowOf(screen).getLastRequestedPermission() != null));
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(screen).getNextStartedActivity().getAction());
        int result = allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        if (allow) {
            // Granting on the application first makes the app's later permission checks agree with
            // the answer delivered below.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        }
        // Delivers the answer with the requestCode the screen used, with one result for each of
        // the two permissions.
        screen.onRequestPermissionsResult(shadowOf(screen).getLastRequestedPermission().requestCode, STORAGE, new int[]{result, result});
    }

    /** The rows as the list binds them, first to last, so the last one bound is the second. */
    static View[] rows(Ced_MyDownloadableProducts screen) {
        ListView list = screen.findViewById(R.id.MageNative_downloadslist);
        assertTrue(idleUntil(() -> list.getAdapter() != null));
        ListAdapter a = list.getAdapter();
        // Exactly two rows are expected, one for each file of the purchased handbook.
        assertEquals(2, a.getCount());
        // Each row is built fresh with no view to recycle, so a click reaches that row's own
        // listener.
        return new View[]{a.getView(0, null, list), a.getView(1, null, list)};
    }

    static File saved(String name) {
        File[] got = new File[1];
        // Polls all the prefixes until a file with this name exists and returns the first one
        // found; ten seconds without one fails the assertion.
        idleUntil(() -> {
            for (int prefix = 65; prefix < 80; prefix++) {
                File f = new File("/sdcard/" + prefix + name);
                if (f.exists()) {
                    got[0] = f;
                    return true;
                }
            }
            return false;
        });
        assertNotNull("not saved: " + name, got[0]);
        return got[0];
    }

    @Test
    public void downloadsListThePurchasesAndEachButtonSavesItsOwnRowsFileUnderSdcard() throws Exception {
        String cid = TestSupport.signIn().get("customer_id").getAsString();
        // One order of product 110 produces the two rows that the downloads screen lists.
        String ordered = order(cid, "110", "1");
        Ced_MyDownloadableProducts screen = tap(home(), R.id.mydownloads, Ced_MyDownloadableProducts.class);
        answer(screen, true);
        View[] rows = rows(screen);
        assertEquals(ordered, text(rows[0], R.id.MageNative_order_id));
        assertEquals("The Java Handbook", text(rows[0], R.id.MageNative_title));
        assertEquals("5", text(rows[0], R.id.MageNative_remaining_dowload));
        // Clicking the first row saves the first file and restarts the downloads screen, which
        // follow then creates.
        rows[0].findViewById(R.id.MageNative_Downloadlink).performClick();
        Ced_MyDownloadableProducts again = follow(Ced_MyDownloadableProducts.class);
        assertEquals("The Java Handbook\n\nChapter 1. Hello, world.\n",
                new String(Files.readAllBytes(saved(FILES[0]).toPath()), StandardCharsets.UTF_8));
        View[] now = rows(again);
        // The first row's remaining count drops from 5 to 4 after its download.
        assertEquals("4", text(now[0], R.id.MageNative_remaining_dowload));
        // The second row's button must save its own file, not the first row's.
        now[1].findViewById(R.id.MageNative_Downloadlink).performClick();
        follow(Ced_MyDownloadableProducts.class);
        assertEquals("class Hello { }\n", new String(Files.readAllBytes(saved(FILES[1]).toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void downloadsShowTheEmptyViewWithoutPurchasesAndNeedTheStoragePermission() {
        TestSupport.signIn();
        MageNative_Homepage home = home();
        Ced_MyDownloadableProducts empty = tap(home, R.id.mydownloads, Ced_MyDownloadableProducts.class);
        assertTrue(idleUntil(() -> empty.findViewById(R.id.orderconti) != null));
        // With no purchases, the screen toasts the not-downloadable message and shows the empty
        // view.
        assertEquals(empty.getString(R.string.notdownloadable), ShadowToast.getTextOfLatestToast());
        order(AccountTest.session().getcustomer_id(), "110", "1");
        Ced_MyDownloadableProducts screen = tap(home, R.id.mydownloads, Ced_MyDownloadableProducts.class);
        // After storage is denied the list still shows, but a download button only toasts a
        // request for the permission.
        answer(screen, false);
        ShadowToast.reset();
        rows(screen)[0].findViewById(R.id.MageNative_Downloadlink).performClick();
        assertEquals("Please allow Storage Permission for this app", ShadowToast.getTextOfLatestToast());
    }
}
