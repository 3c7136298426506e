/*
 * Shows product reviews in a RecyclerView, one row per string map in the list given to the
 * constructor. Each row shows the comment, date and author, and it sets the star rating from the
 * map's "rating" text. The rating bar is shown only when that row's "enable_star_review" value is
 * "yes".
 */
package com.meldevex.application.Ced_MageNative_ReviewRating;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.meldevex.application.R;

import java.util.ArrayList;
import java.util.HashMap;

public class Ced_Review_Adapter extends RecyclerView.Adapter<Ced_Review_Adapter.ReviewViewholder>{
    private Activity act;
    /**
     * Held by reference; the adapter reads it at each bind.
     */
    private ArrayList<HashMap<String,String>>data;

    Ced_Review_Adapter(Activity act, ArrayList<HashMap<String,String>> data) {

        this.act = act;
        this.data = data;
    }

    @NonNull
    @Override
    public ReviewViewholder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View row= LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.magenative_review_list,viewGroup,false);
        return new Ced_Review_Adapter.ReviewViewholder(row);

    }

    @Override
    public void onBindViewHolder(@NonNull ReviewViewholder reviewViewholder, int i) {

        HashMap<String, String> temp = data.get(i);
        // Every map must hold "enable_star_review", because equals is called on the value
        // HashMap.get returns.
        if(temp.get("enable_star_review").equals("yes")){
            reviewViewholder.rating.setVisibility(View.VISIBLE);
        }else{
            reviewViewholder.rating.setVisibility(View.GONE);
        }
        reviewViewholder.comment.setText(temp.get("comment"));
        reviewViewholder.date.setText(temp.get("date"));
        reviewViewholder.comment_author.setText(temp.get("comment_author"));
        // "rating" must be numeric text, e.g. "4" becomes 4.0f, or parseFloat throws; the value is
        // set even when the bar is hidden.
        Float rating = Float.parseFloat(temp.get("rating"));
        reviewViewholder.rating.setRating(rating);

    }

    @Override
    public int getItemCount() {

        // A null list counts as zero rows.
        return (data != null) ? data.size():0;
    }

    /**
     * Caches the four row views once per created row so that rebinding skips the lookups.
     */
    static class ReviewViewholder extends RecyclerView.ViewHolder{
        TextView comment,date,comment_author;
       RatingBar rating;

        ReviewViewholder(View root) {
            super(root);
            comment=(TextView)root.findViewById(R.id.comment);
            date=(TextView)root.findViewById(R.id.date);
            rating=(RatingBar) root.findViewById(R.id.rating);
            comment_author=(TextView)root.findViewById(R.id.comment_author);
        } }
}
