/*
 * Lists form queries as business-config sources and checks that a saved config item's query still
 * exists on its form. BizUtil.getFormAppBo4Query builds the whole listing. checkExist reads the
 * owning form from formCacheManager and then looks up the query on that form.
 */
package com.rentedex.ctp.form.modules.business.impl;

import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormQueryBean;
import com.rentedex.ctp.form.modules.business.BusinessSourceType;
import com.rentedex.ctp.form.modules.business.CtpBizConfigItem;
import com.rentedex.ctp.form.modules.business.FormAppBO;
import com.rentedex.ctp.form.po.CtpBizConfig;
import com.rentedex.ctp.form.service.FormCacheManager;
import com.rentedex.ctp.form.util.BizUtil;

import java.util.List;

/**
 * Offers form queries as sources, with type code "4".
 */
public class BusinessSourceType4FormQuery extends BusinessSourceType {
    /**
     * Used only by checkExist and set through its setter, so it must be injected before checkExist
     * runs.
     */
    private FormCacheManager formCacheManager;
    
    public void setFormCacheManager(FormCacheManager formCacheManager) {
        this.formCacheManager = formCacheManager;
    }

    @Override
    public String getId() {
        return "formQuery";
    }
    
    @Override
    public String getName() {
        return ResourceUtil.getString("form.bizconfig.link.label.formquery");
    }
    
    @Override
    public String getSupportedTypeCode() {
        return "4";
    }
    
    @Override
    public String getSupportedSearchType() {
        return "2";
    }

    @Override
    public String getIcon() {
        return "common_second_3.png";
    }
    
    /**
     * This overload takes containCurrentForm and passes it unchanged to BizUtil, together with
     * user, isAll and the search condition, while the second and sixth arguments are passed as
     * null.
     */
    @Override
    public List<FormAppBO> getFormAppBOList(User user,
            String conditionType, String conditionValue, boolean isAll,
            boolean containCurrentForm) throws BusinessException {
        return BizUtil.getFormAppBo4Query(user, null, isAll,
                conditionType, conditionValue, null, containCurrentForm);
    }
    
    @Override
    public boolean isSupportedExport() {
        return true;
    }
    
    @Override
    public boolean checkExist(CtpBizConfigItem bizConfigItem,
            CtpBizConfig bizConfig) throws BusinessException {
      //判断所属表单是否存在
        FormBean formBean = formCacheManager.getForm(bizConfigItem.getFormAppmainId());
        // A form missing from the cache ends the check at once, before any status check is made.
        if (formBean == null) { return false; }
       // Only activated configs require an enabled form. Unlike the basic-form type, an inactive
       // config skips the system-disabled check.
       if(bizConfig.isActivatedConfig()){//启用工作时才判断
            if (!formCacheManager.isEnabled(formBean)) {//业务配置启用时，判断表单是否停用
                return false;
            }
        }
        // The query must still exist on its owning form, looked up by the item's source id.
        FormQueryBean queryBean = formBean.getFormQueryBean(bizConfigItem
                .getSourceId());
        // True only when the form still holds a query with the item's source id.
        return queryBean != null;
    }
}
