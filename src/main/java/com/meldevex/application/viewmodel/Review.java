/*
 * Fetches reviews and submits new ones through the application's GetDataService, publishing each
 * request's Apirequest states on its own LiveData. getData goes with getReviews and
 * getResponseAddReview with getAddReview. Each getter creates its LiveData on first call and must
 * run before its request, since the callbacks use the field directly. Requests run on the IO
 * scheduler, results are set on the main thread, and onCleared cancels whatever is pending.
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

public class Review extends AndroidViewModel {

    private MutableLiveData<Apirequest> responseLiveData;
    /**
     * Separate from responseLiveData so a submission result does not replace the loaded review
     * list seen by getData observers.
     */
    private MutableLiveData<Apirequest> responseAddReview;
    private CompositeDisposable disposable=new CompositeDisposable();

    public Review(@NonNull Application application) {
        super(application);
    }


    public MutableLiveData<Apirequest> getData() {
        if (responseLiveData == null) {
            responseLiveData = new MutableLiveData<>();
        }
        return responseLiveData;
    }
    public MutableLiveData<Apirequest> getResponseAddReview() {
        if (responseAddReview== null) {
            responseAddReview= new MutableLiveData<>();
        }
        return responseAddReview;
    }

    /**
     * Emits loading with the map's text, then success with the JsonElement or error with the
     * Throwable, each tagged with the given ced_newLoader; it must be called on the main thread
     * because loading is set at subscription.
     */
    public void getReviews(HashMap<String, String> hashMap, Ced_NewLoader ced_newLoader) {
        GetDataService dataService = ((AnalyticsApplication) getApplication()).getDataService();
        Observable<JsonElement> observable = dataService.fetchReview(hashMap);
        disposable.add(
                observable.subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnSubscribe(__ -> responseLiveData.setValue(Apirequest.loading(hashMap.toString(), ced_newLoader)))
                        .subscribe(

                                jsonElement -> responseLiveData.setValue(Apirequest.success(jsonElement, ced_newLoader)),
                                throwable -> responseLiveData.setValue(Apirequest.error(throwable, ced_newLoader))
                        ));
    }

    /**
     * Submits through the addReview endpoint. Calling it again before the first request finishes
     * starts a second request rather than replacing the first, so responseAddReview can receive
     * two results.
     */
    public void getAddReview(HashMap<String, String> hashMap, Ced_NewLoader ced_newLoader) {
        GetDataService dataService = ((AnalyticsApplication) getApplication()).getDataService();
        Observable<JsonElement> observable = dataService.addReview(hashMap);
        disposable.add(
                observable.subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnSubscribe(__ -> responseAddReview.setValue(Apirequest.loading(hashMap.toString(), ced_newLoader)))
                        .subscribe(

                                jsonElement -> responseAddReview.setValue(Apirequest.success(jsonElement, ced_newLoader)),
                                throwable -> responseAddReview.setValue(Apirequest.error(throwable, ced_newLoader))
                        ));

    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // Cancels pending review requests so neither LiveData is set after the ViewModel is
        // cleared.
        disposable.clear();
    }
}
