/*
 * Lombok-generated data holder for one recommended storage location of a material line, with no
 * logic of its own, pairing the recommended quantity with the quantity actually stored.
 */
package com.ralrator.ifms.models;

import java.math.BigDecimal;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class RecommendLocate extends BaseModel {

    private String id;
    /**
     * 单行表ID
     */
    private String itemId;
    /**
     * 物料ID/物料码
     */
    private String materialId;
    /**
     * 物料名称
     */
    private String materialName;
    /**
     * 明细物料单位
     */
    private String materialUnit;
    /**
     * 仓库ID
     */
    private String wareId;
    /**
     * 仓库编号
     */
    private String wareCode;
    /**
     * 仓库名称
     */
    private String wareName;
    /**
     * 推荐库位编号
     */
    private String placeCode;
    /**
     * 推荐数量
     */
    private BigDecimal locateNum;
    /**
     * 入库数量
     */
    private BigDecimal inNum;
    /**
     * 操作状态
     */
    private String operateFlag;
    /**
     * 删除标志
     */
    private String delFlag;
    /**
     * 区域ID
     */
    private String areaId;
    /**
     * 库区
     */
    private String storageArea;

    private String status;


}
