/*
 * Gets the order list for the given parameters and publishes the request's state as an Apirequest
 * through a LiveData. getData() must be called and observed before fetchOrders(). fetchOrders()
 * runs the call on an IO thread and posts loading, then success or error, on the main thread.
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

import static com.meldevex.application.Ced_MageNative_Network.Apirequest.loading;
import static com.meldevex.application.Ced_MageNative_Network.Apirequest.success;

public class OrderListing extends AndroidViewModel {

    private MutableLiveData<Apirequest> responseLiveData;
    /**
     * Tracks each order request so that onCleared can cancel the ones still running.
     */
    private CompositeDisposable disposable = new CompositeDisposable();
    public OrderListing(@NonNull Application application) {
        super(application);
    }


    public MutableLiveData<Apirequest> getData() {
        if (responseLiveData == null) {
            responseLiveData = new MutableLiveData<>();
        }
        return responseLiveData;
    }

    //to process order listing
    public void fetchOrders(HashMap<String, String> params, Ced_NewLoader ced_newLoader){

        // Each call adds another subscription, so refreshing twice leaves two requests in flight,
        // and their results replace each other in the order they finish. The loading value
        // includes params.toString(), such as "{k=v}" for a single entry.
        GetDataService client = ((AnalyticsApplication) getApplication()).getDataService();
        disposable.add(client
                .orderListing(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> responseLiveData.setValue(loading(params.toString(), ced_newLoader)))
                .subscribe(
                        element -> responseLiveData.setValue(success(element, ced_newLoader)),
                        error -> responseLiveData.setValue(Apirequest.error(error, ced_newLoader))
                )
        );

    }

    @Override
    protected void onCleared() {
        super.onCleared();
        disposable.clear();
    }

}
