/*
 * Runs the shipping-change and checkout requests, and each feeds its own LiveData of Apirequest
 * with a loading state followed by success or error. getResponseShipping() pairs with
 * changeShipping and getResponseCheckout() pairs with userCheckcout. Each getter creates its
 * LiveData on first use and has to be called before its request, because the request lambdas use
 * the fields directly. Both calls subscribe on an IO thread, deliver on the main thread, and share
 * a CompositeDisposable that is cleared in onCleared.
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

public class PaymentMethod extends AndroidViewModel {
    private MutableLiveData<Apirequest> responseShipping;
    /**
     * Separate from responseShipping, so a checkout outcome and a shipping outcome never reach the
     * same observer.
     */
    private MutableLiveData<Apirequest> responseCheckout;
    private CompositeDisposable disposable = new CompositeDisposable();

    public PaymentMethod(@NonNull Application application) {
        super(application);
    }

    public MutableLiveData<Apirequest> getResponseShipping() {
        if (responseShipping == null) {
            responseShipping = new MutableLiveData<>();
        }
        return responseShipping;
    }

    public MutableLiveData<Apirequest> getResponseCheckout() {
        if (responseCheckout == null) {
            responseCheckout = new MutableLiveData<>();
        }
        return responseCheckout;
    }

    /**
     * The loading value is built from params.toString(), which gives "{k=v}" for a one-entry map.
     * The loading step runs on the calling thread, which must be the main thread for setValue.
     */
    public void changeShipping(HashMap<String, String> params, Ced_NewLoader ced_newLoader) {
        GetDataService client = ((AnalyticsApplication) getApplication()).getDataService();
        disposable.add(client
                .changeShipping(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> responseShipping.setValue(loading(params.toString(), ced_newLoader)))
                .subscribe(
                        element -> responseShipping.setValue(success(element, ced_newLoader)),
                        error -> responseShipping.setValue(Apirequest.error(error, ced_newLoader))
                )
        );

    }

    /**
     * Calling this twice sends two checkout requests, and both results are written to
     * responseCheckout as they arrive.
     */
    public void userCheckcout(HashMap<String, String> params, Ced_NewLoader ced_newLoader) {
        GetDataService client = ((AnalyticsApplication) getApplication()).getDataService();
        disposable.add(client
                .checkout(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> responseCheckout.setValue(loading(params.toString(), ced_newLoader)))
                .subscribe(
                        element -> responseCheckout.setValue(success(element, ced_newLoader)),
                        error -> responseCheckout.setValue(Apirequest.error(error, ced_newLoader))
                )
        );
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // Disposes any shipping or checkout call still pending.
        disposable.clear();
    }

}
