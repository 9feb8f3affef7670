package com.rentedex.ctp.portal.portlet;

import com.rentedex.ctp.privilege.bo.PrivMenuBO;

import java.util.ArrayList;
import java.util.List;

/**
 * 门户菜单：名称、地址、打开方式、资源编码、菜单类型和子菜单。
 */
public class PortletMenuBO {

    private String menuType;
    private List<PortletMenuBO> items;
    private String url;
    private Long id;
    private String name;
    private String resourceCode;
    private String target;

    public PortletMenuBO() {
    }

    /** 由系统菜单建：id、名称、打开方式取自菜单 */
    public PortletMenuBO(PrivMenuBO menu) {
        this.id = menu.getId();
        this.name = menu.getName();
        this.target = menu.getTarget();
    }

    public String getMenuType() {
        return menuType;
    }

    public void setMenuType(String menuType) {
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

    /**
     * 是否已有这个子菜单
     */
    public boolean containsItem(PortletMenuBO item) {
        return items != null && items.contains(item);
    }

    /**
     * 加一个子菜单
     */
    public void addItem(PortletMenuBO item) {
        if (items == null) {
            items = new ArrayList<PortletMenuBO>();
        }
        items.add(item);
    }

}
