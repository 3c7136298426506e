/*
 * Loads and updates the user profile through the application's GetDataService, publishing each
 * request's states on its own LiveData. getData pairs with getProfile and getResponseProfile with
 * profileUpdate. The getters create their LiveData on first call and must run before the requests,
 * whose callbacks use the fields directly. Each request runs on the IO scheduler, delivers on the
 * main thread, and is held in a shared CompositeDisposable that onCleared empties.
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

public class UserProfile extends AndroidViewModel {

    private MutableLiveData<Apirequest> responseLiveData;
    /**
     * Receives only profileUpdate states, so an update result does not replace the loaded profile
     * held in responseLiveData.
     */
    private MutableLiveData<Apirequest> responseProfile;
    private CompositeDisposable disposable=new CompositeDisposable();


    public UserProfile(@NonNull Application application) {
        super(application);
    }

    public MutableLiveData<Apirequest>getData() {
        if (responseLiveData == null) {
            responseLiveData = new MutableLiveData<>();
        }
        return responseLiveData;
    }
    public MutableLiveData<Apirequest>getResponseProfile() {
        if (responseProfile == null) {
            responseProfile= new MutableLiveData<>();
        }
        return responseProfile;
    }

    /**
     * The loading state is posted on the calling thread when the subscription starts, so this must
     * be called on the main thread; success carries the raw JsonElement for the observer to parse.
     */
    public void getProfile(HashMap<String, String> hashMap, Ced_NewLoader ced_newLoader) {
        GetDataService dataService = ((AnalyticsApplication) getApplication()).getDataService();
        Observable<JsonElement> observable = dataService.fetchProfile(hashMap);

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
     * Sends the map to updateProfile. A failure reaches observers as an error state holding the
     * Throwable rather than being thrown from this method.
     */
    public void profileUpdate(HashMap<String, String> hashMap, Ced_NewLoader ced_newLoader) {
        GetDataService dataService = ((AnalyticsApplication) getApplication()).getDataService();
        Observable<JsonElement> observable = dataService.updateProfile(hashMap);

        disposable.add(
                observable.subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnSubscribe(__ -> responseProfile.setValue(Apirequest.loading(hashMap.toString(), ced_newLoader)))
                        .subscribe(
                                jsonElement -> responseProfile.setValue(Apirequest.success(jsonElement, ced_newLoader)),
                                throwable -> responseProfile.setValue(Apirequest.error(throwable, ced_newLoader))
                        )
        );
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // Cancels unfinished fetch or update requests so neither LiveData is set after clearing.
        disposable.clear();
    }
}
