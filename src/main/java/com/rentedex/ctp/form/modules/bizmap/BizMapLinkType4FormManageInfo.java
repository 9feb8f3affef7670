/*
 * Shows a form's management-information entries as a tab of business-modeling links. It follows
 * the same pattern as the base-info tab, but passes the manage-info form type key to BizMapUtil
 * for item lookup, URL building and listing. getItem and getItems also pass the tab's localized
 * name, which the utility uses to label results. The right check is shared with the base-info tab.
 */
package com.rentedex.ctp.form.modules.bizmap;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.form.modules.bizmap.util.BizMapUtil;
import com.rentedex.ctp.form.modules.business.FormAppBO;
import com.rentedex.ctp.form.util.Enums;

import java.util.List;

/**
 * 业务建模关联系统-表单信息-管理信息 控制类
 */
public class BizMapLinkType4FormManageInfo extends BizMapLinkType {

    public BizMapLinkType4FormManageInfo() {
		super();
	}

    @Override
    public String getId() {
        return "formManageInfo";
    }

    public String getName() {
        return ResourceUtil.getString("form.bizmap.link.tab.formManageInfo.label");
    }

    @Override
    public FormAppBO getItem(int sourceType, Long sourceValue, Long formAppmainId) throws BusinessException {
        // The manage-info form type key tells the shared utility which section of the form to
        // resolve.
        return BizMapUtil.getFormInfoItem(Enums.FormType.manageInfo.getKey(), getName(), sourceType, sourceValue,
                formAppmainId);
    }

    @Override
    public String[] getLinkOpenUrl(int linkShowType, int sourceType, Long sourceValue, Long formAppmainId)
            throws BusinessException {
        // The show type is passed through unchanged, so the utility decides the URL form for each
        // display mode.
        return BizMapUtil.getFormInfoLinkOpenUrl(Enums.FormType.manageInfo.getKey(), linkShowType, sourceType,
                sourceValue, formAppmainId);
    }

    @Override
    public boolean hasRight(Long userId, int sourceType, Long sourceValue, Long formAppmainId) throws BusinessException {
        // The right check does not depend on the form type, so both form-info tabs grant the same
        // access.
        return BizMapUtil.hasFormInfoRight(userId, sourceType, sourceValue, formAppmainId);

    }

    @Override
    public List<FormAppBO> getItems(Long userId, Long accountId, boolean isAll, String conditionType,
            String conditionValue, String layoutType) throws BusinessException {
        // layoutType is not passed on; filtering uses only conditionType and conditionValue.
        return BizMapUtil.getFormInfoItems(Enums.FormType.manageInfo.getKey(), getName(), userId, accountId, isAll,
                conditionType, conditionValue);
    }

    @Override
    public String getSupportedSearchType() {
        return "2";
    }

    public String getSupportedShowType() {
        return "2";
    }

    @Override
    public Integer getSort() {
        // This tab's sort value sits between base info (2) and query (4).
        return 3;
    }

    /**
     * 是否显示
     */
    @Override
    public boolean isShow() {
    	// The tab is shown when either form business plugin is installed.
    	return AppContext.hasPlugin("formBiz") || AppContext.hasPlugin("formBizModify");
	}
}
