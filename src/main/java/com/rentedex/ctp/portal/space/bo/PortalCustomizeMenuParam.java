package com.rentedex.ctp.portal.space.bo;

import java.util.Map;
import java.util.Set;

public class PortalCustomizeMenuParam {

    private Long categoryId;
    private Set<String> subCategorySet;
    private Set<String> portletIdSet;
    private Map<String, Set<String>> subCateGory2PortletIdsMap;
    private String spaceType;

    public Long getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(Long categoryId) {
        this.categoryId = categoryId;
    }

    public Set<String> getSubCategorySet() {
        return subCategorySet;
    }

    public void setSubCategorySet(Set<String> subCategorySet) {
        this.subCategorySet = subCategorySet;
    }

    public Set<String> getPortletIdSet() {
        return portletIdSet;
    }

    public void setPortletIdSet(Set<String> portletIdSet) {
        this.portletIdSet = portletIdSet;
    }

    public Map<String, Set<String>> getSubCateGory2PortletIdsMap() {
        return subCateGory2PortletIdsMap;
    }

    public void setSubCateGory2PortletIdsMap(Map<String, Set<String>> subCateGory2PortletIdsMap) {
        this.subCateGory2PortletIdsMap = subCateGory2PortletIdsMap;
    }

    public String getSpaceType() {
        return spaceType;
    }

    public void setSpaceType(String spaceType) {
        this.spaceType = spaceType;
    }

}
