/*
 * Runs product searches and suggestion lookups through the application's GetDataService, each
 * posting loading, success and error Apirequest states to its own LiveData. getData pairs with
 * getProducts and getResponseSuggestion with getSuggestions. Each getter creates its LiveData
 * lazily and must be called before its request, whose callbacks write to the field without a null
 * check. Requests run on the IO scheduler, results are set on the main thread, and one
 * CompositeDisposable holds all subscriptions until onCleared.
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

public class Searchmodel extends AndroidViewModel {

    private MutableLiveData<Apirequest> responseLiveData;
    /**
     * Kept separate so suggestion results, even if they arrive while a search is loading, never
     * overwrite the search state.
     */
    private MutableLiveData<Apirequest> responseSuggestion;
    private CompositeDisposable disposable=new CompositeDisposable();

    public Searchmodel(@NonNull Application application) {
        super(application);
    }


    public MutableLiveData<Apirequest> getData() {
        if (responseLiveData == null) {
            responseLiveData = new MutableLiveData<>();
        }
        return responseLiveData;
    }

    public MutableLiveData<Apirequest> getResponseSuggestion() {
        if (responseSuggestion == null) {
            responseSuggestion = new MutableLiveData<>();
        }
        return responseSuggestion;
    }

    /**
     * Sends the map to the search endpoint. Earlier searches are not cancelled, so if two overlap,
     * the response that arrives last is the one left in responseLiveData.
     */
    public void getProducts(HashMap<String, String> hashMap, Ced_NewLoader ced_newLoader) {
        GetDataService dataService = ((AnalyticsApplication) getApplication()).getDataService();
        Observable<JsonElement> observable = dataService.search(hashMap);

        disposable.add(
                observable.subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnSubscribe(__ -> responseLiveData.setValue(Apirequest.loading(hashMap.toString(), ced_newLoader)))
                        .subscribe(
                                jsonElement -> responseLiveData.setValue(Apirequest.success(jsonElement, ced_newLoader)),
                                throwable -> responseLiveData.setValue(Apirequest.error(throwable, ced_newLoader))
                        )
        );
    }
    /**
     * Each call adds a subscription while older ones stay active until they finish or onCleared
     * runs, so a slower earlier lookup can post its suggestions after a newer one.
     */
    public void getSuggestions(HashMap<String, String> hashMap, Ced_NewLoader ced_newLoader) {
        GetDataService dataService = ((AnalyticsApplication) getApplication()).getDataService();
        Observable<JsonElement> observable = dataService.suggestion(hashMap);
        disposable.add(
              observable.subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnSubscribe(__ -> responseSuggestion.setValue(Apirequest.loading(hashMap.toString(), ced_newLoader)))
                        .subscribe(
                                jsonElement -> responseSuggestion.setValue(Apirequest.success(jsonElement, ced_newLoader)),
                                throwable -> responseSuggestion.setValue(Apirequest.error(throwable, ced_newLoader))
                        )
        );

    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // Disposes every search and suggestion request still pending.
        disposable.clear();
    }
}
