/*
 * Holds one material feed work order: material, spec, origin, stock status and stock type codes
 * each paired with a description field, supplier, operate flag, quantities kept as strings, and a
 * list of WorkRecord entries. Every accessor is a plain getter or setter with no validation or
 * conversion. Identity in equals and hashCode rests on id alone, so an instance put into a
 * hash-based collection should have its id set first and left unchanged while it sits there.
 */
package com.ralrator.ifms.models;

import java.util.List;

/**
 * 投料工单
 */
public class StoreThrowWork extends BaseModel {
    /**
     * Sole input to equals and hashCode; changing it after the object is in a HashSet or HashMap
     * leaves it in the wrong bucket, so lookups and removals stop finding it.
     */
    private String id;//记录ID
    private String wareCode;//物料代码
    private String materialId;//物料主ID
    private String materialName;//物料名称
    private String materialUnit;//计量单位
    private String materialSpec;//物料规格
    private String materialSpecName;//物料规格描述
    private String materialOrigin;//产地
    private String materialOriginName;//产地描述
    private String stockStatus;//库存状态
    private String stockStatusName;//库存状态描述
    private String stockType;//库存类型
    private String stockTypeName;//库存类型描述
    private String supplyCode;//供应商代码
    private String supplyName;//供应商名称
    private String operateFlag;//操作标记
    private String patchNum;
    /**
     * Kept as a String, so nothing here parses or range-checks the quantity; callers doing
     * arithmetic must parse it themselves and handle null or non-numeric text.
     */
    private String throwNum;//投料数量
    /**
     * A primitive int, so it reads as 0 when never set rather than null.
     */
    private int badWare;
    /**
     * Null until setTeamWorkList is called; the getter may return null.
     */
    private List<WorkRecord> teamWorkList;

    public void setBadWare(int badWare) {
        this.badWare = badWare;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setMaterialId(String materialId) {
        this.materialId = materialId;
    }

    public void setMaterialName(String materialName) {
        this.materialName = materialName;
    }

    public void setMaterialOrigin(String materialOrigin) {
        this.materialOrigin = materialOrigin;
    }

    public void setMaterialOriginName(String materialOriginName) {
        this.materialOriginName = materialOriginName;
    }

    public void setMaterialSpec(String materialSpec) {
        this.materialSpec = materialSpec;
    }

    public void setMaterialSpecName(String materialSpecName) {
        this.materialSpecName = materialSpecName;
    }

    public void setMaterialUnit(String materialUnit) {
        this.materialUnit = materialUnit;
    }

    public void setOperateFlag(String operateFlag) {
        this.operateFlag = operateFlag;
    }

    public void setPatchNum(String patchNum) {
        this.patchNum = patchNum;
    }

    public void setStockStatus(String stockStatus) {
        this.stockStatus = stockStatus;
    }

    public void setStockStatusName(String stockStatusName) {
        this.stockStatusName = stockStatusName;
    }

    public void setStockType(String stockType) {
        this.stockType = stockType;
    }

    public void setStockTypeName(String stockTypeName) {
        this.stockTypeName = stockTypeName;
    }

    public void setSupplyCode(String supplyCode) {
        this.supplyCode = supplyCode;
    }

    public void setSupplyName(String supplyName) {
        this.supplyName = supplyName;
    }

    /**
     * Stores the caller's list reference itself, so later changes to that list, or to the list
     * returned by getTeamWorkList, show up in this object.
     */
    public void setTeamWorkList(List<WorkRecord> teamWorkList) {
        this.teamWorkList = teamWorkList;
    }

    public void setThrowNum(String throwNum) {
        this.throwNum = throwNum;
    }

    public void setWareCode(String wareCode) {
        this.wareCode = wareCode;
    }

    public String getId() {
        return id;
    }

    public String getWareCode() {
        return wareCode;
    }

    public String getMaterialId() {
        return materialId;
    }

    public String getMaterialName() {
        return materialName;
    }

    public String getMaterialUnit() {
        return materialUnit;
    }

    public String getMaterialSpec() {
        return materialSpec;
    }

    public String getMaterialSpecName() {
        return materialSpecName;
    }

    public String getMaterialOrigin() {
        return materialOrigin;
    }

    public String getMaterialOriginName() {
        return materialOriginName;
    }

    public String getStockStatus() {
        return stockStatus;
    }

    public String getStockStatusName() {
        return stockStatusName;
    }

    public String getStockType() {
        return stockType;
    }

    public String getStockTypeName() {
        return stockTypeName;
    }

    public String getSupplyCode() {
        return supplyCode;
    }

    public String getOperateFlag() {
        return operateFlag;
    }

    public String getSupplyName() {
        return supplyName;
    }

    public String getPatchNum() {
        return patchNum;
    }

    public String getThrowNum() {
        return throwNum;
    }

    public int getBadWare() {
        return badWare;
    }

    public List<WorkRecord> getTeamWorkList() {
        return teamWorkList;
    }

    /**
     * Two distinct records are equal only when both ids are non-null and the same; every other field is
     * ignored, so records with different contents but one id count as equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // instanceof is false for null, so a null argument returns false here; subclasses of
        // StoreThrowWork also pass this check.
        if (obj instanceof StoreThrowWork) {
            StoreThrowWork bean = (StoreThrowWork) obj;
            // Two different instances whose ids are both null compare unequal, even though
            // hashCode gives each of them 0.
            if (bean.getId() != null && this.id != null) {
                return this.id.equals(bean.getId());
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Null ids hash to 0. This stays consistent with equals because equal objects are either
        // the same reference or share one non-null id, so they always get the same hash.
        return id != null ? id.hashCode() : 0;
    }
}
