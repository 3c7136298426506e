/*
 * Wraps the state of one server call as LOADING, SUCCESS or ERROR together with the parsed JSON
 * body or the failure. The factory methods also drive an optional Ced_NewLoader: loading shows it,
 * while success and error dismiss it only when it is showing. The private constructor leaves the
 * three factories as the only way to build an instance.
 */
package com.meldevex.application.Ced_MageNative_Network;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.JsonElement;
import com.meldevex.application.Ced_MageNative_Activity.Ced_NewLoader;

public class Apirequest {


    public Status status;

    @Nullable
    public JsonElement data;

    @Nullable
    public Throwable error;

    private Apirequest(Status status, @Nullable JsonElement data, @Nullable Throwable error) {
        this.status = status;
        this.data = data;
        this.error = error;
    }

    public enum Status
    {
        LOADING,
        SUCCESS,
        ERROR
    }

    /**
     * The string is only logged, so a LOADING result carries neither data nor error.
     */
    public static Apirequest loading(@NonNull String data, Ced_NewLoader loader) {
        Log.i("response",data);

        if (loader!=null){
            loader.show();
        }
        return new Apirequest(Status.LOADING, null, null);

    }

    public static Apirequest success(@NonNull JsonElement data, Ced_NewLoader loader) {
        if (loader!=null && loader.isShowing()){
            loader.dismiss();

        }
        Log.i("response",data.toString());
        return new Apirequest(Status.SUCCESS, data, null);
    }

    public static Apirequest error(@NonNull Throwable error, Ced_NewLoader loader) {
        if (loader!=null && loader.isShowing()){
            loader.dismiss();

        }
        // getMessage may return null, which String.valueOf turns into the text "null" instead of
        // failing.
        Log.i("response", String.valueOf(error.getMessage()));
        return new Apirequest(Status.ERROR, null, error);
    }

}
