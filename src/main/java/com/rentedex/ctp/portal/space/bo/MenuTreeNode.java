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

    /** 打开方式、菜单类型（ext12）、扩展值（ext20），系统菜单树用 */
    private String target;
    private Integer ext12;
    private String ext20;

    public MenuTreeNode() {
    }

    /**
     * 系统菜单的节点：键为 "menu_" 加 id，上级键为 "menu_" 加上级 id（无上级为 menu_0，即根）。
     */
    public MenuTreeNode(Long id, Long parentId, Integer sortid, String name, String icon, String target, String url,
            Integer ext12, String ext20) {
        this.idKey = "menu_" + id;
        this.pIdKey = "menu_" + (parentId == null ? 0L : parentId);
        this.sort = sortid == null ? null : String.valueOf(sortid);
        this.nameKey = name;
        this.iconKey = icon;
        this.target = target;
        this.urlKey = url;
        this.ext12 = ext12;
        this.ext20 = ext20;
    }

    public String getTarget() {
        return target;
    }

    public Integer getExt12() {
        return ext12;
    }

    public String getExt20() {
        return ext20;
    }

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
