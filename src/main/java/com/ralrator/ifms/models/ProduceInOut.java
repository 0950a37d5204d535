/*
 * Serializable record of one production in/out entry, passed as an Intent extra. All values,
 * including amount and dates, are kept as strings, and equality also covers the BaseModel fields.
 */
package com.ralrator.ifms.models;

import java.io.Serializable;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * 生产出入库作业记录，作为 Intent extra（produceInfo）传给作业详情页
 */
@Data
@EqualsAndHashCode(callSuper = true)
@ToString
public class ProduceInOut extends BaseModel implements Serializable {
    /**
     * A fixed serialVersionUID keeps serialized extras readable after compatible class changes.
     */
    private static final long serialVersionUID = 1L;

    private String materialCode;
    private String materialName;
    private String wareName;
    private String areaCode;
    private String placeCode;
    private String productGradeName;
    private String weightName;
    private String amount;
    private String customerName;
    private String inBatch;
    private String outBatch;
    private String produceDate;
}
