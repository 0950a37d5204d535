/*
 * Material record with an id, number, name and unit. Lombok generates the accessors and toString,
 * plus equals and hashCode that also compare BaseModel's state.
 */
package com.ralrator.ifms.models;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

@Data
@EqualsAndHashCode(callSuper = true)
@ToString
public class AddMaterialModels extends BaseModel{
    private String materialId;
    private String materialNum;
    private String materialName;
    private String materialUnit;
}
