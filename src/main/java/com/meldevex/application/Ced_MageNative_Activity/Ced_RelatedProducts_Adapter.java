/*
 * Binds related products into rows with image, title, hidden id, prices, sale tag, sold-out badge
 * and wishlist heart, using a ProductListing view model supplied by the caller rather than one
 * looked up here. A heart tap by a logged-in user records the tapped icon and request parameters
 * in fields and asks the view model to toggle the wishlist. The reply arrives through the view
 * model's wishlist LiveData, observed in the constructor, and checkstatus then recolours the icon,
 * updates the model list and shows a toast. Tapping the image opens Ced_ProductView with the
 * product id.
 */
package com.meldevex.application.Ced_MageNative_Activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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

public class Ced_RelatedProducts_Adapter extends RecyclerView.Adapter<Ced_RelatedProducts_Holder> {
    /**
     * Set on a heart tap and cleared once a SUCCESS reply has been handled; while null, replies
     * are skipped.
     */
    private ImageView wishicon;
    /**
     * Holds user-id and product-id of the last request; product-id picks which model is updated
     * when the reply comes back.
     */
    private HashMap<String, String> wishlist_hashmap;
    private ProductListing productListing;
    private Ced_NewLoader ced_newLoader;
    private MageNative_SessionManagement session;
    private Activity context;
    private ArrayList<Ced_Data_Model> featurelist;


    Ced_RelatedProducts_Adapter(Activity context, ArrayList<Ced_Data_Model> featurelist, ProductListing productListing) {

        this.context = context;
        this.featurelist = featurelist;
        this.productListing = productListing;
        // The observer is registered on the given view model, so the context must be a
        // FragmentActivity and the caller decides which instance is shared; each adapter created
        // adds another observer for the activity's lifetime.
        this.productListing.getResponseWishlist().observe((FragmentActivity) this.context,
                apirequest -> checkstatus(apirequest));

        session = ((AnalyticsApplication) context.getApplication()).getSession();
        ced_newLoader = new Ced_NewLoader(context);

    }

    @Override
    public int getItemCount() {
        return featurelist != null ? featurelist.size() : 0;
    }

    @Override
    public void onBindViewHolder(Ced_RelatedProducts_Holder mainHolder, int i) {
        final Ced_Data_Model model = featurelist.get(i);
        Glide.with(context).asBitmap().load(model.getImage()).placeholder(R.drawable.placeholder).error(R.drawable.placeholder).into(mainHolder.imageview);
        mainHolder.title.setText(model.getTitle());
        mainHolder.id.setText(model.getId());
        // Html.fromHtml turns the price markup into plain text so entities and tags in price
        // strings are not shown raw.
        String Regular_Price = Html.fromHtml(model.getRegural_price()).toString();
        mainHolder.MageNative_reguralprice.setText(Regular_Price);
        // "0" is the no-sale sentinel. Both branches set strike-through, visibility and sale tag
        // explicitly because recycled rows keep whatever the previous product left; a row first
        // bound to a sale item has the bit set, and rebinding it to a "0" item clears just that
        // bit through the inverted mask.
        if (model.getSpecial_price().equals("0")) {
            mainHolder.MageNative_specialprice.setVisibility(View.GONE);
            mainHolder.saletag.setVisibility(View.GONE);
            mainHolder.MageNative_reguralprice.setPaintFlags(mainHolder.MageNative_reguralprice.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
            Log.i("issale","nosale"+model.getTitle());
        } else {
            String Special_Price = Html.fromHtml(model.getSpecial_price()).toString();
            mainHolder.MageNative_reguralprice.setPaintFlags(mainHolder.MageNative_reguralprice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            mainHolder.MageNative_specialprice.setVisibility(View.VISIBLE);
            mainHolder.MageNative_specialprice.setText(Special_Price);
            mainHolder.saletag.setVisibility(View.VISIBLE);
        }
        if (model.getWishlist().equals("yes")) {
            mainHolder.wish_icon.setImageResource(R.drawable.wishred);
        } else {
            mainHolder.wish_icon.setImageResource(R.drawable.wish);
        }
        // A false stock value shows the sold-out overlay on the card.
        if (model.getstock()) {
            mainHolder.soldoutimg.setVisibility(View.GONE);
        } else {
            mainHolder.soldoutimg.setVisibility(View.VISIBLE);
        }


        mainHolder.wish_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Logged-out users only get a toast; no request is made and the icon stays as it
                // is.
                if (session.islogin()) {
                    wishicon = mainHolder.wish_icon;
                    wishlist_hashmap = new HashMap<>();
                    wishlist_hashmap.put("user-id", session.getcustomer_id());
                    // The product id comes from the bound row's id view, so the request targets
                    // the product currently shown in this holder.
                    wishlist_hashmap.put("product-id", mainHolder.id.getText().toString());
                    productListing.getWishlist(wishlist_hashmap, ced_newLoader);

                } else {

                    Toast.makeText(context, "" + context.getResources().getString(R.string.loginfirst), Toast.LENGTH_SHORT).show();

                }


            }
        });
        mainHolder.imageview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, Ced_ProductView.class);
                intent.putExtra("product_id", mainHolder.id.getText().toString());
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });

    }

    @NonNull
    @Override
    public Ced_RelatedProducts_Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.magenative_relatedprod_item_row, parent, false);
        Ced_RelatedProducts_Holder viewHolder = new Ced_RelatedProducts_Holder(v);
        return viewHolder;
    }

    /**
     * Runs for each value the wishlist LiveData delivers, including one it already holds when the
     * observer becomes active; with no tapped icon pending, such values are skipped.
     */
    private void checkstatus(Apirequest apirequest) {
        switch (apirequest.status) {
            case SUCCESS:
                // Responses whose status is anything other than SUCCESS are dropped without
                // feedback to the user.
                // Every adapter of the screen observes this result: only the one whose heart was tapped answers.
                if (wishicon == null) break;
                add_remove_wishlist(apirequest.data.toString());
                wishicon = null;
                break;

            default:
                break;
        }
    }

    /**
     * Expects a JSON object with status, message and trans_message. Status "200ok" with exactly
     * one of the two messages below changes the icon and model; other messages only show
     * trans_message. Any other status shows the generic error toast, and a parse error or missing
     * key ends in the catch block with nothing shown.
     */
    private void add_remove_wishlist(String data) {

        try {
            JSONObject jsonObject = new JSONObject(data);
            if (jsonObject.getString("status").equals("200ok")) {
                {

                    String message = jsonObject.getString("message");

                    if (message.equals("Product added to wishlist")) {

                        wishicon.setImageResource(R.drawable.wishred);
                        Ced_Data_Model.setWishlist(featurelist, wishlist_hashmap.get("product-id"), "yes");

                    }

                    if (message.equals("Product removed from wishlist")) {
                        wishicon.setImageResource(R.drawable.wish);
                        // Marks the model "no", which onBindViewHolder treats as not wished.
                        Ced_Data_Model.setWishlist(featurelist, wishlist_hashmap.get("product-id"), "no");
                    }

                    Toast.makeText(context, jsonObject.getString("trans_message"), Toast.LENGTH_SHORT).show();

                }

            } else {
                Toast.makeText(context, "" + context.getResources().getString(R.string.somethingwrong), Toast.LENGTH_SHORT).show();
            }

        } catch (
                JSONException e) {
            e.printStackTrace();
        }


    }

}
