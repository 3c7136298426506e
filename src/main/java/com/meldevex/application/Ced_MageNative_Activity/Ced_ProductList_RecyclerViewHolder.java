/*
 * Holds one product-list row's views for Ced_ProductList_RecyclerView_Adapter, found once in the
 * constructor so that binding does not search the view tree again. The id TextView carries the
 * product id, which the adapter reads back for wishlist and product-view requests.
 */
package com.meldevex.application.Ced_MageNative_Activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.meldevex.application.R;

public class Ced_ProductList_RecyclerViewHolder extends RecyclerView.ViewHolder
{
    public TextView title, MageNative_specialprice,MageNative_reguralprice,id,saletag;
    public ImageView imageview,soldoutimg,wish_icon;

    /**
     * Package-private, so only code in this package can create holders; the adapter does so in
     * onCreateViewHolder.
     */
    Ced_ProductList_RecyclerViewHolder(View view) {
        super(view);
        id = (TextView)view.findViewById(R.id.MageNative_id);
        imageview = (ImageView) view.findViewById(R.id.MageNative_image);
        MageNative_specialprice=(TextView)view.findViewById(R.id.MageNative_specialprice);
        MageNative_reguralprice=(TextView)view.findViewById(R.id.MageNative_reguralprice);
        title = (TextView)view.findViewById(R.id.MageNative_title);
        id = (TextView)view.findViewById(R.id.MageNative_id);
        soldoutimg = (ImageView)view.findViewById(R.id.soldoutimg);
        wish_icon = (ImageView)view.findViewById(R.id.wish_icon);
        saletag = (TextView)view.findViewById(R.id.saletag);
    }
}
