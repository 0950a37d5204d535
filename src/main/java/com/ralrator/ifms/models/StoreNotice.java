/*
 * Plain data holder for a store notice record, with only fields and no behaviour of its own.
 * Lombok generates the accessors, toString, equals and hashCode, and equality also covers the
 * fields inherited from BaseModel.
 */
package com.ralrator.ifms.models;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class StoreNotice extends BaseModel {
    private String id;
    private String sourceType;
    private String erpCode;
    /**
     * Declared as Object, so the field takes any value and readers must check or cast it before
     * use.
     */
    private Object pzCode;
    private Object predictDate;
    private String orderType;
    private String orderTypeName;
    private String serviceType;
    private String serviceTypeName;
    private String inStatus;
    private Object workshopCode;
    private Object workshopName;
    private String supplyCode;
    private String supplyName;
    private Object customerCode;
    private Object customerName;
    private String driverName;
    private String plateNum;
    private String contactTel;
    private String storeType;
    private String transType;
    private String transTypeName;
    private String locateStatus;
    private String locateStatusName;
    private String takeStatus;
    private String takeStatusName;
    private String signFile;
    private String outStatus;
    private String outStatusName;
    private String handleStatusName;
    private String isEnter;
}
