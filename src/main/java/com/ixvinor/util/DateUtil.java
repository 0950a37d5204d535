/*
 * Parses two date strings with one shared pattern in the default locale and compares the resulting
 * instants.
 */
package com.ixvinor.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * 日期比较
 */
public class DateUtil {
    /** d1 早于 d2 时为负，相同为 0，晚于时为正 */
    public static int compareDate(String d1, String d2, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        try {
            return format.parse(d1).compareTo(format.parse(d2));
        } catch (ParseException e) {
            // An unparsable d1 or d2 surfaces as an unchecked IllegalArgumentException wrapping
            // the ParseException.
            throw new IllegalArgumentException(e);
        }
    }
}
