/*
 * Loads the details of one order, chosen by the caller's parameters, and reports loading, success
 * or error as an Apirequest through one LiveData. Callers get it from getData() first, then call
 * getOrderDetails(). The request runs on an IO thread and its outcome is set on the main thread.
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

public class OrderView extends AndroidViewModel {
    /**
     * Left null until getData() creates it; the request lambdas use the field directly.
     */
    private MutableLiveData<Apirequest> responseLiveData;
    private CompositeDisposable disposable = new CompositeDisposable();
    public OrderView(@NonNull Application application) {
        super(application);
    }


    public MutableLiveData<Apirequest> getData() {
        if (responseLiveData == null) {
            responseLiveData = new MutableLiveData<>();
        }
        return responseLiveData;
    }

    //to fetch the details of one order
    public void getOrderDetails(HashMap<String, String> params, Ced_NewLoader ced_newLoader){

        // observeOn sets the result on the main thread, so observers can update views directly. An
        // error goes through Apirequest.error with the same loader that success uses.
        GetDataService client = ((AnalyticsApplication) getApplication()).getDataService();
        disposable.add(client
                .orderDetails(params)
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
        // Cancels a details request that has not finished when the ViewModel ends.
        disposable.clear();
    }
}
