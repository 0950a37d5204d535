/*
 * Carries one outtake record as a flat set of String fields with no logic of its own, grouped as
 * source-side and target-side location codes, quantities, statuses and code/name pairs.
 */
package com.ralrator.ifms.models;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Lombok generates getters, setters and toString for every field, and equals/hashCode also compare
 * the BaseModel fields.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class Outtake extends BaseModel {
    private String id;
    private String workId;
    private String materialId;
    private String materialName;
    private String wareCodeOut;
    private String wareNameOut;
    private String areaCodeOut;
    private String placeCodeOut;
    /**
     * These mirror the four "Out" fields above, so a change to one side usually needs the same
     * change here.
     */
    private String wareCodeIn;
    private String wareNameIn;
    private String areaCodeIn;
    private String placeCodeIn;
    /**
     * Quantities are kept as text, so any sum or comparison must parse them first and handle blank
     * values.
     */
    private String takeNum;
    private String productGrade;
    private String productGradeName;
    private String inBatch;
    private String outBatch;
    private String supplyCode;
    private String supplyName;
    private String factoryCode;
    private String photoUrl;
    private String pieceNum;
    private String moveNum;
    private String moveId;
    private String erpCode;
    private String palletNum;
    private String tuoWeight;
    private String operFlag;
    private String orderNum;
    private String isTookNum;
    private String tobeTookNum;
    private String projectCate;
    private String projectCateName;
    private String projectCode;
    private String projectDesc;
    private String projectDescName;
    private String filePath;
    private String u8Status;
    private String u8OutStatus;
    private String arriverStatus;
    private String allocationStatus;
    /**
     * Dates are plain strings, and no format is enforced.
     */
    private String produceDate;
    private String invalidDate;
    private String rowNum;
    private String autoId;
    private String unitGroupType;
    private String unitGroupTypeName;
    private String unit;
    private String unitName;
    private String specs;
    private String specsName;
    private String model;
    private String modelName;
    private String weight;
    private String weightName;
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
    /**
     * Lombok names these accessors getMIsWeight and getMWeight.
     */
    private String mIsWeight;
    private String mWeight;
    private String ncOutH;
    private String ncOutB;
}
