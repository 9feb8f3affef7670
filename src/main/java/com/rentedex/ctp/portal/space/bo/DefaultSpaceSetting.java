/*
 * Stores one default-space setting per user or account and portal as a customization record whose
 * value is this object's JSON. Readers fetch the record through the shared CustomizeManager and
 * parse it back. When the group has no record, getDefaultSpaceSettingForGroup builds an unsaved
 * built-in setting, and getDefaultSpaceSettingForAccount falls back to that group setting. save
 * writes an instance back under the key of the portal passed in, inserting or updating depending
 * on whether a record exists. deleteAllAccountSetting and getAccountsHasSetting work across all
 * records of one portal key.
 */
package com.rentedex.ctp.portal.space.bo;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.customize.manager.CustomizeManager;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.po.customize.CtpCustomize;
import com.rentedex.ctp.organization.OrgConstants;
import com.rentedex.ctp.portal.util.Constants;
import com.rentedex.ctp.util.json.JSONUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 默认展现空间设置数据对象, 以个性化配置保存, key值规则: "defaultSpaceSetting_" + portalId
 */
public class DefaultSpaceSetting {
	/**
	 * Used only to record the BusinessException failures that deleteAllAccountSetting and
	 * getAccountsHasSetting catch instead of rethrowing.
	 */
	private static final Log log = LogFactory.getLog(DefaultSpaceSetting.class);

	/**
	 * 个人空间类型
	 */
	public static final String Default_Space_Personal_Type = "5_0_14_16_9_10";

	/**
	 * 单位默认展现空间类型
	 */
	public static final String Default_Space_Corporation_Type = "2";

	/**
	 * 分组默认展现空间类型
	 */
	public static final String Default_Space_Group_Type = "3";

	private String portalId;// 门户ID
	private String defaultSpace;// 默认展现空间
	private String allowChangeDefaultSpace;// 是否允许更换首页， 1允许， 0 不允许。
	private Long userId;// 用户ID
	/**
	 * The built-in group setting fills this with six enum ordinals joined by "_".
	 */
	private String spaceType;// 可见空间类型, 以"_"分隔

	/**
	 * Cached after the first getCustomizeManager call; every method here reaches storage through
	 * that getter rather than reading this field directly.
	 */
	private static CustomizeManager customizeManager;
	public static CustomizeManager getCustomizeManager(){
    	// Looked up lazily from the application context, so a bean named "customizeManager" must
    	// exist before the first read or save.
    	if(customizeManager == null) {
    		customizeManager = (CustomizeManager) AppContext.getBean("customizeManager");
    	} 
    	return customizeManager;
    }
	
	
	public String getDefaultSpace() {
		return defaultSpace;
	}

	public void setDefaultSpace(String defaultSpace) {
		this.defaultSpace = defaultSpace;
	}

	public String getAllowChangeDefaultSpace() {
		return allowChangeDefaultSpace;
	}

	public void setAllowChangeDefaultSpace(String allowChangeDefaultSpace) {
		this.allowChangeDefaultSpace = allowChangeDefaultSpace;
	}

	public Long getUserId() {
		return userId;
	}

	public void setUserId(Long userId) {
		this.userId = userId;
	}

	public String getSpaceType() {
		return spaceType;
	}

	public void setSpaceType(String spaceType) {
		this.spaceType = spaceType;
	}

	/**
	 * 根据用户ID获得默认展现空间的个性化配置记录。
	 * @param userId 用户ID
	 * @param portalId 门户id
	 * @return 配置记录
	 */
	public static CtpCustomize getDefaultSpaceCtpCustomizeByUserId(Long userId, String portalId) {
		// The record key is "defaultSpaceSetting_" plus portalId; portal "1" gives
		// "defaultSpaceSetting_1". The same key is built in save, deleteAllAccountSetting and
		// getAccountsHasSetting, so all four must stay in step.
		return getCustomizeManager().getCustomizeInfo(userId, "defaultSpaceSetting_" + portalId);
	}

	/**
	 * 清除该门户下除集团外的所有配置
	 */
	public static void deleteAllAccountSetting(String portalId) {
		// Collects every record except the group's own so the group-level setting survives, then
		// issues a single delete for the whole list.
		List<CtpCustomize> list = new ArrayList<CtpCustomize>();
		List<CtpCustomize> l = getCustomizeManager().getCustomizeByKey("defaultSpaceSetting_" + portalId);
		for(CtpCustomize cc : l) {
			// equals on the Long ids compares values, so a record owned by the group id is skipped
			// and kept.
			if(OrgConstants.GROUPID.equals(cc.getUserId())) continue;
			list.add(cc);
		}
		// A failed bulk delete is only logged; callers get no signal and the records may remain.
		try {
			getCustomizeManager().deleteAllCustomize(list);
		} catch (BusinessException e) {
			log.error(e.getLocalizedMessage(), e);
		}
	}

	/**
	 * 根据用户ID获得默认展现空间设置。
	 * @param userId 用户ID
	 * @param portalId 门户id
	 * @return 设置, 无配置时为null
	 */
	public static DefaultSpaceSetting getDefaultSpaceSettingByUserId(Long userId, String portalId) {
		CtpCustomize cc = getDefaultSpaceCtpCustomizeByUserId(userId, portalId);

		// With no record this returns null, not a default; getDefaultSpaceSettingForGroup and
		// getDefaultSpaceSettingForAccount supply the fallbacks.
		if (cc != null) {
			return JSONUtil.parseJSONString(cc.getCvalue(), DefaultSpaceSetting.class);
		}
		return null;
	}

	/**
	 *
	 * @return 默认空间的配置或虚拟的系统默认配置
	 */
	public static DefaultSpaceSetting getDefaultSpaceSettingForGroup(String portalId) {

		DefaultSpaceSetting defaultSpaceSetting = getDefaultSpaceSettingByUserId(OrgConstants.GROUPID, portalId);

		// Fallback when the group has no stored record: empty default space and changing allowed.
		// It is not saved here, so each such call builds a fresh object.
		if(defaultSpaceSetting == null){
			defaultSpaceSetting = new DefaultSpaceSetting();
			defaultSpaceSetting.setDefaultSpace("");
			defaultSpaceSetting.setAllowChangeDefaultSpace("1");
			defaultSpaceSetting.setUserId(OrgConstants.GROUPID);
			defaultSpaceSetting.setSpaceType(Constants.SpaceType.Default_personal.ordinal() + "_" + Constants.SpaceType.personal.ordinal() + "_" + Constants.SpaceType.Default_out_personal.ordinal() + "_" + Constants.SpaceType.outer.ordinal() + "_" + Constants.SpaceType.default_leader.ordinal() + "_" + Constants.SpaceType.leader.ordinal());
		}

		return defaultSpaceSetting;
	}

	/**
	 *
	 * @param accountId 单位ID
	 * @return 单位下的默认空间配置或集团下的默认配置
	 */
	public static DefaultSpaceSetting getDefaultSpaceSettingForAccount(Long accountId, String portalId) {
		// accountId is unboxed, so null throws NullPointerException. The group branch and the
		// fallback below both read the group setting of portal "1" whatever portalId was passed;
		// only a non-group account's own record uses portalId.
		if (accountId.longValue() == OrgConstants.GROUPID.longValue()) {
			return getDefaultSpaceSettingForGroup("1");
		} else {
			DefaultSpaceSetting defaultSpaceSetting = getDefaultSpaceSettingByUserId(accountId, portalId);
			if (defaultSpaceSetting == null) {
				defaultSpaceSetting = getDefaultSpaceSettingForGroup("1");
			}
			return defaultSpaceSetting;
		}
	}

	public static Map<Long, Boolean> getAccountsHasSetting(List<Long> accountIds, String portalId) {
		try {
			List<CtpCustomize> ccList = getCustomizeManager().getCustomizeInfo(accountIds, "defaultSpaceSetting_" + portalId);
			Map<Long, Boolean> resultMap = new HashMap<Long, Boolean>();
			// Only accounts with a record appear, each mapped to true; accounts without one are
			// absent rather than false, so callers test for a missing key or a null value.
			if(ccList != null && ccList.size() > 0) {
				for(CtpCustomize cc : ccList) {
					Long accountId = cc.getUserId();
					resultMap.put(accountId, true);
				}
			}
			return resultMap;

		} catch (BusinessException e) {
			// On BusinessException the error is logged and null is returned instead of a map.
			log.error(e.getLocalizedMessage(), e);
		}

		return null;
	}

	/**
	 * 保存
	 * @param portalId 门户id
	 */
	public void save(String portalId) {
		// userId must be set beforehand because the existing record is found by it; the portalId
		// argument, not the portalId field, chooses the key.
		CtpCustomize cc = getDefaultSpaceCtpCustomizeByUserId(this.userId, portalId);
		boolean isNew = (cc == null);
		Date now = new Date();
		if (isNew) {
			cc = new CtpCustomize();
			cc.setIdIfNew();
			cc.setCkey("defaultSpaceSetting_" + portalId);
			cc.setUserId(this.userId);
			cc.setCreateDate(now);
		}
		// updateDate and the JSON value are refreshed on both paths, while createDate is set only
		// for a new record.
		cc.setUpdateDate(now);
		cc.setCvalue(JSONUtil.toJSONString(this));
		if(isNew) {
			getCustomizeManager().saveCustomize(cc);
		} else {
			getCustomizeManager().updateCustomize(cc);
		}
	}


	public String getPortalId() {
		return portalId;
	}

	public void setPortalId(String portalId) {
		this.portalId = portalId;
	}
}
