/*
 * Data holder for a store draw record; Lombok generates its getters, setters, toString, equals and
 * hashCode, and many code fields are paired with a matching name field.
 */
package com.ralrator.ifms.models;

import java.util.Date;
import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
@EqualsAndHashCode(callSuper = true)
public class StoreDraw extends BaseModel {

    private static final long serialVersionUID = 1L;

    private String id;
    private String serviceType;
    private String serviceTypeName;
    private String company;
    private String companyName;
    private String workDept;
    private String workDeptName;
    private String drawWare;
    private String drawWareName;
    private String drawPlace;
    private String drawStatus;
    private String drawStatusName;
    private String lineId;
    private String line;
    private String erpId;
    private Date confirmTime;
    private String handlerDate;
    private String materialCode;
    private String materialName;
    /**
     * The item list takes part in equals, hashCode and toString.
     */
    private List<StoreDrawItem> storedrawItemList;
}
