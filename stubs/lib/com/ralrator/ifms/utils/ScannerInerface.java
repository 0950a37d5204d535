/*
 * Stand-in for a handheld's scanner class (the vendor's own library, not served by any registry),
 * in the package its caller ScanUtilsY expects. Called members only. No scan engine is present
 * here: the device sends nothing on android.intent.action.SCANRESULT.
 */
package com.ralrator.ifms.utils;

import android.content.Context;

public class ScannerInerface {
    public ScannerInerface(Context context) {
    }

    public void setOutputMode(int mode) {
    }

    public void open() {
    }

    public void close() {
    }

    public void scan_start() {
    }

    public void scan_stop() {
    }
}
