/*
 * Shows product models as cards with image, title, hidden id, prices, sale tag, sold-out badge and
 * wishlist heart, and turns heart taps into wishlist toggle requests. A tap by a logged-in user
 * stores the tapped icon and request map in fields, then asks the ProductListing view model to
 * send the request. The reply comes back through the view model's wishlist LiveData, observed from
 * the constructor, and checkstatus recolours the icon, updates the model list and shows a toast.
 * Tapping the image opens Ced_ProductView for that product.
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
import androidx.lifecycle.ViewModelProviders;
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

public class Ced_RecyclerView_Adapter extends RecyclerView.Adapter<Ced_ProductList_RecyclerViewHolder> {
    private Activity context;

    private MageNative_SessionManagement session;
    private ProductListing productListing;
    /**
     * Heart icon of the pending toggle request; it is set on a tap and cleared once a SUCCESS
     * reply is handled, and it is the view that reply recolours.
     */
    private ImageView wishicon;
    /**
     * Parameters of the latest toggle request; its product-id entry is read back when the reply
     * arrives, to update the matching model.
     */
    private HashMap<String, String> wishlist_hashmap;
    private Ced_NewLoader ced_newLoader;
    private ArrayList<Ced_Data_Model> featurelist;


    Ced_RecyclerView_Adapter(Activity context, ArrayList<Ced_Data_Model> featurelist) {
        this.context = context;
        this.featurelist = featurelist;
        // The context must belong to an AnalyticsApplication and, for the view model lookup below,
        // be a FragmentActivity, or these casts throw.
        session = ((AnalyticsApplication) context.getApplication()).getSession();
        ced_newLoader = new Ced_NewLoader(context);

        // The view model is scoped to the activity, so this adapter shares one ProductListing
        // instance with anything else in that activity that asks for it, and every adapter built
        // adds one more observer tied to the activity's lifecycle.
        productListing = ViewModelProviders.of((FragmentActivity) this.context).get(ProductListing.class);
        productListing.getResponseWishlist().observe((FragmentActivity) this.context, apirequest ->
                checkstatus(apirequest));
    }

    @Override
    public int getItemCount() {
        // A null list shows as empty instead of throwing.
        return featurelist != null ? featurelist.size() : 0;
    }

    @Override
    public void onBindViewHolder(final Ced_ProductList_RecyclerViewHolder mainHolder, int i) {
        final Ced_Data_Model model = featurelist.get(i);
        Glide.with(context).asBitmap().load(model.getImage()).dontTransform().placeholder(R.drawable.placeholder).error(R.drawable.placeholder).into(mainHolder.imageview);
        mainHolder.title.setText(model.getTitle());
        // The id view holds the product id for the click listeners below, which read it back from
        // the view at click time rather than from the model.
        mainHolder.id.setText(model.getId());
        String Regular_Price = Html.fromHtml(model.getRegural_price()).toString();
        Log.i("REpo","pp "+model.getRegural_price());
        mainHolder.MageNative_reguralprice.setText(Regular_Price);
        // A special price of "0" means no sale. Holders are recycled, so the strike-through flag
        // is cleared here explicitly; masking with the inverted flag removes only that bit and
        // keeps every other paint flag.
        if (model.getSpecial_price().equals("0")) {
            mainHolder.MageNative_specialprice.setVisibility(View.GONE);
            mainHolder.MageNative_reguralprice.setPaintFlags(mainHolder.MageNative_reguralprice.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
            mainHolder.saletag.setVisibility(View.GONE);
            Log.i("issale", "nosale" + model.getTitle());
        } else {

            String Special_Price = Html.fromHtml(model.getSpecial_price()).toString();
            mainHolder.MageNative_reguralprice.setPaintFlags(mainHolder.MageNative_reguralprice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            mainHolder.MageNative_specialprice.setVisibility(View.VISIBLE);
            mainHolder.MageNative_specialprice.setText("" + Special_Price);

            mainHolder.saletag.setVisibility(View.VISIBLE);
        }
        // Only the exact string "yes" shows the filled heart; any other value shows the outline.
        if (model.getWishlist().equals("yes")) {
            mainHolder.wish_icon.setImageResource(R.drawable.wishred);
        } else {
            mainHolder.wish_icon.setImageResource(R.drawable.wish);
        }
        if (model.getstock()) {
            mainHolder.soldoutimg.setVisibility(View.GONE);
        } else {
            mainHolder.soldoutimg.setVisibility(View.VISIBLE);
        }

        mainHolder.wish_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Listeners are replaced on every bind and capture this holder, so a recycled row
                // always acts for the product currently bound to it.
                if (session.islogin()) {
                    wishicon = mainHolder.wish_icon;
                    wishlist_hashmap = new HashMap<>();
                    wishlist_hashmap.put("user-id", session.getcustomer_id());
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
    public Ced_ProductList_RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.magenative_bestseller_products, parent, false);
        return new Ced_ProductList_RecyclerViewHolder(v);
    }

    private void checkstatus(Apirequest apirequest) {
        switch (apirequest.status) {
            case SUCCESS:
                // Only SUCCESS is handled. Every other status is ignored without showing anything
                // to the user.
                // Every adapter of the screen observes this result: only the one whose heart was tapped answers.
                if (wishicon == null) break;
                add_remove_wishlist(apirequest.data.toString());
                // Clearing the icon marks the request as answered, so a reply delivered again,
                // such as when the activity restarts, is ignored by this adapter.
                wishicon = null;
                break;

            default:
                break;
        }
    }

    /**
     * The reply must be JSON with status, message and trans_message. Only status "200ok" with one
     * of the two exact messages below changes the icon and model; any other 200ok message just
     * shows trans_message. Another status shows a generic error, and unparsable JSON or a missing
     * key only prints a stack trace, leaving the icon unchanged.
     */
    private void add_remove_wishlist(String data) {

        try {
            JSONObject jsonObject = new JSONObject(data);
            if (jsonObject.getString("status").equals("200ok")) {
                {
                    String message = jsonObject.getString("message");

                    if (message.equals("Product added to wishlist")) {
                        wishicon.setImageResource(R.drawable.wishred);
                        // Updates the model with this product id in the list so later rebinds of
                        // the row keep the new heart state.
                        Ced_Data_Model.setWishlist(featurelist, wishlist_hashmap.get("product-id"), "yes");
                    }
                    if (message.equals("Product removed from wishlist")) {
                        wishicon.setImageResource(R.drawable.wish);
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
