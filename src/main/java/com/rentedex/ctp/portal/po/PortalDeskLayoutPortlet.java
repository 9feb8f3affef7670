package com.rentedex.ctp.portal.po;

import com.rentedex.ctp.common.po.BasePO;

public class PortalDeskLayoutPortlet extends BasePO {

    private Long layoutId;
    private String portletBeanId;
    private String portletId;
    private Integer portletSize;
    private Integer portletOrder;

    public Long getLayoutId() {
        return layoutId;
    }

    public void setLayoutId(Long layoutId) {
        this.layoutId = layoutId;
    }

    public String getPortletBeanId() {
        return portletBeanId;
    }

    public void setPortletBeanId(String portletBeanId) {
        this.portletBeanId = portletBeanId;
    }

    public String getPortletId() {
        return portletId;
    }

    public void setPortletId(String portletId) {
        this.portletId = portletId;
    }

    public Integer getPortletSize() {
        return portletSize;
    }

    public void setPortletSize(Integer portletSize) {
        this.portletSize = portletSize;
    }

    public Integer getPortletOrder() {
        return portletOrder;
    }

    public void setPortletOrder(Integer portletOrder) {
        this.portletOrder = portletOrder;
    }

}
