/*
 * Holds a stock record's location, material attributes and a parallel set of replacement ("New")
 * attributes as plain String fields, with no logic of its own.
 */
package com.ralrator.ifms.models;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Lombok generates accessors, toString, equals and hashCode; callSuper = true makes equality
 * include BaseModel's fields, so two objects matching here but differing in inherited fields are
 * unequal.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class StockTransfer extends BaseModel {

	private String id;

	private String companyName;

	private String company;

	private String werkid;

	private String stockId;

	private String reason;

	private String wareCode;

	private String wareName;

	private String areaCode;

	private String placeCode;

	/**
	 * Quantities are kept as text, so any arithmetic on them needs parsing by the caller.
	 */
	private String transferNum;

	private String transferCode;

	private String materialCode;

	private String materialId;

	private String materialName;

	private String model;

	private String modelName;

	private String specs;

	private String specsName;

	private String weight;

	private String weightName;

	private String unit;

	private String unitName;

	private String shape;

	private String shapeName;

	private String logo;

	private String logoName;

	private String packageCode;

	private String packageName;

	private String vendor;

	private String vendorName;

	private String customer;

	private String customerName;

	/**
	 * Dates are plain strings; no format is checked here.
	 */
	private String produceDate;

	private String effectiveDate;

	private String expirationDate;

	private String age;

	private String inBatch;

	private String outBatch;

	private String productGrade;

	private String productGradeName;

	private String stockNum;

	private String isEffective;

	/**
	 * 新材料id
	 */
	private String materialIdNew;

	/**
	 * 新材料代码
	 */
	private String materialCodeNew;

	/**
	 * 新材料描述
	 */
	private String materialNameNew;

	/**
	 * Generated accessor names follow each field exactly, so getModelNewName pairs with
	 * getCustomerNameNew; keep that in mind when mapping.
	 */
	private String modelNew;

	private String modelNewName;

	private String specsNew;

	private String specsNewName;

	private String weightNew;

	private String weightNewName;

	private String shapeNew;

	private String shapeNewName;

	private String logoNew;

	private String logoNewName;

	private String packageCodeNew;

	private String packageNewName;

	private String vendorNew;

	private String vendorNewName;

	private String customerNew;

	private String customerNameNew;

	private String inBatchNew;

	private String outBatchNew;

	private String productGradeNew;

	private String produceDateNew;

	/**
	 * Nothing here ties the before and after values together; they are stored independently.
	 */
	private String beforePiece;

	private String beforeChangeRate;

	private String afterPiece;

	private String afterChangeRate;
}
