/*
 * Runs two server calls, one for a download link and one for downloadable items, and each
 * publishes a loading, success or error Apirequest into its own LiveData. A screen gets the
 * LiveData through getData() or getResponseDownloadable() and observes it, then starts the
 * matching request. The network work runs on an IO thread and results come back on the main
 * thread. All subscriptions share one CompositeDisposable, which is cleared when the ViewModel is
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

import java.util.HashMap;

import static com.meldevex.application.Ced_MageNative_Network.Apirequest.loading;
import static com.meldevex.application.Ced_MageNative_Network.Apirequest.success;

public class Downloadmodel extends AndroidViewModel {

    /**
     * Created lazily by getData(). getDownloadLink writes to this field directly, so getData()
     * must be called before a request, or the loading step finds a null field.
     */
    private MutableLiveData<Apirequest> responseLiveData;
    private MutableLiveData<Apirequest> responseDownloadable;

    /**
     * Holds every request still in flight so that onCleared can cancel them together; clear()
     * leaves the container usable.
     */
    private CompositeDisposable disposable = new CompositeDisposable();

    public Downloadmodel(@NonNull Application application) {
        super(application);
    }

    public MutableLiveData<Apirequest> getData() {
        if (responseLiveData == null) {
            responseLiveData = new MutableLiveData<>();
        }
        return responseLiveData;
    }

    public MutableLiveData<Apirequest> getResponseDownloadable() {
        if (responseDownloadable == null) {
            responseDownloadable = new MutableLiveData<>();
        }
        return responseDownloadable;
    }


    /**
     * Each call starts an independent request, so two quick calls both publish into
     * responseLiveData in whichever order they finish. The loading value carries
     * params.toString(), so a map holding k→v gives "{k=v}".
     */
    public void getDownloadLink(HashMap<String, String> params, Ced_NewLoader ced_newLoader) {
        GetDataService client = ((AnalyticsApplication) getApplication()).getDataService();
        disposable.add(client
                .downloadLink(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> responseLiveData.setValue(loading(params.toString(), ced_newLoader)))
                .subscribe(
                        element -> responseLiveData.setValue(success(element, ced_newLoader)),
                        error -> responseLiveData.setValue(Apirequest.error(error, ced_newLoader))
                )
        );

    }

    public void getDownloadable(HashMap<String, String> params, Ced_NewLoader ced_newLoader) {
        GetDataService client = ((AnalyticsApplication) getApplication()).getDataService();
        disposable.add(client
                .fetchDownloadabel(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> responseDownloadable.setValue(loading(params.toString(), ced_newLoader)))
                .subscribe(
                        element -> responseDownloadable.setValue(success(element, ced_newLoader)),
                        error -> responseDownloadable.setValue(Apirequest.error(error, ced_newLoader))
                )
        );
    }


    @Override
    protected void onCleared() {
        super.onCleared();
        disposable.clear();
    }
}
