package com.ralrator.ifms.models;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * 字典项
 */
@Data
@EqualsAndHashCode(callSuper = true)
@ToString
public class Dictionary extends BaseModel {
    /**
     * 显示名称
     */
    private String dictLabel;
    /**
     * 字典值
     */
    private String dictValue;
}
