/*
 * Compares dotted version strings numerically part by part, and formats dates with a pattern in
 * the default locale.
 */
package com.ixvinor.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 版本号比较与日期格式化
 */
public class StringUtil {
    /**
     * 逐段比较版本号（如 1.2.10 与 1.3）：本地较旧时为负，相同为 0，本地较新时为正。
     */
    public static int compareVersion(String local, String remote) {
        String[] a = local.split("\\.");
        String[] b = remote.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            // A missing part counts as 0, so "1.2" equals "1.2.0". For "1.2.10" against "1.3", the
            // loop stops at the second part because 2 < 3, giving -1. A non-numeric part throws
            // NumberFormatException.
            int x = i < a.length ? Integer.parseInt(a[i].trim()) : 0;
            int y = i < b.length ? Integer.parseInt(b[i].trim()) : 0;
            if (x != y) {
                return x < y ? -1 : 1;
            }
        }
        return 0;
    }

    public static String getDateFormat(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    /** 当前时间 */
    public static String getDateFormat(String pattern) {
        return getDateFormat(new Date(), pattern);
    }
}
