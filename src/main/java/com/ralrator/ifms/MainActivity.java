/*
 * Home screen reached after login: a bottom navigation bar switches between three fragments,
 * notifications, work center and mine, which are added once and then shown or hidden rather than
 * replaced. Four scan helpers hand their strings to dispose, which routes codes starting with RK
 * to the stock-in screen and CK to the stock-out screen. Each resume starts a version check whose
 * subscription is cancelled on pause, and back pressed twice within two seconds exits the process.
 */
package com.ralrator.ifms;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.ixvinor.util.DeviceUtil;
import com.ixvinor.util.ProgressUtil;
import com.ixvinor.util.StringUtil;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.ralrator.ifms.fragment.FragmentMine;
import com.ralrator.ifms.fragment.FragmentNotification;
import com.ralrator.ifms.fragment.FragmentWorkCenter;
import com.ralrator.ifms.models.BaseResponseObject;
import com.ralrator.ifms.models.Version;
import com.ralrator.ifms.net.DataManager;
import com.ralrator.ifms.net.HttpSubscriber;
import com.ralrator.ifms.stockManage.StockInWorkActivity;
import com.ralrator.ifms.stockOutManage.StockOutWorkActivity;
import com.ralrator.ifms.utils.BarCodeUtils;
import com.ralrator.ifms.utils.BottomNavigationViewHelper;
import com.ralrator.ifms.utils.OverallFinal;
import com.ralrator.ifms.utils.ScanUtils;
import com.ralrator.ifms.utils.ScanUtilsSeuic;
import com.ralrator.ifms.utils.ScanUtilsY;
import com.ralrator.ifms.utils.T;
import com.ralrator.ifms.widget.UpdateDialog;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscription;

public class MainActivity extends BaseActivity {
    /**
     * Tags indexed like mFragments, used to find the same fragment instances again after the
     * activity is recreated.
     */
    private static final String[] FRAGMENT_TAGS = {"fragment_notification", "fragment_workcenter", "fragment_mine"};
    private BottomNavigationView mBottomNavigationView;
    /**
     * Index into mFragments of the fragment currently shown; saved under PRE across recreation.
     */
    private int lastIndex;
    private String PRE = "PREPOS";
    List<Fragment> mFragments;//通知，工作中心，我的
    private long mExitTime;
    private BarCodeUtils barCodeUtils;
    private ScanUtils scanUtils;
    private ScanUtilsY scanUtilsY;
    private ScanUtilsSeuic scanUtilsSeuic;
    private Dialog dialog;
    private Subscription versionSubscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setCustomActionBar();
        back.setVisibility(View.INVISIBLE);
        scan.setVisibility(View.INVISIBLE);
        add.setVisibility(View.INVISIBLE);
        initBottomNavigation();
        if (savedInstanceState == null) {
            lastIndex = 0;
            initData();
        } else {
            // After recreation lastIndex holds the fragment that was visible, which
            // setFragmentPosition(1) hides before showing the work center, so the work center is
            // always shown after a rebuild.
            lastIndex = savedInstanceState.getInt(PRE);
            mFragments = new ArrayList<>();
            //重建，还原fragment实例
            Fragment notification = getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAGS[0]);
            Fragment workCenter = getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAGS[1]);
            Fragment mine = getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAGS[2]);
            // Missing tags fall back to new instances, which setFragmentPosition adds only when
            // they become visible.
            mFragments.add(notification != null ? notification : new FragmentNotification());
            mFragments.add(workCenter != null ? workCenter : new FragmentWorkCenter());
            mFragments.add(mine != null ? mine : new FragmentMine());
            setFragmentPosition(1);
        }
        barCodeUtils = new BarCodeUtils();
        // All four helpers report to the same dispose method; they are resumed in onResume and
        // paused or torn down in onPause.
        barCodeUtils.registerScanListener(this, this::dispose);
        scanUtils = new ScanUtils(this, this::dispose);
        scanUtilsY = new ScanUtilsY(this, this::dispose);
        scanUtilsSeuic = new ScanUtilsSeuic(this, this::dispose);
        dialog = ProgressUtil.createDialog(this, "请稍候");
    }

    private void dispose(String str) {
        // Blank or whitespace-only strings are ignored.
        if (!StringUtils.isTrimEmpty(str)) {
            ToastUtils.showLong(str);
            T.d("dispose:"+str);
            checkStatus(str);
        }
    }

    /**
     * 入库出库检查
     * @param id
     */
    private void checkStatus(String id) {
        // Starting from an empty string means a null or empty id fails the length check below.
        String str="";
        if(!StringUtils.isEmpty(id)) {
            str=id.replaceAll("\n", "");
        }
        // A bare prefix such as "RK" is too short and shows the error.
        if(str.length()<=2){
            ToastUtils.showLong("二维码内容出错");
            return;
        }
        // Newlines were removed above, so "RK01\n" becomes "RK01" and its first two characters
        // select the stock-in screen; any other prefix falls through without a message.
        switch (str.substring(0,2)){
            case "RK":
                // The flag is set to "1" on OverallFinal before the screen opens; the full code,
                // prefix included, goes as the id extra.
                OverallFinal.getInstance().setRkHome("1");
                startActivity(new Intent(MainActivity.this, StockInWorkActivity.class).putExtra("id",str));
                break;
            case "CK":
                OverallFinal.getInstance().setCkHome("1");
                startActivity(new Intent(MainActivity.this, StockOutWorkActivity.class).putExtra("id",str));
                break;
        }
    }

    private void initData() {
        mFragments = new ArrayList<>();
        mFragments.add(new FragmentNotification());
        mFragments.add(new FragmentWorkCenter());
        mFragments.add(new FragmentMine());
        setFragmentPosition(1);
    }

    public void initBottomNavigation() {
        mBottomNavigationView = findViewById(R.id.navigation);
        // Set before the listener below is attached, so this selection does not switch fragments;
        // it matches position 1, which onCreate shows.
        mBottomNavigationView.setSelectedItemId(R.id.navigation_workcenter);//设置默认的选中项
        BottomNavigationViewHelper.disableShiftMode(mBottomNavigationView);//禁止底部导航栏的shift模式
        mBottomNavigationView.setOnNavigationItemSelectedListener(item -> {
            switch (item.getItemId()) {
                case R.id.navigation_notifications:
                    setFragmentPosition(0);
                    break;
                case R.id.navigation_workcenter:
                    setFragmentPosition(1);
                    break;
                case R.id.navigation_mine:
                    setFragmentPosition(2);
                    break;
            }
            return true;
        });
    }

    private void setFragmentPosition(int position) {
        // Hides the previous fragment and shows the chosen one in a single transaction; when
        // position equals lastIndex the hide is undone by the show.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment currentFragment = mFragments.get(position);
        Fragment lastFragment = mFragments.get(lastIndex);
        lastIndex = position;
        ft.hide(lastFragment);
        // A fragment not yet added is first removed in its own committed transaction, then added
        // to the container under its tag so it can be found after recreation.
        if (!currentFragment.isAdded()) {
            getSupportFragmentManager().beginTransaction().remove(currentFragment).commit();
            ft.add(R.id.ll_fragment_container, currentFragment, FRAGMENT_TAGS[position]);
        }
        ft.show(currentFragment);
        // Allowing state loss keeps the commit from throwing if a navigation tap arrives after
        // state has been saved.
        ft.commitAllowingStateLoss();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The first back press only shows a hint and stamps the time; a second one within 2000
            // ms ends the process with System.exit. Returning true skips the default back handling
            // in both cases.
            if ((System.currentTimeMillis() - mExitTime) > 2000) {
                //如果两次按键时间间隔大于2000毫秒，则不退出
                ToastUtils.showLong("再按一次退出程序");
                //将系统当前的时间赋值给exitTime
                mExitTime = System.currentTimeMillis();
            } else {
                System.exit(0);//否则退出程序
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the visible index so onCreate can read it back from the same key.
        outState.putInt(PRE, lastIndex);
    }

    @Override
    protected void onResume() {
        super.onResume();
        barCodeUtils.onResume();
        scanUtils.resume();
        scanUtilsY.resume();
        scanUtilsSeuic.onResume();
        // The check runs on every resume, not just at creation, and shows the progress dialog each
        // time.
        checkVersion();
    }

    @Override
    protected void onPause() {
        super.onPause();
        barCodeUtils.onPause();
        scanUtilsY.destory();
        scanUtils.destory();
        scanUtilsSeuic.onPause();
        // Cancelling the request stops onNext or onError from running while paused, and the dialog
        // is dismissed here since no response will close it.
        if (versionSubscription != null) {
            versionSubscription.unsubscribe();
            versionSubscription = null;
        }
        dialog.dismiss();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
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
            json.put("configKey", "sys.android.version");
            DataManager dataManager = new DataManager(this);
            Observable<String> observable = dataManager.loadPostJsonInfoWithJson("http://api.example/a/api/system/config/selectConfigByConfigKey", json.toString());
            // The subscription is kept so onPause can cancel it.
            versionSubscription = observable.subscribe(new HttpSubscriber<String>() {
                @Override
                public void onNext(String s) {
                    dialog.dismiss();
                    BaseResponseObject<Version> baseResponse = JSONObject.parseObject(s, new TypeReference<BaseResponseObject<Version>>() {
                    });
                    if (baseResponse.getCode() == 0) {
                        int result = StringUtil.compareVersion(DeviceUtil.getLocalVersionName(MainActivity.this), baseResponse.getData().getVersion());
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
                    ToastUtils.showLong(e.toString());
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
