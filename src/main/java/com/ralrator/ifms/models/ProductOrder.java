/*
 * Notice list row; its status and display fields are strings, and the nested produce object
 * carries the related production order.
 */
package com.ralrator.ifms.models;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * 生产入/出库通知单（列表行），produce 为对应的生产工单
 */
@Data
@EqualsAndHashCode(callSuper = true)
@ToString
public class ProductOrder extends BaseModel {
    private String id;
    /**
     * 通知单号
     */
    private String code;
    /**
     * 状态（1、2、3、5 …），列表按它 switch，所以是 String
     */
    private String status;
    private String statusName;
    /**
     * 过账日期
     */
    private String handleDate;
    /**
     * 生产工单
     */
    private ProduceOrderInfo produce;
}
