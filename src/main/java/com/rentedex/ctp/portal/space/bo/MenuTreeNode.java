package com.rentedex.ctp.portal.space.bo;

import java.io.Serializable;

/**
 * 门户菜单树（如自定义菜单设置页）上的一个节点。
 */
public class MenuTreeNode implements Serializable {

    private static final long serialVersionUID = -6013577163713935264L;

    /** 节点 id */
    private String idKey;

    /** 上级节点 id */
    private String pIdKey;

    /** 显示名称 */
    private String nameKey;

    /** 链接 */
    private String urlKey;

    /** 图标 */
    private String iconKey;

    /** 是否可管理 */
    private String manageFlag;

    /** 排序号 */
    private String sort;

    /** 是否选中 */
    private boolean checked;

    public String getIdKey() {
        return idKey;
    }

    public void setIdKey(String idKey) {
        this.idKey = idKey;
    }

    public String getpIdKey() {
        return pIdKey;
    }

    public void setpIdKey(String pIdKey) {
        this.pIdKey = pIdKey;
    }

    public String getNameKey() {
        return nameKey;
    }

    public void setNameKey(String nameKey) {
        this.nameKey = nameKey;
    }

    public String getUrlKey() {
        return urlKey;
    }

    public void setUrlKey(String urlKey) {
        this.urlKey = urlKey;
    }

    public String getIconKey() {
        return iconKey;
    }

    public void setIconKey(String iconKey) {
        this.iconKey = iconKey;
    }

    public String getManageFlag() {
        return manageFlag;
    }

    public void setManageFlag(String manageFlag) {
        this.manageFlag = manageFlag;
    }

    public String getSort() {
        return sort;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }

    public boolean getChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

}
