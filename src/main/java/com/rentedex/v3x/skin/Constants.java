/*
 * Resolves the skin suffix that selects the skin CSS and images. The system-wide value comes from
 * the SkinSuffix flag, and a logged-in user's own skin replaces it when the user has one set.
 */
package com.rentedex.v3x.skin;

import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.flag.SysFlag;
import com.rentedex.ctp.organization.bo.V3xOrgEntity;
import com.rentedex.v3x.common.web.login.CurrentUser;

/**
 * 皮肤版本管理常量
 */
public class Constants {
	/** 配置项目分类，界面显示相关 */
	public static final String ConfigCategory = "v3x_system_skin";
	/** 皮肤后缀 **/
	public static final String ConfigItem_skinSuffix = "skinSuffix";
	/** 配置信息存储的来源所属单位 */
	public static final Long Config_AccountId = V3xOrgEntity.VIRTUAL_ACCOUNT_ID;
	
	/**
	 * 获得当前登录人的皮肤
	 */
	public static String getUserSkinSuffix() {
		User user = CurrentUser.get();
		String skinSuffix = getSkinSuffix();
		// A missing user or a null user skin keeps the system value. An equal skin changes nothing
		// either way.
		if (user != null && user.getSkin() != null && !user.getSkin().equals(skinSuffix)) {
			skinSuffix = user.getSkin();
		}
		return skinSuffix;
	}
	
	/**
	 * 获得修改皮肤后，系统的皮肤后缀，以此为依据获取所有页面的皮肤CSS和图片
	 */
	public static String getSkinSuffix() {
		String skinSuffix = (String)SysFlag.SkinSuffix.getFlag();
		// An unset flag becomes "", so callers never receive null from here.
		skinSuffix = skinSuffix == null ? "" : skinSuffix;
		return skinSuffix;
	}
}
