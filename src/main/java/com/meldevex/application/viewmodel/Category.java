/*
 * Loads the category data and the list of available languages through GetDataService, each into
 * its own LiveData. Both requests take no parameters, so the loading value is labelled with the
 * fixed string "GET" instead of a parameter map. Getters create their LiveData lazily and must be
 * called before the matching request, which writes to the field directly. Pending requests are
 * disposed in onCleared.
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

public class Category extends AndroidViewModel {

    private CompositeDisposable disposable = new CompositeDisposable();
    /**
     * responseLiveData carries getCatgories results and responseLanguage carries getLanguage
     * results; both are null until their getters run.
     */
    private MutableLiveData<Apirequest> responseLiveData, responseLanguage;

    public Category(@NonNull Application application) {
        super(application);
    }

    public MutableLiveData<Apirequest> getData() {
        if (responseLiveData == null) {
            responseLiveData = new MutableLiveData<>();
        }
        return responseLiveData;
    }

    public MutableLiveData<Apirequest> getResponseLanguage() {
        if (responseLanguage == null) {
            responseLanguage = new MutableLiveData<>();
        }
        return responseLanguage;
    }

    public void getCatgories(Ced_NewLoader loader) {
        // Call from the main thread, since the loading value is set with setValue during
        // subscription on the calling thread.
        GetDataService dataService = ((AnalyticsApplication) getApplication()).getDataService();
        disposable.add(dataService.category().subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).doOnSubscribe(disposable -> responseLiveData.setValue(Apirequest.loading("GET", loader))).
                subscribe(result -> responseLiveData.setValue(Apirequest.success(result, loader)), throwable -> {
                    responseLiveData.setValue(Apirequest.error(throwable, loader));
                })
        );
    }

    public void getLanguage(Ced_NewLoader loader) {
        // Language results use a separate channel, so categories and languages can load at the
        // same time.
        GetDataService dataService = ((AnalyticsApplication) getApplication()).getDataService();
        disposable.add(dataService.allLanguages().subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).doOnSubscribe(disposable -> responseLanguage.setValue(Apirequest.loading("GET", loader))).
                subscribe(result -> responseLanguage.setValue(Apirequest.success(result, loader)), throwable -> {
                    responseLanguage.setValue(Apirequest.error(throwable, loader));
                })
        );
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // Pending requests are disposed so no value is set after the view model is cleared.
        disposable.clear();
    }
}
