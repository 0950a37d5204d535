/*
 * Holds a purchase order as a flat set of string fields on top of BaseModel; Lombok's @Data
 * generates accessors, toString, equals and hashCode, and with callSuper set to true, equality
 * also compares the BaseModel fields.
 */
package com.ralrator.ifms.models;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 采购单
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class BuyOrder  extends BaseModel {
    /**
     * Equality covers every field, so two orders with the same id but any other differing value
     * are not equal.
     */
    private String id;
    private String sourceType;
    private String erpId;
    private String pzCode;
    /**
     * Dates such as this one and createTime are plain strings; this class parses or checks no
     * format.
     */
    private String predictDate;
    private String orderType;
    private String serviceType;
    private String serviceTypeName;
    private String inStatus;
    private String factoryCode;
    private String workshopCode;
    private String supplyName;
    private String supplyCode;
    private String driverName;
    private String plateNum;
    private String contactTel;
    private String storeType;
    private String transType;
    private String locateStatus;
    private String createTime;
    private String supply;
    private String contractCode;
    private String payMode;
    private String company;
    /**
     * Nothing here keeps companyName consistent with company.
     */
    private String companyName;
    private String factory;
    private String purchaseOrg;
    private String purchaseGroup;
    private String deliveryMode;
    private String transportMode;
    private String sendPerson;
    private String sendPhone;
    private String sendProvince;
    private String sendCity;
    private String sendCounty;
    private String sendAddress;
    private String receivePerson;
    private String receiveProvince;
    private String receiveCity;
    private String receiveCounty;
    private String receivePhone;
    private String receiveAddress;
    private String orderStatus;
    private String createType;
    private String inOutType;
}
