/*
 * Holds one entry of the permission configuration map: the sub-app, a category enum, the form type
 * and the page permission. XStream fills instances when PermissionLoad reads permCfg.xml, and
 * PermissionFatory reads only pagePermission from them.
 */
package com.rentedex.ctp.form.util.permission.vo;

import com.rentedex.ctp.common.constants.ApplicationSubCategoryEnum;
import com.rentedex.ctp.common.ctpenumnew.EnumNameEnum;
import com.rentedex.ctp.form.po.PagePermission;
import com.rentedex.ctp.form.util.Enums;

import java.io.Serializable;

public class PermissionNewVO  implements Serializable {

    private static final long serialVersionUID = 1L;

    ApplicationSubCategoryEnum subApp;
    EnumNameEnum categorty;
    Enums.FormType formType;

    /**
     * The permission that PermissionFatory returns for this entry; when null, lookups by form type
     * return null rather than the default.
     */
    PagePermission pagePermission;


    public ApplicationSubCategoryEnum getSubApp() {
        return subApp;
    }

    public void setSubApp(ApplicationSubCategoryEnum subApp) {
        this.subApp = subApp;
    }

    public EnumNameEnum getCategorty() {
        return categorty;
    }

    public void setCategorty(EnumNameEnum categorty) {
        this.categorty = categorty;
    }

    public Enums.FormType getFormType() {
        return formType;
    }

    public void setFormType(Enums.FormType formType) {
        this.formType = formType;
    }

    /**
     * This constructor leaves formType null.
     */
    public PermissionNewVO(ApplicationSubCategoryEnum subApp, EnumNameEnum categorty, PagePermission pagePermission) {
        this.subApp = subApp;
        this.categorty = categorty;
        this.pagePermission = pagePermission;
    }

    public PermissionNewVO() {
    }

    public PagePermission getPagePermission() {
        return pagePermission;
    }

    public void setPagePermission(PagePermission pagePermission) {
        this.pagePermission = pagePermission;
    }

}
