/*
 * Holds the form module's fixed vocabularies as nested enums. Each enum pairs a stored key, a
 * string or an int, with display text, and many also carry a resource key that ResourceUtil
 * resolves each time a getter is called. Many of the enums share one pattern: the constructor
 * fills the fields, and static lookups scan values() in declaration order, returning the first
 * match or null. A few carry real behaviour: FormType runs an optional reflective pre-save
 * callback and gates creation on the formBiz plugin, FieldType maps field types to dialect column
 * SQL and to starter FormFieldBean setups, OrgFormatType resolves a department id for the current
 * user, and FormatType builds localized option markup. Many enums also expose public setters on
 * their constants, so a change made through them is seen by every caller in the process.
 */
package com.rentedex.ctp.form.util;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.ModuleType;
import com.rentedex.ctp.common.code.KeyEnum;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.form.bean.FormDataMasterBean;
import com.rentedex.ctp.form.bean.FormFieldBean;
import com.rentedex.ctp.form.bean.FormFieldComBean;
import com.rentedex.ctp.form.bean.FormFieldComBean.FormFieldComEnum;
import com.rentedex.ctp.form.bean.FormTriggerBean;
import com.rentedex.ctp.form.modules.engin.formula.function.FormulaOrgFunction;
import com.rentedex.ctp.form.modules.formSection.ColumnNodeModel;
import com.rentedex.ctp.organization.bo.V3xOrgDepartment;
import com.rentedex.ctp.organization.manager.OrgManager;
import com.rentedex.ctp.util.StringUtil;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.UUIDLong;

import java.lang.reflect.Method;
import java.sql.Types;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.hibernate.dialect.Dialect;
import org.hibernate.dialect.SQLServerDialect;

/**
 * Pure holder of nested enums: it declares no instance state, and its only field is the shared
 * logger below.
 */
public class Enums {
    /**
     * Written to only by OrgFormatType, when a department lookup throws BusinessException and the
     * code falls back to an earlier id.
     */
    private final static Log LOGGER = CtpLogFactory.getLog(Enums.class);
    /**
     * 表单类型
     */
    public static enum FormType implements KeyEnum{
        // ////////////////////////////////////流程类表单////////////////////////////////
        processesForm(1, "流程表单", "form.base.formtype.templete", ModuleType.collaboration, ModuleType.form, "", null, false,true),
        // ////////////////////////////////////非流程类表单///////////////////////////////
        manageInfo(2, "信息管理", "form.base.formtype.message", ModuleType.unflowInfo, ModuleType.form, "", null,true,true),
        /**
         * Arguments for each constant, in order: numeric key, fallback display text, resource key,
         * module type, category type, init script path, pre-save callback, checkNum, copyData.
         * Only baseInfo and manageInfo pass checkNum true, and planForm plus the four document
         * types pass copyData false.
         */
        baseInfo(3, "基础数据", "form.base.formtype.basedata", ModuleType.unflowBasic, ModuleType.form, "", null,true,true),
        //计划管理
        planForm(4, "计划表单","form.base.formtype.plan", ModuleType.plan, ModuleType.plan, "/WEB-INF/jsp/apps/plan/planFormInterface.js.jsp",null,false,false),
        //审批路径模板
        dynamicForm(5, "审批路径动态表","common.detail.label.dynamicForm", ModuleType.dynamicForm, ModuleType.dynamicForm, "/WEB-INF/jsp/ctp/workflow/dynamicform/dynamicInterface.js.jsp", null,false,true),

        //公文建立的表单类型
        govDocSendForm(6, "发文单", "", ModuleType.edoc, ModuleType.edoc, "",null,false,false),
        /**
         * These document types share ModuleType.edoc as both module and category and have empty
         * resource keys, so getValue returns their literal text rather than a resource lookup.
         */
        govDocExchangeForm(7, "签收单", "", ModuleType.edoc, ModuleType.edoc, "",null,false,false),
        govDocReceiveForm(8, "收文单", "", ModuleType.edoc, ModuleType.edoc, "",null,false,false),
        govDocSignForm(9, "签报单", "", ModuleType.edoc, ModuleType.edoc, "",null,false,false),
        ;

        /**
         * Keys run from 1 to 9 without gaps and are what getEnumByKey, canUse(int) and
         * canCreate(int) match on.
         */
        private int key;
        private String value;
        /**
         * Resource key for the display name; when it is blank, getValue falls back to the literal
         * value field.
         */
        private String i18n;
        private ModuleType moduleType;
        /**
         * Path of a script page; it is empty for every type except planForm and dynamicForm.
         */
        private String initJS;
        /**
         * Differs from moduleType only for processesForm, manageInfo and baseInfo, which all group
         * under ModuleType.form while keeping distinct module types.
         */
        private ModuleType categoryType;
        // 保存前回调，格式为 类名.方法名
        private String preSave;
        // true 使用，false 未使用
        private boolean checkNum;
        /**
         * checkNum and copyData are plain mutable fields with public setters, so setting them on a
         * constant changes that constant for every caller in the process.
         */
        private boolean copyData;

        /**
         * Positional parameters: categoryType comes before initJS here even though the fields are
         * declared the other way round, so keep the argument order of the constants in step with
         * this signature.
         */
        FormType(int key, String value, String i18n, ModuleType moduleType, ModuleType categoryType, String initJS, String preSave,boolean checkNum,boolean copyData) {
            this.key = key;
            this.value = value;
            this.i18n = i18n;
            this.moduleType = moduleType;
            this.initJS = initJS;
            this.categoryType = categoryType;
            this.preSave = preSave;
            this.checkNum = checkNum;
            this.copyData = copyData;
        }

        @Override
        public int getKey() {
            return key;
        }

        /**
         * Resolves the resource key on each call, so the result follows whatever ResourceUtil
         * returns at that moment; types with a blank key return the stored literal.
         */
        public String getValue() {
            return Strings.isBlank(this.i18n) ? value : ResourceUtil.getString(this.i18n);
        }

        public String getInitJS() {
            return this.initJS;
        }

        public ModuleType getModuleType() {
            return moduleType;
        }

        /**
         * The callback spec has the form className.methodName, split at the last dot: for example
         * "a.b.Hook.run" gives class "a.b.Hook" and method "run", found with Class.forName and
         * getMethod.
         */
        public void preSave(FormDataMasterBean data) {
            try {
                // Every constant is declared with a null preSave and nothing here assigns the
                // field, so calls on these constants return at this check.
                if (preSave == null || "".equals(preSave)) {
                    return;
                }
                // 反射执行改方法
                String className = preSave.substring(0, preSave.lastIndexOf("."));
                // Text after the last dot is the method name; a spec without any dot makes
                // lastIndexOf return -1, which fails in the substring above and ends in the catch
                // block.
                String methodName = preSave.substring(preSave.lastIndexOf(".") + 1);
                @SuppressWarnings("rawtypes")
                Class c = Class.forName(className);
                Method m = c.getMethod(methodName);
                m.invoke(c, data);
            }
            catch (Exception e) {
                // Any failure, whether class not found, method not found, access or an exception
                // thrown inside the callback, surfaces as this RuntimeException with a fixed
                // message and no cause attached.
                throw new RuntimeException("表单保存前回调,非法反射访问!");
            }
        }

        /**
         * 通过key获取枚举类型
          *
         * @param key
         * @return
         */
        public static FormType getEnumByKey(int key) {
            // Linear scan over the nine constants; an unknown key such as 10 returns null, which
            // the int overloads of canUse and canCreate turn into false.
            for (FormType e : FormType.values()) {
                if (e.getKey() == key)
                    return e;
            }
            return null;
        }

        /**
         * 通过Text获取枚举类型
         *
         * @param value
         * @return
         */
        public static FormType getEnumByText(String value) {
            for (FormType e : FormType.values()) {
                // Compares against getValue, which is resolved through resources for most types,
                // so the caller must pass the text as currently displayed; a null argument matches
                // nothing and yields null.
                if (e.getValue().equals(value))
                    return e;
            }
            return null;
        }

        /**
         * 判断枚举类型是否可用
         *
         * @param formType
         * @return
         */
        public static boolean canUse(int formType) {
            // For example canUse(3) finds baseInfo and returns true, while canUse(42) finds
            // nothing and returns false.
            FormType type = getEnumByKey(formType);
            return canUse(type);
        }

        public static boolean canUse(FormType formType) {
            if (formType == null)
                return false;
            // The instance check currently returns true for every type, so this overload reduces
            // to a null check.
            return formType.canUse();
        }

        /**
         * 判断枚举类型是否可创建
         *
         * @param formType
         * @return
         */
        public static boolean canCreate(int formType) {
            FormType type = getEnumByKey(formType);
            return canCreate(type);
        }

        public static boolean canCreate(FormType formType) {
            if (formType == null)
                return false;
            return formType.canCreate();
        }

        /**
         * 是否可用
         */
        public boolean canUse() {
            // Returns true for every constant; the static overloads rely on this plus a null
            // check.
            return true;
        }

        /**
         * 是否可创建
         *
         * @return
         */
        public boolean canCreate() {
            // Switches on the constant itself: baseInfo, manageInfo and dynamicForm need the
            // formBiz plugin, while the other six types can always be created. For example
            // canCreate(5) resolves to dynamicForm and returns AppContext.hasPlugin("formBiz").
            switch (FormType.this) {
                case baseInfo:
                case manageInfo:
                case dynamicForm:
                    // The plugin check runs on each call, so the answer follows the plugin state
                    // at call time.
                    return AppContext.hasPlugin("formBiz");
                default:
                    return true;
            }
        }

        /**
         * 是否信息管理和基础数据
         *
         * @return
         */
        public boolean isUnFlowForm() {
            // True only for baseInfo and manageInfo; processesForm, planForm, dynamicForm and the
            // document types all return false.
            return this == baseInfo || this == manageInfo;
        }

        public boolean isDynamicForm(){
            return this == dynamicForm;
        }
        public boolean isPlanForm(){
            return this == planForm;
        }
        public boolean isFlowForm(){return this ==processesForm;}

        public ModuleType getCategoryType() {
            return categoryType;
        }

        public boolean isCheckNum() {
            return checkNum;
        }

        /**
         * Changes the shared constant for the whole process, not one form, since enum constants
         * are singletons.
         */
        public void setCheckNum(boolean checkNum) {
            this.checkNum = checkNum;
        }

        public boolean isCopyData() {
            return copyData;
        }

        /**
         * Like setCheckNum, this mutates the shared constant, and later isCopyData calls anywhere
         * see the new value.
         */
        public void setCopyData(boolean copyData) {
            this.copyData = copyData;
        }

    }

    /**
     * 关联数据生成方式枚举
     *
     *
     */
    public static enum RelationDataCreatType {
        /**
         * Two creation modes with keys 1 and 2; getText returns the literal text with no resource
         * lookup.
         */
        formRelaton(1, "表单关联"),
        writeBack(2, "回写");
        private int key;

        private String text;

        RelationDataCreatType(int key, String text) {
            this.key = key;
            this.text = text;
        }

        public int getKey() {
            return this.key;
        }

        public String getText() {
            return this.text;
        }

        /**
         * 通过key获取枚举类型
         *
         * @param key
         * @return
         */
        public static RelationDataCreatType getEnumByKey(int key) {
            // Scans both constants; any key other than 1 or 2 returns null.
            for (RelationDataCreatType e : RelationDataCreatType.values()) {
                if (e.getKey() == key)
                    return e;
            }
            return null;
        }

        /**
         * Matches the literal text exactly, so callers must pass the stored string itself; null
         * matches nothing.
         */
        public static RelationDataCreatType getEnumByText(String text) {
            for (RelationDataCreatType e : RelationDataCreatType.values()) {
                if (e.getText().equals(text))
                    return e;
            }
            return null;
        }
    }

    /**
     * String keys "0", "1" and "2"; this enum defines no lookup, so callers compare getKey
     * themselves.
     */
    public static enum PrepareFlag {
        PREPAREREPEAT("0", "重新预制"), PREPARED("1", "已预制"), NOTPREPARE("2", "非预制类表单");

        private String key;
        private String text;

        PrepareFlag(String key, String text) {
            // The constructor goes through public setters, and those same setters let any caller
            // change a constant's key or text at runtime.
            this.setKey(key);
            this.setText(text);
        }

        public String getKey() {
            return this.key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public String getText() {
            return this.text;
        }

        public void setText(String text) {
            this.text = text;
        }

    }

    /**
     * 表类型
     *
     *
     */
    public static enum TableType {
        /**
         * MASTER has key "master" and suffix "formmain", SLAVE has key "slave" and suffix
         * "formson"; MasterTableField below marks its field beans with the same "formmain" owner
         * table name.
         */
        MASTER("master", "主表", "formmain"), SLAVE("slave", "重复表", "formson"),;

        private String key;
        private String text;
        private String tableSufName;

        TableType(String key, String text, String tableSufName) {
            this.key = key;
            this.text = text;
            this.tableSufName = tableSufName;
        }

        public String getKey() {
            return this.key;
        }

        public String getText() {
            return this.text;
        }

        /**
         * 通过key获取枚举类型
         *
         * @param key
         * @return
         */
        public static TableType getEnumByKey(String key) {

            for (TableType e : TableType.values()) {
                if (e.getKey().equals(key))
                    return e;
            }
            return null;
        }

        /**
         * 通过text获取枚举类型
         *
         * @param text
         * @return
         */
        public static TableType getEnumByText(String text) {
            for (TableType e : TableType.values()) {
                if (e.getText().equals(text))
                    return e;
            }
            return null;
        }

        /**
         * Suffix used for table names of this type; its setter can change it for every caller.
         */
        public String getTableSufName() {
            return tableSufName;
        }

        public void setTableSufName(String tableSufName) {
            this.tableSufName = tableSufName;
        }

    }

    /**
     * Keys are the upper-case type names that columnSql and getFormFieldBean switch on. The third
     * argument is a default length: 255 for VARCHAR, 20 for DECIMAL, and -1 for the three types
     * that take none.
     */
    public static enum FieldType {
        VARCHAR("VARCHAR", "form.input.varchar.label", 255),
        DECIMAL("DECIMAL", "form.base.fieldtype.int.label", 20),
        /**
         * TIMESTAMP and DATETIME are separate keys: columnSql maps TIMESTAMP to the JDBC DATE type
         * and DATETIME to the JDBC TIMESTAMP type.
         */
        TIMESTAMP("TIMESTAMP", "form.input.datetime.label", -1),
        DATETIME("DATETIME", "form.base.fieldtype.timestamp.label", -1),

        LONGTEXT("LONGTEXT", "form.input.longtext.label", -1),

        ;

        private String key;
        private String text;
        private int defaultLength;

        FieldType(String key, String text, int defaultLength) {
            this.key = key;
            this.text = text;
            this.defaultLength = defaultLength;
        }

        public String getKey() {
            return this.key;
        }

        public String getText() {
            return ResourceUtil.getString(this.text, "");
        }

        public int getDefaultLength() {
            return defaultLength;
        }

        /**
         * 通过key获取枚举类型
         *
         * @param key
         * @return
         */
        public static FieldType getEnumByKey(String key) {

            for (FieldType e : FieldType.values()) {
                if (e.getKey().equals(key))
                    return e;
            }
            return null;
        }

        /**
         * 通过text获取枚举类型
         *
         * @param text
         * @return
         */
        public static FieldType getEnumByText(String text) {
            for (FieldType e : FieldType.values()) {
                if (e.getText().equals(text))
                    return e;
            }
            return null;
        }

        /**
         * Builds a column type through the Hibernate dialect d. The type key is matched
         * case-insensitively, l is length, p precision and s scale; the result is the dialect's
         * type name for the mapped JDBC type, with SQL Server handled specially for text columns.
         */
        public static String columnSql(Dialect d, String type, int l, int p, int s) {
            // Upper-casing lets "varchar" and "Varchar" match VARCHAR; a null type throws
            // NullPointerException here before any lookup.
            FieldType fieldType = getEnumByKey(type.toUpperCase());
            if (fieldType == null) {
                // Any unrecognised key, for example "long" or "int", yields the dialect's BIGINT
                // type with length, precision and scale ignored.
                return d.getTypeName(Types.BIGINT);
            }

            String res = "";

            switch (fieldType) {
                case VARCHAR:
                    // SQL Server 使用 NVARCHAR
                    if (d instanceof SQLServerDialect) {
                        res = d.getTypeName(Types.NVARCHAR, l, p, s);
                    }
                    else {
                        res = d.getTypeName(Types.VARCHAR, l, p, s);
                    }

                    break;
                case DECIMAL:
                    // 精度最大取64位
                    if (p > 64) {
                        // For example a request with p = 80 and s = 2 asks the dialect for NUMERIC
                        // with precision 64 and scale 2; the length l passes through unchanged.
                        p = 64;
                    }
                    res = d.getTypeName(Types.NUMERIC, l, p, s);
                    break;
                case TIMESTAMP:
                    // Only the type code is passed for the date kinds, so l, p and s have no
                    // effect on TIMESTAMP or DATETIME columns.
                    res = d.getTypeName(Types.DATE);
                    break;
                case DATETIME:
                    res = d.getTypeName(Types.TIMESTAMP);
                    break;
                case LONGTEXT:
                    // SQL Server 使用 ntext
                    if (d instanceof SQLServerDialect) {
                        // For SQL Server the literal "ntext" is returned directly instead of
                        // asking the dialect for its CLOB name.
                        res = "ntext";
                    }
                    else {
                        res = d.getTypeName(Types.CLOB);
                    }
                    break;
                default:
                    // Same VARCHAR lookup as the non-SQL Server branch above, applied to any
                    // constant that has no case of its own.
                    res = d.getTypeName(Types.VARCHAR, l, p, s);
            }
            return res;
        }

        /**
         * Builds a new FormFieldBean on each call, with the given name and display, a fresh
         * UUIDLong id and this type's key as the field type; the control type is then chosen from
         * the switch below.
         */
        public FormFieldBean getFormFieldBean(String fieldName, String displayName) {
            FormFieldBean field = new FormFieldBean();
            field.setName(fieldName);
            field.setDisplay(displayName);
            // A new id is generated on every call, so two beans made from the same type and name
            // are still distinct fields.
            field.setId(UUIDLong.longUUID());
            field.setFieldType(getKey());
            // 根据类型设置控件
            switch (FieldType.this) {
                case VARCHAR:
                    field.setInputType(FormFieldComEnum.TEXT.getKey());
                    break;
                case DECIMAL:
                    field.setInputType(FormFieldComEnum.TEXT.getKey());
                    // Numbers start with zero decimal digits and an empty format type; these two
                    // are set only for DECIMAL.
                    field.setDigitNum("0");
                    field.setFormatType("");
                    break;
                case TIMESTAMP:
                    field.setInputType(FormFieldComEnum.EXTEND_DATE.getKey());
                    break;
                case DATETIME:
                    field.setInputType(FormFieldComEnum.EXTEND_DATE.getKey());
                    break;
                // LONGTEXT ends up here, so its bean has no control type set by this method.
                default:
                    break;
            }
            return field;
        }
    }

    /**
     * 控件分类
     *
     *
     */
    public static enum InputTypeCategory {
        /**
         * Each category has a short key, fallback text and a resource key; getText prefers the
         * resource key whenever it is not blank.
         */
        BASE("base", "基础控件", "form.input.inputtypecatg.base"),
        GOVDOC("govdoc", "公文控件", "form.inputtypecatg.govdoc"),
        ORG("org", "组织控件", "form.input.inputtypecatg.org"),
        RELATION("relation", "关联控件", "form.input.inputtypecatg.relation"),
        EXTEND("extend", "扩展控件", "form.input.inputtypecatg.extend"),
        MAP("map", "地图位置控件", "form.input.inputtypecatg.map"),
        CUSTOM("custom", "自定义控件", "form.input.inputtypecatg.custom"),;

        private String key;
        private String text;
        private String i18n;

        InputTypeCategory(String key, String text, String i18n) {
            // Sets i18n through its public setter before the other fields; the setter also allows
            // the resource key to be changed later at runtime.
            this.setI18n(i18n);
            this.key = key;
            this.text = text;
        }

        public String getKey() {
            return this.key;
        }

        public String getText() {
            // All seven constants carry a non-blank resource key, so in practice this returns the
            // resolved resource text.
            return Strings.isBlank(this.i18n) ? text : ResourceUtil.getString(this.getI18n());
        }

        /**
         * 通过key获取枚举类型
         *
         * @param key
         * @return
         */
        public static InputTypeCategory getEnumByKey(String key) {

            // Exact, case-sensitive match on keys such as "org" or "map"; a null key matches
            // nothing and returns null.
            for (InputTypeCategory e : InputTypeCategory.values()) {
                if (e.getKey().equals(key))
                    return e;
            }
            return null;
        }

        /**
         * 通过text获取枚举类型
         *
         * @param type
         * @return
         */
        public static InputTypeCategory getEnumByText(String type) {
            for (InputTypeCategory e : InputTypeCategory.values()) {
                if (e.getText().equals(type))
                    return e;
            }
            return null;
        }

        public String getI18n() {
            return i18n;
        }

        public void setI18n(String i18n) {
            this.i18n = i18n;
        }
    }

    /**
     * 主表字段的enum
     *
     *
     */
    public static enum MasterTableField {
        id("id", "ID", "ID", "<Field id=\"@UUId@\" name=\"id\" display=\"id\" fieldtype=\"long\" fieldlength=\"20\" is_null=\"true\" is_primary=\"true\" classname=\"\" barcode=\"\"/>", FieldType.VARCHAR.getKey(), FormFieldComBean.FormFieldComEnum.TEXT.getKey()),
        state("state", "审核状态", "form.formula.engin.audit.status.label", "<Field id=\"@UUId@\" name=\"state\" display=\"审核状态\" fieldtype=\"int\" fieldlength=\"10\" is_null=\"true\" is_primary=\"false\" classname=\"\" barcode=\"\"/> ", FieldType.DECIMAL.getKey(), FormFieldComBean.FormFieldComEnum.TEXT.getKey()),
        start_member_id("start_member_id", "创建人", "form.log.creator", "<Field id=\"@UUId@\" name=\"start_member_id\" display=\"发起人\" fieldtype=\"long\" fieldlength=\"20\" is_null=\"true\" is_primary=\"false\" classname=\"\" barcode=\"\"/>", FieldType.VARCHAR.getKey(), FormFieldComBean.FormFieldComEnum.EXTEND_MEMBER.getKey()),
        start_date("start_date", "创建时间", "form.log.createtime", "<Field id=\"@UUId@\" name=\"start_date\" display=\"发起时间\" fieldtype=\"DATETIME\" fieldlength=\"\" is_null=\"true\" is_primary=\"false\" classname=\"\" barcode=\"\"/>", FieldType.DATETIME.getKey(), FormFieldComBean.FormFieldComEnum.EXTEND_DATETIME.getKey()),
        approve_member_id("approve_member_id", "审核人", "form.system.approve.member.field.label", "<Field id=\"@UUId@\" name=\"approve_member_id\" display=\"审核人\" fieldtype=\"long\" fieldlength=\"20\" is_null=\"true\" is_primary=\"false\" classname=\"\" barcode=\"\"/>", FieldType.VARCHAR.getKey(), FormFieldComBean.FormFieldComEnum.EXTEND_MEMBER.getKey()),
        approve_date("approve_date", "审核时间", "form.system.approve.time.field.label", "<Field id=\"@UUId@\" name=\"approve_date\" display=\"审核时间\" fieldtype=\"DATETIME\" fieldlength=\"\" is_null=\"true\" is_primary=\"false\" classname=\"\" barcode=\"\"/>", FieldType.DATETIME.getKey(), FormFieldComBean.FormFieldComEnum.EXTEND_DATETIME.getKey()),
        finishedflag("finishedflag", "流程状态", "formquery_sheetfinished.label", "<Field id=\"@UUId@\" name=\"finishedflag\" display=\"流程状态\" fieldtype=\"int\" fieldlength=\"10\" is_null=\"true\" is_primary=\"false\" classname=\"\" barcode=\"\"/>", FieldType.DECIMAL.getKey(), FormFieldComBean.FormFieldComEnum.TEXT.getKey()),
        ratifyflag("ratifyflag", "核定状态", "form.query.sheetapproved.label", "<Field id=\"@UUId@\" name=\"ratifyflag\" display=\"核定状态\" fieldtype=\"int\" fieldlength=\"10\" is_null=\"true\" is_primary=\"false\" classname=\"\" barcode=\"\"/>", FieldType.DECIMAL.getKey(), FormFieldComBean.FormFieldComEnum.TEXT.getKey()),
        ratify_member_id("ratify_member_id", "核定人", "form.system.ratify.member.field.label", "<Field id=\"@UUId@\" name=\"ratify_member_id\" display=\"核定人\" fieldtype=\"long\" fieldlength=\"20\" is_null=\"true\" is_primary=\"false\" classname=\"\" barcode=\"\"/>", FieldType.VARCHAR.getKey(), FormFieldComBean.FormFieldComEnum.EXTEND_MEMBER.getKey()),
        ratify_date("ratify_date", "核定时间", "form.system.ratify.time.field.label", "<Field id=\"@UUId@\" name=\"ratify_date\" display=\"核定时间\" fieldtype=\"DATETIME\" fieldlength=\"\" is_null=\"true\" is_primary=\"false\" classname=\"\" barcode=\"\"/>", FieldType.DATETIME.getKey(), FormFieldComBean.FormFieldComEnum.EXTEND_DATETIME.getKey()),
        /**
         * The last three entries have empty XML templates, so getXml returns an empty string for
         * sort, modify_member_id and modify_date.
         */
        sort("sort", "排序号", "form.formenum.sortnumber", "", FieldType.DECIMAL.getKey(), FormFieldComBean.FormFieldComEnum.TEXT.getKey()),
        modify_member_id("modify_member_id", "修改人", "common.workflow.modifyBy", "", FieldType.VARCHAR.getKey(), FormFieldComBean.FormFieldComEnum.EXTEND_MEMBER.getKey()),
        modify_date("modify_date", "修改时间", "form.base.modifytime", "", FieldType.DATETIME.getKey(), FormFieldComBean.FormFieldComEnum.EXTEND_DATETIME.getKey()),;

        /**
         * Placeholder text that getXml replaces with a freshly generated id on each call.
         */
        private String str = "@UUId@";
        private String key;
        private String text;
        private String i18n;
        private String xml;
        /**
         * One bean per constant, created in the constructor and handed out by getFormFieldBean to
         * every caller, so changes made to it by one caller are seen by all.
         */
        private FormFieldBean fieldBean;

        MasterTableField(String key, String text, String i18n, String xml, String fieldType, String inputType) {
            this.key = key;
            this.text = text;
            this.i18n = i18n;
            this.xml = xml;
            // Built during enum initialization, so the display text here comes from the resource
            // lookup made at class-load time; getFormFieldBean refreshes it later.
            this.fieldBean = new FormFieldBean(this.getKey(), this.getText(), fieldType, inputType);
            // Every master-table field bean is tagged with owner table "formmain", the same suffix
            // TableType.MASTER carries.
            this.fieldBean.setOwnerTableName("formmain");// 设置字段所属主表
        }

        public String getXml() {
            // Each call replaces every @UUId@ with a new UUIDLong value, so two calls on the same
            // constant return XML with different ids.
            return xml.replace(str, UUIDLong.longUUID() + "");
        }

        public String getKey() {
            return key;
        }

        public String getI18n() {
            return i18n;
        }

        public String getText() {
            // All thirteen constants have a non-blank resource key, so this returns the resolved
            // resource text.
            if (Strings.isNotBlank(this.i18n)) {
                return ResourceUtil.getString(this.i18n);
            }
            return text;
        }

        public FormFieldBean getFormFieldBean() {
            // Re-resolves the display text before returning the shared bean, so the caller sees
            // the current resource value rather than the one fixed at class initialization.
            this.fieldBean.setDisplay(this.getText());
            return this.fieldBean;
        }

        /**
         * 通过key获取枚举类型
         *
         * @param key
         * @return
         */
        public static MasterTableField getEnumByKey(String key) {

            for (MasterTableField e : MasterTableField.values()) {
                if (e.getKey().equals(key))
                    return e;
            }
            return null;
        }

        /**
         * 通过text获取枚举类型
         *
         * @param text
         * @return
         */
        public static MasterTableField getEnumByText(String text) {
            for (MasterTableField e : MasterTableField.values()) {
                // Matches against the resolved resource text, so the argument has to be in the
                // same language that ResourceUtil currently returns.
                if (e.getText().equals(text))
                    return e;
            }
            return null;
        }

        /**
         * Returns the thirteen column keys in declaration order, from "id" through "modify_date",
         * in a new array on each call.
         */
        public static String[] getKeys() {
            MasterTableField[] mtfAry = MasterTableField.values();
            String[] keys = new String[mtfAry.length];
            for (int k = 0; k < mtfAry.length; k++) {
                keys[k] = mtfAry[k].getKey();
            }
            return keys;
        }

        /**
         * Joins the keys with a comma after each one, trailing comma included:
         * "id,state,start_member_id,...,modify_date,".
         */
        public static String getKeysString() {
            StringBuilder sb = new StringBuilder();
            MasterTableField[] mtfAry = MasterTableField.values();
            for (int k = 0; k < mtfAry.length; k++) {
                // No separator is skipped on the last element, so callers splitting this string
                // get a trailing empty piece only if their split keeps one.
                sb.append(mtfAry[k].getKey()).append(",");
            }
            return sb.toString();
        }
    }

    public static enum SubTableField {
        /**
         * Fixed columns of a repeating (sub) table. Here the text argument is a resource key for
         * every entry, including "ID" for id.
         */
        id("id", "ID"), formmain_id("formmain_id", "form.base.mastertable.label.id"), sort("sort", "form.formenum.sortnumber"),;

        private String key;
        private String text;

        SubTableField(String key, String text) {
            this.key = key;
            this.text = text;
        }

        public String getKey() {
            return key;
        }

        public String getText() {
            // Always passes the stored text to ResourceUtil, so id's "ID" is looked up as a
            // resource key too.
            return ResourceUtil.getString(this.text);
        }

        /**
         * 通过key获取枚举类型
         *
         * @param key
         * @return
         */
        public static SubTableField getEnumByKey(String key) {

            for (SubTableField e : SubTableField.values()) {
                if (e.getKey().equals(key))
                    return e;
            }
            return null;
        }

        /**
         * 通过text获取枚举类型
         *
         * @param text
         * @return
         */
        public static SubTableField getEnumByText(String text) {
            for (SubTableField e : SubTableField.values()) {
                if (e.getText().equals(text))
                    return e;
            }
            return null;
        }

        /**
         * Returns {"id", "formmain_id", "sort"} in declaration order, as a new array each call.
         */
        public static String[] getKeys() {
            SubTableField[] stfAry = SubTableField.values();
            String[] keys = new String[stfAry.length];
            for (int k = 0; k < stfAry.length; k++) {
                keys[k] = stfAry[k].getKey();
            }
            return keys;
        }
    }

    /**
     * 触发类型
     *
     *
     */
    public static enum TriggerType {
        /**
         * Each trigger has a string key, literal text, the owning FormTriggerBean.TriggerType
         * group and a resource key. The groups are triggerSet, fillBackSet (CALCULATE only),
         * LinkageSet (distribution, gather, the three bilateral kinds and tasklinkage) and
         * autoUpdateSet (the two bill updates and autoInsert).
         */
        FLOW("flow", "触发流程", FormTriggerBean.TriggerType.triggerSet, "form.formrelation.listtable.triggerprocess"),
        MESSAGE("message", "触发消息", FormTriggerBean.TriggerType.triggerSet, "form.formrelation.listtable.triggermessage"),
        UNFLOW("unflow", "数据存档", FormTriggerBean.TriggerType.triggerSet, "form.formrelation.listtable.dataarchive"),

        // 计算回写
        CALCULATE("calculate", "触发计算回写", FormTriggerBean.TriggerType.fillBackSet, "form.relation.trigger.calculate.write.back"),
        /**
         * The key is "taskDEE", not "dee", so lookups must use that exact string.
         */
        DEE("taskDEE", "触发DEE任务", FormTriggerBean.TriggerType.triggerSet, "form.relation.trigger.dee.task"),

        // 联动
        DISTRIBUTION("distribution", "分发", FormTriggerBean.TriggerType.LinkageSet, "form.trigger.triggerSet.linkage.distribution.label"),
        Gather("gather", "汇总", FormTriggerBean.TriggerType.LinkageSet, "form.trigger.triggerSet.gather.label"),
        BILATERAL("bilateral", "双向", FormTriggerBean.TriggerType.LinkageSet, "form.trigger.triggerSet.bilateral.label"),
        BILATERAL_GO("bilateralgo", "双向去", FormTriggerBean.TriggerType.LinkageSet, "form.trigger.bilateralgo.label"),
        BILATERAL_BACK("bilateralback", "双向回", FormTriggerBean.TriggerType.LinkageSet, "form.trigger.bilateralcom.label"),

        // 自动更新、插入
        BILLINNER("billInner", "更新当前单据", FormTriggerBean.TriggerType.autoUpdateSet, "form.formrelation.listtable.updatecurrentformdata"),
        BILLOUTER("billOuter", "更新其他单据", FormTriggerBean.TriggerType.autoUpdateSet, "form.formrelation.listtable.updateotherformdata"),
        AUTOINSERT("autoInsert", "新增单据", FormTriggerBean.TriggerType.autoUpdateSet, "form.formrelation.listtable.newformdata"),

        // 创建任务，会议，人员
        CREATETASK("createTask", "创建任务", FormTriggerBean.TriggerType.triggerSet, "taskmanage.trigger.create.task"),
        CREATEMEETING("createMeeting", "创建会议", FormTriggerBean.TriggerType.triggerSet, "form.trigger.triggerSet.createMeeting"),
        CREATEMEMBER("createMember", "创建人员", FormTriggerBean.TriggerType.triggerSet, "form.trigger.triggerSet.createMember"),
        /**
         * Task linkage belongs to the LinkageSet group, unlike the task, meeting and member
         * creation triggers just above, which sit in triggerSet.
         */
        TASKLINKAGE("tasklinkage","任务联动",FormTriggerBean.TriggerType.LinkageSet,"taskmanage.trigger.linkage.task"),

        // 写入formtalk
        FORMTALKTRANSFERTRIGGERDESIGN("FormtalkTransferTriggerDesign", "写入formtalk（表单触发插件）", FormTriggerBean.TriggerType.triggerSet, "formtalk.plugin.trigger.title"),
        ;

        private String key;

        private String text;

        /**
         * Group in FormTriggerBean to which this trigger kind belongs, returned as-is by
         * getOwnerType.
         */
        private FormTriggerBean.TriggerType ownerType;

        private String i18n;

        TriggerType(String key, String text, FormTriggerBean.TriggerType ownerType, String i18n) {
            this.key = key;
            this.text = text;
            this.ownerType = ownerType;
            this.setI18n(i18n);
        }

        public void setI18n(String i18n) {
            this.i18n = i18n;
        }

        public String getI18n() {
            return i18n;
        }

        public String getKey() {
            return this.key;
        }

        public String getText() {
            // Resolves the resource key on each call; the literal text field is not consulted
            // here.
            return ResourceUtil.getString(this.getI18n());
        }

        public FormTriggerBean.TriggerType getOwnerType() {
            return ownerType;
        }

        /**
         * 通过key获取枚举类型
         *
         * @param key
         * @return
         */
        public static TriggerType getEnumByKey(String key) {

            // Case-sensitive match, so the formtalk entry must be looked up as
            // "FormtalkTransferTriggerDesign" exactly.
            for (TriggerType e : TriggerType.values()) {
                if (e.getKey().equals(key))
                    return e;
            }
            return null;
        }

        /**
         * 通过触发类型获取枚举类型
         *
         * @param text
         * @return
         */
        public static TriggerType getEnumByText(String text) {
            // Compares against the resolved resource text from getText, so the argument must be in
            // the current resource language.
            for (TriggerType e : TriggerType.values()) {
                if (e.getText().equals(text))
                    return e;
            }
            return null;
        }
    }

    /**
     * 触发状态 1：已触发，2：未触发
     *
     *
     */
    public static enum TriggerState {
        /**
         * TRIGGER carries key 2 and TRIGGERED key 1, so the keys are not in declaration order;
         * there is no lookup method here, and the keys can be changed through the public setter.
         */
        TRIGGER(2, "未触发"), TRIGGERED(1, "已触发");

        private int key;

        private String name;

        TriggerState(int key, String name) {
            this.key = key;
            this.name = name;
        }

        public int getKey() {
            return key;
        }

        public void setKey(int key) {
            this.key = key;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    /**
     * 绑定类型
     *
     *
     */
    public static enum BindType {
        /**
         * Two binding kinds with keys "flow" and "appauth"; both lookups below are exact,
         * case-sensitive matches.
         */
        FLOW("flow", "流程模板"), APPAUTH("appauth", "应用授权");

        private String key;
        private String text;

        BindType(String key, String text) {
            this.key = key;
            this.text = text;
        }

        public String getKey() {
            return this.key;
        }

        public String getText() {
            return this.text;
        }

        /**
         * 通过绑定类型获取枚举类型
         *
         * @param key
         * @return
         */
        public static BindType getEnumByKey(String key) {
            // Unknown or null keys return null.
            for (BindType e : BindType.values()) {
                if (e.getKey().equals(key))
                    return e;
            }
            return null;
        }

        public static BindType getEnumByText(String text) {
            for (BindType e : BindType.values()) {
                if (e.getText().equals(text))
                    return e;
            }
            return null;
        }
    }

    public static enum FormQueryType {
        /**
         * Keys 0 and 1. getText returns the literal text, while getNodeLabel resolves the separate
         * resource key.
         */
        FORM_DATA_QUERY(0, "表单数据查询", "form.query.querySet.dataQuery.nodelabel"), RELEVANT_FLOW_QUERY(1, "相关流程查询", "form.query.querySet.flowQuery.nodelabel");

        private int key;
        private String text;
        private String nodeLabel;

        FormQueryType(int key, String text, String nodeLabel) {
            this.key = key;
            this.text = text;
            this.nodeLabel = nodeLabel;
        }

        public int getKey() {
            return key;
        }

        public void setKey(int key) {
            this.key = key;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public static FormQueryType getEnumByKey(int key) {
            for (FormQueryType e : FormQueryType.values()) {
                if (e.getKey() == key)
                    return e;
            }

            return null;
        }

        public static FormQueryType getEnumByText(String text) {
            for (FormQueryType e : FormQueryType.values()) {
                if (e.getText().equals(text))
                    return e;
            }

            return null;
        }

        /**
         * Resolves nodeLabel through ResourceUtil on each call; the setter stores a resource key,
         * not display text.
         */
        public String getNodeLabel() {
            return ResourceUtil.getString(nodeLabel);
        }

        public void setNodeLabel(String nodeLabel) {
            this.nodeLabel = nodeLabel;
        }
    }

    /**
     * 关联控制的关联类型
     *
     *
     */
    public static enum RelationType {
        /**
         * Relation control sources with keys "select", "people", "form" and "dee"; their text is
         * stored literally and not localized.
         */
        SELECT("select", "多级枚举"), PEOPLE("people", "选择人员"), FORM("form", "选择关联表单"),DEE("dee","选择dee任务");

        private String key;
        private String text;

        RelationType(String key, String text) {
            this.key = key;
            this.text = text;
        }

        public String getKey() {
            return this.key;
        }

        public String getText() {
            return this.text;
        }

        /**
         * 通过key获取枚举类型
         *
         * @param key
         * @return
         */
        public static RelationType getEnumByKey(String key) {
            // Linear scan; a null or unmatched key returns null.
            for (RelationType e : RelationType.values()) {
                if (e.getKey().equals(key))
                    return e;
            }
            return null;
        }

        /**
         * 通过关联控件类型获取枚举类型
         *
         * @param type
         * @return
         */
        public static RelationType getEnumByText(String type) {
            for (RelationType e : RelationType.values()) {
                if (e.getText().equals(type))
                    return e;
            }
            return null;
        }
    }

    /**
     * 授权类型枚举
     *
     *
     */
    public static enum FormAuthorizationType {
        /**
         * The key of show is "readonly", not "show", so getEnumByKey("readonly") returns show
         * while getEnumByKey("show") returns null.
         */
        add("add", "新增", "form.oper.new.label", "form.baseinfo.auth.write"), update("update", "修改", "form.oper.update.label", "form.baseinfo.auth.approve"), show("readonly", "显示", "form.oper.readonly.label", "form.baseinfo.auth.show"),
        ;

        private String key;
        private String text;
        private String i18nStr;
        private String i18nName;

        FormAuthorizationType(String key, String text, String i18nStr, String i18nName) {
            this.key = key;
            this.text = text;
            this.i18nStr = i18nStr;
            this.i18nName = i18nName;
        }

        public String getKey() {
            return this.key;
        }

        public String getText() {
            return this.text;
        }

        /**
         * i18nStr and i18nName are two separate resource keys, both resolved on each call; getText
         * returns only the untranslated literal.
         */
        public String getI18nStr() {
            return ResourceUtil.getString(this.i18nStr);
        }

        public String getI18nName() {
            return ResourceUtil.getString(i18nName);
        }

        /**
         * 通过key获取枚举类型
         *
         * @param key
         * @return
         */
        public static FormAuthorizationType getEnumByKey(String key) {

            // Matches stored keys "add", "update" and "readonly" exactly.
            for (FormAuthorizationType e : FormAuthorizationType.values()) {
                if (e.getKey().equals(key))
                    return e;
            }
            return null;
        }

        /**
         * 通过text获取枚举类型
         *
         * @param text
         * @return
         */
        public static FormAuthorizationType getEnumByText(String text) {
            for (FormAuthorizationType e : FormAuthorizationType.values()) {
                if (e.getText().equals(text))
                    return e;
            }
            return null;
        }
    }

    /**
     * 是否
     */
    public static enum BooleanType {
        /**
         * Keys are the lower-case strings "true" and "false"; the lookup is case-sensitive, so
         * "TRUE" returns null.
         */
        TRUE("true", "是"), FALSE("false", "否"),

        ;
        private String key;
        private String text;

        BooleanType(String key, String text) {
            this.key = key;
            this.text = text;
        }

        public String getKey() {
            return this.key;
        }

        public String getText() {
            return this.text;
        }

        /**
         * 通过key获取枚举类型
         *
         * @param key
         * @return
         */
        public static BooleanType getEnumByKey(String key) {

            // A null key matches nothing and returns null.
            for (BooleanType e : BooleanType.values()) {
                if (e.getKey().equals(key))
                    return e;
            }
            return null;
        }

        /**
         * 通过text获取枚举类型
         *
         * @param text
         * @return
         */
        public static BooleanType getEnumByText(String text) {
            for (BooleanType e : BooleanType.values()) {
                if (e.getText().equals(text))
                    return e;
            }
            return null;
        }
    }

    /**
     * 字段权限类型
     */
    public static enum FieldAccessType {
        /**
         * Five field access levels with string keys; only add and edit count as write access in
         * isAddOrEditAccess.
         */
        design("design", "设计"), hide("hide", "隐藏"), browse("browse", "浏览"), add("add", "追加"), edit("edit", "编辑"),;

        private String key;

        private String text;

        FieldAccessType(String key, String text) {
            this.key = key;
            this.text = text;
        }

        public String getKey() {
            return this.key;
        }

        public String getText() {
            return this.text;
        }

        /**
         * 通过key获取枚举类型
         *
         * @param key
         * @return
         */
        public static FieldAccessType getEnumByKey(String key) {

            for (FieldAccessType e : FieldAccessType.values()) {
                if (e.getKey().equals(key))
                    return e;
            }
            return null;
        }

        /**
         * 通过text获取枚举类型
         *
         * @param text
         * @return
         */
        public static FieldAccessType getEnumByText(String text) {
            for (FieldAccessType e : FieldAccessType.values()) {
                if (e.getText().equals(text))
                    return e;
            }
            return null;
        }

        /**
         * Identity comparison against the two constants; null and the other three levels all
         * return false.
         */
        public static boolean isAddOrEditAccess(FieldAccessType access) {
            if (access == add || access == edit)
                return true;
            return false;
        }
    }

    public static enum FormStateEnum {
        /**
         * Keys are -2, -1, 0 and 2, so key 1 has no matching state and getEnumByKey(1) returns
         * null.
         */
        inactive(-2, "未激活", "bizconfig.enum.state.inactive"), partialactivation(-1, "部分激活", "bizconfig.enum.state.partialactivation"), draft(0, "草稿", "form.operhigh.rollback.draft.label"), published(2, "已发布","form.app.issuance.label");

        private int key;

        private String text;

        private String i18n;

        FormStateEnum(int key, String text, String i18n) {
            this.key = key;
            this.text = text;
            this.i18n = i18n;
        }

        public int getKey() {
            return this.key;
        }

        public String getText() {
            if (Strings.isNotBlank(this.i18n)) {
                return ResourceUtil.getString(this.i18n);
            }
            return text;
        }

        public String getI18n() {
            return i18n;
        }

        /**
         * 通过key获取枚举类型
         *
         * @param key
         * @return
         */
        public static FormStateEnum getEnumByKey(int key) {

            // Integer comparison over the four constants; keys outside -2, -1, 0 and 2 return
            // null.
            for (FormStateEnum e : FormStateEnum.values()) {
                if (e.getKey() == key)
                    return e;
            }
            return null;
        }

        /**
         * 通过text获取枚举类型
         *
         * @param text
         * @return
         */
        public static FormStateEnum getEnumByText(String text) {
            for (FormStateEnum e : FormStateEnum.values()) {
                if (e.getText().equals(text))
                    return e;
            }
            return null;
        }
    }

    public static enum FormUseFlagEnum {
        /**
         * prepareForm, systemDisabled and systemDisabledDisabled share the resource key
         * "form.prepare.label", so all three display the same text.
         */
        disabled(0, "停用", "form.stop.label"), enabled(1, "启用", "form.enable.label"), prepareForm(2, "系统预制表单", "form.prepare.label"), systemDisabled(3, "系统停用表单", "form.prepare.label"), systemDisabledDisabled(4, "系统停用停用表单", "form.prepare.label");

        private int key;

        private String text;

        private String i18n;

        FormUseFlagEnum(int key, String text, String i18n) {
            this.key = key;
            this.text = text;
            this.i18n = i18n;
        }

        public int getKey() {
            return this.key;
        }

        public String getText() {
            if (Strings.isNotBlank(this.i18n)) {
                return ResourceUtil.getString(this.i18n);
            }
            return text;
        }

        /**
         * Unlike most getI18n methods in this file, this one returns the resolved resource text,
         * not the key.
         */
        public String getI18n() {
            return ResourceUtil.getString(i18n);
        }

        /**
         * 通过key获取枚举类型
         *
         * @param key
         * @return
         */
        public static FormUseFlagEnum getEnumByKey(int key) {

            for (FormUseFlagEnum e : FormUseFlagEnum.values()) {
                if (e.getKey() == key)
                    return e;
            }
            return null;
        }

        /**
         * 通过text获取枚举类型
         *
         * @param text
         * @return
         */
        public static FormUseFlagEnum getEnumByText(String text) {
            // Because three constants share one resource key, looking up that shared text returns
            // prepareForm, the first of them declared.
            for (FormUseFlagEnum e : FormUseFlagEnum.values()) {
                if (e.getText().equals(text))
                    return e;
            }
            return null;
        }
    }

    public static enum ViewType {
        /**
         * Form view kinds keyed "1", "2" and "3"; the lookups below match the string key or the
         * literal text exactly.
         */
        RentedexForm("1", "seeyonform"), Phone("2", "phone"), Pad("3", "pad");

        private String key;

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

        private String text;

        ViewType(String key, String text) {
            this.key = key;
            this.text = text;
        }

        /**
         * String comparison, so a numeric 1 must be passed as "1"; null returns null.
         */
        public static ViewType getViewTypeByKey(String key) {
            for (ViewType e : ViewType.values()) {
                if (e.getKey().equals(key))
                    return e;
            }
            return null;
        }

        public static ViewType getViewTypeByText(String text) {
            for (ViewType e : ViewType.values()) {
                if (e.getText().equals(text))
                    return e;
            }
            return null;
        }
    }

    public static enum SerialNumberState {
        /**
         * YES has key 1 and NO key 2. getText returns the literal text, and getI18n returns the
         * raw resource key without resolving it.
         */
        YES(1, "已使用", "form.UseSerialNumber.label"), NO(2, "未使用", "form.NoUseSerialNumber.label");

        private int key;

        private String text;

        private String i18n;

        public String getI18n() {
            return i18n;
        }

        public int getKey() {
            return key;
        }

        public void setKey(int key) {
            this.key = key;
        }

        /**
         * Literal text only; callers that need the localized label must resolve getI18n
         * themselves.
         */
        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        SerialNumberState(int key, String text, String i18n) {
            this.key = key;
            this.text = text;
            this.i18n = i18n;
        }

        public static SerialNumberState getSerialNumberStateByKey(int key) {
            for (SerialNumberState e : SerialNumberState.values()) {
                if (e.getKey() == key)
                    return e;
            }
            return null;
        }

        public static SerialNumberState getSerialNumberStateByText(String text) {
            for (SerialNumberState e : SerialNumberState.values()) {
                if (e.getText().equals(text))
                    return e;
            }
            return null;
        }
    }

    public static enum SerialNumberYearRule {
        /**
         * Year-based parts of a serial number, keyed "0" to "3"; lookups match the key or literal
         * text exactly and return null otherwise.
         */
        NoRule("0", "无"), Year("1", "年"), YearMonth("2", "年月"), YearMonthDay("3", "年月日");

        private String key;

        private String text;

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

        SerialNumberYearRule(String key, String text) {
            this.key = key;
            this.text = text;
        }

        public static SerialNumberYearRule getSerialNumberYearRuleByKey(String key) {
            for (SerialNumberYearRule e : SerialNumberYearRule.values()) {
                if (e.getKey().equals(key))
                    return e;
            }
            return null;
        }

        public static SerialNumberYearRule getSerialNumberYearRuleByText(String text) {
            for (SerialNumberYearRule e : SerialNumberYearRule.values()) {
                if (e.getText().equals(text))
                    return e;
            }
            return null;
        }
    }

    public static enum SerialNumberResetRule {
        /**
         * Reset periods keyed "0" to "3"; for example getSerialNumberResetRuleByKey("2") returns
         * Month, and "4" returns null.
         */
        NoRule("0", "无"), Year("1", "年"), Month("2", "月"), Day("3", "日");

        private String key;

        private String text;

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

        SerialNumberResetRule(String key, String text) {
            this.key = key;
            this.text = text;
        }

        public static SerialNumberResetRule getSerialNumberResetRuleByKey(String key) {
            for (SerialNumberResetRule e : SerialNumberResetRule.values()) {
                if (e.getKey().equals(key))
                    return e;
            }
            return null;
        }

        public static SerialNumberResetRule getSerialNumberResetRuleByText(String text) {
            for (SerialNumberResetRule e : SerialNumberResetRule.values()) {
                if (e.getText().equals(text))
                    return e;
            }
            return null;
        }
    }

    public static enum FormResourcePropertyTypeEnum {
        /**
         * Keys are 0, 1 and 101 to 104, so a value such as 2 finds no constant and the key lookup
         * returns null.
         */
        InfoPath(0, "infoPath类型"), Bindschema(1, "bindschema.xml"), Hbm(101, "schema.hbm.xml动态数据映射文件"), View(102, "View视图"), DefaultInput(103, "defaultInput.xml字段扩展定义"), Operation(104, "Operatio操作权限定义"),;
        private int key;

        private String text;

        public int getKey() {
            return key;
        }

        public void setKey(int key) {
            this.key = key;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        FormResourcePropertyTypeEnum(int key, String text) {
            this.key = key;
            this.text = text;
        }

        /**
         * Integer comparison in declaration order; there are no duplicate keys, so at most one
         * constant can match.
         */
        public static FormResourcePropertyTypeEnum getFormResourcePropertyTypeEnumByKey(int key) {
            for (FormResourcePropertyTypeEnum e : FormResourcePropertyTypeEnum.values()) {
                if (e.getKey() == key)
                    return e;
            }
            return null;
        }

        public static FormResourcePropertyTypeEnum getFormResourcePropertyTypeEnumByText(String text) {
            for (FormResourcePropertyTypeEnum e : FormResourcePropertyTypeEnum.values()) {
                if (e.getText().equals(text))
                    return e;
            }
            return null;
        }
    }

    public static enum FormAuthDefaultValueTypeEnum {
        /**
         * Two sources for a default value, keyed "text" and "extend"; both lookups below are exact
         * matches returning null when nothing matches.
         */
        HandWork("text", "手工输入"), SystemVal("extend", "系统变量");
        private String key;

        private String text;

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

        FormAuthDefaultValueTypeEnum(String key, String text) {
            this.key = key;
            this.text = text;
        }

        public static FormAuthDefaultValueTypeEnum getFormAuthDefaultValueTypeEnumByKey(String key) {
            for (FormAuthDefaultValueTypeEnum e : FormAuthDefaultValueTypeEnum.values()) {
                if (e.getKey().equals(key))
                    return e;
            }
            return null;
        }

        public static FormAuthDefaultValueTypeEnum getFormAuthDefaultValueTypeEnumByText(String text) {
            for (FormAuthDefaultValueTypeEnum e : FormAuthDefaultValueTypeEnum.values()) {
                if (e.getText().equals(text))
                    return e;
            }
            return null;
        }
    }

    public static enum FormJsFun {
        /**
         * The constant names themselves are client-side function names; toString turns each into a
         * call expression for the current element.
         */
        downloadAttachment, deleteAtt4Form, addOrDelTr, addOrDelDiv, calc, changeReflocation, checkIsUnique, setRadioChecked, addarea, editHandWrite, extendEvent,
        // project
        chooseProject, showRelationList,
        // designLinkageList
        designLinkageList, selectOrgCallBack, selectOrgPreCallBack, showFormRelationRecord,
        // showCustomControlWindow
        showCustomControlWindow,
        // mapPointCallBack
        mapPointCallBack,
        // mapPoint mapPointValueChange
        mapPointValueChangeCallBack,
        // select
        selectValueChangeCallBack,
        // org
        orgFieldOnChange,
        // fileChange
        fileValueChangeCallBack, fileDelCallBack,
        // assdoc
        assdocValueChangeCallBack, assdocDelCallBack,;

        @Override
        public String toString() {
            // For example calc.toString() returns "calc(this);", and orgFieldOnChange gives
            // "orgFieldOnChange(this);".
            return this.name() + "(this);";
        }
    }

    /* 表单权限组织授权分类 */
    public static enum FormModuleAuthOrgType {
        /**
         * Each constant has an int key, a type name in text and a description stored in dec. Keys
         * are not in declaration order: Account is 5 and Post is 4, which the key lookup handles
         * because it scans every constant.
         */
        Member(0, "Member", "人员"), Department(1, "Department", "部门"), Team(2, "Team", "组"), Level(3, "Level", "职务级别"), Account(5, "Account", "单位"), Post(4, "Post", "岗位"), JoinAccountTag(6, "JoinAccountTag", "外部单位标签"), Guest(7, "Guest", "特殊账号标签"), BusinessAccount(8, "BusinessAccount", "多维组织单位"), BusinessDepartment(9, "BusinessDepartment", "多维组织部门");

        private int key;

        private String text;

        private String dec;

        public int getKey() {
            return key;
        }

        public void setKey(int key) {
            this.key = key;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        /**
         * The third parameter is named des but is stored in the dec field, which is read through
         * getDec.
         */
        FormModuleAuthOrgType(int key, String text, String des) {
            this.key = key;
            this.text = text;
            this.dec = des;
        }

        /**
         * Returns the first constant whose key matches; keys 0 to 9 are each used once.
         */
        public static FormModuleAuthOrgType getFormModuleAuthOrgTypeByKey(int key) {
            for (FormModuleAuthOrgType e : FormModuleAuthOrgType.values()) {
                if (e.getKey() == key)
                    return e;
            }
            return null;
        }

        public static FormModuleAuthOrgType getFormModuleAuthOrgTypeByText(String text) {
            for (FormModuleAuthOrgType e : FormModuleAuthOrgType.values()) {
                if (e.getText().equals(text))
                    return e;
            }
            return null;
        }

        public String getDec() {
            return dec;
        }

        public void setDec(String dec) {
            this.dec = dec;
        }
    }

    /* 表单权限模块 */
    public static enum FormModuleAuthModuleType {
        /**
         * Module kinds with keys 0 to 8 and literal, non-localized text.
         */
        BindAppForm(0, "应用绑定单据"), Query(1, "查询"), Report(2, "统计"), FormMenu(3, "表单菜单栏目"), Section(4, "表单栏目"), Relation(5, "表单关联"), RentedexReport(6, "报表管理"), BIZMAP(7, "业务导图"),BIZDASHBOARD(8,"移动看板");

        private int key;

        private String text;

        public int getKey() {
            return key;
        }

        public void setKey(int key) {
            this.key = key;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        FormModuleAuthModuleType(int key, String text) {
            this.key = key;
            this.text = text;
        }

        // 通过key获取枚举类型
        public static FormModuleAuthModuleType getFormModuleAuthModuleTypeByKey(int key) {
            for (FormModuleAuthModuleType e : FormModuleAuthModuleType.values()) {
                if (e.getKey() == key)
                    return e;
            }
            return null;
        }

        // 通过text获取枚举类型
        public static FormModuleAuthModuleType getFormModuleAuthModuleTypeByText(String text) {
            for (FormModuleAuthModuleType e : FormModuleAuthModuleType.values()) {
                if (e.getText().equals(text))
                    return e;
            }
            return null;
        }
    }
    public enum BusinessSourceType {
        /**
         * Keys 1 to 14 use the same numbers as the first fourteen SourceType constants, and the
         * trailing comments name the same sources.
         */
        SOURCE_TYPE_FLOWTEMPLATE(1, "流程模板"),  // 流程模板
        SOURCE_TYPE_INFOMANAGE(2, "信息管理应用绑定"),  // 信息管理应用绑定
        SOURCE_TYPE_BASEDATA(3, "基础数据应用绑定"),  // 基础数据应用绑定
        SOURCE_TYPE_QUERY(4, "查询"),  // 查询
        SOURCE_TYPE_REPORT(5, "统计"),  // 统计
        SOURCE_TYPE_DOCUMENT(6, "文档"),  // 文档
        SOURCE_TYPE_ADMIN_BUL(7, "单位公告"),  // --单位公告
        SOURCE_TYPE_ADMIN_NEWS(8, "单位新闻"),  // --单位新闻
        SOURCE_TYPE_ADMIN_BBS(9, "单位讨论"),   // --单位讨论
        SOURCE_TYPE_ADMIN_INQUIRY(10, "单位调查"), // --单位调查
        SOURCE_TYPE_GROUP_BUL(11, "集团公告"),   // --集团公告
        SOURCE_TYPE_GROUP_NEWS(12, "集团新闻"),   // --集团新闻
        SOURCE_TYPE_GROUP_BBS(13, "集团讨论"),    // --集团讨论
        SOURCE_TYPE_GROUP_INQUIRY(14, "集团调查"); // --集团调查

        private int key;
        private String text;

        public int getKey() {
            return key;
        }

        public void setKey(int key) {
            this.key = key;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        BusinessSourceType(int key, String text) {
            this.key = key;
            this.text = text;
        }

        public static BusinessSourceType getBusinessSourceTypeByKey(int key) {
            for (BusinessSourceType e : BusinessSourceType.values()) {
                if (e.getKey() == key)
                    return e;
            }
            return null;
        }

        public static BusinessSourceType getBusinessSourceTypeByText(String text) {
            for (BusinessSourceType e : BusinessSourceType.values()) {
                if (e.getText().equals(text))
                    return e;
            }
            return null;
        }
    }

    public static enum FormColumnCategory {
        /**
         * Constants form a tree through parentValue: YES and NO sit at -1; FLOW, REPORT, QUERY and
         * STATISTIC have parent 0; the WAIT, TRACK and SUPERWISE items have parent 1, which is
         * FORM_COLUMN_FLOW's value. YES and NO share value 0.
         */
        FORM_COLUMN_YES("已选项", 0, -1, "formsection.config.column.category.selected"), FORM_COLUMN_NO("可选项", 0, -1, "formsection.config.column.category.canbeselected"), FORM_COLUMN_FLOW("表单流程", 1, 0, "formsection.config.column.category.formflow"), FORM_COLUMN_FLOW_WAIT("待办事项", 11, 1, "menu.collaboration.listPending"), FORM_COLUMN_FLOW_TRACK("跟踪事项", 12, 1, "menu.collaboration.listTrack"), FORM_COLUMN_FLOW_SUPERWISE("督办事项", 13, 1, "menu.collaboration.supervise"), FORM_COLUMN_FLOW_REPORT("表单上报", 2, 0, "formsection.config.column.category.formreport"), FORM_COLUMN_FLOW_QUERY("表单查询", 3, 0, "menu.formquery.label"), FORM_COLUMN_FLOW_STATISTIC("表单统计", 4, 0, "menu.formstat.label");

        private String name;
        private int value;
        private int parentValue;
        private String i18n;
        //栏目分类的value值：1,2,3,4,11,12,13
        public static final String FORM_COLUMN_CATEGORY_VALUES = "1,2,3,4,11,12,13";
        /**
         * Fields are set through public setters, which also allow callers to change a constant's
         * name, value, parent or resource key at runtime.
         */
        FormColumnCategory(String name, int value, int parentValue, String i18n) {
            this.setName(name);
            this.setValue(value);
            this.setParentValue(parentValue);
            this.setI18n(i18n);
        }

        /**
         * Always starts the list with FORM_COLUMN_YES, then adds the categories for the given
         * values in first-seen order. For example {"11","1"} yields [YES, FLOW_WAIT, FLOW].
         */
        public static List<ColumnNodeModel> getFormColumnCategoryByValue(String[] value) {
            List<ColumnNodeModel> categories = new ArrayList<ColumnNodeModel>();
            // Each entry is wrapped in a new ColumnNodeModel, and the first one is YES, which the
            // caller's values cannot place anywhere else.
            categories.add(new ColumnNodeModel(FORM_COLUMN_YES));
            Set<FormColumnCategory> set = getFormColumnCategorySetByValue(value);
            for (FormColumnCategory formColumnCategory : set) {
                categories.add(new ColumnNodeModel(formColumnCategory));
            }
            return categories;
        }

        public static List<ColumnNodeModel> getFormColumnCategoryByValue(String value) {
            // Splits on commas; an empty string becomes one empty element, which then fails to
            // parse in getFormColumnCategorySetByValue.
            return getFormColumnCategoryByValue(value.split(","));
        }

        public static Set<FormColumnCategory> getFormColumnCategorySetByValue(String[] valueStrs) {
            Set<FormColumnCategory> set = new LinkedHashSet<FormColumnCategory>();
            for(int i=0;i<valueStrs.length;i++) {
            	// Each piece is parsed as a Long and narrowed to int; blank pieces, spaces around
            	// digits or non-numeric text throw NumberFormatException out of this method.
            	Long valueInt = Long.parseLong(valueStrs[i]);
            	FormColumnCategory category = getFormColumnCategoryByValue(valueInt.intValue());
            	// Values with no matching category, for example 99, are skipped silently, and the
            	// LinkedHashSet drops repeats while keeping the order of first appearance.
            	if(category!=null) {
            		set.add(category);
            	}
            }
            return set;
        }

        public static Set<FormColumnCategory> getFormColumnCategorySetByValue(String valueStrs) {
            return getFormColumnCategorySetByValue(valueStrs.split(","));
        }

        /**
         * Returns every category except FORM_COLUMN_YES, in declaration order, so FORM_COLUMN_NO
         * comes first.
         */
        public static List<ColumnNodeModel> getAll() {
            List<ColumnNodeModel> categories = new ArrayList<ColumnNodeModel>();
            for (FormColumnCategory category : FormColumnCategory.values()) {
                if (category != FORM_COLUMN_YES) {
                    categories.add(new ColumnNodeModel(category));
                }
            }
            return categories;
        }

        /**
         * Value 0 is shared by YES and NO, and this scan returns FORM_COLUMN_YES because it is
         * declared first.
         */
        public static FormColumnCategory getFormColumnCategoryByValue(int value) {
            for (FormColumnCategory category : FormColumnCategory.values()) {
                if (category.getValue() == value)
                    return category;
            }
            return null;
        }

        /**
         * Returns the resolved resource text; the literal name passed to the constructor is not
         * read by this getter.
         */
        public String getName() {
            return ResourceUtil.getString(this.getI18n());
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getValue() {
            return value;
        }

        public void setValue(int value) {
            this.value = value;
        }

        public int getParentValue() {
            return parentValue;
        }

        public void setParentValue(int parentValue) {
            this.parentValue = parentValue;
        }

        public String getI18n() {
            return i18n;
        }

        public void setI18n(String i18n) {
            this.i18n = i18n;
        }
    }

    public static enum FormMenuCategory {
        /**
         * Each item carries literal name, a resource key in selectVal, a numeric value, a parent
         * value, a resource key in i18n and an icon file. Menu items have parent 0 and values from
         * 7 upwards, while FORM_MENU_NO sits at 0 with parent -1.
         */
        FORM_MENU_NO("可选项", "formsection.config.column.category.canbeselected", 0, -1, "formsection.config.column.category.canbeselected", ""), FORM_MENU_NEW("新建事项", "menu.collaboration.new", 7, 0, "menu.collaboration.new", "common_second_0.png"), FORM_MENU_WAITSEND("待发事项", "formsection.homepage.WAITSEND.label", 8, 0, "menu.collaboration.listWaitsend", "common_second_0.png"), FORM_MENU_LISTSEND("已发事项", "formsection.homepage.send.label", 9, 0, "menu.collaboration.listsent", "common_second_0.png"), FORM_MENU_LISTPEND("待办事项", "formsection.homepage.pending.label", 10, 0, "menu.collaboration.listPending", "common_second_0.png"), FORM_MENU_LISTDONE("已办事项", "formsection.homepage.done.label", 20, 0, "menu.collaboration.listDone", "common_second_0.png"), FORM_MENU_LISTSUPERVISE("督办事项", "formsection.homepage.supervise.label", 30, 0, "menu.collaboration.supervise", "common_second_0.png"), FORM_MENU_FORMQUERY("表单查询", "formsection.homepage.query.label", 40, 0, "menu.formquery.label", "common_second_3.png"), FORM_MENU_FORMSTAT("表单统计", "formsection.homepage.statistic.label", 50, 0, "menu.formstat.label", "common_second_4.png"), FORM_MENU_INFOCENTER("信息中心", "formsection.homepage.center.label", 60, 0, "formsection.infocenter.infocenter", "common_second_5.png");

        private String name;
        private String selectVal;
        private int value;
        private int parentValue;
        private String i18n;
        private String icon;

        FormMenuCategory(String name, String selectVal, int value, int parentValue, String i18n, String icon) {
            this.setName(name);
            this.setSelectVal(selectVal);
            this.setValue(value);
            this.setParentValue(parentValue);
            this.setI18n(i18n);
            this.setIcon(icon);
        }

        /**
         * Matches on the numeric value, for example 20 gives FORM_MENU_LISTDONE, and returns null
         * for values that no item uses.
         */
        public static FormMenuCategory getMenuCategoryByVal(int value) {
            for (FormMenuCategory category : FormMenuCategory.values()) {
                if (category.getValue() == value)
                    return category;
            }
            return null;
        }

        /**
         * Unlike FormColumnCategory.getAll, this keeps every constant, including FORM_MENU_NO,
         * each wrapped in a new ColumnNodeModel.
         */
        public static List<ColumnNodeModel> getAll() {
            List<ColumnNodeModel> categories = new ArrayList<ColumnNodeModel>();
            for (FormMenuCategory category : FormMenuCategory.values()) {
                categories.add(new ColumnNodeModel(category));
            }
            return categories;
        }

        /**
         * Returns the literal name; the localized label has to be resolved from getI18n or
         * getSelectVal by the caller.
         */
        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getValue() {
            return value;
        }

        public void setValue(int value) {
            this.value = value;
        }

        public int getParentValue() {
            return parentValue;
        }

        public void setParentValue(int parentValue) {
            this.parentValue = parentValue;
        }

        public String getI18n() {
            return i18n;
        }

        public void setI18n(String i18n) {
            this.i18n = i18n;
        }

        public String getSelectVal() {
            return selectVal;
        }

        public void setSelectVal(String selectVal) {
            this.selectVal = selectVal;
        }

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }
    }

    public static enum FormBusinessMountType {
        /**
         * Values 0 to 3 map to column mount, menu mount, both and not mounted.
         */
        COLUMN("栏目挂接", 0), MENU("菜单挂接", 1), COLUMNANDMENU("栏目挂接、菜单挂接", 2), NO("未挂接", 3);

        private String name;
        private int value;

        private FormBusinessMountType(String name, int value) {
            this.name = name;
            this.value = value;
        }

        /**
         * Takes an Integer so that a missing value can be mapped straight to NO.
         */
        public static FormBusinessMountType getFormBusinessMountTypeByValue(Integer value) {
            // The null check must come first, because the comparison below unboxes value and would
            // throw NullPointerException for null.
            if (value == null) {
                return NO;
            }
            for (FormBusinessMountType type : FormBusinessMountType.values()) {
                // int compared with Integer unboxes the argument, so equal numbers match even when
                // the Integer objects are not the same instance.
                if (type.value == value) {
                    return type;
                }
            }
            // A non-null value outside 0 to 3 returns null, unlike a null argument, which returns
            // NO.
            return null;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getValue() {
            return value;
        }

        public void setValue(int value) {
            this.value = value;
        }
    }

    public static enum FormLogOperateType {
        /**
         * Log operation kinds with consecutive keys from 90 to 108; getText resolves the resource
         * key rather than returning the literal text.
         */
        INSERT(90, "新增", "form.formlogshow.add"), LOCK(91, "锁定", "application.91.label"), MODIFY(92, "修改", "phrase.title.edit.label"), UNLOCK(93, "解锁", "application.93.label"), DELETE(94, "删除", "guestbook.leaveword.delete"), IMPORTEXCEL(95, "导入EXCEL", "org.button.imp.label"), EXPORTEXCEL(96, "导出EXCEL", "org.button.exp.label"), TRIGGERFLOW(97, "触发流程", "form.trigger.triggerSet.triggerPro.label"), BATCHREFRESH(98, "批量刷新", "form.bind.bath.refresh.label"), BATCHUPDATE(99, "批量修改", "form.bind.bath.update.label"), LINKAGE_DISTRIBUTION(100, "分发联动", "form.trigger.triggerSet.linkage.distribution.log.label"), LINKAGE_Gather(101, "汇总联动", "form.trigger.triggerSet.linkage.gather.log.label"), LINKAGE_BILATERAL(102, "双向联动", "form.trigger.triggerSet.bilateral.log.label"), RELATIONREFRESH(103, "关联刷新", "form.relation.refresh.log.label"), BILLINNER(104, "更新当前单据", "form.trigger.automatic.billinnerupdate.label"), BILLOUTER(105, "更新其他单据", "form.trigger.automatic.billamongupdate.label"), AUTOINSERT(106, "新增单据", "form.trigger.automatic.billnew.label"), OPERATEFAIL(107, "操作失败", "form.trigger.operate.fail.label"), LINKAGE_SYSTEM(108, "系统联动", "form.trigger.operate.linkage.system");

        private int key;
        private String text;
        private String i18n;

        public int getKey() {
            return key;
        }

        public void setKey(int key) {
            this.key = key;
        }

        /**
         * Resolved on each call from the resource key.
         */
        public String getText() {
            return ResourceUtil.getString(this.i18n);
        }

        public void setText(String text) {
            this.text = text;
        }

        FormLogOperateType(int key, String text, String i18n) {
            this.key = key;
            this.text = text;
            this.i18n = i18n;
        }

        /**
         * Integer scan over the nineteen constants; keys below 90 or above 108 return null.
         */
        public static FormLogOperateType getFromLogOperateTypeByKey(int key) {
            for (FormLogOperateType e : FormLogOperateType.values()) {
                if (e.getKey() == key)
                    return e;
            }
            return null;
        }

        public static FormLogOperateType getFromLogOperateTypeByText(String text) {
            for (FormLogOperateType e : FormLogOperateType.values()) {
                if (e.getText().equals(text))
                    return e;
            }
            return null;
        }

    }

    public static enum FormDataStateEnum {
        /************************************** 非流程类表单数据状态 ********************************************/
        // 草稿
        UNFLOW_DRAFT(0, "草稿", "form.query.draft.label"),
        // 未锁定
        UNFLOW_UNLOCK(1, "未锁定", "form.query.unlocked.label"),
        // 已锁定
        UNFLOW_LOCKED(3, "已锁定", "form.query.locked.label"),
        // 非正式数据
        FLOW_UNOFFICIAL(-2, "非正式数据", "form.query.unofficialdata.label"),
        /************************************** 流程类表单数据状态 ********************************************/
        // 草稿
        FLOW_DRAFT(0, "草稿", "form.query.draft.label"),
        // 未审核
        FLOW_UNAUDITED(1, "未审核", "form.query.nodealwith.label"),
        // 审核通过
        FLOW_AUDITEDPASS(2, "审核通过", "form.query.passing.label"),
        // 审核不通过
        FLOW_AUDITEDUNPASS(3, "审核不通过", "form.query.nopassing.label"),;

        private int key;
        private String text;
        private String i18n;

        public int getKey() {
            return key;
        }

        public void setKey(int key) {
            this.key = key;
        }

        public String getText() {
            return ResourceUtil.getString(this.i18n);
        }

        public void setText(String text) {
            this.text = text;
        }

        FormDataStateEnum(int key, String text, String i18n) {
            this.key = key;
            this.text = text;
            this.i18n = i18n;
        }

        /**
         * Returns the first constant declared with the key, so 0 gives UNFLOW_DRAFT, 1 gives
         * UNFLOW_UNLOCK, 3 gives UNFLOW_LOCKED, 2 gives FLOW_AUDITEDPASS and -2 gives
         * FLOW_UNOFFICIAL.
         */
        public static FormDataStateEnum getFromLogOperateTypeByKey(int key) {
            for (FormDataStateEnum e : FormDataStateEnum.values()) {
                if (e.getKey() == key)
                    return e;
            }
            return null;
        }

        /**
         * Flow and non-flow states share the keys 0, 1 and 3, and the plain lookup always returns
         * the UNFLOW constant for them because those are declared first. So keys 0, 1 and 3 are
         * mapped here to FLOW_DRAFT, FLOW_UNAUDITED and FLOW_AUDITEDUNPASS before falling back.
         * Key 2 gives FLOW_AUDITEDPASS,
         * key -2 gives FLOW_UNOFFICIAL, and an unknown key gives null.
         */
        public static FormDataStateEnum getFlowFormDataStateEnumByKey(int key) {
            if (key == FormDataStateEnum.FLOW_DRAFT.getKey()) {
                return FormDataStateEnum.FLOW_DRAFT;
            }
            if (key == FormDataStateEnum.FLOW_UNAUDITED.getKey()) {
                return FormDataStateEnum.FLOW_UNAUDITED;
            }
            if (key == FormDataStateEnum.FLOW_AUDITEDUNPASS.getKey()) {
                return FormDataStateEnum.FLOW_AUDITEDUNPASS;
            }
            return FormDataStateEnum.getFromLogOperateTypeByKey(key);
        }

        /**
         * Keys 1 and 3 are pinned to the non-flow constants; every other key goes through the
         * plain lookup, so 0 gives UNFLOW_DRAFT, 2 gives FLOW_AUDITEDPASS and -2 gives
         * FLOW_UNOFFICIAL.
         */
        public static FormDataStateEnum getUnFlowFormDataStateEnumByKey(int key) {
            if (key == FormDataStateEnum.UNFLOW_UNLOCK.getKey()) {
                return FormDataStateEnum.UNFLOW_UNLOCK;
            }
            if (key == FormDataStateEnum.UNFLOW_LOCKED.getKey()) {
                return FormDataStateEnum.UNFLOW_LOCKED;
            }
            // Because the non-flow constants are declared before the flow ones, the fallback
            // already prefers them for the shared key 0.
            return FormDataStateEnum.getFromLogOperateTypeByKey(key);
        }

        /**
         * UNFLOW_DRAFT and FLOW_DRAFT share one resource key, so the draft text always resolves to
         * UNFLOW_DRAFT here.
         */
        public static FormDataStateEnum getFromLogOperateTypeByText(String text) {
            for (FormDataStateEnum e : FormDataStateEnum.values()) {
                if (e.getText().equals(text))
                    return e;
            }
            return null;
        }
    }

    // 流程数据核定状态
    public static enum FormDataRatifyFlagEnum {
        /**
         * Ratify flags with keys 0, 1 and 2; getText resolves the resource key each time.
         */
        FLOW_UNVOUCH(0, "未核定", "form.query.noapproved.label"), FLOW_VOUCHPASS(1, "核定通过", "form.query.approvedpass.label"), FLOW_VOUCHUNPASS(2, "核定未通过", "form.query.approvedrefuse.label");

        private int key;
        private String text;
        private String i18n;

        public int getKey() {
            return key;
        }

        public void setKey(int key) {
            this.key = key;
        }

        public String getText() {
            return ResourceUtil.getString(this.i18n);
        }

        public void setText(String text) {
            this.text = text;
        }

        FormDataRatifyFlagEnum(int key, String text, String i18n) {
            this.key = key;
            this.text = text;
            this.i18n = i18n;
        }

        /**
         * Integer match over the three flags; any other key returns null.
         */
        public static FormDataRatifyFlagEnum getFromLogOperateTypeByKey(int key) {
            for (FormDataRatifyFlagEnum e : FormDataRatifyFlagEnum.values()) {
                if (e.getKey() == key)
                    return e;
            }
            return null;
        }

        public static FormDataRatifyFlagEnum getFromLogOperateTypeByText(String text) {
            for (FormDataRatifyFlagEnum e : FormDataRatifyFlagEnum.values()) {
                if (e.getText().equals(text))
                    return e;
            }
            return null;
        }
    }

    /**
     * 流程类表单 流程状态
     *
     *
     */
    public static enum FromDataFinishedFlagEnum {
        /**
         * Keys are 0, 1 and 3, so key 2 has no finished state and getFlowStateByKey(2) returns
         * null.
         */
        END_NO(0, "未结束", "formquery_finishedno.label"), END_YES(1, "已结束", "formquery_finished.label"), STOP(3, "终止", "formquery_stop.label");

        private int key;
        private String text;
        private String i18n;

        FromDataFinishedFlagEnum(int key, String text, String i18n) {
            this.key = key;
            this.text = text;
            this.i18n = i18n;
        }

        /**
         * Compares the private field directly instead of calling getKey; both read the same value.
         */
        public static FromDataFinishedFlagEnum getFlowStateByKey(int key) {
            for (FromDataFinishedFlagEnum fs : FromDataFinishedFlagEnum.values()) {
                if (fs.key == key)
                    return fs;
            }
            return null;
        }

        public int getKey() {
            return key;
        }

        public void setKey(int key) {
            this.key = key;
        }

        public String getText() {
            return ResourceUtil.getString(this.i18n);
        }

        public void setText(String text) {
            this.text = text;
        }

    }

    /* 指定数据更新项目 */
    public static enum UpdateDataType {
        /**
         * Each constant carries a numeric key, a short name used for lookup and a literal text.
         */
        FORM_FLOW(1, "flow", "流程状态"), FORM_AUDIT(2, "audit", "审核状态"), FORM_VOUCH(3, "vouch", "核定状态");

        private int key;
        private String text;
        private String name;

        /**
         * Parameter order is key, name, text, so FORM_FLOW has name "flow" and text holding the
         * longer label.
         */
        UpdateDataType(int key, String name, String text) {
            this.key = key;
            this.text = text;
            this.name = name;
        }

        /**
         * Matches on name exactly: "audit" returns FORM_AUDIT, while a null or unknown name
         * returns null.
         */
        public static UpdateDataType getTypeByName(String name) {
            for (UpdateDataType type : UpdateDataType.values()) {
                if (type.name.equals(name))
                    return type;
            }
            return null;
        }

        public int getKey() {
            return key;
        }

        public void setKey(int key) {
            this.key = key;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    public static enum FormulaConditionType {
        /**
         * Formula condition kinds keyed 1 to 3; this enum defines no lookup, so callers compare
         * getKey themselves.
         */
        FORM_CACULATE(1, "计算式"), FORM_AUTHORITY(2, "权限"), FORM_CHECK(3, "校验");

        private int key;
        private String text;

        FormulaConditionType(int key, String text) {
            this.key = key;
            this.text = text;
        }

        public int getKey() {
            return key;
        }

        public void setKey(int key) {
            this.key = key;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }
    }

    public enum LinkShowType {
        /**
         * VIEW has key 0 and LIST key 1, with no text or lookup.
         */
        VIEW(0), LIST(1);

        private int key;

        LinkShowType(int key) {
            this.key = key;
        }

        public int getKey() {
            return key;
        }
    }

    public enum LinkOpenType {
        /**
         * String keys "0" to "2", with no lookup method; callers compare getKey themselves.
         */
        OPEN("0"), HREF("1"), FUNCTION("2");

        private String key;

        LinkOpenType(String key) {
            this.key = key;
        }

        public String getKey() {
            return key;
        }
    }

    public static enum LayoutType {
        /**
         * MENU is keyed "1" and PORTAL "2"; getText returns the literal text, and getI18n returns
         * the raw resource key.
         */
        MENU("1", "工作区", "form.bizmap.workspace.label"), PORTAL("2", "栏目", "form.bizmap.column.label");

        private String key;
        private String text;
        private String i18n;

        public String getKey() {
            return key;
        }

        public String getText() {
            return text;
        }

        public String getI18n() {
            return i18n;
        }

        LayoutType(String key, String text, String i18n) {
            this.key = key;
            this.text = text;
            this.i18n = i18n;
        }

        /**
         * Despite its name, this returns the enum constant for the key, not its text; an unknown
         * key returns null.
         */
        public static LayoutType getTextByKey(String key) {
            for (LayoutType fs : LayoutType.values()) {
                if (fs.key.equals(key))
                    return fs;
            }
            return null;
        }

    }


    public static enum FormulaConditionLogic {
        /**
         * Keys are "if", "elseif" and "else", while the texts are the spelled-out forms, so
         * ELSEIF's text is "else if" with a space.
         */
        IF("if", "if"), ELSEIF("elseif", "else if"), ELSE("else", "else");

        private String key;
        private String text;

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

        FormulaConditionLogic(String key, String text) {
            this.key = key;
            this.text = text;
        }

        public static FormulaConditionLogic getFormulaConditionLogicEnumByKey(String key) {
            for (FormulaConditionLogic e : FormulaConditionLogic.values()) {
                if (e.getKey().equals(key))
                    return e;
            }
            return null;
        }

        /**
         * For example "else if" returns ELSEIF, but "elseif" passed here returns null because that
         * is the key, not the text.
         */
        public static FormulaConditionLogic getFormulaConditionLogicEnumByText(String text) {
            for (FormulaConditionLogic e : FormulaConditionLogic.values()) {
                if (e.getText().equals(text))
                    return e;
            }
            return null;
        }

    }

    public enum MobileSourceType {
        /**
         * Each mobile entry has its own key, a pcKey pointing at a SourceType key, literal text, a
         * resource key or fallback text, and four icon file names. For example LIST_FLOW has key
         * 21 and pcKey 1.
         */
        NEW_FLOW(1, 1, "新建流程", "bizconfig.business.mobile.newFlow.label", new String[] { "newflow1.png", "newflow2.png", "newflow3.png", "newflow4.png" }),  // 表单新建流程
        LIST_FLOW(21, 1, "流程列表", "bizconfig.business.mobile.flowList.label", new String[] { "flowlist1.png", "flowlist2.png", "flowlist3.png", "flowlist4.png" }),  // 表单流程列表
        /**
         * The two document entries pass Chinese text in the resource-key slot as well; getText
         * resolves it through ResourceUtil like any other non-blank value.
         */
        NEW_EDOC(118,18,"新建公文","新建公文",new String[]{"newflow1.png","newflow2.png","newflow3.png","newflow4.png"}),//表单新建公文
        LIST_EDOC(228,18,"公文列表","公文列表",new String[]{"flowlist1.png","flowlist2.png","flowlist3.png","flowlist4.png"}),//表单公文列表
        INFOMANAGE(2, 2, "信息管理", "menu.appform.label", new String[] { "infomanage1.png", "infomanage2.png", "infomanage3.png", "infomanage4.png" }),  // 信息管理应用绑定
        BASEDATA(3, 3, "基础数据", "menu.basedata.label", new String[] { "basedata1.png", "basedata2.png", "basedata3.png", "basedata4.png" }),  // 基础数据应用绑定
        QUERY(4, 4, "表单查询", "menu.formquery.label", new String[] { "formQuery1.png", "formQuery2.png", "formQuery3.png", "formQuery4.png" }),  // 查询
        REPORT(5, 5, "表单统计", "menu.formstat.label", new String[] { "formstat1.png", "formstat2.png", "formstat3.png", "formstat4.png" }),  // 统计
        DOCUMENT(6, 6, "文档中心", "doc.center.lable", new String[] { "docCenter1.png", "docCenter2.png", "docCenter3.png", "docCenter4.png" }),  // 文档
        ADMIN_BUL(7, 7, "单位公告", "system.menuname.CultureConstruction", new String[] { "culture1.png", "culture2.png", "culture3.png", "culture4.png" }),  // --单位公告
        ADMIN_NEWS(8, 8, "单位新闻", "system.menuname.CultureConstruction", new String[] { "culture1.png", "culture2.png", "culture3.png", "culture4.png" }),  // --单位新闻
        ADMIN_BBS(9, 9, "单位讨论", "system.menuname.CultureConstruction", new String[] { "culture1.png", "culture2.png", "culture3.png", "culture4.png" }),   // --单位讨论
        ADMIN_INQUIRY(10, 10, "单位调查", "system.menuname.CultureConstruction", new String[] { "culture1.png", "culture2.png", "culture3.png", "culture4.png" }), // --单位调查
        GROUP_BUL(11, 11, "集团公告", "system.menuname.CultureConstruction", new String[] { "culture1.png", "culture2.png", "culture3.png", "culture4.png" }),   // --集团公告
        GROUP_NEWS(12, 12, "集团新闻", "system.menuname.CultureConstruction", new String[] { "culture1.png", "culture2.png", "culture3.png", "culture4.png" }),   // --集团新闻
        GROUP_BBS(13, 13, "集团讨论", "system.menuname.CultureConstruction", new String[] { "culture1.png", "culture2.png", "culture3.png", "culture4.png" }),    // --集团讨论
        GROUP_INQUIRY(14, 14, "集团调查","system.menuname.CultureConstruction", new String[] { "culture1.png", "culture2.png", "culture3.png", "culture4.png" }), // --集团调查
        /**
         * CATG has a one-element icon array containing an empty string, so getImageByKey(15)
         * returns a list with one empty entry.
         */
        CATG(15, 15, "菜单分类", "bizconfig.business.menu.catg", new String[] {""}),
        SEEYONREPORT(16, 16, "报表管理", "seeyonreport.report.template.menu.label", new String[] { "rentedexReport1.png",
                "rentedexReport2.png", "rentedexReport3.png", "rentedexReport4.png" });// 报表

        private int key;
        private int pcKey;//对应SourceType的key
        private String text;
        private String i18n;
        private String[] icon;

        /**
         * The icon array is stored as given and returned by getIcon without copying, so a caller
         * changing its elements changes the constant.
         */
        MobileSourceType(int key, int pcKey, String text, String i18n, String[] icon) {
            this.key = key;
            this.pcKey = pcKey;
            this.text = text;
            this.i18n = i18n;
            this.icon = icon;
        }

        public int getKey() {
            return key;
        }

        public void setKey(int key) {
            this.key = key;
        }

        public int getPcKey() {
            return this.pcKey;
        }

        public void setPcKey(int pcKey) {
            this.pcKey = pcKey;
        }

        public String getText() {
            return Strings.isBlank(this.i18n) ? text : ResourceUtil.getString(this.i18n);
        }

        public String[] getIcon() {
            return icon;
        }

        public void setIcon(String[] icon) {
            this.icon = icon;
        }

        /**
         * Matches on the mobile key, not pcKey; for example 118 finds NEW_EDOC while 18 finds
         * nothing and returns null.
         */
        public static MobileSourceType getItemByKey(int key) {
            for (MobileSourceType type : MobileSourceType.values()) {
                if (type.getKey() == key)
                    return type;
            }
            return null;
        }

        /**
         * Copies the icons of the first entry with this key into a new list; an unknown key
         * returns an empty list rather than null.
         */
        public static LinkedList<String> getImageByKey(int key) {
            LinkedList<String> resutList = new LinkedList<String>();
            for (MobileSourceType type : MobileSourceType.values()) {
                if (type.getKey() == key) {
                    String[] icons = type.getIcon();
                    for (String icon : icons) {
                        resutList.add(icon);
                    }
                    // Keys are unique, so stopping at the first match loses nothing.
                    break;
                }
            }
            return resutList;
        }

        /**
         * Two-step mapping: 21 finds LIST_FLOW, whose pcKey 1 gives SOURCE_TYPE_FLOWTEMPLATE, and
         * 118 finds NEW_EDOC, whose pcKey 18 gives SOURCE_TYPE_DASHBOARD. Null is returned if
         * either step finds nothing.
         */
        public static SourceType getSourceTypeByKey(int key) {
            MobileSourceType mobileType = getItemByKey(key);
            if (mobileType != null) {
                return SourceType.getEnumByKey(mobileType.getPcKey());
            }
            return null;
        }
    }

    public enum SourceType {
        /**
         * Each source has a key, fallback text, an icon, a needImport flag and a resource key.
         * Keys 1 to 19 sit beside the special keys -1 and 0 and the document keys 401 to 404,
         * which are not declared in numeric order.
         */
        SOURCE_TYPE_FLOWTEMPLATE(1, "表单流程", "common_second_0.png", true, "bizconfig.formflow.label"),  // 流程模板
        SOURCE_TYPE_INFOMANAGE(2, "信息管理", "common_second_0.png", true, "menu.appform.label"),  // 信息管理应用绑定
        SOURCE_TYPE_BASEDATA(3, "基础数据", "common_second_0.png", true, "menu.basedata.label"),  // 基础数据应用绑定
        SOURCE_TYPE_QUERY(4, "表单查询", "common_second_3.png", true, "menu.formquery.label"),  // 查询
        SOURCE_TYPE_REPORT(5, "表单统计", "common_second_4.png", true, "menu.formstat.label"),  // 统计
        SOURCE_TYPE_DOCUMENT(6, "文档中心", "common_second_1.png", false, "doc.center.lable"),  // 文档中心
        SOURCE_TYPE_ADMIN_BUL(7, "单位公告", "common_second_2.png", false, "system.menuname.CultureConstruction"), // --单位公告
        SOURCE_TYPE_ADMIN_NEWS(8, "单位新闻", "common_second_2.png", false, "system.menuname.CultureConstruction"), // --单位新闻
        SOURCE_TYPE_ADMIN_BBS(9, "单位讨论", "common_second_2.png", false, "system.menuname.CultureConstruction"),  // --单位讨论
        SOURCE_TYPE_ADMIN_INQUIRY(10, "单位调查", "common_second_2.png", false, "system.menuname.CultureConstruction"), // --单位调查
        SOURCE_TYPE_GROUP_BUL(11, "集团公告", "common_second_2.png", false, "system.menuname.CultureConstruction"),  // --集团公告
        SOURCE_TYPE_GROUP_NEWS(12, "集团新闻", "common_second_2.png", false, "system.menuname.CultureConstruction"),  // --集团新闻
        SOURCE_TYPE_GROUP_BBS(13, "集团讨论", "common_second_2.png", false, "system.menuname.CultureConstruction"),   // --集团讨论
        SOURCE_TYPE_GROUP_INQUIRY(14, "集团调查", "common_second_2.png", false, "system.menuname.CultureConstruction"), // --集团调查
        SOURCE_TYPE_CATG(15, "业务分类", "common_second_5.png", true, "bizconfig.business.menu.catg"),  // 业务分类
        /**
         * ROOT and PARENT have blank resource keys, so getText returns their literal text "ROOT"
         * and "PARENT".
         */
        SOURCE_TYPE_ROOT(-1, "ROOT", "common.png", false, ""),
        SOURCE_TYPE_PARENT(0, "PARENT", "common.png", false, ""),
        /**
         * The four document sources pass Chinese text in the resource-key slot; it is non-blank,
         * so getText sends it through ResourceUtil.
         */
        SOURCE_TYPE_GOVDOCSEND(401,"发文流程","common_second_0.png",true,"公文流程"),
        SOURCE_TYPE_GOVDOCSIGN(404,"签报流程","common_second_0.png",true,"公文流程"),
        SOURCE_TYPE_GOVDOCREC(402,"收文流程","common_second_0.png",true,"公文流程"),
        SOURCE_TYPE_GOVDOCEXCHANGE(403,"交换流程","common_second_0.png",true,"公文流程"),
        SOURCE_TYPE_SEEYONREPORT(16, "报表管理", "common_second_4.png", false,"seeyonreport.report.template.menu.label"), // 报表
        SOURCE_TYPE_BIZMAP(17, "业务导图", "common_second_5.png", true,"form.bizmap.link.tab.formMap.label"), // 业务导图
        SOURCE_TYPE_DASHBOARD(18, "移动看板", "common_second_5.png", false,"form.biz.mobile.dashboard.label"), // 移动看板
        SOURCE_TYPE_GENERALSECTION(19, "通用栏目", "common_second_5.png", false,"form.biz.dashboard.general.section.lable"), // 通用栏目
        ;

        private int key;
        private String text;
        private String icon;
        private boolean needImport;
        private String i18n;

        SourceType(int key, String text, String icon, boolean needImport, String i18n) {
            this.key = key;
            this.text = text;
            this.setIcon(icon);
            this.setNeedImport(needImport);
            this.i18n = i18n;
        }

        public int getKey() {
            return this.key;
        }

        /**
         * Falls back to the literal text only when the resource key is blank.
         */
        public String getText() {
            return Strings.isBlank(this.i18n) ? text : ResourceUtil.getString(this.i18n);
        }

        /**
         * 通过key获取枚举类型
         *
         * @param key
         * @return
         */
        public static SourceType getEnumByKey(int key) {

            // Scans every constant regardless of order, so getEnumByKey(403) still finds
            // SOURCE_TYPE_GOVDOCEXCHANGE even though it is declared after 404 and 402.
            for (SourceType e : SourceType.values()) {
                if (e.getKey() == key)
                    return e;
            }
            return null;
        }

        /**
         * 通过text获取枚举类型
         *
         * @param text
         * @return
         */
        public static SourceType getEnumByText(String text) {
            for (SourceType e : SourceType.values()) {
                if (e.getText().equals(text))
                    return e;
            }
            return null;
        }

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        /**
         * Flag given per constant in the constructor; it is true for the form-related sources,
         * business category, business map and the four document flows, and false for the rest.
         */
        public boolean isNeedImport() {
            return needImport;
        }

        public void setNeedImport(boolean needImport) {
            this.needImport = needImport;
        }

    }

    /**
     * 处理意见的格式类型
     *
     *
     */
    public static enum WorkFlowDealOpitionType {
        /**
         * Each opinion layout has a string key, a fallback name, a resource key and newFormatType,
         * a comma list of FlowDealOptionsType keys. For example key "4" lists 101, 102, 105, 108,
         * 109 and 203, which are att, inscribe, name, date, time and backToShow.
         */
        ATT_INSCRIBE_NAME_DATATIME("4", "态度意见姓名日期时间", "form.format.flowprocessoption.hasattnamedate", "101,102,105,108,109,203"),
        ATT_INSCRIBE_SIGNET_DATATIME("40", "态度意见签名日期时间", "form.format.flowprocessoption.hasattsignetdate", "101,102,106,108,109,203"),
        INSCRIBE_NAME_DATETIME("1", "意见姓名日期时间", "form.format.flowprocessoption.hasnamedate", "102,105,108,109,203"),
        INSCRIBE_SIGNET_DATETIME("10", "意见签名日期时间", "form.format.flowprocessoption.hassignetdate", "102,106,108,109,203"),

        ATT_INSCRIBE_DEPT_NAME_DATATIME("5", "态度意见部门姓名日期时间", "form.format.flowprocessoption.hasattdeptnamedate", "101,102,103,105,108,109,203"),
        ATT_INSCRIBE_DEPT_SIGNET_DATATIME("50", "态度意见部门签名日期时间", "form.format.flowprocessoption.hasattdeptsignetdate", "101,102,103,106,108,109,203"),
        INSCRIBE_DEPT_NAME_DATETIME("2", "意见部门姓名日期时间", "form.format.flowprocessoption.hasdepartnamedate", "102,103,105,108,109,203"),
        INSCRIBE_DEPT_SIGNET_DATETIME("20", "意见部门签名日期时间", "form.format.flowprocessoption.hasdepartsignetdate", "102,103,106,108,109,203"),

        ATT_INSCRIBE_DEPT_DATATIME("6", "态度意见部门日期时间", "form.format.flowprocessoption.hasattdeptdate", "101,102,103,107,108,109,203"),
        INSCRIBE_DEPT_DATATIME("7", "意见部门日期时间", "form.format.flowprocessoption.hasdeptdate", "102,103,107,108,109,203"),


        /**
         * The plainest layout lists only 102, 107 and 203, which are inscribe, none and
         * backToShow.
         */
        NONE("3", "意见", "form.format.flowprocessoption.nohas", "102,107,203"),;

        private String key;
        private String name;
        private String i18n;

        /**
         * The listed keys are resolved by FlowDealOptionsType lookups; the string itself is stored
         * and returned verbatim.
         */
        private String newFormatType;//对应的FlowDealOptionsType的key组合

        WorkFlowDealOpitionType(String key, String name, String i18n, String newFormatType) {
            this.setKey(key);
            this.name = name;
            this.i18n = i18n;

            this.newFormatType = newFormatType;
        }

        /**
         * String match on the key; null or unknown keys return null.
         */
        public static WorkFlowDealOpitionType getEnumItemByKey(String key) {
            for (WorkFlowDealOpitionType type : WorkFlowDealOpitionType.values()) {
                if (type.key.equals(key))
                    return type;
            }
            return null;
        }

        /**
         * All eleven constants have a non-blank resource key, so this returns the resolved
         * resource text.
         */
        public String getName() {
            if (Strings.isNotBlank(this.i18n)) {
                return ResourceUtil.getString(this.i18n);
            }
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getI18n() {
            return i18n;
        }

        public void setI18n(String i18n) {
            this.i18n = i18n;
        }

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public String getNewFormatType() {
            return newFormatType;
        }

        public void setNewFormatType(String newFormatType) {
            this.newFormatType = newFormatType;
        }

        /**
         * 获取所有格式类型的option html
         */
        public static String getFormatTypeStr() {
            // Builds one option element per constant in declaration order, with the key as value
            // and the localized name as both title and label; the first option therefore has value
            // "4".
            String result = "";
            for (WorkFlowDealOpitionType entity : values()) {
                // Uses string concatenation in a loop, rebuilding the string each pass; there are
                // only eleven constants.
                result += "<option value=\"" + entity.key + "\" title=\"" + entity.getName() + "\">" + entity.getName() + "</option>";
            }
            return result;
        }
    }


    public enum FlowDealOptionsType {
        /**
         * Part keys 101 to 110 describe pieces of a processing opinion and 201 to 203 describe
         * display rules. showText is false for none, nullToShow, temporaryToShow and backToShow,
         * and true for the rest.
         */
        att("101", "att", "form.format.flowprocessoption.attitude", true), inscribe("102", "inscribe", "form.format.flowprocessoption.inscribe", true), 
        dept("103", "dept", "form.format.flowprocessoption.dept", true),
        
        post("104", "post", "form.format.flowprocessoption.post", true), name("105", "name", "form.format.flowprocessoption.name", true), signet("106", "signet", "form.format.flowprocessoption.signet", true),
        
        none("107", "none", "form.format.flowprocessoption.none", false), date("108", "date", "form.format.flowprocessoption.date", true), time("109", "time", "form.format.flowprocessoption.time", true),
        
        unit("110", "unit", "form.format.flowprocessoption.unit", true),
        //无意见显示
        nullToShow("201", "nullToShow", "form.format.flowprocessoption.nullOpinion", false),
        //暂存待办显示
        temporaryToShow("202", "temporaryToShow", "form.format.flowprocessoption.temporaryToShow", false),
        //回退显示处理意见
        backToShow("203", "backToShow", "form.format.flowprocessoption.backOpinion", false),
         ;

        private String key;
        private String text;
        private String i18n;
        
        /**
         * Read through getShowText and canShowText; getAllCantShowText collects the keys whose
         * flag is false.
         */
        private boolean showText;

        FlowDealOptionsType(String key, String text, String i18n,boolean show) {
            this.setKey(key);
            this.text = text;
            this.i18n = i18n;
            this.showText=show;
        }

        public static FlowDealOptionsType getEnumItemByKey(String key) {
            for (FlowDealOptionsType type : FlowDealOptionsType.values()) {
                if (type.key.equals(key))
                    return type;
            }
            return null;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public String getI18n() {
            return i18n;
        }

        /**
         * When the resource key is blank, this returns that same blank string, not the text field.
         */
        public String getName() {
            if (Strings.isNotBlank(this.i18n)) {
                return ResourceUtil.getString(this.i18n);
            }
            return i18n;
        }

        public void setI18n(String i18n) {
            this.i18n = i18n;
        }

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public void setShowText(boolean showText) {
            this.showText = showText;
        }

        public boolean getShowText(){
            return this.showText;
        }
        /**
         * 获取所有格式类型的option html
         */
        public static String getFormatTypeStr() {
            String result = "";
            for (FlowDealOptionsType entity : values()) {
                result += "<option value=\"" + entity.key + "\" title=\"" + entity.getName() + "\">" + entity.getName() + "</option>";
            }
            return result;
        }
        
        /**
         * Returns the flag of the matching key; an unknown or null key returns false, the same as
         * a key whose flag is false.
         */
        public static boolean canShowText(String key){
            for (FlowDealOptionsType type : FlowDealOptionsType.values()) {
                if (type.key.equals(key))
                    return type.showText;
            }
            return false;
        }
        
        /**
         * Collects, in declaration order, the keys whose showText is false; with the current
         * constants that is ["107", "201", "202", "203"].
         */
        public static  List<String> getAllCantShowText(){
            List<String> ret=new ArrayList<String>();
            for (FlowDealOptionsType type : FlowDealOptionsType.values()) {
                if (!type.getShowText())
                    ret.add(type.getKey());
            }
            return ret;
        }
        
        /**
         * Joins getAllCantShowText with commas and no trailing separator, giving "107,201,202,203"
         * for the current constants.
         */
        public static  String getAllCantShowTextString(){
            List<String> result=FlowDealOptionsType.getAllCantShowText();
            StringBuilder sb=new StringBuilder();
            String retStr="";
            for (String one : result) {
                sb.append(one).append(",");
            }
            // Drops the final comma; when the list is empty the builder is empty, the condition
            // fails and an empty string is returned.
            if(sb.length()>1)
                retStr=sb.toString().substring(0,sb.toString().length()-1);
            return retStr;
        }
    }
    
    
    /**
     * 组织机构元素的格式类型
     *
     *
     */
    public static enum OrgFormatType {
        /**
         * Organization format kinds keyed "1" to "3", each with a constant-specific
         * getFormatOrgId. current_dept uses the base result, while the other two start from it and
         * try to replace it with another department's id.
         */
        current_dept("1", "操作人员所在部门", "form.orgformattype.current") {
            @Override
            public Long getFormatOrgId() {
                // Returns exactly what the base method computes: the current user's department id
                // from the formula function, or from the session user.
                return super.getFormatOrgId();
            }
        },
        /**
         * Resolves the parent of the current department through the orgManager bean from
         * AppContext.
         */
        superior_dept("2", "操作人员所在上级部门", "form.orgformattype.superior") {
            @Override
            public Long getFormatOrgId() {
                // Starts from the base id so that a missing parent or a failed lookup still yields
                // the user's own department.
                Long retVal = super.getFormatOrgId();
                // The bean is fetched from AppContext on each call rather than kept in a field.
                OrgManager orgManager = (OrgManager) AppContext.getBean("orgManager");
                try {
                    V3xOrgDepartment dept = orgManager.getParentDepartment(retVal);
                    if (dept != null) {
                        retVal = dept.getId();
                    }
                }
                catch (BusinessException e) {
                    // On failure the error is logged and the current department id from the first
                    // step is returned unchanged.
                    LOGGER.error(e.getMessage(), e);
                }
                return retVal;
            }
        },
        /**
         * Asks FormulaOrgFunction for the user's first-level department and keeps the base id when
         * that returns null or throws BusinessException.
         */
        first_dept("3", "操作人员所在一级部门", "form.orgformattype.first") {
            @Override
            public Long getFormatOrgId() {
                Long retVal = super.getFormatOrgId();
                try {
                    // The static call takes no arguments, so the first-level department is worked
                    // out from context inside FormulaOrgFunction.
                    V3xOrgDepartment dept = FormulaOrgFunction.getFirstDept();
                    if (dept != null) {
                        retVal = dept.getId();
                    }
                }
                catch (BusinessException e) {
                    LOGGER.error(e.getMessage(), e);
                }
                return retVal;
            }
        },;

        private String key;
        private String name;
        private String i18n;

        OrgFormatType(String key, String name, String i18n) {
            this.setKey(key);
            this.name = name;
            this.i18n = i18n;
        }

        /**
         * String match on "1", "2" or "3"; null or unknown keys return null.
         */
        public static OrgFormatType getEnumItemByKey(String key) {
            for (OrgFormatType type : OrgFormatType.values()) {
                if (type.key.equals(key))
                    return type;
            }
            return null;
        }

        public String getName() {
            if (Strings.isNotBlank(this.i18n)) {
                return ResourceUtil.getString(this.i18n);
            }
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getI18n() {
            return i18n;
        }

        public void setI18n(String i18n) {
            this.i18n = i18n;
        }

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        /**
         * 获取所有格式类型的option html
         */
        public static String getFormatTypeStr() {
            // Produces three option elements valued "1" to "3", with the localized name as title
            // and label; FormatType key 8 uses this output as its option list.
            String result = "";
            for (OrgFormatType entity : values()) {
                result += "<option value=\"" + entity.key + "\" title=\"" + entity.getName() + "\">" + entity.getName() + "</option>";
            }
            return result;
        }

        /**
         * 取得部门id
         */
        public Long getFormatOrgId() {
            // Base resolution used by every constant; the overrides in superior_dept and
            // first_dept call it first.
            String str = "";
            try {
                // The result is cast to String, so the formula function must return a String here
                // or the cast throws ClassCastException, which is not caught.
                str = (String) FormulaOrgFunction.org_currentUserDepartmentId();
            }
            catch (BusinessException e) {
                // 获取不到部门id
                LOGGER.error(e.getMessage(), e);
            }
            // A value that StringUtil.checkNull does not report as null is parsed as a decimal
            // long.
            if (!StringUtil.checkNull(str)) {
                // Non-numeric text from the formula function throws NumberFormatException, which
                // is not caught here.
                return Long.parseLong(str);
            }
            // Fallback when the formula function threw or returned nothing: the department id of
            // the user in AppContext's current session.
            return AppContext.getCurrentUser().getDepartmentId();
        }
    }

    /**
     * 表单格式化类型
     *
     *
     */
    public static enum FormatType {
        /**
         * Each format type has an int key 0 to 9, a literal name and option markup. getText
         * rebuilds the markup with localized labels for keys 1 to 9, so the constructor strings
         * are returned unchanged only for FORMAT4DEFAULT, whose markup is empty.
         */
        FORMAT4DEFAULT(0, "默认格式", ""), FORMAT4DECIMALOPTION(1, "数字显示格式", "<option value=\"\"></option>" +
                "<option value=\"##,###,###0\">千分位</option>" +
                "<option value=\"%\">百分号</option>" +
                "<option value=\"dd-hh-mm\">×天×时×分</option>" +
                "<option value=\"dd\">×天</option>" +
                "<option value=\"wdd\">×天(工作日)</option>" +
                "<option value=\"work-dd-hh-mm\">×天×时×分(工作日)</option>"), FORMAT4FLOWDEALOPTION(2, "流程处理意见格式", "<option value=\"1\">有落款姓名日期时间</option>" +
                "<option value=\"2\">有落款部门姓名日期时间</option>" +
                "<option value=\"3\">无落款</option>"), FORMAT4OUTWRITEOPTION(3, "外部写入格式", "<option value=\"\"></option>" +
                "<option value=\"text\">文本</option><option value=\"checkbox\">复选按钮</option><option value=\"select\">枚举</option>" +
                "<option value=\"textarea\">文本域</option><option value=\"member\">人员</option><option value=\"account\">单位</option>" +
                "<option value=\"department\">部门</option><option value=\"post\">岗位</option><option value=\"level\">职务级别</option>" +
                "<option value=\"multimember\">多人</option><option value=\"multiaccount\">多单位</option><option value=\"multidepartment\">多部门</option>" +
                "<option value=\"multipost\">多岗位</option><option value=\"multilevel\">多职务级别</option><option value=\"attachment\">附件</option>" +
                "<option value=\"multiattachment\">附件(追加式)</option><option value=\"image\">图片</option><option value=\"document\">关联文档</option>" +
                "<option value=\"project\">关联项目</option><option value=\"flowTitle\">流程名称</option>"), FORMAT4TIMESTAMPOPTION(4, "日期显示格式", "<option value=\"\"></option>" +
                "<option value=\"yyyy-mm-dd-china\" title=\"中文写的某年某月某日\">中文写的某年某月某日</option><option value=\"yyyy-mm-china\" title=\"中文写的某年某月\">中文写的某年某月</option><option value=\"mm-dd-china\" title=\"中文写的某月某日\">中文写的某月某日</option>" +
                "<option value=\"yyyy-mm-dd-number\" title=\"阿拉伯数字写的某年某月某日\">阿拉伯数字写的某年某月某日</option><option value=\"yyyy-mm-number\" title=\"阿拉伯数字写的某年某月\">阿拉伯数字写的某年某月</option><option value=\"mm-dd-number\" title=\"阿拉伯数字写的某月某日\">阿拉伯数字写的某月某日</option><option value=\"day_of_week\" title=\"转换出的星期几\">转换出的星期几</option>"), FORMAT4IMAGEENUMOPTION(5,
                "图片枚举显示格式",
                "<option value=\"name4image\">选择名称显示图</option>" +
                        "<option value=\"image4image\">选择图显示图</option>" +
                        "<option value=\"name4name\">选择名称显示名称</option>"), FORMAT4IMAGEENUMFORMULAOPTION(6,
                "图片枚举计算显示格式",
                "<option value=\"disimage\">显示图片</option>" +
                        "<option value=\"disname\">显示名称</option>"), FORMAT4URLPAGE(7, "URL页面", "<option value=\"\"></option><option value=\"urlPage\">URL页面</option>"),
        /**
         * This constructor markup is always replaced in getText by the output of
         * OrgFormatType.getFormatTypeStr.
         */
        FORMAT4ORGOPTION(8, "组织机构显示格式",
                "</option><option value=\"1\">操作人员所在部门</option></option>" +
                        "<option value=\"2\">操作人员所在上级部门</option></option>" +
                        "<option value=\"3\">操作人员所在一级部门</option>"),
        /**
         * getText rebuilds this list with localized labels and marks the text option as selected.
         */
        FORMAT4BARCODE(9, "二维码显示格式",
                "<option value=\"\"></option><option value=\"text\">文本</option>" +
                        "<option value=\"urlPage\">URL页面</option>"),

        ;
        private int key;
        private String name;
        private String text;

        FormatType(int key, String name, String text) {
            this.key = key;
            this.name = name;
            this.text = text;
        }

        public int getKey() {
            return key;
        }

        public void setKey(int key) {
            this.key = key;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getText() {
            // The chosen markup is written into the shared text field before being returned, so
            // the field always holds the last markup built for that constant.
            switch (key) {
                case 1:
                    // Number formats offered: blank, thousands separator, percent,
                    // day-hour-minute, working-day day-hour-minute, days and working days, each
                    // with a localized title and label.
                    text = "<option value=\"\"></option>" +
                            "<option value=\"##,###,###0\"" + " title=\"" + ResourceUtil.getString("form.input.format.qianfen.label") + "\">" + ResourceUtil.getString("form.input.format.qianfen.label") + "</option>" + "<option value=\"" + "%" + "\" title=\"" + ResourceUtil.getString("form.input.format.baifenhao.label") + "\">" + ResourceUtil.getString("form.input.format.baifenhao.label") + "</option>" + "<option value=\"" + "dd-hh-mm" + "\"  title=\"" + ResourceUtil.getString("form.format.dayhourminute") + "\">" + ResourceUtil.getString("form.format.dayhourminute") + "</option>" + "<option value=\"" + "work-dd-hh-mm" + "\"  title=\"" + ResourceUtil.getString("form.format.work.dayhourminute") + "\">" + ResourceUtil.getString("form.format.work.dayhourminute") + "</option>" + "<option value=\"" + "dd" + "\" title=\"" + ResourceUtil.getString("form.compute.day.label") + "\">×" + ResourceUtil.getString("form.compute.day.label") + "</option>" + "<option value=\"" + "wdd" + "\" title=\"" + ResourceUtil.getString("form.compute.workday.label") + "\">×" + ResourceUtil.getString("form.compute.workday.label") + "</option>" +
                            "";
                    break;
                case 2:
                    // The processing-opinion format offers only a single empty option after
                    // localization, unlike the three options in the constructor markup.
                    text = "<option value=\"\"></option>";
                    break;
                case 3:
                    // External-write options depend on the installation: account needs
                    // EXTEND_ACCOUNT.canUse(), the multi-select entries need the formAdvanced
                    // plugin (multiaccount also needs EXTEND_MULTI_ACCOUNT.canUse()), and project
                    // and mapmarked need their components to report usable.
                    StringBuilder sb = new StringBuilder("<option value=\"\"></option>");
                    sb.append("<option value=\"text\" title=\"" + ResourceUtil.getString("form.input.varchar.label") + "\" >" + ResourceUtil.getString("form.input.varchar.label") + "</option>");
                    sb.append("<option value=\"checkbox\" title=\"" + ResourceUtil.getString("form.bind.checkbox.label") + "\" >" + ResourceUtil.getString("form.bind.checkbox.label") + "</option>");
                    sb.append("<option value=\"select\" title=\"" + ResourceUtil.getString("form.formenum.enums") + "\" >" + ResourceUtil.getString("form.formenum.enums") + "</option>");
                    sb.append("<option value=\"textarea\" title=\"" + ResourceUtil.getString("form.input.inputtype.textarea.label") + "\" >" + ResourceUtil.getString("form.input.inputtype.textarea.label") + "</option>");
                    // 人员
                    sb.append("<option value=\"member\" title=\"" + ResourceUtil.getString("import.type.member") + "\" >" + ResourceUtil.getString("import.type.member") + "</option>");
                    // 单位
                    if (FormFieldComEnum.EXTEND_ACCOUNT.canUse()) {
                        // Appended only when the account component is usable, so the list can
                        // differ between installations.
                        sb.append("<option value=\"account\"  title=\"" + ResourceUtil.getString("import.type.account") + "\" >" + ResourceUtil.getString("import.type.account") + "</option>");
                    }
                    //部门
                    sb.append("<option value=\"department\" title=\"" + ResourceUtil.getString("form.bind.department.label") + "\" >" + ResourceUtil.getString("form.bind.department.label") + "</option>");
                    sb.append("<option value=\"post\" title=\"" + ResourceUtil.getString("form.bind.post.label") + "\" >" + ResourceUtil.getString("form.bind.post.label") + "</option>");
                    sb.append("<option value=\"level\" title=\"" + ResourceUtil.getString("form.bind.dutylevel.label") + "\" >" + ResourceUtil.getString("form.bind.dutylevel.label") + "</option>");

                    // The plugin check runs on every getText call, so enabling the plugin changes
                    // the list returned on the next call.
                    if (AppContext.hasPlugin("formAdvanced")) {
                        sb.append("<option value=\"multimember\" title=\"" + ResourceUtil.getString("form.bind.multimember.label") + "\" >" + ResourceUtil.getString("form.bind.multimember.label") + "</option>");

                        if (FormFieldComEnum.EXTEND_MULTI_ACCOUNT.canUse()) {
                            sb.append("<option value=\"multiaccount\" title=\"" + ResourceUtil.getString("form.bind.multiaccount.label") + "\" >" + ResourceUtil.getString("form.bind.multiaccount.label") + "</option>");
                        }
                        sb.append("<option value=\"multidepartment\" title=\"" + ResourceUtil.getString("form.bind.multidepartment.label") + "\" >" + ResourceUtil.getString("form.bind.multidepartment.label") + "</option>");
                        sb.append("<option value=\"multipost\" title=\"" + ResourceUtil.getString("form.bind.multipost.label") + "\" >" + ResourceUtil.getString("form.bind.multipost.label") + "</option>");
                        sb.append("<option value=\"multilevel\" title=\"" + ResourceUtil.getString("form.bind.multilevel.label") + "\" >" + ResourceUtil.getString("form.bind.multilevel.label") + "</option>");
                    }
                    // Project follows the multi-select block and is checked on its own,
                    // independent of the formAdvanced plugin.
                    if (FormFieldComEnum.EXTEND_PROJECT.canUse()) {
                        sb.append("<option value=\"project\"  title=\"" + ResourceUtil.getString("form.base.relationProject.title") + "\" >" + ResourceUtil.getString("form.base.relationProject.title") + "</option>");
                    }
                    sb.append("<option value=\"attachment\" title=\"" + ResourceUtil.getString("common.attachment.label") + "\" >" + ResourceUtil.getString("common.attachment.label") + "</option>");
                    sb.append("<option value=\"multiattachment\" title=\"" + ResourceUtil.getString("form.input.multiattachment.label") + "\" >" + ResourceUtil.getString("form.input.multiattachment.label") + "</option>");
                    sb.append("<option value=\"image\" title=\"" + ResourceUtil.getString("imagenews.picture.label") + "\" >" + ResourceUtil.getString("imagenews.picture.label") + "</option>");
                    sb.append("<option value=\"document\" title=\"" + ResourceUtil.getString("form.input.extend.document.label") + "\" >" + ResourceUtil.getString("form.input.extend.document.label") + "</option>");
                    // mapmarked is not in the constructor markup and appears only through this
                    // check.
                    if (FormFieldComEnum.MAP_MARKED.canUse()) {
                        sb.append("<option value=\"mapmarked\" title=\"" + ResourceUtil.getString("form.input.map.mapmarked.label") + "\" >" + ResourceUtil.getString("form.input.map.mapmarked.label") + "</option>");
                    }
                    sb.append("<option value=\"flowTitle\" title=\"" + ResourceUtil.getString("form.relation.member.attr.flowname.label") + "\" >" + ResourceUtil.getString("form.relation.member.attr.flowname.label") + "</option>");
                    text = sb.toString();
                    break;
                case 4:
                    // Date formats: blank, Chinese-style year-month-day, year-month and month-day,
                    // the same three with Arabic numerals, and day of week, all with localized
                    // labels.
                    text = "<option value=\"\"></option>" + "<option value=\"yyyy-mm-dd-china\" title=\"" + ResourceUtil.getString("form.relation.date.formate.year.month.day") + "\">" + ResourceUtil.getString("form.relation.date.formate.year.month.day") + "</option>" + "<option value=\"" + "yyyy-mm-china" + "\" title=\"" + ResourceUtil.getString("form.relation.date.formate.year.month") + "\">" + ResourceUtil.getString("form.relation.date.formate.year.month") + "</option>" + "<option value=\"" + "mm-dd-china" + "\" title=\"" + ResourceUtil.getString("form.relation.date.formate.month.day") + "\">" + ResourceUtil.getString("form.relation.date.formate.month.day") + "</option>" + "<option value=\"" + "yyyy-mm-dd-number" + "\" title=\"" + ResourceUtil.getString("form.relation.date.formate.number.year.month.day") + "\">" + ResourceUtil.getString("form.relation.date.formate.number.year.month.day") + "</option>" + "<option value=\"" + "yyyy-mm-number" + "\" title=\"" + ResourceUtil.getString("form.relation.date.formate.number.year.month") + "\">" + ResourceUtil.getString("form.relation.date.formate.number.year.month") + "</option>" + "<option value=\"" + "mm-dd-number" + "\" title=\"" + ResourceUtil.getString("form.relation.date.formate.number.month.day") + "\">" + ResourceUtil.getString("form.relation.date.formate.number.month.day") + "</option>" + "<option value=\"" + "day_of_week" + "\" title=\"" + ResourceUtil.getString("form.relation.date.formate.number.weak") + "\">" + ResourceUtil.getString("form.relation.date.formate.number.weak") + "</option>";
                    break;
                case 5:
                    // Image enum formats have no blank first option, so the first entry,
                    // name4image, is what a select shows by default.
                    text = "<option value=\"name4image\" title=\"" + ResourceUtil.getString("form.enum.type.name4image.label") + "\" >" + ResourceUtil.getString("form.enum.type.name4image.label") + "</option>" + "<option value=\"" + "image4image" + "\" title=\"" + ResourceUtil.getString("form.enum.type.image4image.label") + "\" >" + ResourceUtil.getString("form.enum.type.image4image.label") + "</option>" + "<option value=\"" + "name4name" + "\" title=\"" + ResourceUtil.getString("form.enum.type.name4name.label") + "\" >" + ResourceUtil.getString("form.enum.type.name4name.label") + "</option>";
                    break;
                case 6:
                    text = "<option value=\"disimage\" title=\"" + ResourceUtil.getString("form.enum.show.image.label") + "\" >" + ResourceUtil.getString("form.enum.show.image.label") + "</option>" + "<option value=\"" + "disname" + "\" title=\"" + ResourceUtil.getString("form.enum.show.name.label") + "\" >" + ResourceUtil.getString("form.enum.show.name.label") + "</option>";
                    break;
                case 7:
                    text = "<option value=\"\"></option><option value=\"urlPage\" title=\"" + ResourceUtil.getString("form.input.format.urlpage.label") + "\" >" + ResourceUtil.getString("form.input.format.urlpage.label") + "</option>";
                    break;
                case 8:
                    // Delegates to OrgFormatType, so the values offered are that enum's keys "1"
                    // to "3" with their localized names.
                    text = OrgFormatType.getFormatTypeStr();
                    break;
                case 9:
                    // The text option carries the selected attribute, so it is preselected when
                    // this markup is placed in a select.
                    text =
                            "</option><option value=\"text\" title=\"" + ResourceUtil.getString("form.input.varchar.label") + "\" selected>" + ResourceUtil.getString("form.input.varchar.label") + "</option>"
                                    + "<option value=\"" + "urlPage" + "\" title=\"" + ResourceUtil.getString("form.input.format.urlpage.label") + "\" >" + ResourceUtil.getString("form.input.format.urlpage.label") + "</option>";
                    break;
                default:
                    // Only key 0 lands here, so FORMAT4DEFAULT returns the empty string given at
                    // construction.
                    break;
            }
            // For keys 1 to 9 the value returned is the markup just rebuilt; anything set earlier
            // through setText is overwritten.
            return text;
        }

        /**
         * For keys 1 to 9 the next getText call replaces whatever is set here.
         */
        public void setText(String text) {
            this.text = text;
        }
    }

    /**
     * 高级表单过滤器的输入类型 flowdealoption 流程处理意见格式 relationform 表单关联输入
     *
     *
     */
    public static enum AdvancedFormFilterInputType {
        /**
         * Filter input kinds, each identified only by its string key, such as "flowdealoption" or
         * "externalwrite-ahead".
         */
        FLOWDEALOPITION("flowdealoption"), RELATIONFORM("relationform"), EXTEND_MULTI_MEMBER("multimember"), EXTEND_MULTI_ACCOUNT("multiaccount"), EXTEND_MULTI_DEPARTMENT("multidepartment"), EXTEND_MULTI_POST("multipost"), EXTEND_MULTI_LEVEL("multilevel"), EXTEND_EXCHANGETASK("exchangetask"), OUTWRITE("outwrite"), PREPAREWRITE("externalwrite-ahead"), EXTEND_QUERYTASK("querytask");

        private String key;

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        AdvancedFormFilterInputType(String key) {
            this.key = key;
        }

        /**
         * Returns the eleven keys in declaration order in a new list on each call.
         */
        public static List<String> getAllFilterInputType() {
            List<String> list = new ArrayList<String>();
            for (AdvancedFormFilterInputType a : values()) {
                list.add(a.getKey());
            }
            return list;
        }
    }

    /**
     * 导入EXCEL重复数据类型 跳过：0 覆盖:1
     *
     *
     */
    public static enum ImportExcelType {
        /**
         * Repeat handling on Excel import, keyed "0" to skip and "1" to overwrite, as the doc
         * comment states.
         */
        SKIP("0"), COVER("1");

        private String key;

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        ImportExcelType(String key) {
            this.key = key;
        }

    }

    /**
     * 导入EXCEL重复字段类型
     *
     *
     */
    public static enum ExcelUniqueType {
        // 无重复字段
        NONE(1),
        // 主表重复
        ONLY_MASTER(2),
        // 从表重复
        ONLY_SON(3),
        // 主从表重复
        MASTER_SON(4);

        /**
         * Int keys 1 to 4 follow the declaration order NONE, ONLY_MASTER, ONLY_SON, MASTER_SON.
         */
        private int key;

        public int getKey() {
            return key;
        }

        public void setKey(int key) {
            this.key = key;
        }

        ExcelUniqueType(int key) {
            this.key = key;
        }

    }

    /**
     * 有挂接用户的模块
     */
    public static enum ModuleTypeForUserField {
        /**
         * Two module kinds keyed "query" and "report"; the constructor goes through public setters
         * that also allow later changes.
         */
        QUERY("query", "查询"),
        REPORT("report", "统计");

        private String key;
        private String text;

        ModuleTypeForUserField(String key, String text) {
            this.setKey(key);
            this.setText(text);
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

    }

    /**
     * 定长显示状态
     */
    public static enum FixLenShowState {
        /**
         * SHOW carries key 1 and NOSHOW key 0, with literal text and no lookup.
         */
        SHOW(1, "显示"),
        NOSHOW(0, "不显示");

        private int key;
        private String text;

        FixLenShowState(int key, String text) {
            this.key = key;
            this.text = text;
        }

        public int getKey() {
            return key;
        }

        public void setKey(int key) {
            this.key = key;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

    }

    public static enum BizMapState {
        /**
         * Map states keyed 0 to 2; getName resolves the resource key by default and returns the
         * literal name only when asked.
         */
        draft(0, "草稿", "form.bizmap.state.draft"),
        activated(1, "激活", "form.bizmap.state.activated"),
        inactive(2, "未激活", "form.bizmap.state.inactive"),
        ;

        private int key;
        private String name;
        private String i18n;

        BizMapState(int key, String name, String i18n) {
            this.setI18n(i18n);
            this.setName(name);
            this.setKey(key);
        }

        /**
         * Integer match; keys other than 0, 1 and 2 return null.
         */
        public static BizMapState getStateByKey(int key) {

            for (BizMapState state : BizMapState.values()) {
                if (state.getKey() == key) {
                    return state;
                }
            }
            return null;
        }

        public int getKey() {
            return key;
        }

        public void setKey(int key) {
            this.key = key;
        }

        public String getName() {
            return getName(true);
        }

        /**
         * getName() passes true, so the literal name is reached only through getName(false).
         */
        public String getName(boolean needI18N) {
            if (needI18N) {
                return ResourceUtil.getString(i18n);
            }
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getI18n() {
            return i18n;
        }

        public void setI18n(String i18n) {
            this.i18n = i18n;
        }
    }

    /**
     * 
     * <描述>系统图片
     */
    public static enum SystemImage {
        /**
         * Seven built-in images, all of kind "ad", 77 by 40, usable and marked as system.
         */
        image1("adImage1.png", "ad", 77, 40, true, true),
        image2("adImage2.jpg", "ad", 77, 40, true, true),
        image3("adImage3.jpg", "ad", 77, 40, true, true),
        image4("adImage4.jpg", "ad", 77, 40, true, true),
        image5("adImage5.jpg", "ad", 77, 40, true, true),
        image6("adImage6.jpg", "ad", 77, 40, true, true),
        image7("adImage7.jpg", "ad", 77, 40, true, true);

        private String key;

        private String adOrIcon;
        private int width;
        private int height;
        private boolean canUse;// 是否可以用
        private boolean system;// 是否系统

        SystemImage(String key, String adOrIcon, int width, int height, boolean canUse, boolean system) {
            this.key = key;
            this.adOrIcon = adOrIcon;
            this.width = width;
            this.height = height;
            this.canUse = canUse;
            this.system = system;
        }

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public String getAdOrIcon() {
            return adOrIcon;
        }

        public void setAdOrIcon(String adOrIcon) {
            this.adOrIcon = adOrIcon;
        }

        public int getWidth() {
            return width;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        public int getHeight() {
            return height;
        }

        public void setHeight(int height) {
            this.height = height;
        }

        public boolean isCanUse() {
            return canUse;
        }

        public void setCanUse(boolean canUse) {
            this.canUse = canUse;
        }

        public boolean isSystem() {
            return system;
        }

        public void setSystem(boolean system) {
            this.system = system;
        }

        public static LinkedList<String> getAllImageByType(String type) {
            LinkedList<String> resultList = new LinkedList<String>();
            for (SystemImage img : SystemImage.values()) {
                // Keeps images whose kind equals type and whose canUse is true, in declaration
                // order; for "ad" that is the seven file names from adImage1.png to adImage7.jpg.
                if (img.getAdOrIcon().equals(type) && img.isCanUse()) {
                    resultList.add(img.getKey());
                }
            }
            return resultList;
        }

        /**
         * Returns {width, height} of the first usable image of the given kind; for "ad" that is
         * {77, 40}.
         */
        public static int[] getImageWidth(String type) {

            // Starts at {0, 0}, which is what callers get back when no usable image of that kind
            // exists.
            int[] width = new int[2];
            for (SystemImage img : SystemImage.values()) {
                if (img.getAdOrIcon().equals(type) && img.isCanUse()) {
                    width[0] = img.getWidth();
                    width[1] = img.getHeight();
                    break;
                }
            }
            return width;
        }
    }

    /**
     * 
     * <描述>业务定制的类型：业务定制, 移动看板
     */
    public static enum CustomizeAppType {
        /**
         * Two customization kinds keyed "business" and "dashboard"; the lookup below is an exact
         * match.
         */
        business("business", "业务配置"),
        dashboard("dashboard", "移动看板");

        private String key;

        private String text;

        CustomizeAppType(String _key, String _text) {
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
         * 
         * <描述>通过key获取枚举类型
         */
        public static CustomizeAppType getEnumByKey(String key) {
            // Returns null for unknown keys, and also for null, since equals(null) is false.
            for (CustomizeAppType type : CustomizeAppType.values()) {
                if (type.getKey().equals(key)) {
                    return type;
                }
            }
            return null;
        }
    }

    /**
     * 
     * <描述>表单模板类型
     */
    public static enum TemplateType {
        /**
         * Template kinds keyed "lightForm" and "infopath", with literal text and public setters.
         */
        lightForm("lightForm", "轻表单"),
        infopath("infopath", "infopath表单");

        private String key;
        private String text;

        TemplateType(String _key, String _text) {
            this.key = _key;
            this.text = _text;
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
     * 
     * <描述>二维码的格式，可以用的为矩阵式
     */
    public static enum BarcodeType {
        /**
         * The key holds a barcode format name, "QR_CODE" or "PDF_417"; only matrix is flagged
         * usable.
         */
        matrix("QR_CODE", "矩阵式", "form.barcode.type.label.matrix", true),
        line("PDF_417", "行排式", "form.barcode.type.label.line", false);

        private String key;
        private String text;
        private String i18n;
        private boolean canUse;// 是否可用

        BarcodeType(String key, String text, String i18n, boolean canUse) {
            this.key = key;
            this.text = text;
            this.i18n = i18n;
            this.canUse = canUse;
        }

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public String getText() {
            return ResourceUtil.getString(i18n);
        }

        public void setText(String text) {
            this.text = text;
        }

        public String getI18n() {
            return i18n;
        }

        public void setI18n(String i18n) {
            this.i18n = i18n;
        }

        public boolean isCanUse() {
            return canUse;
        }

        public void setCanUse(boolean canUse) {
            this.canUse = canUse;
        }

        /**
         * 获取所有可以用的枚举
         * 
         * @return
         */
        public static List<BarcodeType> getAllEnum() {
            // Filters on canUse, so with the current flags the list holds only matrix; setCanUse
            // changes this for every later call.
            List<BarcodeType> list = new ArrayList<BarcodeType>();
            for (BarcodeType bar : BarcodeType.values()) {
                if (bar.canUse) {
                    list.add(bar);
                }
            }
            return list;
        }
    }

    /**
     * 
     * <描述>二维码纠错的等级
     */
    public static enum BarcodeCorrectionOption {
        /**
         * Correction levels keyed L, M, Q and H, each carrying a percentage string as its value,
         * from "7%" up to "30%".
         */
        low("L", "低", "form.barcode.correction.label.low", "7%"),
        middle("M", "中", "form.barcode.correction.label.middle", "15%"),
        middle_high("Q", "中高", "form.barcode.correction.label.middle-high", "25%"),
        high("H", "高", "form.barcode.correction.label.high", "30%");

        private String key;
        private String text;
        private String i18n;
        private String value;

        BarcodeCorrectionOption(String key, String text, String i18n, String value) {
            this.key = key;
            this.text = text;
            this.i18n = i18n;
            this.value = value;
        }

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public String getText() {
            return ResourceUtil.getString(i18n);
        }

        public void setText(String text) {
            this.text = text;
        }

        public String getI18n() {
            return i18n;
        }

        public void setI18n(String i18n) {
            this.i18n = i18n;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

        /**
         * 获取所有item
         * 
         * @return
         */
        public static List<BarcodeCorrectionOption> getAllItem() {
            // Returns all four levels in declaration order, from low to high, in a new list.
            List<BarcodeCorrectionOption> list = new ArrayList<BarcodeCorrectionOption>();
            for (BarcodeCorrectionOption bar : BarcodeCorrectionOption.values()) {
                list.add(bar);
            }
            return list;
        }

    }
    
    /**
     * <描述>需要保存显示值的汇总类型
     */
    public static enum NeedSaveDisplayType {
        /**
         * Each constant copies the key and text of the FormFieldComEnum control of the same name;
         * these are the control types whose display values are saved.
         */
        RADIO(FormFieldComEnum.RADIO.getKey(), FormFieldComEnum.RADIO.getText()),
        SELECT(FormFieldComEnum.SELECT.getKey(), FormFieldComEnum.SELECT.getText()),
        EXTEND_MEMBER(FormFieldComEnum.EXTEND_MEMBER.getKey(), FormFieldComEnum.EXTEND_MEMBER.getText()),
        EXTEND_MULTI_MEMBER(FormFieldComEnum.EXTEND_MULTI_MEMBER.getKey(), FormFieldComEnum.EXTEND_MULTI_MEMBER.getText()),
        EXTEND_ACCOUNT(FormFieldComEnum.EXTEND_ACCOUNT.getKey(), FormFieldComEnum.EXTEND_ACCOUNT.getText()),
        EXTEND_MULTI_ACCOUNT(FormFieldComEnum.EXTEND_MULTI_ACCOUNT.getKey(), FormFieldComEnum.EXTEND_MULTI_ACCOUNT.getText()),
        EXTEND_DEPARTMENT(FormFieldComEnum.EXTEND_DEPARTMENT.getKey(), FormFieldComEnum.EXTEND_DEPARTMENT.getText()),
        EXTEND_MULTI_DEPARTMENT(FormFieldComEnum.EXTEND_MULTI_DEPARTMENT.getKey(), FormFieldComEnum.EXTEND_MULTI_DEPARTMENT.getText()),
        EXTEND_POST(FormFieldComEnum.EXTEND_POST.getKey(), FormFieldComEnum.EXTEND_POST.getText()),
        EXTEND_MULTI_POST(FormFieldComEnum.EXTEND_MULTI_POST.getKey(), FormFieldComEnum.EXTEND_MULTI_POST.getText()),
        EXTEND_LEVEL(FormFieldComEnum.EXTEND_LEVEL.getKey(), FormFieldComEnum.EXTEND_LEVEL.getText()),
        EXTEND_MULTI_LEVEL(FormFieldComEnum.EXTEND_MULTI_LEVEL.getKey(), FormFieldComEnum.EXTEND_MULTI_LEVEL.getText());
        
        /**
         * Both values are captured once, when this enum initializes, and are not read again from
         * FormFieldComEnum afterwards.
         */
        private String key;
        private String text;
        NeedSaveDisplayType(String key, String text){
            this.key = key;
            this.text = text;
        }
        public String getKey() {
            return key;
        }
        public String getText() {
            return text;
        }
        /**
         * <描述>通过key获取枚举类型
         */
        public static NeedSaveDisplayType getEnumByKey(String key){
            // Exact match against the copied control keys; a null or unknown key returns null.
            for(NeedSaveDisplayType e : NeedSaveDisplayType.values()){
                if(e.getKey().equals(key)){
                    return e;
                }
            }
            return null;
        }
        /**
         * <描述>获取枚举项集合
         */
        public static List<NeedSaveDisplayType> getAllEnums() {
            // Returns the twelve constants in declaration order, in a new list each call.
            List<NeedSaveDisplayType> list = new ArrayList<NeedSaveDisplayType>();
            for (NeedSaveDisplayType e : NeedSaveDisplayType.values()) {
                list.add(e);
            }
            return list;
        }
    }
}
