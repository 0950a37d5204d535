/*
 * The blank checks treat null and whitespace-only text as empty. The display helpers substitute a
 * default for null or blank values; for example, isNull("Qty: ", null, "-") returns "Qty: -".
 */
package com.ralrator.ifms.utils;

/**
 * 字符串判空与显示
 */
public class MyStringUtils {
    public static boolean isEmpty(String s) {
        return s == null || s.trim().length() == 0;
    }

    public static boolean isNotEmpty(String s) {
        return !isEmpty(s);
    }

    /**
     * Same result as isEmpty.
     */
    public static boolean isNull(String s) {
        return isEmpty(s);
    }

    /** 值为空时返回 def，否则返回值的文本 */
    public static String isNull(Object value, String def) {
        // Any object is judged by its toString, so a value whose text is only spaces also yields
        // def.
        return value == null || isEmpty(value.toString()) ? def : value.toString();
    }

    /** 标签 + 值；值为空时标签 + def */
    public static String isNull(String label, Object value, String def) {
        return label + isNull(value, def);
    }

    /** 格子标题用的物料名 */
    public static String getMaterialNameForTitle(String materialName) {
        return isNull(materialName, "");
    }
}
