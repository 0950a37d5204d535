/*
 * Holds one production order as plain data: header fields such as company, department, line, time
 * span, status, material, quantity and draw-from warehouse, plus a list of consumed items and a
 * list of produced items. Every field except the two lists is a String, so times and quantity keep
 * whatever text they were given and are not parsed or checked here.
 */
package com.ralrator.ifms.models;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Lombok generates the getters, setters, toString, equals and hashCode. With callSuper set,
 * equality also runs the BaseModel check, and the lists compare element by element in order.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class ProduceOrderInfo extends BaseModel {

    /**
     * 生产工单id*
     */
    private String erpId;
    /**
     * 流水号*
     */
    private String id;
    /**
     * 公司名称*
     */
    private String company;
    /**
     * 公司编号*
     */
    private String companyCode;
    /**
     * 公司名称*
     */
    private String companyName;
    /**
     * 作业部门*
     */
    private String workdept;
    /**
     * 作业部门名称*
     */
    private String workdeptName;
    /**
     * 产线*
     */
    private String lineId;
    /**
     * 产线代码*
     */
    private String line;
    /**
     * 服务类型*
     */
    private String serviceType;
    /**
     * 服务类型*
     */
    private String serviceTypeName;
    /**
     * 开始时间*
     */
    private String startTime;
    /**
     * 结束时间*
     */
    private String endTime;
    /**
     * 订单状态*
     */
    private String orderStatus;
    /**
     * 订单状态*
     */
    private String orderStatusName;
    /**
     * 物料编码*
     */
    private String materialCode;
    /**
     * 物料名称*
     */
    private String materialName;
    /**
     * 生产数量*
     */
    private String amount;
    /**
     * 冲销标志*
     */
    private String delFlag;
    /**
     * 发出申请单-工厂*
     */
    private String drawArea;
    /**
     * 发出申请单-库存地点*
     */
    private String drawPlace;
    /**
     * 发出申请单-仓库*
     */
    private String drawWare;
    /**
     * 发出申请单-仓库*
     */
    private String drawWareName;
    /**
     * 移除空值*
     */
    private String removeZero;
    /**
     * 消耗信息*
     */
    private List<ProduceItem> itemList;
    /**
     * 产出信息*
     */
    private List<ProduceMatch> matchList;
}
