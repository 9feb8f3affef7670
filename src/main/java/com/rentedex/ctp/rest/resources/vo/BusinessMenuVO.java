/*
 * Carries one top-level business menu for the REST layer, either built empty or copied from a
 * privilege menu record. Callers then fill in the config, dashboard, advertisement and mobile
 * fields and add nested sub-menus and indicators to its two lists. Nothing here checks or links
 * these values; the object only holds them.
 */
package com.rentedex.ctp.rest.resources.vo;

import com.rentedex.ctp.privilege.bo.PrivMenuBO;

import java.util.LinkedList;
import java.util.List;

public class BusinessMenuVO  extends FormBaseRestVO {

    private Long bizConfigId;
    private Integer sortId;
    private String name;
    private String icon;
    private Integer custom;
    private String adImageId;
    private Integer adCustom;
    /**
     * A primitive, so it reads false until a caller sets it; neither constructor touches it.
     */
    private boolean mobileConfig;

    /**
     * Both lists start empty rather than null, so callers can append at once; the setters can
     * still replace them with null.
     */
    private List<BusinessSubMenuVO> subMenus = new LinkedList<>();
    private List<FormIndicatorVO> indicatorList = new LinkedList<>();

    private Long bizDashboardId;
    private String menuType;
    public BusinessMenuVO() {

    }
    /**
     * Copies only the id, name, sort order and icon; every other field keeps its default (null,
     * false or an empty list) until set.
     */
    public BusinessMenuVO(PrivMenuBO privMenuBO) {
        this.setId(privMenuBO.getId());
        this.setName(privMenuBO.getName());
        this.setSortId(privMenuBO.getSortid());
        this.setIcon(privMenuBO.getIcon());
    }

    public Long getBizConfigId() {
        return bizConfigId;
    }

    public void setBizConfigId(Long bizConfigId) {
        this.bizConfigId = bizConfigId;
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

    public String getAdImageId() {
        return adImageId;
    }

    public void setAdImageId(String adImageId) {
        this.adImageId = adImageId;
    }

    public Integer getAdCustom() {
        return adCustom;
    }

    public void setAdCustom(Integer adCustom) {
        this.adCustom = adCustom;
    }

    public List<BusinessSubMenuVO> getSubMenus() {
        return subMenus;
    }

    public void setSubMenus(List<BusinessSubMenuVO> subMenus) {
        this.subMenus = subMenus;
    }

    public List<FormIndicatorVO> getIndicatorList() {
        return indicatorList;
    }

    public void setIndicatorList(List<FormIndicatorVO> indicatorList) {
        this.indicatorList = indicatorList;
    }

    public boolean isMobileConfig() {
        return mobileConfig;
    }

    public void setMobileConfig(boolean mobileConfig) {
        this.mobileConfig = mobileConfig;
    }

    public Long getBizDashboardId() {
        return bizDashboardId;
    }

    public void setBizDashboardId(Long bizDashboardId) {
        this.bizDashboardId = bizDashboardId;
    }

    public String getMenuType() {
        return menuType;
    }

    public void setMenuType(String menuType) {
        this.menuType = menuType;
    }
}
