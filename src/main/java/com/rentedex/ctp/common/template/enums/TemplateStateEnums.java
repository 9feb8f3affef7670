/*
 * Template state with int keys 0 and 1.
 */
package com.rentedex.ctp.common.template.enums;

import com.rentedex.ctp.common.code.EnumsCode;
import com.rentedex.ctp.common.i18n.ResourceUtil;

public enum TemplateStateEnums implements EnumsCode {
	normal(0, "启用"),//normal
	invalidation(1, "停用")//disable
	;
	
	private int key;
	
	private String text;
	
	private TemplateStateEnums(int key, String text) {
		this.key = key;
		this.text = text;
    }

	public int getKey() {
		return key;
	}

	@Override
	public String getValue() {
		// Exposes the key as a string, so normal gives "0".
		return String.valueOf(key);
	}

	@Override
	public String getText() {
		// Keys 0 and 1 get the localized toolbar label; the Chinese text passed to the constructor
		// is returned only for a key outside these two.
		if(this.key == 0)
			return ResourceUtil.getString("common.toolbar.enable.label");
		else if(this.key == 1)
			return ResourceUtil.getString("common.toolbar.disable.label");
		return text;
	}
}
