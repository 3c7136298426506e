/*
 * Shows each item of a placed order as a row in a RecyclerView, reading every row from a string
 * map in the list given to the constructor. onCreateViewHolder inflates the row layout and caches
 * its views in OrderViewholder, and onBindViewHolder copies the map's values into those views by
 * position. The item image is loaded with Glide at a fixed decode size, with one placeholder
 * drawable used both while it loads and when it fails.
 */
package com.meldevex.application.Ced_MageNative_OrderActivity;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.meldevex.application.R;

import java.util.ArrayList;
import java.util.HashMap;

public class MageNative_OrderViewAdapter extends  RecyclerView.Adapter<MageNative_OrderViewAdapter.OrderViewholder>{
    /**
     * Context handed to Glide, so image requests follow its lifecycle.
     */
    private Context act;
    /**
     * Held by reference, not copied; changes to this list appear only after the usual RecyclerView
     * notify calls.
     */
    private ArrayList<HashMap<String, String>> data;


    MageNative_OrderViewAdapter(Context act, ArrayList<HashMap<String, String>> data) {
        this.act = act;
        this.data = data;
    }

    @NonNull
    @Override
    public OrderViewholder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // The parent is passed only for layout params; attachToRoot is false because RecyclerView
        // attaches the row itself.
        View row= LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.magenative_orderplaced_list,viewGroup,false);
        return new OrderViewholder(row);
    }
    @Override
    public void onBindViewHolder(@NonNull final OrderViewholder viewholder, int i) {
        // Each row's map is read by these keys; a missing key gives null from HashMap.get.
        HashMap<String, String> temp = data.get(i);
        viewholder.prod_name.setText(temp.get("item_name"));
        viewholder.prod_type.setText(temp.get("item_name"));
        // Currency symbol and total are joined by a space, e.g. "$" and "12.00" give "$ 12.00";
        // string concatenation turns a missing key into the text "null".
        viewholder.prod_price.setText(temp.get("currency_symbol")+" "+temp.get("item_total"));
        viewholder.prod_quantity.setText(temp.get("item_qty"));
        viewholder.prod_row_subtotal.setText(temp.get("item_total"));
        viewholder.prod_id.setText(temp.get("item_id"));
        // Logs the id read back from the view after it was set.
        Log.i("product_id",viewholder.prod_id.getText().toString());

        // override(120,120) limits the decoded bitmap to 120 by 120 pixels per row.
        Glide.with(act).asBitmap()
                .load(temp.get("item_image"))
                .placeholder(R.drawable.placeholder)
                .error(R.drawable.placeholder)
                .override(120,120)
                .into( viewholder.prod_img);
    }

    @Override
    public int getItemCount() {
        // A null list is shown as zero rows instead of throwing.
        return (data != null) ? data.size():0;
    }

    /**
     * Looks up each row's views once when the row is created, so binding a recycled row does no
     * findViewById calls.
     */
    static class OrderViewholder extends RecyclerView.ViewHolder{

        TextView prod_name,qty_text,prod_price,prod_quantity,prod_row_subtotal,prod_id,amount_txt,prod_type;
        ImageView prod_img;

        OrderViewholder(View root) {
            super(root);
            prod_name=root.findViewById(R.id.MageNative_prod_name);
            qty_text=root.findViewById(R.id.MageNative_qty_text);
            prod_price=root.findViewById(R.id.MageNative_prod_price);
            prod_quantity=root.findViewById(R.id.MageNative_prod_quantity);
            prod_row_subtotal=root.findViewById(R.id.MageNative_prod_row_subtotal);
            prod_id=root.findViewById(R.id.MageNative_prod_id);
            amount_txt=root.findViewById(R.id.MageNative_amount_txt);
            prod_type=root.findViewById(R.id.MageNative_prod_type);
            prod_img=root.findViewById(R.id.MageNative_prod_img);
        }
    }
}
