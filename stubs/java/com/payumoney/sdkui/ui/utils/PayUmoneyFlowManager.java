/*
 * Plain stand-in for the PayUmoney SDK's PayUmoneyFlowManager (com.payumoney.sdkui.ui.utils), a
 * library that is not served here. It takes no payment: the flow ends at once, unpaid, by handing
 * the activity's onActivityResult a TransactionResponse whose status is nextStatus (FAILED) and
 * whose PayU answer carries the payment's txnid. Only tests may set nextStatus.
 */
package com.payumoney.sdkui.ui.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.payumoney.core.PayUmoneySdkInitializer;
import com.payumoney.core.entity.TransactionResponse;

import java.lang.reflect.Method;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PayUmoneyFlowManager {
    public static final int REQUEST_CODE_PAYMENT = 10000;
    public static final String INTENT_EXTRA_TRANSACTION_RESPONSE = "INTENT_EXTRA_TRANSACTION_RESPONSE";

    /**
     * Status of the next (and every later) payment. Billing: stays FAILED outside tests.
     */
    public static TransactionResponse.TransactionStatus nextStatus = TransactionResponse.TransactionStatus.FAILED;

    public static void startPayUMoneyFlow(PayUmoneySdkInitializer.PaymentParam paymentParam, final Activity activity,
                                          int style, boolean overrideResultScreen) {
        Map<String, String> params = paymentParam.getParams();
        TransactionResponse.TransactionStatus status = nextStatus;
        String payuResponse;
        try {
            JSONObject result = new JSONObject()
                    .put("txnid", params.get("txnid"))
                    .put("amount", params.get("amount"))
                    .put("productinfo", params.get("productInfo"))
                    .put("status", status == TransactionResponse.TransactionStatus.SUCCESSFUL ? "success" : "failure");
            payuResponse = new JSONObject().put("status", 0).put("result", result).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        final Intent data = new Intent();
        data.putExtra(INTENT_EXTRA_TRANSACTION_RESPONSE,
                new TransactionResponse(status, payuResponse, "stand-in: no payment taken"));

        // Delivered after the caller's onCreate, as the SDK's own screen would.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (activity.isFinishing()) {
                    return;
                }
                try {
                    Method onActivityResult = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
                    onActivityResult.setAccessible(true);
                    onActivityResult.invoke(activity, REQUEST_CODE_PAYMENT, Activity.RESULT_OK, data);
                } catch (Exception e) {
                    Log.e("PayUmoneyFlowManager", "result not delivered", e);
                }
            }
        });
    }
}
