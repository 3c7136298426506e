package com.meldevex.application.Ced_MageNative_Activity;

import android.util.Log;

/**
 * Immutable product entry. Prices are kept as text and stock may be null.
 */
public class Ced_Data_Model {

    private String id;
    private String title;
    private String image;
    private String regural_price;
    private String special_price;
    private String wish_list;
    private Boolean stock;

    public Ced_Data_Model(String title, String image, String id, String regural_pirce, String special_price, String wish_list, Boolean stock) {
        this.title = title;
        this.image = image;
        this.id = id;
        this.regural_price = regural_pirce;
        this.special_price = special_price;
        this.wish_list = wish_list;
        this.stock = stock;
        // Log.i rejects a null message, so a null wish_list makes this constructor throw.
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

}
