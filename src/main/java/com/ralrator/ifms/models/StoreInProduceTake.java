package com.ralrator.ifms.models;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Lombok generates getters, setters and toString for every field below, and equals and hashCode
 * also compare the fields inherited from BaseModel.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class StoreInProduceTake extends BaseModel {

    private static final long serialVersionUID = 1L;

    private String id; //唯一标识
    private String inId; //入库编号
    private String erpId; //物料带出批次内码
    private String workDept; //车间ID
    private String workDeptName; //车间名称
    private String line; //线别
    private String lineId; //线别ID
    private String materialId; //物料ID
    private String materialName; //物料名称
    private String materialNum; //物料编码
    /**
     * Quantities are held as strings, so amount, ableAmount and takeNum must be parsed before any
     * sum or comparison. Lombok equality compares the text, so "5" and "5.0" differ.
     */
    private String amount; //入库数量
    private String ableAmount; //可取数量
    private String takeStatus; //存取状态
    private String takeStatusName; //存取状态
    private String takeNum; //已取数量
    private String model; //机型
    private String specs; //规格
    private String weight; //重量编码
    private String weightName; //重量名称
    private String shape; //外形编码
    private String shapeName; //外形名称
    private String packagecode; //包装编码
    private String packageName; //包装名称
    private String logo; //Logo编码
    private String logoName; //Logo名称
    private String vendor; //厂商
    private String vendorName; //厂商名称
    private String customer; //客户
    private String customerName; //客户名称
    private String wareCode; //所属仓库
    private String wareName; //所属名称
    private String placeCode; //所属货位
    private String areaCode; //所属库区
    private String grade; //等级
    private String gradeName; //等级名称
    private String inBatch; //本厂批次
    private String outBatch; //供应商批次
    private String produceDate; //生产日期
    private String invalidDate; //失效日期
    private String stockStatus; //仓库状态
    private String stockStatusName; //仓库状态名称
    private String itemId; //入库物料实体ID
    private String operFlag; //操作标识
}
