/*
 * Runs a PayUmoney payment for an order that has already been placed, then reports the result to
 * the server. onCreate reads the key, salt, amount and order id from the intent, registers an
 * observer on the PayuPlaceorder view model, and calls payMoneytest. That method builds a SHA-512
 * hash and starts the SDK flow. onActivityResult fills order_hashmap with the ids and a
 * success/failure status and sends it through putOrderStatus; the server's reply reaches
 * checkstatus(String), which picks the next screen from the stored status.
 */
package com.meldevex.application.Ced_MageNative_CheckoutProcess;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProviders;

import com.meldevex.application.Ced_MageNative_Activity.Ced_NewLoader;
import com.meldevex.application.Ced_MageNative_CedSession.MageNative_SessionManagement;
import com.meldevex.application.Ced_MageNative_Network.Apirequest;
import com.meldevex.application.R;
import com.meldevex.application.viewmodel.PayuPlaceorder;
import com.payumoney.core.PayUmoneySdkInitializer;
import com.payumoney.core.entity.TransactionResponse;
import com.payumoney.sdkui.ui.utils.PayUmoneyFlowManager;
import com.payumoney.sdkui.ui.utils.ResultModel;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PayUPlacedOrder extends AppCompatActivity {

    MageNative_SessionManagement ced_sessionManagement;
    PayuPlaceorder payUPlacedOrder;
    String email = "";
    private String userCredentials;
    String phone, product_info, firstname;
    String saltKey = "";
    private String merchantKey;
    Double total_amt = 0.0;
    String order_id = "";
    String redirecturl = "";
    /**
     * Shared between onActivityResult, which fills it, and checkstatus(String), which reads its
     * order_status to choose the next screen.
     */
    HashMap<String, String> order_hashmap;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ced_sessionManagement = new MageNative_SessionManagement(this);
        order_hashmap = new HashMap<>();

        // email is set twice; the customer_email value read below replaces this one.
        email = getIntent().getStringExtra("email");
        saltKey = getIntent().getExtras().getString("salt_key");
        merchantKey = getIntent().getExtras().getString("merchant_key");
        // totalcost must be a numeric string; a missing or non-numeric value throws here, before
        // the payment flow starts.
        total_amt = Double.valueOf(getIntent().getExtras().getString("totalcost"));
        email = getIntent().getExtras().getString("customer_email");
        order_id = getIntent().getExtras().getString("orderid");

        payUPlacedOrder = ViewModelProviders.of(this).get(PayuPlaceorder.class);
        payUPlacedOrder.getData().observe(this, this::checkstatus);

        // Phone, product info and first name fall back to fixed defaults when their extras are
        // absent, so the hash and payment builder always get non-null values.
        if (getIntent().hasExtra("phone")) {
            phone = getIntent().getExtras().getString("phone");
        } else {
            phone = "9874561230";
        }

        if (getIntent().hasExtra("product_info")) {
            product_info = getIntent().getExtras().getString("product_info");
        } else {
            product_info = "CartTotal";
        }
        if (getIntent().hasExtra("fname")) {
            firstname = getIntent().getExtras().getString("fname");
        } else {
            firstname = "Customer";
        }

        if (getIntent().hasExtra("redirecturl")) {
            redirecturl = getIntent().getExtras().getString("redirecturl");
        }


        payMoneytest();

    }

    /**
     * Overload for the view model's LiveData: only SUCCESS responses are handled, and their body
     * is passed as a string to checkstatus(String).
     */
    private void checkstatus(Apirequest response) {
        switch (response.status) {
            case SUCCESS:
                this.checkstatus(response.data.toString());
                break;
        }
    }

    private void payMoneytest() {

        // Adding the current time in milliseconds makes each attempt's transaction id different;
        // for order "42" and time 123 the id is "42123".
        String timestamp = System.currentTimeMillis() + "";

        String txnId = order_id + timestamp;
        // Fields are joined with pipes in this order: key, txnid, amount, product info, first
        // name, email, then eleven pipes for ten empty fields, then salt. The amount is written
        // with Double.toString, for example 250.0 becomes "250.0". setAmount below uses the same
        // text, so the hashed amount matches the amount sent.
        String str = merchantKey + "|" + txnId + "|" + total_amt + "|" + product_info + "|" + firstname + "|" + email + "|||||||||||" + saltKey;

        String hash = hashCal("SHA-512", str);

        Log.i("hello", hash);
        PayUmoneySdkInitializer.PaymentParam.Builder builder = new PayUmoneySdkInitializer.PaymentParam.Builder();
        builder.setAmount(total_amt.toString())                          // Payment amount
                .setTxnId(txnId)                                           // Transaction ID
                .setPhone(phone)                                            // User Phone number
                .setProductName(product_info)                                // Product Name or description
                .setFirstName(firstname)                              // User First name
                .setEmail(email)                                      // User Email ID
                .setsUrl("https://shop.example/wp-json/mobiconnect/mobipayu/successUrl")                    // Success URL (surl)
                .setfUrl("https://shop.example/wp-json/mobiconnect/mobipayu/failureurl")                    //Failure URL (furl)
                .setIsDebug(false)                                       // Integration environment - true (Debug)/ false(Production)
                .setKey(merchantKey)                                        // Merchant key
                .setMerchantId("YOUR_MERCHANT_ID");               // Merchant ID

        // Any exception from building the parameters or starting the flow shows a toast and closes
        // this activity.
        try {
            PayUmoneySdkInitializer.PaymentParam mPaymentParams = builder.build();

            mPaymentParams.setMerchantHash(hash);

            PayUmoneyFlowManager.startPayUMoneyFlow(mPaymentParams, PayUPlacedOrder.this, R.style.PayumoneyAppTheme, false);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, getResources().getString(R.string.somethingwrong), Toast.LENGTH_SHORT).show();
            finish();
        }


    }

    /**
     * Hashes the string's bytes, in the platform default charset, with the named algorithm and
     * returns lowercase hex, two characters per byte. Single-digit bytes get a leading zero, so
     * 0x0A becomes "0a". An unknown algorithm name gives an empty string.
     */
    public static String hashCal(String type, String str) {
        byte[] hashseq = str.getBytes();
        StringBuilder hexString = new StringBuilder();
        try {
            MessageDigest algorithm = MessageDigest.getInstance(type);
            algorithm.reset();
            algorithm.update(hashseq);
            byte messageDigest[] = algorithm.digest();
            for (byte aMessageDigest : messageDigest) {
                String hex = Integer.toHexString(0xFF & aMessageDigest);
                if (hex.length() == 1)
                    hexString.append("0").append(hex);
                else
                    hexString.append(hex);
            }
        } catch (NoSuchAlgorithmException ignored) {
            ignored.printStackTrace();
        }

        return hexString.toString();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("REpo", "pay u result request code " + requestCode + " resultcode " + resultCode + " data " + data);
        // Result Code is -1 send from Payumoney activity
        if (requestCode == PayUmoneyFlowManager.REQUEST_CODE_PAYMENT && resultCode == RESULT_OK && data != null) {
            Log.d("REpo", "onActivityREsult if");

            TransactionResponse transactionResponse = data.getParcelableExtra(PayUmoneyFlowManager.INTENT_EXTRA_TRANSACTION_RESPONSE);

            ResultModel resultModel = data.getParcelableExtra("result");

            // Check which object is non-null
            if (transactionResponse != null && transactionResponse.getPayuResponse() != null) {

                String payuresponse = transactionResponse.getPayuResponse();
                String merchantresponse = transactionResponse.getTransactionDetails();

                Log.d("REpo", "pay u result payuResponse" + payuresponse);
                Log.d("REpo", "pay u result merchantResponse" + merchantresponse);

                // transaction_id is added only if the PayU response parses and has result.txnid;
                // without it putOrderStatus closes the activity instead of sending the status.
                if (payuresponse != null) {
                    try {
                        JSONObject jsonData = new JSONObject(payuresponse);

                        if (ced_sessionManagement.islogin()) {
                            order_hashmap.put("customer_id", (ced_sessionManagement.getcustomer_id()));

                        } else {
                            order_hashmap.put("cart_id", (ced_sessionManagement.getCartId()));

                        }
                        order_hashmap.put("order_id", order_id);
                        order_hashmap.put("transaction_id", jsonData.getJSONObject("result").getString("txnid"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

                // Transaction Successful
                if (transactionResponse.getTransactionStatus().equals(TransactionResponse.TransactionStatus.SUCCESSFUL)) {

                    Log.d("REpo", "pay u result success_transaction");
                    order_hashmap.put("order_status", "success");

                }
                // Transaction Failed
                else {
                    Log.d("REpo", "pay u result failure_transaction");
                    order_hashmap.put("order_status", "failure");
                }

                putOrderStatus();

            }
            else if (resultModel != null && resultModel.getError() != null) {
                Log.d("REpo", "pay u result Error response : " + resultModel.getError().getTransactionResponse());
                finish();
            } else {
                Log.d("REpo", "pay u result Both objects are null!");
                finish();
            }
        } else {
            finish();
            Log.d("REpo", "onActivityREsult else");

        }
    }

    /**
     * Sends the status map to the server only when a transaction id was recorded, with a loader
     * shown; otherwise it closes the activity.
     */
    private void putOrderStatus() {
        if (order_hashmap.containsKey("transaction_id")) {

            Log.i("REpo", "order_hashmap : " + order_hashmap);

            Ced_NewLoader ced_newLoader = new Ced_NewLoader(this);
            payUPlacedOrder.getOrderStatus(order_hashmap, ced_newLoader);

        } else {
            finish();
        }
    }

    /**
     * The server reply only has to parse as JSON; the next screen depends on the order_status
     * stored earlier, not on the reply's content. A parse error is logged and no screen is opened.
     */
    private void checkstatus(String data) {
        try {
            JSONObject responseJson = new JSONObject(data);

            Log.i("REpo", "responseData : " + responseJson);

            if (order_hashmap.get("order_status").equals("success")) {
                // A successful payment opens the web view at redirecturl, which is empty when that
                // extra was not supplied.
                Intent ced_payment_webview = new Intent(this, Ced_Payment_Webview.class);
                ced_payment_webview.putExtra("link", redirecturl);
                startActivity(ced_payment_webview);
                overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
                finish();
            } else {
                // Failure opens Ced_PaymentFailure in a fresh task that clears the checkout
                // activities behind it.
                Intent failure = new Intent(PayUPlacedOrder.this, Ced_PaymentFailure.class);
                failure.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                failure.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(failure);
                finish();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


}
