/*
 * Shows category models as cards with an image, title, id and has-child value written into the
 * row's text views; the holder is built with the activity as well. Rows with no image URL get the
 * bundled category placeholder, and others load the URL cropped to a circle.
 */
package com.meldevex.application.Ced_MageNative_Activity;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.meldevex.application.R;

import java.util.ArrayList;

public class Ced_RecyclerView_CategoriesAdapter extends RecyclerView.Adapter<Ced_CategoriesRecyclerViewHolder> {

    private Activity context;
    private ArrayList<Ced_Categories_Model> catlist;

    public Ced_RecyclerView_CategoriesAdapter(Activity context, ArrayList<Ced_Categories_Model> catlist) {

        this.context = context;
        this.catlist = catlist;
    }

    @Override
    public int getItemCount() {
        return catlist != null ? catlist.size() : 0;
    }

    @Override
    public void onBindViewHolder(Ced_CategoriesRecyclerViewHolder mainHolder, int i) {
        Ced_Categories_Model model = catlist.get(i);
        // An empty image string selects the local placeholder drawable, loaded without the circle
        // crop; Glide's placeholder and error images cover the wait and any failure in the URL
        // case.
        if (model.getImage().equals("")) {
            Glide.with(context).asBitmap().load(R.drawable.categoryplaceholder).placeholder(R.drawable.placeholder).error(R.drawable.placeholder).into(mainHolder.imageview);
        } else {
            Glide.with(context).asBitmap().load(model.getImage()).circleCrop().placeholder(R.drawable.placeholder).error(R.drawable.placeholder).into(mainHolder.imageview);
        }
        mainHolder.title.setText(model.getTitle());
        mainHolder.id.setText(model.getId());
        // Id and has-child live only as text in the row's views; each bind overwrites them so a
        // recycled row carries the current category's values.
        mainHolder.has_child.setText(model.getHaschild());
    }

    @NonNull
    @Override
    public Ced_CategoriesRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.magenative_main_categories, parent, false);
        Ced_CategoriesRecyclerViewHolder viewHolder = new Ced_CategoriesRecyclerViewHolder(v, context);
        return viewHolder;
    }


}
