package com.ralrator.ifms.models;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

/**
 * 盘库详情记录表
 */
@Data
@EqualsAndHashCode(callSuper = true)
@NoArgsConstructor
public class InventoryDetail extends BaseModel {

    /**
     * 流水主键
     */
    private String id;

    /**
     * 头id
     */
    private String checkId;

    /**
     * 公司
     */
    private String company;
    /**
     * 仓库编码
     */
    private String wareCode;

    /**
     * 储位编码
     */
    private String placeCode;

    /**
     * 物料编码
     */
    private String materialCode;

    /**
     * 物料名称
     */
    private String materialName;

    /**
     * 品级
     */
    private String productGrade;

    /**
     * 账面数量
     */
    private String stockNum;

    /**
     * 差异数量
     */
    private String difNum;

    /**
     * 盘库数量
     */
    private String checkNum;

    /**
     * 入库批次
     */
    private String inBatch;

    /**
     * 盈亏标记
     */
    private String checkFlag;

    /**
     * 产品批号
     */
    private String outBatch;

    /**
     * 生产日期
     */
    private String produceDate;

    /**
     * 失效日期
     */
    private String invalidDate;

    /**
     * 单位
     */
    private String unitName;

    /**
     * 重量单位
     */
    private String weightName;

    /**
     * 品名
     */
    private String productGradeName;

    /**
     * 型号规格
     */
    private String model;


    /** 仓库名**/
    private String wareName;


    /**供应商**/
    private String supplyName;

    /**
     * 客户名
     */
    private String customerName;

}
