/*
 * Response model for a port scan, with Lombok accessors; equality also compares the fields
 * inherited from BaseModel because of callSuper.
 */
package com.ralrator.ifms.models;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 港口 扫描
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class PortScanResponse extends BaseModel {

    /**
     * Primitive ints default to 0 when the field is never set.
     */
    private int flag;

    /**
     * 出库 是/否
     */
    private boolean outFlag;
    /**
     * BOM 是/否
     */
    private boolean bomFlag;
    private int boxNum;
    private int caseNum;
    /**
     *  错误信息
     */
    private Object msg;

    /**
     * 返回数据
     */
    private List<CaseBox> caseBoxList;

}
