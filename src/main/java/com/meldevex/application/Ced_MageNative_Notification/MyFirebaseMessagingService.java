/*
 * Firebase Cloud Messaging service that saves refreshed tokens and turns data messages into system
 * notifications. onMessageReceived turns the data map into JSON. handleDataMessage then reads the
 * title, message, image, timestamp and a nested JSON "payload" string. It builds an Intent for the
 * screen named by the payload's link_type and passes it to NotificationUtils, with a big image
 * when an image URL is present. Any parse or build failure is logged, and no notification is
 * shown.
 */
package com.meldevex.application.Ced_MageNative_Notification;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.meldevex.application.Ced_MageNative_Activity.AnalyticsApplication;
import com.meldevex.application.Ced_MageNative_Activity.Ced_ProductView;
import com.meldevex.application.Ced_MageNative_Activity.Ced_Sub_Categories;
import com.meldevex.application.Ced_MageNative_CheckoutProcess.Ced_Payment_Webview;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    private static final String TAG = "fcmtoken";
    /**
     * Replaced with a new instance on every notification shown.
     */
    private NotificationUtils notificationUtils;

    @Override
    public void onNewToken(@NonNull String s) {
        super.onNewToken(s);
        // The new token is saved in the session held by the application object; the cast requires
        // that object to be an AnalyticsApplication.
        Log.i("response", "Token refreshed");
        ((AnalyticsApplication) getApplication()).getSession().savefirebasetoken(s);

    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        // Messages with an empty data map are ignored here.
        if (remoteMessage.getData().size() > 0) {
            Log.i(TAG, "Data Payload: " + remoteMessage.getData());

            try {
                // The map's keys and values become the JSON object's fields.
                JSONObject json = new JSONObject(remoteMessage.getData());
                handleDataMessage(json);
            } catch (Exception e) {
                Log.i(TAG, "Exception: " + e.getMessage());
            }
        }
    }


    private void handleDataMessage(JSONObject json) {
        Log.i(TAG, "push json: " + json.toString());

        try {

            // All five keys are required; a missing one throws JSONException, which the handler
            // below logs.
            String title = json.getString("title");
            String message = json.getString("message");
            String imageUrl = json.getString("image");
            String timestamp = json.getString("timestamp");
            String payloadString = json.getString("payload");

            // The payload is a JSON string inside the data and is parsed again. For example,
            // {"link_type":"product","link_id":"42"} opens the product view with product_id "42".
            JSONObject payload = new JSONObject(payloadString);


            Log.i(TAG, "title: " + title);
            Log.i(TAG, "message: " + message);
            Log.i(TAG, "payload: " + payload);
            Log.i(TAG, "imageUrl: " + imageUrl);
            Log.i(TAG, "timestamp: " + timestamp);


            // Stays null when link_type matches none of the three types. The show methods then
            // throw on setFlags, and the last catch logs that, so nothing is shown.
            Intent resultIntent = null;
            // A category link also needs link_cat_name; without it, getString throws.
            if (payload.getString("link_type").equalsIgnoreCase("category")) {
                resultIntent = new Intent(MyFirebaseMessagingService.this, Ced_Sub_Categories.class);
                resultIntent.putExtra("cat_id", payload.getString("link_id"));
                resultIntent.putExtra("cat_name", payload.getString("link_cat_name"));
            }

            if (payload.getString("link_type").equalsIgnoreCase("product")) {
                resultIntent = new Intent(MyFirebaseMessagingService.this, Ced_ProductView.class);
                resultIntent.putExtra("product_id", payload.getString("link_id"));
            }

            if (payload.getString("link_type").equalsIgnoreCase("website")) {
                resultIntent = new Intent(MyFirebaseMessagingService.this, Ced_Payment_Webview.class);
                resultIntent.putExtra("link", payload.getString("link_id"));
            }



            // True for an empty string. Since "image" must be present, an empty value chooses the
            // plain notification.
            if (TextUtils.isEmpty(imageUrl)) {
                showNotificationMessage(this, title, message, resultIntent);
            } else {
                // image is present, show notification with image
                showNotificationMessageWithBigImage(this, title, message, resultIntent, imageUrl);
            }
        } catch (JSONException e) {
            Log.e(TAG, "Json Exception: " + e.getMessage());
        } catch (Exception e) {
            Log.e(TAG, "Exception: " + e.getMessage());
        }
    }


    private void showNotificationMessage(Context context, String title, String message, Intent intent) {
        notificationUtils = new NotificationUtils(context);
        // NEW_TASK is needed to start an activity from a non-activity context. CLEAR_TASK clears
        // that task, so the opened screen becomes its only activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        notificationUtils.showNotificationMessage(title, message, intent);
    }


    /**
     * Same as the plain variant, but it also passes the image URL through to NotificationUtils.
     */
    private void showNotificationMessageWithBigImage(Context context, String title, String message, Intent intent, String imageUrl) {
        notificationUtils = new NotificationUtils(context);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        notificationUtils.showNotificationMessage(title, message, intent, imageUrl);
    }


}
