/*
 * Stock-material row with Lombok accessors. Most attributes come in code-and-name pairs, such as
 * specs and specsName or wareCodeOut and wareCodeOutName. Only stockNum is numeric, as a
 * BigDecimal; every other quantity, date and flag is a string. Because copying goes through JSON
 * by field name, renaming a field here stops its value from reaching the target classes without
 * any error. Compare stockNum with compareTo rather than equals, because BigDecimal.equals also
 * checks scale: 2.0 and 2.00 are not equal.
 */
package com.ralrator.ifms.models;

import java.math.BigDecimal;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * 库存物料（选择物料 / 选择库存的列表行）。也会按 JSON 复制到 StockTransfer、RecipientProduceItem、
 * OutWork，同名字段才会带过去。
 */
@Data
@EqualsAndHashCode(callSuper = true)
@ToString
public class SelectMaterial extends BaseModel {
    private String id;
    /**
     * 物料 id：列表本身不读，按 JSON 复制成 RecipientProduceItem 后保存时校验它
     */
    private String materialId;
    private String materialCode;
    private String materialName;
    private String unitName;
    /**
     * 规格
     */
    private String specs;
    private String specsName;
    /**
     * 型号
     */
    private String model;
    private String modelName;
    /**
     * 包重
     */
    private String weight;
    private String weightName;
    /**
     * 形态
     */
    private String shape;
    private String shapeName;
    /**
     * 包装
     */
    private String packageCode;
    private String packageName;
    /**
     * 标识
     */
    private String logo;
    private String logoName;
    /**
     * 原料厂商
     */
    private String vendor;
    private String vendorName;
    /**
     * 备货客户
     */
    private String customer;
    private String customerCode;
    private String customerName;
    /**
     * 产品等级（库存状态）
     */
    private String productGrade;
    private String productGradeName;
    private String inBatch;
    private String outBatch;
    /**
     * 仓库
     */
    private String wareId;
    private String wareName;
    private String areaCode;
    private String placeCode;
    /**
     * 出库仓库、储位（领料选库存时带到 RecipientProduceItem）
     */
    private String wareCodeOut;
    private String wareCodeOutName;
    private String placeCodeOut;
    private String placeCodeOutName;
    /**
     * 库存数量，调用方与 BigDecimal 比较
     */
    private BigDecimal stockNum;
    /**
     * 可用数量
     */
    private String availNum;
    /**
     * 库龄
     */
    private String storageAge;
    /**
     * produceDate, invalidDate and isEffective are stored as raw text with no parsing here.
     */
    private String produceDate;
    private String invalidDate;
    private String isEffective;
}
