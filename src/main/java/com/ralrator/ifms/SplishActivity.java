/*
 * Shows a full-screen splash and then tries an automatic login with saved credentials. A
 * background thread sleeps two seconds and posts a message to a main-thread Handler, which calls
 * login(). login() reads loginName and password from the application's SPUtils store. If either is
 * empty, it goes straight to LoginActivity; otherwise it posts them to the applogin endpoint. A
 * success stores the user in UserSingle and opens MainActivity; a non-zero code or a request error
 * falls back to LoginActivity. Both paths finish the splash.
 */
package com.ralrator.ifms;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.blankj.utilcode.util.SPStaticUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.ralrator.ifms.models.BaseResponseObject;
import com.ralrator.ifms.models.User;
import com.ralrator.ifms.models.UserSingle;
import com.ralrator.ifms.net.DataManager;
import com.ralrator.ifms.net.HttpSubscriber;

import rx.Observable;

public class SplishActivity extends Activity {

    /**
     * Created on the main thread with the no-argument constructor, so login() runs on the UI
     * thread. Any message triggers it and its what value is not checked.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            login();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splish);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                      WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // 启动页停留 2 秒后尝试自动登录
        new Thread(() -> {
            try {
                // If the sleep is interrupted, the message is still sent, just earlier.
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // 101 is only a message code; handleMessage does not read it.
            mHandler.sendEmptyMessage(101);
        }).start();
    }

    private void login(){
        String loginName = SPStaticUtils.getString("loginName", MyApplication.getInstance().spUtils);
        String password = SPStaticUtils.getString("password",MyApplication.getInstance().spUtils);
        // Missing credentials skip the network request entirely.
        if (loginName.equals("") || password.equals("") ){
            failed();
            return;
        }
        JSONObject obj = new JSONObject();
        try {
            obj.put("loginName", loginName);
            // This endpoint takes the password under the key "pwd", while the password-change
            // requests use "password".
            obj.put("pwd", password);
            DataManager dataManager = new DataManager (this);
            Observable<String> observable = dataManager.loadPostJsonInfoWithJson(Server.API+"api/login/app/applogin", obj.toString());
            observable.subscribe(new HttpSubscriber<String>() {
                @Override
                public void onNext(String s) {
                    BaseResponseObject<User> user = JSONObject.parseObject(s, new TypeReference<BaseResponseObject<User>>(){});
                    if (user.getCode() == 0) {
                        //登录成功
                        UserSingle.getInstance().setUser(user.getData());
                        startActivity(new Intent(SplishActivity.this,MainActivity.class));
                        finish();
                    }else {
                        ToastUtils.showLong(user.getMsg());
                        // Shows the server's message and then falls back to manual login.
                        failed();
                    }
                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    // Network or parse failures also fall back to LoginActivity.
                    failed();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private void failed() {
        // finish() follows so the splash is not left in the back stack.
        startActivity(new Intent(this,LoginActivity.class));
        finish();
    }

}
