package com.ralrator.ifms.models;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * Equality and hash code include BaseModel's fields as well as these, but the separate toString
 * leaves BaseModel's fields out because callSuper is not set there.
 */
@Data
@EqualsAndHashCode(callSuper = true)
@ToString
public class StoreMoveItemIn extends BaseModel {

    private String id;
    private String moveId;
    private String materialId;
    private String materialKey;
    private String materialCode;
    private String materialName;
    private String materialNum;
    /**
     * Quantities are held as text, so amount and takeNum must be parsed before any arithmetic or
     * comparison.
     */
    private String amount;//数量
    private String takeStatus;//发货状态
    private String takeNum;//已发数量

    private String model;//型号
    private String specs;//规格
    private String weight;//厚度
    private String weightName;//厚度名称
    private String shape;//形状
    private String shapeName;//形状名称
    private String packagecode;//包装
    private String packageName;//包装名称
    private String logo;//牌号
    private String logoName;//牌号名称
    private String vendor;//厂家
    private String vendorName;//厂家名称
    private String customer;//供应商
    private String customerName;//供应商名称
    private String wareCode;//仓库
    private String wareName;//仓库名称
    private String placeCode;//库位
    private String areaCode;//片区
    private String grade;//等级
    private String gradeName;//等级名称
    private String inBatch;//入库批次
    private String outBatch;//出库批次
    private String produceDate;//生产日期
    private String invalidDate;//失效日期
    private String itemId;

    private String operFlag;
    private String stockStatus;//库存状态

    private String unit;//单位
    private String unitName;//单位名称
    private String effectiveDate;//生效日期
    private String expirationDate;//到期日期
}
