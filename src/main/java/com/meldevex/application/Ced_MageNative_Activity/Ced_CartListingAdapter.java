/*
 * Shows the cart's JSON entries as rows and turns quantity taps and confirmed deletes into
 * requests on the Cartlisting view model. Each request map carries customer_id when the session is
 * logged in, otherwise cart_id, plus product_id and any variation_id other than "0". Update and
 * remove results come back through LiveData observers registered in the constructor. On success,
 * the server's fresh cart data goes to Cartupdate.refreshcart. A delete records the tapped row in
 * pos before sending, so the remove handler knows which entry to drop from cartdata.
 */
package com.meldevex.application.Ced_MageNative_Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.meldevex.application.Ced_MageNative_CedSession.MageNative_SessionManagement;
import com.meldevex.application.Ced_MageNative_Network.Apirequest;
import com.meldevex.application.R;
import com.meldevex.application.viewmodel.Cartlisting;

import java.util.HashMap;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Ced_CartListingAdapter extends RecyclerView.Adapter<Ced_CartListingAdapter.Cartviewholder> {

    /**
     * Must be a FragmentActivity whose application is an AnalyticsApplication, because the
     * constructor casts it both ways.
     */
    private Activity act;
    private JSONArray cartdata;
    /**
     * Holds the entry of the row being bound and is overwritten on each bind, so the click
     * handlers use the final locals copied from it instead.
     */
    private JSONObject cart_prodlisting;
    private Cartlisting cartlisting;
    private Cartupdate cartupdate;
    /**
     * Rebuilt on every tap or confirmed delete, so no key from an earlier request carries over,
     * for example a variation_id from another row.
     */
    private HashMap<String, String> updatecart_hashmap, deletecart_hashmap;
    private Ced_NewLoader ced_newLoader;
    private MageNative_SessionManagement session;
    /**
     * Adapter position of the row whose delete was confirmed last; RemoveCart(String) removes that
     * index from cartdata.
     */
    private int pos = 0;

    /**
     * Both observers are bound to act's lifecycle, so results are delivered only while the
     * activity is at least started, and they are removed once it is destroyed.
     */
    Ced_CartListingAdapter(Activity act, JSONArray cartdata, Cartlisting cartlisting, Cartupdate cartupdate) {
        this.act = act;
        this.cartdata = cartdata;
        this.cartlisting = cartlisting;
        this.cartupdate = cartupdate;
        session = ((AnalyticsApplication) this.act.getApplication()).getSession();

        this.cartlisting.getUpdateCart().observe((FragmentActivity) act, this::UpdateCart);
        this.cartlisting.getRemoveCart().observe((FragmentActivity) act, this::RemoveCart);

        ced_newLoader = new Ced_NewLoader(act);
    }

    /**
     * Replaces the whole array and redraws every row, so each shown quantity is reset to the value
     * in the new array.
     */
    void setdata(JSONArray cartdata) {
        this.cartdata = cartdata;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Cartviewholder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View cartviewholder = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.magenative_cart_list_item, parent, false);
        return new Cartviewholder(cartviewholder);
    }

    @Override
    public void onBindViewHolder(@NonNull final Cartviewholder holder, final int position) {
        try {
            // A missing key throws JSONException, which stops binding at that point and is only
            // printed; the rest of the row keeps whatever the recycled view showed last.
            cart_prodlisting = cartdata.getJSONObject(position);
            final String product_id = cart_prodlisting.getString("product_id");
            final String variation_id = cart_prodlisting.getString("variation_id");
            holder.productid.setText(product_id);
            holder.productname.setText(cart_prodlisting.getString("product_name"));
            // The variant view shows the raw variation_id, including "0", the value the click
            // handlers below leave out of requests.
            holder.variant.setText(cart_prodlisting.getString("variation_id"));
            holder.item_qty.setText(cart_prodlisting.getString("quantity"));
            // The price text is the symbol, a space and the subtotal, so "$" and "12.50" give "$
            // 12.50".
            StringBuilder builder = new StringBuilder()
                    .append(cart_prodlisting.getString("currency_symbol")).append(" ").append(cart_prodlisting.getString("product_subtotal"));
            holder.productspecialprice.setText(builder);
            // The placeholder drawable shows while the image loads and also when loading fails.
            Glide.with(act).asBitmap().load(cart_prodlisting.getString("product_image")).placeholder(R.drawable.placeholder).error(R.drawable.placeholder).into(holder.productimage);

            holder.up_quant.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Raises the shown quantity first and then sends that text as qty, so 2
                    // becomes 3 and qty "3" is sent. The text must hold an integer for parseInt to
                    // read it.
                    holder.item_qty.setText(String.valueOf(Integer.parseInt(holder.item_qty.getText().toString()) + 1));
                    updatecart_hashmap = new HashMap<>();
                    if (session.islogin()) {
                        updatecart_hashmap.put("customer_id", session.getcustomer_id());
                    } else {
                        updatecart_hashmap.put("cart_id", session.getCartId());
                    }
                    updatecart_hashmap.put("product_id", product_id);
                    updatecart_hashmap.put("qty", holder.item_qty.getText().toString());
                    // A variation_id of "0" is left out of the request.
                    if (!Objects.requireNonNull(variation_id).equals("0")) {
                        updatecart_hashmap.put("variation_id", variation_id);
                    }
                    // The result comes back through the observer on getUpdateCart set up in the
                    // constructor.
                    cartlisting.setUpdateCart(updatecart_hashmap, ced_newLoader);
                }
            });
            holder.down_quant.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The quantity never goes below 1. At 2, a tap shows 1 and sends qty "1"; at
                    // 1, the text is reset to "1" and nothing is sent.
                    if (Integer.parseInt(holder.item_qty.getText().toString()) > 1) {
                        holder.item_qty.setText(String.valueOf(Integer.parseInt(holder.item_qty.getText().toString()) - 1));
                        updatecart_hashmap = new HashMap<>();
                        if (session.islogin()) {
                            updatecart_hashmap.put("customer_id", session.getcustomer_id());
                        } else {
                            updatecart_hashmap.put("cart_id", session.getCartId());
                        }
                        updatecart_hashmap.put("product_id", product_id);
                        updatecart_hashmap.put("qty", holder.item_qty.getText().toString());
                        if (!Objects.requireNonNull(variation_id).equals("0")) {
                            updatecart_hashmap.put("variation_id", variation_id);
                        }
                        cartlisting.setUpdateCart(updatecart_hashmap, ced_newLoader);
                    } else
                        holder.item_qty.setText("1");
                }
            });

            holder.productimage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(act, Ced_ProductView.class);
                    intent.putExtra("product_id", product_id);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    act.startActivity(intent);
                }
            });

            holder.delete_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    AlertDialog.Builder builder1 = new AlertDialog.Builder(act);
                    builder1.setTitle(R.string.app_name);
                    builder1.setIcon(R.mipmap.ic_launcher);
                    builder1.setMessage(R.string.confirm_first);
                    // The cancel handler is empty, so it only closes the dialog and sends nothing.
                    builder1.setNegativeButton(R.string.cancel,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            });

                    builder1.setPositiveButton(R.string.yes,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                    deletecart_hashmap = new HashMap<>();
                                    if (session.islogin()) {
                                        Log.i("updatecart", "if true" + session.getcustomer_id());
                                        deletecart_hashmap.put("customer_id", session.getcustomer_id());
                                    } else {
                                        deletecart_hashmap.put("cart_id", session.getCartId());
                                    }
                                    deletecart_hashmap.put("product_id", product_id);
                                    if (!Objects.requireNonNull(variation_id).equals("0")) {
                                        deletecart_hashmap.put("variation_id", variation_id);
                                    }
                                    // pos is set before the request goes out, so the remove result
                                    // can find the entry in cartdata.
                                    pos = position;
                                    cartlisting.setRemoveCart(deletecart_hashmap, ced_newLoader);
                                }
                            });
                    builder1.show();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public int getItemCount() {
        // Null data gives an empty list rather than an exception.
        return cartdata != null ? cartdata.length() : 0;
    }

    /**
     * Only SUCCESS is handled; any other status leaves the rows as they are and shows no message.
     */
    private void UpdateCart(Apirequest apirequest) {
        switch (apirequest.status) {
            case SUCCESS:
                UpdateCart(apirequest.data.toString());
                break;
            default:
                break;
        }
    }

    /**
     * Expects cart_id.success and cart_id.message, and on success cart_data.data, which is handed
     * to refreshcart as a JSON string. When cartupdate is null, only the toast appears.
     */
    private void UpdateCart(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.getJSONObject("cart_id").getBoolean("success")) {
                Toast.makeText(act, jsonObject.getJSONObject("cart_id").getString("message"), Toast.LENGTH_SHORT).show();
                if (cartupdate != null) {
                    cartupdate.refreshcart(jsonObject.getJSONObject("cart_data").getJSONObject("data").toString());
                }
            } else {
                Toast.makeText(act, "" + act.getResources().getString(R.string.somethingwrong), Toast.LENGTH_SHORT).show();
                // The rows show the quantities of the last cart again, which the server kept.
                notifyDataSetChanged();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Routes like UpdateCart(Apirequest): any status other than SUCCESS is ignored.
     */
    private void RemoveCart(Apirequest apirequest) {
        switch (apirequest.status) {
            case SUCCESS:
                RemoveCart(apirequest.data.toString());
                break;
            default:
                break;
        }
    }

    /**
     * On success, the entry at pos is removed before cart_data is read. A response without
     * cart_data therefore still drops the entry and then lands in the catch.
     */
    private void RemoveCart(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.getJSONObject("cart_id").getBoolean("success")) {
                Toast.makeText(act, jsonObject.getJSONObject("cart_id").getString("message"), Toast.LENGTH_SHORT).show();
                cartdata.remove(pos);
                if (cartupdate != null) {
                    cartupdate.refreshcart(jsonObject.getJSONObject("cart_data").getJSONObject("data").toString());
                }
            } else {
                Toast.makeText(act, "" + act.getResources().getString(R.string.somethingwrong), Toast.LENGTH_SHORT).show();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Looks up a row's views once per inflated row, so each bind only sets text and listeners.
     */
    static class Cartviewholder extends RecyclerView.ViewHolder {

        TextView productid;
        TextView productname;
        ImageView productimage;
        TextView productspecialprice;
        TextView variant;
        TextView item_qty;
        TextView up_quant;
        TextView down_quant;
        TextView delete_item;

        Cartviewholder(View itemView) {
            super(itemView);
            productid = itemView.findViewById(R.id.MageNative_productId1);
            productname = itemView.findViewById(R.id.MageNative_productName1);
            variant = itemView.findViewById(R.id.variant);
            item_qty = itemView.findViewById(R.id.item_qty);
            down_quant = itemView.findViewById(R.id.down_quant);
            productspecialprice = itemView.findViewById(R.id.MageNative_productspecailPrice1);
            productimage = itemView.findViewById(R.id.MageNative_productImage1);
            up_quant = itemView.findViewById(R.id.up_quant);
            delete_item = itemView.findViewById(R.id.delete_item);

        }
    }
}
