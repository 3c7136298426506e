/*
 * Single-method callback that hands an ImageView to setWishlist implementations.
 */
package com.meldevex.application.Ced_MageNative_Activity;

import android.widget.ImageView;

public interface UpdateWishlist {
    void setWishlist(ImageView imageView);
}
