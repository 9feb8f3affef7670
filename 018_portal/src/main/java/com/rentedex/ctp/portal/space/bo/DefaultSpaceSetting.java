/*
 * Stores the portal's default space setting as JSON in a CtpCustomize row under the key
 * "defaultSpaceSetting", looked up by an owner id that is either OrgConstants.GROUPID or an
 * account id. Reads go through getDefaultSpaceCtpCustomizeByUserId, and the row's value is parsed
 * back into an instance. getDefaultSpaceSettingForAccount falls back to the group setting, and the
 * group read falls back to built-in defaults when no row exists. save serializes the instance and
 * inserts or updates depending on whether a row is already there. Every access uses a
 * CustomizeManager fetched lazily from AppContext and cached in a static field.
 */
package com.rentedex.ctp.portal.space.bo;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.po.customize.CtpCustomize;
import com.rentedex.ctp.organization.OrgConstants;
import com.rentedex.ctp.common.customize.manager.CustomizeManager;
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
 * 以JSON使用CtpCustomize表存储
 * userId等于OrgConstants.GROUPID为集团级别的设置，根据单位Id取到值则为单位级别的设置，否则取集团的设置
 */

public class DefaultSpaceSetting {
    private static final Log log = LogFactory.getLog(DefaultSpaceSetting.class);
    public static final String Default_Space_Personal_Type = "5_0_14_16_9_10";
    public static final String Default_Space_Corporation_Type = "2";
    public static final String Default_Space_Group_Type = "3";

    /**
     * The space chosen as default; the built-in group default leaves it empty.
     */
    private String defaultSpace;
    /**
     * Flag kept as a string; the built-in group default sets it to "1".
     */
    private String allowChangeDefaultSpace;
    /**
     * Owner of the stored row, either OrgConstants.GROUPID or an account id; save uses it to find
     * the row to update.
     */
    private Long userId;
    /**
     * Underscore-joined list of Constants.SpaceType ordinals, in the form built by
     * getDefaultSpaceSettingForGroup.
     */
    private String spaceType;

    /**
     * Shared by all instances and static calls; it stays null until the first getCustomizeManager
     * call fills it.
     */
    private static CustomizeManager customizeManager;

    /**
     * Every method in this class reaches the manager through here rather than reading the field
     * directly, so the bean lookup happens on first use.
     */
    public static CustomizeManager getCustomizeManager() {
        if (customizeManager == null) {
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
     * Callers treat a null result as meaning no setting is stored for that id.
     */
    public static CtpCustomize getDefaultSpaceCtpCustomizeByUserId(Long userId) {
        return getCustomizeManager().getCustomizeInfo(userId, "defaultSpaceSetting");
    }

    /**
     * Removes every stored setting except the group one, so afterwards each account resolves to
     * the group setting through getDefaultSpaceSettingForAccount. A BusinessException from the
     * delete is logged, not thrown.
     */
    public static void deleteAllAccountSetting() {
        List<CtpCustomize> list = new ArrayList<CtpCustomize>();
        List<CtpCustomize> l = getCustomizeManager().getCustomizeByKey("defaultSpaceSetting");
        for (CtpCustomize cc : l) {
            // Long.equals compares values, so the group row is recognised even when the two ids
            // are different Long objects.
            if (OrgConstants.GROUPID.equals(cc.getUserId())) {
                continue;
            } else {
                list.add(cc);
            }
        }
        try {
            getCustomizeManager().deleteAllCustomize(list);
        } catch (BusinessException e) {
            log.error(e.getLocalizedMessage(), e);
        }
    }

    /**
     * Builds a new instance from the row's JSON value; returns null when the id has no row, which
     * lets callers choose their own fallback.
     */
    public static DefaultSpaceSetting getDefaultSpaceSettingByUserId(Long userId) {
        CtpCustomize cc = getDefaultSpaceCtpCustomizeByUserId(userId);
        if (cc != null) {
            return (DefaultSpaceSetting) JSONUtil.parseJSONString(cc.getCvalue(), DefaultSpaceSetting.class);
        }
        return null;
    }

    /**
     * 取集团级别的个人 应用协同 页面定义编辑页面 的设置
     */
    public static DefaultSpaceSetting getDefaultSpaceSettingForGroup() {
        DefaultSpaceSetting defaultSpaceSetting = getDefaultSpaceSettingByUserId(OrgConstants.GROUPID);
        // No group row yet: return built-in defaults without saving them, so nothing is persisted
        // until save is called.
        if (defaultSpaceSetting == null) {
            defaultSpaceSetting = new DefaultSpaceSetting();
            defaultSpaceSetting.setDefaultSpace("");
            defaultSpaceSetting.setAllowChangeDefaultSpace("1");
            defaultSpaceSetting.setUserId(OrgConstants.GROUPID);
            // Joins six SpaceType ordinals with "_" in a fixed order, giving a value shaped like
            // "a_b_c_d_e_f".
            defaultSpaceSetting.setSpaceType(Constants.SpaceType.Default_personal.ordinal() + "_"
                    + Constants.SpaceType.personal.ordinal() + "_" + Constants.SpaceType.Default_out_personal.ordinal()
                    + "_" + Constants.SpaceType.outer.ordinal() + "_" + Constants.SpaceType.default_leader.ordinal()
                    + "_" + Constants.SpaceType.leader.ordinal());
        }
        return defaultSpaceSetting;
    }

    /**
     * 取单位级的个人应用协同页面定义编辑页面的设置， 如果没有该单位的设置就是按集团的来
     */
    public static DefaultSpaceSetting getDefaultSpaceSettingForAccount(Long accountId) {
        // Compares primitive values, because == on two Long objects would compare references. A
        // null accountId throws a NullPointerException here.
        if (accountId.longValue() == OrgConstants.GROUPID.longValue()) {// 调用这个接口的人(即accountId)为集团管理员则取集团默认设置
            return getDefaultSpaceSettingForGroup();
        }
        DefaultSpaceSetting defaultSpaceSetting = getDefaultSpaceSettingByUserId(accountId);
        // The account has no row of its own, so the group setting, or its built-in default,
        // applies.
        if (defaultSpaceSetting == null) {
            defaultSpaceSetting = getDefaultSpaceSettingForGroup();
        }
        return defaultSpaceSetting;
    }

    /**
     * Only ids that have a stored row become keys, each mapped to true; ids without a row are
     * absent rather than false. For example, ids [1, 2, 3] with a row only for 2 give {2=true}.
     * Returns an empty map when no id has a row, and null after logging a BusinessException.
     */
    public static Map<Long, Boolean> getAccountsHasSetting(List<Long> accountIds) {
        try {
            List<CtpCustomize> ccList = getCustomizeManager().getCustomizeInfo(accountIds, "defaultSpaceSetting");
            Map<Long, Boolean> resultMap = new HashMap<Long, Boolean>();
            if (ccList != null && ccList.size() > 0) {
                for (CtpCustomize cc : ccList) {
                    Long accountId = cc.getUserId();
                    resultMap.put(accountId, true);
                }
                return resultMap;
            } else {
                return resultMap;
            }
        } catch (BusinessException e) {
            log.error(e.getLocalizedMessage(), e);
        }
        return null;
    }

    /**
     * 保存操作，userId为OrgConstants.GROUPID，为集团设置，否则为单位Id
     */
    public void save() {
        // userId must be set before calling, because it picks the row. An existing row is updated
        // in place and keeps its creation date; otherwise a new row is created.
        CtpCustomize cc = getDefaultSpaceCtpCustomizeByUserId(this.userId);
        boolean isNew = (cc == null);
        Date now = new Date();
        if (isNew) {
            cc = new CtpCustomize();
            // Gives the new row an id before it is saved.
            cc.setIdIfNew();
            cc.setCkey("defaultSpaceSetting");
            cc.setUserId(this.userId);
            cc.setCreateDate(now);
        }
        cc.setUpdateDate(now);
        // The whole instance, including userId, is written as the row's JSON value, replacing any
        // previous value.
        cc.setCvalue(JSONUtil.toJSONString(this));
        if (isNew)
            getCustomizeManager().saveCustomize(cc);
        else
            getCustomizeManager().updateCustomize(cc);
    }

}
