/*
 * Binds wishlist rows to WishListHolder views and handles taps on a row's delete button and image.
 * The delete button sends the user id and the row's product id through the shared ProductListing
 * view model, whose wishlist response the constructor observes. A "200ok" reply shows the server's
 * message, starts a new WishList, which requests the list again, and finishes the current
 * activity. Tapping the image opens Ced_ProductView for that product id.
 */
package com.meldevex.application.Ced_MageNative_Activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.meldevex.application.Ced_MageNative_CedSession.MageNative_SessionManagement;
import com.meldevex.application.Ced_MageNative_Network.Apirequest;
import com.meldevex.application.R;
import com.meldevex.application.viewmodel.ProductListing;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class WishListAdapter extends RecyclerView.Adapter<WishListHolder> {
    private Activity context;
    private ArrayList<Ced_Data_Model> featurelist;
    private MageNative_SessionManagement session;
    private ProductListing productListing;
    private Ced_NewLoader ced_newLoader;

    /**
     * The context is cast to FragmentActivity to serve as the LiveData lifecycle owner, so a plain
     * Activity would throw ClassCastException here. The observer lives as long as that activity.
     */
    WishListAdapter(Activity context, ArrayList<Ced_Data_Model> featurelist, ProductListing productListing) {
        this.context = context;
        this.featurelist = featurelist;
        this.productListing = productListing;
        productListing.getResponseWishlist().observe((FragmentActivity) context,
                (Apirequest apiRequest) -> checkstatus(apiRequest));

        session = ((AnalyticsApplication) context.getApplication()).getSession();
        ced_newLoader=new Ced_NewLoader(context);
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty.
        return featurelist != null ? featurelist.size() : 0;
    }


    @Override
    public void onBindViewHolder(final WishListHolder mainHolder, final int i) {
        final Ced_Data_Model featureset = featurelist.get(i);

        Glide.with(context).asBitmap().load(featureset.getImage()).placeholder(R.drawable.placeholder).error(R.drawable.placeholder).into(mainHolder.imageview);
        mainHolder.title.setText(featureset.getTitle());
        mainHolder.id.setText(featureset.getId());
        // A special price of "0" is the marker WishList sets for rows without a sale: the special
        // view is hidden and the regular price is shown plainly. Any other value strikes through
        // the regular price and shows the special one.
        mainHolder.MageNative_reguralprice.setText(featureset.getRegural_price());

        if (featureset.getSpecial_price().equals("0")) {
            mainHolder.MageNative_specialprice.setVisibility(View.GONE);
            mainHolder.MageNative_reguralprice.setPaintFlags(mainHolder.MageNative_reguralprice.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);

        } else {
            mainHolder.MageNative_reguralprice.setPaintFlags(mainHolder.MageNative_reguralprice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            mainHolder.MageNative_specialprice.setVisibility(View.VISIBLE);
            mainHolder.MageNative_specialprice.setText(featureset.getSpecial_price());

        }

        // Color.parseColor throws IllegalArgumentException if the session colour string is not a
        // recognised colour format.
        mainHolder.delete.setColorFilter(Color.parseColor(session.get_color_field()));
        mainHolder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The product id is read back from the row's id text view, which was set to this
                // row's id above, not taken from position i.
                HashMap<String, String> map=new HashMap<>();
                map.put("user-id",session.getcustomer_id());
                map.put("product-id",mainHolder.id.getText().toString());
                productListing.getWishlist(map,ced_newLoader);
            }
        });

        mainHolder.imageview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(context,Ced_ProductView.class);
                intent.putExtra("product_id",mainHolder.id.getText().toString());
                context.startActivity(intent);
            }
        });
    }


    @NonNull
    @Override
    public WishListHolder onCreateViewHolder(ViewGroup viewGroup, int i){
        final View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.wishlist_item, viewGroup, false);
        return new WishListHolder(view);
    }

    private void checkstatus(Apirequest apiRequest) {

        // Only SUCCESS replies are acted on; other statuses are ignored.
        switch(apiRequest.status)
        {

            case SUCCESS:
                add_remove_wishlist(apiRequest.data.toString());
                break;
        }
    }

    private void add_remove_wishlist(String data) {
        try {
            JSONObject object=new JSONObject(data);
            if (object.getString("status").equals("200ok"))
            {
                // Any "200ok" reply shows its message as a toast, whatever that message says;
                // other statuses do nothing.
                Toast.makeText(context, object.getString("message"), Toast.LENGTH_LONG).show();
                // Reopen the wishlist screen so it shows the updated list
                Intent i=new Intent(context,WishList.class);
                context.startActivity(i);
                context.overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
                context.finish();

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
