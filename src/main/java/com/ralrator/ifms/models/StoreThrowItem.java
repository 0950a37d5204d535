package com.ralrator.ifms.models;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 报废单明细行. Lombok generates accessors, and with callSuper it builds equals and hashCode from every
 * field here plus those inherited from BaseModel, so items differing only in inherited fields are
 * unequal. Since a setter changes the hash, an item used as a HashMap key or HashSet member is not
 * found after mutation. Quantities and dates are Strings and must be parsed before arithmetic or
 * ordering.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class StoreThrowItem extends BaseModel {
  // 主键
  private String          id;
  // 报废单主键
  private String          throwId;
  // 物料主键
  private String          materialId;
  // 物料名称
  private String          materialName;
  // 物料图号
  private String          patchNum;
  // 物料型号
  private String          model;
  // 物料规格
  private String          specs;
  // 最新编号
  private String          materialNum;
  // 锁定数量
  private String          amount;
  // 报废数量
  private String          throwAmount;
  // 可锁数量
  private String          ableAmount;
  // 托盘状态码
  private String          takeStatus;
  // 托盘状态名称
  private String          takeStatusName;
  // 托盘编号
  private String          takeNum;
  // 物料重量码
  private String          weight;
  // 物料重量名称
  private String          weightName;
  // 物料型状码
  private String          shape;
  // 物料型状名称
  private String          shapeName;
  // 物料包装码
  private String          packagecode;
  // 物料包装名称
  private String          packageName;
  // 物料牌号码
  private String          logo;
  // 物料牌号名称
  private String          logoName;
  // 供应商码
  private String          vendor;
  // 供应商名称
  private String          vendorName;
  // 客户码
  private String          customer;
  // 客户名称
  private String          customerName;
  // 仓库码
  private String          wareCode;
  // 仓库名称
  private String          wareName;
  // 库位码
  private String          placeCode;
  // 计量单位名称
  private String          unitName;
  // 质量状态码
  private String          grade;
  // 质量状态名称
  private String          gradeName;
  // 入库批次
  private String          inBatch;
  // 出库批次
  private String          outBatch;
  // 生产日期
  private String          produceDate;
  // 收货明细id
  private String          itemId;
  // 操作flag
  private String          operFlag;
  // 生产批次
  private String          produceBatch;
  // 失效期
  private String          invalidDate;

}
