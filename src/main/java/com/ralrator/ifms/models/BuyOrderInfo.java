/*
 * Order line model for a purchase request, carrying an item's codes, quantities, unit, packaging,
 * supplier and customer data as strings, along with flags for which optional attributes are
 * enabled. Its only logic derives a numeric weight text, weightValue, from the weight name or,
 * when that is absent, from the conversion rates. The setter fills weightValue eagerly, and the
 * getter may overwrite it on a read.
 */
package com.ralrator.ifms.models;

import com.ralrator.ifms.utils.MyStringUtils;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * Lombok generates accessors, equals and hashCode for every field, and equality also includes the
 * BaseModel fields; the hand-written weightName setter and weightValue getter are used in place of
 * generated ones.
 */
@Data
@ToString
@EqualsAndHashCode(callSuper = true)
public class BuyOrderInfo extends BaseModel {

    /**
     * 货物编码
     */
    private String itemId;
    /**
     * 存货编码
     */
    private String erpId;
    /**
     * 原厂型号
     */
    private String materialCode;
    private String materialName;
    /**
     * 批次
     */
    private String batch;
    /**
     * 供应商id
     */
    private String supply;
    /**
     * 库存
     */
    private String stock;
    private String amount;
    /**
     * 拟采购
     */
    private String itemNo;
    /**
     * 删除标志
     */
    private String delFlag;
    /**
     * 补充数量
     */
    private String patchNum;
    /**
     * 备注
     */
    private String remark;
    private String isTookNum;
    /**
     * 入库待上架
     */
    private String tobeTookNum;

    /**
     * 计量单位主键id
     */
    private String unitGroupType;
    /**
     * 单位主键id
     */
    private String unit;
    /**
     * 名称
     */
    private String unitName;

    /**
     * 规格组主键id
     */
    private String specs;
    /**
     * 规格名称
     */
    private String specsName;

    /**
     * 型号规格组主键id
     */
    private String model;
    /**
     * 型号规格名称
     */
    private String modelName;

    /**
     * 重量组主键id
     */
    private String weight;
    /**
     * 重量组名称
     */
    private String weightName;
    /**
     * 重量组名称--仅用于计算过渡
     */
    private String weightValue;

    /**
     * 包装规格组主键id
     */
    private String shape;
    /**
     * 包装规格名称
     */
    private String shapeName;

    /**
     * 包装方式组主键id
     */
    private String packageCode;
    /**
     * 包装方式名称
     */
    private String packageName;

    /**
     * 标识组主键id
     */
    private String logo;
    /**
     * 标识名称
     */
    private String logoName;

    /**
     * 供应商主键id
     */
    private String vendor;
    /**
     * 供应商
     */
    private String vendorName;

    /**
     * 需求客户主键id
     */
    private String customer;
    /**
     * 需求客户
     */
    private String customerName;

    /**
     * 换算率
     */
    private String exchangeRate;
    /**
     * 主计量单位换算率
     */
    private String changeRate;

    /**
     * 检测期间
     */
    private String isInspection;
    /**
     * 保质期
     */
    private String bfree;

    /**
     * 是否批层管理
     */
    private String isBatch;
    /**
     * 是否启用库存状态
     */
    private String isStockStatus;
    /**
     * 是否启用生效日期
     */
    private String isEffective;

    /**
     * 是否启用重量
     */
    private String isWeight;
    /**
     * 是否启用规格
     */
    private String isShape;
    /**
     * 是否启用包装方式
     */
    private String isPackage;
    /**
     * 是否启用标识
     */
    private String isLogo;
    /**
     * 是否启用原厂型号
     */
    private String isVendor;
    /**
     * 是否快速转销售
     */
    private String isReadyCustomer;

    /**
     * Setting weightValue here as well means a later read recomputes it only when weightName is
     * absent.
     */
    public void setWeightName(String weightName) {
        this.weightName = weightName;
        // The "kg" suffix is stripped, so "25kg" becomes "25", while other unit text such as
        // "500g" is kept as is; "1kg" is passed to isNull as the fallback, which gives "1".
        this.weightValue = MyStringUtils.isNull(weightName, "1kg").replace("kg", "");
    }

    /**
     * 没有重量名称时，按换算率（去掉 "/1"）得出重量值，都没有则为 "1"
     */
    public String getWeightValue() {
        // The exchange rate is checked before changeRate, so "20/1" gives "20"; a rate without
        // "/1" is returned unchanged.
        if (MyStringUtils.isNull(this.weightName) && MyStringUtils.isNotEmpty(this.exchangeRate)) {
            weightValue = exchangeRate.replace("/1", "");
        } else if (MyStringUtils.isNull(this.weightName) && MyStringUtils.isNotEmpty(this.changeRate)) {
            weightValue = changeRate.replace("/1", "");
        } else if (MyStringUtils.isNull(this.weightName) && MyStringUtils.isNull(this.exchangeRate)
                && MyStringUtils.isNull(this.changeRate)) {
            // The default "1" applies only when the name and both rates are all null.
            weightValue = "1";
        }
        // When weightName is set, none of the branches run, so the value stored by the setter is
        // returned.
        return weightValue;
    }
}
