/*
 * Factory record with works id, code and name strings; equality also covers the BaseModel fields.
 */
package com.ralrator.ifms.models;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * 工厂
 */
@Data
@EqualsAndHashCode(callSuper = true)
@ToString
public class SelectFactory extends BaseModel {
    private String worksId;
    private String worksCode;
    private String worksName;
}
