/*
 * Mutable holder of string-valued criteria; Lombok generates its accessors, equality and text
 * form, and every field stays null until set.
 */
package com.ralrator.ifms.models;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

@Data
@EqualsAndHashCode(callSuper = true)
@ToString
public class StockSelectFilter extends BaseModel {

    private String company;

    private String companyName;

    private String wareCode;

    private String wareName;

    private String wareId;

    private String areaCode;

    private String areaId;

    private String placeCode;

    private String materialCode;

    private String materialName;

    private String unit;

    private String unitName;

    private String model;

    private String modelName;

    private String weight;

    private String weightName;

    private String customerCode;

    private String customerId;

    private String customerCodeName;

    private String productGrade;

    private String productGradeName;

    private String inBatch;

    private String outBatch;

    private String searchValue;

    private String filterFlag;

    private String shapeCode;

    private String shapeName;

    private String packageCode;

    private String packageName;

    private String logoCode;

    private String logoName;

    private String vendorCode;

    private String vendorName;

    private String stockStatusCode;

    private String stockStatusName;

    private String specs;

    /**
     * Held as a String, not a boolean, so any value passes through unchecked.
     */
    private String isLineWare;//是否使用只对线边仓的库位进行筛选

}
