package com.rentedex.ctp.portal.po;

import com.rentedex.ctp.common.po.BasePO;

public class ShortCutPortlet extends BasePO {

    private Long groupId;
    private Long layoutId;
    private String portletId;
    private String subCategoryId;
    private String categoryId;
    private String portletProperty;
    private Integer sort;

    public ShortCutPortlet() {
    }

    /**
     * 一个快捷方式：门户应用 id、它的子分类和分类
     */
    public ShortCutPortlet(String portletId, String subCategoryId, String categoryId) {
        this.portletId = portletId;
        this.subCategoryId = subCategoryId;
        this.categoryId = categoryId;
    }

    public Long getGroupId() {
        return groupId;
    }

    public void setGroupId(Long groupId) {
        this.groupId = groupId;
    }

    public Long getLayoutId() {
        return layoutId;
    }

    public void setLayoutId(Long layoutId) {
        this.layoutId = layoutId;
    }

    public String getPortletId() {
        return portletId;
    }

    public void setPortletId(String portletId) {
        this.portletId = portletId;
    }

    public String getSubCategoryId() {
        return subCategoryId;
    }

    public void setSubCategoryId(String subCategoryId) {
        this.subCategoryId = subCategoryId;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getPortletProperty() {
        return portletProperty;
    }

    public void setPortletProperty(String portletProperty) {
        this.portletProperty = portletProperty;
    }

    public Integer getSort() {
        return sort;
    }

    public void setSort(Integer sort) {
        this.sort = sort;
    }

}
