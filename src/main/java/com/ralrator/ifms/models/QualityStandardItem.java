/*
 * Data holder for one quality-standard option value, with Lombok generating its accessors.
 */
package com.ralrator.ifms.models;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Generated equals and hashCode also compare the inherited BaseModel fields.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class QualityStandardItem extends BaseModel {
    private String outId;

    private String optionValue;

    private String createBy;

    private String createTime;

}
