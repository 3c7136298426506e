/*
 * Caches the title, price, id, image and delete views of one wishlist_item row, so WishListAdapter
 * binds them without repeated lookups. The id text view holds the product id that the adapter's
 * delete and image handlers read back.
 */
package com.meldevex.application.Ced_MageNative_Activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.meldevex.application.R;

public class WishListHolder extends RecyclerView.ViewHolder {
    public TextView MageNative_reguralprice, MageNative_specialprice, id, title;
    public ImageView imageview;
    ImageView delete;

    WishListHolder(@NonNull View itemView) {
        super(itemView);
        MageNative_specialprice = itemView.findViewById(R.id.MageNative_specialprice);
        MageNative_reguralprice = itemView.findViewById(R.id.MageNative_reguralprice);
        title = itemView.findViewById(R.id.MageNative_title);
        id = itemView.findViewById(R.id.MageNative_id);
        imageview = itemView.findViewById(R.id.MageNative_image);
        delete=itemView.findViewById(R.id.delete);
    }
}
