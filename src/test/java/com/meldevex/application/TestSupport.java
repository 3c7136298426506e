package com.meldevex.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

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
}
