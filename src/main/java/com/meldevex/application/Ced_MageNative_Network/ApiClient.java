package com.meldevex.application.Ced_MageNative_Network;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit client here, since Urls is package-private. The system property store.url
 * points the app at another server; Urls.Baseurl is the default.
 */
public class ApiClient {

    public static GetDataService create() {
        return new Retrofit.Builder()
                .baseUrl(System.getProperty("store.url", Urls.Baseurl))
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(GetDataService.class);
    }
}
