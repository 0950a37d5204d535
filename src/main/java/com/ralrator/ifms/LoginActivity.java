/*
 * Login screen: on start it asks the server for its Android version setting and offers an update
 * when the server is newer, and on the login button or the keyboard's done action it posts the
 * typed credentials. A successful login stores the user in UserSingle, saves the name and password
 * to shared preferences, opens MainActivity and finishes this screen. Both requests share one
 * progress dialog, which each response or error dismisses.
 */
package com.ralrator.ifms;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.ixvinor.util.DeviceUtil;
import com.ixvinor.util.ProgressUtil;
import com.ixvinor.util.StringUtil;
import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.SPStaticUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.ralrator.ifms.models.BaseResponseObject;
import com.ralrator.ifms.models.User;
import com.ralrator.ifms.models.UserSingle;
import com.ralrator.ifms.models.Version;
import com.ralrator.ifms.net.DataManager;
import com.ralrator.ifms.net.HttpSubscriber;
import com.ralrator.ifms.widget.UpdateDialog;

import rx.Observable;

/**
 * 登录页面
 */
public class LoginActivity extends Activity implements View.OnClickListener {
    private EditText loginName, password;
    private Dialog dialog;
    private AlertDialog alert;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        loginName = findViewById(R.id.et_login_name);
        password = findViewById(R.id.et_password);
        // Created before checkVersion below, which shows it at once.
        dialog = ProgressUtil.createDialog(this, "请稍候");
        findViewById(R.id.login).setOnClickListener(this);
        password.setOnEditorActionListener((v, actionId, event) -> {
            // Only the done action triggers login; other editor actions return false so the
            // default handling runs.
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                //输入后的相应操作
                login();
                KeyboardUtils.hideSoftInput(password);
                return true;
            }

            return false;
        });
        checkVersion();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login:
                login();
                break;
            default:
                break;
        }
    }

    /**
     * 进行登录
     */
    private void login() {
        JSONObject obj = new JSONObject();
        try {
            // The login name is trimmed but the password is sent as typed; the same values are
            // what get saved on success.
            obj.put("loginName", loginName.getText().toString().trim());
            obj.put("pwd", password.getText().toString());
            dialog.show();
            DataManager dataManager = new DataManager(this);
            Observable<String> observable = dataManager.loadPostJsonInfoWithJson("http://api.example/a/api/login/app/applogin", obj.toString());
            observable.subscribe(new HttpSubscriber<String>() {
                @Override
                public void onNext(String s) {
                    dialog.dismiss();
                    // The body is parsed as BaseResponseObject<User>; a nonzero code shows the
                    // server's msg and leaves the screen open.
                    BaseResponseObject<User> baseResponse = JSONObject.parseObject(s, new TypeReference<BaseResponseObject<User>>() {
                    });
                    if (baseResponse.getCode() == 0) {//成功
                        UserSingle.getInstance().setUser(baseResponse.getData());
                        // Stored through the SPUtils instance held by MyApplication rather than
                        // the default preferences file.
                        SPStaticUtils.put("loginName", loginName.getText().toString().trim(), MyApplication.getInstance().spUtils);
                        SPStaticUtils.put("password", password.getText().toString(), MyApplication.getInstance().spUtils);
                        startActivity(new Intent(LoginActivity.this, MainActivity.class));
                        // Finishing removes the login screen from the back stack, so back from
                        // MainActivity does not return here.
                        finish();
                    } else {
                        ToastUtils.showLong(baseResponse.getMsg());
                    }
                }

                @Override
                public void onError(Throwable e) {
                    // The base subscriber handles the error first; here only the dialog is closed,
                    // with no extra message.
                    super.onError(e);
                    dialog.dismiss();
                }
            });
        } catch (JSONException e) {
            // A failure while building the body is only logged, before the dialog is shown.
            e.printStackTrace();
        }
    }

    /**
     * 版本更新对话框
     */
    private void showVersionDialog(Version version) {
        UpdateDialog updateDialog = new UpdateDialog.Builder(this, version).create();
        updateDialog.show();
    }

    /**
     * 检查版本
     */
    private void checkVersion() {
        JSONObject json = new JSONObject();
        dialog.show();
        try {
            // The server is asked for the config entry under this key and replies with a Version
            // record.
            json.put("configKey", "sys.android.version");
            DataManager dataManager = new DataManager(this);
            Observable<String> observable = dataManager.loadPostJsonInfoWithJson("http://api.example/a/api/system/config/selectConfigByConfigKey", json.toString());
            observable.subscribe(new HttpSubscriber<String>() {
                @Override
                public void onNext(String s) {
                    dialog.dismiss();
                    BaseResponseObject<Version> baseResponse = JSONObject.parseObject(s, new TypeReference<BaseResponseObject<Version>>() {
                    });
                    if (baseResponse.getCode() == 0) {
                        int result = StringUtil.compareVersion(DeviceUtil.getLocalVersionName(LoginActivity.this), baseResponse.getData().getVersion());
                        // Only a negative comparison result opens the update dialog; zero or
                        // positive results do nothing.
                        if (result < 0) {//服务器版本较新
                            showVersionDialog(baseResponse.getData());
                        }
                    } else {
                        ToastUtils.showLong(baseResponse.getMsg());
                    }
                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    dialog.dismiss();
                    // Unlike login, a failed version check also shows the exception text.
                    ToastUtils.showLong(e.toString());
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
