/*
 * Writes a string into the app's private preferences file named by FILE, committing in the
 * background through apply.
 */
package com.ixvinor.util;

import android.content.Context;

/**
 * 应用的 SharedPreferences（与 MyApplication 的 SPUtils 同一文件）
 */
public class SharedPreferencesUtil {
    public static final String FILE = "com.sanfeng.ifms";

    public static void set(Context context, String key, String value) {
        context.getSharedPreferences(FILE, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
