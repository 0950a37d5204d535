/*
 * Pairs dictionary options with checked standard items, and its equality includes BaseModel fields
 * through callSuper.
 */
package com.ralrator.ifms.models;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

@EqualsAndHashCode(callSuper = true)
@Data
public class QualityStandard extends BaseModel {
    private List<Dictionary> optionList;
    private List<QualityStandardItem> checkedList;
}
