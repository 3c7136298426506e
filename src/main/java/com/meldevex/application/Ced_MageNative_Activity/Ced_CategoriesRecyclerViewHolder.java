/*
 * Holds the views of one category row and sends a tap on that row to the next screen. The listener
 * is set once in the constructor and reads the has_child, cat_id and title views at tap time, so
 * whatever binds the row must fill them first. The text "true" in has_child opens
 * Ced_Sub_Categories with cat_id and cat_name. Any other text opens Ced_ProductListing with cat_id
 * only.
 */
package com.meldevex.application.Ced_MageNative_Activity;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.meldevex.application.R;

public class Ced_CategoriesRecyclerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public TextView title, id, has_child;
    public ImageView imageview;
    public LinearLayout main_categories;
    Activity context;

    public Ced_CategoriesRecyclerViewHolder(View view, Activity context) {
        super(view);
        has_child = view.findViewById(R.id.has_child);
        title = view.findViewById(R.id.MageNative_category_title);
        id = view.findViewById(R.id.cat_id);
        imageview = view.findViewById(R.id.MageNative_category_image);
        main_categories = view.findViewById(R.id.main_categories);
        this.context = context;
        // If main_categories is missing from the layout, findViewById gives null, and the
        // exception from setOnClickListener is printed here; the row is then left without a tap
        // handler.
        try {
            main_categories.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Compared as exact text, so only "true" opens subcategories; "True" or "1"
                    // opens the product listing.
                    if (has_child.getText().toString().equals("true")) {
                        Intent intent = new Intent(context,
                                Ced_Sub_Categories.class);
                        intent.putExtra("cat_id", id.getText().toString());
                        intent.putExtra("cat_name", title.getText().toString());
                        context.startActivity(intent);
                        context.overridePendingTransition(
                                R.anim.magenative_slide_in,
                                R.anim.magenative_slide_out);
                        Log.i("magenative_image", "called");
                        context.overridePendingTransition(
                                R.anim.magenative_slide_in,
                                R.anim.magenative_slide_out);
                    } else {
                        Intent intent = new Intent(context,
                                Ced_ProductListing.class);
                        intent.putExtra("cat_id", id.getText().toString());
                        context.startActivity(intent);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Has no body; row taps go to the listener set on main_categories in the constructor.
     */
    @Override
    public void onClick(View view) {

    }
}
