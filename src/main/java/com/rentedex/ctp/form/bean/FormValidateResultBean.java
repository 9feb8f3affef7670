/*
 * Carries one logic-validation result for a form field: its system and display name, type,
 * location, four reference slots, old and new values, a JS function, and flags for redirect, clear
 * and create. Once setResultBean attaches a FormulaValidateResultBean, most string getters return
 * their own field only when it is non-blank and otherwise fall back to that bean. isNeedRedirect,
 * isAllowClear and isAllowRedirect instead take the bean's value outright. RedirectFieldComEnum
 * maps organization-type input fields to the organization entity class and the JS redirect call
 * used for them.
 */
package com.rentedex.ctp.form.bean;

import com.rentedex.ctp.common.po.BasePO;
import com.rentedex.ctp.organization.bo.V3xOrgAccount;
import com.rentedex.ctp.organization.bo.V3xOrgDepartment;
import com.rentedex.ctp.organization.bo.V3xOrgEntity;
import com.rentedex.ctp.organization.bo.V3xOrgLevel;
import com.rentedex.ctp.organization.bo.V3xOrgMember;
import com.rentedex.ctp.organization.bo.V3xOrgPost;
import com.rentedex.ctp.util.Strings;

/**
 * 存放逻辑校验的结果
 */
public class FormValidateResultBean extends BasePO {

    /**
     * The string fields start as "" rather than null, so a getter with no result bean returns ""
     * until a setter is called, and a blank value routes the getter to the result bean.
     */
    private static final long serialVersionUID = 6161703035204235648L;

    /**
     * 表单字段唯一值
     */
    private String name4System = "";
    /**
     * 表单字段显示名称
     */
    private String name4Show = "";
    /**
     * 表单字段的类型的唯一值
     */
    private String type4System = "";
    /**
     * 表单字段的类型名称
     */
    private String type4Show = "";
    /**
     * 表单字段环境的唯一值
     */
    private String location4System = "";
    /**
     * 表单字段环境的显示名称
     */
    private String location4Show = "";
    /**
     * 第一个引用
     */
    private String firstReference = "";
    /**
     * 第二个引用
     */
    private String secondReference = "";
    /**
     * 第三个引用
     */
    private String thirdReference = "";
    /**
     * 第四个引用
     */
    private String fourthReference = "";
    /**
     * 表单字段原始值的唯一值
     */
    private String value4System = "";
    /**
     * 表单字段原始值的显示名称
     */
    private String value4Show = "";

    /**
     * js方法名称
     */
    private String jsFunction = "";

    /**
     * js中运行的代码
     */
    private String newValue = "";

    /**
     * 是否需要跳转
     */
    private boolean needRedirect;
    /**
     * 逻辑校验计算后的引用bean
     */
    private FormulaValidateResultBean resultBean;
    /**
     * 是否允许清空
     */
    private boolean allowClear = false;
    /**
     * 是否允许重定向
     */
    private boolean allowRedirect = false;

    /**
     * 是否允许新建当前数据
     */
    private boolean allowCreate = false;


    /**
     * 准备新建的jsFucntion
     */
    private String createFunction = "";

    /**
     * 指定的表单ID
     */
    private String formId;

    /**
     * A non-blank stored value wins. For example, with a result bean attached, name4System "" or "
     * " returns the bean's getFieldId, while "f1" returns "f1". Without a result bean, the stored
     * value is returned even when blank.
     */
    public String getName4System() {
        return resultBean != null && !Strings.isNotBlank(name4System) ?
                resultBean.getFieldId() : name4System;
    }

    public void setName4System(String name4System) {
        this.name4System = name4System;
    }

    public String getName4Show() {
        return resultBean != null && !Strings.isNotBlank(name4Show) ?
                resultBean.getFieldName() : name4Show;
    }

    public void setName4Show(String name4Show) {
        this.name4Show = name4Show;
    }

    public String getType4System() {
        return resultBean != null && !Strings.isNotBlank(type4System) ?
                resultBean.getFieldInputType() : type4System;
    }

    public void setType4System(String type4System) {
        this.type4System = type4System;
    }

    /**
     * Falls back to getFieldInputType, the same source as type4System, so both getters return the
     * bean's input type until type4Show is set.
     */
    public String getType4Show() {
        return resultBean != null && !Strings.isNotBlank(type4Show) ?
                resultBean.getFieldInputType() : type4Show;
    }

    public void setType4Show(String type4Show) {
        this.type4Show = type4Show;
    }

    /**
     * The location and reference getters never consult resultBean; they return only what was set.
     */
    public String getLocation4System() {
        return location4System;
    }

    public void setLocation4System(String location4System) {
        this.location4System = location4System;
    }

    public String getLocation4Show() {
        return location4Show;
    }

    public void setLocation4Show(String location4Show) {
        this.location4Show = location4Show;
    }

    public String getFirstReference() {
        return firstReference;
    }

    public void setFirstReference(String firstReference) {
        this.firstReference = firstReference;
    }

    public String getSecondReference() {
        return secondReference;
    }

    public void setSecondReference(String secondReference) {
        this.secondReference = secondReference;
    }

    public String getThirdReference() {
        return thirdReference;
    }

    public void setThirdReference(String thirdReference) {
        this.thirdReference = thirdReference;
    }

    public String getFourthReference() {
        return fourthReference;
    }

    public void setFourthReference(String fourthReference) {
        this.fourthReference = fourthReference;
    }

    /**
     * The old-value pair falls back to different bean getters: value4System to getOldValue and
     * value4Show to getOldValueValue.
     */
    public String getValue4System() {
        return resultBean != null && !Strings.isNotBlank(value4System) ?
                resultBean.getOldValue() : value4System;
    }

    public void setValue4System(String value4System) {
        this.value4System = value4System;
    }

    public String getValue4Show() {
        return resultBean != null && !Strings.isNotBlank(value4Show) ?
                resultBean.getOldValueValue() : value4Show;
    }

    public void setValue4Show(String value4Show) {
        this.value4Show = value4Show;
    }

    /**
     * There is no getter for the bean. Passing null restores the stored-field behaviour in every
     * getter. Attaching it overrides the three redirect and clear flags no matter when their
     * setters were called.
     */
    public void setResultBean(FormulaValidateResultBean resultBean) {
        this.resultBean = resultBean;
    }

    public String getJsFunction() {
        return resultBean != null && !Strings.isNotBlank(jsFunction) ?
                resultBean.getJsFunction() : jsFunction;
    }

    public void setJsFunction(String jsFunction) {
        this.jsFunction = jsFunction;
    }

    /**
     * newValue falls back to the bean's getNewValue when blank, just as jsFunction falls back to
     * getJsFunction.
     */
    public String getNewValue() {
        return resultBean != null && !Strings.isNotBlank(newValue) ?
                resultBean.getNewValue() : newValue;
    }

    public void setNewValue(String newValue) {
        this.newValue = newValue;
    }

    public boolean isNeedRedirect() {
        // Unlike the string getters, an attached bean decides the flag entirely, so
        // setNeedRedirect has no effect on the result while a bean is set; the same holds for
        // allowClear and allowRedirect.
        return resultBean == null ? needRedirect : resultBean.isNeedRedirect();
    }

    public void setNeedRedirect(boolean needRedirect) {
        this.needRedirect = needRedirect;
    }

    public boolean isAllowClear() {
        return resultBean == null ? allowClear : resultBean.isAllowClear();
    }

    public void setAllowClear(boolean allowClear) {
        this.allowClear = allowClear;
    }

    public boolean isAllowRedirect() {
        return resultBean == null ? allowRedirect : resultBean.isAllowRedirect();
    }

    public void setAllowRedirect(boolean allowRedirect) {
        this.allowRedirect = allowRedirect;
    }

    /**
     * allowCreate, createFunction and formId ignore resultBean. formId starts as null, not "".
     */
    public boolean isAllowCreate() {
        return allowCreate;
    }

    public void setAllowCreate(boolean allowCreate) {
        this.allowCreate = allowCreate;
    }

    public String getCreateFunction() {
        return createFunction;
    }

    public void setCreateFunction(String createFunction) {
        this.createFunction = createFunction;
    }

    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    /**
     * Each constant pairs a FormFieldComEnum key with that enum, the organization entity class and
     * a JS redirect call. Single and multi variants share the class and the call; e.g. post and
     * multipost both use V3xOrgPost and "redirectPost4Formula(this)".
     */
    public enum RedirectFieldComEnum {
        /**
         * 职务级别
         */
        level(FormFieldComBean.FormFieldComEnum.EXTEND_LEVEL.getKey(),
                FormFieldComBean.FormFieldComEnum.EXTEND_LEVEL, V3xOrgLevel.class, "redirectLevel4Formula(this)"),
        /**
         * 多职务级别
         */
        multilevel(FormFieldComBean.FormFieldComEnum.EXTEND_MULTI_LEVEL.getKey(),
                FormFieldComBean.FormFieldComEnum.EXTEND_MULTI_LEVEL, V3xOrgLevel.class, "redirectLevel4Formula(this)"),
        /**
         * 岗位
         */
        post(FormFieldComBean.FormFieldComEnum.EXTEND_POST.getKey(),
                FormFieldComBean.FormFieldComEnum.EXTEND_POST, V3xOrgPost.class, "redirectPost4Formula(this)"),
        /**
         * 多岗位
         */
        multipost(FormFieldComBean.FormFieldComEnum.EXTEND_MULTI_POST.getKey(),
                FormFieldComBean.FormFieldComEnum.EXTEND_MULTI_POST, V3xOrgPost.class, "redirectPost4Formula(this)"),
        /**
         * 部门
         */
        department(FormFieldComBean.FormFieldComEnum.EXTEND_DEPARTMENT.getKey(),
                FormFieldComBean.FormFieldComEnum.EXTEND_DEPARTMENT, V3xOrgDepartment.class, "redirectDept4Formula(this)"),
        /**
         * 多部门
         */
        multidepartment(FormFieldComBean.FormFieldComEnum.EXTEND_MULTI_DEPARTMENT.getKey(),
                FormFieldComBean.FormFieldComEnum.EXTEND_MULTI_DEPARTMENT, V3xOrgDepartment.class, "redirectDept4Formula(this)"),
        /**
         * 单单位
         */
        account(FormFieldComBean.FormFieldComEnum.EXTEND_ACCOUNT.getKey(),
                FormFieldComBean.FormFieldComEnum.EXTEND_ACCOUNT,
                V3xOrgAccount.class, "redirectAccount4Formula(this)"),
        /**
         * 多单位
         */
        multaccount(FormFieldComBean.FormFieldComEnum.EXTEND_MULTI_ACCOUNT.getKey(),
                FormFieldComBean.FormFieldComEnum.EXTEND_MULTI_ACCOUNT,
                V3xOrgAccount.class, "redirectAccount4Formula(this)"),
        /**
         * 单成员
         */
        member(FormFieldComBean.FormFieldComEnum.EXTEND_MEMBER.getKey(),
                FormFieldComBean.FormFieldComEnum.EXTEND_MEMBER, V3xOrgMember.class, "redirectMember4Formula(this)"),

        /**
         * 多成员
         */
        multmember(FormFieldComBean.FormFieldComEnum.EXTEND_MULTI_MEMBER.getKey(),
                FormFieldComBean.FormFieldComEnum.EXTEND_MULTI_MEMBER, V3xOrgMember.class, "redirectMember4Formula(this)");

        /**
         * 唯一值
         */
        private String key;
        /**
         * 指定的枚举
         */
        private FormFieldComBean.FormFieldComEnum comEnum;

        /**
         * 关联的组织模型
         */
        private Class<? extends V3xOrgEntity> extendClass;

        /**
         * js 跳转的方法
         */
        private String jsFunction4Redirect;

        private RedirectFieldComEnum(String key, FormFieldComBean.FormFieldComEnum comEnum,
                                     Class<? extends V3xOrgEntity> extendClass, String jsFunction4Redirect) {
            // The constructor assigns every property through its public setter, so each constant
            // starts with all four properties set.
            this.setKey(key);
            this.setComEnum(comEnum);
            this.setExtendClass(extendClass);
            this.setJsFunction4Redirect(jsFunction4Redirect);
        }

        /**
         * Compares each constant's key with the argument in declaration order and returns the
         * first match. An unmatched key, including null, returns null, as long as the constants'
         * own keys are non-null.
         */
        public static RedirectFieldComEnum getEnumByKey(String key) {
            RedirectFieldComEnum[] ens = RedirectFieldComEnum.values();
            for (RedirectFieldComEnum en : ens) {
                if (en.getKey().equals(key)) {
                    return en;
                }
            }
            return null;
        }

        public String getKey() {
            return key;
        }

        /**
         * Enum constants are JVM-wide singletons, so these setters change the shared constant for
         * every caller; a changed key also changes what getEnumByKey matches.
         */
        public void setKey(String key) {
            this.key = key;
        }

        public FormFieldComBean.FormFieldComEnum getComEnum() {
            return comEnum;
        }

        public void setComEnum(FormFieldComBean.FormFieldComEnum comEnum) {
            this.comEnum = comEnum;
        }

        public Class<? extends V3xOrgEntity> getExtendClass() {
            return extendClass;
        }

        public void setExtendClass(Class<? extends V3xOrgEntity> extendClass) {
            this.extendClass = extendClass;
        }

        public String getJsFunction4Redirect() {
            return jsFunction4Redirect;
        }

        public void setJsFunction4Redirect(String jsFunction4Redirect) {
            this.jsFunction4Redirect = jsFunction4Redirect;
        }
    }

}
