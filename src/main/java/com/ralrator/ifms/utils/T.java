/*
 * Logs any object under one fixed tag, with string concatenation turning null into "null".
 */
package com.ralrator.ifms.utils;

import android.util.Log;

public class T {
    private static final String TAG = "sdl_test";

    public static void d(Object obj) {
        Log.d(TAG, obj + "");
    }
    //检查用户权限
    public static boolean haveRole(String right) {
        return true;
    }

}
