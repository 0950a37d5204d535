/*
 * Holds one line of an inbound work task: material, warehouse location, batches, supplier,
 * customer, packaging and weight details, all as strings. Lombok generates the remaining
 * accessors, and equality also compares the BaseModel fields. The two hand-written accessors keep
 * weightValue tied to weightName, or to exchangeRate or changeRate when weightName is missing.
 */
package com.ralrator.ifms.models;

import com.ralrator.ifms.utils.MyStringUtils;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class InWork  extends BaseModel{
    private  String     createName;
    private  String     createTime;
    private  String     id;
     private  String workId; //任务ID(头部Id)
    private  String materialId	;
    private  String materialName	;
    private  String wareCode	;
    private  String wareName	;
    private  String areaCode	;
    private  String placeCode	;
    private  String model	;
    private  String modelName	;
    private  String productGrade	;
    private  String inBatch	;
    private  String outBatch	;
    private  String supplyCode	;
    private  String supplyName	;
    private   String weight	;
    private   String  weightName	;
    /**
     * A derived figure. It is normally set through setWeightName or computed in getWeightValue
     * rather than assigned directly.
     */
    private   String  weightValue	;
    private   String  takeNum	;
    private   String  pieceNum; //件数
    private  String palletNum; //总包数
    private  String palletWeight	;
    private   String   productGradeName	;
    private   String   stockStatus	;
    private   String   stockStatusName	;
    private   String  customer;
    private   String  customerName;
    private   String  shape;
    private   String  shapeName;
    private   String  packageCode;//包装方式
    private   String   packageName;
    private   String logo; //牌号
    private   String logoName	;
    private   String  specs;//规格
    private   String  specsName;
    private   String  vendor;
    private   String vendorName;
    private   String  exchangeRate;
    private   String  changeRate;
    private   String produceDate;
    private   String  invalidDate	;
    private   String  ncOutH		;
    private   String ncOutB;

    /**
     * This replaces the Lombok setter. Every occurrence of "kg" is stripped from the name, so
     * "25kg" stores weightValue "25". An empty name stores the default "1".
     */
    public void setWeightName(String weightName) {
        this.weightName = weightName;
        if (MyStringUtils.isNotEmpty(weightName)){
            this.weightValue=weightName.replace("kg","");
        }
        else
        {
            this.weightValue="1";
        }
    }

    /**
     * The value is recomputed on each read when weightName is null, so it can override what the
     * setter stored. exchangeRate wins over changeRate; for example, exchangeRate "20/1" yields
     * "20". When weightName is present, the stored value is returned.
     */
    public String getWeightValue() {
        if (MyStringUtils.isNull(weightName)&& MyStringUtils.isNotEmpty(exchangeRate)){
            this.weightValue=exchangeRate.replace("/1","");
        }
        else if (MyStringUtils.isNull(weightName)&& MyStringUtils.isNotEmpty(changeRate)){
            this.weightValue=changeRate.replace("/1","");
        }
        else  if (MyStringUtils.isNull(weightName)&&MyStringUtils.isNull(exchangeRate)
                &&MyStringUtils.isNull(changeRate)){
                this.weightValue="1";
        }
        return weightValue;
    }
}
