package com.ralrator.ifms.models;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 销售退货
 * 
 */

@Data
@EqualsAndHashCode(callSuper = true)
public class SaleReturn extends BaseModel {
	private String remark; // 备注
	private String erpId; // 退货单号
	private String serviceType; // 结算方式
	private String serviceTypeName; // 结算方式名称
	private String orderDate; // 退货日期
	/**
	 * The borrow flag uses H and B, unlike the Y and N used for scan flags.
	 */
	private String isBorrow; // 是否借货(H-是/B-否)
	private String customerName; // 客户名称
	private String customerCode; // 客户编码
	private String saleman; // 业务员
	private String handlePerson; // 经办人
	private String handleTime; // 经办时间
	/**
	 * Status is a String code such as "1" or "4", so compare it as text, not as a number.
	 */
	private String orderStatus; // 单据状态(1-已审核 / 4-已完成)
	private String dept; // 部门
	private String saleType; // 销售类别
	private String transportMode; // 运输方式
	private String orderType; // 退货类别(FA-验收退货 / FC-主动退货 / FF-拉回 / FG-转仓不计销量 / FL-转仓计算销量 / FN-客户要求退货)
	private String grade; // 等级
	private String factoryCode; // 仓库
	private String inOutType; // 收发类别
	private String appData; // 备注
}
