/*
 * Exposes form queries as a three-level tab of business-modeling links: the root, template
 * categories, and individual queries. getItem, getLinkOpenUrl and hasRight all branch on
 * sourceType in the same order. Root and parent are matched first, and any other value is treated
 * as a query id. getItems hands the listing entirely to BizUtil. The three managers are set
 * through setters, and getItem uses all of them on the query branch.
 */
package com.rentedex.ctp.form.modules.bizmap;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.ModuleType;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.po.template.CtpTemplateCategory;
import com.rentedex.ctp.common.template.manager.TemplateManager;
import com.rentedex.ctp.form.bean.FormQueryBean;
import com.rentedex.ctp.form.modules.business.FormAppBO;
import com.rentedex.ctp.form.service.FormCacheManager;
import com.rentedex.ctp.form.service.FormService;
import com.rentedex.ctp.form.util.BizUtil;
import com.rentedex.ctp.form.util.Enums;
import com.rentedex.ctp.organization.manager.OrgManager;

import java.util.List;

/**
 * 业务建模关联系统-表单查询 控制类
 */
public class BizMapLinkType4FormQuery extends BizMapLinkType {

    /**
     * 系统模板管理Manager
     */
    private TemplateManager           templateManager;

    /**
     * 表单缓存Manager
     */
    private FormCacheManager          formCacheManager;

    /**
     * OrgManager
     */
    private OrgManager                orgManager;

    @Override
    public String getId() {
        return "formQuery";
    }

    public String getName() {
        return ResourceUtil.getString("form.bizmap.link.tab.formQuery.label");
    }

    @Override
    public FormAppBO getItem(int sourceType, Long sourceValue, Long formAppmainId) throws BusinessException {
        FormAppBO bo = new FormAppBO();

        // 根目录
        if (Enums.SourceType.SOURCE_TYPE_ROOT.getKey() == sourceType) {
            // The root node reuses the form module key as its id and has no source value.
            bo.setId(String.valueOf(ModuleType.form.getKey()));
            bo.setName(getName());
            bo.setTitle(getName());
            bo.setSourceType(Enums.SourceType.SOURCE_TYPE_ROOT.getKey());
        } else if (Enums.SourceType.SOURCE_TYPE_PARENT.getKey() == sourceType) {
            // 父级节点
            CtpTemplateCategory category = templateManager.getCtpTemplateCategory(sourceValue);
            // A missing or soft-deleted category makes the item resolve to null.
            if (category == null || category.isDelete())// 分类被删除
                return null;
            bo.setId(String.valueOf(category.getId()));
            bo.setName(category.getName());
            bo.setTitle(category.getName());
            bo.setSourceType(Enums.SourceType.SOURCE_TYPE_PARENT.getKey());
            bo.setSourceValue(category.getId());
        } else {
            // 表单查询
            FormQueryBean queryBean = formCacheManager.getQuery(sourceValue);
            // Both conditions must hold: the owning form is enabled and the query exists in the
            // form cache. Otherwise the method returns null.
            if (!formCacheManager.isEnabled(formAppmainId) || queryBean == null)
                return null;
            bo.setId(String.valueOf(queryBean.getId()));
            bo.setName(queryBean.getName());
            bo.setSourceType(Enums.SourceType.SOURCE_TYPE_QUERY.getKey());
            bo.setSourceValue(queryBean.getId());
            bo.setFormAppmainId(formAppmainId);
            // formAppmainId must be non-null on this branch. The title adds the form name in
            // parentheses, so query "Orders" on form "Sales" gives "Orders(Sales)".
            bo.setTitle(queryBean.getName() + "(" + formCacheManager.getForm(formAppmainId.longValue()).getFormName() + ")");
            // The form creator is the name of the member who owns the form, resolved through the
            // organization manager.
            bo.setFormCreator(orgManager.getMemberById(formCacheManager.getForm(formAppmainId).getOwnerId()).getName());
        }
        return bo;
    }

    @Override
    public String[] getLinkOpenUrl(int linkShowType, int sourceType, Long sourceValue, Long formAppmainId)
            throws BusinessException {
        String linkOpenType = Enums.LinkOpenType.HREF.getKey();
        String linkOpenUrl = "";
        // The root opens the query index, and a category adds its id (7 gives
        // "...&templateCategoryId=7"). Any other type runs the query whose id is sourceValue.
        if (Enums.SourceType.SOURCE_TYPE_ROOT.getKey() == sourceType) {
            linkOpenUrl = "/form/queryResult.do?method=queryIndex";
        } else if (Enums.SourceType.SOURCE_TYPE_PARENT.getKey() == sourceType) {
            linkOpenUrl = "/form/queryResult.do?method=queryIndex&templateCategoryId=" + sourceValue;
        } else {
            linkOpenUrl = "/form/queryResult.do?method=queryExc&type=query&queryId=" + sourceValue;
        }
        return new String[] { linkOpenType, linkOpenUrl };
    }

    @Override
    public boolean hasRight(Long userId, int sourceType, Long sourceValue, Long formAppmainId) throws BusinessException {
        // The root is open to everyone. A category is allowed while it exists and is not deleted,
        // whoever the user is. Queries are checked by FormService against the user and the form.
        if (Enums.SourceType.SOURCE_TYPE_ROOT.getKey() == sourceType) {
            return true;
        } else if (Enums.SourceType.SOURCE_TYPE_PARENT.getKey() == sourceType) {
            CtpTemplateCategory category = templateManager.getCtpTemplateCategory(sourceValue);
            return (category != null && !category.isDelete());
        } else {
            return FormService.checkRight(Enums.FormModuleAuthModuleType.Query, sourceValue, userId, formAppmainId);
        }
    }

    @Override
    public List<FormAppBO> getItems(Long userId, Long accountId, boolean isAll, String conditionType,
            String conditionValue, String layoutType) throws BusinessException {
        // userId is not passed on; BizUtil receives null as its first argument and is told not to
        // include what its final false flag controls.
        return BizUtil.getFormAppBo4Query(null, accountId, isAll, conditionType, conditionValue,
                layoutType, false);
    }

    @Override
    public String getSupportedSearchType() {
        return "2";
    }

    @Override
    public Integer getSort() {
        return 4;
    }

    /**
     * 是否显示
     */
    @Override
    public boolean isShow() {
        // This tab needs only the base form plugin, unlike the form-info tabs.
        return AppContext.hasPlugin("form");
    }

    public void setTemplateManager(TemplateManager templateManager) {
        this.templateManager = templateManager;
    }

    public void setFormCacheManager(FormCacheManager formCacheManager) {
        this.formCacheManager = formCacheManager;
    }

    public void setOrgManager(OrgManager orgManager) {
        this.orgManager = orgManager;
    }

}
