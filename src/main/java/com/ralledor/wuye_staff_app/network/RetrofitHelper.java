/*
 * Builds one shared Retrofit client with RxJava 2 call adapters and Gson conversion, and creates
 * service implementations from it.
 */
package com.ralledor.wuye_staff_app.network;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitHelper {

    private static final String BASE_URL = "http://203.0.113.75:8080/api/";

    private static final Retrofit retrofit = new Retrofit.Builder()
            .baseUrl(BASE_URL)
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .addConverterFactory(GsonConverterFactory.create())
            .build();

    public static <T> T create(Class<T> service) {
        // Relative paths such as checkUpdate resolve against BASE_URL, while a full URL passed
        // through @Url, as download takes, replaces it.
        return retrofit.create(service);
    }
}
