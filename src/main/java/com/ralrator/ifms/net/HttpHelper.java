/*
 * Builds Retrofit API proxies that share one static OkHttpClient, with fixed timeouts and an
 * RxJava call adapter. Each getApi call builds a fresh Retrofit from the current baseUrl, so
 * setBaseUrl must be called before getApi to take effect.
 */
package com.ralrator.ifms.net;

import android.content.Context;

import com.ralrator.ifms.Server;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;

/**
 * Retrofit 客户端：OkHttp + RxJava 适配器。接口方法都带完整的 @Url，基地址只是 Retrofit 的必填项。
 */
public class HttpHelper {
    /**
     * Connect waits up to 15 seconds, and reads and writes up to 30 seconds each.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .build();

    private String baseUrl = Server.API;

    public HttpHelper(Context context) {
    }

    public void setBaseUrl(String url) {
        this.baseUrl = url;
    }

    public <T> T getApi(Class<T> api) {
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(CLIENT)
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build()
                .create(api);
    }
}
