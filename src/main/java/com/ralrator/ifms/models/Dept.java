/*
 * Department record with id, code and name strings; equality also includes the inherited BaseModel
 * fields.
 */
package com.ralrator.ifms.models;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * 部门（车间）
 */
@Data
@EqualsAndHashCode(callSuper = true)
@ToString
public class Dept extends BaseModel {
    private String deptId;
    private String deptCode;
    private String deptName;
}
