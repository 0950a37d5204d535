/*
 * Holds one stock-take line as plain string fields: the material, its warehouse, area and place,
 * its batch, its counts and its descriptive attributes. Lombok supplies the accessors, while
 * weightValue is handled by hand. Setting weightName derives weightValue from it, and reading
 * weightValue recomputes it from exchangeRate or changeRate whenever weightName is null.
 */
package com.ralrator.ifms.models;

import com.ralrator.ifms.utils.MyStringUtils;

import java.io.Serializable;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * The explicit setWeightName and getWeightValue below take the place of the accessors Lombok would
 * generate for those two fields; callSuper = true brings BaseModel's fields into equals and
 * hashCode.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class InTake extends BaseModel implements Serializable {
    private String id;
    private String materialId;
    private String materialName;
    private String wareId;
    private String wareCode;
    private String wareName;
    private String areaCode;
    private String areaName;
    private String placeCode;
    private String productGrade;
    private String productGradeName;
    private String inBatch;
    private String outBatch;
    private String takeNum;
    private String pieceNum;
    private String customCode;
    private String customName;
    private String stockId;
    private String productData;
    private String produceDate;
    private String invalidDate;
    private String effectiveDate;
    private String remark;
    private String unit;
    private String unitName;
    private String specs;
    private String specsName;
    private String model;
    private String modelName;
    private String weight;
    private String weightName;
    private String weightValue;
    private String shape;
    private String shapeName;
    private String packageCode;
    private String packageName;
    private String logo;
    private String logoName;
    private String vendor;
    private String vendorName;
    private String customer;
    private String customerName;
    private String projectCate;
    private String projectCode;
    private String projectDesc;
    private String storageAge;
    private String exchangeRate;
    private String changeRate;
    private String isInspection;
    private String bfree;
    private String isBatch;
    private String isStockStatus;
    private String isEffective;
    private String isWeight;
    private String isShape;
    private String isPackage;
    private String isLogo;
    private String isVendor;
    private String isReadyCustomer;
    private String storeOutItemId;

    public InTake() {
    }

    /**
     * Fills only the location, batch, count and weight fields; every other field, including id,
     * stays null.
     */
    public InTake(String materialId, String wareCode, String wareName, String areaCode, String areaName, String placeCode, String productGrade, String productGradeName, String model, String inBatch, String outBatch, String takeNum, String weight, String weightName, String pieceNum) {
        this.materialId = materialId;
        this.wareCode = wareCode;
        this.wareName = wareName;
        this.areaCode = areaCode;
        this.areaName = areaName;
        this.placeCode = placeCode;
        this.productGrade = productGrade;
        this.productGradeName = productGradeName;
        this.model = model;
        this.inBatch = inBatch;
        this.outBatch = outBatch;
        this.takeNum = takeNum;
        this.weight = weight;
        // Assigned through setWeightName, so weightValue is derived from it here.
        setWeightName(weightName);
        this.pieceNum = pieceNum;
    }

    public void setWeightName(String weightName) {
        this.weightName = weightName;
        // Whatever MyStringUtils.isNull returns for weightName with the "1kg" argument has every
        // "kg" removed, so a result of "25kg" is stored as "25".
        this.weightValue = MyStringUtils.isNull(weightName, "1kg").replace("kg", "");
    }

    /**
     * 获取实际重量
     * weightName 为空时，依次取 exchangeRate、changeRate 去掉 "/1" 后的值，两者都为空则为 1
     */
    public String getWeightValue() {
        // The branches run in order, so exchangeRate wins over changeRate; for example,
        // exchangeRate "50/1" yields "50". When weightName is non-null, no branch applies and the
        // value stored by setWeightName is kept.
        if (MyStringUtils.isNull(weightName) && MyStringUtils.isNotEmpty(exchangeRate)) {
            weightValue = exchangeRate.replace("/1", "");
        } else if (MyStringUtils.isNull(weightName) && MyStringUtils.isNotEmpty(changeRate)) {
            weightValue = changeRate.replace("/1", "");
        } else if (MyStringUtils.isNull(weightName) && MyStringUtils.isNull(exchangeRate) && MyStringUtils.isNull(changeRate)) {
            weightValue = "1";
        }

        // The getter overwrites the weightValue field itself, so a later read sees the recomputed
        // value.
        return weightValue;
    }
}
