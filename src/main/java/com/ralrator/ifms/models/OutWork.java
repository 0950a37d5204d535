/*
 * Holds one stock work line for moving goods out of one warehouse location and into another, with
 * material, batch, quantity, vendor, project and audit fields, all kept as text. Lombok supplies
 * getters and setters for every field except where one is written out. A unit weight, weightValue,
 * is derived from weightName when that setter runs and is refilled from exchangeRate or changeRate
 * when getWeightValue finds weightName null, so its result depends on which fields were set. Two
 * instances are equal only when they are the same class and share a non-null id.
 */
package com.ralrator.ifms.models;

import com.ralrator.ifms.utils.MyStringUtils;

import java.io.Serializable;
import java.util.Objects;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class OutWork extends BaseModel implements Serializable {
  /**
   * Sole key for equals and hashCode; a null id makes an instance equal only to itself.
   */
  private String id;
  private String workId;

  private String materialId;
  private String materialName;
  private String model;
  private String modelName;
  private String specs;
  private String specsName;

  private String productGrade;

  private String weight;
  private String weightName;

  private String inBatch;
  private String outBatch;

  private String supplyCode;
  private String supplyName;

  /**
   * The Out fields describe the source location and the In fields the target; only the source side
   * has a ware id field.
   */
  private String wareCodeOut;
  private String wareIdOut;
  private String wareNameOut;
  private String areaCodeOut;
  private String placeCodeOut;
  private String wareCodeIn;
  private String wareNameIn;
  private String areaCodeIn;
  private String placeCodeIn;

  /**
   * Read by getWeightValue only when weightName is null; a value such as "40/1" yields a
   * weightValue of "40".
   */
  private String exchangeRate;

  /**
   * Counts and numbers stay as text; nothing in this class parses or checks them.
   */
  private String isTookNum;
  private String takeNum;
  private String tobeTookNum;
  private String moveNum;
  private String moveId;
  private String pieceNum;
  private String erpCode;

  private String tuoWeight;
  private String operFlag;
  private String orderNum;

  private String produceDate;
  private String invalidDate;
  private String remark;

  private String stockStatus;


  private String vendor;
  private String vendorName;
  private String shape;
  private String shapeName;
  private String packageCode;
  private String packageName;
  private String palletNum;
  private String logo;
  private String logoName;
  private String projectCate;
  private String projectCode;
  private String projectDesc;

  /**
   * Second fallback for weightValue, read only when weightName is null and exchangeRate is not
   * non-empty.
   */
  private String changeRate;
  @Setter
  @Getter
  private String createName;
  @Setter
  @Getter
  private String createTime;

  @Setter
  private String stockStatusName;
  @Setter
  private String customerName;
  @Setter
  private String customerCode;

  @Setter
  @Getter
  private String productGradeName;
  // 厂区
  @Setter
  @Getter
  private String factoryCode;
  @Setter
  private String filePath;

  /**
   * Each hand-written setter down to setWorkId only assigns its field; Lombok generates no setter
   * where one is written out, so these take the place of the generated ones with the same effect.
   */
  public void setAreaCodeIn(String areaCodeIn) {
    this.areaCodeIn = areaCodeIn;
  }

  public void setAreaCodeOut(String areaCodeOut) {
    this.areaCodeOut = areaCodeOut;
  }

  public void setChangeRate(String changeRate) {
    this.changeRate = changeRate;
  }

  public void setErpCode(String erpCode) {
    this.erpCode = erpCode;
  }

  public void setExchangeRate(String exchangeRate) {
    this.exchangeRate = exchangeRate;
  }

  public void setId(String id) {
    this.id = id;
  }

  public void setInBatch(String inBatch) {
    this.inBatch = inBatch;
  }

  public void setInvalidDate(String invalidDate) {
    this.invalidDate = invalidDate;
  }

  public void setIsTookNum(String isTookNum) {
    this.isTookNum = isTookNum;
  }

  public void setLogo(String logo) {
    this.logo = logo;
  }

  public void setLogoName(String logoName) {
    this.logoName = logoName;
  }

  public void setMaterialId(String materialId) {
    this.materialId = materialId;
  }

  public void setMaterialName(String materialName) {
    this.materialName = materialName;
  }

  public void setModel(String model) {
    this.model = model;
  }

  public void setModelName(String modelName) {
    this.modelName = modelName;
  }

  public void setMoveId(String moveId) {
    this.moveId = moveId;
  }

  public void setMoveNum(String moveNum) {
    this.moveNum = moveNum;
  }

  public void setOperFlag(String operFlag) {
    this.operFlag = operFlag;
  }

  public void setOrderNum(String orderNum) {
    this.orderNum = orderNum;
  }

  public void setOutBatch(String outBatch) {
    this.outBatch = outBatch;
  }

  public void setPackageCode(String packageCode) {
    this.packageCode = packageCode;
  }

  public void setPackageName(String packageName) {
    this.packageName = packageName;
  }

  public void setPalletNum(String palletNum) {
    this.palletNum = palletNum;
  }

  public void setPieceNum(String pieceNum) {
    this.pieceNum = pieceNum;
  }

  public void setPlaceCodeIn(String placeCodeIn) {
    this.placeCodeIn = placeCodeIn;
  }

  public void setPlaceCodeOut(String placeCodeOut) {
    this.placeCodeOut = placeCodeOut;
  }

  public void setProduceDate(String produceDate) {
    this.produceDate = produceDate;
  }

  public void setProductGrade(String productGrade) {
    this.productGrade = productGrade;
  }



  public void setProjectCate(String projectCate) {
    this.projectCate = projectCate;
  }

  public void setProjectCode(String projectCode) {
    this.projectCode = projectCode;
  }

  public void setProjectDesc(String projectDesc) {
    this.projectDesc = projectDesc;
  }

  public void setShape(String shape) {
    this.shape = shape;
  }

  public void setShapeName(String shapeName) {
    this.shapeName = shapeName;
  }

  public void setSpecs(String specs) {
    this.specs = specs;
  }

  public void setSpecsName(String specsName) {
    this.specsName = specsName;
  }

  public void setStockStatus(String stockStatus) {
    this.stockStatus = stockStatus;
  }

  public void setSupplyCode(String supplyCode) {
    this.supplyCode = supplyCode;
  }

  public void setSupplyName(String supplyName) {
    this.supplyName = supplyName;
  }

  public void setTakeNum(String takeNum) {
    this.takeNum = takeNum;
  }

  public void setTobeTookNum(String tobeTookNum) {
    this.tobeTookNum = tobeTookNum;
  }

  public void setTuoWeight(String tuoWeight) {
    this.tuoWeight = tuoWeight;
  }

  public void setVendor(String vendor) {
    this.vendor = vendor;
  }

  public void setVendorName(String vendorName) {
    this.vendorName = vendorName;
  }

  public void setWareCodeIn(String wareCodeIn) {
    this.wareCodeIn = wareCodeIn;
  }

  public void setWareCodeOut(String wareCodeOut) {
    this.wareCodeOut = wareCodeOut;
  }

  public void setWareIdOut(String wareIdOut) {
    this.wareIdOut = wareIdOut;
  }

  public void setWareNameIn(String wareNameIn) {
    this.wareNameIn = wareNameIn;
  }

  public void setWareNameOut(String wareNameOut) {
    this.wareNameOut = wareNameOut;
  }

  public void setWeight(String weight) {
    this.weight = weight;
  }

  public void setWorkId(String workId) {
    this.workId = workId;
  }

  /**
   * Derived unit weight, first filled by setWeightName; the generated setter can store a value,
   * but getWeightValue may overwrite it.
   */
  private String weightValue;

  /**
   * Also sets weightValue: "25kg" gives "25", since every lowercase "kg" is removed, and when
   * MyStringUtils.isNotEmpty rejects the name the value falls back to "1".
   */
  public void setWeightName(String weightName) {
    this.weightName = weightName;
    if (MyStringUtils.isNotEmpty(weightName)) {
      this.weightValue = weightName.replace("kg", "");
    } else {
      this.weightValue = "1";
    }
  }

  /**
   * Checks weightName before the rates on every call and writes back what it picks: with
   * weightName null, exchangeRate "40/1" gives "40", otherwise changeRate is tried the same way,
   * and if all three are null the result is "1". In any other case, including any call where
   * weightName is set, the stored value is returned unchanged, so the rates never override a
   * weight name.
   */
  public String getWeightValue() {
    if (MyStringUtils.isNull(weightName) && MyStringUtils.isNotEmpty(exchangeRate)) {
      weightValue = exchangeRate.replace("/1", "");
    } else if (MyStringUtils.isNull(weightName) && MyStringUtils.isNotEmpty(changeRate)) {
      weightValue = changeRate.replace("/1", "");
    } else if (MyStringUtils.isNull(weightName)
        && MyStringUtils.isNull(exchangeRate)
        && MyStringUtils.isNull(changeRate)) {
      this.weightValue = "1";
    }
    return weightValue;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    // The getClass comparison means a subclass instance never equals an OutWork, and BaseModel
    // fields play no part.
    if (o == null || getClass() != o.getClass()) return false;
    OutWork outWork = (OutWork) o;
    return id != null && id.equals(outWork.id);
  }

  @Override
  public int hashCode() {
    // Matches equals by hashing id alone, giving 0 when id is null.
    return Objects.hashCode(id);
  }

}
