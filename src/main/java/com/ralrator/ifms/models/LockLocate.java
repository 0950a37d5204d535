/*
 * Holds one storage location record: tray area, storage place, area and warehouse ids with names
 * and codes, plus plant, company and material fields; Lombok generates accessors, and equality
 * also compares BaseModel fields.
 */
package com.ralrator.ifms.models;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class LockLocate extends BaseModel {
  private String placeId;       //托盘区编号
  private String storagePlace;   //储位号
  private String areaId;        //库区编号
  private String ware;          //仓库编号
  private String acreage;       //仓库面积
  private String isVmi;         //是否启用vmi
  private String status;

  private String areaName;
  private String wareName;

  /**
   * Typed as Object, so callers must cast whatever it holds.
   */
  private Object worksId;       //厂区

  private String areaCode;
  private String wareCode;

  private String werkId;

  private String company;
  private String materialId;

}
