/*
 * Work-crew member holding a user id and user name, plus the inherited BaseModel fields.
 */
package com.ralrator.ifms.models;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * 作业人员
 */
@Data
@EqualsAndHashCode(callSuper = true)
@ToString
public class WorkPerson extends BaseModel {
    private String userid;
    private String username;
}
