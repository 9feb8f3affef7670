package com.rentedex.ctp.system;

import com.rentedex.ctp.common.i18n.ResourceUtil;

/**
 * 系统管理共用的常量与取值。
 */
public class Constants {

	/** 按当前用户的语言取资源串，parameters 依次填入 */
	public static String getString4CurrentUser(String key, Object... parameters) {
		return ResourceUtil.getString(key, parameters);
	}
}
