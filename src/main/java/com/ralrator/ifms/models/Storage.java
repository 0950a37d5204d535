/*
 * Lombok-generated data holder: getters, setters, and equals/hashCode that include BaseModel
 * fields, though toString prints only these fields.
 */
package com.ralrator.ifms.models;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

@Data
@EqualsAndHashCode(callSuper = true)
@ToString
public class Storage extends BaseModel {
    private String id;
    private String wareid;
    private String warename;
    private String werkid;
    private String werkname;
    private String status;
    private String promo;
}
