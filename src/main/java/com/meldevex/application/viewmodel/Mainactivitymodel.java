/*
 * Fetches theme settings and an app validity check from the server, each into its own LiveData of
 * Apirequest. getData() pairs with getThemeSetting and getValidity() pairs with getAppValidity.
 * The getter must run first, because both requests write to the fields directly. Requests
 * subscribe on an IO thread, deliver on the main thread, and are held in one CompositeDisposable
 * that is cleared in onCleared.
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

public class Mainactivitymodel  extends AndroidViewModel {

    private MutableLiveData<Apirequest> responseLiveData;

    private CompositeDisposable disposable = new CompositeDisposable();
    /**
     * Kept separate from responseLiveData, so the validity answer and the theme answer can arrive
     * in either order without replacing each other.
     */
    private MutableLiveData<Apirequest> responseAppValidity;
    public Mainactivitymodel(@NonNull Application application) {
        super(application);
    }

    public MutableLiveData<Apirequest> getData() {
        if (responseLiveData == null) {
            responseLiveData = new MutableLiveData<>();
        }
        return responseLiveData;
    }

    public MutableLiveData<Apirequest> getValidity() {
        if (responseAppValidity == null){
            responseAppValidity = new MutableLiveData<>();
        }
        return responseAppValidity;
    }

    //we have to get the theme setting....

    public void getThemeSetting(HashMap<String, String> params, Ced_NewLoader ced_newLoader) {


        // The loading value gets a null loader, while success and error get ced_newLoader. Its
        // first argument is params.toString(), which gives "{k=v}" for a one-entry map.
        GetDataService client = ((AnalyticsApplication) getApplication()).getDataService();
        disposable.add(client
                .themeSetting(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> responseLiveData.setValue(loading(params.toString(), null)))
                .subscribe(
                        element -> responseLiveData.setValue(success(element, ced_newLoader)),
                        error -> responseLiveData.setValue(Apirequest.error(error, ced_newLoader))
                )
        );
    }

    public void getAppValidity(Ced_NewLoader ced_newLoader) {


        // validtyCheck takes no parameters, so the loading value uses the literal "GET" where
        // other calls put a params string, again with a null loader.
        GetDataService client = ((AnalyticsApplication) getApplication()).getDataService();
        disposable.add(client
                .validtyCheck()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> responseAppValidity.setValue(loading("GET", null)))
                .subscribe(
                        element -> responseAppValidity.setValue(success(element, ced_newLoader)),
                        error -> responseAppValidity.setValue(Apirequest.error(error, ced_newLoader))
                )
        );
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // Disposing here ends both kinds of request at once.
        disposable.clear();
    }

}
