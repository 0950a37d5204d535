/*
 * One box entry from a scan response; besides the inherited BaseModel fields it carries only an
 * id.
 */
package com.ralrator.ifms.models;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * 扫码返回中的箱（PortScanResponse.caseBoxList 的元素）
 */
@Data
@EqualsAndHashCode(callSuper = true)
@ToString
public class CaseBox extends BaseModel {
    private String id;
}
