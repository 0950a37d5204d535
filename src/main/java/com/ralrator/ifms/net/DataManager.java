/*
 * Wraps the Retrofit services built by HttpHelper so that screens receive server replies as raw
 * JSON strings through RxJava. Each request adds the current user's app token as a token header
 * when one exists, calls RemoteApi or UploadApi, and reads the response body into a String. The
 * load and upload methods first check connectivity; when offline, they emit a locally built JSON
 * string with status -1 instead of calling the network. Work runs on the IO scheduler and results
 * arrive on the Android main thread. Only the upload path checks the reply's status field and
 * turns a mismatch into an error.
 */
package com.ralrator.ifms.net;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.ralrator.ifms.models.User;
import com.ralrator.ifms.models.UserSingle;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class DataManager {
    /**
     * Created once in the constructor and reused for every call, so a base URL set through
     * setHttpBaseUrl applies to all later requests.
     */
    HttpHelper mHttpHelper;
    private Context mContext;

    public DataManager(Context context) {
        this.mContext = context;
        mHttpHelper = new HttpHelper(context);
    }

    public HttpHelper getHttpHelper() {
        return mHttpHelper;
    }

    /**
     * Does nothing if the helper is absent; otherwise it changes the base that relative request
     * URLs resolve against.
     */
    public void setHttpBaseUrl(String url) {
        if (mHttpHelper != null) mHttpHelper.setBaseUrl(url);
    }

    /**
     * paramList holds file parts, where each value is a local file path, and paramList1 holds
     * plain-text fields; either list may be null.
     */
    public Observable<String> uploadFileWithDataBack(String url, ArrayList<UploadParam> paramList, ArrayList<UploadParam> paramList1) {
        // A LinkedHashMap keeps insertion order, so the file parts go out before the text parts
        // and each group stays in list order.
        LinkedHashMap<String, RequestBody> maps = new LinkedHashMap<>();
        Observable<String> observable;
        Map<String, String> headMap = new HashMap<>(16);
        // The token header is added only when a user is logged in and has a token; otherwise the
        // request goes out without it.
        User user = UserSingle.getInstance().getUser();
        if (user != null && user.getAppToken() != null) {
            headMap.put("token", user.getAppToken());
        }
        if (paramList != null) {
            for (UploadParam param : paramList) {
                File file = new File(param.value);
                RequestBody body1 = RequestBody.create(MediaType.parse(getContentType(file)), file);
                maps.put(param.key + "\"; filename=\"" + FileUtil.getUrlFileName(file.getAbsolutePath()), new UploadRequestBody(body1));
            }
        }
        if (paramList1 != null) {
            for (UploadParam param : paramList1) {
                // Text values are sent as text/plain parts whose part name is the plain key.
                RequestBody body = RequestBody.create(MediaType.parse("text/plain"), param.value);
                maps.put(param.key, body);
            }
        }
        // When offline, a ready-made reply with status -1 and a network-unavailable message is
        // emitted instead of a request, so the stream below still produces one value.
        if (!NetworkUtil.isNetworkConnected(mContext)) {
            HttpResult hr = new HttpResult();
            hr.status = -1;
            hr.msg = "当前网络不可用，请检查网络";
            String s = JSONObject.toJSONString(hr);
            observable = Observable.just(s);
        } else {
            // The response body is read fully into a String inside flatMap, which runs on the IO
            // scheduler set in handleDataBack.
            observable = mHttpHelper.getApi(UploadApi.class).uploadFile(url, headMap, maps)
                    .flatMap(responseBody -> {
                        try {
                            return Observable.just(responseBody.string());
                        } catch (IOException e) {
                            e.printStackTrace();
                            // Reading the body can fail on I/O. Rethrowing the failure unchecked
                            // lets it leave the lambda and reach the subscriber's onError.
                            throw new RuntimeException("IOException when convert Response Body to String");
                        }
                    });
        }
        // Status 0 is treated as success. Because the offline reply carries status -1, the offline
        // case ends in an error here rather than a value.
        return handleDataBack(observable, 0);
    }

    /**
     * Parses each reply, fails the stream when its status differs from the given one, and applies
     * the schedulers. The shared HttpSubscriber then shows the server message.
     */
    private Observable <String> handleDataBack(Observable <String> observable, int status) {
        return observable
                .flatMap(new Func1 <String, Observable <String>>() {
                    @Override
                    public Observable <String> call(String s) {
                        HttpResult hr = new HttpResult();
                        try {
                            // A reply such as {"status":1,"msg":"x"} checked against status 0
                            // throws HttpErrorException(1, "x"). The exception is not caught
                            // below, so it ends the stream through onError.
                            JSONObject jo = JSON.parseObject(s);
                            hr.status = jo.getInteger("status");
                            hr.msg = jo.getString("msg");
                            if (hr.status != status) {
                                throw new HttpErrorException(hr.status, hr.msg);
                            } else {
                                hr.response = jo.getString("data");
                            }
                        } catch (JSONException e) {
                            // A body that is not valid JSON only logs the parse error, and the
                            // original string is still emitted.
                            e.printStackTrace();
                        }
                        // The raw reply string is passed on unchanged, not the HttpResult built
                        // above.
                        return Observable.just(s);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * An empty or null file type gives application/octet-stream. Any other type gets an image/
     * prefix, for example png gives image/png.
     */
    private String getContentType(File f) {
        String ex = FileUtil.getFileType(f.getAbsolutePath());
        if (ex == null || "".equals(ex)) {
            return "application/octet-stream";
        } else {
            return "image/" + ex;
        }
    }

    /**
     * Sends the JSON through RemoteApi's header-and-body POST overload. No connectivity check or
     * scheduler is applied here; the load methods add those.
     */
    public Observable <String> postString(String url, String json) {
        RequestBody body = RequestBody.create(MediaType.parse("Content-Type, application/json"), json);
        Map <String, String> map = new HashMap <>(16);
        map.put("Content-Type", "application/json");
        map.put("Accept", "application/json");
        User user = UserSingle.getInstance().getUser();
        if (user != null && user.getAppToken() != null) {
            map.put("token", user.getAppToken());
        }
        return mHttpHelper.getApi(RemoteApi.class).postString(url, map, body)
                .flatMap(responseBody -> {
                    try {
                        return Observable.just(responseBody.string());
                    } catch (IOException e) {
                        e.printStackTrace();
                        throw new RuntimeException("IOException when convert Response Body to String");
                    }
                });
    }

    /**
     * Unlike the upload path, the offline reply here is emitted as a normal value, so subscribers
     * must inspect its status field themselves.
     */
    public Observable <String> loadPostJsonInfoWithJson(String url, String jsonString) {
        Observable <String> observable;
        if (!NetworkUtil.isNetworkConnected(mContext)) {
            HttpResult hr = new HttpResult();
            hr.status = -1;
            hr.msg = "当前网络不可用，请检查网络";
            String s = JSONObject.toJSONString(hr);
            observable = Observable.just(s);
        } else {
            observable = postString(url, jsonString).doOnNext(res -> {
            });
        }
        // subscribeOn moves the request and body reading to IO threads, and observeOn delivers
        // onNext and onError on the main thread for UI updates.
        return observable
                .flatMap(s -> Observable.just(s))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Same flow as loadPostJsonInfoWithJson, but it posts an empty string as the body.
     */
    public Observable <String> loadPostJsonInfo(String url) {
        Observable <String> observable;
        if (!NetworkUtil.isNetworkConnected(mContext)) {
            HttpResult hr = new HttpResult();
            hr.status = -1;
            hr.msg = "当前网络不可用，请检查网络";
            String s = JSONObject.toJSONString(hr);
            observable = Observable.just(s);
        } else {
            observable = postString(url, "").doOnNext(res -> {
            });
        }
        return observable
                .flatMap(s -> Observable.just(s))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * args become URL query parameters through QueryMap. The JSON content headers are still sent,
     * although a GET carries no body.
     */
    public Observable <String> getString(String url, Map <String, Object> args) {
        Map <String, String> map = new HashMap <>(16);
        map.put("Content-Type", "application/json");
        map.put("Accept", "application/json");
        User user = UserSingle.getInstance().getUser();
        if (user != null && user.getAppToken() != null) {
            map.put("token", user.getAppToken());
        }
        return mHttpHelper.getApi(RemoteApi.class).getString(url, map, args)
                .flatMap(responseBody -> {
                    try {
                        return Observable.just(responseBody.string());
                    } catch (IOException e) {
                        e.printStackTrace();
                        throw new RuntimeException("IOException when convert Response Body to String");
                    }
                });
    }

    /**
     * Offline, it emits the status -1 reply as a value; online, it issues the GET, with the same
     * threading as the POST loaders.
     */
    public Observable <String> loadGetJsonInfoWithJson(String url, Map <String, Object> args) {
        Observable <String> observable;
        if (!NetworkUtil.isNetworkConnected(mContext)) {
            HttpResult hr = new HttpResult();
            hr.status = -1;
            hr.msg = "当前网络不可用，请检查网络";
            String s = JSONObject.toJSONString(hr);
            observable = Observable.just(s);
        } else {
            observable = getString(url, args).doOnNext(res -> {
            });
        }
        return observable
                .flatMap(s -> Observable.just(s))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
