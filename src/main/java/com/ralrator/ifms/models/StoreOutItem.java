/*
 * A data holder with no behaviour of its own: Lombok generates its getters, setters, equals,
 * hashCode and toString from the fields below. It ties to other records through string ids and can
 * carry lists of OutWork and InWork entries beside its quantities.
 */
package com.ralrator.ifms.models;

import java.math.BigDecimal;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class StoreOutItem extends BaseModel {

    private String id;
    private String outId;
    private String inId;
    private String materialId;
    private String materialName;
    private String materialType;
    private String materialNum;
    private String linkId;
    private String rowNum;
    private String poseStatus;
    private String takeStatus;
    /**
     * As a primitive int this count starts at 0, never null, unlike the String and BigDecimal
     * fields.
     */
    private int successNum;
    private String erpCode;
    private String unit;
    private String materialUnit;
    private String pzCode;
    private String plateNum;
    private String isBorrow;
    private String orderType;
    private String isTookNum;
    private String tobeTookNum;
    private String specs;
    private String specsName;
    private String model;
    private String modelName;
    private String weight;
    private String weightName;
    private String shape;
    private String shapeName;
    private String packageCode;
    private String packageName;
    private String logo;
    private String logoName;
    private String vendor;
    private String vendorName;
    private String customer;
    private String customerName;
    private String bfree;
    private String isInspection;
    private String operFlag;
    /**
     * Both lists start as null. They take part in the generated equals, hashCode and toString, so
     * long lists make those calls costlier.
     */
    private List<OutWork> outtakeList;
    private List<InWork> intakeList;
    private String operateFlag;

    private String delFlag;
    private String materialPw;
    private String materialPwName;
    private String wareCode;
    private String wareName;
    /**
     * These quantities are exact decimals. Compare them with compareTo, since BigDecimal equals
     * also checks scale, so 1.0 and 1.00 differ.
     */
    private BigDecimal takeNum;
    private BigDecimal isLocatedNum;
    private BigDecimal tobeLocatedNum;
    private String erpId;
    private String itemId;
    private String projectCate;
    private String projectCode;
    private String projectDesc;


}
