package com.ralrator.ifms.models;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * 列表筛选条件（业务类型），在列表页和筛选页之间通过 OverallFinal 传递。
 */
@Data
@EqualsAndHashCode(callSuper = true)
@ToString
public class CommonModel extends BaseModel {
    /**
     * 业务类型；调用方直接读写这个公共字段
     */
    public Dictionary serviceType;
}
