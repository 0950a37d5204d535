package com.ralrator.ifms.models;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

/**
 * 出库单实体
 */
@Data
@ToString
@NoArgsConstructor
@EqualsAndHashCode(callSuper = true)
public class StoreOut extends BaseModel {
    /**
     * 配料任务Id
     */
    private String id;

    /**
     * 来源类型
     */
    private String sourceType;

    /**
     * ERP单号
     */
    private String erpCode;

    /**
     * u8凭证号
     */
    private String pzCode;

    /**
     * 预计出库时间
     */
    private String predictDate;

    /**
     * 订单类型
     */
    private String orderType;

    /**
     * 任务类型
     */
    private String serviceType;

    /**
     * 出库状态
     */
    private String outStatus;

    /**
     * 出库状态名称
     */
    private String outStatusName;

    /** 仓库编码 */
    private String workshopCode;

    /** 客户名称 */
    private String customerName;

    /** 客户编码 */
    private String customerCode;

    /** 司机名称 */
    private String driverName;

    /** 车牌号 */
    private String plateNum;

    /** 联系方式 */
    private String contactTel;

    /** 仓储类型 */
    private String storeType;

    /** 交易类型 */
    private String transType;

    /** 交易类型名称 */
    private String transTypeName;

    /** 凭证号 */
    private String vocherCode;

    /** 定位状态 */
    private String locateStatus;

    /** 签字文件 */
    private String signFile;

    /** 配货时间 */
    private String workTime;

    /** 确认时间 */
    private String confirmTime;

    /** 是否借用 */
    private String isBorrow;

    /** 审核标识 */
    private String examineFlag;

    /** 出库清单 */
    private String outtakeList;

    /** 是否已打印 */
    private String isPrint;

    /** 到场时间 */
    private String meetTime;

    /** 现场人员 */
    private String worksName;

    /** 任务类型名称 */
    private String serviceTypeName;

    /** 开始地点 */
    private String beginAddr;

    /** 处理日期 */
    private String handleDate;

    /** 工单 */
    private String billString;

    /** 单据明细List */
    private List<StoreOutItem> itemList;

    /** 入库状态 */
    private String inStatus;

    /** 入库状态名称 */
    private String inStatusName;

    /** 配货部门 */
    private String workDept;

    /** 配货部门名称 */
    private String workDeptName;

    /** 发货部门 */
    private String placeDept;

    /** 发货部门名称 */
    private String placeDeptName;

    /** 路线 */
    private String bdLine;

    /** 路线名称 */
    private String bdLineName;

    /** 商圈 */
    private String bdWorkshop;

    /** 商圈名称 */
    private String bdWorkshopName;

    /** 小组 */
    private String bdTeam;

    /** 小组名称  */
    private String bdTeamName;

    /** 指定发货地点 */
    private String place;

    /** 指定发货地点名称  */
    private String placeName;

    /** 推送U8状态 */
    private String u8Status;
}
