/*
 * Data holder for a recipient order header that keeps each coded value (service type, company,
 * order status) beside its display name, all as strings.
 */
package com.ralrator.ifms.models;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class Recipient extends BaseModel {
    private String erpId;

    private String serviceType;

    private String serviceTypeName;

    private String company;

    private String companyName;

    private String placeDept;

    private String createTime;

    private String orderStatus;

    private String orderStatusName;

}
