/*
 * Plain stand-in for the PayUmoney SDK (com.payumoney.core), a library that is not served here.
 * Only what the app calls: the payment parameters and their builder.
 */
package com.payumoney.core;

import java.util.HashMap;

public class PayUmoneySdkInitializer {

    public static class PaymentParam {
        private final HashMap<String, String> params;

        private PaymentParam(HashMap<String, String> params) {
            this.params = params;
        }

        public void setMerchantHash(String hash) {
            params.put("hash", hash);
        }

        /**
         * The parameters by their PayU names: key, txnid, amount, productInfo, firstName, email,
         * phone, surl, furl, merchantId, debug and hash.
         */
        public HashMap<String, String> getParams() {
            return params;
        }

        public static class Builder {
            private final HashMap<String, String> params = new HashMap<>();

            public Builder setAmount(String amount) {
                params.put("amount", amount);
                return this;
            }

            public Builder setTxnId(String txnId) {
                params.put("txnid", txnId);
                return this;
            }

            public Builder setPhone(String phone) {
                params.put("phone", phone);
                return this;
            }

            public Builder setProductName(String productName) {
                params.put("productInfo", productName);
                return this;
            }

            public Builder setFirstName(String firstName) {
                params.put("firstName", firstName);
                return this;
            }

            public Builder setEmail(String email) {
                params.put("email", email);
                return this;
            }

            public Builder setsUrl(String sUrl) {
                params.put("surl", sUrl);
                return this;
            }

            public Builder setfUrl(String fUrl) {
                params.put("furl", fUrl);
                return this;
            }

            public Builder setIsDebug(boolean isDebug) {
                params.put("debug", String.valueOf(isDebug));
                return this;
            }

            public Builder setKey(String key) {
                params.put("key", key);
                return this;
            }

            public Builder setMerchantId(String merchantId) {
                params.put("merchantId", merchantId);
                return this;
            }

            /**
             * Like the SDK, refuses parameters without a transaction id or an amount.
             */
            public PaymentParam build() throws Exception {
                if (params.get("txnid") == null || params.get("amount") == null) {
                    throw new Exception("txnid and amount are required");
                }
                return new PaymentParam(new HashMap<>(params));
            }
        }
    }
}
