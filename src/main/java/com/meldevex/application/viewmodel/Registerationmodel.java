/*
 * Submits a registration request through the application's GetDataService and publishes its
 * loading, success and error states on one LiveData. getData creates that LiveData lazily and must
 * be called before RegisterUser, whose callbacks set it without a null check. The request runs on
 * the IO scheduler, results reach the main thread, and onCleared cancels any pending request
 * through the shared CompositeDisposable.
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

public class Registerationmodel extends AndroidViewModel {

    private MutableLiveData<Apirequest> responseLiveData;
    private CompositeDisposable disposable=new CompositeDisposable();

    public Registerationmodel(@NonNull Application application) {
        super(application);
    }


    public MutableLiveData<Apirequest> getData() {
        if (responseLiveData == null) {
            responseLiveData = new MutableLiveData<>();
        }
        return responseLiveData;
    }

    /**
     * The whole map goes to the register endpoint unchanged, and its toString text is what the
     * loading state carries. A failure reaches observers as an error state holding the Throwable
     * rather than being thrown from this method.
     */
    public void RegisterUser(HashMap<String, String> hashMap, Ced_NewLoader ced_newLoader) {
        GetDataService dataService = ((AnalyticsApplication) getApplication()).getDataService();
        Observable<JsonElement> observable = dataService.register(hashMap);
        disposable.add(
                observable.subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnSubscribe(__ -> responseLiveData.setValue(Apirequest.loading(hashMap.toString(), ced_newLoader)))
                        .subscribe(

                                jsonElement -> responseLiveData.setValue(Apirequest.success(jsonElement, ced_newLoader)),
                                throwable -> responseLiveData.setValue(Apirequest.error(throwable, ced_newLoader))
                        ));
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // Clearing stops a late response from posting to the LiveData after the ViewModel is
        // discarded.
        disposable.clear();
    }
}
