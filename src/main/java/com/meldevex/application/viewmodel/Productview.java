/*
 * Loads product details plus related, cross-sell and upsell lists, and sends add-to-cart and
 * wishlist requests, all through the application's GetDataService. Each request has its own
 * LiveData, so observers can tell the six results apart. Every getter creates its LiveData on
 * first call and must run before the matching request method, whose callbacks use the field
 * without a null check. The pairs are getData with getProductData, getWishlist with setWishlist,
 * getResponseAddtocart with addtocart, and the three list getters with their fetch methods. Work
 * runs on the IO scheduler, states are set on the main thread, and all subscriptions share one
 * CompositeDisposable emptied in onCleared.
 */
package com.meldevex.application.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.google.gson.JsonElement;
import com.meldevex.application.Ced_MageNative_Activity.AnalyticsApplication;
import com.meldevex.application.Ced_MageNative_Activity.Ced_NewLoader;
import com.meldevex.application.Ced_MageNative_Network.Apirequest;
import com.meldevex.application.Ced_MageNative_Network.GetDataService;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;

public class Productview extends AndroidViewModel {

    private MutableLiveData<Apirequest> responseLiveData;
    private MutableLiveData<Apirequest> responseRelatedPorducts;
    private MutableLiveData<Apirequest> responseWishlist;
    private MutableLiveData<Apirequest> responseAddtocart;
    private MutableLiveData<Apirequest> responseCrossellPorducts;
    private MutableLiveData<Apirequest> responseUpsellPorducts;
    /**
     * One container for all six kinds of request, so onCleared cancels every pending one together.
     */
    private CompositeDisposable disposable=new CompositeDisposable();

    public Productview(@NonNull Application application) {
        super(application);
    }


    /**
     * Returns the same instance on every call after the first, so observers attached early still
     * receive states from later getProductData calls.
     */
    public MutableLiveData<Apirequest> getData() {
        if (responseLiveData == null) {
            responseLiveData = new MutableLiveData<>();
        }
        return responseLiveData;
    }

    public MutableLiveData<Apirequest> getResponseRelatedPorducts() {
        if (responseRelatedPorducts == null) {
            responseRelatedPorducts = new MutableLiveData<>();
        }
        return responseRelatedPorducts;
    }

    /**
     * Only returns the LiveData; the wishlist request itself is sent by setWishlist, which posts
     * here.
     */
    public MutableLiveData<Apirequest> getWishlist() {
        if (responseWishlist == null) {
            responseWishlist = new MutableLiveData<>();
        }
        return responseWishlist;
    }
    public MutableLiveData<Apirequest> getResponseAddtocart() {
        if (responseAddtocart == null) {
            responseAddtocart = new MutableLiveData<>();
        }
        return responseAddtocart;
    }
    public MutableLiveData<Apirequest> getResponseCrossellPorducts() {
        if (responseCrossellPorducts == null) {
            responseCrossellPorducts = new MutableLiveData<>();
        }
        return responseCrossellPorducts;
    }
    public MutableLiveData<Apirequest> getResponseUpsellPorducts() {
        if (responseUpsellPorducts == null) {
            responseUpsellPorducts = new MutableLiveData<>();
        }
        return responseUpsellPorducts;
    }


    /**
     * The observer first sees a loading state carrying hashMap.toString(), for example the text
     * {k=v} for a one-entry map. That is followed by a success holding the JsonElement or an error
     * holding the Throwable, each tagged with ced_newLoader.
     */
    public void getProductData(HashMap<String, String> hashMap,Ced_NewLoader ced_newLoader) {
        GetDataService dataService = ((AnalyticsApplication) getApplication()).getDataService();
        Observable<JsonElement> observable = dataService.productView(hashMap);
        // subscribeOn moves the call to an IO thread and observeOn brings results back to the main
        // thread, where setValue must run. doOnSubscribe fires on the calling thread, so this
        // method must also be called from the main thread.
        disposable.add(
                observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(__ -> responseLiveData.setValue(Apirequest.loading(hashMap.toString(), ced_newLoader)))
               .subscribe(
                jsonElement -> responseLiveData.setValue(Apirequest.success(jsonElement, ced_newLoader)),
                throwable -> responseLiveData.setValue(Apirequest.error(throwable, ced_newLoader))
        ));
    }
    /**
     * Repeated calls start separate requests that later calls do not cancel, so responseAddtocart
     * can receive several success or error states, one per call, in arrival order.
     */
    public void addtocart(HashMap<String,String> hashMap,Ced_NewLoader ced_newLoader) {
        GetDataService dataService=((AnalyticsApplication) getApplication()).getDataService();
        Observable<JsonElement> observable = dataService.addCart(hashMap);
        disposable.add(
                observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(__->responseAddtocart.setValue(Apirequest.loading(hashMap.toString(),ced_newLoader)))
                .subscribe(
                jsonElement -> responseAddtocart.setValue(Apirequest.success(jsonElement, ced_newLoader)),
                throwable -> responseAddtocart.setValue(Apirequest.error(throwable, ced_newLoader))
        ));



    }

    /**
     * Uses the same addRemoveWishlist endpoint as the listing screen but posts to this ViewModel's
     * own responseWishlist.
     */
    public void setWishlist(HashMap<String, String> hashMap, Ced_NewLoader ced_newLoader) {
        GetDataService dataService=((AnalyticsApplication) getApplication()).getDataService();
        Observable<JsonElement> observable = dataService.addRemoveWishlist(hashMap);

        disposable.add(
                observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(__ -> responseWishlist.setValue(Apirequest.loading(hashMap.toString(), ced_newLoader)))
                .subscribe(
                jsonElement -> responseWishlist.setValue(Apirequest.success(jsonElement, ced_newLoader)),
                throwable -> responseWishlist.setValue(Apirequest.error(throwable, ced_newLoader))
        ));


    }


    /**
     * The related, cross-sell and upsell requests differ only in endpoint and target LiveData, so
     * they can run at the same time without overwriting each other's states.
     */
    public void getRelatedProducts(HashMap<String , String> hashMap,Ced_NewLoader ced_newLoader) {
        GetDataService dataService = ((AnalyticsApplication) getApplication()).getDataService();
        Observable<JsonElement> observable = dataService.relatedProducts(hashMap);

        disposable.add(
                observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(__ -> responseRelatedPorducts.setValue(Apirequest.loading(hashMap.toString(), ced_newLoader)))
                .subscribe(

                jsonElement -> responseRelatedPorducts.setValue(Apirequest.success(jsonElement, ced_newLoader)),
                throwable -> responseRelatedPorducts.setValue(Apirequest.error(throwable, ced_newLoader))
        ));
    }
    public void getCrossellProducts(HashMap<String , String> hashMap,Ced_NewLoader ced_newLoader) {
        GetDataService dataService = ((AnalyticsApplication) getApplication()).getDataService();
        Observable<JsonElement> observable = dataService.crossellProducts(hashMap);

        disposable.add(
                observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(__ -> responseCrossellPorducts.setValue(Apirequest.loading(hashMap.toString(), ced_newLoader)))
                .subscribe(

                jsonElement -> responseCrossellPorducts.setValue(Apirequest.success(jsonElement, ced_newLoader)),
                throwable -> responseCrossellPorducts.setValue(Apirequest.error(throwable, ced_newLoader))
        ));
    }
    public void getUpsellProducts(HashMap<String , String> hashMap,Ced_NewLoader ced_newLoader) {
        GetDataService dataService = ((AnalyticsApplication) getApplication()).getDataService();
        Observable<JsonElement> observable = dataService.upsellProducts(hashMap);
        disposable.add(
                observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(__ -> responseUpsellPorducts.setValue(Apirequest.loading(hashMap.toString(), ced_newLoader)))
                .subscribe(

                jsonElement -> responseUpsellPorducts.setValue(Apirequest.success(jsonElement, ced_newLoader)),
                throwable -> responseUpsellPorducts.setValue(Apirequest.error(throwable, ced_newLoader))
        ));
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // Cancels any of the six requests still in flight so their callbacks stop posting once the
        // ViewModel is cleared.
        disposable.clear();
    }
}
