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

/**
 * Category tiles for a grid of categories given as a JSON array of {category_image, category_name,
 * category_id, has_child}. The "list" type draws the uncropped tile of Ced_linearcategoriesadapter;
 * any other type draws the circle-cropped tile of Ced_categoriesadapter. A tap opens
 * Ced_Sub_Categories when the category has children, else Ced_ProductListing, with "cat_id".
 */
public class HomePage_CategoryGrid_Adapter extends RecyclerView.Adapter<HomePage_CategoryGrid_Adapter.categoryviewholder> {

    private Activity activity;
    private JSONArray categories;
    private String type;

    HomePage_CategoryGrid_Adapter(Activity activity, JSONArray categories, String type) {
        this.activity = activity;
        this.categories = categories;
        this.type = type;
    }

    private boolean islist() {
        return "list".equals(type);
    }

    @NonNull
    @Override
    public categoryviewholder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        int layout = islist() ? R.layout.magenative_linearhomepagecategory : R.layout.magenative_homepagecategory;
        View view = LayoutInflater.from(activity).inflate(layout, parent, false);
        return new categoryviewholder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull categoryviewholder holder, int position) {
        try {
            final JSONObject jsonObject = categories.getJSONObject(position);
            if (islist()) {
                Glide.with(activity).asBitmap()
                        .load(jsonObject.getString("category_image"))
                        .placeholder(R.drawable.placeholder)
                        .error(R.drawable.placeholder)
                        .into(holder.cat_image);
            } else {
                Glide.with(activity).asBitmap()
                        .load(jsonObject.getString("category_image"))
                        .placeholder(R.drawable.placeholder)
                        .error(R.drawable.placeholder)
                        .circleCrop()
                        .into(holder.cat_image);
            }
            // "&amp;" from the server shows as "&".
            holder.cat_title.setText(jsonObject.getString("category_name").replace("amp;", ""));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent intent;
                        if (jsonObject.getBoolean("has_child")) {
                            intent = new Intent(activity, Ced_Sub_Categories.class);
                        } else {
                            intent = new Intent(activity, Ced_ProductListing.class);
                        }
                        intent.putExtra("cat_id", jsonObject.getString("category_id"));
                        activity.startActivity(intent);
                        activity.overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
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
        return categories != null ? categories.length() : 0;
    }

    static class categoryviewholder extends RecyclerView.ViewHolder {
        private ImageView cat_image;
        private TextView cat_title;

        categoryviewholder(View itemView) {
            super(itemView);
            cat_image = itemView.findViewById(R.id.MageNative_image);
            cat_title = itemView.findViewById(R.id.MageNative_title);
        }
    }
}
