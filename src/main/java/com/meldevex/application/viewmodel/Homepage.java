/*
 * Loads home page data from the server and exposes the request state through a LiveData of
 * Apirequest that is created on first use. Callers fetch it with getData(), observe it, then call
 * gethomepage(). Updates go from loading to success or error, and all of them are set on the main
 * thread.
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

public class Homepage extends AndroidViewModel {

    /**
     * Null until getData() runs; gethomepage uses this field without a null check.
     */
    private MutableLiveData<Apirequest> responseLiveData;
    private CompositeDisposable disposable = new CompositeDisposable();
    public Homepage(@NonNull Application application) {
        super(application);
    }
    public MutableLiveData<Apirequest> getData() {
        if (responseLiveData == null) {
            responseLiveData = new MutableLiveData<>();
        }
        return responseLiveData;
    }
    public void gethomepage(HashMap<String,String> params, Ced_NewLoader ced_newLoader){
        // The cast assumes the app's Application class is AnalyticsApplication; otherwise it
        // throws ClassCastException. Repeated calls run in parallel, and each result overwrites
        // the LiveData value when it arrives.
        GetDataService client = ((AnalyticsApplication) getApplication()).getDataService();
        disposable.add(client
                .gethomepage(params)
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
        // Disposes pending requests so their callbacks never run on a cleared ViewModel.
        disposable.clear();
    }

}
