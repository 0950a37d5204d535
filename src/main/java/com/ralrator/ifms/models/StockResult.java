package com.ralrator.ifms.models;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Lombok generates accessors, equals and hashCode; with callSuper set, BaseModel's fields also
 * count, so two results with identical stock fields but different base state are not equal.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class StockResult extends BaseModel {
    private String id;
    private String factoryCode;//工厂代码
    private String factoryName;//工厂名称
    private String wareId;//仓库
    private String wareCode;//仓库代码
    private String wareName;//仓库名称
    private String areaCode;//库区
    private String areaId;//库区ID
    private String storageArea;//存放区域
    private String placeCode;//仓位
    private String materialId;//物料Id
    private String materialName;//物料名称
    private String materialSpec;//物料规格(编码）
    private String materialSpecName;//物料规格(名称）
    private String materialOrigin;//物料产地(编码）
    private String materialOriginName;//物料产地(名称）
    private String patchNum;//批号
    private String stockStatus;//库存状态
    private String stockStatusName;//库存状态名称
    private String stockType;//库存类型
    private String stockTypeName;//库存类型名称
    /**
     * Quantities are held as strings, so parse them before summing or comparing; as text, "10"
     * sorts before "9".
     */
    private String stockNum;//库存数量
    private String occupyNum;//占用数量
    private String accessNum;//可取用数量
    private String availNum;//可用库存数量
    private String unit;//单位
    private String supplyCode;//货主
    private String supplyName;//货主名称
    private String locateNum;//锁定数量
    private String erpCode;

}
