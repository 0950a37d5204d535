package com.ralrator.ifms.models;

import lombok.Data;

/**
 * 接口返回的公共外壳：{code, msg}。code 为 int，缺省为 0，调用方直接比较 getCode() == 0。
 */
@Data
public class BaseResponse {
    /**
     * 返回码，0 表示成功
     */
    private int code;
    /**
     * 返回信息
     */
    private String msg;
}
