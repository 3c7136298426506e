/*
 * Runs the address requests of GetDataService (fetch saved address, save address, list states) and
 * publishes each one's progress into its own LiveData. Each request subscribes on an IO thread and
 * switches to the main thread for results. It sets a loading value on subscribe, then a success or
 * error value, each carrying the caller's loader. The getters create their LiveData lazily while
 * the request methods use the fields directly, so a screen must call the matching getter, normally
 * to observe it, before starting the request. Pending requests are held in one CompositeDisposable
 * that onCleared empties.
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

public class BillingAddress extends AndroidViewModel {
    private CompositeDisposable disposable = new CompositeDisposable();
    /**
     * Each field stays null until its getter is first called; a request started before that would
     * fail on setValue.
     */
    private MutableLiveData<Apirequest> responseGetAddress, responseSaveAddress,responseStates;

    public BillingAddress(@NonNull Application application) {
        super(application);
    }

    public MutableLiveData<Apirequest> getResponseGetAddress() {
        if (responseGetAddress == null) {
            responseGetAddress = new MutableLiveData<>();
        }
        return responseGetAddress;
    }
    public MutableLiveData<Apirequest> getResponseSaveAddress() {
        if (responseSaveAddress == null) {
            responseSaveAddress = new MutableLiveData<>();
        }
        return responseSaveAddress;
    }

    public MutableLiveData<Apirequest> getResponseStates() {
        if (responseStates == null) {
            responseStates = new MutableLiveData<>();
        }
        return responseStates;
    }
    /* call api for user address*/

    public void getUserAddress(HashMap<String, String> hashMap, Ced_NewLoader loader) {
        // doOnSubscribe runs on the calling thread and uses setValue, which LiveData only allows
        // on the main thread, so this method must be called from the main thread. The loading
        // value carries hashMap.toString() as its label.
        GetDataService dataService = ((AnalyticsApplication) getApplication()).getDataService();
        disposable.add(dataService.getAddress(hashMap).subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).doOnSubscribe(disposable -> responseGetAddress.setValue(Apirequest.loading(hashMap.toString(), loader))).
                subscribe(result -> responseGetAddress.setValue(Apirequest.success(result, loader)), throwable -> {
                    responseGetAddress.setValue(Apirequest.error(throwable, loader));
                })
        );
    }

    /* call api for save address*/

    public void saveUserAddress(HashMap<String, String> hashMap, Ced_NewLoader loader) {
        // Calling this twice starts two requests whose results land on the save-address LiveData
        // in completion order, not call order.
        GetDataService dataService = ((AnalyticsApplication) getApplication()).getDataService();
        disposable.add(dataService.saveAddress(hashMap).subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).doOnSubscribe(disposable -> responseSaveAddress.setValue(Apirequest.loading(hashMap.toString(), loader))).
                subscribe(result -> responseSaveAddress.setValue(Apirequest.success(result, loader)), throwable -> {
                    responseSaveAddress.setValue(Apirequest.error(throwable, loader));
                })
        );
    }

    /* call api for getting all states*/

    public void fetchStates(HashMap<String, String> hashMap, Ced_NewLoader loader) {
        // States come back on their own LiveData, so a screen can load states and the saved
        // address at the same time without the results mixing.
        GetDataService dataService = ((AnalyticsApplication) getApplication()).getDataService();
        disposable.add(dataService.getStates(hashMap).subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).doOnSubscribe(disposable -> responseStates.setValue(Apirequest.loading(hashMap.toString(), loader))).
                subscribe(result -> responseStates.setValue(Apirequest.success(result, loader)), throwable -> {
                    responseStates.setValue(Apirequest.error(throwable, loader));
                })
        );
    }



    @Override
    protected void onCleared() {
        super.onCleared();
        // clear() disposes every pending request, so no callback sets a value after the view model
        // is gone, and the container itself stays usable.
        disposable.clear();
    }
}
