/*
 * Describes one entry under a business menu, built from either a privilege menu record or a mobile
 * menu bean. The record's numbered extension fields or the bean's config item supply the source,
 * form and flow menu type. When the entry points at a new-flow template, the constructor asks the
 * form cache whether the form has a red template and stores the answer. Entries can nest through
 * their own sub-menu list.
 */
package com.rentedex.ctp.rest.resources.vo;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.modules.business.BizConfigMobileMenuBean;
import com.rentedex.ctp.form.modules.business.CtpBizConfigItem;
import com.rentedex.ctp.form.service.FormCacheManager;
import com.rentedex.ctp.form.util.Enums;
import com.rentedex.ctp.privilege.bo.PrivMenuBO;

import java.util.LinkedList;
import java.util.List;

public class BusinessSubMenuVO  extends FormBaseRestVO{
    /**
     * Codes stored in sourceType; of these, only SOURCE_TYPE_FLOWTEMPLATE is compared against
     * inside this class.
     */
    public static final int SOURCE_TYPE_FLOWTEMPLATE = 1;//流程
    public static final int SOURCE_TYPE_INFOMANAGE = 2;//信息管理
    public static final int SOURCE_TYPE_BASEDATA = 3;//基础数据
    public static final int SOURCE_TYPE_QUERY = 4;//查询
    public static final int SOURCE_TYPE_REPORT = 5;//统计
    public static final int SOURCE_TYPE_DOCUMENT = 6;//文档
    public static final int SOURCE_TYPE_ADMIN_BUL = 7; //管理空间-公告
    public static final int SOURCE_TYPE_ADMIN_NEWS = 8; //管理空间-新闻
    public static final int SOURCE_TYPE_ADMIN_BBS = 9; //管理空间-讨论
    public static final int SOURCE_TYPE_ADMIN_INQUIRY = 10; //管理空间-调查
    public static final int SOURCE_TYPE_GROUP_BUL = 11; //单位空间-公告
    public static final int SOURCE_TYPE_GROUP_NEWS = 12; //单位空间-新闻
    public static final int SOURCE_TYPE_GROUP_BBS = 13; //单位空间-讨论
    public static final int SOURCE_TYPE_GROUP_INQUIRY = 14; //单位空间-调查
    public static final int SOURCE_TYPE_CATG = 15;    //新闻板块
    public static final int SOURCE_TYPE_SEEYONREPORT = 16;//融合报表
    public static final int SOURCE_TYPE_BIZMAP = 17;

    private Integer sortId;
    private String name;
    private String icon;
    private Integer custom;
    //流程模板ID,或者信息管理视图Id
    private Long sourceId;
    //来源类型:1:流程 2:信息管理 3:基础数据
    private Integer sourceType;
    private Long formAppmainId;
    private Integer flowMenuType;
    /**
     * Same type as the enclosing class, so sub-menus can nest to any depth; starts as an empty
     * list.
     */
    private List<BusinessSubMenuVO> subMenus = new LinkedList<>();
    /**
     * Stays false unless dealRedTemplate finds the form in the cache.
     */
    private boolean hasRedTemplate;

    /**
     * Maps the privilege record's extension fields by position: ext17 to source id, ext12 to
     * source type, ext18 to form id and ext14 to flow menu type.
     */
    public BusinessSubMenuVO(PrivMenuBO privMenuBO) {
        this.setId(privMenuBO.getId());
        this.setSortId(privMenuBO.getSortid());
        this.setName(privMenuBO.getName());
        this.setIcon(privMenuBO.getIcon());
        this.setSourceId(privMenuBO.getExt17());
        this.setSourceType(privMenuBO.getExt12());
        this.setFormAppmainId(privMenuBO.getExt18());
        this.setFlowMenuType(privMenuBO.getExt14());
        // The Integer flow menu type is unboxed for the comparison with 1, so it must be set
        // whenever the source type is a flow template. For example, source type 1 with flow menu
        // type 1 triggers the lookup, while source type 2 skips it.
        if (this.getSourceType() == SOURCE_TYPE_FLOWTEMPLATE && this.getFlowMenuType() == 1) {
            dealRedTemplate(this.getFormAppmainId());
        }
    }
    /**
     * The mobile bean supplies id, name, icon and source type; sorting, source, flow type and form
     * id come from its config item, which must be non-null.
     */
    public BusinessSubMenuVO(BizConfigMobileMenuBean mobileMenuBean) {
        CtpBizConfigItem item = mobileMenuBean.getCtpBizConfigItem();
        this.setId(mobileMenuBean.getMenuId());
        this.setName(mobileMenuBean.getMenuName());
        this.setIcon(mobileMenuBean.getIconId());
        this.setCustom(mobileMenuBean.getIconCustom());
        this.setSourceType(Integer.valueOf(mobileMenuBean.getSourceType()));
        this.setSortId(item.getSortId());
        this.setSourceId(item.getSourceId());
        this.setFlowMenuType(item.getFlowMenuType());
        this.setFormAppmainId(item.getFormAppmainId());
        // Unlike the privilege constructor, this branch checks only the mobile source type against
        // NEW_FLOW, not the flow menu type.
        if (this.getSourceType() == Enums.MobileSourceType.NEW_FLOW.getKey()) {
            dealRedTemplate(this.getFormAppmainId());
        }
    }

    /**
     * Fetches the cache bean from the application context on each call and looks the form up by
     * id. If no form is returned, hasRedTemplate keeps whatever value it already had.
     */
    public void dealRedTemplate(Long formId) {
        FormCacheManager formCacheManager = (FormCacheManager)AppContext.getBean("formCacheManager");
        FormBean formBean = formCacheManager.getForm(formId);
        if (formBean != null) {
            this.setHasRedTemplate(formBean.hasRedTemplete());
        }
    }

    public Integer getSortId() {
        return sortId;
    }

    public void setSortId(Integer sortId) {
        this.sortId = sortId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public Integer getCustom() {
        return custom;
    }

    public void setCustom(Integer custom) {
        this.custom = custom;
    }

    public Long getSourceId() {
        return sourceId;
    }

    public void setSourceId(Long sourceId) {
        this.sourceId = sourceId;
    }

    /**
     * Unboxes the Integer field. Both constructors set it through setSourceType(int), so it is
     * non-null once construction has finished.
     */
    public int getSourceType() {
        return sourceType;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public Long getFormAppmainId() {
        return formAppmainId;
    }

    public void setFormAppmainId(Long formAppmainId) {
        this.formAppmainId = formAppmainId;
    }

    public Integer getFlowMenuType() {
        return flowMenuType;
    }

    public void setFlowMenuType(Integer flowMenuType) {
        this.flowMenuType = flowMenuType;
    }

    public List<BusinessSubMenuVO> getSubMenus() {
        return subMenus;
    }

    public void setSubMenus(List<BusinessSubMenuVO> subMenus) {
        this.subMenus = subMenus;
    }

    public boolean isHasRedTemplate() {
        return hasRedTemplate;
    }

    public void setHasRedTemplate(boolean hasRedTemplate) {
        this.hasRedTemplate = hasRedTemplate;
    }
}
