/*
 * Customer record with id, code and name, plus the inherited BaseModel fields, which equality also
 * includes.
 */
package com.ralrator.ifms.models;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * 客户
 */
@Data
@EqualsAndHashCode(callSuper = true)
@ToString
public class SelectCustom extends BaseModel {
    private String id;
    private String customerCode;
    private String customerName;
}
