package com.rentedex.ctp.login.bo;

import com.rentedex.ctp.privilege.bo.PrivMenuBO;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 一个可显示的菜单（导航、空间、门户用）：取自资源菜单 PrivMenuBO 的编号、排序号、名称、图标、打开方式、地址和资源编码，
 * 并带上级菜单编号与下级菜单。
 */
public class MenuBO implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;
    private Integer sortId;
    private String name;
    private String icon;
    private String target;
    private String url;
    private String resourceCode;
    private Long parentId;
    private List<MenuBO> items = new ArrayList<MenuBO>();
    /** 已按人员的排序设置排过序 */
    private boolean sorted;

    public MenuBO() {
    }

    public MenuBO(Long id, Integer sortId, String name, String icon, String target, String url, String resourceCode) {
        this.id = id;
        this.sortId = sortId;
        this.name = name;
        this.icon = icon;
        this.target = target;
        this.url = url;
        this.resourceCode = resourceCode;
    }

    public MenuBO(PrivMenuBO menu) {
        this(menu.getId(), menu.getSortid(), menu.getName(), menu.getIcon(), menu.getTarget(), menu.getUrl(),
                menu.getResourceCode());
        this.parentId = menu.getParentId();
    }

    /** 排序号，未设时为 0 */
    public int privSortid() {
        return sortId == null ? 0 : sortId.intValue();
    }

    public void addItem(MenuBO item) {
        if (items == null) {
            items = new ArrayList<MenuBO>();
        }
        items.add(item);
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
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

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getResourceCode() {
        return resourceCode;
    }

    public void setResourceCode(String resourceCode) {
        this.resourceCode = resourceCode;
    }

    public Long getParentId() {
        return parentId;
    }

    public void setParentId(Long parentId) {
        this.parentId = parentId;
    }

    public List<MenuBO> getItems() {
        return items;
    }

    public void setItems(List<MenuBO> items) {
        this.items = items;
    }

    public boolean isSorted() {
        return sorted;
    }

    public void setSorted(boolean sorted) {
        this.sorted = sorted;
    }
}
