/*
 * Lists the areas a reference can belong to, each with an integer key and a resource key for its
 * label. Lookup by key scans the constants and falls back to CAP4, and getDescByKey turns the
 * found constant's resource key into text through ResourceUtil.
 */
package com.rentedex.ctp.common.constants;

import com.rentedex.ctp.common.i18n.ResourceUtil;

import java.util.Objects;

public enum ReferenceRangeEnum {

	CAP4(1,"enum.ref.cap4"),CAP3(2, "enum.ref.cap3"), METADATA(3, "enum.ref.metadata"), EDOC(4, "pending.edoc.label"),
	COLLABORATION(5, "common.collaboration.label"), WORKFLOW(6, "common.workflow.label"), REPORT_CENTER(7, "common.vreport.center.label"),TEMPLATE(8, "cap.formDesign.app.flowTplSetting");

	private Integer key;
	private String desc;
	ReferenceRangeEnum(Integer key, String desc) {
		this.key = key;
		this.desc = desc;
	}

	public Integer getKey() {
		return key;
	}
	/**
	 * These setters change the shared enum constant for the whole JVM; setDesc trims, and null
	 * stays null.
	 */
	public void setKey(Integer key) {
		this.key = key;
	}
	public String getDesc() {
		return desc;
	}
	public void setDesc(String desc) {
		this.desc = desc == null ? null : desc.trim();
	}
	public static String getDescByKey(Integer key) {
		ReferenceRangeEnum rangeByKey = ReferenceRangeEnum.getRangeByKey(key);
		if (Objects.nonNull(rangeByKey)) {
			return ResourceUtil.getString(rangeByKey.desc);
		}
		return null;
	}
	public static ReferenceRangeEnum getRangeByKey(Integer key) {
		ReferenceRangeEnum[] values = ReferenceRangeEnum.values();
		for (ReferenceRangeEnum value : values) {
			if (value.getKey().equals(key)) {
				return value;
			}
		}
		// Unknown or null keys return CAP4, so getDescByKey then gives CAP4's label.
		return CAP4;
	}

}
