/*
 * Holds one line of an inbound stock record as a data carrier: Lombok generates accessors,
 * toString, and an equals/hashCode that also compares the BaseModel fields. Every value is a
 * String, and a nested list of StoreInProduceTake objects hangs off each line.
 */
package com.ralrator.ifms.models;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 入库单明细
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class StoreInProduceItem extends BaseModel {

    /**
     * Java serialization checks this fixed value when reading stored instances.
     */
    private static final long serialVersionUID = 1L;

    private String id;

    private String inId;

    private String materialId;

    private String materialName;

    private String materialNum;

    /**
     * Quantities are Strings, so any arithmetic must parse them first.
     */
    private String amount;

    private String orderAmount;

    private String inAmount;

    private String ableAmount;

    private String orderAbleAmount;

    private String takeStatus;

    private String takeStatusName;

    private String takeNum;

    private String model;

    private String specs;

    private String weight;

    /**
     * Code fields such as weight sit beside a matching Name field holding display text.
     */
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

    private String wareName;

    private String placeCode;

    private String grade;

    private String gradeName;

    private String inBatch;

    private String outBatch;

    private String produceDate;

    private String invalidDate;

    private String stockStatus;

    private String stockStatusName;

    private String itemId;

    private String operFlag;

    private String removeZero;

    /**
     * The is* flags are Strings, not booleans.
     */
    private String isWeight;

    private String isShape;

    private String isPackage;

    private String isLogo;

    private String isVendor;

    private String isReadyCustomer;

    private String isBatch;

    private String isEffective;

    /**
     * Starts null, not empty, until a caller sets it.
     */
    private List<StoreInProduceTake> takeList;

}
