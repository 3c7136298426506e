/*
 * Stores login identity, cart id, filter price bounds, store id, theme, checkout mode, push token
 * and appearance settings in one private SharedPreferences file, each under a fixed string key.
 * Every instance opens the same file by name, so a value written through one instance is visible
 * to any instance created later. All writes go through the single editor made in the constructor
 * and are saved with commit, which writes synchronously. Login state is not stored as its own key:
 * islogin checks three of the keys that savelogin writes, and logout removes them together with
 * the cart id.
 */
package com.meldevex.application.Ced_MageNative_CedSession;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class MageNative_SessionManagement {

    private SharedPreferences pref; // Shared Preferences
    /**
     * One editor serves the whole object, so puts and removes build up on it until the next
     * commit, and a commit in any method also saves whatever another method left pending.
     */
    private SharedPreferences.Editor editor; // Editor for Shared preferences
    // Sharedpref file name
    private static final String PREF_NAME = "Login_Pref";

    public MageNative_SessionManagement(Context context) {
       // MODE_PRIVATE limits the file to this app; the apply that follows runs on a fresh editor
       // with nothing pending.
       pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
       this.editor = this.pref.edit();
       this.editor.apply();
    }
    //save the current cartid
    public void savecartid(String cartId){
        // The payment screen sends this id as cart_id whenever islogin is false, so guest checkout
        // depends on it.
        editor.putString("CARTID",cartId);
        editor.commit();
    }

    public void clearcartId(){
        editor.remove("CARTID").commit();
    }

    public String getCartId(){
        return pref.getString("CARTID", null);
    }


    public void drawer(String val){
        // Stored under the key status, which only getdrawer reads back.
        editor.putString("status",val);
        editor.commit();
    }

    public void savelogin(String email, String hash, String id,String displayname) {
        // The id argument is stored as customer_id, which the checkout screens send to the server
        // for logged-in users.
        editor.putString("email", email);
        editor.putString("customer_id", id);
        editor.putString("hash", hash);
        editor.putString("displayname", displayname);
        editor.commit();
    }

    public String getdisplayname(){
        return pref.getString("displayname", null);
    }


    public String getdrawer(){
        return pref.getString("status", null);
    }

    public String getuseremail() {
        return pref.getString("email", null);
    }

    public String getuserhash() {
        return pref.getString("hash", null);
    }

    public String getcustomer_id() {
        return pref.getString("customer_id", null);
    }

    public boolean islogin() {
        // True only when email, hash and customer_id are all non-null; displayname is not checked,
        // so a login saved without a display name still counts, and after logout all three are
        // gone and this returns false.
        if (getuseremail()!=null && getuserhash()!=null && getcustomer_id()!=null) {
            return true;
        } else {
            return false;
        }
    }

    public void logout() {
        // Each remove is committed separately; the push token, theme, store id, filter prices and
        // appearance values are kept, so they survive a logout.
        editor.remove("email").commit();
        editor.remove("hash").commit();
        editor.remove("customer_id").commit();
        editor.remove("displayname").commit();
        clearcartId();
    }

    public void save_min_max_price(String min_price,String max_price){
        Log.i("filterprices","minprice---"+min_price);
        Log.i("filterprices","maxprice---"+max_price);
        // Both bounds are saved in one commit; after clear_filter the two getters below return
        // null.
        editor.putString("filter_min_price",min_price);
        editor.putString("filter_max_price",max_price);
        editor.commit();
    }

    public String minprice_for_filter(){
        String min =pref.getString("filter_min_price", null);
        Log.i("filterprices","minprice return---"+min);
        return min;
    }

    public String maxprice_for_filter(){
        String max = pref.getString("filter_max_price", null);
        Log.i("filterprices","maxprice return---"+max);
        return max;
    }

    public void clear_filter(){
        editor.remove("filter_min_price").commit();
        editor.remove("filter_max_price").commit();
    }
    public String getvalidity(){
        return pref.getString("valid", null);
    }

    public void savevalidity(String valid) {
        editor.putString("valid", valid);
        editor.commit();
    }

    //save storeid
    public void set_storeid(String id) {
        editor.putString("store_id", id);
        editor.commit();
    }
    // get storeid
    public String get_store_id() {
        // A missing store id comes back as the four-letter string null, not a Java null, so
        // callers must compare against that string; the token and appearance getters follow the
        // same rule.
        return pref.getString("store_id", "null");
    }

    //save theme
    public void set_theme(String theme) {
        editor.putString("theme", theme);
        editor.commit();
    }

    // get theme
    public String get_theme() {
        // Falls back to Default when no theme has been saved.
        return pref.getString("theme", "Default");
    }

    //save web checkout flag
    public void setWebCheckout(Boolean webCheckout) {
        editor.putBoolean("webCheckout", webCheckout);
        editor.commit();
    }

    // get web checkout flag
    public Boolean isWebviewcheckout() {
        // Reads false until setWebCheckout has stored a value.
        return pref.getBoolean("webCheckout", false);
    }

    //save firebase token
    public void savefirebasetoken(String token) {
        editor.putString("token", token);
        editor.commit();
    }

    public String getfirebasetoken() {
        return pref.getString("token", "null");
    }


    public void clearfirebasetoken() {
        editor.remove("token").commit();
    }

    //save app appearance data
    public void saveAppData(String name, String color_field, String text_color_field,String secoundary_tint_color_field,String navigation_bar_color_field,String navigation_tint_color_field,String header_logo_image,String loginpage_logo_image,String loginpage_header_image,String product_placeholder_image,String category_placeholder_image,String banner_placeholder_image) {
        // All twelve appearance values are saved in a single commit; each key repeats its
        // parameter name, including the spelling secoundary that the matching getter uses.
        editor.putString("name", name);
        editor.putString("color_field",color_field);
        editor.putString("text_color_field",text_color_field);
        editor.putString("secoundary_tint_color_field",secoundary_tint_color_field);
        editor.putString("navigation_bar_color_field",navigation_bar_color_field);
        editor.putString("navigation_tint_color_field",navigation_tint_color_field);
        editor.putString("header_logo_image",header_logo_image);
        editor.putString("loginpage_logo_image",loginpage_logo_image);
        editor.putString("loginpage_header_image",loginpage_header_image);
        editor.putString("product_placeholder_image",product_placeholder_image);
        editor.putString("category_placeholder_image",category_placeholder_image);
        editor.putString("banner_placeholder_image",banner_placeholder_image);
        editor.commit();
    }

    // get app appearance data
    public String get_name() {
        return pref.getString("name", "null");
    }
    public String get_color_field() {
        return pref.getString("color_field", "null");
    }
    public String get_text_color_field(){
        return pref.getString("text_color_field", "null");
    }
    public String get_secoundary_tint_color_field(){
        return pref.getString("secoundary_tint_color_field", "null");
    }
    public String get_navigation_bar_color_field(){
        return pref.getString("navigation_bar_color_field", "null");
    }
    public String get_navigation_tint_color_field(){
        return pref.getString("navigation_tint_color_field", "null");
    }
    public String get_header_logo_image(){
        return pref.getString("header_logo_image","null");
    }
    public String get_loginpage_logo_image(){
        return pref.getString("loginpage_logo_image", "null");
    }
    public String get_loginpage_header_image(){
        return pref.getString("loginpage_header_image", "null");
    }
    public String get_product_placeholder_image(){
        return pref.getString("product_placeholder_image", "null");
    }
    public String get_category_placeholder_image(){
        return pref.getString("category_placeholder_image", "null");
    }
    public String get_banner_placeholder_image(){
        return pref.getString("banner_placeholder_image", "null");
    }
}
