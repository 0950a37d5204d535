/*
 * Project record extending BaseModel, whose Lombok equality also compares the inherited BaseModel
 * fields because callSuper is true.
 */
package com.ralrator.ifms.models;

import lombok.Data;
import lombok.EqualsAndHashCode;

@EqualsAndHashCode(callSuper = true)
@Data
public class ProjectInfo extends BaseModel {
    private String company;
    private String projectCate;
    private String projectCode;
    private String projectName;
    private String cateCode;
}
