/*
 * Drives a scanner service entirely through broadcasts. resume registers a receiver for the result
 * action and sends the power action with "scanneronoff" set to 1; destory sends it with 0 and
 * unregisters the receiver. openScan and closeScan send the button-down and button-up actions.
 * Each result is read from the "scannerdata" extra and passed to the OnScanResult callback.
 */
package com.ralrator.ifms.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
*@Description 鲁大师扫码
*
*/
public class ScanUtils {
    // 结果回调接口
    public interface OnScanResult {
        void onResult(String result);
    }
    // scan result
    public static final String SCN_CUST_ACTION_SCODE = "com.android.server.scannerservice.broadcast";
    public static final String SCN_CUST_EX_SCODE = "scannerdata";
    // Decode Start/Cancel
    public static final String SCN_CUST_ACTION_START = "android.intent.action.SCANNER_BUTTON_DOWN";
    public static final String SCN_CUST_ACTION_CANCEL = "android.intent.action.SCANNER_BUTTON_UP";
    public static final String SCANNER_POWER = "com.android.server.scannerservice.onoff"; //扫描头电源开关

    private BroadcastReceiver mSamDataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only the result action is handled, since the filter registered in resume also names
            // only that action.
            if (action.equals(SCN_CUST_ACTION_SCODE)) {
                try {
                    // Exceptions from reading the extra or from the callback are caught and
                    // logged, so they do not escape onReceive.
                    String scanResult = intent.getStringExtra(SCN_CUST_EX_SCODE);
                    onScanResult.onResult(scanResult);
                } catch (Exception e) {
                    e.printStackTrace();
                    T.d("scan exception:" + e.toString());
                }
            }
        }
    };
    private OnScanResult onScanResult;
    private Context ctx;
    public ScanUtils(Context context, OnScanResult onScanResult) {
        this.onScanResult = onScanResult;
        this.ctx = context;
    }
    public void resume() {
        IntentFilter intentFilter = new IntentFilter(SCN_CUST_ACTION_SCODE);
        ctx.registerReceiver(mSamDataReceiver, intentFilter);
        Intent intent = new Intent(SCANNER_POWER);
        intent.putExtra("scanneronoff", 1);
        ctx.sendBroadcast(intent);
    }

    /**
     * Must follow resume: unregistering a receiver that is not registered throws
     * IllegalArgumentException.
     */
    public void destory() {
        Intent intent = new Intent(SCANNER_POWER);
        intent.putExtra("scanneronoff", 0);
        ctx.sendBroadcast(intent);
        ctx.unregisterReceiver(mSamDataReceiver);
    }

    public void openScan(){
        ctx.sendBroadcast(new Intent(SCN_CUST_ACTION_START));
    }
    public void closeScan(){
        ctx.sendBroadcast(new Intent(SCN_CUST_ACTION_CANCEL));
    }
}
