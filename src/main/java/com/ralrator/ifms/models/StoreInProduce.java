/*
 * Holds one record's header fields, often as pairs such as serviceType and serviceTypeName, plus
 * two child lists. Lombok @Data generates the getters, setters, toString, equals and hashCode.
 */
package com.ralrator.ifms.models;

import java.util.Date;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class StoreInProduce extends BaseModel {
    private static final long serialVersionUID = 1L;

    private String id;
    private String erpId;
    private String serviceType;
    private String serviceTypeName;
    private String company;
    private String companyName;
    private String workDept;
    private String workDeptName;
    private String ware;
    private String wareName;
    private String place;
    private String inStatus;
    private String inStatusName;
    private String lineId;
    private String line;
    private String handleDate;
    private Date confirmTime;
    private String materialCode;
    private String materialName;

    /**
     * The generated getters return these list references directly, so callers can change them in
     * place. They stay null until set.
     */
    private List<StoreInProduceItem> produceItemList;
    private List<StoreInProduceTake> takeList;
}
