/*
 * Groups the enums that name the choices in form and application export, import and organization
 * redirect: export kinds, setup modes, setup progress messages, redirect categories, organization
 * element types, redirected field controls, authorization detail keys, exportable application
 * kinds and form attributes. Constants carry a string key plus either literal text returned as is,
 * resource keys resolved through ResourceUtil on each getter call, or, for field controls, a
 * FormFieldComEnum and an organization entity class. Five of the enums offer a static getEnumByKey
 * that scans values() in declaration order. The lookups differ in case handling and in whether a
 * miss returns null or a default constant.
 */
package com.rentedex.cap4.form.modules.importandexport;

import com.rentedex.cap4.form.bean.FormFieldComEnum;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.organization.OrgConstants;
import com.rentedex.ctp.organization.bo.V3xOrgAccount;
import com.rentedex.ctp.organization.bo.V3xOrgDepartment;
import com.rentedex.ctp.organization.bo.V3xOrgEntity;
import com.rentedex.ctp.organization.bo.V3xOrgLevel;
import com.rentedex.ctp.organization.bo.V3xOrgMember;
import com.rentedex.ctp.organization.bo.V3xOrgPost;
import com.rentedex.ctp.util.Strings;

public class BusinessEnums {

    /**
     * Keys are form and application; getText returns the literal Chinese text unchanged, with no
     * resource lookup.
     */
    public enum ExportType {
        FORM("form","单表"),APPLICATION("application","应用");

        private String key = "";
        private String text = "";

        ExportType(String _key, String _text) {
            this.key = _key;
            this.text = _text;
        }

        public String getKey() {
            return key;
        }

        /**
         * An enum constant is a single shared instance, so setKey changes the key seen by every
         * caller in the JVM for the rest of its run.
         */
        public void setKey(String key) {
            this.key = key;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }
    }

    /**
     * Here text holds a resource key rather than display text: getText resolves it through
     * ResourceUtil on every call, so setText must also be given a resource key.
     */
    public enum SetupType {
        ONLINE("online","form.app.setup.online.label"),
        LOCAL("local","form.app.setup.local.label");

        private String key = "";
        private String text = "";

        SetupType(String _key, String _i18n) {
            this.key = _key;
            this.text = _i18n;
        }
        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public String getText() {
            return ResourceUtil.getString(text);
        }

        public void setText(String text) {
            this.text = text;
        }
    }

    /**
     * Each of the four constants sets exactly one of prefix or suffix: start and cancel have only
     * a prefix, success and fail only a suffix.
     */
    public enum AppOperation{
        start("start","form.app.setup.start.label",""),
        cancel("cancel", "form.app.setup.cancel.label", ""),
        success("success", "", "form.app.setup.success.label"),
        fail("fail", "", "form.app.setup.fail.label");

        private String key;
        private String prefix;
        private String suffix;

        AppOperation(String _key, String _prefix, String _suffix) {
            this.key = _key;
            this.prefix = _prefix;
            this.suffix = _suffix;
        }
        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public String getPrefix() {
            // A blank prefix returns an empty string without calling ResourceUtil, so success and
            // fail always give an empty prefix.
            if(Strings.isBlank(this.prefix)){
                return "";
            }
            return ResourceUtil.getString(prefix);
        }

        public String getSuffix() {
            // Likewise start and cancel have a blank suffix and always give an empty string here.
            if(Strings.isBlank(this.suffix)){
                return "";
            }
            return ResourceUtil.getString(suffix);
        }
    }

    /**
     * 分类
     */
    public enum RedirectCategory{
        /**
         * Like ExportType, text is literal Chinese and getText returns it without localization.
         */
        FORM("form", "表单-计算公式等"),TEMPLATE("template","应用绑定-无流程和有流程"),
        BUSINESS_RELATION("businessRelation","业务关系-触发和关联"),REPORT("report","报表"),
        AUTHORIZATION("authorization","模版授权");
        private String key="";
        private String text="";
        RedirectCategory(String _key, String _text){
            this.key=_key;
            this.text=_text;
        }

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }
    }

    /**
     * Most keys come from OrgConstants.ORGENT_TYPE constant names; the role and relative-role
     * variants that have no such constant use literal keys instead.
     */
    public enum OrgRedirectOrgType{
        Account(OrgConstants.ORGENT_TYPE.Account.name(), "单位", "import.type.account"),//单位
        Member(OrgConstants.ORGENT_TYPE.Member.name(), "人员", "import.type.member"),//人员
        Department(OrgConstants.ORGENT_TYPE.Department.name(), "部门", "import.type.dept"),//部门
        Level(OrgConstants.ORGENT_TYPE.Level.name(), "职务级别", "import.type.level"),
        Post(OrgConstants.ORGENT_TYPE.Post.name(), "岗位", "import.type.post"),
        Team(OrgConstants.ORGENT_TYPE.Team.name(), "组", "import.type.team"),
        Role(OrgConstants.ORGENT_TYPE.Role.name(), "角色", "import.type.role"),//角色
        RoleExcludeNodeRole("Role_Exclude_Node", "角色", "import.type.role"),
        AccountRole("Account_Role", "角色", "import.type.role"),//角色
        DepartmentRole(OrgConstants.ORGENT_TYPE.Department_Role.name(), "部门角色", "role.dept"),
        DepartmentPost(OrgConstants.ORGENT_TYPE.Department_Post.name(), "部门岗位", "org.dept_form.post_fieldset.label"),
        BusinessAccount(OrgConstants.ORGENT_TYPE.BusinessAccount.name(), "多维组织-单位", "import.type.business.account"),
        BusinessDepartment(OrgConstants.ORGENT_TYPE.BusinessDepartment.name(), "多维组织-部门", "import.type.business.dept"),
        BusinessRole(OrgConstants.ORGENT_TYPE.BusinessRole.name(), "多维组织-角色", "import.type.business.role"),
        NodeRole("Node_Role", "相对角色", "sys.role.type.2"),
        NodeRoleExcludeNode("Node_Role_Exclude_Node", "相对角色", "sys.role.type.2");

        private String key="";
        private String text="";
        private String i18n="";
        OrgRedirectOrgType(String key, String text, String i18n){
            this.key=key;
            this.text=text;
            this.i18n=i18n;
        }

        /**
         * Matches ignoring case by lowercasing both sides, so "member" finds Member because its
         * key is the ORGENT_TYPE constant name "Member". Returns the first match in declaration
         * order, or null when nothing matches; a null key throws NullPointerException from
         * key.toLowerCase().
         */
        public static OrgRedirectOrgType getEnumByKey(String key){
            for (OrgRedirectOrgType e : values()) {
                if(e.getKey().toLowerCase().equals(key.toLowerCase())) {
                    return e;
                }
            }
            return null;
        }

        public String getKey() {
            return key;
        }

        /**
         * Reads the i18n key, not the text field, so Role, RoleExcludeNodeRole and AccountRole
         * show the same localized label, as do NodeRole and NodeRoleExcludeNode.
         */
        public String getText() {
            return ResourceUtil.getString(this.getI18n());
        }

        public String getI18n() {
            return i18n;
        }
    }

    /**
     * 组织模型元素重定向的元素类型枚举
     */
    public enum RedirectFieldComEnum{
    	/**
    	 * Each single-select control and its multi-select twin share one organization entity
    	 * class, for example level and multilevel both map to V3xOrgLevel.
    	 */
    	level(FormFieldComEnum.EXTEND_LEVEL.getKey(),FormFieldComEnum.EXTEND_LEVEL, V3xOrgLevel.class),
    	multilevel(FormFieldComEnum.EXTEND_MULTI_LEVEL.getKey(),FormFieldComEnum.EXTEND_MULTI_LEVEL, V3xOrgLevel.class),
    	post(FormFieldComEnum.EXTEND_POST.getKey(),FormFieldComEnum.EXTEND_POST,V3xOrgPost.class),
    	multipost(FormFieldComEnum.EXTEND_MULTI_POST.getKey(),FormFieldComEnum.EXTEND_MULTI_POST,V3xOrgPost.class),
    	department(FormFieldComEnum.EXTEND_DEPARTMENT.getKey(),FormFieldComEnum.EXTEND_DEPARTMENT,V3xOrgDepartment.class),
    	multidepartment(FormFieldComEnum.EXTEND_MULTI_DEPARTMENT.getKey(), FormFieldComEnum.EXTEND_MULTI_DEPARTMENT,V3xOrgDepartment.class),
    	account(FormFieldComEnum.EXTEND_ACCOUNT.getKey(), FormFieldComEnum.EXTEND_ACCOUNT,V3xOrgAccount.class),
        multaccount(FormFieldComEnum.EXTEND_MULTI_ACCOUNT.getKey(), FormFieldComEnum.EXTEND_MULTI_ACCOUNT,V3xOrgAccount.class),
        member(FormFieldComEnum.EXTEND_MEMBER.getKey(), FormFieldComEnum.EXTEND_MEMBER,V3xOrgMember.class),
        multmember(FormFieldComEnum.EXTEND_MULTI_MEMBER.getKey(), FormFieldComEnum.EXTEND_MULTI_MEMBER,V3xOrgMember.class);

    	/**
    	 * The constructor stores through the setters; the fields have no initializers, so nothing
    	 * later overwrites these values.
    	 */
    	RedirectFieldComEnum(String key,FormFieldComEnum comEnum, Class<? extends V3xOrgEntity> extendClass){
    		this.setKey(key);
    		this.setComEnum(comEnum);
    		this.setExtendClass(extendClass);
    	}
    	private String key;
    	private FormFieldComEnum comEnum;
    	private Class<? extends V3xOrgEntity> extendClass;

    	/**
    	 * Unlike OrgRedirectOrgType, this comparison is exact and case-sensitive; an unmatched or
    	 * null key returns null.
    	 */
    	public static RedirectFieldComEnum getEnumByKey(String key){
            for(RedirectFieldComEnum en:values()){
            	if(en.getKey().equals(key)) {
            		return en;
            	}
            }
            return null;
        }

		public String getKey() {
			return key;
		}

		public void setKey(String key) {
			this.key = key;
		}

		public FormFieldComEnum getComEnum() {
			return comEnum;
		}

		public void setComEnum(FormFieldComEnum comEnum) {
			this.comEnum = comEnum;
		}

		public Class<? extends V3xOrgEntity> getExtendClass() {
			return extendClass;
		}

		public void setExtendClass(Class<? extends V3xOrgEntity> extendClass) {
			this.extendClass = extendClass;
		}
    }



    /**
     * 模版授权-明细-主要的key值
     * 模版名称、统计名称等、授权明细
     */
    public enum AuthorizationDetailKey{
        AUTH_ITEM("authItem","模版名称，统计名称等"),TYPE("type","eg:无流程模版（表单名称）"), LOCATION("location", "授权明细");

        private String key="";
         private String desc="";

        AuthorizationDetailKey(String _key,String _desc){
            this.key=_key;
            this.desc=_desc;
        }

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public String getDesc() {
            return desc;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        /**
         * Exact, case-sensitive match; returns null for an unknown key, so callers must check
         * before use.
         */
        public static  AuthorizationDetailKey getEnumByKey(String key){
            for (AuthorizationDetailKey temp : values()) {
                if(temp.getKey().equals(key)){
                    return temp;
                }
            }
            return null;
        }
    }


    public enum ExportAppType {

        /**
         * NONE is the fallback returned by getEnumByKey when no other key matches.
         */
        NONE("none", ""),
        PRIVATE_APP("private_app", "com.cap.export.app.can.export.type.private.label"),
        CUSTOM_TRAIL("custom_trail", "com.cap.export.app.trial.app.label"),
        BACKUP_APP("backup_app", "com.cap.export.app.can.export.type.backup.app.label");

        private String key;
        private String i18n;

        ExportAppType(String _key, String _i18n) {
            this.key = _key;
            this.i18n = _i18n;
        }
        public String getKey() {
            return key;
        }

        /**
         * Resolves the resource key through ResourceUtil on every call, so the label follows the
         * current locale.
         */
        public String getI18n() {
            return ResourceUtil.getString(i18n);
        }

        /**
         * Never returns null: a null or unknown key falls through the loop, because each stored
         * key is non-null and equals(null) is false, and NONE is returned.
         */
        public static ExportAppType getEnumByKey(String _key) {
            for (ExportAppType type : values()) {
                if (type.getKey().equals(_key)) {
                    return type;
                }
            }
            return NONE;
        }
    }

    /**
     * 单表导出属性参数
     */
    public enum FormAttribute {
        NORMAL("normal", "通用表单"),
        GOODS("goods", "商品表单");

        private String key;
        private String text;

        FormAttribute(String _key, String _text) {
            this.key = _key;
            this.text = _text;
        }

        public String getKey() {
            return key;
        }

        public String getText() {
            return text;
        }

        /**
         * Returns null for an unknown key, unlike ExportAppType, which falls back to NONE.
         */
        public static FormAttribute getEnumByKey(String _key) {
            for (FormAttribute attribute : values()) {
                if (attribute.getKey().equals(_key)) {
                    return attribute;
                }
            }
            return null;
        }
    }
}
