/*
 * Starts the app at its splash under Robolectric, follows it to the home screen of the saved
 * theme, and checks the frame every screen shares. The checks cover toolbar and logo colours, the
 * cart badge, and which screen each icon, drawer row or menu item starts. The helpers read the
 * application shadow's queue of started intents, so each click is matched to the intent it queued.
 * Store and theme choices are saved in the application's session, read back through session(), and
 * then followed through the restart into MageNative_MainActivity. Most tests call
 * TestSupport.server() first; homeController calls it itself.
 */
package com.meldevex.application.frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.gson.JsonObject;
import com.meldevex.application.Ced_MageNative_Activity.AnalyticsApplication;
import com.meldevex.application.Ced_MageNative_Activity.CustomHomepage;
import com.meldevex.application.Ced_MageNative_Activity.MageNative_Homepage;
import com.meldevex.application.Ced_MageNative_Activity.MageNative_MainActivity;
import com.meldevex.application.Ced_MageNative_CedSession.MageNative_SessionManagement;
import com.meldevex.application.R;
import com.meldevex.application.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** The frame every screen shares and the drawer's account, store and theme parts. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FrameTest {

    /**
     * The cast only holds while the application class is AnalyticsApplication. NotificationTest
     * also reads the push token through this helper.
     */
    static MageNative_SessionManagement session() {
        return ((AnalyticsApplication) RuntimeEnvironment.getApplication()).getSession();
    }

    /** Starts the app at its splash and follows it to the home screen of the saved theme. */
    static <T extends Activity> T start(Class<T> home) {
        // setup() runs the splash through create, start and resume; the screen it goes on to is
        // not built here but handed to TestSupport.follow with the expected class.
        Robolectric.buildActivity(MageNative_MainActivity.class).setup();
        return TestSupport.follow(home);
    }

    /** Names the screen the app started last. */
    static String next() {
        // getNextStartedActivity takes the intent off the queue, so each call sees the next start.
        // The regex drops everything up to the last dot, so
        // ".Ced_MageNative_Activity.MageNative_Homepage" becomes "MageNative_Homepage".
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return next == null ? "nothing" : next.getComponent().getShortClassName().replaceAll(".*\\.", "");
    }

    /** Clicks the view and names the screen the app starts for it. */
    static String opens(View view) {
        view.performClick();
        return next();
    }

    /** Clicks each view of the screen; each opens the named screen. */
    static void opensEach(Activity screen, String expected, int... ids) {
        for (int id : ids) {
            // The ids are clicked in order, and the first screen that differs fails the test
            // before the rest are tried.
            assertEquals(expected, opens(screen.findViewById(id)));
        }
    }

    /**
     * True only for a bitmap whose pixel at (1,1) equals the colour; a placeholder or any other
     * drawable type gives false, so callers that poll this wait for the loaded image.
     */
    static boolean shows(ImageView view, String colour) {
        return view.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(1, 1) == Color.parseColor(colour);
    }

    /** The radio buttons of the drawer's store or theme dialog, once it shows. */
    static RadioGroup choices() {
        // A one-slot array lets the lambda hand the dialog out, since a lambda may only capture
        // effectively final locals.
        Dialog[] shown = new Dialog[1];
        // peek records each dialog that is showing and holds the sort-by layout, and count() == 1
        // demands exactly one such dialog, so a second one left open also fails the wait.
        assertTrue(TestSupport.idleUntil(() -> ShadowDialog.getShownDialogs().stream().filter(d -> d.isShowing()
                && d.findViewById(R.id.sortbylayout) != null).peek(d -> shown[0] = d).count() == 1));
        // The radio group is the first child of the sort-by layout.
        return (RadioGroup) ((ViewGroup) shown[0].findViewById(R.id.sortbylayout)).getChildAt(0);
    }

    @Test
    public void frameShowsTheThemeAndCartCountAndOpensItsScreens() {
        TestSupport.server();
        // Two lines with quantities 2 and 1 go into one cart, so the badge checked below reads 2 +
        // 1 = 3.
        JsonObject added = TestSupport.post("checkout/addtocart", "product_id", "104", "qty", "2").getAsJsonObject("cart_id");
        TestSupport.post("checkout/addtocart", "cart_id", added.get("cart_id").getAsString(), "product_id", "108", "qty", "1");
        // The cart id is saved before the splash starts, so the home screen it reaches loads this
        // cart's count.
        session().savecartid(added.get("cart_id").getAsString());
        MageNative_Homepage home = start(MageNative_Homepage.class);

        Toolbar toolbar = home.findViewById(R.id.MageNative_toolbar);
        assertEquals(Color.parseColor("#303f9f"), ((ColorDrawable) toolbar.getBackground()).getColor());
        ImageView logo = home.findViewById(R.id.header_image);
        // The logo loads after the screen is shown, so it is polled until its bitmap has the
        // colour.
        assertTrue(TestSupport.idleUntil(() -> shows(logo, "#3f51b5")));
        View cart = toolbar.getMenu().findItem(R.id.MageNative_action_cart).getActionView();
        assertEquals("3", ((TextView) cart.findViewById(R.id.MageNative_hotlist_hot)).getText().toString());
        // PorterDuffColorFilter compares by colour and mode, so an equal new filter stands for a
        // white SRC_ATOP tint.
        assertEquals(new PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP),
                ((ImageView) cart.findViewById(R.id.MageNative_hotlist_bell)).getColorFilter());

        opensEach(home, "MageNative_Homepage", R.id.header_image, R.id.home_icon_sect);
        // For a guest, both the wishlist and user icons lead to Login.
        opensEach(home, "Login", R.id.wish_icon_sect, R.id.user_icon_sect);
        opensEach(home, "Ced_Notification_Activity", R.id.notification_icon_sect);
        assertEquals("Ced_CartListing", opens(cart));
        shadowOf(home).clickMenuItem(R.id.MageNative_action_search);
        assertEquals("Ced_Search", next());
        TestSupport.signIn();
        // After signIn the same views, on the same screen, open WishList and the profile, so each
        // click handler reads the session when it runs.
        opensEach(home, "WishList", R.id.wish_icon_sect);
        opensEach(home, "Ced_UserProfile", R.id.user_icon_sect);
    }

    @Test
    public void drawerShowsTheCustomerAndOpensTheAccountScreens() {
        TestSupport.server();
        MageNative_Homepage guest = start(MageNative_Homepage.class);
        guest.findViewById(R.id.drawer_menu_sect).performClick();
        assertEquals(Color.parseColor("#3f51b5"), ((ColorDrawable) guest.findViewById(R.id.header).getBackground()).getColor());
        assertEquals("Hey! User", ((TextView) guest.findViewById(R.id.username)).getText().toString());
        int[] rows = {R.id.header, R.id.profile, R.id.wishlist, R.id.myorder, R.id.mydownloads};
        // A guest's header and every account row open Login.
        opensEach(guest, "Login", rows);

        JsonObject me = TestSupport.signIn();
        // A new home screen is started after signIn, so the drawer header is built with the
        // customer's name and email.
        MageNative_Homepage home = start(MageNative_Homepage.class);
        home.findViewById(R.id.drawer_menu_sect).performClick();
        assertEquals("Hey! " + me.get("name").getAsString(), ((TextView) home.findViewById(R.id.username)).getText().toString());
        assertEquals(me.get("email").getAsString(), ((TextView) home.findViewById(R.id.emailid)).getText().toString());
        // Parallel to rows: the header and the profile row both open Ced_UserProfile.
        String[] screens = {"Ced_UserProfile", "Ced_UserProfile", "WishList", "MageNative_OrderListing", "Ced_MyDownloadableProducts"};
        for (int i = 0; i < rows.length; i++) {
            assertEquals(screens[i], opens(home.findViewById(rows[i])));
        }
    }

    @Test
    public void storeChoiceSavesTheStoreAppliesItsLanguageAndRestarts() {
        TestSupport.server();
        MageNative_Homepage home = start(MageNative_Homepage.class);
        home.findViewById(R.id.drawer_menu_sect).performClick();
        home.findViewById(R.id.store).performClick();
        RadioGroup stores = choices();
        assertEquals(2, stores.getChildCount());
        RadioButton english = (RadioButton) stores.getChildAt(0), french = (RadioButton) stores.getChildAt(1);
        assertEquals("English", english.getText().toString());
        assertEquals("Français", french.getText().toString());
        assertTrue(english.isChecked());
        // Picking the second store saves "2-fr" and switches the application's locale to French
        // before the restart.
        french.performClick();
        assertEquals("2-fr", session().get_store_id());
        assertEquals("fr", RuntimeEnvironment.getApplication().getResources().getConfiguration().getLocales().get(0).getLanguage());
        TestSupport.follow(MageNative_MainActivity.class);
        MageNative_Homepage again = TestSupport.follow(MageNative_Homepage.class);
        again.findViewById(R.id.store).performClick();
        // In the restarted screen the French store is checked, so the dialog reads its choice from
        // the saved store id.
        assertTrue(((RadioButton) choices().getChildAt(1)).isChecked());
    }

    @Test
    public void themeChoiceRestartsIntoTheCustomHomePage() {
        TestSupport.server();
        MageNative_Homepage home = start(MageNative_Homepage.class);
        home.findViewById(R.id.theme_section).performClick();
        RadioGroup themes = choices();
        assertTrue(((RadioButton) themes.getChildAt(0)).isChecked());
        // The second theme saves "Custom", and the restart lands on CustomHomepage instead of
        // MageNative_Homepage.
        themes.getChildAt(1).performClick();
        assertEquals("Custom", session().get_theme());
        TestSupport.follow(MageNative_MainActivity.class);
        CustomHomepage custom = TestSupport.follow(CustomHomepage.class);
        opensEach(custom, "CustomHomepage", R.id.header_image, R.id.home_icon_sect);
        custom.findViewById(R.id.theme_section).performClick();
        themes = choices();
        assertTrue(((RadioButton) themes.getChildAt(1)).isChecked());
        // Switching back leaves the session on "Default", and the restart lands on
        // MageNative_Homepage again.
        themes.getChildAt(0).performClick();
        assertEquals("Default", session().get_theme());
        TestSupport.follow(MageNative_MainActivity.class);
        TestSupport.follow(MageNative_Homepage.class);
    }

    /** Starts the app at its splash and builds the home screen it opens, kept for its lifecycle. */
    static ActivityController<MageNative_Homepage> homeController() {
        TestSupport.server();
        Robolectric.buildActivity(MageNative_MainActivity.class).setup();
        Intent[] next = new Intent[1];
        // Polls until the splash queues its next intent; the assignment inside the lambda keeps
        // that intent for the build below.
        assertTrue(TestSupport.idleUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null));
        // The home screen is built from the splash's own intent, and its controller is kept so
        // tests can recreate it or walk its lifecycle.
        return Robolectric.buildActivity(MageNative_Homepage.class, next[0]).setup();
    }

    @Test
    public void rotationKeepsTheDrawersCategoriesOnceAndItsStorePickerShut() {
        MageNative_MainActivity.categories = ""; // a fresh start, with nothing cached by an earlier test
        ActivityController<MageNative_Homepage> home = homeController();
        ViewGroup rows = home.get().findViewById(R.id.drawermain_categories);
        // The category rows load after the screen shows, so the count is taken only once at least
        // one row is there.
        assertTrue(TestSupport.idleUntil(() -> rows.getChildCount() > 0));
        int shown = rows.getChildCount();
        home.get().findViewById(R.id.store).performClick();
        // Called only to wait until the store dialog shows; it is then dismissed, so any dialog
        // showing later came from the recreation.
        choices();
        ShadowDialog.getShownDialogs().forEach(Dialog::dismiss);
        // recreate() stands in for a rotation; an equal row count means the categories were not
        // added a second time.
        home.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(shown, ((ViewGroup) home.get().findViewById(R.id.drawermain_categories)).getChildCount());
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
    }

    @Test
    public void drawerOffersLogoutOnReturnFromLogin() {
        ActivityController<MageNative_Homepage> home = homeController();
        View logout = home.get().findViewById(R.id.logout_user);
        assertEquals(View.GONE, logout.getVisibility());
        assertEquals("Login", opens(home.get().findViewById(R.id.header)));
        // Pausing and stopping stands in for leaving for Login; the sign-in happens while the
        // screen is stopped.
        home.pause().stop();
        TestSupport.signIn();
        home.restart().start().resume();
        // The same view instance becomes visible, so the logout row is refreshed on the return
        // through restart, start and resume, not by building a new screen.
        assertEquals(View.VISIBLE, logout.getVisibility());
    }
}
