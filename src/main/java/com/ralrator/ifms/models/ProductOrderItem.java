/*
 * Holds one order line as plain string fields plus its list of produce in/out records, with
 * accessors, equals, hashCode and toString generated by Lombok @Data.
 */
package com.ralrator.ifms.models;

import java.util.List;

import lombok.Data;

@Data
public class ProductOrderItem {
    private String itemId;
    private String pid;
    private String materialCode;    //原料编码
    /**
     * Kept as text like every other field here, so any arithmetic needs parsing first.
     */
    private String weight;          //重量
    private String stockNum;
    private String productGrade;
    private String amount;
    private String handleAmount;
    private String projectCate;
    private String customerCode;
    private String inBatch;
    private String outBatch;
    private String produceDate;
    private String wareCode;
    private String projectCode;
    private String projectName;
    private String material;
    private String outStockNum;
    private String materialName;
    private String materialType;
    private String model;
    private String unit;
    private String customerName;
    private String produceInout;
    private String axuUnit;
    private String unitName;
    private String axuUnitName;
    private String cateCode;
    private String wareCodeName;
    private String productGradeName;
    private String isEffective;
    private String weightName;
    List<ProduceInOut> produceInoutList;
}
