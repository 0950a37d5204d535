/*
 * Holds one stock transfer record from an out warehouse to an in warehouse. Lombok generates its
 * accessors, and its equals and hashCode also compare the BaseModel fields.
 */
package com.ralrator.ifms.models;

import java.io.Serializable;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 调拨类
 *
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class StoreMove extends BaseModel implements Serializable {

    private String id;

    private String company;

    private String companyName;

    private String outWare;

    private String outWareName;

    private String inWare;

    private String inWareName;

    private String moveReason;

    private String outStatus;

    private String outStatusName;

    private String inStatus;

    private String inStatusName;

    private String moveStatus;

    private String moveStatusName;

    private String vocherCode;

    private String moveType;

    private String moveTypeName;

    private String confirmTime;

    /**
     * Outgoing lines and received lines are kept in two separate lists of different item types.
     */
    private List<StoreMoveItem> outItemList;

    private List<StoreMoveItemIn> takeList;

}
