/*
 * Runs seven cart requests: listing, quantity update, item removal, cart deletion, coupon apply
 * and remove, and the checkout page URL. Each request goes through the application's
 * GetDataService on an IO thread. It reports a loading value on subscribe, then a success or error
 * value on the main thread, into the LiveData that belongs to that request. Getters lazily create
 * those LiveData objects, while the request methods write to the fields directly, so the matching
 * getter must run before its request. All pending subscriptions live in one CompositeDisposable
 * cleared in onCleared.
 */
package com.meldevex.application.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.meldevex.application.Ced_MageNative_Activity.AnalyticsApplication;
import com.meldevex.application.Ced_MageNative_Activity.Ced_NewLoader;
import com.meldevex.application.Ced_MageNative_Network.Apirequest;
import com.meldevex.application.Ced_MageNative_Network.GetDataService;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;

public class Cartlisting extends AndroidViewModel {

    private CompositeDisposable disposable = new CompositeDisposable();
    /**
     * One channel per request method: responseLiveData for getCart, then responseUpdateCart,
     * responseRemoveCart, responseDeleteCart, responseApplyCoupon, responseRemoveCoupon, and
     * responseCheckoutWeb for getCheckoutUrl. Each is null until its getter is called.
     */
    private MutableLiveData<Apirequest> responseLiveData, responseUpdateCart, responseRemoveCart, responseDeleteCart, responseApplyCoupon, responseRemoveCoupon, responseCheckoutWeb;

    public Cartlisting(@NonNull Application application) {
        super(application);
    }

    /**
     * Observed for setApplyCoupon; like the other getters, it returns the same instance on every
     * call once created.
     */
    public MutableLiveData<Apirequest> getApplyCoupon() {
        if (responseApplyCoupon == null) {
            responseApplyCoupon = new MutableLiveData<>();
        }
        return responseApplyCoupon;
    }
    /**
     * Observed for setRemoveCoupon.
     */
    public MutableLiveData<Apirequest> getRemoveCoupon() {
        if (responseRemoveCoupon == null) {
            responseRemoveCoupon = new MutableLiveData<>();
        }
        return responseRemoveCoupon;
    }
    /* to observe live data for delete cart */

    public MutableLiveData<Apirequest> getDeleteCart() {
        if (responseDeleteCart == null) {
            responseDeleteCart = new MutableLiveData<>();
        }
        return responseDeleteCart;
    }

    /* to observe live data for cart listing */

    public MutableLiveData<Apirequest> getData() {
        // The listing channel keeps the generic name getData and is filled by getCart.
        if (responseLiveData == null) {
            responseLiveData = new MutableLiveData<>();
        }
        return responseLiveData;
    }

    /* to observe live data for update cart */

    public MutableLiveData<Apirequest> getUpdateCart() {
        if (responseUpdateCart == null) {
            responseUpdateCart = new MutableLiveData<>();
        }
        return responseUpdateCart;
    }

    /* to observe live data for remove cart */

    public MutableLiveData<Apirequest> getRemoveCart() {
        if (responseRemoveCart == null) {
            responseRemoveCart = new MutableLiveData<>();
        }
        return responseRemoveCart;
    }

    /**
     * Observed for getCheckoutUrl, which fetches the checkout page address.
     */
    public MutableLiveData<Apirequest> getResponseCheckoutWeb() {
        if (responseCheckoutWeb == null) {
            responseCheckoutWeb = new MutableLiveData<>();
        }
        return responseCheckoutWeb;
    }

    /* call api for getting cart data */
    public void getCart(HashMap<String, String> hashMap, Ced_NewLoader loader) {
        // Must be called on the main thread, because doOnSubscribe runs where subscribe is called
        // and setValue rejects other threads. Two calls in a row start two requests whose results
        // reach the same LiveData in completion order, so observers keep whichever finished last.
        GetDataService dataService = ((AnalyticsApplication) getApplication()).getDataService();
        disposable.add(dataService.getCartdata(hashMap).subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).doOnSubscribe(disposable -> responseLiveData.setValue(Apirequest.loading(hashMap.toString(), loader))).
                subscribe(result -> responseLiveData.setValue(Apirequest.success(result, loader)), throwable -> {
                    responseLiveData.setValue(Apirequest.error(throwable, loader));
                })
        );
    }

    /* call api for apply coupon */
    public void setApplyCoupon(HashMap<String, String> hashMap, Ced_NewLoader loader) {
        GetDataService dataService = ((AnalyticsApplication) getApplication()).getDataService();
        // The loading value's label is hashMap.toString(), so it shows the request parameters
        // rather than a method name.
        disposable.add(dataService.applyCoupon(hashMap).subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).doOnSubscribe(disposable -> responseApplyCoupon.setValue(Apirequest.loading(hashMap.toString(), loader))).
                subscribe(result -> responseApplyCoupon.setValue(Apirequest.success(result, loader)), throwable -> {
                    responseApplyCoupon.setValue(Apirequest.error(throwable, loader));
                })
        );
    }

    /* call api for remove coupon */
    public void setRemoveCoupon(HashMap<String, String> hashMap, Ced_NewLoader loader) {
        GetDataService dataService = ((AnalyticsApplication) getApplication()).getDataService();
        // Remove-coupon results go to a separate channel from apply-coupon, so an observer of one
        // never sees the other's response.
        disposable.add(dataService.removeCoupon(hashMap).subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).doOnSubscribe(disposable -> responseRemoveCoupon.setValue(Apirequest.loading(hashMap.toString(), loader))).
                subscribe(result -> responseRemoveCoupon.setValue(Apirequest.success(result, loader)), throwable -> {
                    responseRemoveCoupon.setValue(Apirequest.error(throwable, loader));
                })
        );
    }

    /* call api for delete cart */
    public void setDeleteCart(HashMap<String, String> hashMap, Ced_NewLoader loader) {
        GetDataService dataService = ((AnalyticsApplication) getApplication()).getDataService();
        // Writes into responseDeleteCart, which getDeleteCart must have created first.
        disposable.add(dataService.deleteCart(hashMap).subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).doOnSubscribe(disposable -> responseDeleteCart.setValue(Apirequest.loading(hashMap.toString(), loader))).
                subscribe(result -> responseDeleteCart.setValue(Apirequest.success(result, loader)), throwable -> {
                    responseDeleteCart.setValue(Apirequest.error(throwable, loader));
                })
        );
    }

    /* call api for update cart */
    public void setUpdateCart(HashMap<String, String> hashMap, Ced_NewLoader loader) {
        GetDataService dataService = ((AnalyticsApplication) getApplication()).getDataService();
        // Each error value wraps the Throwable from the request, so observers receive failures on
        // the same channel as successes.
        disposable.add(dataService.updateCart(hashMap).subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).doOnSubscribe(disposable -> responseUpdateCart.setValue(Apirequest.loading(hashMap.toString(), loader))).
                subscribe(result -> responseUpdateCart.setValue(Apirequest.success(result, loader)), throwable -> {
                    responseUpdateCart.setValue(Apirequest.error(throwable, loader));
                })
        );
    }

    /* call api for remove cart */
    public void setRemoveCart(HashMap<String, String> hashMap, Ced_NewLoader loader) {
        GetDataService dataService = ((AnalyticsApplication) getApplication()).getDataService();
        // Item removal reports on its own channel, separate from the channel used by
        // setDeleteCart.
        disposable.add(dataService.removeCart(hashMap).subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).doOnSubscribe(disposable -> responseRemoveCart.setValue(Apirequest.loading(hashMap.toString(), loader))).
                subscribe(result -> responseRemoveCart.setValue(Apirequest.success(result, loader)), throwable -> {
                    responseRemoveCart.setValue(Apirequest.error(throwable, loader));
                })
        );
    }

    /* call api for checkout web view */
    public void getCheckoutUrl(HashMap<String, String> hashMap, Ced_NewLoader loader) {
        GetDataService dataService = ((AnalyticsApplication) getApplication()).getDataService();
        // Calls webviewUrl and publishes the response into responseCheckoutWeb.
        disposable.add(dataService.webviewUrl(hashMap).subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).doOnSubscribe(disposable -> responseCheckoutWeb.setValue(Apirequest.loading(hashMap.toString(), loader))).
                subscribe(result -> responseCheckoutWeb.setValue(Apirequest.success(result, loader)), throwable -> {
                    responseCheckoutWeb.setValue(Apirequest.error(throwable, loader));
                })
        );
    }


    @Override
    protected void onCleared() {
        super.onCleared();
        // Disposes the pending requests so no result is written after the view model is cleared;
        // clear rather than dispose leaves the container reusable.
        disposable.clear();
    }
}
