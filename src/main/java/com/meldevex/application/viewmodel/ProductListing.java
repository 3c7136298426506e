/*
 * Fetches product listings and toggles wishlist entries through the application's GetDataService,
 * and each request publishes loading, success and error Apirequest states to its own LiveData.
 * Both LiveData fields are created lazily by their getters and must be obtained before the
 * matching request method runs, since the callbacks use them directly. Requests run on the IO
 * scheduler with results delivered on the main thread, and every subscription goes into a shared
 * CompositeDisposable that onCleared clears.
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

public class ProductListing extends AndroidViewModel {

    private MutableLiveData<Apirequest> responseLiveData;
    /**
     * Kept apart from responseLiveData so a wishlist result never replaces a product-list state
     * that an observer of getData is showing.
     */
    private MutableLiveData<Apirequest> responseWishlist;
    private CompositeDisposable disposable=new CompositeDisposable();


    public ProductListing(@NonNull Application application) {
        super(application);

    }

    public MutableLiveData<Apirequest> getData() {
        if (responseLiveData == null) {
            responseLiveData = new MutableLiveData<>();
        }
        return responseLiveData;
    }

    public MutableLiveData<Apirequest> getResponseWishlist() {
        if (responseWishlist==null) {
            responseWishlist=new MutableLiveData<>();
        }
        return responseWishlist;
    }

    /**
     * Each call starts a new request without cancelling an earlier one, so two overlapping calls
     * post their states to responseLiveData in whatever order the responses arrive.
     */
    public void getProductList(HashMap<String, String> hashMap, Ced_NewLoader ced_newLoader) {
        GetDataService dataService = ((AnalyticsApplication) getApplication()).getDataService();
        Observable<JsonElement> observable = dataService.getProducts(hashMap);

        // The loading value is posted on the calling thread at subscription, which must be the
        // main thread for setValue to be allowed; getData must already have created
        // responseLiveData.
        disposable.add(
                observable.subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnSubscribe(__ -> responseLiveData.setValue(Apirequest.loading(hashMap.toString(), ced_newLoader))
                    ).subscribe(
                        jsonElement -> responseLiveData.setValue(Apirequest.success(jsonElement, ced_newLoader)),
                            throwable -> responseLiveData.setValue(Apirequest.error(throwable, ced_newLoader))
                )
        );
    }
    /**
     * Sends the map to addRemoveWishlist, and the ced_newLoader argument is passed unchanged into
     * every state so the observer acts on the same loader. getResponseWishlist must have been
     * called first.
     */
    public void getWishlist(HashMap<String,String> hashMap,Ced_NewLoader ced_newLoader) {
        GetDataService dataService=((AnalyticsApplication) getApplication()).getDataService();
        Observable<JsonElement> observable = dataService.addRemoveWishlist(hashMap);
        disposable.add(
                observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(__->responseWishlist.setValue(Apirequest.loading(hashMap.toString(),ced_newLoader)))
                    .subscribe(
                jsonElement -> responseWishlist.setValue(Apirequest.success(jsonElement, ced_newLoader)),
                throwable -> responseWishlist.setValue(Apirequest.error(throwable, ced_newLoader))
        ));

    }


    @Override
    protected void onCleared() {
        super.onCleared();
        // Cancels the requests still running so no callback posts to a LiveData after the
        // ViewModel is gone.
        disposable.clear();
    }

}
