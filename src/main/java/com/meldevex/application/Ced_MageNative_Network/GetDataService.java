/*
 * Declares the app's server endpoints for Retrofit. Each method becomes one HTTP request to the
 * path named by a Urls constant and returns an RxJava Observable that emits the response body as a
 * Gson JsonElement. POST methods are form-encoded and send each entry of the caller's map as a
 * form field, while the GET methods take no parameters. Relative paths are resolved against the
 * base URL given when the Retrofit instance is built, so that caller decides the host.
 */
package com.meldevex.application.Ced_MageNative_Network;

import com.google.gson.JsonElement;

import io.reactivex.Observable;

import java.util.Map;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;

public interface GetDataService {

    @FormUrlEncoded
    @POST(Urls.Search)
    Observable<JsonElement> search(@FieldMap Map<String,String> params);

    @FormUrlEncoded
    @POST(Urls.Suggestion)
    Observable<JsonElement> suggestion(@FieldMap Map<String,String> params);

    @FormUrlEncoded
    @POST(Urls.AddReview)
    Observable<JsonElement>addReview(@FieldMap Map<String,String> params);

    @FormUrlEncoded
    @POST(Urls.Login)
    Observable<JsonElement> login(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST(Urls.Register)
    Observable<JsonElement> register(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST(Urls.SocialLogin)
    Observable<JsonElement> socialLogin(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST(Urls.UpdateProfile)
    Observable<JsonElement> updateProfile(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST(Urls.DeleteCart)
    Observable<JsonElement> deleteCart(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST(Urls.ChangeShipping)
    Observable<JsonElement> changeShipping(@FieldMap Map<String, String> params);

    /**
     * A GET with no body or query parameters, so the request carries only the path.
     */
    @GET(Urls.Category)
    Observable<JsonElement> category();

    @FormUrlEncoded
    @POST(Urls.CrossellProducts)
    Observable<JsonElement> crossellProducts(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST(Urls.UpsellProducts)
    Observable<JsonElement> upsellProducts(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST(Urls.RemoveCoupon)
    Observable<JsonElement> removeCoupon(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST(Urls.Productview)
    Observable<JsonElement> productView(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST(Urls.FetchProfile)
    Observable<JsonElement> fetchProfile(@FieldMap Map<String, String> params);

    /**
     * Urls.ValidityCheck is a full URL, so Retrofit sends this request to that host and ignores
     * the configured base URL.
     */
    @GET(Urls.ValidityCheck)
    Observable<JsonElement> validtyCheck();

    @FormUrlEncoded
    @POST(Urls.GetAddress)
    Observable<JsonElement> getAddress(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST(Urls.ForgetPassword)
    Observable<JsonElement> forgetPassword(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST(Urls.GetStates)
    Observable<JsonElement> getStates(@FieldMap Map<String, String> params);

    /**
     * languages() and allLanguages() use the same path and send identical requests.
     */
    @GET(Urls.AllLanguages)
    Observable<JsonElement> allLanguages();

    @FormUrlEncoded
    @POST(Urls.UpdateCart)
    Observable<JsonElement> updateCart(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST(Urls.SaveAddress)
    Observable<JsonElement> saveAddress(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST(Urls.ProductListing)
    Observable<JsonElement> getProducts(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST(Urls.Wishlist)
    Observable<JsonElement> wishlist(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST(Urls.AddRemoveWishlist)
    Observable<JsonElement> addRemoveWishlist(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST(Urls.OrderListing)
    Observable<JsonElement> orderListing(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST(Urls.OrderDetails)
    Observable<JsonElement> orderDetails(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST(Urls.FetchDownloadabel)
    Observable<JsonElement> fetchDownloadabel(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST(Urls.DownloadLink)
    Observable<JsonElement> downloadLink(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST(Urls.OrderStatus)
    Observable<JsonElement> orderStatus(@FieldMap Map<String, String> params);

    @GET(Urls.NotificationListing)
    Observable<JsonElement> notificationListing();

    /**
     * The method name differs from its path here: getCartdata posts to checkout/viewcart.
     */
    @FormUrlEncoded
    @POST(Urls.CartListing)
    Observable<JsonElement> getCartdata(@FieldMap Map<String, String> params);

    @GET(Urls.Languages)
    Observable<JsonElement> languages();

    @FormUrlEncoded
    @POST(Urls.Homepage)
    Observable<JsonElement> gethomepage(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST(Urls.RelatedProducts)
    Observable<JsonElement> relatedProducts(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST(Urls.FetchReview)
    Observable<JsonElement> fetchReview(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST(Urls.WebviewUrl)
    Observable<JsonElement> webviewUrl(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST(Urls.DeviceToken)
    Observable<JsonElement> deviceToken(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST(Urls.ThemeSetting)
    Observable<JsonElement> themeSetting(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST(Urls.ApplyCoupon)
    Observable<JsonElement> applyCoupon(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST(Urls.RemoveCart)
    Observable<JsonElement> removeCart(@FieldMap Map<String, String> params);

    /**
     * shipping posts to checkout/checkoutdetailpage, not to checkout/changeshipping, which
     * changeShipping uses.
     */
    @FormUrlEncoded
    @POST(Urls.Shipping)
    Observable<JsonElement> shipping(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST(Urls.AddCart)
    Observable<JsonElement> addCart(@FieldMap Map<String, String> params);

    /**
     * clearCart posts to checkout/empty_paypal_cart, while deleteCart and removeCart use their own
     * checkout paths.
     */
    @FormUrlEncoded
    @POST(Urls.ClearCart)
    Observable<JsonElement> clearCart(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST(Urls.Checkout)
    Observable<JsonElement> checkout(@FieldMap Map<String, String> params);
}
