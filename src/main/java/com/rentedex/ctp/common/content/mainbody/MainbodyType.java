/*
 * Lists main-body formats, each with an int key, a text that getText resolves through
 * ResourceUtil.getString, and an HTML icon snippet. The two static lookups scan values() in
 * declaration order and throw IllegalArgumentException when nothing matches.
 */
package com.rentedex.ctp.common.content.mainbody;

import com.rentedex.ctp.common.code.EnumsCode;
import com.rentedex.ctp.common.code.KeyEnum;
import com.rentedex.ctp.common.i18n.ResourceUtil;

public enum MainbodyType implements KeyEnum, EnumsCode {

	/**
	 * Keys are not contiguous (10, 20, 21, 30, then 41 to 46), and getValue returns them as
	 * decimal strings, so CAP4FORM gives "21".
	 */
	HTML(10, "common.body.type.html.label", "<span class=\"ico16 html_16\"></span>"),
	FORM(20, "表单格式正文", "<span class=\"ico16 form_text_16\"></span>"),
	CAP4FORM(21, "CAP4表单格式正文", "<span class=\"ico16 form_text_16\"></span>"),
	TXT(30, "text正文", "<span class=\"ico16 txt_16\"></span>"),
	OfficeWord(41, "common.body.type.officeword.label", "<span class=\"ico16 doc_16\"></span>"),
	OfficeExcel(42, "common.body.type.officeexcel.label", "<span class=\"ico16 xls_16\"></span>"),	
    WpsWord(43, "common.body.type.wpsword.label", "<span class=\"ico16 wps_16\"></span>"),
    WpsExcel(44, "common.body.type.wpsexcel.label", "<span class=\"ico16 xls2_16\"></span>"),
    Pdf(45, "common_body_type_pdf_label", "<span class=\"ico16 pdf_16\"></span>"),
    Ofd(46, "common_body_type_ofd_label", "<span class=\"ico16 ofd_16\"></span>");


	private int key;
	private String text;
	private String icon;

	MainbodyType(int key, String text, String icon) {
		this.key = key;
		this.text = text;
		this.icon = icon;
	}
	
	public int getKey() {
		return key;
	}
	
	public String getValue() {
		return String.valueOf(key);
	}
	
	public String getText() {
		return ResourceUtil.getString(text);
	}
	
	public String getIcon(){
		return icon;
	}
	
	/**
	 * 根据int型获取枚举对象
	 * @param key
	 * @return
	 */
	public static MainbodyType getEnumByKey(int key) {
		// The keys are distinct, so at most one constant matches; an unused key such as 40 ends in
		// the exception.
		for (MainbodyType e : values()) {
			if (e.getKey() == key) {
				return e;
			}
		}
		throw new IllegalArgumentException("未定义的枚举类型!key=" + key);
	}
	
	/**
	 * 根据国际化后的显示文本获取枚举对象
	 * @param text
	 * @return
	 */
	public static MainbodyType getEnumByText(String text) {
		for (MainbodyType e : values()) {
			// Matches against the resolved display string, not the raw text passed to the
			// constructor, so the same input can match or fail depending on what ResourceUtil
			// returns.
			if (e.getText().equals(text)) {
				return e;
			}
		}
		throw new IllegalArgumentException("未定义的枚举类型!text=" + text);
	}

}
