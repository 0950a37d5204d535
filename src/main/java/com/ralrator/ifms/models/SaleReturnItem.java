package com.ralrator.ifms.models;

import com.ralrator.ifms.utils.MyStringUtils;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 子表
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class SaleReturnItem extends BaseModel {

    private String   itemId;   //表体主键
    //erp id
    private String   erpId;

    //商品id
    private String   materialId;    //物料id

    //商品编号
    private String   materialCode;  //物料编码

    //商品名称
    private String   materialName;  //物料名称

    //数量
    private String   amount;      //数量

    //计量单位
    private String   unit;        //基本单位

    //计量单位
    private String   unitName;    //基本单位名称

    //累计完成数量
    private String   doneAmount;

    //行号
    private String   itemNo;

    //订单数量
    private String   pzAmount;   //关联订单数量

    //含税单价
    private String   taxPrice;   //含税单价

    //含税金额
    private String   taxAmount;  //含税金额

    //价税总金额
    private String   priceTaxAmount;//价税总金额

    //税率
    private String   tax;//税率

    //品级
    private String   grade;//品级

    //无税单价
    private String   noTaxPrice;//无税单价

    //无税金额
    private String   noTaxAmount;//无税金额

    //备注
    private String   remark;//备注

    //出入库类型
    private String   inOutType;  //出库入库

    private String   model;

    private String   modelName;

    private String   weight;

    //重量名称，如 "25kg"
    private String   weightName;

    //重量数值，由 weightName 或 changeRate 得出
    private String   weightValue;


    //是否参照订单组织
    private String   isTookNum;

    //可退领订单数量
    private String   tobeTookNum;

    //供应商添加中文
    private String   specs;  //供应商添加中文  提货商品用这个

    //尺寸
    private String   specsName;  //尺寸

    //退货单价
    private String   inatUnitPrice;

    //退货金额
    private String   inatMoney;

    //退货税额
    private String   inatTax;

    //退货价税合计
    private String   inatSum;

    //单位成本
    private String   fsaleCost;

    private String   u8Id;

    private String   idlsId;

    private String   bFree;

    private String   unitGroupType;

    //生产日期
    private String   produceDate;
    //有效日期
    private String   invalidDate;
    //配送站点
    private String   sendCompany;

    //品牌
    private String   logo;
    private String   logoName;

    //产地
    private String   vendor;
    private String   vendorName;

    //形状
    private String   shape;
    private String   shapeName;

    //钢材属性
    private String   stockCustomer;
    private String   stockCustomerName;

    //包装
    private String   packageCode;
    private String   packageName;

    private String   mainUnit;
    //转换率，形如 "x/1"
    private String   changeRate;
    //是否生效
    private String   isEffective;
    //是否是批量
    private String   isBatch;

    /**
     * Sets the weight name together with its numeric value, stripping only "kg". An empty name
     * falls back to "1kg", so "25kg" gives "25" and no name gives "1".
     */
    public void setWeightName(String weightName) {
        this.weightName = weightName;
        this.weightValue = MyStringUtils.isNull(weightName, "1kg").replace("kg", "");
    }

    /**
     * With no weight name, the value is rebuilt from the conversion rate on every read, so a later
     * changeRate takes effect. Lombok's equals, hashCode and toString call this getter and so can
     * overwrite weightValue.
     */
    public String getWeightValue() {
        //无重量名称时用转换率，转换率也为空则为1
        if (MyStringUtils.isNull(this.weightName) && MyStringUtils.isNotEmpty(this.changeRate)) {
            // Removes every "/1", so "25/1" gives "25". Only rates of the form "x/1" yield the
            // plain number.
            this.weightValue = this.changeRate.replace("/1", "");
        } else if (MyStringUtils.isNull(this.weightName) && MyStringUtils.isNotEmpty(this.changeRate)) {
            this.weightValue = this.changeRate.replace("/1", "");
        } else if (MyStringUtils.isNull(this.weightName) && MyStringUtils.isNull(this.changeRate)) {
            // Neither source is set, so the weight defaults to 1.
            this.weightValue = "1";
        }
        // When a weight name is set, this is the value the setter stored.
        return weightValue;
    }
}
