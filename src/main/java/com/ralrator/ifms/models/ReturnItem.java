/*
 * Holds one line of a return document as a plain data object with no logic of its own: the item's
 * identifiers, its quantities at each stage (returned, approved, confirmed for outbound, received,
 * still to be picked up), its price and exchange rates, and its specification attributes. Most
 * attributes come as pairs of a code and a display name, such as unit and unitName. A final group
 * of flags records whether the weight, shape, package, standard, vendor and end-customer
 * attributes are shown. Every value, including counts, prices, rates and the 1/0 flags, is stored
 * as a String, so callers must parse and validate numbers and flags themselves.
 */
package com.ralrator.ifms.models;

import lombok.Data;
import lombok.EqualsAndHashCode;

@EqualsAndHashCode(callSuper = true)
@Data
public class ReturnItem extends BaseModel {

    /**
     * 退货表体主键
     */
    private String itemId;
    /**
     * 退货表体ERPID
     */
    private String erpId;
    /**
     * 退货商品Code
     */
    private String materialCode;
    /**
     * 退货商品名
     */
    private String materialName;
    /**
     * 退货数量
     */
    private String amount;
    /**
     * 预计完成时间
     */
    private String deliveryDate;
    /**
     * 原出库仓库
     */
    private String arriveCompany;
    /**
     * 退货商品排序
     */
    private String itemNo;
    /**
     * 已审核数量
     */
    private String shAmount;
    /**
     * 已生成出库确认单数量
     */
    private String pzAmount;
    /**
     * 已收货确认,是否已经做入库 1-是 0-否
     */
    private String receiveFlag;
    /**
     * 单价
     */
    private String price;
    /**
     * 已入数量
     */
    private String ruAmount;
    /**
     * 是否启用零星提货 1-是 0-否
     */
    private String isTookNum;
    /**
     * 待提数量
     */
    private String tobeTookNum;

    /*商品规格属性值*/

    /**
     * 单位编码
     */
    private String unit;
    /**
     * 单位名称
     */
    private String unitName;
    /**
     * 长度编码
     */
    private String specs;
    /**
     * 长度大小
     */
    private String specsName;
    /**
     * 型号编码
     */
    private String model;
    /**
     * 型号名称
     */
    private String modelName;
    /**
     * 支重属性编码
     */
    private String weight;
    /**
     * 支重属性名称
     */
    private String weightName;
    /**
     * 支重大小
     */
    private String weightValue;
    /**
     * 形状编码
     */
    private String shape;
    /**
     * 形状名称
     */
    private String shapeName;
    /**
     * 包装方式编码
     */
    private String packageCode;
    /**
     * 包装方式
     */
    private String packageName;
    /**
     * 标准编码
     */
    private String logo;
    /**
     * 标准
     */
    private String logoName;
    /**
     * 制造商编码
     */
    private String vendor;
    /**
     * 制造商名称
     */
    private String vendorName;
    /**
     * 终端客户编码
     */
    private String customer;
    /**
     * 终端客户名称
     */
    private String customerName;
    /**
     * 立项类别
     */
    private String projectCate;
    /**
     * 立项编码
     */
    private String projectCode;
    /**
     * 立项描述
     */
    private String projectDesc;
    /**
     * 库龄起始日期
     */
    private String storageAge;
    /**
     * 汇率
     */
    private String exchangeRate;
    /**
     * 汇率(现存量)
     */
    private String changeRate;
    /**
     * 是否质检(操作菜单)
     */
    private String isInspection;
    /**
     * 免检标识是否
     */
    private String bfree;
    /**
     * 是否启用批次
     */
    private String isBatch;
    /**
     * 是否启用库存状态
     */
    private String isStockStatus;
    /**
     * 是否启用条码
     */
    private String isEffective;

    /*三级联动相卡状态*/

    /**
     * 重量是否显示
     */
    private String isWeight;
    /**
     * 形状是否显示
     */
    private String isShape;
    /**
     * 包装是否显示
     */
    private String isPackage;
    /**
     * 标准是否显示
     */
    private String isLogo;
    /**
     * 制造商是否显示
     */
    private String isVendor;
    /**
     * 终端客户是否显示
     */
    private String isReadyCustomer;
}
