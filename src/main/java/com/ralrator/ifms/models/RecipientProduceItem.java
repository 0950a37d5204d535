/*
 * Holds one item row of a material document as strings: material, packaging, vendor and customer,
 * outbound warehouse location, quantities, batches, dates and project, plus a list of OutWork
 * entries. Lombok generates the other accessors and an equals/hashCode that also covers BaseModel
 * fields. The hand-written weight accessors keep weightValue derived, so setting weightName
 * overwrites any weightValue stored before, and reading weightValue may recompute it from the rate
 * fields.
 */
package com.ralrator.ifms.models;

import com.ralrator.ifms.utils.MyStringUtils;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class RecipientProduceItem extends BaseModel {

    private String id;
    private String itemNo;
    private String materialId;
    private String materialCode;
    private String materialName;
    private String orderNum;
    private String model;
    private String modelName;
    private String unit;
    private String unitName;
    private String specs;
    private String specsName;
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
    private String supplyName;
    private String supplyCode;
    private String productGrade;
    private String productGradeName;
    private String lyAmount;
    private String isTookNum;
    private String tobeTookNum;
    private String pieceNum;
    private String takeNum;
    private String wareCodeOut;
    private String wareCodeOutName;
    private String areaCodeOut;
    private String areaCodeOutName;
    private String placeCodeOut;
    private String placeCodeOutName;
    private String projectCate;
    private String projectCode;
    private String projectDesc;
    private String inBatch;
    private String outBatch;
    private String produceDate;
    private String invalidDate;
    private String operFlag;
    private String exchangeRate;
    private String changeRate;
    private List<OutWork> outTakeList;

    public String getWeightName() {
        return weightName;
    }

    public void setWeightName(String weightName) {
        this.weightName = weightName;
        if (MyStringUtils.isNotEmpty(weightName)) {
            // Strips only the lowercase literal "kg", so "25kg" gives "25" while "25KG" stays
            // unchanged.
            weightValue = weightName.replace("kg", "");
        } else {
            // A null or empty weight name defaults the value to "1".
            weightValue = "1";
        }
    }

    // Without a weight name, the value falls back to the exchange rate, then the change rate, then "1".
    public String getWeightValue() {
        // A rate such as "20/1" becomes "20"; exchangeRate wins when both rates are set, and this
        // getter overwrites the stored field.
        if (MyStringUtils.isNull(weightName) && MyStringUtils.isNotEmpty(exchangeRate)) {
            weightValue = exchangeRate.replace("/1", "");
        } else if (MyStringUtils.isNull(weightName) && MyStringUtils.isNotEmpty(changeRate)) {
            weightValue = changeRate.replace("/1", "");
        } else if (MyStringUtils.isNull(weightName) && MyStringUtils.isNull(exchangeRate) && MyStringUtils.isNull(changeRate)) {
            weightValue = "1";
        }
        // When weightName is set, no branch runs and the value stored by setWeightName or
        // setWeightValue is returned.
        return weightValue;
    }
}
