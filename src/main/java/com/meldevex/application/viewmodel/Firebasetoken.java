/*
 * Sends a device token to the server and publishes the request's loading, success or error state
 * as an Apirequest in a LiveData that callers get from getData() and observe. The call runs on an
 * IO thread, its result arrives on the main thread, and pending calls are dropped when the
 * ViewModel is cleared.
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

public class Firebasetoken extends AndroidViewModel {

    private MutableLiveData<Apirequest> responseLiveData;
    private CompositeDisposable disposable = new CompositeDisposable();

    public Firebasetoken(@NonNull Application application) {
        super(application);
    }

    public MutableLiveData<Apirequest> getData() {
        if (responseLiveData == null) {
            responseLiveData = new MutableLiveData<>();
        }
        return responseLiveData;
    }

    /**
     * getData() must have been called first, because the lambdas write to responseLiveData
     * directly. The loading state is built with a null loader, while success and error receive
     * ced_newLoader.
     */
    public void saveDeviceToken(HashMap<String, String> params, Ced_NewLoader ced_newLoader){

            GetDataService client = ((AnalyticsApplication) getApplication()).getDataService();
            disposable.add(client
                    .deviceToken(params)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe(disposable -> responseLiveData.setValue(loading(params.toString(), null)))
                    .subscribe(
                            element -> responseLiveData.setValue(success(element, ced_newLoader)),
                            error -> responseLiveData.setValue(Apirequest.error(error, ced_newLoader))
                    )
            );

    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // Disposing here stops a response from being written after the screen that owns the
        // ViewModel is gone.
        disposable.clear();
    }

}
