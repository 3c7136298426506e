/*
 * Drives the app's checkout screens under Robolectric against a test store server, checking each
 * step both on screen and through the server's JSON endpoints. Each test creates a guest cart or a
 * signed-in customer with a cart through TestSupport.post, then starts a screen directly or
 * through the cart. It clicks through address, shipping and payment, and waits on asynchronous
 * loads with TestSupport.idleUntil. Afterwards it reads back the saved address, the cart status
 * and the newest order. Two tests switch shared static or server state, the PayU status and the
 * web checkout flag, and restore it in finally blocks so later tests see the defaults.
 */
package com.meldevex.application.checkout;

import static com.meldevex.application.TestSupport.home;
import static com.meldevex.application.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.meldevex.application.Ced_MageNative_Activity.AnalyticsApplication;
import com.meldevex.application.Ced_MageNative_Activity.Ced_CartListing;
import com.meldevex.application.Ced_MageNative_Activity.Ced_NewLoader;
import com.meldevex.application.Ced_MageNative_Activity.Login;
import com.meldevex.application.Ced_MageNative_Activity.MageNative_Homepage;
import com.meldevex.application.Ced_MageNative_CedSession.MageNative_SessionManagement;
import com.meldevex.application.Ced_MageNative_CheckoutProcess.Ced_BillingAddress;
import com.meldevex.application.Ced_MageNative_CheckoutProcess.Ced_PaymentCompletion;
import com.meldevex.application.Ced_MageNative_CheckoutProcess.Ced_PaymentFailure;
import com.meldevex.application.Ced_MageNative_CheckoutProcess.Ced_PaymentMethod;
import com.meldevex.application.Ced_MageNative_CheckoutProcess.Ced_Payment_Webview;
import com.meldevex.application.Ced_MageNative_CheckoutProcess.Ced_ShippingMethod;
import com.meldevex.application.Ced_MageNative_CheckoutProcess.Ced_WebAppInterface;
import com.meldevex.application.Ced_MageNative_CheckoutProcess.PayUPlacedOrder;
import com.meldevex.application.R;
import com.meldevex.application.TestSupport;
import com.payumoney.core.entity.TransactionResponse;
import com.payumoney.sdkui.ui.utils.PayUmoneyFlowManager;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Checkout (issue 8): from the cart through address, shipping and payment to a placed order. */
@RunWith(RobolectricTestRunner.class)
public class CheckoutTest {

    /**
     * Field ids in the exact order fill expects its values: email, first name, last name, street,
     * city, postcode, phone.
     */
    static final int[] FORM = {R.id.email, R.id.firstname, R.id.lastname, R.id.street, R.id.city, R.id.zipcode, R.id.phonenumber};

    @Test
    public void placeOrderTakesCustomerToAddressAndAsksGuestHowToCheckOut() {
        TestSupport.server();
        // Adding a product without a customer_id yields a guest cart id, which is stored in the
        // session so the cart screen shows that guest cart.
        session().savecartid(TestSupport.post("checkout/addtocart", "product_id", "104", "qty", "1")
                .getAsJsonObject("cart_id").get("cart_id").getAsString());
        Ced_CartListing cart = openCart();
        cart.findViewById(R.id.place_order).performClick();
        // For a guest, place_order opens a chooser dialog, and its Guest button must lead straight
        // to the billing address screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.Guest).performClick();
        TestSupport.follow(Ced_BillingAddress.class);

        cart.findViewById(R.id.place_order).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.User).performClick();
        Login login = TestSupport.follow(Login.class);
        String email = "buyer" + System.nanoTime() + "@example.com";
        // The account is registered through the API with a unique email, so only the login form is
        // exercised on screen.
        TestSupport.post("customer_account/register", "email", email, "password", "pass12", "firstname", "Asha");
        fill(login, new int[]{R.id.MageNative_email, R.id.MageNative_password}, email, "pass12");
        login.findViewById(R.id.MageNative_login).performClick();
        TestSupport.follow(Ced_BillingAddress.class);
        assertTrue(session().islogin());
        // The single product added as a guest must now be in the signed-in customer's cart on the
        // server.
        assertEquals(1, TestSupport.post("checkout/viewcart", "customer_id", session().getcustomer_id())
                .getAsJsonObject("data").getAsJsonArray("products").size());

        // Once the customer is signed in, place_order skips the chooser and goes straight to the
        // address screen.
        openCart().findViewById(R.id.place_order).performClick();
        TestSupport.follow(Ced_BillingAddress.class);
    }

    @Test
    public void addressScreenFillsSavedAddressOffersDeliveryDaysAndSavesOnToShipping() {
        String id = customerWithCart("104", "2");
        // Billing and shipping are saved with different cities, so the test can tell which block
        // each field was filled from.
        TestSupport.post("checkout/saveuseraddress", "customer_id", id, "billing_first_name", "Asha", "billing_last_name", "Menon",
                "billing_address_1", "12 MG Road", "billing_city", "Kochi", "billing_postcode", "682001", "billing_phone", "98470",
                "billing_email", "asha@example.com", "shipping_first_name", "Ravi", "shipping_last_name", "Menon",
                "shipping_address_1", "4 Hill St", "shipping_city", "Munnar", "shipping_postcode", "685612");
        home();
        Ced_BillingAddress bill = Robolectric.buildActivity(Ced_BillingAddress.class).setup().get();
        // The saved address arrives asynchronously, so the test waits for the shipping street
        // before reading any field.
        assertTrue(TestSupport.idleUntil(() -> text(bill, R.id.shippingstreet).equals("4 Hill St")));
        assertEquals("Asha|asha@example.com|12 MG Road|682001|Munnar", text(bill, R.id.firstname) + "|" + text(bill, R.id.email) + "|"
                + text(bill, R.id.street) + "|" + text(bill, R.id.zipcode) + "|" + text(bill, R.id.shippingcity));
        View box = bill.findViewById(R.id.isshippingaddress), block = bill.findViewById(R.id.showshippingaddress);
        box.performClick();
        assertEquals(View.VISIBLE, block.getVisibility());
        // Opening the shipping block copies the session's user email into the shipping email
        // field.
        assertEquals(session().getuseremail(), text(bill, R.id.shippingemail));
        fill(bill, new int[]{R.id.shippingcity}, "Kumily");

        long now = System.currentTimeMillis();
        bill.findViewById(R.id.delivery_date).performClick();
        DatePicker picker = ((DatePickerDialog) ShadowDialog.getLatestDialog()).getDatePicker();
        boolean late = Calendar.getInstance(TimeZone.getTimeZone("Asia/Kolkata")).get(Calendar.HOUR_OF_DAY) >= 10;
        // The earliest date is now, or one day minus one second later once it is 10:00 or past in
        // Kolkata, within 10 seconds; at 11:00 there, minDate is about now + 86399000 ms.
        assertEquals(now + (late ? 86399000 : 0), picker.getMinDate(), 10000);
        Calendar last = Calendar.getInstance(TimeZone.getTimeZone("Asia/Kolkata"));
        last.setTimeInMillis(picker.getMinDate());
        last.set(Calendar.HOUR_OF_DAY, 0);
        last.set(Calendar.MINUTE, 0);
        last.set(Calendar.SECOND, 0);
        // The latest date is the last second of the fifteenth day counting the min day: that day's
        // midnight plus 15 × 86400000 ms minus 1000 ms, within 999 ms.
        assertEquals(last.getTimeInMillis() + 15 * 86400000L - 1000, picker.getMaxDate(), 999);
        last.setTimeInMillis(picker.getMaxDate());
        // The test picks the latest allowed day, the edge case, and confirms it with the dialog's
        // positive button.
        picker.updateDate(last.get(Calendar.YEAR), last.get(Calendar.MONTH), last.get(Calendar.DATE));
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The field must show the chosen date as MM/dd/yyyy with zero-padded month and day;
        // Calendar.MONTH is zero-based, hence the +1.
        assertEquals(String.format(Locale.US, "%02d/%02d/%d", last.get(Calendar.MONTH) + 1, last.get(Calendar.DATE),
                last.get(Calendar.YEAR)), text(bill, R.id.delivery_date));

        bill.findViewById(R.id.continueaddress).performClick();
        Ced_ShippingMethod ship = TestSupport.follow(Ced_ShippingMethod.class);
        // The shipping screen receives the billing email, first name and phone plus the chosen
        // date as h_deliverydate.
        assertEquals("asha@example.com|Asha|98470|" + text(bill, R.id.delivery_date), ship.getIntent().getStringExtra("customer_email") + "|"
                + ship.getIntent().getStringExtra("firstname") + "|" + ship.getIntent().getStringExtra("phone") + "|"
                + ship.getIntent().getStringExtra("h_deliverydate"));
        JsonObject saved = TestSupport.post("checkout/getsavedaddress", "customer_id", id).getAsJsonObject("data").getAsJsonObject("user_data");
        // Kumily was typed into the form over the saved Munnar while the postcode was left as is,
        // so the saved data proves the edited form was sent.
        assertEquals("Kumily|685612", saved.getAsJsonObject("shipping").get("city").getAsString() + "|"
                + saved.getAsJsonObject("shipping").get("postcode").getAsString());
    }

    @Test
    public void shippingScreenShowsRatesAndTotalsAndGoesOnWithTheChosenRate() {
        String id = customerWithCart("104", "2");
        // With product 104 × 2 subtotalling 39.00 elsewhere, adding 108 × 1 makes 51.00, so 108
        // adds 12.00.
        TestSupport.post("checkout/addtocart", "customer_id", id, "product_id", "108", "qty", "1");
        saveAddress(id, "560001");
        home();
        Ced_ShippingMethod ship = Robolectric.buildActivity(Ced_ShippingMethod.class, new android.content.Intent()
                .putExtra("customer_email", "a@example.com").putExtra("firstname", "Asha").putExtra("phone", "98470")
                .putExtra("e_deliverydate", "12/30/2026").putExtra("h_deliverydate", "12/30/2026")).setup().get();
        List<RadioButton> rates = choices(ship, R.id.shippingmethodlayout);
        // The rates keep the server's order, so index 1 below is Express Shipping.
        assertEquals("[Standard Shipping $ 8.00 (incl. tax), Express Shipping $ 12.00 (incl. tax)]", rates.toString());
        // Tax is 5% of the subtotal, 51.00 × 0.05 = 2.55, and the grand total here is 51.00 + 2.55
        // = 53.55, without shipping.
        assertEquals("$ 51.00|$ 2.55|$ 53.55 (incl. tax)", text(ship, R.id.subtotal) + "|" + text(ship, R.id.taxtotal) + "|" + text(ship, R.id.grandtotal));
        rates.get(1).performClick();
        ship.findViewById(R.id.saveshipping).performClick();
        android.content.Intent next = TestSupport.follow(Ced_PaymentMethod.class).getIntent();
        // Express Shipping is passed on as the id flat_rate:4, and the customer extras pass
        // through unchanged.
        assertEquals("flat_rate:4|a@example.com|Asha|98470|12/30/2026", next.getStringExtra("shipping_id") + "|"
                + next.getStringExtra("customer_email") + "|" + next.getStringExtra("firstname") + "|" + next.getStringExtra("phone")
                + "|" + next.getStringExtra("e_deliverydate"));
    }

    @Test
    public void offlinePaymentPlacesTheOrderEmptiesTheCartAndLinksHome() {
        String id = customerWithCart("104", "2");
        Ced_PaymentMethod pay = paymentScreen(id, "560001");
        List<RadioButton> gateways = choices(pay, R.id.paymentmethodlayout);
        // The grand total adds the subtotal, the Express shipping cost and 5% tax: 39.00 + 12.00 +
        // 1.95 = 52.95.
        assertEquals("$ 39.00|$ 12.00|$ 1.95|$ 52.95", text(pay, R.id.subtotal) + "|" + text(pay, R.id.shippingcost) + "|"
                + text(pay, R.id.taxtotal) + "|" + text(pay, R.id.grandtotal));
        // The gateway order fixes the indexes used here and in the helpers: 2 is Cash on Delivery,
        // 3 is PayUmoney and 4 is Net Banking.
        assertEquals("[Direct Bank Transfer, Check Payments, Cash on Delivery, PayUmoney, Net Banking]", gateways.toString());
        gateways.get(2).performClick();
        pay.findViewById(R.id.savepaymentmethod).performClick();
        Ced_PaymentCompletion done = TestSupport.follow(Ced_PaymentCompletion.class);
        JsonObject order = lastOrder(id);
        assertEquals("Your order #" + order.get("order-number").getAsString() + " has been placed", ShadowToast.getTextOfLatestToast());
        // The order total must equal the grand total shown on screen, and both units must be
        // counted.
        assertEquals("52.95|processing|2", order.get("order-total").getAsString() + "|" + order.get("order-status").getAsString() + "|"
                + order.get("total-items").getAsString());
        assertFalse(cartHolds(id));
        done.findViewById(R.id.cont).performClick();
        // Continue leads home, where the cart count view shows 0 because the cart was emptied.
        assertEquals("0", text(TestSupport.follow(MageNative_Homepage.class), R.id.MageNative_hotlist_hot));
    }

    @Test
    public void unpaidPayUMoneyRecordsTheFailureAndLinksBackToTheCart() {
        String id = customerWithCart("104", "2");
        // The PayU flow manager's static nextStatus is left as is here, so the payment fails as
        // long as the success test restores it.
        payByPayU(paymentScreen(id, "560001"));
        Ced_PaymentFailure failed = TestSupport.follow(Ced_PaymentFailure.class);
        // A failed payment still creates an order, marked failed, and keeps the cart for another
        // try.
        assertEquals("failed", lastOrder(id).get("order-status").getAsString());
        assertTrue(cartHolds(id));
        failed.findViewById(R.id.cont).performClick();
        TestSupport.follow(Ced_CartListing.class);
    }

    @Test
    public void paidPayUMoneyRecordsSuccessAndOpensTheOrderPage() {
        String id = customerWithCart("104", "2");
        // The PayU flow manager's static result is forced to success; the finally block sets it
        // back so other tests keep seeing a failure.
        PayUmoneyFlowManager.nextStatus = TransactionResponse.TransactionStatus.SUCCESSFUL;
        try {
            payByPayU(paymentScreen(id, "560001"));
            Ced_Payment_Webview page = TestSupport.follow(Ced_Payment_Webview.class);
            JsonObject order = lastOrder(id);
            String link = page.getIntent().getStringExtra("link");
            // On success the web view opens the store's order-received page for this order's
            // number with a key.
            assertTrue(link, link.contains("/order-received/" + order.get("order-number").getAsString() + "?key="));
            assertEquals(link, shadowOf((WebView) page.findViewById(R.id.MageNative_webview)).getLastLoadedUrl());
            assertEquals("processing", order.get("order-status").getAsString());
            assertFalse(cartHolds(id));
        } finally {
            PayUmoneyFlowManager.nextStatus = TransactionResponse.TransactionStatus.FAILED;
        }
    }

    @Test
    public void webCheckoutOpensTheStorePageAndItsPaidCallEmptiesTheCart() {
        String id = customerWithCart("104", "2");
        // The server flag sends place_order to the store's web checkout instead of the native
        // screens; the flag is reset in finally.
        TestSupport.server().setCheckoutWebview(true);
        try {
            openCart().findViewById(R.id.place_order).performClick();
            Ced_Payment_Webview page = TestSupport.follow(Ced_Payment_Webview.class);
            WebView web = page.findViewById(R.id.MageNative_webview);
            String link = shadowOf(web).getLastLoadedUrl();
            assertTrue(link, link.contains("/checkout-page?"));
            // The user pays on the page; its script then calls the interface.
            String said = pageCalls(link.replace("/checkout-page?", "/checkout-page/pay?"), "POST");
            assertEquals("Continue Shopping", said);
            ((Ced_WebAppInterface) shadowOf(web).getJavascriptInterface("Android")).ContinueShopping(said);
            TestSupport.follow(Ced_PaymentCompletion.class);
            assertFalse(cartHolds(id));
            assertEquals("processing", lastOrder(id).get("order-status").getAsString());
        } finally {
            TestSupport.server().setCheckoutWebview(false);
        }
    }

    @Test
    public void webCheckoutCancelOrUnknownAnswerOpensTheFailureScreenAndKeepsTheCart() {
        String id = customerWithCart("104", "1");
        home();
        // The redirect link is fetched directly, so the web view opens without going through the
        // cart screen.
        String link = TestSupport.post("checkout/webview_redirect", "user_id", id).get("redirect_url").getAsString();
        Ced_Payment_Webview page = Robolectric.buildActivity(Ced_Payment_Webview.class,
                new android.content.Intent().putExtra("link", link)).setup().get();
        Ced_WebAppInterface js = (Ced_WebAppInterface) shadowOf((WebView) page.findViewById(R.id.MageNative_webview)).getJavascriptInterface("Android");
        // Both the cancel page's answer and an unknown answer must lead to the failure screen; the
        // second also shows the somethingwrong toast.
        js.ContinueShopping(pageCalls(link.replace("/checkout-page?", "/checkout-page/cancel?"), "GET"));
        TestSupport.follow(Ced_PaymentFailure.class);
        js.ContinueShopping("Payment declined");
        TestSupport.follow(Ced_PaymentFailure.class);
        assertEquals("something went wrong", ShadowToast.getTextOfLatestToast());
        assertTrue(cartHolds(id));
    }

    @Test
    public void addressChecksRefuseEmptyFieldsBadEmailAndMissingDateBeforeAnythingIsSent() {
        TestSupport.server();
        String cartId = TestSupport.post("checkout/addtocart", "product_id", "104", "qty", "1").getAsJsonObject("cart_id").get("cart_id").getAsString();
        session().savecartid(cartId);
        home();
        Ced_BillingAddress bill = Robolectric.buildActivity(Ced_BillingAddress.class).setup().get();
        // Waits until the loader dialog is gone, so clicks aren't swallowed while the screen is
        // still loading.
        TestSupport.idleUntil(CheckoutTest::loaded);
        View go = bill.findViewById(R.id.continueaddress);
        // Each attempt fixes one fault at a time: first an empty city, then an email without a
        // top-level domain, then a missing delivery date.
        fill(bill, FORM, "guest@example.com", "Asha", "Menon", "1 Beach Rd", "", "682001", "98470");
        go.performClick();
        assertNotNull(((EditText) bill.findViewById(R.id.city)).getError());
        fill(bill, FORM, "guest@example", "Asha", "Menon", "1 Beach Rd", "Kochi", "682001", "98470");
        go.performClick();
        assertEquals(bill.getString(R.string.invalidemail), String.valueOf(((EditText) bill.findViewById(R.id.email)).getError()));
        fill(bill, FORM, "guest@example.com", "Asha", "Menon", "1 Beach Rd", "Kochi", "682001", "98470");
        go.performClick();
        assertEquals(bill.getString(R.string.selectdeliverydate), ShadowToast.getTextOfLatestToast());
        pickDate(bill);
        bill.findViewById(R.id.isshippingaddress).performClick();
        // The shipping block is opened with its city left empty, so the shipping fields must be
        // checked as well.
        fill(bill, new int[]{R.id.shippingemail, R.id.shippingfirstname, R.id.shippinglastname, R.id.shippingstreet}, "guest@example.com", "Ravi", "Menon", "4 Hill St");
        go.performClick();
        assertNotNull(((EditText) bill.findViewById(R.id.shippingcity)).getError());
        shadowOf(Looper.getMainLooper()).idle();
        // None of the refused attempts may start another screen or save an address for this cart.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertFalse(TestSupport.post("checkout/getsavedaddress", "cart_id", cartId).getAsJsonObject("data").get("user_data_status").getAsBoolean());
    }

    @Test
    public void savedAddressLeadsToPaymentWithoutShippingOrToTheWrongAddressDialog() {
        String id = customerWithCart(null, null);
        home();
        Ced_BillingAddress bill = Robolectric.buildActivity(Ced_BillingAddress.class).setup().get();
        // The form fills from the customer's saved address, which arrives asynchronously.
        TestSupport.idleUntil(() -> text(bill, R.id.firstname).length() > 0);
        pickDate(bill);
        // With an empty cart, postcode 682001 must raise the wrong-address dialog.
        assertWrongAddress(bill, "682001");
        TestSupport.post("checkout/addtocart", "customer_id", id, "product_id", "110", "qty", "1");
        fill(bill, FORM, "e@example.com", "Test", "Customer", "1 Beach Rd", "Kochi", "900001", "98470");
        bill.findViewById(R.id.continueaddress).performClick();
        // With only product 110 in the cart, postcode 900001 skips the shipping screen and passes
        // an empty shipping_id to payment.
        assertEquals("", TestSupport.follow(Ced_PaymentMethod.class).getIntent().getStringExtra("shipping_id"));
        TestSupport.post("checkout/addtocart", "customer_id", id, "product_id", "104", "qty", "1");
        // Adding product 104 to the cart makes the same 900001 address raise the wrong-address
        // dialog again.
        assertWrongAddress(bill, "900001");
    }

    @Test
    public void shippingAndPaymentScreensWarnWhenTheStoreCannotShipThereOrTheRateIsNotOffered() {
        String id = customerWithCart("104", "1");
        saveAddress(id, "900001");
        home();
        Ced_ShippingMethod ship = Robolectric.buildActivity(Ced_ShippingMethod.class).setup().get();
        // For postcode 900001 the shipping screen shows the shippingnotavailable toast and lists
        // no rates.
        assertTrue(TestSupport.idleUntil(() -> ship.getString(R.string.shippingnotavailable).equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(0, ((LinearLayout) ship.findViewById(R.id.shippingmethodlayout)).getChildCount());
        // A second customer is used, whose 682001 address makes the fixed flat_rate:4 id one that
        // the store refuses on the payment screen.
        Ced_PaymentMethod pay = paymentScreen(customerWithCart("104", "1"), "682001");
        assertTrue(TestSupport.idleUntil(() -> pay.getString(R.string.somethingwrong).equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(0, ((LinearLayout) pay.findViewById(R.id.paymentmethodlayout)).getChildCount());
    }

    // ---- helpers ----

    static MageNative_SessionManagement session() {
        // The session lives on the application object, so it is the same one the screens under
        // test read and write.
        return ((AnalyticsApplication) RuntimeEnvironment.getApplication()).getSession();
    }

    /** A new customer, signed in, with the given product and quantity in the cart (none for null). */
    static String customerWithCart(String product, String qty) {
        TestSupport.server();
        String id = TestSupport.signIn().get("customer_id").getAsString();
        if (product != null) TestSupport.post("checkout/addtocart", "customer_id", id, "product_id", product, "qty", qty);
        return id;
    }

    static void saveAddress(String id, String postcode) {
        // Only billing fields are sent, with ship_to_same set, so the postcode alone varies
        // between tests.
        TestSupport.post("checkout/saveuseraddress", "customer_id", id, "billing_first_name", "Asha", "billing_email", "a@example.com",
                "billing_address_1", "1 Main St", "billing_city", "Bengaluru", "billing_postcode", postcode, "billing_country", "IN", "billing_state", "KL", "ship_to_same", "true");
    }

    /** Starts the app as a user does, so the session holds the store's theme. */
    static Ced_CartListing openCart() {
        shadowOf(home()).clickMenuItem(R.id.MageNative_action_cart);
        Ced_CartListing cart = TestSupport.follow(Ced_CartListing.class);
        // The cart loads asynchronously; the adapter being set marks the list as filled.
        assertTrue(TestSupport.idleUntil(() -> ((RecyclerView) cart.findViewById(R.id.cart_product)).getAdapter() != null));
        return cart;
    }

    /** The payment screen as the shipping screen opens it with Express Shipping (offered outside Kerala). */
    static Ced_PaymentMethod paymentScreen(String id, String postcode) {
        saveAddress(id, postcode);
        home();
        // The activity gets the same extras the shipping screen passes after Express is chosen,
        // skipping the earlier screens.
        return Robolectric.buildActivity(Ced_PaymentMethod.class, new android.content.Intent().putExtra("shipping_id", "flat_rate:4")
                .putExtra("customer_email", "a@example.com").putExtra("firstname", "Asha").putExtra("phone", "98470")
                .putExtra("e_deliverydate", "12/30/2026").putExtra("h_deliverydate", "12/30/2026")).setup().get();
    }

    static void payByPayU(Ced_PaymentMethod pay) {
        // Index 3 is PayUmoney in the gateway order asserted in the offline-payment test.
        choices(pay, R.id.paymentmethodlayout).get(3).performClick();
        pay.findViewById(R.id.savepaymentmethod).performClick();
        TestSupport.follow(PayUPlacedOrder.class);
    }

    static boolean cartHolds(String id) {
        // The viewcart status flag is false once the cart is empty, as after a paid order.
        return TestSupport.post("checkout/viewcart", "customer_id", id).get("status").getAsBoolean();
    }

    static JsonObject lastOrder(String id) {
        // The first order on page 1 is taken as the newest one, the order just placed.
        return TestSupport.post("fetch_user_orderslist", "user-id", id, "current_page", "1").getAsJsonArray("orders").get(0).getAsJsonObject();
    }

    static void assertWrongAddress(Activity bill, String postcode) {
        // The previous dialog is remembered so the wait below detects a newly shown dialog rather
        // than an older one.
        Dialog before = ShadowAlertDialog.getLatestAlertDialog();
        fill(bill, FORM, "e@example.com", "Test", "Customer", "1 Beach Rd", "Kochi", postcode, "98470");
        bill.findViewById(R.id.continueaddress).performClick();
        assertTrue(TestSupport.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != before));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(bill.getString(R.string.wrongaddress), String.valueOf(shadowOf(dialog).getMessage()));
        // The dialog is dismissed with its positive button so the same screen can be used again
        // afterwards.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    static List<RadioButton> choices(Activity a, int layout) {
        LinearLayout list = a.findViewById(layout);
        assertTrue(TestSupport.idleUntil(() -> list.getChildCount() > 0));
        // The rows are expected inside a RadioGroup that is the layout's first child.
        RadioGroup group = (RadioGroup) list.getChildAt(0);
        // toString is overridden to print the button labels as "[A, B]", so one assertEquals
        // checks both names and order.
        List<RadioButton> l = new ArrayList<RadioButton>() {
            @Override
            public String toString() {
                StringBuilder b = new StringBuilder();
                // A separator is added only when text is already present, so no comma leads the
                // list.
                for (RadioButton r : this) b.append(b.length() == 0 ? "" : ", ").append(r.getText());
                return "[" + b + "]";
            }
        };
        for (int i = 0; i < group.getChildCount(); i++) l.add((RadioButton) group.getChildAt(i));
        return l;
    }

    static void pickDate(Activity bill) {
        bill.findViewById(R.id.delivery_date).performClick();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Only the MM/dd/yyyy shape is checked, since the default day depends on the clock.
        assertTrue(text(bill, R.id.delivery_date).matches("\\d\\d/\\d\\d/\\d{4}"));
    }

    static boolean loaded() {
        // True when no loader is the latest dialog, including when there is no dialog at all, or
        // when that loader has been closed.
        return !(ShadowDialog.getLatestDialog() instanceof Ced_NewLoader) || !ShadowDialog.getLatestDialog().isShowing();
    }

    static void fill(Activity a, int[] ids, String... values) {
        // Values pair with ids by position; passing fewer values than ids throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < ids.length; i++) ((EditText) a.findViewById(ids[i])).setText(values[i]);
    }

    /** Loads the store's page as the WebView would and returns what its script passes to ContinueShopping. */
    static String pageCalls(String url, String method) {
        try {
            // The request goes straight to the test server, not through the WebView, since the
            // WebView doesn't run the page's script here.
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            c.setRequestMethod(method);
            try (InputStream in = c.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                in.transferTo(out);
                // The regex captures the quoted argument of the first ContinueShopping("...") call
                // in the page; a page without one fails the assertion below.
                Matcher m = Pattern.compile("ContinueShopping\\(\"([^\"]*)\"\\)").matcher(out.toString("UTF-8"));
                assertTrue(m.find());
                return m.group(1);
            }
        } catch (java.io.IOException e) {
            // I/O errors are rethrown as AssertionError so they fail the test instead of needing a
            // throws clause.
            throw new AssertionError(e);
        }
    }

    @Test
    public void onlineGatewayWithoutPayUDataOpensItsPaymentPage() {
        String id = customerWithCart("104", "1");
        Ced_PaymentMethod pay = paymentScreen(id, "560001");
        // Index 4 is Net Banking, a gateway with no PayU data, so the app opens the gateway's page
        // directly.
        choices(pay, R.id.paymentmethodlayout).get(4).performClick();
        pay.findViewById(R.id.savepaymentmethod).performClick();
        Ced_Payment_Webview page = TestSupport.follow(Ced_Payment_Webview.class);
        String link = shadowOf((WebView) page.findViewById(R.id.MageNative_webview)).getLastLoadedUrl();
        JsonObject order = lastOrder(id);
        assertTrue(link, link.contains("/order-received/" + order.get("order-number").getAsString() + "?key="));
        // The order stays pending because nothing has been paid on the opened page yet.
        assertEquals("pending", order.get("order-status").getAsString());
    }
}
