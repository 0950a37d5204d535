/*
 * Holds one record's codes, status values, names and nested item lists as mutable fields, with
 * Lombok generating accessors, equals, hashCode and toString; it carries no logic of its own.
 */
package com.ralrator.ifms.models;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Equality and hash code also take in the fields inherited from BaseModel, because callSuper is
 * true.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class StoreIn extends BaseModel{
    private String id;
    private String sourceType;
    private String erpCode;
    private String pzCode;
    /**
     * Fields typed Object accept any value, so readers must check or cast before use.
     */
    private Object predictDate;
    private String orderType;
    private String serviceType;
    private String serviceTypeName;
    private String inStatus;
    private String inStatusName;
    private String outStatusName;
    private String factoryCode;
    private String factoryName;
    private Object workshopCode;
    private String customerName;
    private String customerCode;
    private String driverName;
    private String plateNum;
    private String contactTel;
    private String storeType;
    private String transType;
    private String transTypeName;
    private Object vocherCode;
    private String locateStatus;
    private Object textValue;
    private Object shiftNum;
    private Object workTime;
    private Object trainCode;
    private Object palletNum;
    private Object confirmTime;
    private Object trainStation;
    private Object netWeight;
    /**
     * This is a separate field from inTakeList below; the names differ only in case, so Lombok
     * generates both getIntakeList and getInTakeList.
     */
    private Object intakeList;
    private String createTime;
    private String isEnter;
    private String inspectionStatus;
    private String inspectionStatusName;
    private String arriverStatus;
    private String arriverStatusName;
    private String ncStatus;
    private String ncStatusName;
    private String handleDate;
    private List<InTake> inTakeList;
    private List<StoreInItem> itemList;
}
