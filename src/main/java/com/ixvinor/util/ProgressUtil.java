/*
 * Builds a progress dialog with the given message that back press cannot close, so the caller must
 * show it and also dismiss it.
 */
package com.ixvinor.util;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;

/**
 * 等待对话框
 */
public class ProgressUtil {
    public static Dialog createDialog(Context context, String msg) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(msg);
        dialog.setCancelable(false);
        return dialog;
    }
}
