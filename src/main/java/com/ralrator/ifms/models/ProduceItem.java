/*
 * Product item entity that pairs each code with a matching name field, keeps quantities as
 * strings, and carries 1/0 distribution switches, warehouse and project data, and nested detail
 * and selection lists. Lombok generates the accessors, but the hand-written equals and hashCode
 * replace Lombok's and compare only id. As a result, two items with the same id are equal whatever
 * their other fields hold.
 */
package com.ralrator.ifms.models;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

import lombok.Data;

/**
 *
 * 产品物 实体
 */
@Data
public class ProduceItem extends BaseModel implements Serializable {

    /**
     * The only identity field, since equals and hashCode read nothing else. Changing it while the
     * item is in a HashSet or is a HashMap key leaves the item stored under its old hash.
     */
    private String id;
    private String erpId;
    private String materialCode;
    /**
     * 物料名称
     */
    private String materialName;
    /**
     * 型号
     */
    private String model;
    /**
     * Name that goes with model. The same code/name pairing repeats for stock status, specs,
     * weight, shape, package, logo, vendor and customer.
     */
    private String modelName;
    /**
     * 库存状态
     */
    private String stockStatus;
    private String stockStatusName;
    /**
     * 规格
     */
    private String specs;
    private String specsName;
    /**
     * 重量
     */
    private String weight;
    private String weightName;
    /**
     * 形状
     */
    private String shape;
    private String shapeName;
    /**
     * 包装方式
     */
    private String packageCode;
    private String packageName;
    /**
     * 商标
     */
    private String logo;
    private String logoName;
    /**
     * 供应商
     */
    private String vendor;
    private String vendorName;
    /**
     * 指定客户代码
     */
    private String customer;
    private String customerName;
    /**
     * 数量
     */
    private String amount;
    /**
     * 物料数量
     */
    private String materialNum;
    /**
     * 预计入库数量
     */
    private String inAmount;
    /**
     * 可用库存
     */
    private String ableAmount;
    /**
     * 是否去零
     */
    private String removeZero;
    /**
     * 单位
     */
    private String unit;
    /**
     * 物料编号
     */
    private String itemNo;
    private String delFlag;
    /**
     * 预出库批次
     */
    private String outBatch;
    /**
     * 预入库批次
     */
    private String inBatch;
    /**
     * 生产日期
     */
    private String produceDate;
    /**
     * 是否选中出库
     */
    private String selectStock = "false";

    /**
     * 判断重量是否走配货    1/0  是/否
     */
    private String isWeight;
    /**
     * 判断形状是否走配货    1/0  是/否
     */
    private String isShape;
    /**
     * 判断包装方式是否走配货    1/0  是/否
     */
    private String isPackage;
    /**
     * 判断商标是否走配货    1/0  是/否
     */
    private String isLogo;
    /**
     * 判断供应商是否走配货    1/0  是/否
     */
    private String isVendor;
    /**
     * 判断指定 客户是否走配货    1/0  是/否
     */
    private String isReadyCustomer;
    /**
     * 判断批次是否走配货    1/0  是/否
     */
    private String isBatch;
    /**
     * 判断有效期 是否走配货    1/0  是/否
     */
    private String isEffective;


    /**
     * 仓库 编码 与  库位
     */
    private String wareCode;
    private String wareName;
    /**
     * Storage location that goes with wareCode, as the comment on wareCode states.
     */
    private String placeCode;
    /**
     * 项目类别
     */
    private String projectCate;
    /**
     * 领用依据类型
     */
    private String cateCode;
    private String projectCode;
    private String projectName;

    /**
     * 项目明细
     */
    private List<StoreInProduceItem> itemList;
    /**
     * 已选择明细
     */
    private List<StoreInProduceTake> takeList;


    /**
     * Leaves id null, so any two items built this way are equal to each other.
     */
    public ProduceItem() {
    }

    /**
     * An item holding only an id is enough as a probe for contains or remove on collections of
     * full items, because equals ignores every other field.
     */
    public ProduceItem(String id) {
        this.id = id;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        // Comparing getClass instead of using instanceof means a subclass instance never equals a
        // plain ProduceItem, which keeps equals symmetric.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        ProduceItem bean = (ProduceItem) o;

        // Objects.equals treats two null ids as equal and does not throw.
        return Objects.equals(id, bean.id);
    }

    @Override
    public int hashCode() {
        // Hashing only id matches equals. This hash does not include BaseModel's hashCode.
        return Objects.hash(id);
    }
}
