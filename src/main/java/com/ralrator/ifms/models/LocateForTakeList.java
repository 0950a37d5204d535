/*
 * Holds one recommended storage place for a requisition's material line, tying workId to a
 * warehouse, place and area, with take, locked and inbound quantities kept as BigDecimal so
 * decimal amounts stay exact. Lombok generates the accessors, toString and the single no-argument
 * constructor.
 */
package com.ralrator.ifms.models;

import java.math.BigDecimal;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

/**
 * Because callSuper is true, equals and hashCode compare these fields together with the BaseModel
 * fields. Every field starts null after construction and stays mutable through the generated
 * setters.
 */
@Data
@EqualsAndHashCode(callSuper = true)
@NoArgsConstructor
public class LocateForTakeList extends BaseModel {
    /**
     * 主键
     */
    private String id;

    /**
     * 领料单id
     */
    private String workId;

    /**
     * 物料id
     */
    private String materialId;

    /**
     * 规格
     */
    private String materialSpec;

    /**
     * 产地
     */
    private String materialOrigin;

    /**
     * 品名
     */
    private String materialName;

    /**
     * 物料单位
     */
    private String materialUnit;

    /**
     * 仓库id
     */
    private String wareId;

    /**
     * 仓库code
     */
    private String wareCode;

    /**
     * 仓库名
     */
    private String wareName;

    /**
     * 推荐储位
     */
    private String placeCode;

    /**
     * 提货数量
     */
    private BigDecimal takeNum;

    /**
     * 操作标志
     */
    private String operateFlag;

    /**
     * 删除标志
     */
    private String delFlag;

    /**
     * 区域id
     */
    private String areaId;

    /**
     * 存储区域
     */
    private String storageArea;

    /**
     * 锁定数量
     */
    private BigDecimal locateNum;

    /**
     * 入库数量
     */
    private BigDecimal inNum;
}
