/*
 * Fetches the wishlist through the application's GetDataService and publishes loading, success and
 * error Apirequest states on one LiveData. getData creates that LiveData lazily and must be called
 * before getWishlist, whose callbacks set it without a null check. The request runs on the IO
 * scheduler, states are set on the main thread, and onCleared cancels any request still pending.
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

public class Wishlistmodel extends AndroidViewModel {

    private MutableLiveData<Apirequest> responseLiveData;
    private CompositeDisposable disposable=new CompositeDisposable();

    public Wishlistmodel(@NonNull Application application) {
        super(application);
    }


    public MutableLiveData<Apirequest> getData() {
        if (responseLiveData == null) {
            responseLiveData = new MutableLiveData<>();
        }
        return responseLiveData;
    }

    public void getWishlist(HashMap<String, String> hashMap, Ced_NewLoader ced_newLoader) {
        GetDataService dataService = ((AnalyticsApplication) getApplication()).getDataService();
        Observable<JsonElement> observable = dataService.wishlist(hashMap);
        // doOnSubscribe posts loading on the calling thread, so the caller must be on the main
        // thread. Repeated calls add new subscriptions without cancelling older ones, so results
        // arrive in response order.
        disposable.add(
              observable.subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnSubscribe(__ -> responseLiveData.setValue(Apirequest.loading(hashMap.toString(), ced_newLoader)))
                        .subscribe(
                                jsonElement -> responseLiveData.setValue(Apirequest.success(jsonElement, ced_newLoader)),
                                throwable -> responseLiveData.setValue(Apirequest.error(throwable, ced_newLoader))
                        )
        );
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // Clearing keeps a late wishlist response from setting the LiveData after the ViewModel is
        // discarded.
        disposable.clear();
    }
}
