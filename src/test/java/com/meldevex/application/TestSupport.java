package com.meldevex.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.meldevex.application.Ced_MageNative_Activity.AnalyticsApplication;
import com.meldevex.application.Ced_MageNative_Activity.MageNative_Homepage;
import com.meldevex.application.Ced_MageNative_Activity.MageNative_MainActivity;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

import store.StoreServer;

/** The stand-in store server, one for the test run, and the waits that its answers need. */
public final class TestSupport {

    private static StoreServer server;

    private TestSupport() {
    }

    /** Starts the stand-in server once and points the app at it. */
    public static StoreServer server() {
        if (server == null) {
            server = StoreServer.start(0);
        }
        System.setProperty("store.url", server.baseUrl());
        return server;
    }

    /** Runs the main looper until the condition holds, for ten seconds at the most. */
    public static boolean idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return false;
    }

    /** Waits for the next activity that the app starts, checks its class and creates it. */
    public static <T extends Activity> T follow(Class<T> type) {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        Intent[] next = new Intent[1];
        idleUntil(() -> (next[0] = app.getNextStartedActivity()) != null);
        assertNotNull("nothing started", next[0]);
        assertEquals(type.getName(), next[0].getComponent().getClassName());
        return Robolectric.buildActivity(type, next[0]).setup().get();
    }

    /** The app's start as a user meets it: the launcher against the stand-in server, followed to the home page. */
    public static MageNative_Homepage home() {
        server();
        Robolectric.buildActivity(MageNative_MainActivity.class).setup();
        return follow(MageNative_Homepage.class);
    }

    /** The text that a screen's TextView shows. */
    public static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** A form POST to the stand-in server, as the app sends it; pairs of names and values. */
    public static JsonObject post(String path, String... pairs) {
        try {
            StringBuilder body = new StringBuilder();
            for (int i = 0; i < pairs.length; i += 2) {
                body.append(i == 0 ? "" : "&").append(pairs[i]).append('=').append(URLEncoder.encode(pairs[i + 1], "UTF-8"));
            }
            HttpURLConnection c = (HttpURLConnection) new URL(server().baseUrl() + path).openConnection();
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            return new JsonParser().parse(new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    private static int customers;

    /** Registers a new customer on the server and saves it in the app's session, as Login does. */
    public static JsonObject signIn() {
        String email = "customer" + (++customers) + "-" + System.nanoTime() + "@example.com";
        JsonObject data = post("customer_account/register", "email", email, "password", "secret1",
                "firstname", "Test", "lastname", "Customer").getAsJsonObject("data");
        ((AnalyticsApplication) RuntimeEnvironment.getApplication()).getSession().savelogin(email,
                data.get("hash_key").getAsString(), data.get("customer_id").getAsString(), data.get("name").getAsString());
        return data;
    }
}
