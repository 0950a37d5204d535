/*
 * Runs a two-step password change for the user held in UserSingle. check() posts the typed old
 * password to the checkPassword endpoint. A response code of 0 hides the old-password panel and
 * shows the new-password panel. notifyPwd() posts the new password to changePwd only when it
 * equals the confirmation field. On success it clears the user, blanks the stored password and
 * starts LoginActivity in a fresh task. One progress dialog is shared by both requests: it is
 * shown before each post and dismissed in both onNext and onError.
 */
package com.ralrator.ifms;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.ixvinor.util.ProgressUtil;
import com.ixvinor.util.SharedPreferencesUtil;
import com.blankj.utilcode.util.ToastUtils;
import com.ralrator.ifms.models.BaseResponseObject;
import com.ralrator.ifms.models.User;
import com.ralrator.ifms.models.UserSingle;
import com.ralrator.ifms.net.DataManager;
import com.ralrator.ifms.net.HttpSubscriber;

import rx.Observable;

public class NotifyPwdActivity extends BaseActivity implements View.OnClickListener {

    private Dialog dialog;
    private EditText et_old_password;
    private EditText et_new_password;
    private EditText ed_ok_password;
    private TextView loginName;
    /**
     * Read once in initView; only its loginName is used, for the label and for both request
     * bodies.
     */
    private User user;
    private LinearLayout new_password;
    private LinearLayout old_password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notify_pwd);
        setCustomActionBar();
        setTitle("修改密码");
        initView();
    }

    private void initView() {
        // add and scan belong to the action bar set up by setCustomActionBar, which onCreate calls
        // before initView.
        add.setVisibility(View.INVISIBLE);
        scan.setVisibility(View.INVISIBLE);
        dialog = ProgressUtil.createDialog(this, "请稍候...");
        user = UserSingle.getInstance().getUser();
        loginName = findViewById(R.id.loginName);
        et_old_password = findViewById(R.id.et_old_password);
        et_new_password = findViewById(R.id.et_new_password);
        ed_ok_password = findViewById(R.id.ed_ok_password);
        old_password = findViewById(R.id.old_password);
        new_password = findViewById(R.id.new_password);
        findViewById(R.id.notify).setOnClickListener(this);
        findViewById(R.id.check).setOnClickListener(this);

        loginName.setText(user.getLoginName());
    }

    /**
     * Step one: the old password is checked on the server before the new-password fields are
     * revealed.
     */
    private void check() {
        String s_old_password = et_old_password.getText().toString();
        JSONObject obj = new JSONObject();
        dialog.show();
        try {
            obj.put("loginName", user.getLoginName());
            obj.put("password", s_old_password);
            DataManager dataManager = new DataManager(this);
            Observable<String> observable = dataManager.loadPostJsonInfoWithJson(Server.API+"api/system/user/checkPassword",
                    obj.toString());
            observable.subscribe(new HttpSubscriber<String>() {
                @Override
                public void onNext(String s) {
                    dialog.dismiss();
                    // This parsed response is a local that shadows the user field; the field
                    // itself is not changed.
                    BaseResponseObject<User> user = JSONObject.parseObject(s, new TypeReference<BaseResponseObject<User>>() {
                    });
                    // Only code 0 switches panels; any other code leaves the old-password panel
                    // visible. The server message is toasted in both cases.
                    if (user.getCode() == 0) {
                       new_password.setVisibility(View.VISIBLE);
                       old_password.setVisibility(View.GONE);
                    }
                    ToastUtils.showLong(user.getMsg());
                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    dialog.dismiss();
                    // Shows the raw exception text, for example a connection error's class and
                    // message.
                    ToastUtils.showLong(e.toString());
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.check:
                check();
                break;
            case R.id.notify:
                notifyPwd();
                break;
        }
    }

    private void notifyPwd() {
        String s_new_password = et_new_password.getText().toString();
        String s_ok_password = ed_ok_password.getText().toString();
        // An exact string comparison: "abc" and "abc " differ and stop here, while two empty
        // fields match and go on to the request.
        if (!s_new_password.equals(s_ok_password)){
            ToastUtils.showLong("两次密码输入不一致");
            return;
        }
        dialog.show();
        JSONObject obj = new JSONObject();
        try {
            obj.put("loginName", user.getLoginName());
            // Only loginName and the new password are sent; the old password checked earlier is
            // not included.
            obj.put("password", s_new_password);
            DataManager dataManager = new DataManager(this);
            Observable<String> observable = dataManager.loadPostJsonInfoWithJson(Server.API+"api/system/user/changePwd",
                    obj.toString());
            observable.subscribe(new HttpSubscriber<String>() {
                @Override
                public void onNext(String s) {
                    dialog.dismiss();
                    BaseResponseObject<User> user = JSONObject.parseObject(s, new TypeReference<BaseResponseObject<User>>() {
                    });
                    if (user.getCode() == 0) {
                        // Clears the cached user and blanks the password saved through
                        // SharedPreferencesUtil before the login screen opens.
                        UserSingle.getInstance().clear();
                        SharedPreferencesUtil.set(NotifyPwdActivity.this,"password","");
                        Intent intent = new Intent(NotifyPwdActivity.this, LoginActivity.class);
                        // CLEAR_TASK together with NEW_TASK removes the existing activities, so
                        // Back cannot return to screens of the old session.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                    ToastUtils.showLong(user.getMsg());
                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    dialog.dismiss();
                    ToastUtils.showLong(e.toString());
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
