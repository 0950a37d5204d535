package com.ralrator.ifms.net;

/**
 * 上传的一项：文件项的 value 是文件路径，文本项的 value 是内容。
 */
public class UploadParam {
    public String key;
    public String value;
}
