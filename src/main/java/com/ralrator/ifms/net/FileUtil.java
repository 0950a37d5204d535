/*
 * Splits a path at its last slash to get the file name, then takes the text after the name's last
 * dot, lowercased, as the extension.
 */
package com.ralrator.ifms.net;

/**
 * 文件名工具
 */
public class FileUtil {
    /** 路径的最后一段：文件名 */
    public static String getUrlFileName(String path) {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /** 扩展名（不带点），没有时为 "" */
    public static String getFileType(String path) {
        String name = getUrlFileName(path);
        int dot = name.lastIndexOf('.');
        // For example, "a/b/Photo.JPG" gives "jpg", and a name ending in a dot gives "".
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase();
    }
}
