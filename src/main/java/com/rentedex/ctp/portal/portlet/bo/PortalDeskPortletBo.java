/*
 * Copies one persisted PortalDeskLayoutPortlet into a plain bean, taking all six fields in the
 * constructor and then exposing them through getters and setters. The copy is field by field into
 * Long, String and Integer values, so later setter calls change only this bean and never the
 * source row.
 */
package com.rentedex.ctp.portal.portlet.bo;

import com.rentedex.ctp.portal.po.PortalDeskLayoutPortlet;

public class PortalDeskPortletBo {

    /**
     * The only constructor needs a non-null p: each field is read from it, so a null argument
     * throws NullPointerException at the first getter call, and there is no way to build an empty
     * instance.
     */
    public PortalDeskPortletBo(PortalDeskLayoutPortlet p){
        this.setId(p.getId());
        this.setLayoutId(p.getLayoutId());
        this.setPortletBeanId(p.getPortletBeanId());
        this.setPortletId(p.getPortletId());
        this.setPortletOrder(p.getPortletOrder());
        this.setPortletSize(p.getPortletSize());
    }
    /** Identifier field */
    private Long id;

    /** Persistent field */
    private Long layoutId;

    /** Nullable persistent field */
    private String portletId;

    /** Nullable persistent field */
    private String portletBeanId;

    /** Nullable persistent field */
    private Integer portletOrder;

    /** Nullable persistent field */
    private Integer portletSize;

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

    public Integer getPortletOrder() {
        return portletOrder;
    }

    public void setPortletOrder(Integer portletOrder) {
        this.portletOrder = portletOrder;
    }

    public Integer getPortletSize() {
        return portletSize;
    }

    public void setPortletSize(Integer portletSize) {
        this.portletSize = portletSize;
    }

    public String getPortletBeanId() {
        return portletBeanId;
    }

    public void setPortletBeanId(String portletBeanId) {
        this.portletBeanId = portletBeanId;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }


}
