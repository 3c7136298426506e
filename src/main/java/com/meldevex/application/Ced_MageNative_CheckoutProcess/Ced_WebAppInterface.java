/*
 * Bridge that a checkout WebView page calls from JavaScript when payment ends. ContinueShopping
 * receives a status message: "Continue Shopping" sends a clear-cart request through the Checkout
 * view model, "Cancelled Redirecting to Cart" and any other text open Ced_PaymentFailure. The
 * constructor observes the view model's clear-cart LiveData, so a SUCCESS response reaches
 * setClearcart_url. That method opens the completion screen when the server reports success and
 * the failure screen when it does not.
 */
package com.meldevex.application.Ced_MageNative_CheckoutProcess;

import android.app.Activity;
import android.content.Intent;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.meldevex.application.Ced_MageNative_Activity.AnalyticsApplication;
import com.meldevex.application.Ced_MageNative_Activity.Ced_NewLoader;
import com.meldevex.application.Ced_MageNative_CedSession.MageNative_SessionManagement;
import com.meldevex.application.Ced_MageNative_Network.Apirequest;
import com.meldevex.application.viewmodel.Checkout;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Ced_WebAppInterface {
    private Activity mContext;
    private Ced_NewLoader ced_newLoader;
    private MageNative_SessionManagement session;
    private Checkout checkout;

    /**
     * Instantiate the interface and set the context
     */
    public Ced_WebAppInterface(Activity c, Checkout checkout) {
        mContext = c;
        this.checkout = checkout;
        ced_newLoader = new Ced_NewLoader(c);
        // The session comes from the application object, so the app's Application class must be
        // AnalyticsApplication or this cast throws.
        session = ((AnalyticsApplication) mContext.getApplication()).getSession();
        // The activity passed in must be a FragmentActivity for this cast, and it serves as the
        // lifecycle owner of the clear-cart observer.
        this.checkout.getResponseClearCart().observe((FragmentActivity) c, this::checkstatus);
    }

    /**
     * The annotation lets page JavaScript call this method; the string it passes decides what
     * happens next.
     */
    @JavascriptInterface
    public void ContinueShopping(String toast) {
        Toast.makeText(mContext, toast, Toast.LENGTH_SHORT).show();
        // Exact, case-sensitive match; any other text falls through to the failure branch.
        if (toast.equals("Continue Shopping")) {
            //clear cart call
            HashMap<String, String> clearCart = new HashMap<>();

            // Identifies the cart the same way as the rest of checkout: customer id when logged
            // in, cart id for guests.
            if (session.islogin()) {
                clearCart.put("customer_id", session.getcustomer_id());
            } else {
                clearCart.put("cart_id", session.getCartId());
            }

            checkout.ClearCart(clearCart, ced_newLoader);
        } else if (toast.equals("Cancelled Redirecting to Cart")) {
            Toast.makeText(mContext, toast, Toast.LENGTH_SHORT).show();
            Intent failure = new Intent(mContext, Ced_PaymentFailure.class);
            // CLEAR_TASK together with NEW_TASK starts the failure screen in a fresh task and
            // drops the checkout activities behind it, so Back cannot return to the payment page.
            failure.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            failure.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(failure);

        } else {
            Toast.makeText(mContext, "something went wrong", Toast.LENGTH_SHORT).show();
            Intent failure = new Intent(mContext, Ced_PaymentFailure.class);
            failure.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            failure.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(failure);
        }
    }

    /**
     * Parses the clear-cart reply and opens the completion or failure screen in a fresh task.
     * Malformed JSON is only logged, and no screen is opened.
     */
    private void setClearcart_url(String data) {
        try {
            JSONObject responseJsonObject = new JSONObject(data);
            if (responseJsonObject.getBoolean("success")) {
                Intent complete = new Intent(mContext, Ced_PaymentCompletion.class);
                complete.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                complete.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(complete);

            } else {
                Intent failure = new Intent(mContext, Ced_PaymentFailure.class);
                failure.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                failure.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(failure);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only SUCCESS responses are handled; other statuses are ignored.
     */
    private void checkstatus(Apirequest response) {
        switch (response.status) {
            case SUCCESS:
                this.setClearcart_url(response.data.toString());
                break;
        }
    }
}
