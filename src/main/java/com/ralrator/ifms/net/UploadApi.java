/*
 * Retrofit service for multipart uploads. The caller passes the full URL, the extra headers, and a
 * map whose keys become part names and whose values become part bodies.
 */
package com.ralrator.ifms.net;

import java.util.Map;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.http.HeaderMap;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PartMap;
import retrofit2.http.Url;

import rx.Observable;

public interface UploadApi {

    String end_point = "http://203.0.113.11:8191/";

    @Multipart
    @POST()
    Observable<ResponseBody> uploadFile(@Url String url, @HeaderMap Map<String, String> headerMap, @PartMap Map<String, RequestBody> map);
}
