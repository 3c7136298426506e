/*
 * Handles regular and social login requests, and each publishes its progress into a separate
 * LiveData so that screens can observe the two flows independently. getData() serves checklogin
 * and getSocialLoginData() serves checkSocialogin. Each getter creates its LiveData on first use,
 * and the matching getter must run before its request. The work runs on an IO thread, results are
 * posted on the main thread, and one CompositeDisposable tracks every request until onCleared.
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

public class Loginmodel extends AndroidViewModel {

    private MutableLiveData<Apirequest> responseLiveData;
    /**
     * Kept apart from responseLiveData, so a social login result cannot overwrite a regular login
     * state that an observer is still handling.
     */
    private MutableLiveData<Apirequest> responseSocialLoginData;
    private CompositeDisposable disposable = new CompositeDisposable();

    public Loginmodel(@NonNull Application application) {
        super(application);
    }

    public MutableLiveData<Apirequest> getData() {
        if (responseLiveData == null) {
            responseLiveData = new MutableLiveData<>();
        }
        return responseLiveData;
    }

    public MutableLiveData<Apirequest> getSocialLoginData() {
        if (responseSocialLoginData == null) {
            responseSocialLoginData = new MutableLiveData<>();
        }
        return responseSocialLoginData;
    }

    //we have to check the login

    public void checklogin(HashMap<String, String> params, Ced_NewLoader ced_newLoader){
        // The loading step runs on the subscribing thread, because doOnSubscribe sits below
        // subscribeOn. setValue works only on the main thread, so checklogin should be called from
        // it.
        GetDataService client = ((AnalyticsApplication) getApplication()).getDataService();
        disposable.add(client
                .login(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> responseLiveData.setValue(loading(params.toString(), ced_newLoader)))
                .subscribe(
                        element -> responseLiveData.setValue(success(element, ced_newLoader)),
                        error -> responseLiveData.setValue(Apirequest.error(error, ced_newLoader))
                )
        );

    }

    /**
     * Follows the same flow as checklogin against socialLogin but writes only to
     * responseSocialLoginData. For a one-entry map k→v, params.toString() puts "{k=v}" in the
     * loading value.
     */
    public void checkSocialogin(HashMap<String, String> params, Ced_NewLoader ced_newLoader) {
        GetDataService client = ((AnalyticsApplication) getApplication()).getDataService();
        disposable.add(client
                .socialLogin(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> responseSocialLoginData.setValue(loading(params.toString(), ced_newLoader)))
                .subscribe(
                        element -> responseSocialLoginData.setValue(success(element, ced_newLoader)),
                        error -> responseSocialLoginData.setValue(Apirequest.error(error, ced_newLoader))
                )
        );

    }

    @Override
    protected void onCleared() {
        super.onCleared();
        disposable.clear();
    }

}
