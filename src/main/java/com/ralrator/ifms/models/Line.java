/*
 * Production line holding only a display name plus the inherited BaseModel fields.
 */
package com.ralrator.ifms.models;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * 生产线
 */
@Data
@EqualsAndHashCode(callSuper = true)
@ToString
public class Line extends BaseModel {
    private String lineName;
}
