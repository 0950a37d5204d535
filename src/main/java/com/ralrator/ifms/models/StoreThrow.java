/*
 * Plain data holder whose Lombok-generated accessors, equals, hashCode and toString cover its
 * string fields and a list of StoreThrowItem entries.
 */
package com.ralrator.ifms.models;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class StoreThrow extends BaseModel {
    private String id;
    private String serviceType;
    private String serviceTypeName;
    private String company;
    private String companyName;
    private String workDept;
    private String workDeptName;
    private String throwWare;
    private String throwWareName;
    private String throwArea;
    private String throwPlace;
    private String throwStatus;
    private String throwStatusName;
    private String lineId;
    private String line;
    private String erpId;
    private String confirmTime;
    private String handleDate;
    private String throwType;
    /**
     * List equality is order-sensitive, so two otherwise equal objects differ if their items are
     * ordered differently.
     */
    private List<StoreThrowItem> storeThrowItemList;
}
