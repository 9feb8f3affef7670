package com.rentedex.ctp.portal.space.bo;


// generated-skeleton
public class MenuTreeNode {

    private String idKey;
    private String nameKey;
    private Object urlKey;
    private Object iconKey;
    private String manageFlag;
    private Object sort;
    private boolean checked;

    public String getIdKey() {
        return idKey;
    }

    public void setIdKey(String idKey) {
        this.idKey = idKey;
    }

    public String getNameKey() {
        return nameKey;
    }

    public void setNameKey(String nameKey) {
        this.nameKey = nameKey;
    }

    public Object getUrlKey() {
        return urlKey;
    }

    public void setUrlKey(Object urlKey) {
        this.urlKey = urlKey;
    }

    public Object getIconKey() {
        return iconKey;
    }

    public void setIconKey(Object iconKey) {
        this.iconKey = iconKey;
    }

    public String getManageFlag() {
        return manageFlag;
    }

    public void setManageFlag(String manageFlag) {
        this.manageFlag = manageFlag;
    }

    public Object getSort() {
        return sort;
    }

    public void setSort(Object sort) {
        this.sort = sort;
    }

    public boolean getChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setpIdKey(String arg0) {
        // TODO-GEN
        throw new UnsupportedOperationException();
    }

}
