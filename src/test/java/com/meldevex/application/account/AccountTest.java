/*
 * Drives the account screens end to end against the store server. Each test starts from
 * TestSupport.home, from a sign-in, or from a guest cart's checkout. It taps views and follows the
 * activities the app starts, then checks both the app's session and the server's records through
 * direct POSTs. The shared helpers set field text, click and wait for the next activity or toast,
 * and read field errors. Emails carry System.nanoTime so that accounts from different tests do not
 * collide on the one server.
 */
package com.meldevex.application.account;

import static com.meldevex.application.TestSupport.home;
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
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.meldevex.application.Ced_MageNative_Activity.AnalyticsApplication;
import com.meldevex.application.Ced_MageNative_Activity.Ced_CartListing;
import com.meldevex.application.Ced_MageNative_Activity.Ced_ForgotPassword;
import com.meldevex.application.Ced_MageNative_Activity.Ced_UserProfile;
import com.meldevex.application.Ced_MageNative_Activity.Login;
import com.meldevex.application.Ced_MageNative_Activity.MageNative_Homepage;
import com.meldevex.application.Ced_MageNative_Activity.MageNative_MainActivity;
import com.meldevex.application.Ced_MageNative_Activity.Registration;
import com.meldevex.application.Ced_MageNative_CedSession.MageNative_SessionManagement;
import com.meldevex.application.Ced_MageNative_CheckoutProcess.Ced_BillingAddress;
import com.meldevex.application.R;
import com.meldevex.application.TestSupport;

import java.lang.reflect.Method;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Account jobs: log in, Facebook, register, forgot password, profile, log out. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /** The launcher, as a user starts the app; it saves the theme every screen reads. */
    static MageNative_SessionManagement session() {
        // Returns the application's session, which is where these tests read the stored login,
        // customer id and cart id.
        return ((AnalyticsApplication) RuntimeEnvironment.getApplication()).getSession();
    }

    /**
     * The click runs synchronously. follow then waits up to ten seconds for the next started
     * activity and asserts its class before creating it, so a different screen fails the test.
     */
    static <T extends Activity> T tap(Activity from, int id, Class<T> next) {
        from.findViewById(id).performClick();
        return follow(next);
    }

    /**
     * setText bypasses key events; only listeners on text changes see the new value.
     */
    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /** A customer that exists on the server only; returns its email. */
    static String customer(String password) {
        // The register reply is ignored, so a registration that failed shows up only later, as a
        // failed login.
        String email = "acct" + System.nanoTime() + "@example.com";
        post("customer_account/register", "email", email, "password", password, "firstname", "Asha", "lastname", "Nair");
        return email;
    }

    /** Taps a view and returns the toast that follows. */
    static String click(Activity a, int id) {
        // Resetting first means the wait ends only on a toast raised by this click; with no toast
        // within ten seconds the result is null.
        ShadowToast.reset();
        a.findViewById(id).performClick();
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /** A guest cart of two phone cases, then the cart's checkout as a registered user: the Login screen it opens. */
    static Login loginFromCheckout(MageNative_Homepage home) {
        // Product 108 in quantity 2 is exactly what assertCartJoined later looks for in the
        // signed-in customer's cart.
        JsonObject added = post("checkout/addtocart", "product_id", "108", "qty", "2").getAsJsonObject("cart_id");
        // Saving the returned cart id makes the app hold this server cart as the guest's.
        session().savecartid(added.get("cart_id").getAsString());
        shadowOf(home).clickMenuItem(R.id.MageNative_action_cart);
        Ced_CartListing cart = follow(Ced_CartListing.class);
        // Waits for the cart to load from the server before clicking place-order; the null check
        // covers the layout not yet holding the button.
        assertTrue(idleUntil(() -> cart.findViewById(R.id.place_order) != null && cart.findViewById(R.id.place_order).isShown()));
        cart.findViewById(R.id.place_order).performClick();
        ((RadioButton) ShadowDialog.getLatestDialog().findViewById(R.id.User)).setChecked(true);
        // Checking the User choice in the dialog that place-order shows is expected to start
        // Login, which follow waits for.
        return follow(Login.class);
    }

    /** The guest's two phone cases are now in the signed-in customer's cart on the server. */
    static void assertCartJoined() {
        // Queries the server by the session's customer id, so this checks the server's cart rather
        // than the app's display; only the first product line is compared.
        JsonObject held = post("checkout/viewcart", "customer_id", session().getcustomer_id()).getAsJsonObject("data");
        JsonObject line = held.getAsJsonArray("products").get(0).getAsJsonObject();
        assertEquals("108", line.get("product_id").getAsString());
        assertEquals(2, line.get("quantity").getAsInt());
    }

    static String error(Activity a, int id) {
        // getError is null when the field has no error, and the helper passes that through as
        // null.
        CharSequence e = ((TextView) a.findViewById(id)).getError();
        return e == null ? null : e.toString();
    }

    @Test
    public void loginFromCartCheckoutSavesTheCustomerAndOpensBillingWithTheGuestCart() {
        // Because Login was opened from checkout, a successful login should lead to billing
        // instead of home.
        Login login = loginFromCheckout(home());
        String email = customer("pass123");
        type(login, R.id.MageNative_email, email);
        type(login, R.id.MageNative_password, "pass123");
        // The new customer has an empty server cart, so finding product 108 afterwards shows that
        // the guest cart was merged into it.
        tap(login, R.id.MageNative_login, Ced_BillingAddress.class);
        assertEquals(email, session().getuseremail());
        assertEquals("Asha", session().getdisplayname());
        assertCartJoined();
    }

    @Test
    public void loginRefusesEmptyFieldsAndAWrongPasswordAndOtherwiseGoesHome() {
        Login login = tap(home(), R.id.profile, Login.class);
        // With both fields empty, the click sets the same required message as the error of each
        // field.
        login.findViewById(R.id.MageNative_login).performClick();
        String required = login.getString(R.string.login_required);
        assertEquals(required, error(login, R.id.MageNative_email));
        assertEquals(required, error(login, R.id.MageNative_password));
        String email = customer("right1");
        type(login, R.id.MageNative_email, email);
        type(login, R.id.MageNative_password, "wrong1");
        // A wrong password is reported by toast and must leave the session logged out.
        assertEquals("Invalid email or password", click(login, R.id.MageNative_login));
        assertFalse(session().islogin());
        type(login, R.id.MageNative_password, "right1");
        // When Login is opened from the profile button, a successful login returns to the home
        // page.
        tap(login, R.id.MageNative_login, MageNative_Homepage.class);
        assertEquals(email, session().getuseremail());
    }

    @Test
    public void facebookButtonOpensFacebookAndItsProfileLogsInThroughSocialLogin() throws Exception {
        Login login = tap(home(), R.id.profile, Login.class);
        login.findViewById(R.id.MageNative_fblogin).performClick();
        // Reading the started intent also consumes it, so the Facebook activity is not picked up
        // by a later follow.
        assertEquals("com.facebook.FacebookActivity", shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        // Facebook's service can't be reached here: its Graph profile is handed to the app as the callback does.
        String email = "fb" + System.nanoTime() + "@example.com";
        // Passes only an id, an email, a first name and a last name; the last name is checked
        // afterwards on the server's profile.
        facebookProfile(login, new JSONObject().put("id", "77").put("email", email).put("first_name", "Meera").put("last_name", "Das"));
        follow(MageNative_Homepage.class);
        assertEquals(email, session().getuseremail());
        assertEquals("Meera", session().getdisplayname());
        // Reading the profile straight from the server shows that the social login created the
        // customer there.
        JsonObject profile = post("customer_account/fetch_userprofile", "user-id", session().getcustomer_id());
        assertEquals("Das", profile.getAsJsonObject("data").getAsJsonObject("customer").get("last_name").getAsString());
    }

    @Test
    public void facebookProfileOfAKnownEmailFindsThatCustomerAndOneWithoutEmailIsRefused() throws Exception {
        Login login = tap(home(), R.id.profile, Login.class);
        String email = customer("pw1234");
        // The customer id from a plain login is the one that the social login must reuse for the
        // same email.
        String id = post("customer_account/login", "email", email, "password", "pw1234").getAsJsonObject("data").get("customer_id").getAsString();
        // An empty profile has no email, so the app must toast the no-email message and stay
        // logged out.
        facebookProfile(login, new JSONObject());
        assertEquals(login.getString(R.string.login_facebook_noemail), ShadowToast.getTextOfLatestToast());
        assertFalse(session().islogin());
        // The same email under a new Facebook id must resolve to the existing customer and not
        // create another.
        facebookProfile(login, new JSONObject().put("id", "78").put("email", email).put("first_name", "Asha"));
        follow(MageNative_Homepage.class);
        assertEquals(id, session().getcustomer_id());
    }

    /** What Login's Graph callback does with the profile that Facebook returns. */
    static void facebookProfile(Login login, JSONObject profile) {
        try {
            // The callback is private, so it is reached by reflection; a lookup failure, or an
            // exception thrown inside the method, surfaces as an AssertionError.
            Method m = Login.class.getDeclaredMethod("facebookprofile", JSONObject.class);
            m.setAccessible(true);
            m.invoke(login, profile);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void registeringANewEmailSavesTheSessionAndGoesHome() {
        Login login = tap(home(), R.id.profile, Login.class);
        Registration form = tap(login, R.id.MageNative_signup, Registration.class);
        String email = "new" + System.nanoTime() + "@example.com";
        fill(form, "Ravi", "Menon", email, "ravi123", "ravi123");
        tap(form, R.id.registration, MageNative_Homepage.class);
        assertEquals(email, session().getuseremail());
        assertEquals("Ravi", session().getdisplayname());
        // A fresh login with the same credentials must return the customer id that the app saved,
        // which proves the registration reached the server.
        JsonObject again = post("customer_account/login", "email", email, "password", "ravi123");
        assertEquals(session().getcustomer_id(), again.getAsJsonObject("data").get("customer_id").getAsString());
    }

    @Test
    public void registrationChecksTheFormRefusesATakenEmailAndFromCheckoutGoesToBilling() {
        // Reaching Registration through checkout means that the final successful registration
        // leads to billing and carries the guest cart.
        Registration form = tap(loginFromCheckout(home()), R.id.MageNative_signup, Registration.class);
        String fresh = "ravi" + System.nanoTime() + "@example.com", empty = form.getString(R.string.empty);
        // Each row holds first name, last name, email, password and confirmation, then the
        // expected toast. A fully blank form and a missing first name give the same empty-field
        // message. The last email is expected to be one the server already holds.
        String[][] cases = {{"", "", "", "", "", empty}, {"Ravi", "Menon", "ravi@", "ravi1", "ravi1", form.getString(R.string.invalidemail)},
                {"", "Menon", fresh, "ravi1", "ravi1", empty}, {"Ravi", "Menon", fresh, "ravi1", "ravi2", "Password do not match"},
                {"Ravi", "Menon", "JOHN@example.com", "ravi1", "ravi1", "An account is already registered with your email address"}};
        for (String[] c : cases) {
            fill(form, c);
            // fill uses only the first five entries of the row; the sixth is the expected toast.
            assertEquals(c[5], click(form, R.id.registration));
        }
        // None of the refused attempts may log the user in.
        assertFalse(session().islogin());
        fill(form, "Ravi", "Menon", fresh, "ravi1", "ravi1");
        tap(form, R.id.registration, Ced_BillingAddress.class);
        assertEquals(fresh, session().getuseremail());
        assertCartJoined();
    }

    static void fill(Registration form, String... values) {
        // The values must follow this id order; fewer than five values throws
        // ArrayIndexOutOfBoundsException.
        int[] ids = {R.id.firstname, R.id.lastname, R.id.email, R.id.password, R.id.confirmpassword};
        for (int i = 0; i < ids.length; i++) {
            type(form, ids[i], values[i]);
        }
    }

    @Test
    public void forgotPasswordForAKnownEmailTellsTheServersMessageAndGoesHome() {
        Ced_ForgotPassword forgot = tap(tap(home(), R.id.profile, Login.class), R.id.MageNative_forgotpassword, Ced_ForgotPassword.class);
        type(forgot, R.id.MageNative_getEmail, "jane@example.com");
        // For a known email the toast carries the server's message, and the app then returns to
        // home.
        assertEquals("A password reset link has been sent to your email address", click(forgot, R.id.MageNative_Send));
        follow(MageNative_Homepage.class);
    }

    @Test
    public void forgotPasswordRefusesAnUnknownEmptyOrMalformedEmail() {
        Ced_ForgotPassword forgot = tap(tap(home(), R.id.profile, Login.class), R.id.MageNative_forgotpassword, Ced_ForgotPassword.class);
        String[][] cases = {{"nobody@example.com", "There is no account with that email address"},
                {"", "Please enter a valid email address"}, {"jane@", "Please enter a valid email address"}};
        for (String[] c : cases) {
            type(forgot, R.id.MageNative_getEmail, c[0]);
            // The typed email is used as the assertion message, so a failure names its case; an
            // empty email and a malformed one get the same text.
            assertEquals(c[0], c[1], click(forgot, R.id.MageNative_Send));
        }
        // No refused case may start another screen.
        assertNull(shadowOf(forgot).getNextStartedActivity());
    }

    static Ced_UserProfile profile() {
        // Signing in before home is opened makes the profile button open the profile screen
        // instead of Login.
        TestSupport.signIn();
        Ced_UserProfile profile = tap(home(), R.id.profile, Ced_UserProfile.class);
        // The form fills from the server asynchronously, so a non-empty first name marks that it
        // has loaded.
        assertTrue(idleUntil(() -> !text(profile, R.id.MageNative_FirstName).isEmpty()));
        return profile;
    }

    static void passwords(Ced_UserProfile profile, String current, String next, String confirm) {
        ((CheckBox) profile.findViewById(R.id.change_password)).setChecked(true);
        type(profile, R.id.edt_current_pass, current);
        type(profile, R.id.MageNative_register_password, next);
        type(profile, R.id.MageNative_cnf_password, confirm);
    }

    @Test
    public void profileShowsTheCustomerAndSavesNamesAndANewPassword() {
        Ced_UserProfile profile = profile();
        String email = session().getuseremail();
        // signIn registers every customer as Test Customer, so the profile must show those names
        // beside the session's email.
        assertEquals("Test Customer " + email, text(profile, R.id.MageNative_FirstName) + " " + text(profile, R.id.MageNative_LastName) + " "
                + text(profile, R.id.MageNative_Email));
        type(profile, R.id.MageNative_FirstName, "Lakshmi");
        type(profile, R.id.MageNative_LastName, "Pillai");
        passwords(profile, "secret1", "secret2", "secret2");
        // The new password differs from signIn's secret1, so the later logins can tell whether the
        // change happened.
        assertEquals("Profile and password updated", click(profile, R.id.update));
        follow(MageNative_Homepage.class);
        JsonObject held = post("customer_account/fetch_userprofile", "user-id", session().getcustomer_id())
                .getAsJsonObject("data").getAsJsonObject("customer");
        assertEquals("Lakshmi Pillai " + email, held.get("first_name").getAsString() + " " + held.get("last_name").getAsString() + " " + held.get("email").getAsString());
        assertEquals(email.replaceAll("@.*", ""), held.get("user_name").getAsString());
        // After the change, the old password must fail and the new one must succeed.
        assertEquals("error", post("customer_account/login", "email", email, "password", "secret1").get("status").getAsString());
        assertEquals("success", post("customer_account/login", "email", email, "password", "secret2").get("status").getAsString());
    }

    @Test
    public void profileRefusesAWrongCurrentPasswordAndNewOnesThatDiffer() {
        Ced_UserProfile profile = profile();
        passwords(profile, "wrong99", "secret2", "secret2");
        // The server refuses a wrong current password by toast.
        assertEquals("Your current password is incorrect", click(profile, R.id.update));
        passwords(profile, "secret1", "secret2", "secret3");
        profile.findViewById(R.id.update).performClick();
        // New passwords that differ are caught on the form as a field error, and no screen is
        // started.
        assertEquals(profile.getString(R.string.same_cp_np), error(profile, R.id.MageNative_cnf_password));
        assertNull(shadowOf(profile).getNextStartedActivity());
        // After both refusals the original password still logs in on the server.
        assertEquals("success", post("customer_account/login", "email", session().getuseremail(), "password", "secret1").get("status").getAsString());
    }

    @Test
    public void logoutClearsTheSessionAndCartAndOpensHomeAsAGuest() {
        JsonObject me = TestSupport.signIn();
        // The signed-in customer holds three of product 109 on the server, and a made-up guest
        // cart id is saved so that the test can show logout clears it.
        post("checkout/addtocart", "customer_id", me.get("customer_id").getAsString(), "product_id", "109", "qty", "3");
        session().savecartid("guest-cart-before");
        MageNative_Homepage home = home();
        shadowOf(home).clickMenuItem(R.id.MageNative_action_cart);
        Ced_CartListing cart = follow(Ced_CartListing.class);
        // The shared cart count reaches 3 only once the customer's server cart has loaded.
        assertTrue(idleUntil(() -> "3".equals(MageNative_MainActivity.latestcartcount)));
        assertEquals(View.VISIBLE, cart.findViewById(R.id.logout_user).getVisibility());
        cart.findViewById(R.id.logout_user).performClick();
        // Logout takes effect only when the confirmation alert's positive button is clicked.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        MageNative_Homepage guest = follow(MageNative_Homepage.class);
        assertFalse(session().islogin());
        // Logout must drop the saved cart id as well as the login, and the guest home page's cart
        // badge must read 0.
        assertNull(session().getCartId());
        assertEquals("0", text(guest, R.id.MageNative_hotlist_hot));
        assertEquals(View.GONE, guest.findViewById(R.id.logout_user).getVisibility());
        // The cart screen finishes itself when it sends the user home.
        assertTrue(cart.isFinishing());
    }
}
