package com.ralrator.ifms.models;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * @Description 出库按推荐
 */

@Data
@EqualsAndHashCode(callSuper = true)
public class RecommendStockOut extends BaseModel {
    /**
     * Lombok generates the accessors; equals and hashCode also compare the inherited BaseModel
     * fields, so two rows match only when those fields match too.
     */
    private String wareId;            //用户仓库id
    private String wareCode;          //仓库编码
    private String wareName;          //仓库名称
    private String areaId;           //一级库区
    private String storageArea;       //库区
    private String placeCode;         //库位
    private String materialSpec;     //物料规格
    private String materialSpecName; //物料规格名称
    private String materialOrigin;   //物料来源
    private String materialOriginName; //物料来源名称
    private String stockStatus;      //库存状态
    private String stockStatusName;  //库存状态名
    private String stockType;        //库存类型
    private String stockTypeName;   //库存类型名
    private String supplyCode;      //供应商编码
    private String supplyName;      //供应商名称
    private String patchNum;        //批号
    private String takeNum;         //取货条码
    private String locateNum;       //码出来的定位条码
    private String erpCode;         // 物料免检号
    /**
     * Flag stored as a String rather than boolean; this class enforces no set of allowed values.
     */
    private String isVmi;     // 是否VMI
    private String vmiWare;       // vmi仓库
    private String moveNum;    // 移库单号
    private String moveId;      // 移库id
    private String vmiErp;      // vmi erp号
    private String vmiPlace;     // vmi目标库位

}
