/*
 * Sends an order-status request through the application's shared GetDataService and reports its
 * progress as Apirequest values on a single LiveData. getData creates that LiveData lazily, and it
 * must have been called before getOrderStatus, because the request callbacks write to the field
 * without a null check. Network work runs on the IO scheduler, results are handed to the main
 * thread, and every subscription is held in one CompositeDisposable that onCleared empties.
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

public class PayuPlaceorder extends AndroidViewModel {

    private MutableLiveData<Apirequest> responseLiveData;
    /**
     * Collects every request subscription so that onCleared can cancel all pending ones in one
     * call.
     */
    private CompositeDisposable disposable=new CompositeDisposable();

    public PayuPlaceorder(@NonNull Application application) {
        super(application);
    }


    public MutableLiveData<Apirequest> getData() {
        if (responseLiveData == null) {
            responseLiveData = new MutableLiveData<>();
        }
        return responseLiveData;
    }

    public void getOrderStatus(HashMap<String, String> hashMap, Ced_NewLoader ced_newLoader) {
        GetDataService dataService = ((AnalyticsApplication) getApplication()).getDataService();
        Observable<JsonElement> observable = dataService.orderStatus(hashMap);
        // The loading state carries the request map as text, such as "{a=1}" for a one-entry map.
        // It is posted on the calling thread when subscription starts, so callers must be on the
        // main thread for setValue. Success or error replaces it once the IO-thread result is
        // delivered on the main thread.
        disposable.add(observable.subscribeOn(Schedulers.io())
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
        // clear cancels pending requests so their callbacks stop posting, and unlike dispose it
        // leaves the container able to accept new subscriptions.
        disposable.clear();
    }
}
