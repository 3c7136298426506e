/*
 * Robolectric tests of the launcher MageNative_MainActivity. When nothing answers at the store
 * URL, the launcher opens Ced_NoInternetConnection. Once a StoreServer listens on that same port,
 * the retry button leads back through the launcher to the home page. A second test checks that the
 * in-app update check, made at start and on each resume, does not stop home from opening. A third
 * starts with a saved guest cart id whose cart the server has already emptied.
 */
package com.meldevex.application.frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import androidx.lifecycle.ViewModelProvider;

import com.meldevex.application.Ced_MageNative_Activity.AnalyticsApplication;
import com.meldevex.application.Ced_MageNative_Activity.Ced_NoInternetConnection;
import com.meldevex.application.Ced_MageNative_Activity.MageNative_Homepage;
import com.meldevex.application.Ced_MageNative_Activity.MageNative_MainActivity;
import com.meldevex.application.R;
import com.meldevex.application.TestSupport;

import java.lang.reflect.Field;
import java.net.ServerSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import store.StoreServer;

/** The splash: its no-connection screen and its in-app update check. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * ViewModelProviders keeps, in a static, the first application of the test run, and view
     * models reach the server through that application's Retrofit client. A test that points the
     * app at another server forgets it before and after, so its own application's client serves.
     */
    static void forgetViewModelApplication() throws Exception {
        // The field is private and static, so it is reached by reflection, and set(null, null)
        // clears it without needing an instance.
        Field first = ViewModelProvider.AndroidViewModelFactory.class.getDeclaredField("sInstance");
        first.setAccessible(true);
        first.set(null, null);
    }

    @Test
    public void withoutTheServerTheSplashOpensNoConnectionWhoseRetryReachesHome() throws Exception {
        TestSupport.server();
        int port;
        // Port 0 lets the system pick a free port. Closing the socket at the end of the try leaves
        // nothing listening there for the splash's first request, and lets StoreServer bind the
        // same port later.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        System.setProperty("store.url", "http://127.0.0.1:" + port + "/wp-json/mobiconnect/");
        // This runs before the activity is built, so the view models it creates use this test's
        // application and the URL set above.
        forgetViewModelApplication();
        StoreServer back = null;
        try {
            Robolectric.buildActivity(MageNative_MainActivity.class).setup();
            // The request to the closed port has failed, so the splash must have moved on to the
            // no-connection screen.
            Ced_NoInternetConnection offline = TestSupport.follow(Ced_NoInternetConnection.class);
            // The server is started only now, on the port the app already uses, so the retry below
            // succeeds. It is assigned inside the try so the finally block stops it only if it
            // started.
            back = StoreServer.start(port);
            offline.findViewById(R.id.conti).performClick();
            // The retry starts the launcher again, which this time reaches home.
            TestSupport.follow(MageNative_MainActivity.class);
            TestSupport.follow(MageNative_Homepage.class);
        } finally {
            // back stays null when the test fails before the server started.
            if (back != null) {
                back.stop();
            }
            // Clearing again keeps later tests' view models from reaching this test's application
            // and its closed-port client.
            forgetViewModelApplication();
            TestSupport.server();
        }
    }

    @Test
    public void updateCheckAtStartAndOnResumeDoesNotHoldBackHome() {
        TestSupport.server();
        // setup runs create, start and resume, which accounts for the first two checks. The pause
        // and resume that follow make the third.
        ActivityController<MageNative_MainActivity> splash = Robolectric.buildActivity(MageNative_MainActivity.class).setup();
        splash.pause().resume();
        TestSupport.follow(MageNative_Homepage.class);
        // Play Core asked three times (start, resume, resume again) and, with no Play Store, got no update.
        assertEquals(3, ShadowLog.getLogsForTag("PlayCore").stream().filter(log -> log.msg.contains("AppUpdateService : onError")).count());
        // No update flow was launched through an intent sender.
        assertNull(shadowOf(splash.get()).getLastIntentSenderRequest());
        // After home was followed, no further activity was started.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void aGuestWhoseCartWasEmptiedReachesHome() {
        // Adds one of product 102 as a guest. The server returns the new cart id inside a cart_id
        // object.
        String cart = TestSupport.post("checkout/addtocart", "product_id", "102", "qty", "1").getAsJsonObject("cart_id").get("cart_id").getAsString();
        TestSupport.post("checkout/empty_paypal_cart", "cart_id", cart);
        ((AnalyticsApplication) RuntimeEnvironment.getApplication()).getSession().savecartid(cart);
        Robolectric.buildActivity(MageNative_MainActivity.class).setup();
        TestSupport.follow(MageNative_Homepage.class);
    }
}
