/*
 * Holds one stock record as a plain data bean: Lombok's @Data generates its getters, setters,
 * toString, equals and hashCode, and every field, quantities and dates included, is kept as a
 * String.
 */
package com.ralrator.ifms.models;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * With callSuper=true, equals and hashCode also include the state inherited from BaseModel, so
 * equal fields here are not enough for equality.
 */
@Data
@EqualsAndHashCode(callSuper=true)
public class StockList extends BaseModel {

	private String id;
	private String company;
	private String companyName;
	private String wareCode;
	private String wareId;
	private String wareName;
	private String areaCode;
	private String placeCode;
	private String materialType;
	private String materialCode;
	private String materialId;
	private String materialName;
	private String model;
	private String specs;
	private String weight;
	private String weightName;
	private String unit;
	private String unitName;
	/**
	 * Quantities are Strings, so callers must parse them before any arithmetic.
	 */
	private String stockNum;
	private String occupyNum;
	private String availNum;
	private String storageAge;
	private String productGrade;
	private String productGradeName;
	private String customerName;
	private String customerCode;
	private String inBatch;
	private String outBatch;
	/**
	 * Dates are plain Strings, so no format is enforced here.
	 */
	private String produceDate;
	private String invalidDate;
	private String effectiveDate;
	private String effectiveUnit;
	private String shape;
	private String shapeName;
	private String packageCode;
	private String packageName;
	private String logo;
	private String logoName;
	private String vendor;
	private String vendorName;
	private String exchangeRate;
	private String inBatchId;
	private String customerId;

}
