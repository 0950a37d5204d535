package com.ralrator.ifms.models;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Lombok generates equals and hashCode that also compare BaseModel fields, so two views with
 * matching fields here but different base fields are unequal.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class TakeView extends BaseModel {
    private String id;// 唯一标识
    private String workId;//工单号
    private String materialId;// 材料id
    private String materialSpec;// 材料规格
    private String materialOrigin;// 材料产地
    private String  materialName;// 材料名称
    private String materialUnit;//材料单位
    private String wareId; //仓库主键
    private String wareCode; //仓库编码
    private String wareName;//仓库名称
    private String placeCode;//货位编号
    private String takeNum;// 领用数量
    private String operateFlag;// 操作标记
    private String delFlag;// 删除标记
    private String areaId;//工区ID
    private String storageArea;//暂存区
    private String stockStatus; //库存状态
    private String stockType;//库存类型
    private String stockStatusName;//库存状态名称
    private String stockTypeName;//库存类型名称
    private String materialSpecName;// 材料规格名称
    private String materialOriginName;// 材料产地名称
    private String pieceNum;//   件数
    private String packageWeight;   //皮重
    private String packageWeightName;   //皮重名称
    private String brokePieceNum;//   破碎件数
    private String palletNum;//   托数
    private String remark;//  备注
    private String removeNum;   //挪料剩余数量
    private String storeType; //物料类型
    private String storeTypeName;//物料类型名称
    private String tuoWeight; //托重
    /**
     * Primitive int, so it defaults to 0 instead of null like the other fields; a missing value
     * reads as zero.
     */
    private int deficitNum; //偏差数
    /**
     * Contents count in the generated equals and hashCode.
     */
    private List<WorkRecord> teamWorkList; //领用人



}
