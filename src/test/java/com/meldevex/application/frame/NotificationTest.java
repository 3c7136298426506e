/*
 * Feeds push messages straight into a created MyFirebaseMessagingService and reads back every
 * notification the notification manager shadow holds. It then sends each notification's content
 * intent and checks the screen it starts and that screen's extras. Other tests open the
 * notification centre from the home screen and check its rows, images and clicks. They also cover
 * an empty list, served by a second StoreServer built from an edited copy of the stub catalogue,
 * and pushes with an unknown link type or an unreachable image.
 */
package com.meldevex.application.frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.messaging.RemoteMessage;
import com.meldevex.application.Ced_MageNative_Activity.Ced_ProductView;
import com.meldevex.application.Ced_MageNative_Activity.Ced_Sub_Categories;
import com.meldevex.application.Ced_MageNative_Activity.MageNative_Homepage;
import com.meldevex.application.Ced_MageNative_CheckoutProcess.Ced_Payment_Webview;
import com.meldevex.application.Ced_MageNative_Notification.Ced_Notification_Activity;
import com.meldevex.application.Ced_MageNative_Notification.MyFirebaseMessagingService;
import com.meldevex.application.R;
import com.meldevex.application.TestSupport;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import store.StoreServer;

/** Push messages (MyFirebaseMessagingService) and the notification centre. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NotificationTest {

    /**
     * JUnit makes a new test instance for each test, so each test gets its own created service.
     */
    private final MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();

    /** Sends a push as the store's server does; returns the notifications now shown. */
    private List<Notification> push(String title, String image, String payload) {
        Bundle data = new Bundle();
        data.putString("title", title);
        // The message is the title plus " today", the text the first test expects as the
        // notification's body.
        data.putString("message", title + " today");
        data.putString("image", image);
        data.putString("timestamp", "2024-07-01 10:00:00");
        data.putString("payload", payload);
        // Calling onMessageReceived directly hands the bundle to the service without any Firebase
        // delivery.
        service.onMessageReceived(new RemoteMessage(data));
        // The list holds every notification posted so far, so three pushes in a row return three.
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private static Notification titled(List<Notification> shown, String title) {
        // get() throws when no notification has the title, which fails the test.
        return shown.stream().filter(n -> title.equals(n.extras.getString(Notification.EXTRA_TITLE))).findFirst().get();
    }

    private static String style(Notification n) {
        // The template is a nested class name such as "android.app.Notification$BigTextStyle", cut
        // to "BigTextStyle".
        return n.extras.getString(Notification.EXTRA_TEMPLATE).replaceAll(".*\\$", "");
    }

    /** The screen the app started last, checked by its class. */
    private static Intent opened(Class<?> screen) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // A null intent, when nothing was started, fails here with a NullPointerException.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void pushTokenIsSentAndEachLinkTypeOpensItsScreen() throws Exception {
        // Cuts the API path off the served base URL to get the site root used for image and page
        // links.
        String url = TestSupport.server().baseUrl().replace("/wp-json/mobiconnect/", "");
        // nanoTime makes the token differ from any token a previous run left in the session.
        String token = "token-" + System.nanoTime();
        service.onNewToken(token);
        assertEquals(token, FrameTest.session().getfirebasetoken());
        FrameTest.start(MageNative_Homepage.class);
        // After the app starts, the saved token is polled until it reads as the text "null".
        assertTrue(TestSupport.idleUntil(() -> FrameTest.session().getfirebasetoken().equals("null")));

        // A push with a reachable image gets BigPictureStyle; the two with an empty image get
        // BigTextStyle.
        push("Headphones", url + "/img/headphones-212121.png", "{\"link_type\":\"product\",\"link_id\":\"106\"}");
        push("Clothing", "", "{\"link_type\":\"category\",\"link_id\":\"15\",\"link_cat_name\":\"Clothing\"}");
        List<Notification> shown = push("About", "", "{\"link_type\":\"website\",\"link_id\":\"" + url + "/page/about\"}");
        assertEquals(3, shown.size());
        Notification product = titled(shown, "Headphones"), category = titled(shown, "Clothing"), website = titled(shown, "About");
        assertEquals("Headphones today", product.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("BigPictureStyle", style(product));
        assertEquals("BigTextStyle", style(category));

        // A category link starts Ced_Sub_Categories with cat_id and cat_name taken from the
        // payload.
        category.contentIntent.send();
        Intent intent = opened(Ced_Sub_Categories.class);
        assertEquals("15", intent.getStringExtra("cat_id"));
        assertEquals("Clothing", intent.getStringExtra("cat_name"));
        website.contentIntent.send();
        assertEquals(url + "/page/about", opened(Ced_Payment_Webview.class).getStringExtra("link"));
        product.contentIntent.send();
        // A product link opens the product page, which loads the product by id; 106 resolves to
        // "Wireless Headphones".
        Ced_ProductView page = TestSupport.follow(Ced_ProductView.class);
        TextView name = page.findViewById(R.id.product_name);
        assertTrue(TestSupport.idleUntil(() -> name.getText().toString().equals("Wireless Headphones")));
    }

    @Test
    public void notificationCentreListsTheStoreNotificationsAndOpensTheirLinks() {
        String url = TestSupport.server().baseUrl().replace("/wp-json/mobiconnect/", "");
        MageNative_Homepage home = FrameTest.start(MageNative_Homepage.class);
        home.findViewById(R.id.notification_icon_sect).performClick();
        Ced_Notification_Activity centre = TestSupport.follow(Ced_Notification_Activity.class);
        RecyclerView list = centre.findViewById(R.id.lst);
        // The stub catalogue holds three notifications, and the list is polled until all three
        // rows are laid out.
        assertTrue(TestSupport.idleUntil(() -> list.getChildCount() == 3));
        View first = list.getChildAt(0);
        assertEquals("Headphones on sale", ((TextView) first.findViewById(R.id.Listview_element_title)).getText().toString());
        assertEquals("Wireless Headphones now $99.", ((TextView) first.findViewById(R.id.Listview_element_text)).getText().toString());
        // The row image arrives after the row, so it is polled until its bitmap has the colour.
        assertTrue(TestSupport.idleUntil(() -> FrameTest.shows(first.findViewById(R.id.listview_item_image), "#212121")));

        first.findViewById(R.id.notifsection).performClick();
        assertEquals("106", opened(Ced_ProductView.class).getStringExtra("product_id"));
        list.getChildAt(1).findViewById(R.id.notifsection).performClick();
        Intent category = opened(Ced_Sub_Categories.class);
        assertEquals("15", category.getStringExtra("cat_id"));
        assertEquals("Clothing", category.getStringExtra("cat_name"));
        list.getChildAt(2).findViewById(R.id.notifsection).performClick();
        // A website row is followed into the web view screen so the URL its WebView loaded can be
        // checked.
        Ced_Payment_Webview page = TestSupport.follow(Ced_Payment_Webview.class);
        assertEquals(url + "/page/about", shadowOf((WebView) page.findViewById(R.id.MageNative_webview)).getLastLoadedUrl());
    }

    @Test
    public void notificationCentreWithoutNotificationsShowsTheEmptyView() throws Exception {
        TestSupport.server();
        Path data = Files.createTempFile("catalogue", ".json");
        Files.write(data, new String(Files.readAllBytes(Paths.get("stubs/catalogue.json")), "UTF-8")
                .replaceAll("\"notifications\": *\\[[^\\]]*\\]", "\"notifications\": []").getBytes("UTF-8"));
        // The property is set only around StoreServer.start, so only this second server is given
        // the edited data.
        System.setProperty("store.data", data.toString());
        // Port 0 lets the system pick a free port; baseUrl() then reports it.
        StoreServer none = StoreServer.start(0);
        System.clearProperty("store.data");
        try {
            System.setProperty("store.url", none.baseUrl());
            StartTest.forgetViewModelApplication();
            FrameTest.start(MageNative_Homepage.class).findViewById(R.id.notification_icon_sect).performClick();
            ViewGroup frame = TestSupport.follow(Ced_Notification_Activity.class).findViewById(R.id.MageNative_frame_container);
            // With no notifications, the frame gains a second child whose first child holds the
            // empty message.
            assertTrue(TestSupport.idleUntil(() -> frame.getChildCount() == 2));
            assertEquals("You have no notifications.", ((TextView) ((ViewGroup) frame.getChildAt(1)).getChildAt(0)).getText().toString());
        } finally {
            // This runs even when an assertion fails: the second server stops, the copy is
            // deleted, and TestSupport.server() is called again for the tests that follow.
            none.stop();
            Files.delete(data);
            StartTest.forgetViewModelApplication();
            TestSupport.server();
        }
    }

    @Test
    public void pushWithoutAKnownLinkShowsNothingAndAnUnreadableImageFallsBack() {
        TestSupport.server();
        // An unknown link type such as "brand" posts no notification.
        push("Odd", "", "{\"link_type\":\"brand\",\"link_id\":\"7\"}");
        // Nothing listens on port 1 of the local host, so the image fails to load; the push is
        // still shown, with BigTextStyle, and it is the only one shown because the first push
        // added none.
        List<Notification> shown = push("Broken image", "http://127.0.0.1:1/none.png", "{\"link_type\":\"product\",\"link_id\":\"101\"}");
        assertEquals(1, shown.size());
        assertEquals("BigTextStyle", style(shown.get(0)));
    }
}
