/*
 * Holds one item line of a store-in record as a plain mutable data object with no logic of its
 * own. It extends BaseModel and carries identifiers, material attributes, warehouse and location
 * codes, quantities, batch and date fields, and two lists of InTake entries. Lombok generates
 * every accessor, so callers fill and read it field by field. Most values, dates and many counts
 * included, are kept as strings. Only locateNum, inNum, nnum and nassistnum are BigDecimal.
 */
package com.ralrator.ifms.models;

import java.math.BigDecimal;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Lombok generates getters, setters, toString, equals and hashCode from all fields here. callSuper
 * = true makes equals and hashCode also depend on BaseModel's own equals and hashCode, so two
 * items with the same id still differ if any other field differs. The two InTake lists are
 * compared with List equality, by element and order. Changing any field changes the hash code, so
 * an item should not be modified while it sits in a hash-based set or map key.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class StoreInItem extends BaseModel {
    /**
     * id 主键
     */
    private String id;
    /**
     * pz_code
     */
    private String pzCode;
    /**
     * item_id
     */
    private String itemId;
    /**
     * item_no
     */
    private String itemNo;
    /**
     * material_id
     */
    private String materialId;
    /**
     * material_name
     */
    private String materialName;
    /**
     * 单位（name）
     */
    private String materialUnit;
    /**
     * ware_code
     */
    private String wareCode;
    /**
     * ware_name
     */
    private String wareName;
    /**
     * 货位code (对应bill_area的place_code)
     */
    private String placeCode;
    /**
     * 已理货数
     */
    private BigDecimal locateNum;
    /**
     * 到货数量
     */
    private BigDecimal inNum;
    /**
     * 标志
     */
    private String operateFlag;
    /**
     * 标志
     */
    private String delFlag;
    /**
     * 区域id
     */
    private String areaId;
    /**
     * 库区名称 name
     */
    private String storageArea;
    /**
     * ware_id
     */
    private String wareId;
    /**
     * 物料状态 0-良品，1-不良品，2-次品
     */
    private String status;
    /**
     * stock_type
     */
    private String stockType;
    /**
     * 物料类型名称 name
     */
    private String stockTypeName;
    /**
     * 供应商名称 name
     */
    private String supplyName;
    /**
     * 规格型号 name
     */
    private String materialSpecName;
    /**
     * 物料产地 name
     */
    private String materialOriginName;
    /**
     * 行号
     */
    private String rowNum;
    /**
     * 建议数量
     */
    private String tobeTookNum;
    /**
     * 产品条码
     */
    private List<InTake> inTakeList;
    /**
     * 货物条码
     */
    private List<InTake> outtakeList;
    /**
     * in_id
     */
    private String inId;
    /**
     * 物料编码
     */
    private String materialNum;
    /**
     * 物料类别(电池 摄像头等)
     */
    private String materialType;
    /**
     * 关联ID
     */
    private String linkId;
    /**
     * 客户编码
     */
    private String customerCode;
    private String materialPw;
    private String materialPwName;
    /**
     * takeNum, isLocatedNum, isTookNum and tobeLocatedNum hold counts as strings, unlike the
     * BigDecimal locateNum and inNum, so they must be parsed before any arithmetic. Nothing here
     * checks that they hold numbers.
     */
    private String takeNum;
    private String isLocatedNum;
    private String isTookNum;
    private String tobeLocatedNum;
    private String poseStatus;
    private String takeStatus;
    /**
     * 价格
     */
    private String price;
    /**
     * 单位
     */
    private String unit;
    /**
     * 单位
     */
    private String unitName;
    /**
     * 规格
     */
    private String specs;
    /**
     * 规格
     */
    private String specsName;
    /**
     * 版本/型号
     */
    private String model;
    /**
     * 版本/型号
     */
    private String modelName;
    /**
     * 重量
     */
    private String weight;
    /**
     * 重量
     */
    private String weightName;
    /**
     * 形状
     */
    private String shape;
    /**
     * 形状
     */
    private String shapeName;
    /**
     * 包装
     */
    private String packageCode;
    /**
     * 包装
     */
    private String packageName;
    /**
     * 品牌
     */
    private String logo;
    /**
     * 品牌
     */
    private String logoName;
    /**
     * 供应商
     */
    private String vendor;
    /**
     * 供应商
     */
    private String vendorName;
    /**
     * 客商
     */
    private String customer;
    /**
     * 客商
     */
    private String customerName;
    /**
     * 损耗率
     */
    private String rate;
    /**
     * 单台容量
     */
    private String pieceNum;
    /**
     * 锁定数量
     */
    private String lockedNum;
    /**
     * 可用数量
     */
    private String freeNum;
    /**
     * 库龄
     */
    private String storageAge;
    /**
     * 物料情况(1良品、2不良品、3次品)
     */
    private String stockStatus;
    /**
     * name
     */
    private String stockStatusName;
    /**
     * 生产日期
     */
    private String produceDate;
    /**
     * 生效日期
     */
    private String effectiveDate;
    /**
     * 失效日期
     */
    private String invalidDate;
    /**
     * 过期日期
     */
    private String expirationDate;
    /**
     * 入库批次号
     */
    private String inBatch;
    /**
     * Kept as a separate string next to inBatch, and the class does nothing to relate the two
     * batch values. Each is set on its own.
     */
    private String outBatch;
    /**
     * 是否有批次号
     */
    private String isBatch;
    /**
     * 是否在有效期内
     */
    private String isEffective;
    /**
     * Stored as a plain string like the other date-related fields, so no date format is enforced
     * when it is set.
     */
    private String dvalidate;
    /**
     * NC单号H
     */
    private String ncOutH;
    /**
     * NC单号B
     */
    private String ncOutB;
    /**
     * 订单编码
     */
    private String vdef10;
    /**
     * billItemId
     */
    private String billItemId;
    /**
     * 数量
     */
    private BigDecimal nnum;
    /**
     * 辅助数量
     */
    private BigDecimal nassistnum;
    /**
     * 批次号
     */
    private String vbatchcode;
    /**
     * 生产日期
     */
    private String dproducedate;
    /**
     * 订单状态
     */
    private String cstateid;
    /**
     * 出库id
     */
    private String storeOutItemId;
}
