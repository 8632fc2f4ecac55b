/*
 * Retrofit endpoints returned as RxJava Observables: one asks the server whether a newer wgt
 * exists for an app id and version code, the other downloads a file from any URL.
 */
package com.ralledor.wuye_staff_app.network;

import io.reactivex.Observable;

import okhttp3.ResponseBody;

import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface ApiService {

    /**
     * 该小程序是否有比该版本号更新的wgt
     * */
    @GET("checkUpdate")
    Observable<Boolean> checkUpdate(@Query("appId") String appId, @Query("code") int code);

    @Streaming
    @GET
    Observable<ResponseBody> download(@Url String url);
}
