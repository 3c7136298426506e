/*
 * Callback through which Ced_CartListingAdapter hands a refreshed cart back to its screen, after an
 * update or a removal. The string is the whole cart answer ({status, data{products, ...}}) as it
 * comes in cart_data.data.
 */
package com.meldevex.application.Ced_MageNative_Activity;

public interface Cartupdate {
    void refreshcart(String result);
}
