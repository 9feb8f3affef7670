/*
 * Nested enums give the form module fixed codes for states, types, access levels, table fields and
 * display formats. Most pair a stored key with a label and offer linear lookups by key or by text
 * that return null when nothing matches. Several getters resolve i18n keys through ResourceUtil,
 * so their text, and any lookup by that text, depends on the current locale. A few constants do
 * more than hold codes: FieldType maps field types to dialect column SQL and builds field beans,
 * MasterTableField holds one field bean and an XML template per fixed master-table column,
 * FormatType builds HTML option lists (delegating one of them to WorkFlowDealOpitionType), and
 * FormType checks installed plugins through AppContext. The public setters write to the single
 * shared instance of each constant, so a change is seen by every caller in the JVM.
 */
package com.rentedex.ctp.form.util;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.ModuleType;
import com.rentedex.ctp.common.code.KeyEnum;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.form.bean.FormDataMasterBean;
import com.rentedex.ctp.form.bean.FormFieldBean;
import com.rentedex.ctp.form.bean.FormFieldComBean.FormFieldComEnum;
import com.rentedex.ctp.form.bean.FormTriggerBean;
import com.rentedex.ctp.form.modules.formSection.ColumnNodeModel;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.UUIDLong;

import java.lang.reflect.Method;
import java.sql.Types;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.hibernate.dialect.Dialect;
import org.hibernate.dialect.SQLServerDialect;

import www.seeyon.com.utils.UUIDUtil;

/**
 * Serves only as a namespace: it declares no fields or methods of its own, so each member is
 * reached as Enums.SomeEnum.
 */
public class Enums {

    /** 手机端-字段 输入枚举值 */
    public static enum AdvancedFormFilterInputType {
        FLOWDEALOPITION("flowdealoption"),
        RELATIONFORM("relationform"),
        EXTEND_MULTI_MEMBER("multimember"),
        EXTEND_MULTI_ACCOUNT("multiaccount"),
        EXTEND_MULTI_DEPARTMENT("multidepartment"),
        EXTEND_MULTI_POST("multipost"),
        EXTEND_MULTI_LEVEL("multilevel"),
        EXTEND_EXCHANGETASK("exchangetask"),
        //外部写入
        OUTWRITE("outwrite"),
        PREPAREWRITE("externalwrite-ahead"),
        EXTEND_QUERYTASK("querytask");

        /**
         * The empty initializer runs before the constructor body, and the constructor always
         * replaces it with the constant's own argument.
         */
        private String key = "";

        public String getKey() {
            return this.key;
        }

        /**
         * Changes the key on the shared constant, so getKey and later calls to
         * getAllFilterInputType return the new value everywhere in the JVM.
         */
        public void setKey(String key) {
            this.key = key;
        }

        AdvancedFormFilterInputType(String key) {
            this.key = key;
        }
        
        /**
         * Builds a new ArrayList on each call from values() in declaration order, so the 11 keys
         * run from "flowdealoption" to "querytask" and callers may modify the list without
         * touching the enum.
         */
        public static List<String> getAllFilterInputType() {
        	List<String> list = new ArrayList<String>();
        	for (AdvancedFormFilterInputType type : AdvancedFormFilterInputType.values()) {
        		list.add(type.getKey());
        	}
        	return list;
        }
    }

    /**
     * 绑定类型
     */
    public static enum BindType {
        FLOW ("flow", "流程模板"),//表单模板
        APPAUTH ("appauth", "应用授权");//表单授权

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
         * Exact, case-sensitive match on the key, scanning in declaration order; since the
         * constant's key is the receiver of equals, a null argument returns null instead of
         * throwing.
         */
        public static BindType getEnumByKey(String key) {
            for (BindType e : values()) {
                if (e.getKey().equals(key))
                    return e;
            }
            return null;
        }

        /**
         * Compares against the raw stored label, not a localized one, so only the exact label text
         * given in the constant declaration resolves.
         */
        public static BindType getEnumByText(String text) {
            for (BindType e : values()) {
                if (e.getText().equals(text))
                    return e;
            }
            return null;
        }
    }

    /** 业务导图状态 */
    public static enum BizMapState {
        draft(0, "草稿", "form.bizmap.state.draft"),//草稿
        activated(1, "激活", "form.bizmap.state.activated"),//激活
        inactive(2, "未激活", "form.bizmap.state.inactive");//未激活

        private int key;
        private String name;
        private String i18n;

        /**
         * Stores its arguments through the public setters, so a later setKey, setName or setI18n
         * call changes the same fields the constructor filled.
         */
        BizMapState(int key, String name, String i18n) {
            setI18n(i18n);
            setName(name);
            setKey(key);
        }

        /**
         * Keys 0, 1 and 2 map to draft, activated and inactive; for example getStateByKey(2)
         * returns inactive, and any other int returns null.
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

        /**
         * Defaults to the localized label; use getName(false) to get the raw name stored with the
         * constant.
         */
        public String getName() {
            return getName(true);
        }

        /**
         * With needI18N true the stored i18n key is looked up through ResourceUtil on each call;
         * with false the raw stored name is returned unchanged.
         */
        public String getName(boolean needI18N) {
            if (needI18N) {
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
    }

    /** boolean */
	public static enum BooleanType {

		/**
		 * Keys are lowercase "true" and "false", matching the output of Boolean.toString.
		 */
		TRUE("true", "是"), FALSE("false", "否");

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
		 * The match is case-sensitive, so getEnumByKey("TRUE") returns null while
		 * getEnumByKey("true") returns TRUE.
		 */
		public static BooleanType getEnumByKey(String key) {
			for (BooleanType e : BooleanType.values()) {
				if (e.getKey().equals(key))
					return e;
			}
			return null;
		}

		public static BooleanType getEnumByText(String text) {
			for (BooleanType e : BooleanType.values()) {
				if (e.getText().equals(text))
					return e;
			}
			return null;
		}
	}

    /** 来源类别枚举、用于生成表单二维码 */
    public static enum BusinessSourceType {

        /** 表单流程*/
        SOURCE_TYPE_FLOWTEMPLATE (1, "流程模板"),
        /** 信息管理 */
        SOURCE_TYPE_INFOMANAGE(2, "信息管理应用绑定"),
        /** 基础数据 */
        SOURCE_TYPE_BASEDATA(3, "基础数据应用绑定"),
        /** 表单查询 */
        SOURCE_TYPE_QUERY(4, "查询"),
        /** 表单统计 */
        SOURCE_TYPE_REPORT(5, "统计"),
        /** 文档中心 */
        SOURCE_TYPE_DOCUMENT(6, "文档"),
        /** 单位公告 */
        SOURCE_TYPE_ADMIN_BUL(7, "单位公告"),
        /** 单位新闻 */
        SOURCE_TYPE_ADMIN_NEWS(8, "单位新闻"),
        /** 单位讨论 */
        SOURCE_TYPE_ADMIN_BBS(9, "单位讨论"),
        /** 单位调查 */
        SOURCE_TYPE_ADMIN_INQUIRY(10, "单位调查"),
        /** 集团公告 */
        SOURCE_TYPE_GROUP_BUL(11, "集团公告"),
        /** 集团新闻 */
        SOURCE_TYPE_GROUP_NEWS(12, "集团新闻"),
        /** 集团讨论 */
        SOURCE_TYPE_GROUP_BBS(13, "集团讨论"),
        /** 集团调查 */
        SOURCE_TYPE_GROUP_INQUIRY(14, "集团调查");

        /**
         * Keys run 1 to 14 with no gaps; the labels here are raw strings, and they differ from
         * SourceType's labels for equal keys.
         */
        private int key;
        private String text;

        public int getKey() {
            return this.key;
        }

        public void setKey(int key) {
            this.key = key;
        }

        public String getText() {
            return this.text;
        }

        public void setText(String text) {
            this.text = text;
        }

        BusinessSourceType(int key, String text) {
            this.key = key;
            this.text = text;
        }

        /**
         * Linear scan by key; for example 5 returns SOURCE_TYPE_REPORT, while 0 or 15 return null.
         */
        public static BusinessSourceType getBusinessSourceTypeByKey(int key) {
            for (BusinessSourceType e : BusinessSourceType.values()) {
                if (e.getKey() == key)
                    return e;
            }
            return null;
        }

        /**
         * Matches the raw label exactly, so a label taken from SourceType for the same key does
         * not resolve here.
         */
        public static BusinessSourceType getBusinessSourceTypeByText(String text) {
            for (BusinessSourceType e : BusinessSourceType.values()) {
                if (e.getText().equals(text))
                    return e;
            }
            return null;
        }
    }

    public static enum ExcelUniqueType {
        /**
         * Keys 1 to 4 are fixed by the constructor; there is no lookup method, so callers compare
         * getKey() values directly.
         */
        NONE(1), ONLY_MASTER(2), ONLY_SON(3), MASTER_SON(4);
        private ExcelUniqueType(int key) {
            this.key = key;
        }
        private int key;
        public int getKey() {
            return this.key;
        }
        public void setKey(int key) {
            this.key = key;
        }
    }
    
    /**
     * 字段访问类型
     * 设计，编辑，追加，浏览，隐藏
     */
    public static enum FieldAccessType {

        /**
         * Declared from design down to edit; the key and the text are both raw strings, and no
         * getter here localizes them.
         */
        design("design", "设计"),//设计
        hide("hide", "隐藏"),//隐藏
        browse("browse", "浏览"),//只读
        add ("add", "追加"),//追加
        edit("edit", "编辑");//编辑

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
         * Case-sensitive scan; for example "browse" returns browse, while "Browse" or null return
         * null.
         */
        public static FieldAccessType getEnumByKey(String key) {
            for (FieldAccessType e : FieldAccessType.values()) {
                if (e.getKey().equals(key))
                    return e;
            }
            return null;
        }

        public static FieldAccessType getEnumByText(String text) {
            for (FieldAccessType e : FieldAccessType.values()) {
                if (e.getText().equals(text))
                    return e;
            }
            return null;
        }
        
        /**
         * Returns true only for add and edit; a null argument fails both identity comparisons and
         * returns false.
         */
        public static boolean isAddOrEditAccess(FieldAccessType access){
        	if(access == FieldAccessType.add || access == FieldAccessType.edit){
        		return true;
        	}
        	return false;
        }
    }

    /**
     * 数据类型 
     */
    public static enum FieldType {
        /**
         * The text argument is an i18n key resolved by getText; defaultLength is the default
         * column length, with -1 meaning no limit, as the field's own comment states.
         */
        VARCHAR("VARCHAR", "form.input.varchar.label", 255),//VARCHAR
        DECIMAL("DECIMAL", "form.base.fieldtype.int.label", 20),//DECIMAL
        TIMESTAMP("TIMESTAMP", "form.input.datetime.label", -1),//DATE日期
        DATETIME("DATETIME", "form.base.fieldtype.timestamp.label", -1),//TIMESTAME日期时间
        LONGTEXT("LONGTEXT", "form.input.longtext.label", -1);//LONGTEXT
        private String key;
        private String text;
        /**
         * Set once by the constructor and exposed only through getDefaultLength, which has no
         * setter here.
         */
        private int defaultLength;//默认长度 -1为无限制

        FieldType(String key, String text, int defaultLength) {
            this.key = key;
            this.text = text;
            this.defaultLength = defaultLength;
        }

        public String getKey() {
            return this.key;
        }

        /**
         * Resolves the stored i18n key through the two-argument ResourceUtil.getString each time,
         * so the label follows the current locale.
         */
        public String getText() {
            return ResourceUtil.getString(text, "");
        }

        public int getDefaultLength() {
            return this.defaultLength;
        }

        public static FieldType getEnumByKey(String key) {
            for (FieldType e : FieldType.values()) {
                if (e.getKey().equals(key))
                    return e;
            }
            return null;
        }

        /**
         * Compares against the localized label from getText, so the same text may resolve in one
         * locale and return null in another.
         */
        public static FieldType getEnumByText(String text) {
            for (FieldType e : FieldType.values()) {
                if (e.getText().equals(text))
                    return e;
            }
            return null;
        }

        /**
         * Converts a field type key and its length, precision and scale into a column type name
         * from the given Hibernate Dialect, with SQL Server handled separately for strings and
         * long text.
         */
        public static String columnSql(Dialect d, String type, int l, int p, int s) {
            // Upper-casing the input lets "varchar" or "Decimal" match the uppercase keys; a null
            // type throws NullPointerException here before any lookup.
            FieldType fieldType = FieldType.getEnumByKey(type.toUpperCase());
            // Any key that is not one of the five constants, for example "LONG", becomes the
            // dialect's BIGINT type name, ignoring l, p and s.
            if (fieldType == null) {
                return d.getTypeName(Types.BIGINT);
            }
            String res = "";
            switch (fieldType) {
                case VARCHAR:
                    // SQL Server gets the NVARCHAR type so string columns store Unicode; other
                    // dialects get VARCHAR, both sized from the l, p and s arguments.
                    if (d instanceof SQLServerDialect) {
                        res = d.getTypeName(Types.NVARCHAR, l, p, s);
                    } else {
                        res = d.getTypeName(Types.VARCHAR, l, p, s);
                    }
                    break;
                case DECIMAL:
                    // l, p and s are all passed through, so the dialect decides which of them
                    // fills its numeric type template.
                    res = d.getTypeName(Types.NUMERIC, l, p, s);
                    break;
                // The constant named TIMESTAMP is mapped to the SQL DATE type, while the DATETIME
                // constant below is the one mapped to SQL TIMESTAMP, in line with their labels.
                case TIMESTAMP:
                    res = d.getTypeName(Types.DATE);
                    break;
                case DATETIME:
                    res = d.getTypeName(Types.TIMESTAMP);
                    break;
                case LONGTEXT:
                    // SQL Server gets the literal "ntext" rather than a dialect lookup; other
                    // dialects use their CLOB type name.
                    if (d instanceof SQLServerDialect) {
                        res = "ntext";
                    } else {
                        res = d.getTypeName(Types.CLOB);
                    }
                    break;
                default:
                    res = d.getTypeName(Types.VARCHAR, l, p, s);
            }

            return res;
        }

        /**
         * Builds a new FormFieldBean on each call with the given name and display, a new id from
         * UUIDUtil.getUUIDLong() and this constant's key as the field type.
         */
        public FormFieldBean getFormFieldBean(String fieldName, String displayName) {
            FormFieldBean field = new FormFieldBean();
            field.setName(fieldName);
            field.setDisplay(displayName);
            field.setId(UUIDUtil.getUUIDLong());
            field.setFieldType(this.getKey());

            // Only four types set an input type: VARCHAR and DECIMAL use the text control, and
            // TIMESTAMP and DATETIME both use the date control; LONGTEXT has no case, so its input
            // type is left as the bean's own default.
            switch (this) {
                case VARCHAR: {
                    field.setInputType(FormFieldComEnum.TEXT.getKey());
                    break;
                }
                case DECIMAL: {
                    field.setInputType(FormFieldComEnum.TEXT.getKey());
                    // DECIMAL fields start with zero digits after the point and an empty format
                    // type, so a new numeric field holds whole numbers until reconfigured.
                    field.setDigitNum("0");
                    field.setFormatType("");
                    break;
                }
                case TIMESTAMP: {
                    field.setInputType(FormFieldComEnum.EXTEND_DATE.getKey());
                    break;
                }
                case DATETIME: {
                    field.setInputType(FormFieldComEnum.EXTEND_DATE.getKey());
                    break;
                }
            }

            return field;
        }

    }

    public enum FixLenShowState {
        /**
         * SHOW is 1 and NOSHOW is 0, in declaration order SHOW first; there is no lookup method.
         */
        SHOW(1, "显示"), NOSHOW(0, "不显示");
        private int key;
        private String text;

        FixLenShowState(int key, String text) {
            this.key = key;
            this.text = text;
        }

        public int getKey() {
            return this.key;
        }

        public void setKey(int key) {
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
     * 外部数据授权权限默认值类型枚举
     *
     */
    public enum FormAuthDefaultValueTypeEnum {
        /**
         * HandWork has key "text" and SystemVal has key "extend", so a stored "text" means a
         * hand-entered default value and "extend" a system variable.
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

        /**
         * Case-sensitive key scan; for example "extend" returns SystemVal, and an unknown or null
         * key returns null.
         */
        public static FormAuthDefaultValueTypeEnum getFormAuthDefaultValueTypeEnumByKey(String key) {
            for(FormAuthDefaultValueTypeEnum e : FormAuthDefaultValueTypeEnum.values()) {
                if (e.getKey().equals(key))
                    return e;
            }
            return null;
        }

        public static FormAuthDefaultValueTypeEnum getFormAuthDefaultValueTypeEnumByText(String text) {
            for(FormAuthDefaultValueTypeEnum e : FormAuthDefaultValueTypeEnum.values()) {
                if (e.getText().equals(text))
                    return e;
            }
            return null;
        }
    }

    public static enum FormAuthorizationType {
        /**
         * The show constant has key "readonly", not "show", so lookups and stored data use
         * "readonly" for it.
         */
        add("add", "新增","form.oper.new.label","form.baseinfo.auth.write"), update("update", "修改","form.oper.update.label","form.baseinfo.auth.approve"), show("readonly", "显示","form.oper.readonly.label","form.baseinfo.auth.show");

        private String key;
        private String text;
        
        /**
         * i18nStr holds the key for the operation label and i18nName the key for the permission
         * name; both are resolved only when their getters are called.
         */
        private String i18nStr;
        private String i18nName;

        FormAuthorizationType(String key, String text,String i18nStr,String i18nName) {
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
         * Each call resolves the stored key through ResourceUtil, so the label follows the current
         * locale.
         */
        public String getI18nStr() {
			return ResourceUtil.getString(this.i18nStr);
		}

        public String getI18nName() {
			return ResourceUtil.getString(this.i18nName);
		}

		/**
		 * Matches the stored key, so getEnumByKey("readonly") returns show while
		 * getEnumByKey("show") returns null.
		 */
		public static FormAuthorizationType getEnumByKey(String key) {
            for (FormAuthorizationType e : FormAuthorizationType.values()) {
                if (e.getKey().equals(key))
                    return e;
            }
            return null;
        }

        public static FormAuthorizationType getEnumByText(String text) {
            for (FormAuthorizationType e : FormAuthorizationType.values()) {
                if (e.getText().equals(text))
                    return e;
            }
            return null;
        }
    }

    /** 业务表单挂接枚举 */
    public static enum FormBusinessMountType {

        /**
         * Values 0 to 3 cover column only, menu only, both and none; the name holds the raw label.
         */
        COLUMN("栏目挂接",0),// 栏目挂接
        MENU("菜单挂接",1),// 菜单挂接
        COLUMNANDMENU("栏目挂接、菜单挂接",2),//栏目挂接、菜单挂接
        NO("未挂接",3);// 未挂接

        private String name;
        private int value;

        FormBusinessMountType(String name, int value) {
            this.name = name;
            this.value = value;
        }

        /**
         * A null value is treated as not mounted and returns NO; a non-null value is unboxed for
         * the int comparison, so 2 returns COLUMNANDMENU and 7 returns null.
         */
        public static FormBusinessMountType getFormBusinessMountTypeByValue(Integer value) {
            if (value == null) {
                return FormBusinessMountType.NO;
            }
            for (FormBusinessMountType type : FormBusinessMountType.values()) {
                if (type.value == value) {
                    return type;
                }
            }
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

    /** 栏目选项 */
    public static enum FormColumnCategory {

    	//以下常量仅用于picker组件在构造树节点时提供参照
        FORM_COLUMN_YES("已选项", 0, -1, "formsection.config.column.category.selected"),
        /**
         * FORM_COLUMN_YES and FORM_COLUMN_NO share value 0 and parent -1; value lookups scan in
         * declaration order, so a value of 0 resolves to FORM_COLUMN_YES.
         */
        FORM_COLUMN_NO("可选项", 0, -1, "formsection.config.column.category.canbeselected"),
        
        //------------从以下开始表示节点值----------------
        FORM_COLUMN_FLOW("表单流程", 1, 0, "formsection.config.column.category.formflow"),
        /**
         * The three children use parent 1, which is FORM_COLUMN_FLOW's value, while the four
         * top-level nodes use parent 0; this parent link is what the tree nodes are built from.
         */
        FORM_COLUMN_FLOW_WAIT("待办事项", 11, 1, "menu.collaboration.listPending"),
        FORM_COLUMN_FLOW_TRACK("跟踪事项", 12, 1, "menu.collaboration.listTrack"),
        FORM_COLUMN_FLOW_SUPERWISE("督办事项", 13, 1, "menu.collaboration.supervise"),
        FORM_COLUMN_FLOW_REPORT("表单上报", 2, 0, "formsection.config.column.category.formreport"),
        FORM_COLUMN_FLOW_QUERY("表单查询", 3, 0, "menu.formquery.label"),
        FORM_COLUMN_FLOW_STATISTIC("表单统计", 4, 0, "menu.formstat.label");

        /**
         * Lists the values of the seven node constants in ascending order; passing it to
         * getFormColumnCategorySetByValue yields those nodes in this order, not in declaration
         * order.
         */
        public final static String FORM_COLUMN_CATEGORY_VALUES = "1,2,3,4,11,12,13";
        
        private String name;
        private int value;
        private int parentValue;
        private String i18n;

        FormColumnCategory(String name, int value, int parentValue, String i18n) {
            this.setName(name);
            this.setValue(value);
            this.setParentValue(parentValue);
            this.setI18n(i18n);
        }

        /**
         * Always puts a FORM_COLUMN_YES node first, then one node per distinct known value in
         * input order; for example ["3","11"] gives YES, then FORM_COLUMN_FLOW_QUERY, then
         * FORM_COLUMN_FLOW_WAIT.
         */
        public static List<ColumnNodeModel> getFormColumnCategoryByValue(String[] value) {
            List<ColumnNodeModel> categories = new ArrayList<ColumnNodeModel>();
            categories.add(new ColumnNodeModel(FormColumnCategory.FORM_COLUMN_YES));
            Set<FormColumnCategory> set = FormColumnCategory.getFormColumnCategorySetByValue(value);
            for (FormColumnCategory formColumnCategory : set) {
                categories.add(new ColumnNodeModel(formColumnCategory));
            }
            return categories;
        }

        /**
         * Splits on bare commas with no trimming, so "1, 2" passes " 2" to Long.parseLong, which
         * throws NumberFormatException; a null string throws NullPointerException.
         */
        public static List<ColumnNodeModel> getFormColumnCategoryByValue(String valueStrs) {
            String[] valueArray = valueStrs.split(",");
            return FormColumnCategory.getFormColumnCategoryByValue(valueArray);
        }

        /**
         * Each entry is parsed as a long and narrowed to int, unknown values are skipped, and the
         * LinkedHashSet drops repeats while keeping first-seen order; for example "11,1,11,99"
         * gives FORM_COLUMN_FLOW_WAIT then FORM_COLUMN_FLOW.
         */
        public static Set<FormColumnCategory> getFormColumnCategorySetByValue(String[] valueStrs) {
            Set<FormColumnCategory> set = new LinkedHashSet<FormColumnCategory>();
            for (int i = 0; i < valueStrs.length; i++) {
                // A non-numeric or empty entry throws NumberFormatException here, which ends the
                // whole call rather than skipping that entry.
                Long valueInt =  Long.parseLong(valueStrs[i]);
                FormColumnCategory category = getFormColumnCategoryByValue(valueInt.intValue());
                if (category != null) {
                    set.add(category);
                }
            }
            return set;
        }

        /**
         * Same comma split as the list variant, so the same spacing and null rules apply.
         */
        public static Set<FormColumnCategory> getFormColumnCategorySetByValue(String valueStrs) {
            String[] valueArray = valueStrs.split(",");
            return FormColumnCategory.getFormColumnCategorySetByValue(valueArray);
        }

        /**
         * Includes every constant except FORM_COLUMN_YES, so the FORM_COLUMN_NO marker node is
         * part of the result, in declaration order.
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
         * Returns the first constant with the given value; values 1 to 4 and 11 to 13 map to
         * nodes, 0 maps to FORM_COLUMN_YES, and anything else gives null.
         */
        public static FormColumnCategory getFormColumnCategoryByValue(int value) {
            for (FormColumnCategory category : FormColumnCategory.values()) {
                if (category.getValue() == value) {
                    return category;
                }
            }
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
    
    /** 表单核定状态 */
    public enum FormDataRatifyFlagEnum {
        FLOW_UNVOUCH(0, "未核定"),// 未核定
        FLOW_VOUCHPASS(1, "核定通过"),// 核定通过
        FLOW_VOUCHUNPASS(2, "核定未通过");// 核定未通过

        /**
         * Keys 0, 1 and 2 stand for not ratified, passed and not passed; the text is a raw label.
         */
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

        FormDataRatifyFlagEnum(int key, String text) {
            this.key = key;
            this.text = text;
        }

        /**
         * Scans by key, so 1 returns FLOW_VOUCHPASS and 5 returns null.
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

    
    /** 表单数据内容状态 */
    public enum FormDataStateEnum {
        /**
         * Keys repeat across the two groups: UNFLOW_DRAFT and FLOW_DRAFT share 0, UNFLOW_UNLOCK
         * and FLOW_UNAUDITED share 1, UNFLOW_LOCKED and FLOW_AUDITEDUNPASS share 3, and the two
         * drafts also share a label.
         */
        UNFLOW_DRAFT(0, "草稿"),// 草稿
        UNFLOW_UNLOCK(1, "未锁定"),// 未锁定
        UNFLOW_LOCKED(3, "已锁定"),// 已锁定
        
        FLOW_UNOFFICIAL(-2, "非正式数据"),// 非正式数据
        FLOW_DRAFT(0, "草稿"),// 草稿
        FLOW_UNAUDITED(1, "未审核"),// 未审核
        FLOW_AUDITEDPASS(2, "审核通过"),// 审核通过
        FLOW_AUDITEDUNPASS(3, "审核不通过");// 审核不通过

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

        FormDataStateEnum(int key, String text) {
            this.key = key;
            this.text = text;
        }

        /**
         * Returns the first constant with the key in declaration order, so shared keys always
         * resolve to the UNFLOW_ constant; for example 3 gives UNFLOW_LOCKED, and only 2 or -2
         * give a FLOW_ constant.
         */
        public static FormDataStateEnum getFromLogOperateTypeByKey(int key) {
            for (FormDataStateEnum e : FormDataStateEnum.values()) {
                if (e.getKey() == key)
                    return e;
            }
            return null;
        }

        /**
         * Accepts only the four flow keys 0 to 3 and then looks them up by key, which for 0, 1 and
         * 3 returns the first declared constant with that key; key -2 is mapped straight to
         * FLOW_DRAFT, and any other key returns null.
         */
        public static FormDataStateEnum getFlowFormDataStateEnumByKey(int key) {
            if (key == FormDataStateEnum.FLOW_DRAFT.getKey() || key == FormDataStateEnum.FLOW_UNAUDITED.getKey() || key == FormDataStateEnum.FLOW_AUDITEDPASS.getKey() || key == FormDataStateEnum.FLOW_AUDITEDUNPASS.getKey()) {
                return FormDataStateEnum.getFromLogOperateTypeByKey(key);
            } else if (FormDataStateEnum.FLOW_UNOFFICIAL.getKey() == key) {
                return FormDataStateEnum.FLOW_DRAFT;
            }
            return null;
        }

        /**
         * Accepts 0, 1 and 3; because the UNFLOW_ constants are declared first, the lookup returns
         * UNFLOW_DRAFT, UNFLOW_UNLOCK or UNFLOW_LOCKED, and 2 or -2 return null.
         */
        public static FormDataStateEnum getUnFlowFormDataStateEnumByKey(int key) {
            if (key == FormDataStateEnum.UNFLOW_DRAFT.getKey() ||
                    key == FormDataStateEnum.UNFLOW_UNLOCK.getKey() || key == FormDataStateEnum.UNFLOW_LOCKED.getKey()) {
                return FormDataStateEnum.getFromLogOperateTypeByKey(key);
            }
            return null;
        }
        /**
         * Shared labels resolve to the first declared constant, so the draft label returns
         * UNFLOW_DRAFT.
         */
        public static FormDataStateEnum getFromLogOperateTypeByText(String text) {
            for (FormDataStateEnum e : FormDataStateEnum.values()) {
                if (e.getText().equals(text))
                    return e;
            }
            return null;
        }
    }
    
	/**
	 * Each constant's name is used by toString to build a call string passing this; name() and
	 * valueOf still work with the bare constant name.
	 */
	public static enum FormJsFun {
		downloadAttachment, deleteAtt4Form, addOrDelTr, addOrDelDiv, calc,changeReflocation, checkIsUnique, setRadioChecked,addarea,editHandWrite,extendEvent
		,chooseProject,showRelationList,designLinkageList
        ,selectOrgCallBack   //选人回调
        ,selectOrgPreCallBack   //选人回调
        ,showFormRelationRecord //显示前置关联记录
        ,showCustomControlWindow //用于弹出自定义控件填充窗口
        ,mapPointCallBack           //移动端表单——地图围栏绑定,处理标记点数据回显
		,mapPointValueChangeCallBack//移动端表单——地图围栏/地图坐标绑定
        ,selectValueChangeCallBack   //选人回调，用于设置下拉里表单的回显值
		,orgFieldOnChange    //移动端表单——选人控件携带的回调函数
		,fileValueChangeCallBack    //移动端表单——新增文件/文档选择回调函数
		,fileDelCallBack    //移动端表单——删除文件事件监听
		,assdocValueChangeCallBack    //移动端表单——关联文档回调函数
		,assdocDelCallBack    //移动端表单——关联文档删除回调函数
		;
		/**
		 * Appends "(this);" to the constant name, so calc.toString() gives "calc(this);" and
		 * string concatenation of a constant yields the same form.
		 */
		public String toString() {
		    return new StringBuilder(this.name()).append("(this);").toString();
		}
	}

    /**
     * 表单日志操作类型
     */
    public enum FormLogOperateType {
        /**
         * Keys run 90 to 102 in steps of one; the third argument is the i18n key that getText
         * resolves.
         */
        INSERT(90, "新增", "form.formlogshow.add"),//新增
        LOCK(91, "锁定", "application.91.label"),// 锁定
        MODIFY(92, "修改", "phrase.title.edit.label"), // 修改
        UNLOCK(93, "解锁", "application.93.label"),// 解锁
        DELETE(94, "删除", "guestbook.leaveword.delete"), // 删除
        IMPORTEXCEL(95, "导入EXCEL", "org.button.imp.label"), // IMPORTEXCEL
        EXPORTEXCEL(96, "导出EXCEL", "org.button.exp.label"),// EXPORTEXCEL
        TRIGGERFLOW(97, "触发流程", ""),// 触发流程
        BATCHREFRESH(98, "批量刷新", "form.bind.bath.refresh.label"),// 批量刷新
        BATCHUPDATE(99, "批量修改", "form.bind.bath.update.label"),// 批量修改
        LINKAGE_DISTRIBUTION(100, "分发联动", "form.trigger.triggerSet.linkage.distribution.log.label"),// 分发联动
        LINKAGE_Gather(101, "汇总联动", "form.trigger.triggerSet.linkage.gather.log.label"),// 汇总联动
        LINKAGE_BILATERAL(102, "双向联动", "form.trigger.triggerSet.bilateral.log.label"),// 双向联动
        ;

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
         * Resolves the stored i18n key through ResourceUtil on each call rather than returning the
         * raw label passed to the constructor.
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
         * Linear scan by key; for example 95 returns IMPORTEXCEL, and any key outside 90 to 102
         * returns null.
         */
        public static FormLogOperateType getFromLogOperateTypeByKey(int key) {
            for (FormLogOperateType e : FormLogOperateType.values()) {
                if (e.getKey() == key)
                    return e;
            }
            return null;
        }

        /**
         * Compares against the localized text from getText, so a stored label only resolves in a
         * locale that produces the same string.
         */
        public static FormLogOperateType getFromLogOperateTypeByText(String text) {
            for (FormLogOperateType e : FormLogOperateType.values()) {
                if (e.getText().equals(text))
                    return e;
            }
            return null;
        }
    }

	/** 菜单栏目选项 */
	public static enum FormMenuCategory {
		
		//以下常量仅用于picker组件在构造树节点时提供参照
		FORM_MENU_NO("可选项", "formsection.config.column.category.canbeselected", 0, -1, "formsection.config.column.category.canbeselected", ""),
		//------------从以下开始表示节点值----------------
		FORM_MENU_NEW("新建事项", "menu.collaboration.new", 7, 0, "menu.collaboration.new", "common_second_0.png"),
		/**
		 * Node values jump 7, 8, 9, 10, then 20 to 60 in tens, all with parent 0; selectVal holds
		 * a second i18n key and icon an image file name.
		 */
		FORM_MENU_WAITSEND("待发事项", "formsection.homepage.WAITSEND.label", 8, 0, "menu.collaboration.listWaitsend", "common_second_0.png"),
		FORM_MENU_LISTSEND("已发事项", "formsection.homepage.send.label", 9, 0, "menu.collaboration.listsent", "common_second_0.png"),
		FORM_MENU_LISTPEND("待办事项", "formsection.homepage.pending.label", 10, 0, "menu.collaboration.listPending", "common_second_0.png"),
		FORM_MENU_LISTDONE("已办事项", "formsection.homepage.done.label", 20, 0, "menu.collaboration.listDone", "common_second_0.png"),
		FORM_MENU_LISTSUPERVISE("督办事项", "formsection.homepage.supervise.label", 30, 0, "menu.collaboration.supervise", "common_second_0.png"),
		FORM_MENU_FORMQUERY("表单查询", "formsection.homepage.query.label", 40, 0, "menu.formquery.label", "common_second_3.png"),
		FORM_MENU_FORMSTAT("表单统计", "formsection.homepage.statistic.label", 50, 0, "menu.formstat.label", "common_second_4.png"),
		FORM_MENU_INFOCENTER("信息中心", "formsection.homepage.center.label", 60, 0, "formsection.infocenter.infocenter", "common_second_5.png");

		private String name;
		private String selectVal;
		private int value;
		private int parentValue;
		private String i18n;
		private String icon;

		/**
		 * Fills all six fields through the public setters, so later setter calls change the same
		 * shared fields.
		 */
		FormMenuCategory(String name, String selectVal, int value, int parentValue, String i18n, String icon) {
			this.setName(name);
			this.setSelectVal(selectVal);
			this.setValue(value);
			this.setParentValue(parentValue);
			this.setI18n(i18n);
			this.setIcon(icon);
		}

		/**
		 * Returns the first constant with the value; 0 resolves to FORM_MENU_NO and an unlisted
		 * value returns null.
		 */
		public static FormMenuCategory getMenuCategoryByVal(int value) {
			for (FormMenuCategory category : FormMenuCategory.values()) {
				if (category.getValue() == value) {
					return category;
				}
			}
			return null;
		}

		/**
		 * Unlike FormColumnCategory.getAll, this includes every constant, the FORM_MENU_NO marker
		 * as well, in declaration order.
		 */
		public static List<ColumnNodeModel> getAll() {
			List<ColumnNodeModel> categories = new ArrayList<ColumnNodeModel>();
			for (FormMenuCategory category : FormMenuCategory.values()) {
				categories.add(new ColumnNodeModel(category));
			}
			return categories;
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
    
    /** 资源权限类型 */
	public static enum FormModuleAuthModuleType {

		/**
		 * Keys run 0 to 7 in declaration order; the text is a raw label.
		 */
		BindAppForm(0, "应用绑定单据"), Query(1, "查询"), Report(2, "统计"), FormMenu(3, "表单菜单栏目"), Section(4, "表单栏目"),
		Relation(5,"表单关联"),RentedexReport(6,"报表管理"),BIZMAP(7, "业务导图");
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

        /**
         * Linear scan; for example 7 returns BIZMAP and 8 returns null.
         */
        public static FormModuleAuthModuleType getFormModuleAuthModuleTypeByKey(int key) {
            for(FormModuleAuthModuleType e : FormModuleAuthModuleType.values()) {
                if (e.getKey() == key)
                    return e;
            }
            return null;
        }

        public static FormModuleAuthModuleType getFormModuleAuthModuleTypeByText(String text) {
            for(FormModuleAuthModuleType e : FormModuleAuthModuleType.values()) {
                if (e.getText().equals(text))
                    return e;
            }
            return null;
        }
    }

	/** 资源权限用户类型 */
	public static enum FormModuleAuthOrgType {

		/**
		 * Keys are declared out of order: Account is 5 and Post, declared after it, is 4; lookups
		 * by key are unaffected because they compare values.
		 */
		Member(0, "Member", "人员"), Department(1, "Department", "部门"), Team(2, "Team", "组"), Level(3, "Level", "职务级别"),Account(5,"Account","单位"),
		Post(4,"Post","岗位");;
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
		 * The third argument goes into the dec field, exposed by getDec, while text holds the
		 * English identifier.
		 */
		FormModuleAuthOrgType(int key, String text, String des) {
			this.key = key;
			this.text = text;
			this.dec = des;
		}

		/**
		 * Scans by numeric key; for example 4 returns Post and 6 returns null.
		 */
		public static FormModuleAuthOrgType getFormModuleAuthOrgTypeByKey(int key) {
			for (FormModuleAuthOrgType e : FormModuleAuthOrgType.values()) {
				if (e.getKey() == key)
					return e;
			}
			return null;
		}

		/**
		 * Matches the English identifier such as "Department", not the Chinese description held in
		 * dec.
		 */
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
    
	/** 表单查询类型(常量) */
    public enum FormQueryType {

        /**
         * Key 0 is the form data query and key 1 the related flow query; the third argument is the
         * i18n key behind getNodeLabel.
         */
        FORM_DATA_QUERY(0, "表单数据查询", "form.query.querySet.dataQuery.nodelabel"),
        RELEVANT_FLOW_QUERY(1, "相关流程查询", "form.query.querySet.flowQuery.nodelabel");
        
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
        
        /**
         * Linear scan; 1 returns RELEVANT_FLOW_QUERY, anything other than 0 or 1 returns null.
         */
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
		 * Localizes the stored key on each call, while getText returns the raw label, so the two
		 * getters can differ.
		 */
		public String getNodeLabel() {
			return ResourceUtil.getString(nodeLabel);
		}

		public void setNodeLabel(String nodeLabel) {
			this.nodeLabel = nodeLabel;
		}
    }

    /**
     * 表单构建存储路径属性类型
     */
    public static enum FormResourcePropertyTypeEnum {
        /**
         * Keys 0 and 1 are followed by 101 to 104 with nothing in between, so lookups for 2 to 100
         * return null.
         */
        InfoPath(0, "infoPath类型"),Bindschema(1,"bindschema.xml"),
        Hbm(101,"schema.hbm.xml动态数据映射文件"),View(102,"View视图"),
        DefaultInput(103,"defaultInput.xml字段扩展定义"),Operation(104,"Operatio操作权限定义");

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
         * Linear scan by key; for example 102 returns View.
         */
        public static FormResourcePropertyTypeEnum getFormResourcePropertyTypeEnumByKey(int key) {
            for(FormResourcePropertyTypeEnum e : FormResourcePropertyTypeEnum.values()) {
                if (e.getKey() == key)
                    return e;
            }
            return null;
        }

        public static FormResourcePropertyTypeEnum getFormResourcePropertyTypeEnumByText(String text) {
            for(FormResourcePropertyTypeEnum e : FormResourcePropertyTypeEnum.values()) {
                if (e.getText().equals(text))
                    return e;
            }
            return null;
        }
    }

    /**
     * 表单状态
     */
    public enum FormStateEnum {
        /**
         * Keys are -2, -1, 0 and 2; there is no constant with key 1, so getEnumByKey(1) returns
         * null.
         */
        inactive(-2, "未激活", "bizconfig.enum.state.inactive"),
        partialactivation(-1, "部分激活", "bizconfig.enum.state.partialactivation"),
        draft(0, "草稿", "form.operhigh.rollback.draft.label"),
        published(2, "已发布", "form.app.issuance.label");

        private int key;
        private String text;
        private String i18n;

        FormStateEnum(int key, String text, String i18n) {
            this.key = key;
            this.text = text;
            this.i18n   = i18n;
        }

        public int getKey() {
            return this.key;
        }

        /**
         * Uses the localized i18n text when the key is non-blank and the raw label otherwise; all
         * four constants declare an i18n key.
         */
        public String getText() {
        	if(Strings.isNotBlank(i18n)){
        		return ResourceUtil.getString(i18n);
        	}else{
        		return this.text;
        	}
        }

        /**
         * Returns the raw i18n key, unlike FormUseFlagEnum.getI18n, which returns localized text.
         */
        public String getI18n(){
        	return this.i18n;
        }
        public static FormStateEnum getEnumByKey(int key) {
            for (FormStateEnum e : FormStateEnum.values()) {
                if (e.getKey() == key)
                    return e;
            }
            return null;
        }

        /**
         * Compares against the localized text from getText, so matches depend on the current
         * locale.
         */
        public static FormStateEnum getEnumByText(String text) {
            for (FormStateEnum e : FormStateEnum.values()) {
                if (e.getText().equals(text))
                    return e;
            }
            return null;
        }
    }

	/** 表单类型(常量) */
	@SuppressWarnings("rawtypes")
	public enum FormType implements KeyEnum {
		
		// 流程表单
		processesForm(1, "流程表单", "form.base.formtype.templete", ModuleType.collaboration, ModuleType.form, "", null, false),

		// 表单信息管理应用绑定
		manageInfo(2, "信息管理", "form.base.formtype.message", ModuleType.unflowInfo, ModuleType.form, "", null, true),

		// 基础数据
		baseInfo(3, "基础数据", "form.base.formtype.basedata", ModuleType.unflowBasic, ModuleType.form, "", null, true),
		
		// 计划表单
		planForm(4, "计划表单", "", ModuleType.plan, ModuleType.plan,"/WEB-INF/jsp/apps/plan/planFormInterface.js.jsp",null, false);

        /** KEY */
        private int key;

        /** 名称 */
        private String value;

        /** 国际化KEY */
        private String i18n;

        /** 模块对象 */
        private ModuleType moduleType;
        
        /** 在模板编辑页面，初始化完成后执行的js文件 */
        private String initJS;

        /**
         * Holds the second ModuleType argument, which differs from moduleType for the three
         * form-based types and equals it for planForm.
         */
        private ModuleType categoryType;
        
        /** 保存前回调函数 */
        private String preSave;
        
        /** 是否验证数据量 */
        private boolean checkNum;

        /**
         * Stores all eight arguments unchanged; initJS and preSave may be empty or null, and
         * preSave handles both by returning early.
         */
        private FormType(int key, String value, String i18n, ModuleType moduleType, ModuleType categoryType, String initJS, String preSave,boolean checkNum) {
            this.key = key;
            this.value = value;
            this.i18n = i18n;
            this.moduleType = moduleType;
            this.initJS = initJS;
            this.categoryType = categoryType;
            this.preSave = preSave;
            this.checkNum = checkNum;
        }

        /**
         * @see com.rentedex.ctp.common.code.KeyEnum#getKey()
         */
        public int getKey() {
            return key;
        }

        /**
         * @see com.rentedex.ctp.common.code.KeyEnum#getValue()
         */
        public String getValue() {
            // Returns the raw name when the i18n key is blank and the localized text otherwise;
            // planForm, whose i18n key is blank, always returns its stored name.
            return Strings.isBlank(this.i18n) ? this.value : ResourceUtil.getString(this.i18n);
        }

        public String getInitJS() {
            return initJS;
        }

        public ModuleType getModuleType() {
            return moduleType;
        }

        /**
         * Runs an optional callback named by preSave, a fully qualified class name and a method
         * name joined by the last dot, and does nothing when preSave is null or empty.
         */
        public void preSave(FormDataMasterBean data) {
            try {
                if (this.preSave == null || "".equals(this.preSave)) {
                    return;
                }
                // Splits at the last dot, so a value of the form "pkg.Cls.method" gives class name
                // "pkg.Cls" and method name "method".
                String className = this.preSave.substring(0, this.preSave.lastIndexOf("."));
                String methodName = this.preSave.substring(this.preSave.lastIndexOf(".") + 1);
                @SuppressWarnings("unchecked")
                Class<FormType> c = (Class<FormType>) Class.forName(className);
                Method m = c.getMethod(methodName, null);
                m.invoke(c, data);
            } catch (Exception e) {
                // Every exception from class loading, method lookup or invocation is replaced by
                // one RuntimeException with a fixed message, so the original cause is not
                // attached.
                throw new RuntimeException("表单保存前回调,非法反射访问!");
            }
        }
        
        /**
         * Linear scan; keys 1 to 4 map to the four form types and any other key returns null.
         */
        public static FormType getEnumByKey(int key) {
            for (FormType e : FormType.values()) {
                if (e.getKey() == key)
                    return e;
            }
            return null;
        }

        /**
         * Compares against getValue, which may be localized, so the match depends on the locale
         * except for planForm.
         */
        public static FormType getEnumByText(String value) {
            for (FormType e : FormType.values()) {
                if (e.getValue().equals(value))
                    return e;
            }
            return null;
        }
        
        /**
         * Resolves the key first, so an unknown key such as 9 becomes null and the overload below
         * returns false.
         */
        public static boolean canUse(int formType) {
            FormType type = getEnumByKey(formType);
            return canUse(type);
        }

        /**
         * 判断现有插件是否可以显示这个表单应用
         * @param formType
         * @return
         */
        public static boolean canUse(FormType formType) {
            // A null form type, from an unknown key or passed directly, is reported as not usable.
            if(formType == null){
                return false;
            }
            return formType.canUse();
        }

        public static boolean canCreate(int formType) {
            FormType type = getEnumByKey(formType);
            return canCreate(type);
        }

        public static boolean canCreate(FormType formType) {
            // Same null rule as canUse: an unknown type cannot be created.
            if(formType == null){
                return false;
            }
            return formType.canCreate();
        }

        /**
         * manageInfo and baseInfo are usable when either the formBiz or the formBizModify plugin
         * is present; processesForm and planForm always return true.
         */
        public boolean canUse(){
            switch (this){
                case manageInfo:
                case baseInfo: {
                    return AppContext.hasPlugin("formBiz") || AppContext.hasPlugin("formBizModify");
                }
                default:
                    return true;
            }
        }

        /**
         * Stricter than canUse: manageInfo and baseInfo need formBiz itself, so with only
         * formBizModify installed such forms can be used but not created.
         */
        public boolean canCreate(){
            switch (this){
                case manageInfo:
                case baseInfo: {
                    return AppContext.hasPlugin("formBiz");
                }
                default:
                    return true;
            }
        }

		public ModuleType getCategoryType() {
			return categoryType;
		}

		public boolean isCheckNum() {
			return checkNum;
		}

		public void setCheckNum(boolean checkNum) {
			this.checkNum = checkNum;
		}
    }

    /**
     * 表单启用标记 (Stop=0,Use=1,PrepareForm=2,SystemDisabled=3,SystemDisabledDisabled=4)
     * 
     */
    public static enum FormUseFlagEnum {
        /**
         * Keys 0 to 4; the last three constants share one i18n key, so their localized text is the
         * same.
         */
        disabled(0, "停用", "form.stop.label"),
        enabled(1, "启用", "form.enable.label"),
        prepareForm(2, "系统预制表单", "form.prepare.label"),
        systemDisabled(3, "系统停用表单", "form.prepare.label"),
        systemDisabledDisabled(4, "系统停用停用表单", "form.prepare.label");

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

        /**
         * Localized text when the i18n key is non-blank, otherwise the raw label; all five
         * constants declare a key.
         */
        public String getText() {
        	if(Strings.isNotBlank(i18n)){
        		return ResourceUtil.getString(i18n);
        	}else{
        		return this.text;
        	}
        }

        /**
         * Returns the localized text for the stored key, not the key itself, unlike
         * FormStateEnum.getI18n.
         */
        public String getI18n(){
        	return ResourceUtil.getString(this.i18n);
        }
        
        public static FormUseFlagEnum getEnumByKey(int key) {
            for (FormUseFlagEnum e : FormUseFlagEnum.values()) {
                if (e.getKey() == key)
                    return e;
            }
            return null;
        }

        /**
         * Compares against localized text, and because prepareForm, systemDisabled and
         * systemDisabledDisabled share one i18n key, that text resolves to prepareForm, the first
         * declared.
         */
        public static FormUseFlagEnum getEnumByText(String text) {
            for (FormUseFlagEnum e : FormUseFlagEnum.values()) {
                if (e.getText().equals(text))
                    return e;
            }
            return null;
        }
    }

    /** 表单格式类型 */
    public static enum FormatType {

        /**
         * Keys 0 to 7; the third argument is a starting HTML option list that getText replaces
         * with localized markup for keys 1, 2, 3, 5, 6 and 7.
         */
        FORMAT4DEFAULT(0, "默认格式", ""),// 默认格式

        FORMAT4DECIMALOPTION(1, "数字显示格式",
                "<option value=\"\"></option>" +
                        "<option value=\"##,###,###0\">千分位</option><option value=\"%\">百分号</option><option value=\"dd-hh-mm\">×天×时×分</option><option value=\"dd\">×天</option><option value=\"wdd\">×天(工作日)</option><option value=\"work-dd-hh-mm\">×天×时×分(工作日)</option>"),

        FORMAT4FLOWDEALOPTION(2, "流程处理意见格式",
                "<option value=\"1\">有落款姓名日期时间</option>" +
                        "<option value=\"2\">有落款部门姓名日期时间</option>" +
                        "<option value=\"3\">无落款</option>"),

        FORMAT4OUTWRITEOPTION(3, "外部写入格式",
                "<option value=\"\"></option>" +
                        "<option value=\"text\">文本</option>" +
                        "<option value=\"checkbox\">复选按钮</option>" +
                        "<option value=\"select\">枚举</option>" +
                        "<option value=\"textarea\">文本域</option>" +
                        "<option value=\"member\">人员</option>" +
                        "<option value=\"account\">单位</option>" +
                        "<option value=\"department\">部门</option>" +
                        "<option value=\"post\">岗位</option>" +
                        "<option value=\"level\">职务级别</option>" +
                        "<option value=\"multimember\">多人</option>" +
                        "<option value=\"multiaccount\">多单位</option>" +
                        "<option value=\"multidepartment\">多部门</option>" +
                        "<option value=\"multipost\">多岗位</option>" +
                        "<option value=\"multilevel\">多职务级别</option>" +
                        "<option value=\"attachment\">附件</option>" +
                        "<option value=\"image\">图片</option>" +
                        "<option value=\"document\">关联文档</option>" +
                        "<option value=\"project\">关联项目</option>" +
                        "<option value=\"flowTitle\">流程名称</option>"),

        FORMAT4TIMESTAMPOPTION(4, "日期显示格式",
                "<option value=\"\"></option>" +
                        "<option value=\"yyyy-mm-dd-china\" title=\"中文写的某年某月某日\">中文写的某年某月某日</option>" +
                        "<option value=\"yyyy-mm-china\" title=\"中文写的某年某月\">中文写的某年某月</option>" +
                        "<option value=\"mm-dd-china\" title=\"中文写的某月某日\">中文写的某月某日</option>" +
                        "<option value=\"yyyy-mm-dd-number\" title=\"阿拉伯数字写的某年某月某日\">阿拉伯数字写的某年某月某日</option>" +
                        "<option value=\"yyyy-mm-number\" title=\"阿拉伯数字写的某年某月\">阿拉伯数字写的某年某月</option>" +
                        "<option value=\"mm-dd-number\" title=\"阿拉伯数字写的某月某日\">阿拉伯数字写的某月某日</option>" +
                        "<option value=\"day_of_week\" title=\"转换出的星期几\">转换出的星期几</option>"),

        FORMAT4IMAGEENUMOPTION(5, "图片枚举显示格式",
                "<option value=\"name4image\">选择名称显示图</option><option value=\"image4image\">选择图显示图</option><option value=\"name4name\">选择名称显示名称</option>"),

        FORMAT4IMAGEENUMFORMULAOPTION(6, "图片枚举计算显示格式",
                "<option value=\"disimage\">显示图片</option><option value=\"disname\">显示名称</option>"),

        FORMAT4URLPAGE(7, "URL页面", "<option value=\"\"></option><option value=\"urlPage\">URL页面</option>");

        private int key;
        private String name;
        private String text;

        /**
         * n becomes the name and t the starting option HTML held in text.
         */
        FormatType(int key, String n, String t) {
            this.key = key;
            this.name = n;
            this.text = t;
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

        /**
         * Rebuilds the option HTML for most keys on each call and stores it in the shared text
         * field before returning it, so the result follows the current locale and any installed
         * plugins.
         */
        public String getText() {
            switch (this.key) {
                // Key 1 gives a blank option followed by the thousands separator, percent,
                // day-hour-minute, working day-hour-minute, day and working-day formats, each with
                // a localized label and title.
                case 1:
                    this.text = "<option value=\"\"></option><option value=\"##,###,###0\" title=\"" + ResourceUtil.getString("form.input.format.qianfen.label") + "\">" + ResourceUtil.getString("form.input.format.qianfen.label") + "</option>"
                            + "<option value=\"" + "%" + "\" title=\"" + ResourceUtil.getString("form.input.format.baifenhao.label") + "\">" + ResourceUtil.getString("form.input.format.baifenhao.label") + "</option><option value=\"" + "dd-hh-mm" + "\"  title=\"" + ResourceUtil.getString("form.format.dayhourminute") + "\">" + ResourceUtil.getString("form.format.dayhourminute") + "</option>"
                            + "<option value=\"" + "work-dd-hh-mm" + "\"  title=\"" + ResourceUtil.getString("form.format.work.dayhourminute") + "\">" + ResourceUtil.getString("form.format.work.dayhourminute") + "</option>"
                            + "<option value=\"" + "dd" + "\" title=\"" + ResourceUtil.getString("form.compute.day.label") + "\">×" + ResourceUtil.getString("form.compute.day.label") + "</option>"
                            + "<option value=\"" + "wdd" + "\" title=\"" + ResourceUtil.getString("form.compute.workday.label") + "\">×" + ResourceUtil.getString("form.compute.workday.label") + "</option>";
                    break;
                case 2:
                    // Key 2 takes its options from WorkFlowDealOpitionType, one option per opinion
                    // format.
                    this.text = WorkFlowDealOpitionType.getFormatTypeStr();
                    break;
                case 3:
                    // Key 3 builds the external write input types in order, starting with a blank
                    // option; some entries are added only when their control or plugin is
                    // available.
                    StringBuilder sb = new StringBuilder();
                    sb.append("<option value=\"\"></option>");
                    sb.append("<option value=\"text\" title=\"").append(ResourceUtil.getString("form.input.varchar.label")).append("\" >").append(ResourceUtil.getString("form.input.varchar.label")).append("</option>");
                    sb.append("<option value=\"checkbox\" title=\"").append(ResourceUtil.getString("form.bind.checkbox.label")).append("\" >").append(ResourceUtil.getString("form.bind.checkbox.label")).append("</option>");
                    sb.append("<option value=\"select\" title=\"").append(ResourceUtil.getString("form.formenum.enums")).append("\" >").append(ResourceUtil.getString("form.formenum.enums")).append("</option>");
                    sb.append("<option value=\"textarea\" title=\"").append(ResourceUtil.getString("form.input.inputtype.textarea.label")).append("\" >").append(ResourceUtil.getString("form.input.inputtype.textarea.label")).append("</option>");
                    sb.append("<option value=\"member\" title=\"").append(ResourceUtil.getString("import.type.member")).append("\" >").append(ResourceUtil.getString("import.type.member")).append("</option>");

                    // The single account option appears only when the account control reports
                    // itself usable.
                    if (FormFieldComEnum.EXTEND_ACCOUNT.canUse()) {
                        sb.append("<option value=\"account\"  title=\"").append(ResourceUtil.getString("import.type.account")).append("\" >").append(ResourceUtil.getString("import.type.account")).append("</option>");
                    }
                    sb.append("<option value=\"department\" title=\"").append(ResourceUtil.getString("form.bind.department.label")).append("\" >").append(ResourceUtil.getString("form.bind.department.label")).append("</option>");
                    sb.append("<option value=\"post\" title=\"").append(ResourceUtil.getString("form.bind.post.label")).append("\" >").append(ResourceUtil.getString("form.bind.post.label")).append("</option>");
                    sb.append("<option value=\"level\" title=\"").append(ResourceUtil.getString("form.bind.dutylevel.label")).append("\" >").append(ResourceUtil.getString("form.bind.dutylevel.label")).append("</option>");
                    // The multi-select options need the formAdvanced plugin, and multiaccount
                    // additionally needs the multi-account control to be usable.
                    if (AppContext.hasPlugin("formAdvanced")) {//多选控件，需要formAdvanced插件才展示
                        sb.append("<option value=\"multimember\" title=\"").append(ResourceUtil.getString("form.bind.multimember.label")).append("\" >").append(ResourceUtil.getString("form.bind.multimember.label")).append("</option>");
                        if (FormFieldComEnum.EXTEND_MULTI_ACCOUNT.canUse()) {
                            sb.append("<option value=\"multiaccount\" title=\"").append(ResourceUtil.getString("form.bind.multiaccount.label")).append("\" >").append(ResourceUtil.getString("form.bind.multiaccount.label")).append("</option>");
                        }
                        sb.append("<option value=\"multidepartment\" title=\"").append(ResourceUtil.getString("form.bind.multidepartment.label")).append("\" >").append(ResourceUtil.getString("form.bind.multidepartment.label")).append("</option>");
                        sb.append("<option value=\"multipost\" title=\"").append(ResourceUtil.getString("form.bind.multipost.label")).append("\" >").append(ResourceUtil.getString("form.bind.multipost.label")).append("</option>");
                        sb.append("<option value=\"multilevel\" title=\"").append(ResourceUtil.getString("form.bind.multilevel.label")).append("\" >").append(ResourceUtil.getString("form.bind.multilevel.label")).append("</option>");
                    }
                    sb.append("<option value=\"project\"  title=\"").append(ResourceUtil.getString("form.base.relationProject.title")).append("\" >").append(ResourceUtil.getString("form.base.relationProject.title")).append("</option>");
                    sb.append("<option value=\"attachment\" title=\"").append(ResourceUtil.getString("common.attachment.label")).append("\" >").append(ResourceUtil.getString("common.attachment.label")).append("</option>");
                    sb.append("<option value=\"image\" title=\"").append(ResourceUtil.getString("imagenews.picture.label")).append("\" >").append(ResourceUtil.getString("imagenews.picture.label")).append("</option>");
                    sb.append("<option value=\"document\" title=\"").append(ResourceUtil.getString("form.input.extend.document.label")).append("\" >").append(ResourceUtil.getString("form.input.extend.document.label")).append("</option>");
                    // The map marker option is added only when the map control is usable; it does
                    // not appear in the starting option list given in the constructor.
                    if (FormFieldComEnum.MAP_MARKED.canUse()) {//地图控件可用时才展示
                        sb.append("<option value=\"mapmarked\" title=\"").append(ResourceUtil.getString("form.input.map.mapmarked.label")).append("\" >").append(ResourceUtil.getString("form.input.map.mapmarked.label")).append("</option>");
                    }
					sb.append("<option value=\"flowTitle\" title=\"").append(ResourceUtil.getString("form.relation.member.attr.flowname.label")).append("\" >").append(ResourceUtil.getString("form.relation.member.attr.flowname.label")).append("</option>");
                    this.text = sb.toString();
                    break;
                case 5:
                    this.text = "<option value=\"name4image\" title=\"" + ResourceUtil.getString("form.enum.type.name4image.label") + "\" >" + ResourceUtil.getString("form.enum.type.name4image.label") + "</option>"
                            + "<option value=\"" + "image4image" + "\" title=\"" + ResourceUtil.getString("form.enum.type.image4image.label") + "\" >" + ResourceUtil.getString("form.enum.type.image4image.label") + "</option>"
                            + "<option value=\"" + "name4name" + "\" title=\"" + ResourceUtil.getString("form.enum.type.name4name.label") + "\" >" + ResourceUtil.getString("form.enum.type.name4name.label") + "</option>";
                    break;
                case 6:
                    this.text = "<option value=\"disimage\" title=\"" + ResourceUtil.getString("form.enum.show.image.label") + "\" >" + ResourceUtil.getString("form.enum.show.image.label") + "</option>"
                            + "<option value=\"" + "disname" + "\" title=\"" + ResourceUtil.getString("form.enum.show.name.label") + "\" >" + ResourceUtil.getString("form.enum.show.name.label") + "</option>";
                    break;
                case 7:
                    this.text = "<option value=\"\"></option><option value=\"urlPage\" title=\"" + ResourceUtil.getString("form.input.format.urlpage.label") + "\" >" + ResourceUtil.getString("form.input.format.urlpage.label") + "</option>";
                    break;
                // Keys 0 and 4 fall through here, so FORMAT4DEFAULT and FORMAT4TIMESTAMPOPTION
                // return the text set by the constructor or by setText, unlocalized.
                default:
                    break;
            }

            return text;
        }

        /**
         * For keys 1, 2, 3, 5, 6 and 7 the next getText call replaces whatever is set here; only
         * keys 0 and 4 keep it.
         */
        public void setText(String text) {
            this.text = text;
        }
    }

    /** 数值计算函数条件逻辑 */
    public static enum FormulaConditionLogic {

        /**
         * ELSEIF's key is "elseif" while its text is "else if", so key and text lookups take
         * different strings.
         */
        IF("if", "if"),// if
        ELSEIF("elseif", "else if"),//else if
        ELSE("else", "else");//else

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

        /**
         * Case-sensitive scan; "elseif" returns ELSEIF and "else if" returns null.
         */
        public static FormulaConditionLogic getFormulaConditionLogicEnumByKey(String key) {
            for(FormulaConditionLogic e : FormulaConditionLogic.values()) {
                if (e.getKey().equals(key))
                    return e;
            }
            return null;
        }

        /**
         * Matches the text, so "else if" returns ELSEIF; for IF and ELSE key and text are the
         * same.
         */
        public static FormulaConditionLogic getFormulaConditionLogicEnumByText(String text) {
            for(FormulaConditionLogic e : FormulaConditionLogic.values()) {
                if (e.getText().equals(text))
                    return e;
            }
            return null;
        }
    }

    /** 数值计算函数条件类型 */
    public static enum FormulaConditionType {

        /**
         * Keys 1 to 3 mark a condition as a calculation, a permission or a check; there is no
         * lookup method.
         */
        FORM_CACULATE(1, "计算式"),//计算式
        FORM_AUTHORITY(2, "权限"),//权限
        FORM_CHECK(3, "校验");//校验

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

        FormulaConditionType(int key, String text) {
            this.key = key;
            this.text = text;
        }
    }

    /**
     * 表单单据是否归档或封存 (UnFinished=0,Finished=1,Terminate=3)
     * 
     */
    public static enum FromDataFinishedFlagEnum {
        /**
         * Keys are 0, 1 and 3, as the type's own comment lists; there is no constant with key 2.
         */
        END_NO(0, "未结束"),//未结束
        END_YES(1, "已结束"),//已结束
        STOP(3, "终止");//终止

        private int key;
        private String text;

        FromDataFinishedFlagEnum(int key, String text) {
            this.key = key;
            this.text = text;
        }

        /**
         * Compares the key field directly; for example 3 returns STOP and 2 returns null.
         */
        public static FromDataFinishedFlagEnum getFlowStateByKey(int key) {
            for (FromDataFinishedFlagEnum fs : FromDataFinishedFlagEnum.values()) {
                if (fs.key == key) {
                    return fs;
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

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }
    }

    public enum ImportExcelType {
        /**
         * SKIP is "0" and COVER is "1"; keys are strings, so callers compare getKey() with equals.
         */
        SKIP("0"), COVER("1");
        private String key = "";

        public String getKey() {
            return this.key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        ImportExcelType(String key) {
            this.key = key;
        }
    }

    /** 组件分类 */
    public static enum InputTypeCategory {

        /**
         * Each category has a lowercase key, a raw label and an i18n key; getText prefers the
         * localized text.
         */
        BASE("base", "基础控件", "form.input.inputtypecatg.base"),// 基础控件
        ORG("org", "组织控件", "form.input.inputtypecatg.org"),// 组织控件
        RELATION("relation", "关联控件", "form.input.inputtypecatg.relation"),// 关联控件
        EXTEND("extend", "扩展控件", "form.input.inputtypecatg.extend"),// 扩展控件
        MAP("map", "地图位置控件", "form.input.inputtypecatg.map"),// 地图位置控件
        CUSTOM("custom", "自定义控件", "form.input.inputtypecatg.custom");// 自定义控件

        private String key;
        private String text;
        private String i18n;

        /**
         * Stores i18n through its setter, so a later setI18n call changes what getText returns for
         * that constant.
         */
        InputTypeCategory(String key, String text, String i18n) {
            this.setI18n(i18n);
            this.key = key;
            this.text = text;
        }

        public String getKey() {
            return this.key;
        }

        /**
         * Falls back to the raw label only when the i18n key is blank; every constant declares
         * one.
         */
        public String getText() {
            return Strings.isBlank(this.i18n) ? this.text : ResourceUtil.getString(this.getI18n());
        }

        public static InputTypeCategory getEnumByKey(String key) {
            for (InputTypeCategory e : InputTypeCategory.values()) {
                if (e.getKey().equals(key))
                    return e;
            }
            return null;
        }

        /**
         * Compares localized text, so the result depends on the current locale.
         */
        public static InputTypeCategory getEnumByText(String text) {
            for (InputTypeCategory e : InputTypeCategory.values()) {
                if (e.getText().equals(text))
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
     * 地图围栏字段配置，布局类型
     * 
     */
    public static enum LayoutType {
        /**
         * MENU is "1" and PORTAL is "2"; keys are strings.
         */
        MENU("1", "工作区"), PORTAL("2", "栏目");
        private String key;
        private String text;

        public String getKey() {
            return key;
        }
        public String getText() {
            return text;
        }

        LayoutType(String key, String text) {
            this.key = key;
            this.text = text;
        }

        /**
         * Returns the constant, not its text, despite the name; the stored key is the receiver of
         * equals, so a null key returns null.
         */
        public static LayoutType getTextByKey(String key) {
            for (LayoutType fs : LayoutType.values()) {
                if (fs.key.equals(key)) {
                    return fs;
                }
            }
            return null;
        }
    }

    /**
     * 关联项目里关联表单特有的  联动方式
     */
    public enum LinkOpenType {
        /**
         * Keys "0" to "2" are strings; there is no lookup method.
         */
        OPEN("0"),HREF("1"),FUNCTION("2");
        private String key;
        LinkOpenType(String key){
            this.key=key;
        }
        public String getKey() {
            return key;
        }
    }

    /**
     * 关联项目里关联表单特有的  展示方式
     */
    public enum LinkShowType {
        /**
         * VIEW is 0 and LIST is 1 as ints.
         */
        VIEW(0),LIST(1);

        private int key;
        LinkShowType(int key){
            this.key=key;
        }

        public int getKey() {
            return key;
        }
    }
    
    /**
     * 主表固定字段
     * 
     */
    public static enum MasterTableField {
    	
    	/**
    	 * Each constant carries its column key, raw label, i18n key, an XML template and the field
    	 * type key and input type key used to build its field bean.
    	 */
    	id("id", "ID", "ID",
				"<Field id=\"@UUId@\" name=\"id\" display=\"id\" fieldtype=\"long\" fieldlength=\"20\" is_null=\"true\" is_primary=\"true\" classname=\"\"/>",
				FieldType.VARCHAR.getKey(), FormFieldComEnum.TEXT.getKey()),
		state("state", "审核状态", "form.formula.engin.audit.status.label",
				"<Field id=\"@UUId@\" name=\"state\" display=\"审核状态\" fieldtype=\"int\" fieldlength=\"10\" is_null=\"true\" is_primary=\"false\" classname=\"\"/> ", 
				FieldType.DECIMAL.getKey(), FormFieldComEnum.TEXT.getKey()),    	
    	start_member_id("start_member_id", "创建人", "form.log.creator",
				"<Field id=\"@UUId@\" name=\"start_member_id\" display=\"发起人\" fieldtype=\"long\" fieldlength=\"20\" is_null=\"true\" is_primary=\"false\" classname=\"\"/>", 
				FieldType.VARCHAR.getKey(), FormFieldComEnum.EXTEND_MEMBER.getKey()),
    	start_date("start_date", "创建时间", "form.log.createtime",
				"<Field id=\"@UUId@\" name=\"start_date\" display=\"发起时间\" fieldtype=\"DATETIME\" fieldlength=\"\" is_null=\"true\" is_primary=\"false\" classname=\"\"/>", 
				FieldType.DATETIME.getKey(), FormFieldComEnum.EXTEND_DATETIME.getKey()),
    	approve_member_id("approve_member_id", "审核人", "form.system.approve.member.field.label",
				"<Field id=\"@UUId@\" name=\"approve_member_id\" display=\"审核人\" fieldtype=\"long\" fieldlength=\"20\" is_null=\"true\" is_primary=\"false\" classname=\"\"/>", 
				FieldType.VARCHAR.getKey(), FormFieldComEnum.EXTEND_MEMBER.getKey()),
		approve_date("approve_date", "审核时间", "form.system.approve.time.field.label",
				"<Field id=\"@UUId@\" name=\"approve_date\" display=\"审核时间\" fieldtype=\"DATETIME\" fieldlength=\"\" is_null=\"true\" is_primary=\"false\" classname=\"\"/>", 
				FieldType.DATETIME.getKey(), FormFieldComEnum.EXTEND_DATETIME.getKey()),
    	finishedflag("finishedflag", "流程状态", "formquery_sheetfinished.label",
				"<Field id=\"@UUId@\" name=\"finishedflag\" display=\"流程状态\" fieldtype=\"int\" fieldlength=\"10\" is_null=\"true\" is_primary=\"false\" classname=\"\"/>", 
				FieldType.DECIMAL.getKey(), FormFieldComEnum.TEXT.getKey()),
		ratifyflag("ratifyflag", "核定状态", "form.query.sheetapproved.label",
				"<Field id=\"@UUId@\" name=\"ratifyflag\" display=\"核定状态\" fieldtype=\"int\" fieldlength=\"10\" is_null=\"true\" is_primary=\"false\" classname=\"\"/>", 
				FieldType.DECIMAL.getKey(), FormFieldComEnum.TEXT.getKey()),
		ratify_member_id("ratify_member_id","核定人","form.system.ratify.member.field.label",
				"<Field id=\"@UUId@\" name=\"ratify_member_id\" display=\"核定人\" fieldtype=\"long\" fieldlength=\"20\" is_null=\"true\" is_primary=\"false\" classname=\"\"/>",
				FieldType.VARCHAR.getKey(),FormFieldComEnum.EXTEND_MEMBER.getKey()),
		ratify_date("ratify_date","核定时间","form.system.ratify.time.field.label",
				"<Field id=\"@UUId@\" name=\"ratify_date\" display=\"核定时间\" fieldtype=\"DATETIME\" fieldlength=\"\" is_null=\"true\" is_primary=\"false\" classname=\"\"/>",
				FieldType.DATETIME.getKey(),FormFieldComEnum.EXTEND_DATETIME.getKey()),
    	/**
    	 * sort, modify_member_id and modify_date carry an empty XML template, so getXml has
    	 * nothing to substitute for them.
    	 */
    	sort("sort", "排序号", "form.formenum.sortnumber",
				"", FieldType.DECIMAL.getKey(), FormFieldComEnum.TEXT.getKey()),    	
		modify_member_id("modify_member_id","修改人","common.workflow.modifyBy",
				"",FieldType.VARCHAR.getKey(),FormFieldComEnum.EXTEND_MEMBER.getKey()),
		modify_date("modify_date","修改时间","form.base.modifytime",
				"",FieldType.DATETIME.getKey(),FormFieldComEnum.EXTEND_DATETIME.getKey())
		;
		
		/**
		 * Every occurrence of this placeholder in the XML template is swapped for a new id by
		 * getXml.
		 */
		private String str = "@UUId@";//占位符，随机数

		private String key;
		private String text;
		private String i18n;
		private String xml;
		private FormFieldBean fieldBean;
		
		/**
		 * Runs once per constant when the enum class initializes; it builds the single
		 * FormFieldBean the constant keeps, named by key and displayed with getText at that
		 * moment.
		 */
		private MasterTableField(String key, String text, String i18n, String xml, String fieldType, String inputType) {
			this.key = key;
			this.text = text;
			this.i18n = i18n;
			this.xml = xml;
			// Because getText is called here, ResourceUtil is consulted during enum
			// initialization, and the stored display reflects the locale at that time until
			// getFormFieldBean refreshes it.
			this.fieldBean = new FormFieldBean(this.getKey(), this.getText(), fieldType, inputType);
			// Every master field bean is marked as owned by the formmain table, which is
			// TableType.MASTER's table suffix name.
			this.fieldBean.setOwnerTableName("formmain");
		}
		
		/**
		 * 获取xml
		 * : 随机产生UUID
		 */
		public String getXml() {
			// Each call draws one new id and uses it for every placeholder in the template, so two
			// calls give XML with different ids.
			return xml.replace(str, UUIDLong.longUUID()+"");
		}

		public String getKey() {
			return key;
		}

		public String getI18n() {
			return i18n;
		}

		public String getText() {
			// Localized text when the i18n key is non-blank, otherwise the raw label; every
			// constant declares a key.
			if (Strings.isNotBlank(i18n)) {
				return ResourceUtil.getString(i18n);
			} else {
				return text;
			}
		}
		
		/**
		 * Returns the same bean instance on every call after refreshing its display with the
		 * current localized text, so changes one caller makes to it are seen by all others.
		 */
		public FormFieldBean getFormFieldBean(){
			this.fieldBean.setDisplay(this.getText());
			return this.fieldBean;
		}
		
		/**
		 * Case-sensitive scan of column keys; for example "ratifyflag" returns ratifyflag and
		 * "RATIFYFLAG" returns null.
		 */
		public static MasterTableField getEnumByKey(String key) {
			for (MasterTableField e : MasterTableField.values()) {
				if (e.getKey().equals(key)) {
					return e;
				}
			}
			return null;
		}

		/**
		 * Compares against localized text, so a match depends on the current locale.
		 */
		public static MasterTableField getEnumByText(String text) {
			for (MasterTableField e : MasterTableField.values()) {
				if (e.getText().equals(text)) {
					return e;
				}
			}
			return null;
		}

		/**
		 * Returns a new array of the 13 column keys in declaration order, from "id" to
		 * "modify_date".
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
		 * Appends a comma after every key, so the string ends with "modify_date," including the
		 * trailing comma.
		 */
		public static String getKeysString() {
			StringBuilder sb = new StringBuilder();
			MasterTableField[] mtfAry = MasterTableField.values();
			for (int k = 0; k < mtfAry.length; k++) {
				sb.append(mtfAry[k].getKey()).append(",");
			}
			return sb.toString();
		}

    }

    /** 报表-选择历史数据-table模块类型枚举 */
    public static enum ModuleTypeForUserField {

        /**
         * QUERY has key "query" and REPORT has key "report"; there is no lookup method.
         */
        QUERY("query", "查询"),// 查询
        REPORT("report", "统计");// 统计

        private String key;
        private String text;

        /**
         * Fills both fields through the public setters, which stay available to change the shared
         * constant later.
         */
        ModuleTypeForUserField(String key, String n) {
            this.setKey(key);
            this.setText(n);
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
     * 表单预制标记
     */
    public static enum PrepareFlag {
        /**
         * Keys are the strings "0" to "2": redo the preset, already preset, and not a preset form.
         */
        PREPAREREPEAT("0", "重新预制"),
        PREPARED("1", "已预制"),
        NOTPREPARE("2", "非预制类表单");


        private String key;
        private String text;

        PrepareFlag(String k, String n) {
            this.setKey(k);
            this.setText(n);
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

    public static enum RelationDataCreatType {
        /**
         * formRelaton is 1 and writeBack is 2; both have lookups below.
         */
        formRelaton(1, "表单关联"), writeBack(2, "回写");

        private int key;
        private String text;

        RelationDataCreatType(int key, String text) {
            this.key = key;
            this.text = text;
        }

        public int getKey() {
            return key;
        }

        public String getText() {
            return text;
        }

        /**
         * Linear scan; any key other than 1 or 2 returns null.
         */
        public static RelationDataCreatType getEnumByKey(int key) {
            for (RelationDataCreatType e : RelationDataCreatType.values()) {
                if (e.getKey() == key)
                    return e;
            }
            return null;
        }

        public static RelationDataCreatType getEnumByText(String text) {
            for (RelationDataCreatType e : RelationDataCreatType.values()) {
                if (e.getText().equals(text))
                    return e;
            }
            return null;
        }
    }

    public static enum RelationType {
        /**
         * Keys are lowercase words; DEE's key is "dee" while TriggerType.DEE uses "taskDEE".
         */
        SELECT("select", "多级枚举"), PEOPLE("people", "选择人员"), FORM("form", "选择关联表单"), DEE("dee", "选择dee任务");

        private String key;
        private String text;

        RelationType(String key, String text) {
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
         * Case-sensitive scan; "form" returns FORM and "Form" returns null.
         */
        public static RelationType getEnumByKey(String key) {
            for (RelationType e : RelationType.values()) {
                if (e.getKey().equals(key))
                    return e;
            }
            return null;
        }

        public static RelationType getEnumByText(String text) {
            for (RelationType e : RelationType.values()) {
                if (e.getText().equals(text))
                    return e;
            }
            return null;
        }
    }

    /**
     * 表单流水号重置规则 0无  1年 2月 3日
     */
    public static enum SerialNumberResetRule {

        /**
         * Keys "0" to "3" map to no reset, yearly, monthly and daily reset, matching the type's
         * own comment.
         */
        NoRule("0", "无"),
        Year("1", "年"),
        Month("2", "月"),
        Day("3", "日");

        private String key;
        private String text;

        SerialNumberResetRule(String n, String v) {
            this.setKey(n);
            this.setText(v);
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

        /**
         * String comparison, so "1" returns Year while the int 1 must be turned into a string
         * first.
         */
        public static SerialNumberResetRule getSerialNumberResetRuleByKey(String key) {
            for (SerialNumberResetRule e : SerialNumberResetRule.values()) {
                if (e.getKey().equals(key)) return e;
            }
            return null;
        }

        public static SerialNumberResetRule getSerialNumberResetRuleByText(String text) {
            for (SerialNumberResetRule e : SerialNumberResetRule.values()) {
                if (e.getText().equals(text)) return e;
            }
            return null;
        }

    }

    /**
     * 流水号状态枚举
     */
    public static enum SerialNumberState {

        /**
         * YES is 1 and NO is 2; there is no constant with key 0.
         */
        YES(1, "已使用"),
        NO(2, "未使用");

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

        SerialNumberState(int k, String t) {
            this.key = k;
            this.text = t;
        }

        /**
         * Linear scan; any key other than 1 or 2 returns null.
         */
        public static SerialNumberState getSerialNumberStateByKey(int key) {
            for (SerialNumberState e : SerialNumberState.values()) {
                if (e.getKey() == key) return e;
            }
            return null;
        }

        public static SerialNumberState getSerialNumberStateByText(String text) {
            for (SerialNumberState e : SerialNumberState.values()) {
                if (e.getText().equals(text)) return e;
            }
            return null;
        }

    }

    /**
     * 年份显示规则
     */
    public static enum SerialNumberYearRule {
        /**
         * Uses the same "0" to "3" keys as SerialNumberResetRule, but here they select how much of
         * the date is shown.
         */
        NoRule("0", "无"),
        Year("1", "年"),
        YearMonth("2", "年月"),
        YearMonthDay("3", "年月日");

        private String key;
        private String text;

        SerialNumberYearRule(String n, String v) {
            this.setKey(n);
            this.setText(v);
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

        /**
         * String scan; for example "3" returns YearMonthDay.
         */
        public static SerialNumberYearRule getSerialNumberYearRuleByKey(String key) {
            for (SerialNumberYearRule e : SerialNumberYearRule.values()) {
                if (e.getKey().equals(key)) return e;
            }
            return null;
        }

        public static SerialNumberYearRule getSerialNumberYearRuleByText(String text) {
            for (SerialNumberYearRule e : SerialNumberYearRule.values()) {
                if (e.getText().equals(text)) return e;
            }
            return null;
        }
    }

    /** 来源类型枚举、用于生成表单二维码  需要在导入功能时使用*/
    public static enum SourceType {

        /** 表单流程*/
        SOURCE_TYPE_FLOWTEMPLATE (1, "表单流程", "common_second_0.png", true, "bizconfig.formflow.label"),
        /** 信息管理 */
        SOURCE_TYPE_INFOMANAGE(2, "信息管理", "common_second_0.png", true, "menu.appform.label"),
        /** 基础数据 */
        SOURCE_TYPE_BASEDATA(3, "基础数据", "common_second_0.png", true, "menu.basedata.label"),
        /** 表单查询 */
        SOURCE_TYPE_QUERY(4, "表单查询", "common_second_3.png", true, "menu.formquery.label"),
        /** 表单统计 */
        SOURCE_TYPE_REPORT(5, "表单统计", "common_second_4.png", true, "menu.formstat.label"),
        /** 文档中心 */
        SOURCE_TYPE_DOCUMENT(6, "文档中心", "common_second_1.png", false, "doc.center.lable"),
        /** 单位公告 */
        SOURCE_TYPE_ADMIN_BUL(7, "单位公告", "common_second_2.png", false, "system.menuname.CultureConstruction"),
        /** 单位新闻 */
        SOURCE_TYPE_ADMIN_NEWS(8, "单位新闻", "common_second_2.png", false, "system.menuname.CultureConstruction"),
        /** 单位讨论 */
        SOURCE_TYPE_ADMIN_BBS(9, "单位讨论", "common_second_2.png", false, "system.menuname.CultureConstruction"),
        /** 单位调查 */
        SOURCE_TYPE_ADMIN_INQUIRY(10, "单位调查", "common_second_2.png", false, "system.menuname.CultureConstruction"),
        /** 集团公告 */
        SOURCE_TYPE_GROUP_BUL(11, "集团公告", "common_second_2.png", false, "system.menuname.CultureConstruction"),
        /** 集团新闻 */
        SOURCE_TYPE_GROUP_NEWS(12, "集团新闻", "common_second_2.png", false, "system.menuname.CultureConstruction"),
        /** 集团讨论 */
        SOURCE_TYPE_GROUP_BBS(13, "集团讨论", "common_second_2.png", false, "system.menuname.CultureConstruction"),
        /** 集团调查 */
        SOURCE_TYPE_GROUP_INQUIRY(14, "集团调查", "common_second_2.png", false, "system.menuname.CultureConstruction"),
        /** 业务分类 */
        SOURCE_TYPE_CATG(15, "业务分类", "common_second_5.png", true, "bizconfig.business.menu.catg"),

        /** ROOT */
        SOURCE_TYPE_ROOT(-1, "ROOT", "common.png", false, ""),
        /** PARENT */
        SOURCE_TYPE_PARENT(0, "PARENT", "common.png", false, ""),
		/** 报表管理 */
		SOURCE_TYPE_SEEYONREPORT(16, "报表管理", "common_second_4.png", false, "seeyonreport.report.template.menu.label"),
		/** 业务导图 */
		SOURCE_TYPE_BIZMAP(17, "业务导图", "common_second_5.png ", true, "form.bizmap.link.tab.formMap.label");

        /**
         * Keys run -1 to 17; needImport marks the source types the import feature handles, and
         * icon names the image shown for the type.
         */
        private int key;
        private String text;
        private String icon;
        private boolean needImport;
        private String i18n;

        /**
         * icon and needImport are set through their public setters, so they can be changed on the
         * shared constant later.
         */
        SourceType(int k, String t, String icon, boolean needImport, String i18n) {
            this.key = k;
            this.text = t;
            this.setIcon(icon);
            this.setNeedImport(needImport);
            this.i18n = i18n;
        }

        public int getKey() {
            return key;
        }

        /**
         * Returns the raw label only for a blank i18n key, as with SOURCE_TYPE_ROOT and
         * SOURCE_TYPE_PARENT; the rest are localized.
         */
        public String getText() {
            return Strings.isBlank(this.i18n) ? this.text : ResourceUtil.getString(this.i18n);
        }

        /**
         * Linear scan; -1 returns SOURCE_TYPE_ROOT, 0 SOURCE_TYPE_PARENT, and 18 returns null.
         */
        public static SourceType getEnumByKey(int key) {
            for (SourceType e : SourceType.values()) {
                if (e.getKey() == key) return e;
            }
            return null;
        }

        /**
         * Compares localized text; the constants 7 to 14 share one i18n key, so that text resolves
         * to SOURCE_TYPE_ADMIN_BUL, the first declared.
         */
        public static SourceType getEnumByText(String text) {
            for (SourceType e : SourceType.values()) {
                if (e.getText().equals(text)) return e;
            }
            return null;
        }

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public boolean isNeedImport() {
            return needImport;
        }

        public void setNeedImport(boolean needImport) {
            this.needImport = needImport;
        }
    }
    
    public static enum SubTableField {
    	
    	/**
    	 * The three fixed columns of a repeating table: its own id, the id of its master row and
    	 * the sort number.
    	 */
    	id("id", "ID"),
		formmain_id("formmain_id", "主表ID"),
		sort("sort", "排序号");
		
		private String key;
		private String text;
		
		private SubTableField(String key, String text) {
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
		 * Case-sensitive scan; "formmain_id" returns formmain_id.
		 */
		public static SubTableField getEnumByKey(String key) {
			for (SubTableField e : SubTableField.values()) {
				if (e.getKey().equals(key))
					return e;
			}
			return null;
		}

		public static SubTableField getEnumByText(String text) {
			for (SubTableField e : SubTableField.values()) {
				if (e.getText().equals(text))
					return e;
			}
			return null;
		}
		
		/**
		 * Returns a new array with the 3 keys in declaration order: id, formmain_id, sort.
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

    public static enum TableType {
    	
    	/**
    	 * The third argument is the table name stem, formmain for the master table and formson for
    	 * repeating tables.
    	 */
    	MASTER("master", "主表", "formmain"),
    	SLAVE("slave", "重复表", "formson");

		private String key;
        private String text;
        private String tableSufName;

		private TableType(String key, String text, String tableSufName) {
			this.key = key;
			this.text = text;
			this.tableSufName = tableSufName;
		}

		public String getKey() {
			return key;
		}

		public String getText() {
			return text;
		}

		/**
		 * Matches "master" or "slave" exactly; any other key returns null.
		 */
		public static TableType getEnumByKey(String key) {
			for (TableType e : TableType.values()) {
				if (e.getKey().equals(key))
					return e;
			}
			return null;
		}

		public static TableType getEnumByText(String text) {
			for (TableType e : TableType.values()) {
				if (e.getText().equals(text))
					return e;
			}
			return null;
		}

		public String getTableSufName() {
			return tableSufName;
		}

		/**
		 * Changes the stem on the shared constant, so every later getTableSufName call in the JVM
		 * returns the new value.
		 */
		public void setTableSufName(String tableSufName) {
			this.tableSufName = tableSufName;
		}

    }

    /** 触发状态 */
    public static enum TriggerState {

        /**
         * TRIGGER is 2 and TRIGGERED is 1, despite TRIGGER coming first; there is no lookup
         * method.
         */
        TRIGGER(2, "未触发"),
        TRIGGERED(1, "已触发");

        private int key;
        private String name;

        TriggerState(int key, String text) {
            this.key = key;
            this.name = text;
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
     * 操作枚举
     *
     */
    public static enum TriggerType {

        /**
         * Each action records which trigger setting group owns it: the plain trigger set, the
         * fill-back set or the linkage set.
         */
        FLOW("flow", "触发流程", FormTriggerBean.TriggerType.triggerSet),
        MESSAGE("message", "触发消息", FormTriggerBean.TriggerType.triggerSet),
        UNFLOW("unflow", "数据存档", FormTriggerBean.TriggerType.triggerSet),
        CALAULATE("calaulate", "触发计算回写", FormTriggerBean.TriggerType.fillBackSet),
        /**
         * DEE's key is "taskDEE", so stored data and getEnumByKey use that string rather than
         * "dee".
         */
        DEE("taskDEE", "触发DEE任务",FormTriggerBean.TriggerType.triggerSet),

        DISTRIBUTION("distribution","分发", FormTriggerBean.TriggerType.LinkageSet),
        Gather("gather","汇总", FormTriggerBean.TriggerType.LinkageSet),
        BILATERAL("bilateral","双向", FormTriggerBean.TriggerType.LinkageSet),
        BILATERAL_GO("bilateralgo","双向去", FormTriggerBean.TriggerType.LinkageSet),
        BILATERAL_BACK("bilateralback","双向回", FormTriggerBean.TriggerType.LinkageSet);

        private String key;
        private String text;
        private FormTriggerBean.TriggerType ownerType;

        TriggerType(String key, String text, FormTriggerBean.TriggerType ownerType){
            this.key = key ;
            this.text = text ;
            this.ownerType = ownerType;
        }

        public String getKey() {
            return key;
        }

        public String getText() {
            return text;
        }
        
        /**
         * Lets callers group actions; for example CALAULATE is the only constant owned by
         * fillBackSet.
         */
        public FormTriggerBean.TriggerType getOwnerType(){
        	return ownerType;
        }

        /**
         * Case-sensitive scan; "bilateralgo" returns BILATERAL_GO, and "taskDEE" returns DEE.
         */
        public static TriggerType getEnumByKey(String key){
            for (TriggerType e : TriggerType.values()) {
                if(e.getKey().equals(key)) return e;
            }
            return null;
        }
        
        public static TriggerType getEnumByText(String text){
            for (TriggerType e : TriggerType.values()) {
                if(e.getText().equals(text)) return e;
            }
            return null;
        }
    }

    public static enum UpdateDataType {
        /**
         * The middle argument is the name used by getTypeByName and the last is the label; the
         * constructor parameter order is key, name, text.
         */
        FORM_FLOW(1,"flow","流程状态"),
        FORM_AUDIT(2,"audit","审核状态"),
        FORM_VOUCH(3,"vouch","核定状态");

        private int key;
        private String text;
        private String name;//名字标识

        /**
         * Parameters are key, name, text, but they are assigned to key, text and name, so the
         * second declaration argument lands in name.
         */
        UpdateDataType(int key, String name, String text){
            this.key = key;
            this.text = text;
            this.name = name;
        }

        /**
         * Matches the name field; for example "audit" returns FORM_AUDIT, and a null name returns
         * null because the stored name is the receiver.
         */
        public static UpdateDataType getTypeByName(String name){
            for (UpdateDataType type : UpdateDataType.values()) {
                if(type.name.equals(name)) return type;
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
    
    /**
     * theme对应路径枚举
     *
     */
    public static enum ViewType {
        /**
         * Keys are the strings "1" to "3"; text holds the path segment for each theme, as the
         * type's own comment describes.
         */
        RentedexForm("1", "seeyonform"),
        Phone("2", "phone"),
        Pad("3", "pad");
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

        ViewType(String key, String text) {
            this.key = key;
            this.text = text;
        }

        /**
         * String scan by key; "2" returns Phone and an unknown key returns null.
         */
        public static ViewType getViewTypeByKey(String key) {
            for(ViewType e : ViewType.values()) {
                if (e.getKey().equals(key))
                    return e;
            }
            return null;
        }

        public static ViewType getViewTypeByText(String text) {
            for(ViewType e : ViewType.values()) {
                if (e.getText().equals(text))
                    return e;
            }
            return null;
        }
    }

	public static enum WorkFlowDealOpitionType {
		/**
		 * Keys are strings of one or two digits; the names are raw labels and the third argument
		 * is the i18n key that getName prefers.
		 */
		ATT_INSCRIBE_NAME_DATATIME("4", "态度意见姓名日期时间",
				"form.format.flowprocessoption.hasattnamedate"), ATT_INSCRIBE_SIGNET_DATATIME(
				"40", "态度意见签名日期时间",
				"form.format.flowprocessoption.hasattsignetdate"), INSCRIBE_NAME_DATETIME(
				"1", "意见姓名日期时间",
				"form.format.flowprocessoption.hasnamedate"), INSCRIBE_SIGNET_DATETIME(
				"10", "意见签名日期时间",
				"form.format.flowprocessoption.hassignetdate"), ATT_INSCRIBE_DEPT_NAME_DATATIME(
				"5", "态度意见部门姓名日期时间",
				"form.format.flowprocessoption.hasattdeptnamedate"), ATT_INSCRIBE_DEPT_SIGNET_DATATIME(
				"50", "态度意见部门签名日期时间",
				"form.format.flowprocessoption.hasattdeptsignetdate"), INSCRIBE_DEPT_NAME_DATETIME(
				"2", "意见部门姓名日期时间",
				"form.format.flowprocessoption.hasdepartnamedate"), INSCRIBE_DEPT_SIGNET_DATETIME(
				"20", "意见部门签名日期时间",
				"form.format.flowprocessoption.hasdepartsignetdate"), ATT_INSCRIBE_DEPT_DATATIME(
				"6", "态度意见部门日期时间",
				"form.format.flowprocessoption.hasattdeptdate"), INSCRIBE_DEPT_DATATIME(
				"7", "意见部门日期时间", "form.format.flowprocessoption.hasdeptdate"), NONE(
				"3", "意见", "form.format.flowprocessoption.nohas");

        private String key;
        private String name;
        private String i18n;

        /**
         * Sets the key through its setter and assigns name and i18n directly; all three can later
         * be changed on the shared constant.
         */
        WorkFlowDealOpitionType(String key, String name, String i18n) {
            this.setKey(key);
            this.name = name;
            this.i18n = i18n;
        }

        /**
         * Exact string match on the key, so "10" returns INSCRIBE_SIGNET_DATETIME while "010"
         * returns null; a null key also returns null.
         */
        public static WorkFlowDealOpitionType getEnumItemByKey(String key) {
            for (WorkFlowDealOpitionType type : WorkFlowDealOpitionType.values()) {
                if (type.key.equals(key)) {
                    return type;
                }
            }
            return null;
        }

		/**
		 * Localized text when the i18n key is non-blank, otherwise the raw label; every constant
		 * declares a key.
		 */
		public String getName() {
			if (Strings.isNotBlank(i18n)) {
				return ResourceUtil.getString(i18n);
			} else {
				return name;
			}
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
		 * Builds one HTML option per constant in declaration order, 11 in all, with no blank
		 * option first; FormatType key 2 returns this string as its option list.
		 */
		public static String getFormatTypeStr() {
			// 流程处理意见格式的option列表
			String result = "";
			for (WorkFlowDealOpitionType entity : WorkFlowDealOpitionType
					.values()) {
				// The value attribute is the key and both the title and the visible label are the
				// localized name, so the first option has value "4".
				result += "<option value=\"" + entity.key + "\" title=\""
						+ entity.getName() + "\">" + entity.getName()
						+ "</option>";
			}
			return result;
		}
	}
}
