/*
 * Holds the server paths that GetDataService's Retrofit annotations use, one string constant per
 * endpoint. Every field is a static final literal, which makes it a compile-time constant that
 * annotation values accept. The class has package access, so only code in this package can read
 * the constants.
 */
package com.meldevex.application.Ced_MageNative_Network;

class Urls {
    /**
     * Ends in "/" as Retrofit requires of a base URL. The paths below have no leading slash, so
     * they append after wp-json/mobiconnect/, and AddCart resolves to this base followed by
     * checkout/addtocart. A leading slash would resolve from the host root and drop that prefix.
     */
    static final String Baseurl = "https://shop.example/wp-json/mobiconnect/";
    static final String AddCart = "checkout/addtocart";

     static final String FetchReview = "fetchproductreview";

    static final String ForgetPassword = "customer_account/forgotPassword";

    static final String GetStates = "checkout/fetchstates";

    static final String AddRemoveWishlist = "set_user_wishlist";

    static final String Checkout = "checkout/processcheckout";

    static final String Wishlist = "fetch_user_wishlist";

    static final String ApplyCoupon = "checkout/applycoupon";


    static final String ChangeShipping = "checkout/changeshipping";

     static final String CartListing = "checkout/viewcart";

    static final String OrderListing = "fetch_user_orderslist";

    static final String DownloadLink = "getdownloadlink";

    static final String DeviceToken = "customer_account/savetokenid";

    static final String WebviewUrl = "checkout/webview_redirect";

    static final String ClearCart = "checkout/empty_paypal_cart";

    static final String DeleteCart = "checkout/deletecart";

    /**
     * Languages and AllLanguages hold the same path.
     */
    static final String Languages = "all_languages";

    static final String ProductListing = "get_all_cat_products";

    static final String Productview = "get_single_product";

    static final String RemoveCart = "checkout/removecart";

    static final String RelatedProducts = "fetchrelatedproducts";

    static final String RemoveCoupon = "checkout/removecoupon";

    static final String Homepage = "get_homepage_details";

    static final String UpsellProducts = "fetchupsell";

    static final String NotificationListing = "customer_account/notificationcenter";

    static final String CrossellProducts = "fetchcrosssell";
    static final String AddReview = "productreview";

    static final String GetAddress = "checkout/getsavedaddress";

    static final String Register = "customer_account/register";

    static final String SaveAddress = "checkout/saveuseraddress";

    static final String Category = "category/get_main_categories";

    static final String OrderStatus = "checkout/orderstatus";

    static final String UpdateCart = "checkout/updatecart";

    static final String AllLanguages = "all_languages";

    static final String UpdateProfile = "customer_account/updateProfile";

    static final String FetchDownloadabel = "fetch_downloadables";

    static final String FetchProfile = "customer_account/fetch_userprofile";

    static final String SocialLogin = "customer_account/social_login";

    static final String Login = "customer_account/login";

    static final String Suggestion = "autosuggestions";

    static final String Shipping = "checkout/checkoutdetailpage";

    /**
     * Unlike the other paths, this one is absolute, so requests using it go to its own host
     * instead of the base URL.
     */
    static final String ValidityCheck = "https://vendor.example/refund/download/validitycheck/app_id/YOUR_APP_ID";

    static final String Search = "getsearchedproducts";

    static final String OrderDetails = "fetch_user_ordersdetails";

    static final String ThemeSetting = "get_theme_setting";

}
