/*
 * Lombok data holder for a storage area; equality also compares BaseModel state, while toString
 * omits it.
 */
package com.ralrator.ifms.models;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

@Data
@EqualsAndHashCode(callSuper = true)
@ToString
public class StorageArea extends BaseModel {
    private String areaId;
    private String storageArea;
    private String ware;
    private String acreage;
    private String isVmi;
    private String status;
    private String wareName;
}
