package com.ralrator.ifms.models;

import java.util.List;

import lombok.Data;

/**
 * 分页列表的返回：{code, msg, data:{list:[...], pageNum}}。调用方只读 getData().getList() 和
 * getData().getPageNum()，并把 pageNum 与请求页码用 == 比较。
 */
@Data
public class BaseResponsePage<T> {
    /**
     * 返回码，0 表示成功
     */
    private int code;
    /**
     * 返回信息
     */
    private String msg;
    /**
     * 分页数据
     */
    private PageData<T> data;

    /**
     * 一页数据
     */
    @Data
    public static class PageData<T> {
        /**
         * 当前页的记录
         */
        private List<T> list;
        /**
         * 当前页码
         */
        private int pageNum;
    }
}
