package com.ralrator.ifms.models;

import lombok.Data;

/**
 * 带单个数据对象的返回：{code, msg, data}。通过 fastjson 的 TypeReference 解析，T 可以是实体或 List。
 */
@Data
public class BaseResponseObject<T> {
    /**
     * 返回码，0 表示成功
     */
    private int code;
    /**
     * 返回信息
     */
    private String msg;
    /**
     * 返回数据
     */
    private T data;
}
