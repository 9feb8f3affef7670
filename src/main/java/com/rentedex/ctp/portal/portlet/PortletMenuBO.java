package com.rentedex.ctp.portal.portlet;

import java.util.List;

// generated-skeleton
public class PortletMenuBO {

    private Object menuType;
    private List<PortletMenuBO> items;
    private String url;
    private Long id;
    private String name;
    private String resourceCode;
    private String target;

    public Object getMenuType() {
        return menuType;
    }

    public void setMenuType(Object menuType) {
        this.menuType = menuType;
    }

    public List<PortletMenuBO> getItems() {
        return items;
    }

    public void setItems(List<PortletMenuBO> items) {
        this.items = items;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getResourceCode() {
        return resourceCode;
    }

    public void setResourceCode(String resourceCode) {
        this.resourceCode = resourceCode;
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public boolean containsItem(PortletMenuBO arg0) {
        // TODO-GEN
        throw new UnsupportedOperationException();
    }

    public void addItem(PortletMenuBO arg0) {
        // TODO-GEN
        throw new UnsupportedOperationException();
    }

}
