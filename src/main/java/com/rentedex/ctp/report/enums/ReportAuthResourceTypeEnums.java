/*
 * Lists the kinds of report authorization resource, each with a numeric key and a Chinese label,
 * exposed through the EnumsCode getValue and getText pair.
 */
package com.rentedex.ctp.report.enums;

import com.rentedex.ctp.common.code.EnumsCode;

public enum ReportAuthResourceTypeEnums  implements EnumsCode{
	personal(1,"授权人员"),
	template(2,"授权模板"),
	field(3,"查看字段"),
	range(4,"查看范围");
	
	private Integer key;
	private String value;

	ReportAuthResourceTypeEnums(Integer key, String value) {
        this.key = key;
        this.value = value;
    }


    /**
     * getValue returns the key as text, so template gives "2".
     */
    public String getValue() {
        return String.valueOf(key);
    }
    
    public String getText() {
        return value;
    }

	public Integer getKey() {
		return key;
	}

	public void setKey(Integer key) {
		this.key = key;
	}

	public void setValue(String value) {
		this.value = value;
	}


}
