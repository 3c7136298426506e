/*
 * Looks up each view of a related-product row once, when the holder is created, so
 * Ced_RelatedProducts_Adapter can bind and attach listeners through plain fields. The id text view
 * carries the product id that the adapter's click listeners read back.
 */
package com.meldevex.application.Ced_MageNative_Activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.meldevex.application.R;

public class Ced_RelatedProducts_Holder extends RecyclerView.ViewHolder {
    public TextView title, MageNative_reguralprice, MageNative_specialprice,saletag;
    public ImageView imageview;
    public TextView id;
    public ImageView wish_icon,soldoutimg;

    /**
     * Every field is assigned from the inflated row; an id absent from the row layout leaves its
     * field null.
     */
    Ced_RelatedProducts_Holder(View view) {
        super(view);
        id = view.findViewById(R.id.MageNative_id);
        imageview = view.findViewById(R.id.MageNative_image);
        MageNative_specialprice = view.findViewById(R.id.MageNative_specialprice);
        MageNative_reguralprice = view.findViewById(R.id.MageNative_reguralprice);
        title = view.findViewById(R.id.MageNative_title);
        soldoutimg = view.findViewById(R.id.soldoutimg);
        imageview = view.findViewById(R.id.MageNative_image);
        wish_icon = view.findViewById(R.id.wish_icon);
        saletag = view.findViewById(R.id.saletag);

    }


}
