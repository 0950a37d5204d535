/*
 * Data row for an allotment line item, with Lombok-generated accessors whose equality and hash
 * also cover the BaseModel fields. Quantities and stock counts are strings, and the work history
 * is a nested list of WorkRecord.
 */
package com.ralrator.ifms.models;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * 调拨单明细行（调拨出库 / 调拨入库）。数量都是文本，计算前由调用方解析。
 */
@Data
@EqualsAndHashCode(callSuper = true)
@ToString
public class AllotManageItem extends BaseModel {
    private String erpId;
    private String itemId;
    private String materialCode;
    private String materialName;
    /**
     * 本次数量（界面输入）
     */
    private String materialNum;
    private String amount;
    private String pzAmount;
    private String restAmount;
    private String isOutNum;
    private String tobeOutNum;
    private String isInNum;
    private String tobeInNum;
    private String fhStockNum;
    private String shStockNum;
    private String unit;
    private String deliveryStock;
    private String receiveStock;
    private String storagePlaceFh;
    private String storagePlaceSh;
    private String stockType;
    private String stockTypeName;
    private String stockStatus;
    private String stockStatusName;
    /**
     * 作业记录的显示文本
     */
    private String taskTitle;
    /**
     * 作业记录
     */
    private List<WorkRecord> taskRecord;
}
