package com.ralrator.ifms.models;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 盘点单
 */

@Data
@EqualsAndHashCode(callSuper = true)
public class Inventory extends BaseModel {
    //盘点id
    private String id;
    //盘点名称
    private String checkName;
    //盘点工厂
    private String checkFactory;
    //盘点模式
    private String checkMode;
    //盘点模式名称
    private String checkModeName;
    //盘点类型
    private String checkType;
    //仓库编号
    private String wareCode;
    //仓库名称
    private String wareName;
    //储位编号
    private String placeCode;
    //物料编码
    private String materialCode;
    //物料名称
    private String materialName;
    //库存属性
    private String stockStatus;
    //库存类型
    private String stockType;
    //盘点频率
    private String frequency;
    //责任人
    private String deptPerson;
    //盘点人员
    private String checkPerson;
    //监督人
    private String supervise;
    //盘点条件编号
    private String checkCode;
    //盘点单状态
    private String status;
    //盘点单状态名
    private String statusName;
    //生成时间
    private String createTime;
    //物料区域编码
    private String areaCode;
    //物料等级
    private String productGrade;
    //是否入库过
    private String inBatch;
}
