/*
 * Lombok data holder for a material record, with paired code and display-name strings and its draw
 * and throw item lists; @Data generates the accessors, and equals and hashCode also compare the
 * BaseModel fields.
 */
package com.ralrator.ifms.models;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 配比
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class ProduceMatch extends BaseModel {

    private String id;

    private String erpId;

    private String materialCode;

    private String materialName;

    private String model;

    private String modelName;

    private String specs;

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
     * Quantities and price are kept as strings, so callers must parse them before doing
     * arithmetic.
     */
    private String amount;

    private String throwAmount;

    private String unit;

    private String unitName;

    private String itemNo;

    private String delFlag;

    private String removeZero;

    private String matchId;

    private String price;

    private String wareId;

    private String wareName;

    /**
     * Both item lists stay null until set, so readers should check before iterating.
     */
    private List<StoreDrawItem> storeDrawItemList;

    private List<StoreThrowItem> storeThrowItemList;
}
