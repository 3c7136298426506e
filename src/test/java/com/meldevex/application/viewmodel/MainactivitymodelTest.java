/*
 * Tests Mainactivitymodel's theme-setting request. Against the store server it ends in SUCCESS
 * with the theme colour field, and against a port where nothing listens it ends in ERROR.
 */
package com.meldevex.application.viewmodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.meldevex.application.Ced_MageNative_Activity.AnalyticsApplication;
import com.meldevex.application.Ced_MageNative_Network.Apirequest;
import com.meldevex.application.TestSupport;

import java.net.ServerSocket;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainactivitymodelTest {

    private Apirequest themeSetting() {
        Mainactivitymodel model = new Mainactivitymodel((AnalyticsApplication) RuntimeEnvironment.getApplication());
        // A one-slot array lets the lambda record the latest value.
        Apirequest[] last = new Apirequest[1];
        // observeForever needs no lifecycle owner and sees every value the model posts.
        model.getData().observeForever(request -> last[0] = request);
        HashMap<String, String> params = new HashMap<>();
        params.put("cart_id", "0");
        model.getThemeSetting(params, null);
        // Waits past LOADING for the final SUCCESS or ERROR.
        TestSupport.idleUntil(() -> last[0] != null && last[0].status != Apirequest.Status.LOADING);
        return last[0];
    }

    @Test
    public void themeSettingComesFromTheStoreServer() {
        TestSupport.server();
        Apirequest result = themeSetting();
        assertEquals(Apirequest.Status.SUCCESS, result.status);
        assertEquals("success", result.data.getAsJsonObject().get("status").getAsString());
        assertTrue(result.data.getAsJsonObject().getAsJsonObject("data").has("ced_theme_color_field"));
    }

    @Test
    public void themeSettingFailsWhereNothingListens() throws Exception {
        int port;
        // The free port is closed again before the request, so nothing answers there.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        System.setProperty("store.url", "http://127.0.0.1:" + port + "/wp-json/mobiconnect/");
        assertEquals(Apirequest.Status.ERROR, themeSetting().status);
    }
}
