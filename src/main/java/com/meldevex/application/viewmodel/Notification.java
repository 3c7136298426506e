/*
 * Fetches the notification list from the server and publishes the loading, success or error state
 * as an Apirequest through a LiveData obtained with getData(). The request needs no parameters. It
 * subscribes on an IO thread, delivers on the main thread, and is cancelled when the ViewModel is
 * cleared.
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

import static com.meldevex.application.Ced_MageNative_Network.Apirequest.loading;
import static com.meldevex.application.Ced_MageNative_Network.Apirequest.success;

public class Notification extends AndroidViewModel {
    private MutableLiveData<Apirequest> responseLiveData;
    private CompositeDisposable disposable = new CompositeDisposable();
    public Notification(@NonNull Application application) {
        super(application);
    }

    /**
     * Creates the LiveData on the first call and returns the same instance afterwards, so every
     * observer shares it. getAllNotifications relies on this having run.
     */
    public MutableLiveData<Apirequest> getData() {
        if (responseLiveData == null) {
            responseLiveData = new MutableLiveData<>();
        }
        return responseLiveData;
    }

    //to fetch the notification listing
    public void getAllNotifications(Ced_NewLoader ced_newLoader){
        // With no parameter map, the loading value carries the literal "GET". The caller's loader
        // goes to the loading state as well as to success and error.
        GetDataService client = ((AnalyticsApplication) getApplication()).getDataService();
        disposable.add(client
                .notificationListing()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> responseLiveData.setValue(loading("GET", ced_newLoader)))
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
