package com.ralrator.ifms.models;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Equals and hashCode also compare the fields inherited from BaseModel, so two items with
 * identical fields here can still be unequal.
 */
@EqualsAndHashCode(callSuper = true)
@Data
public class StoreMoveItem extends BaseModel {

    private String id;
    private String moveId;
    private String materialId;  //物料ID
    private String materialCode;  //物料编码
    private String materialName;  //物料名称
    /**
     * Quantities are held as strings, so callers must parse them before any arithmetic; nothing
     * here checks for null or non-numeric values.
     */
    private String materialNum;  //物料数量
    private String ableTake;  //可提数量
    private String ableAmount;  //可用数量
    private String takeStatus;  //提货状态
    private String takeNum;  //提货数量
    private String model;  //规范型号
    private String specs;  //规范长度
    private String weight;  //3计量单位
    private String weightName;  //重量单位名称
    private String shape;  //4形态
    private String shapeName;  //形态名称
    private String packagecode;  //5包装
    private String packageName;  //包装名称
    private String logo;  //商标
    private String logoName; //logo 名称
    private String vendor;  //7厂商
    private String vendorName;  //厂商名称
    private String customer;  //12客户
    private String customerName;  //客户名称
    private String wareCode;  //26储位
    private String wareName;  //储位名称
    private String placeCode;  //27货位
    private String areaCode;  //28货区
    private String grade;  //29品级
    private String gradeName; //品级名称
    private String inBatch;  //30入库批次
    private String outBatch;  //31出库批次（货物换批时填写）
    private String produceDate;  //32生产日期
    private String invalidDate;  //33失效日期
    private String itemId;  //39计划行号
    private String operFlag;  //40作业标记
    private String removeZero;  //41是否清零0
    private String unit;  //27单位
    private String unitName;  //单位名称
    private String effectiveDate; //有效期
    private String expirationDate; //失效期
    /**
     * The generated equals, hashCode and toString walk every entry of this list.
     */
    private List<StoreMoveItemIn> takeList; //实际提货单据



}
