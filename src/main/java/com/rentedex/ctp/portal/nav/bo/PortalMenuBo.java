/*
 * Serializable bean for one menu item: an id, a sort position and a checked flag that defaults to
 * 0 (not selected) and is 1 when selected.
 */
package com.rentedex.ctp.portal.nav.bo;

import java.io.Serializable;

/**
 * 我的应用菜单项
 */
public class PortalMenuBo implements Serializable, Cloneable {

    private static final long serialVersionUID = -8361907509481491858L;
	//id
    private String menuId;
	//排序
    private Integer sortId;
	//是否选择显示，1已选，0没选
    private Integer checked = Integer.valueOf(0);


    public String getMenuId() {
        return menuId;
    }

    public void setMenuId(String menuId) {
        this.menuId = menuId;
    }

    public Integer getSortId() {
        return sortId;
    }

    public void setSortId(Integer sortId) {
        this.sortId = sortId;
    }

    public Integer getChecked() {
        return checked;
    }

    /**
     * Accepts any Integer, including null; nothing here restricts it to 0 or 1.
     */
    public void setChecked(Integer checked) {
        this.checked = checked;
    }

}
