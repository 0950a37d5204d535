/*
 * Record of goods moving from a delivery stock and factory to a receiving stock and factory, with
 * company and purchasing details. Lombok generates accessors, toString and equality that include
 * BaseModel's state.
 */
package com.ralrator.ifms.models;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

@Data
@EqualsAndHashCode(callSuper = true)
@ToString
public class AllotManage extends BaseModel {
    private String erpId;

    private String company;
    private String factory;
    private String purchaseOrg;
    private String purchaseGroup;
    private String deliveryStock;
    private String receiveStock;
    private String deliveryStockName;
    private String receiveStockName;
    /**
     * The creation time is kept as a plain string; no date parsing happens here.
     */
    private String createTime;
    private String deliveryFactory;
    private String receiveFactory;

}
