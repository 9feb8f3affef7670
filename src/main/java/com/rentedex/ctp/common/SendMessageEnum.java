/*
 * Pairs each messaging channel key with the name of the switch that enables it, and maps a key to
 * its switch name.
 */
package com.rentedex.ctp.common;

public enum SendMessageEnum {
	EMAIL("EMAIL", "enableEmail"),
	M3("M3","enableM3"), 
	WECHAT("WECHAT","enableWechat"),
	ZHIXIN("ZHIXIN","enableZhiXin"),
	SMS("SMS","enableSMS"),
	CIP("CIP","enableCIP");

	private String key;
	private String value;
	
	SendMessageEnum(String key,String value){
		this.key = key;
		this.value = value;
	}
	
	/**
	 * The key is trimmed and matched ignoring case, so " email " gives "enableEmail". An unknown
	 * key gives "", and a null key throws NullPointerException.
	 */
	public String getValueByKey(String key) {
		String result = "";
		for(SendMessageEnum e:SendMessageEnum.values()) {
			if(e.getKey().equalsIgnoreCase(key.trim())) {
				result = e.getValue();
				break;
			}
		}
		return result;
	}
	
	public String getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}
	
	
}
