/*
 * Carries a work record as plain strings in a Lombok @Data bean that extends BaseModel; equals and
 * hashCode also compare the superclass fields.
 */
package com.ralrator.ifms.models;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class WorkRecord extends BaseModel {
    private String workTeam;
    private String teamName;
    private String workTime;
    private String workRate;
    private String workPattern;
    private String workPatternName;
    private String personTxt;
    private String personCode;
    private String otherPerson;
    private String otherPersonCode;
    private String workNum;
    private String sumMoney;
    private String workRemark;

    /**
     * Declaring this constructor removes the implicit no-argument one, so every instance must be
     * created with a workNum, and all other fields start null until set.
     */
    public WorkRecord(String workNum) {
        this.workNum = workNum;
    }
}
