/*
 * Uses a ScannerInerface controller to open, trigger and close the scanner, and receives results
 * as "android.intent.action.SCANRESULT" broadcasts. resume opens the controller and registers the
 * receiver; destory closes it and unregisters, so the two must be paired. The "value" extra of
 * each broadcast goes to the callback.
 */
package com.ralrator.ifms.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
*@Description 雅视电科扫码
*
*/
public class ScanUtilsY {
    // 结果回调接口
    public interface OnScanResult {
        void onResult(String result);
    }
    private ScannerInerface controll;

    // scan result
    private IntentFilter intentFilter;

    private BroadcastReceiver mSamDataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The result is passed on as-is, even when the extra is absent and the value is null.
            String scanResult = intent.getStringExtra("value");
            onScanResult.onResult(scanResult);
            T.d("scanResult:" + scanResult);

        }
    };


    private OnScanResult onScanResult;
    private Context ctx;
    public ScanUtilsY(Context context, OnScanResult onScanResult) {
        this.onScanResult = onScanResult;
        this.ctx = context;
        // The controller and filter are built once here and reused across every resume/destory
        // cycle.
        controll = new ScannerInerface(context);
        controll.setOutputMode(1);
        intentFilter = new IntentFilter("android.intent.action.SCANRESULT");
    }
    public void resume() {
        controll.open();
        ctx.registerReceiver(mSamDataReceiver, intentFilter);
    }

    public void destory() {
        controll.close();
        ctx.unregisterReceiver(mSamDataReceiver);
    }

    public void openScan(){
        controll.scan_start();
    }

    public void closeScan(){
        controll.scan_stop();
    }
}
