/*
 * Provides the default behaviour for a business-system sub-menu content type: it has no id, name
 * or type code, is always usable, counts as a base type, passes every rights and existence check,
 * supports no export and yields an empty form list. Only getMenuURL does real work, and it hands
 * off to the injected businessManager, so setBusinessManager must be called before getMenuURL. The
 * other managers and the sort value are held in getter and setter pairs that are filled in from
 * outside. getSort comes from FormCollectionSortInterface, which the implemented interface
 * extends.
 */
package com.rentedex.ctp.form.modules.business;

import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.template.manager.TemplateManager;
import com.rentedex.ctp.form.modules.engin.authorization.FormAuthModuleDAO;
import com.rentedex.ctp.form.po.CtpBizConfig;
import com.rentedex.ctp.form.service.FormCacheManager;
import com.rentedex.ctp.form.service.FormManager;
import com.rentedex.ctp.organization.manager.OrgManager;
import com.rentedex.ctp.organization.manager.OrgManagerDirect;

import java.util.ArrayList;
import java.util.List;

/**
 *  业务系统子菜单内容类型接口实现类
 */
public class BusinessSourceType implements BusinessSourceTypeManager {
    private BusinessManager businessManager;
    private OrgManager orgManager;
    private FormCacheManager formCacheManager;
    private FormAuthModuleDAO formAuthModuleDAO;
    private OrgManagerDirect orgManagerDirect;
    private FormManager formManager;
    private TemplateManager templateManager;
    /**
     * Stays null until setSort is called, and getSort returns it as is, so anything ordering types
     * by it has to cope with null.
     */
    private Integer sort;
    public BusinessSourceType() {
        super();
    }

    @Override
    public String getId() {
        // Null id here also shapes getURL, which embeds whatever getId returns.
        return null;
    }

    @Override
    public String getName() {
        return null;
    }

    @Override
    public boolean isMenuCatg() {
        return false;
    }

    /**
     * 是否可用
     * @return
     */
    @Override
    public boolean canUse() {
        // Unconditionally usable; nothing about the user or configuration is consulted.
        return true;
    }

    @Override
    public String getIcon() {
        return "common_second_5.png ";
    }

    @Override
    public String getSupportedTypeCode() {
        return null;
    }

    @Override
    public String getURL() {
        // Built through getId() rather than a field, so an override of getId changes the URL. With
        // the null id above, StringBuilder appends the text "null", giving
        // "business.do?method=listbizdatatree&type=null".
        return new StringBuilder("business.do?method=listbizdatatree&type=").append(getId()).toString();
    }

    @Override
    public String getSupportedSearchType() {
        return "";
    }

    @Override
    public List<FormAppBO> getFormAppBOList(User user, String conditionType, String conditionValue, boolean isAll) throws BusinessException {
        // All four arguments are ignored; each call returns a new, empty, modifiable list, so
        // callers never receive null.
        return new ArrayList<FormAppBO>();
    }

    @Override
    public String getMenuURL(CtpBizConfigItem bizConfigItem, CtpBizConfig bizConfig)
            throws BusinessException {
        // Throws NullPointerException if businessManager was never injected; any BusinessException
        // from getAction reaches the caller.
        return this.businessManager.getAction(bizConfigItem, bizConfig);
    }

    @Override
    public boolean isSupportedExport() {
        return false;
    }

    @Override
    public boolean checkRight(User user, CtpBizConfigItem bizConfigItem, CtpBizConfig bizConfig) throws BusinessException {
        // Every user passes, whatever the item or config, so this category is always shown.
        return true;
    }

    @Override
    public boolean isBaseSourceType() {
        // Marks this as one of the base categories, which pairs with the empty base id returned
        // next.
        return true;
    }

    @Override
    public String getBaseSourceTypeId() {
        // An empty string, not null, so callers can compare it without a null check.
        return "";
    }

    /**
     * 判断是否存在该子类别，默认为true
     */
    @Override
    public boolean checkExist(CtpBizConfigItem bizConfigItem, CtpBizConfig bizConfig) throws BusinessException {
        return true;
    }

    public BusinessManager getBusinessManager() {
        return businessManager;
    }

    public void setBusinessManager(BusinessManager businessManager) {
        this.businessManager = businessManager;
    }

    public void setOrgManager(OrgManager orgManager) {
        this.orgManager = orgManager;
    }

    public OrgManager getOrgManager() {
        return this.orgManager;
    }

    public FormCacheManager getFormCacheManager() {
        return formCacheManager;
    }

    public void setFormCacheManager(FormCacheManager formCacheManager) {
        this.formCacheManager = formCacheManager;
    }

    public FormAuthModuleDAO getFormAuthModuleDAO() {
        return formAuthModuleDAO;
    }

    public void setFormAuthModuleDAO(FormAuthModuleDAO formAuthModuleDAO) {
        this.formAuthModuleDAO = formAuthModuleDAO;
    }

    public OrgManagerDirect getOrgManagerDirect() {
        return orgManagerDirect;
    }

    public void setOrgManagerDirect(OrgManagerDirect orgManagerDirect) {
        this.orgManagerDirect = orgManagerDirect;
    }

    public FormManager getFormManager() {
        return formManager;
    }

    public void setFormManager(FormManager formManager) {
		this.formManager = formManager;
	}

	public TemplateManager getTemplateManager() {
		return templateManager;
	}

	public void setTemplateManager(TemplateManager templateManager) {
		this.templateManager = templateManager;
	}

	@Override
	public Integer getSort() {
		return sort;
	}

	/**
	 * No range check; any Integer, null included, is stored.
	 */
	public void setSort(Integer sort) {
		this.sort = sort;
	}

}
