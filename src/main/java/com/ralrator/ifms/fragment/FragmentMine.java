/*
 * Shows the signed-in user's name, login name and department plus the app version, and wires three
 * menu rows: change password, log out and switch user. The user data is read once from the
 * UserSingle instance when the views are set up. Logging out and switching user both clear that
 * instance, blank the stored password and restart at LoginActivity in a fresh task; logging out
 * asks for confirmation first. A separate server sign-off path posts the user id and does the same
 * local cleanup only when the server answers with code 0.
 */
package com.ralrator.ifms.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.SPStaticUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.ralrator.ifms.LoginActivity;
import com.ralrator.ifms.MyApplication;
import com.ralrator.ifms.NotifyPwdActivity;
import com.ralrator.ifms.R;
import com.ralrator.ifms.customview.MenuItemView;
import com.ralrator.ifms.models.BaseResponse;
import com.ralrator.ifms.models.User;
import com.ralrator.ifms.models.UserSingle;
import com.ralrator.ifms.net.DataManager;
import com.ralrator.ifms.net.HttpSubscriber;

import rx.Observable;

public class FragmentMine extends Fragment {
    private TextView userName;
    private TextView userId;
    private TextView job;
    private TextView version;
    /**
     * Taken once in initView, so later changes to UserSingle are not shown until the views are set
     * up again.
     */
    private User user;
    private MenuItemView changePassword, logout, switch_user;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mine, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
    }

    private void initView() {
        user = UserSingle.getInstance().getUser();
        userName = getActivity().findViewById(R.id.user_name);
        userId = getActivity().findViewById(R.id.user_id);
        job = getActivity().findViewById(R.id.job);
        // isTrimEmpty treats null and whitespace-only values alike, so a name of null or "  " is
        // displayed as an empty string.
        userName.setText(StringUtils.isTrimEmpty(user.getUserName()) ? "" : user.getUserName());
        userId.setText(StringUtils.isTrimEmpty(user.getLoginName()) ? "" : user.getLoginName());
        job.setText(StringUtils.isTrimEmpty(user.getDeptName()) ? "" : user.getDeptName());
        version = getActivity().findViewById(R.id.version);
        version.setText("版本: " + AppUtils.getAppVersionName());

        changePassword = getActivity().findViewById(R.id.menu_change_password);
        logout = getActivity().findViewById(R.id.menu_logout);
        switch_user = getActivity().findViewById(R.id.menu_switch_user);

        changePassword.setItemClickListener(text -> startActivity(new Intent(getActivity(), NotifyPwdActivity.class)));

        FragmentMine mine = this;
        logout.setItemClickListener(text -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(mine.getActivity());
            // Not cancelable, so the dialog closes only through a button; the cancel button has a
            // null listener and just dismisses it.
            builder.setMessage("退出登录吗？").setCancelable(false)
                    .setPositiveButton("确认", (dialog, id) -> {
                        UserSingle.getInstance().clear();
                        // Overwriting the saved password with an empty string in the app's
                        // preference store keeps it from being reused at the next login.
                        SPStaticUtils.put("password", "", MyApplication.getInstance().spUtils);
                        Intent intent = new Intent(mine.getActivity(), LoginActivity.class);
                        // CLEAR_TASK together with NEW_TASK drops every activity in the current
                        // task, so back cannot return to this screen.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mine.startActivity(intent);
                    }).setNegativeButton("取消", null);
            AlertDialog alert = builder.create();
            alert.show();
        });

        // Same cleanup as a confirmed logout, but it runs at once with no dialog.
        switch_user.setItemClickListener(text -> {
            UserSingle.getInstance().clear();
            SPStaticUtils.put("password", "", MyApplication.getInstance().spUtils);
            Intent intent = new Intent(mine.getActivity(), LoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mine.startActivity(intent);
        });
    }

    /**
     * Posts {"userId": id} as JSON to the sign-off endpoint; the local session is cleared only on
     * a code 0 reply, otherwise the server's message is shown and the user stays signed in.
     */
    private void logout() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("userId", Long.valueOf(user.getUserId()));
            DataManager dataManager = new DataManager(getActivity());
            Observable<String> observable = dataManager.loadPostJsonInfoWithJson("http://ifms.example/a/api/system/user/downLine", obj.toString());
            observable.subscribe(new HttpSubscriber<String>() {
                @Override
                public void onNext(String s) {
                    BaseResponse baseResponse = JSONObject.parseObject(s, BaseResponse.class);
                    if (baseResponse.getCode() == 0) {
                        //退出账号
                        UserSingle.getInstance().clear();
                        SPStaticUtils.put("password", "", MyApplication.getInstance().spUtils);
                        Intent intent = new Intent(getActivity(), LoginActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    } else {
                        ToastUtils.showLong(baseResponse.getMsg());
                    }
                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    // Network or parsing failures show the exception text in a long toast after
                    // the base subscriber's own handling.
                    ToastUtils.showLong(e.toString());
                }
            });
        } catch (JSONException e) {
            // If building the request body throws a JSONException, it is only printed and no
            // request is sent.
            e.printStackTrace();
        }
    }
}
