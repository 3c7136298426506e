/*
 * Adapter for the RecyclerView that draws each RowItem into a listview_row_element row and handles
 * taps on it. Binding copies every field into the row's TextViews, loads the image with Glide and
 * sets a click listener on the row's section. The click reads the link type and target back from
 * those TextViews rather than from the RowItem. It then opens the product view, the web view or
 * the sub-category screen. It holds the caller's list as is, so the item count follows whatever
 * that list holds when it is read.
 */
package com.meldevex.application.Ced_MageNative_Notification;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.meldevex.application.Ced_MageNative_Activity.Ced_ProductView;
import com.meldevex.application.Ced_MageNative_Activity.Ced_Sub_Categories;
import com.meldevex.application.Ced_MageNative_CheckoutProcess.Ced_Payment_Webview;
import com.meldevex.application.R;

import java.util.List;

public class CustomBaseAdapter extends RecyclerView.Adapter<CustomBaseAdapter.NofificationViewholder> {
    /**
     * Stored by reference rather than copied, so it is the same list the activity fills.
     */
    private List<RowItem> rowItems;
    private Context context;

    CustomBaseAdapter(Context context, List<RowItem> rowItems) {
        this.context = context;
        this.rowItems = rowItems;
    }

    @NonNull
    @Override
    public NofificationViewholder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {


        final LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());

        // attachToRoot is false because RecyclerView attaches the row itself; the parent is passed
        // only so the row gets the right layout params.
        ViewGroup v = (ViewGroup) inflater.inflate(R.layout.listview_row_element, viewGroup, false);


        return new NofificationViewholder(v);


    }


    /**
     * Looks up each view of a row once when the row is created, so binding does not search the
     * layout again.
     */
    static class NofificationViewholder extends RecyclerView.ViewHolder {
        TextView id;
        TextView title;
        TextView text;
        ImageView img;
        TextView linkto;
        TextView linktodata;
        TextView cat_name_text;
        LinearLayout notifsection;

        NofificationViewholder(View itemView) {
            super(itemView);
            id = itemView.findViewById(R.id.Listview_element_id);
            title = itemView.findViewById(R.id.Listview_element_title);
            text = itemView.findViewById(R.id.Listview_element_text);
            img = itemView.findViewById(R.id.listview_item_image);
            linkto = itemView.findViewById(R.id.Listview_element_linkto);
            linktodata = itemView.findViewById(R.id.Listview_element_linktodata);
            cat_name_text = itemView.findViewById(R.id.Listview_cat_name);
            notifsection = itemView.findViewById(R.id.notifsection);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull final NofificationViewholder holder, int position) {
        RowItem rowItem = rowItems.get(position);

        holder.id.setText(rowItem.getid());
        holder.title.setText(rowItem.gettitle());
        holder.text.setText(rowItem.gettext());
        holder.linkto.setText(rowItem.getLinkto());
        holder.linktodata.setText(rowItem.getLinktodata());
        // cat_name is null for rows whose JSON had no link_cat_name.
        holder.cat_name_text.setText(rowItem.catname());

        // Loaded as a bitmap with the adapter's context. When a row is recycled, a new load into
        // the same ImageView replaces the earlier request.
        Glide.with(context).asBitmap().load(rowItem.getimage()).into(holder.img);
        // A fresh listener is set on every bind and replaces the one left from the row's previous
        // item.
        holder.notifsection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The three checks are independent and case-insensitive. For example, linkto
                // "Product" with linktodata "42" opens the product view with product_id "42". A
                // type matching none of them makes the tap do nothing.
                if (holder.linkto.getText().toString().equalsIgnoreCase("product")) {
                    Intent intent = new Intent(context, Ced_ProductView.class);
                    // The extra is the CharSequence the TextView holds, not a String.
                    intent.putExtra("product_id", holder.linktodata.getText());
                    context.startActivity(intent);
                }
                if (holder.linkto.getText().toString().equalsIgnoreCase("website")) {
                    Intent intent = new Intent(context, Ced_Payment_Webview.class);
                    intent.putExtra("link", holder.linktodata.getText());
                    context.startActivity(intent);
                }

                if (holder.linkto.getText().toString().equalsIgnoreCase("category")) {
                    Intent intent = new Intent(context, Ced_Sub_Categories.class);
                    intent.putExtra("cat_id", holder.linktodata.getText());
                    // The category name also comes from the TextView, so the extra holds whatever
                    // text that TextView shows.
                    intent.putExtra("cat_name", holder.cat_name_text.getText());
                    context.startActivity(intent);
                }
            }
        });
    }


    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return rowItems != null ? rowItems.size() : 0;
    }

}
