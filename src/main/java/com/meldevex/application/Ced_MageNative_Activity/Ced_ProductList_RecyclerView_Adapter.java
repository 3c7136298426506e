/*
 * Binds Ced_Data_Model items to product-list rows and handles each row's wishlist heart. The
 * constructor observes the ProductListing wishlist response with the hosting activity as lifecycle
 * owner. A logged-in tap on a heart stores that row's icon in wishicon and the parameters in
 * wishlist_hashmap, then asks the model to toggle. On SUCCESS, checkstatus applies the reply to
 * the stored icon and list and clears wishicon. Tapping a row's image opens Ced_ProductView with
 * the product id.
 */
package com.meldevex.application.Ced_MageNative_Activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.text.Html;
import android.text.Spanned;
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

public class Ced_ProductList_RecyclerView_Adapter  extends RecyclerView.Adapter<Ced_ProductList_RecyclerViewHolder>
{
    /**
     * Items are bound by position; a null list gives zero rows.
     */
    ArrayList<Ced_Data_Model> featurelist;
    private Activity context;
    private ProductListing productListing;
    /**
     * The last tapped row's request and icon are kept until the reply comes; a second tap before
     * then replaces both, so the reply is applied to the newer row.
     */
    private HashMap<String,String>wishlist_hashmap;
    private  ImageView wishicon;
    private MageNative_SessionManagement session;
    private Ced_NewLoader ced_newLoader;


    Ced_ProductList_RecyclerView_Adapter(Activity context, ArrayList<Ced_Data_Model> featurelist, ProductListing productListing)
    {
        this.context=context;
        this.featurelist = featurelist;
        this.productListing = productListing;
        // The context must be a FragmentActivity for this cast to succeed; the observer then lives
        // as long as that activity.
        this.productListing.getResponseWishlist().observe((FragmentActivity) this.context, apirequest -> checkstatus(apirequest));
        session = ((AnalyticsApplication)context.getApplication()).getSession();
        // One loader per adapter, passed with every wishlist request.
        ced_newLoader = new Ced_NewLoader(context);
    }

    @Override
    public int getItemCount() {
        return featurelist != null ? featurelist.size() : 0;
    }

    @Override
    public void onBindViewHolder(final Ced_ProductList_RecyclerViewHolder mainHolder, int position) {
        final Ced_Data_Model mylist = featurelist.get(position);
        // The image is loaded as a bitmap without transformation, with the placeholder used both
        // while loading and on error.
        Glide.with(context).asBitmap().load(mylist.getImage()).dontTransform().placeholder(R.drawable.placeholder).error(R.drawable.placeholder).into( mainHolder.imageview);
        mainHolder.title.setText(mylist.getTitle());
        mainHolder.id.setText(mylist.getId());
        // Prices arrive as HTML; fromHtml removes the markup and toString drops the spans, e.g.
        // "<b>$10</b>" becomes "$10".
        Spanned regularPrice = Html.fromHtml(mylist.getRegural_price());
        mainHolder.MageNative_reguralprice.setText(regularPrice.toString());
        // A special price of "0" means no sale. Both branches set every view because holders are
        // reused, so strike-through or sale tags from another product would otherwise stay.
        if(mylist.getSpecial_price().equals("0")){
            mainHolder.MageNative_specialprice.setVisibility(View.GONE);
            mainHolder.MageNative_reguralprice.setPaintFlags(mainHolder.MageNative_reguralprice.getPaintFlags() & (~ Paint.STRIKE_THRU_TEXT_FLAG));
            mainHolder.saletag.setVisibility(View.GONE);
            Log.i("issale","nosale"+mylist.getTitle());
        }else{
            Spanned specialPrice = Html.fromHtml(mylist.getSpecial_price());
            mainHolder.MageNative_reguralprice.setPaintFlags(mainHolder.MageNative_reguralprice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            mainHolder.MageNative_specialprice.setVisibility(View.VISIBLE);
            mainHolder.MageNative_specialprice.setText(specialPrice.toString());
            mainHolder.saletag.setVisibility(View.VISIBLE);

        }
        // Only "yes" shows the red heart; any other value shows the plain one.
        if(mylist.getWishlist().equals("yes")){
            mainHolder.wish_icon.setImageResource(R.drawable.wishred);
        }else{
            mainHolder.wish_icon.setImageResource(R.drawable.wish);
        }
        if(mylist.getstock()) {
            mainHolder.soldoutimg.setVisibility(View.GONE);
        } else {
            mainHolder.soldoutimg.setVisibility(View.VISIBLE);
        }

        mainHolder.wish_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Wishlist changes require login; otherwise only a toast is shown.
                if(session.islogin()){
                    wishicon = mainHolder.wish_icon;
                    wishlist_hashmap = new HashMap<>();
                    wishlist_hashmap.put("user-id",session.getcustomer_id());
                    // The product id comes from the row's id TextView, which onBindViewHolder
                    // filled from getId().
                    wishlist_hashmap.put("product-id",mainHolder.id.getText().toString());
                    productListing.getWishlist(wishlist_hashmap,ced_newLoader);
                }else{
                    Toast.makeText(context,""+context.getResources().getString(R.string.loginfirst), Toast.LENGTH_SHORT).show();
                }

            }
        });

        mainHolder.imageview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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
        // Inflated against the parent for layout params but not attached, since RecyclerView
        // attaches row views itself.
        final ViewGroup winter_list_item_layout = (ViewGroup) LayoutInflater.from(parent.getContext()).inflate(R.layout.magenative_productlist_item, parent, false);
        return new Ced_ProductList_RecyclerViewHolder(winter_list_item_layout);
    }

    /**
     * LOADING and ERROR are ignored, so a failed request leaves the heart unchanged.
     */
    private void  checkstatus(Apirequest apirequest) {
        switch (apirequest.status){
            case SUCCESS:
                assert apirequest.data != null;
                // Every adapter of the screen observes this result: only the one whose heart was tapped answers.
                if (wishicon == null) break;
                add_remove_wishlist(apirequest.data.toString());
                wishicon = null;
                break;
            case LOADING:
                break;
            case ERROR:
                break;
        }
    }

    private void add_remove_wishlist(String data) {
        try {
            JSONObject object = new JSONObject(data);
            // Only status "200ok" counts, and the message is compared with two exact English
            // texts; any other message changes neither icon nor list, though trans_message is
            // still shown.
            if(object.getString("status").equals("200ok")){
                String response = object.getString("message");
                if(response.equals("Product added to wishlist") ){
                    wishicon.setImageResource(R.drawable.wishred);
                    // The new state is recorded in featurelist by product id, which
                    // onBindViewHolder reads through getWishlist when the row is bound again.
                    Ced_Data_Model.setWishlist(featurelist, wishlist_hashmap.get("product-id"), "yes");
                }
                if(response.equals("Product removed from wishlist")){
                    wishicon.setImageResource(R.drawable.wish);
                    Ced_Data_Model.setWishlist(featurelist, wishlist_hashmap.get("product-id"), "no");
                }
                Toast.makeText(context,object.getString("trans_message"), Toast.LENGTH_SHORT).show();
            }else{
                Toast.makeText(context,""+context.getResources().getString(R.string.somethingwrong), Toast.LENGTH_SHORT).show();

            }
        } catch (JSONException e) {
            // Parse errors are only printed; no toast appears and the icon stays as it was.
            e.printStackTrace();
        }
    }

}
