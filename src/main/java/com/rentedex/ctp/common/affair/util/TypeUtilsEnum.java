/*
 * Lists layout and column types, each with an int key and a resource key that is resolved through
 * ResourceUtil when the text is asked for. The reverse lookups scan values() in declaration order
 * and compare against the resolved text, not the raw resource key.
 */
package com.rentedex.ctp.common.affair.util;

import com.rentedex.ctp.common.code.EnumsCode;
import com.rentedex.ctp.common.i18n.ResourceUtil;

public enum TypeUtilsEnum implements EnumsCode{
	onlyList(1,"单列表"), doubleList(2,"双列表"),subject(3,"subject"), createDate(4,"createDate"),
	senderId(5,"senderId"),state(6,"state"),canForward(7,"canForward");
	private int key;
	private String text;
	
	TypeUtilsEnum(int key,String text){
		this.key = key;
		this.text = text;
	}
	
	public int getKey() {
		return key;
	}
	
	public String getText() {
		// The result depends on the current resources and locale, so the same constant can return
		// different text.
		return ResourceUtil.getString(this.text);
	}

	public String getValue() {
		return String.valueOf(this.key);
	}

	/**
	 * Returns the key of the first match, or -1 when no text matches, including a null argument.
	 */
	public static int findKeyByText(String text){
		TypeUtilsEnum[] enums = TypeUtilsEnum.values();
		if(enums == null || enums.length == 0){
			return -1;
		}
		int key = -1;
		for(int i = 0; i < enums.length; ++i){
			if(enums[i].getText().equals(text)){
				key = enums[i].getKey();
				break;
			}
		}
		return key;
	}
	
	/**
	 * Same scan as findKeyByText, but returns the constant itself, or null when nothing matches.
	 */
	public static TypeUtilsEnum findEnumByText(String text){
		TypeUtilsEnum[] enums = TypeUtilsEnum.values();
		if(enums == null || enums.length == 0){
			return null;
		}
		TypeUtilsEnum typeEnum = null;
		int key = -1;
		for(int i = 0; i < enums.length; ++i){
			if(enums[i].getText().equals(text)){
				typeEnum = enums[i];
				break;
			}
		}
		return typeEnum;
	}
}
