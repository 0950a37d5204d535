package com.ralrator.ifms.models;

import java.util.Objects;

import lombok.Getter;
import lombok.Setter;

/**
 * 扫码记录
 * 
 */
@Getter
@Setter
public class ScanCode extends BaseModel {
	
	/* 物料编码 */
	private String materialCode;
	
	/* 条码编号 */
	private String code;

	/* 条码类型 (单, 箱, 拖) */
	private String codeType;

	/* 年份(存16进制) + 序号(3 位 16 进制数)*/
	private String torrCode;
	
	/* 是否扫描的标识: 是-Y, 否-N */
	private String flag;

	/* 所在的盘次 */
	private int num;

	/**
	 * Records are equal only by torrCode; all other fields are ignored.
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj instanceof ScanCode) {
			ScanCode scanCode = (ScanCode) obj;
			// Two null torrCodes are treated as equal.
			return Objects.equals(torrCode, scanCode.getTorrCode());
		}
		return false;
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(torrCode);
	}

}
