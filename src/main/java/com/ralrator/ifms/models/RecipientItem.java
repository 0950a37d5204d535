/*
 * Data holder for one line of a recipient order, sharing the erpId field with Recipient;
 * quantities and flags stay strings, so nothing here checks them as numbers.
 */
package com.ralrator.ifms.models;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Generated equality includes the inherited BaseModel fields as well as these.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class RecipientItem extends BaseModel {
    private String itemId;

    private String erpId;

    private String materialCode;

    private String materialName;

    private String unit;

    private String unitName;

    private String itemNo;

    private String lyAmount;

    private String ckAmount;

    private String pzAmount;

    private String projectCate;

    private String projectCode;

    private String projectDesc;

    private String model;

    private String weight;

    private String isTookNum;

    private String tobeTookNum;

}
