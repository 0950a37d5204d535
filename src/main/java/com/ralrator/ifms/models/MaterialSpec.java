/*
 * Material specification holding only its name plus the inherited BaseModel fields.
 */
package com.ralrator.ifms.models;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * 物料规格
 */
@Data
@EqualsAndHashCode(callSuper = true)
@ToString
public class MaterialSpec extends BaseModel {
    private String specName;
}
