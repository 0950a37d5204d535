/*
 * Lombok data holder for a storage place; equals and hashCode also compare BaseModel state, but
 * toString prints only fields declared here.
 */
package com.ralrator.ifms.models;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

@Data
@EqualsAndHashCode(callSuper = true)
@ToString
public class StorageLocate extends BaseModel {
    private String placeId;
    private String storagePlace;
    private String areaId;
    private String ware;
    private String acreage;
    private String isVmi;
    private String status;
    private String areaName;
    private String wareName;
    /**
     * Typed as Object rather than String, so any value fits; equality defers to that value's own
     * equals.
     */
    private Object worksId;
    private String areaCode;
    private String wareCode;
    private String werkId;
    private String company;
    private String materialId;
}
