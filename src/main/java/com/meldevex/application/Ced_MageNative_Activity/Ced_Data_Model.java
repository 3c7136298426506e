/*
 * Holds one product listing entry with its prices, wishlist flag and stock flag, all set by the
 * constructor and read through getters. There are no setters. setWishlist changes the flag by
 * swapping in a new entry, so code holding the old object still sees the old flag.
 */
package com.meldevex.application.Ced_MageNative_Activity;

import android.util.Log;

import java.util.List;

public class Ced_Data_Model {

    private String id;
    private String title;
    private String image;
    private String regural_price;
    private String special_price;
    private String wish_list;
    private Boolean stock;

    /**
     * The regural_pirce argument fills regural_price; arguments come as title, image, id, not in
     * field order.
     */
    public Ced_Data_Model(String title, String image, String id, String regural_pirce, String special_price, String wish_list, Boolean stock) {
        this.title = title;
        this.image = image;
        this.id = id;
        this.regural_price = regural_pirce;
        this.special_price = special_price;
        this.wish_list = wish_list;
        this.stock = stock;
        Log.i("wishlistyes", this.wish_list);
    }

    public String getId() {
        return id;
    }


    public String getTitle() {
        return title;
    }

    public String getImage() {
        return image;
    }

    public String getRegural_price() {
        return regural_price;
    }

    public String getSpecial_price() {
        return special_price;
    }

    public String getWishlist() {
        return wish_list;
    }

    public Boolean getstock() {
        return stock;
    }

    /** Gives the product with this id a new entry with the wishlist flag that the server now holds, so that a rebound row shows it. */
    static void setWishlist(List<Ced_Data_Model> list, String id, String wish_list) {
        // Every entry with a matching id is replaced, so duplicates all change. No match leaves
        // the list as it is. The list must support set.
        for (int k = 0; k < list.size(); k++) {
            Ced_Data_Model model = list.get(k);
            if (model.id.equals(id)) {
                list.set(k, new Ced_Data_Model(model.title, model.image, model.id, model.regural_price, model.special_price, wish_list, model.stock));
            }
        }
    }

}
