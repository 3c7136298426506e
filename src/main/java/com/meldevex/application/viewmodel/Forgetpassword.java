/*
 * Asks the server to reset a password with the caller's parameters and reports loading, success or
 * error as an Apirequest through one LiveData. A screen must get that LiveData through getData()
 * and observe it before calling getforgetpass(). That method subscribes on an IO thread and
 * delivers results on the main thread.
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

public class Forgetpassword extends AndroidViewModel {


    private MutableLiveData<Apirequest> responseLiveData;
    private CompositeDisposable disposable = new CompositeDisposable();

    public Forgetpassword(@NonNull Application application) {
        super(application);
    }

    public MutableLiveData<Apirequest> getData() {
        if (responseLiveData == null) {
            responseLiveData = new MutableLiveData<>();
        }
        return responseLiveData;
    }

    /**
     * The loading value's first argument is params.toString(), so a map with one entry k→v shows
     * up as "{k=v}". Each call is a separate subscription added to the shared container.
     */
    public void getforgetpass(HashMap<String, String> params, Ced_NewLoader ced_newLoader) {
        GetDataService client = ((AnalyticsApplication) getApplication()).getDataService();
        disposable.add(client
                .forgetPassword(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> responseLiveData.setValue(loading(params.toString(), ced_newLoader)))
                .subscribe(
                        element -> responseLiveData.setValue(success(element, ced_newLoader)),
                        error -> responseLiveData.setValue(Apirequest.error(error, ced_newLoader))
                ));
    }
    @Override
    protected void onCleared() {
        super.onCleared();
        // Cancels any reset request still running; the LiveData keeps the last value it was given.
        disposable.clear();
    }

}
