/*
 * Data holder for a stock document, carrying inbound and outbound statuses with display names,
 * supplier, vehicle and customer details, and inbound and outbound item lists; Lombok generates
 * its accessors, toString, equals and hashCode.
 */
package com.ralrator.ifms.models;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Equality and hash code also include fields inherited from BaseModel, so stores whose own fields
 * match but whose base fields differ are unequal.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class Store extends BaseModel {
    //备注
    private String remark;
    //入库单状态
    private String inStatus;
    //入库单状态名称
    private String inStatusName;
    //出库状态
    private String outStatus;
    //出库状态名称
    private String outStatusName;
    //供应商名称
    private String supplyName;
    //ERP指令
    private String erpCode;
    //BU代码
    private String factoryCode;
    //单据类型
    private String orderTypeName;
    private String orderType;
    private String plateNum;
    private String driverName;
    private String signFile;
    private String serviceType;
    private String serviceTypeName;
    private String customerName;
    private String locateStatus;
    private String locateStatusName;
    private String actualFactoryCode;
    private String palletNum;
    private String supplyTel;
    /**
     * No initializer is given, so this list stays null until a setter assigns it.
     */
    private List<StoreInItem> storeInItemList;
    /**
     * Lombok derives getStoreOut and setStoreOut from this field name.
     */
    private List<StoreOutItem> StoreOut;

}
