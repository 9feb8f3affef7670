/*
 * Lists template types, each keyed by a string code that getValue and getKey both return. getText
 * maps each known key to a localized label, and getEnumByKey turns a code back into a constant.
 */
package com.rentedex.ctp.common.template.enums;

import com.rentedex.ctp.common.code.EnumsCode;
import com.rentedex.ctp.common.i18n.ResourceUtil;

public enum TemplateTypeEnums implements EnumsCode {
	text("text", "格式模板"),
	workflow("workflow", "流程模板"),
	template("template", "协同模板"),
	templete("templete" , "公文模板"),//共用模版
	edoc_send("edoc_send" , "发文模板"),
	edoc_rec("edoc_rec" , "收文模板"),
	/**
	 * The key is "sginReport", not the constant name, so lookups through getEnumByKey must pass
	 * that string.
	 */
	edoc_sign("sginReport" , "签报模板"),
	form("form" , "表单模板"),
	/**
	 * An empty key marks this constant; getEnumByKey("") returns info.
	 */
	info("", "信息模板");
	
	private String key;
	
	private String textString;
	
	private TemplateTypeEnums(String key, String textString) {
		this.key = key;
		this.textString = textString;
	}

	public String getKey() {
		return key;
	}

	@Override
	public String getValue() {
		return String.valueOf(key);
	}

	@Override
	public String getText() {
		 // Branches on key; the empty key of info returns a fixed Chinese string rather than a
		 // resource lookup.
		 if(this.key.equals("edoc_send")) {
			return ResourceUtil.getString("templete.category.type.19");
		} else if(this.key.equals("edoc_rec")) {
			return ResourceUtil.getString("templete.category.type.20");
		} else if(this.key.equals("sginReport")) {
			return ResourceUtil.getString("templete.category.type.21");
		// 文单模板
		} else if(this.key.equals("text")){
			return ResourceUtil.getString("templete.text.label");
		// 流程模板
		} else if(this.key.equals("workflow")){
			return ResourceUtil.getString("templete.workflow.label");
		//协同模板
		} else if(this.key.equals("template")){
			return ResourceUtil.getString("collaboration.template.category.type.0");
		//公文模版
		} else if(this.key.equals("templete")){
			return ResourceUtil.getString("template.edoc.label");
		//表单模板
		} else if(this.key.equals("form")){
			return ResourceUtil.getString("template.templateConfigFrame.formTemplate");
		} else if(this.key.equals("")){
			return "信息模板";
		}
		else{
			return textString;
		}
	}
	
	/**
	 * Linear scan by key; an unknown or null key reaches the throw, with the key in the message,
	 * rather than returning null as the Approve lookups do.
	 */
	public static TemplateTypeEnums getEnumByKey(String key) {
	    for (TemplateTypeEnums e : values() ) {
	        if(e.getKey().equals(key)) {
	            return e;
	        }
	    }
	    throw new IllegalArgumentException("未定义的枚举类型!key=" + key);
	}
	
}
