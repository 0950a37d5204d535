package com.ralrator.ifms.models;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Lombok generates getters, setters and toString. Because equals and hashCode also compare the
 * fields inherited from BaseModel, two rows with identical fields here are still unequal if their
 * base fields differ.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class StoreDrawTake extends BaseModel{
    //id
    private String id;
    //领料单id
    private String drawId;
    //材料id
    private String materialId;
    //材料名称
    private String materialName;
    //材料编码
    private String materialNum;
    //数量
    private String amount;
    //可拣数量
    private String ableAmount;
    //已拣状态
    private String takeStatus;

    /**
     * Like the other quantities, takeNum is a String, so counting or comparing must parse it and
     * handle null or non-numeric text.
     */
    private String takeStatusName;
    //已拣数量
    private String takeNum;

    //型号
    private String model;
    //规格
    private String specs;
    //牌号
    private String weight;
    //牌号
    private String weightName;
    //外形尺寸
    private String shape;
    //外形尺寸
    private String shapeName;
    //包装id
    private String packagecode;
    //包装
    private String packageName;
    //商标
    private String logo;
    //商标
    private String  logoName;
    //供货单位id
    private String vendor;
    //供货单位名称
    private String vendorName;
    //用户id
    private String customer;
    private String customerName;
    //仓库id
    private String wareCode;
    private String wareName;
    //货位id
    private String placeCode;
    //货区id
    private String areaCode;
    //等级
    private String grade;
    private String gradeName;
    //进货批次
    private String inBatch;
    //出厂批次
    private String outBatch;
    //生产日期
    private String produceDate;
    //有效日期
    private String invalidDate;
    //库存状态
    private String stockStatus;
    private String stockStatusName;
    //itemid
    private String itemId;
    //操作标记
    private String operFlag;


}
