package com.ralrator.ifms.models;

import java.math.BigDecimal;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Equality and hash code also include the BaseModel fields.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class WorkListForItem extends BaseModel {
    private String id;
    private String workId;//工单ID
    private String materialId;//物料
    private String materialName;//名称
    private String materialUnit;//单位
    private String materialSpec;//型号
    private String materialOrigin;//品牌
    private String wareCode;//仓库code
    private String wareName;//仓库name
    private String placeCode;//仓位
    /**
     * Generated equals compares scale too, so a takeNum of 1.0 differs from 1.00.
     */
    private BigDecimal takeNum;//领取数量
    private String operateFlag;//操作标记
    private String delFlag;//删除标记
    private String wareId;//仓库
    private String areaId;//库区
    private String storageArea;//库位
    private String itemId;//具体领取到仓位明细ID
}
