/*
 * Retrofit service definitions that return raw response bodies as RxJava Observables, with each
 * call taking its URL as an argument through @Url. The GET sends a header map and query
 * parameters. Of the two POST forms, one sends form-encoded fields and the other sends headers
 * plus a prebuilt body, which is the form DataManager uses.
 */
package com.ralrator.ifms.net;

import java.util.Map;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.http.Body;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

import rx.Observable;

/**
 * Retrofit 接口定义类
 */
public interface RemoteApi {
    String end_point = "http://203.0.113.10:8025";

    @GET
    Observable <ResponseBody> getString(@Url String url, @HeaderMap Map <String, String> headMap, @QueryMap Map <String, Object> paraMap);

    @FormUrlEncoded
    @POST
    Observable<ResponseBody> postString(@Url String url, @FieldMap Map<String, String> map);

    @POST
    Observable<ResponseBody> postString(@Url String url, @HeaderMap Map <String, String> headMap, @Body RequestBody body);
}
