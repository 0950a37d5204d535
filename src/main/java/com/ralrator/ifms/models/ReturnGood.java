/*
 * Carries a return-goods record as plain strings, pairing each code with its display name.
 */
package com.ralrator.ifms.models;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Lombok generates the accessors; equals and hashCode also compare fields inherited from
 * BaseModel.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class ReturnGood extends BaseModel{
    private String erpId;
    private String serviceType;
    private String serviceTypeName;
    private String oldFactory;
    private String oldFactoryName;
    private String receiveFactory;
    private String receiveFactoryName;
    private String company;
    private String companyName;
    private String supply;
    private String supplyName;

}
