/*
 * Runs the shipping request and the clear-cart request through GetDataService, each reporting
 * loading, success and error into its own LiveData. getShipping sets values with setValue and the
 * caller's loader. ClearCart uses postValue and passes null in place of the loader. Getters create
 * the LiveData lazily and must run before the matching request.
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

public class Checkout extends AndroidViewModel {

    private CompositeDisposable disposable = new CompositeDisposable();
    /**
     * responseLiveData carries shipping results and responseClearCart carries clear-cart results.
     */
    private MutableLiveData<Apirequest> responseLiveData, responseClearCart;

    public Checkout(@NonNull Application application) {
        super(application);
    }

    public MutableLiveData<Apirequest> getData() {
        if (responseLiveData == null) {
            responseLiveData = new MutableLiveData<>();
        }
        return responseLiveData;
    }

    public MutableLiveData<Apirequest> getResponseClearCart() {
        if (responseClearCart == null) {
            responseClearCart = new MutableLiveData<>();
        }
        return responseClearCart;
    }

    /*get shipping api call*/
    public void getShipping(HashMap<String, String> hashMap, Ced_NewLoader loader) {
        // Must be called on the main thread, since the loading value is set with setValue during
        // subscription.
        GetDataService dataService = ((AnalyticsApplication) getApplication()).getDataService();
        disposable.add(dataService.shipping(hashMap).subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).doOnSubscribe(disposable -> responseLiveData.setValue(Apirequest.loading(hashMap.toString(), loader))).
                subscribe(result -> responseLiveData.setValue(Apirequest.success(result, loader)), throwable -> {
                    responseLiveData.setValue(Apirequest.error(throwable, loader));
                })
        );
    }


    /*clear cart api call*/
    public void ClearCart(HashMap<String, String> hashMap, Ced_NewLoader loader) {
        // The loader argument is taken but every Apirequest here gets null. postValue can be
        // called from any thread and delivers later on the main thread. If the result is posted
        // before the loading value has been delivered, observers may see only the result.
        GetDataService dataService = ((AnalyticsApplication) getApplication()).getDataService();
        disposable.add(dataService.clearCart(hashMap).subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).doOnSubscribe(disposable -> responseClearCart.postValue(Apirequest.loading(hashMap.toString(), null))).
                subscribe(result -> responseClearCart.postValue(Apirequest.success(result, null)), throwable -> {
                    responseClearCart.postValue(Apirequest.error(throwable, null));
                })
        );
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // Disposes pending requests so neither channel is written after the view model is cleared.
        disposable.clear();
    }
}
