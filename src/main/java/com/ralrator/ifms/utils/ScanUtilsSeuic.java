/*
 * Turns scan-result broadcasts into callbacks: the receiver reads the barcode extra from each
 * intent with the result action and passes it to the listener given at construction. onResume
 * registers the receiver on the stored context and onPause unregisters it, so onPause must follow
 * a matching onResume.
 */
package com.ralrator.ifms.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * 东大集成（Seuic）扫码：扫描服务以广播送出条码。
 */
public class ScanUtilsSeuic {
    public interface OnScanResult {
        void onResult(String result);
    }

    public static final String ACTION_SCAN_RESULT = "com.seuic.scan.RESULT";
    public static final String EXTRA_SCAN_RESULT = "scan_result";

    private final Context ctx;
    private final OnScanResult onScanResult;
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // An intent without the extra gives the listener null, since getStringExtra returns
            // null for a missing key.
            onScanResult.onResult(intent.getStringExtra(EXTRA_SCAN_RESULT));
        }
    };

    public ScanUtilsSeuic(Context context, OnScanResult onScanResult) {
        this.ctx = context;
        this.onScanResult = onScanResult;
    }

    public void onResume() {
        ctx.registerReceiver(receiver, new IntentFilter(ACTION_SCAN_RESULT));
    }

    public void onPause() {
        ctx.unregisterReceiver(receiver);
    }
}
