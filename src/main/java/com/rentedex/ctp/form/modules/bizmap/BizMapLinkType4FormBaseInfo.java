/*
 * Shows a form's base-information entries as a tab of business-modeling links. Each lookup, URL
 * build, right check and list call is handed to BizMapUtil, along with the base-info form type
 * key, so the shared utility knows which form section to serve. getItem and getItems also pass the
 * tab's localized name, which the utility uses to label results.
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
 * 业务建模关联系统-表单信息-基本信息 控制类
 */
public class BizMapLinkType4FormBaseInfo extends BizMapLinkType {

    public BizMapLinkType4FormBaseInfo() {
		super();
	}

    @Override
    public String getId() {
        return "formBaseInfo";
    }

    public String getName() {
        return ResourceUtil.getString("form.bizmap.link.tab.formBaseInfo.label");
    }

    @Override
    public FormAppBO getItem(int sourceType, Long sourceValue, Long formAppmainId) throws BusinessException {
        // The localized tab name is passed along with the form type, so the shared utility can
        // label the item it builds.
        return BizMapUtil.getFormInfoItem(Enums.FormType.baseInfo.getKey(), getName(), sourceType, sourceValue,
                formAppmainId);
    }

    @Override
    public String[] getLinkOpenUrl(int linkShowType, int sourceType, Long sourceValue, Long formAppmainId)
            throws BusinessException {
        // The URL and open type come from the shared utility, selected by the base-info form type
        // and the requested show type.
        return BizMapUtil.getFormInfoLinkOpenUrl(Enums.FormType.baseInfo.getKey(), linkShowType, sourceType,
                sourceValue, formAppmainId);
    }

    @Override
    public boolean hasRight(Long userId, int sourceType, Long sourceValue, Long formAppmainId) throws BusinessException {
        // The right check is the same one used by the manage-info tab; it does not depend on the
        // form type.
        return BizMapUtil.hasFormInfoRight(userId, sourceType, sourceValue, formAppmainId);
    }

    @Override
    public List<FormAppBO> getItems(Long userId, Long accountId, boolean isAll, String conditionType,
            String conditionValue, String layoutType) throws BusinessException {
        // layoutType is not passed on, so the listing does not vary with layout.
        return BizMapUtil.getFormInfoItems(Enums.FormType.baseInfo.getKey(), getName(), userId, accountId, isAll,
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
        // Sort values across these tabs are 2 here, 3 for manage info, 4 for query, 5 for report,
        // 9 for the map and 10 for external links.
        return 2;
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
