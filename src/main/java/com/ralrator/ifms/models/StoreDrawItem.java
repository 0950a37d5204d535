/*
 * Lombok-built data holder for one store draw item, carrying material, warehouse, party and take
 * fields as strings, plus a list of StoreDrawTake entries.
 */
package com.ralrator.ifms.models;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Lombok generates getters, setters, toString, equals and hashCode for every non-static field,
 * including the package-private takeList.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class StoreDrawItem extends BaseModel {
    private static final long serialVersionUID = 1L;

    private String id;

    private String drawId;

    private String itemId;

    private String materialId;

    private String materialName;

    private String patchNum;

    private String model;

    private String specs;

    private String materialNum;

    private String ableNum;

    private String takeStatus;

    private String takeStatusName;

    private String takeNum;

    private String weight;

    private String weightName;

    private String shape;

    private String shapeName;

    private String packagecode;

    private String packageName;

    private String logo;

    private String logoName;

    private String vendor;

    private String vendorName;

    private String customer;

    private String customerName;

    private String wareCode;

    private String wareId;

    private String wareName;

    private String unitName;

    private String erpId;

    private String companyName;

    private String company;

    private String line;

    private String workDeptName;

    private String removeZero;

    private String handleDate;

    private String amount;

    private String operFlag;

    private String handlerDate;

    private String wareNum;

    /**
     * Has no initializer, so it stays null until set.
     */
    List<StoreDrawTake> takeList;
}
