/*
 * Binds a JSONArray of category objects to a RecyclerView as circular images with titles. Each
 * bind loads category_image through Glide, cleans category_name and attaches a tap handler to the
 * image. The handler opens Ced_Sub_Categories when has_child is true, or Ced_ProductListing
 * otherwise, passing category_id as the "cat_id" extra.
 */
package com.meldevex.application.Ced_MageNative_Activity;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.meldevex.application.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class Ced_categoriesadapter extends RecyclerView.Adapter<Ced_categoriesadapter.categoriesviewholder> {
    /**
     * Held by reference as passed in; getItemCount reads its length on every call.
     */
    private JSONArray categories;
    private Activity activity;
    Ced_categoriesadapter(Activity activity, JSONArray categories) {
        this.activity = activity;
        this.categories = categories;
    }

    @NonNull
    @Override
    public categoriesviewholder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ViewGroup layout = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.magenative_homepagecategory, parent, false);
        return new categoriesviewholder(layout);
    }

    @Override
    public void onBindViewHolder(@NonNull categoriesviewholder holder, int position) {
        // getJSONObject throws when the element is not an object. In that case the whole bind is
        // skipped, and the recycled holder keeps its earlier image, title and click handler.
        try {
            // An item without an image or name shows the placeholder or an empty title, not the
            // previous item's.
            final JSONObject jsonObject = categories.getJSONObject(position);

            // circleCrop makes the image round. The placeholder covers both the loading time and a
            // failed load.
            Glide.with(activity).asBitmap()
                    .load(jsonObject.optString("category_image"))
                    .circleCrop()
                    .placeholder(R.drawable.placeholder)
                    .error(R.drawable.placeholder)
                    .into(holder.cat_image);

            // Strips "amp;" so an HTML-escaped "&amp;" shows as "&", e.g. "Toys &amp; Games"
            // becomes "Toys & Games"; it also removes that text anywhere else in the name.
            holder.cat_title.setText(jsonObject.optString("category_name").replace("amp;", ""));
            // Only the image is tappable. The listener is replaced on each bind, so a recycled
            // holder opens the item it now shows.
            holder.cat_image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                            // A missing has_child or category_id throws, is caught, and the tap
                            // then does nothing.
                            if(jsonObject.getBoolean("has_child")) {
                                Intent mageNative_category_Currentindex = new Intent(activity, Ced_Sub_Categories.class);
                                mageNative_category_Currentindex.putExtra("cat_id", jsonObject.getString("category_id"));
                                activity.startActivity(mageNative_category_Currentindex);
                                // The slide animation is applied right after startActivity so that
                                // it governs this transition.
                                activity.overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
                            }else {
                                Intent multi_vendor = new Intent(activity, Ced_ProductListing.class);
                                multi_vendor.putExtra("cat_id", jsonObject.getString("category_id"));
                                activity.startActivity(multi_vendor);
                                activity.overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
                            }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return categories.length();
    }

    /**
     * Static, so it holds no reference to the adapter. It looks up the image and title once per
     * inflated row and reuses them on every bind.
     */
    static class categoriesviewholder extends RecyclerView.ViewHolder{
        private ImageView cat_image;
        private TextView cat_title;
        categoriesviewholder(View itemView){
            super(itemView);
            cat_image = (ImageView) itemView.findViewById(R.id.MageNative_image);
            cat_title = (TextView) itemView.findViewById(R.id.MageNative_title);
        }
    }
}
