/*
 * Collects the fixed vocabularies of the CAP4 form module as nested enums: button, form, table,
 * field and authorization kinds, data and publication states, menu and source categories, log
 * operation codes, opinion display formats and image resources. Most enums pair a stored key (an
 * int or a string) with a Chinese label. Many also carry a resource key that ResourceUtil resolves
 * for the current locale. Static lookups scan values() in declaration order and return the first
 * match or null. A few enums do more than map: FieldType turns a field type into a Hibernate
 * dialect column type and into a FormFieldBean, MasterTableField builds the column descriptors of
 * the main table, FormType can call a reflective pre-save hook, and OrgFormatType resolves the
 * operator's department through the organization services. Many constants expose setters, and a
 * setter changes the single shared constant for every caller in the process.
 */
package com.rentedex.cap4.form.util;

import com.rentedex.cap4.form.bean.FormDataMasterBean;
import com.rentedex.cap4.form.bean.FormFieldBean;
import com.rentedex.cap4.form.bean.FormFieldComEnum;
import com.rentedex.cap4.form.modules.engin.formula.function.FormulaOrgFunction;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.ModuleType;
import com.rentedex.ctp.common.code.KeyEnum;
import com.rentedex.ctp.common.constants.ApplicationCategoryEnum;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.organization.bo.V3xOrgDepartment;
import com.rentedex.ctp.organization.manager.OrgManager;
import com.rentedex.ctp.util.StringUtil;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.UUIDLong;

import java.lang.reflect.Method;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.hibernate.dialect.Dialect;
import org.hibernate.dialect.SQLServerDialect;

/**
 * CAP默认枚举列表
 */
public class Enums {

	/**
	 * Shared logger that only the OrgFormatType constants write to, recording a BusinessException
	 * from a department lookup before they fall back to the operator's own department.
	 */
	private static final Log LOGGER = CtpLogFactory.getLog(Enums.class);
	
	/**
	 * CAP4中定义的按钮类型
	 */
	public enum ButtonType {
		/**
		 * key is the stored identifier, text the Chinese label and i18n a resource key. getText
		 * returns the raw label and getI18n the unresolved resource key, so neither getter
		 * localizes.
		 */
		RentedexBtn("rentedexBtn", "预置按钮", "form.customctrl.button.default"), CustomBtn("customBtn", "自定义按钮", "form.customctrl.button.custom");
		private String key;
		private String text;
		private String i18n;
		private ButtonType(String key, String text, String i18n){
			this.key = key;
			this.text = text;
			this.i18n = i18n;
		}

		public String getKey() {return key;}
		public String getI18n() {return i18n;}
		public String getText() {return text;}
	}
	/**
	 * 表单工具升级时，自定义按钮和自定义格式类型
	 */
	public enum CapAppVersionType {
		/**
		 * Every 1.x release accepts its own key and all earlier 1.x keys, while v2.0 accepts only
		 * v2.0. For example, v1_2 accepts "v1.1" but not "v1.3" or "v2.0".
		 */
		v1_0("v1.0", Arrays.asList(new String[] {"v1.0" }), "2018-8-14"),
		v1_1("v1.1", Arrays.asList(new String[] {"v1.0", "v1.1"}), "2018-9-3"),
		v1_2("v1.2", Arrays.asList(new String[] {"v1.0", "v1.1", "v1.2"}), "2018-11-30"),
		v1_3("v1.3", Arrays.asList(new String[] {"v1.0", "v1.1", "v1.2", "v1.3"}), "2019-03-30"),
		v2_0("v2.0", Arrays.asList(new String[] {"v2.0" }), "2019-05-30");
		
		private String key;
		private String releaseDate;//release日期
		/**
		 * Built with Arrays.asList, so the list has a fixed size: add or remove throw
		 * UnsupportedOperationException. The getter hands out this same list to every caller.
		 */
		private List<String> supportedEggVersions;
		CapAppVersionType(String key, List<String> supportedEggVersions, String releaseDate){this.key=key; this.supportedEggVersions = supportedEggVersions; this.releaseDate = releaseDate;}
		/**
		 * Exact, case-sensitive match on the key. A null key or an unknown one such as "v3.0"
		 * returns null, because equals(null) is false.
		 */
		public static CapAppVersionType getEnumByKey(String key){for(CapAppVersionType e : values()){if(e.getKey().equals(key)) {return e;}} return null;}
		public String getKey() {return key;}
		public List<String> getSupportedEggVersions() {return supportedEggVersions;}
		public String getReleaseDate() {return releaseDate;}
		
	}
	/**
	 * 表单类型
	 */
	public enum FormType implements KeyEnum{
		/**
		 * Keys 1 and 6 are the stored form-type codes. Both constants pass null for preSave, so
		 * preSave returns at once for them. checkNum is true only for the unflow form, and
		 * copyData is true for both.
		 */
		processesForm(1, "流程表单", "form.base.formtype.processesform", ModuleType.cap4Form, ApplicationCategoryEnum.cap4Form, "", null, false, true),
		unFlowForm(6, "无流程表单", "form.base.formtype.unflowform", ModuleType.cap4UnflowForm, ApplicationCategoryEnum.cap4Form, "", null, true, true);

		private int key;
		private String value;
		private String i18n;
		private ModuleType moduleType;
		private ApplicationCategoryEnum categoryType;
		private String initJS;
		private String preSave;
		private boolean checkNum;
		private boolean copyData;
		private FormType(int key, String value, String i18n, ModuleType moduleType, ApplicationCategoryEnum categoryType, String initJS, String preSave, boolean checkNum, boolean copyData){
			this.key = key;
			this.value = value;
			this.i18n = i18n;
			this.moduleType = moduleType;
			this.categoryType = categoryType;
			this.initJS = initJS;
			this.preSave = preSave;
			this.checkNum = checkNum;
			this.copyData = copyData;
		}
		@Override
		public int getKey() {return key;}
		/**
		 * Returns the localized label when an i18n key is set, else the raw value. getEnumByText
		 * compares against this result, so text lookups depend on the current locale.
		 */
		public String getValue() {return Strings.isBlank(i18n) ? value : ResourceUtil.getString(i18n);}
		public String getInitJS() {return initJS;}
		public ModuleType getModuleType() {return moduleType;}
		//preSave为"类名.方法名",保存前反射调用
		public void preSave(FormDataMasterBean data) {
			try {
				// A null or empty hook means there is nothing to call, so the method returns
				// before any reflection.
				if(null == preSave || "".equals(preSave)){return;}
				// Splits the hook at its last dot, so "a.b.Hook.run" gives class a.b.Hook and
				// method run. A hook without any dot makes substring(0, -1) throw, and the catch
				// below turns that into the RuntimeException.
				String className = preSave.substring(0, preSave.lastIndexOf("."));
				String methodName = preSave.substring(preSave.lastIndexOf(".")+1);
				Class c = Class.forName(className);
				Method m = c.getMethod(methodName);
				m.invoke(c, data);
			}catch(Exception e){
				throw new RuntimeException("表单保存前回调,非法反射访问!");
			}
		}
		/**
		 * Linear scan by numeric code; any code other than 1 or 6 returns null.
		 */
		public static FormType getEnumByKey(int key){for(FormType e : values()){if(e.getKey() == key) {return e;}} return null;}
		public static FormType getEnumByText(String value){for(FormType e : values()){if(e.getValue().equals(value)) {return e;}} return null;}
		/**
		 * An unknown code resolves to null and yields false. Both known codes yield true because
		 * the instance canUse always returns true, so canUse(6) is true and canUse(3) is false.
		 */
		public static boolean canUse(int formType){FormType type = getEnumByKey(formType); return canUse(type);}
		public static boolean canUse(FormType formType) {
			if(formType == null) {return false;}
			return formType.canUse();
		}
		/**
		 * Same pattern as canUse: a null from the key lookup gives false, and any known form type
		 * gives true.
		 */
		public static boolean canCreate(int formType) {
			FormType type = getEnumByKey(formType);
			return canCreate(type);
		}
		public static boolean canCreate(FormType formType) {
			if(formType == null) {return false;}
			return formType.canCreate();
		}
		public boolean canUse(){return true;}
		public boolean canCreate(){return true;}
		/**
		 * Identity checks against the two constants, so each form type is exactly one of flow or
		 * unflow.
		 */
		public boolean isUnFlowForm() {return this == unFlowForm;}
		public boolean isFlowForm() {return this == processesForm;}
		public ApplicationCategoryEnum getCategoryType() {return categoryType;}
		public boolean isCheckNum() {return checkNum;}
		public boolean isCopyData() {return copyData;}
	}
	/**
	 * 表的类型
	 */
	public enum TableType {
		/**
		 * tableSufName holds the table-name fragment for each kind: formmain for the master table
		 * and formson for repeating tables.
		 */
		MASTER("master", "主表", "formmain"), SLAVE("slave", "重复表", "formson");
		private String key; private String text; private String tableSufName;
		private TableType(String key, String text, String tableSufName){this.key = key; this.text = text; this.tableSufName = tableSufName;}
		public String getKey() {return key;}
		public String getText() {return text;}
		/**
		 * Exact key match on "master" or "slave"; the Chinese text is raw, so the text lookup does
		 * not depend on the locale.
		 */
		public static TableType getEnumByKey(String key){for(TableType e : values()){if(e.getKey().equals(key)) {return e;}} return null;}
		public static TableType getEnumByText(String text){for(TableType e : values()){if(e.getText().equals(text)) {return e;}} return null;}

		public String getTableSufName() {
			return tableSufName;
		}
		/**
		 * Changes the value on the shared constant, so every later caller in the process sees the
		 * new fragment.
		 */
		public void setTableSufName(String tableSufName) {
			this.tableSufName = tableSufName;
		}
		
	}
	/**
	 * 字段类型<br>
	 * 数据表中字段类型,相当于数据库中的Varchar,int等
	 */
	public enum FieldType {
		/**
		 * defaultLength is 100 for VARCHAR, 20 for DECIMAL and -1 for the three types that take no
		 * length. The text argument holds a resource key, not a label.
		 */
		VARCHAR("VARCHAR", "form.input.varchar.label", 100), DECIMAL("DECIMAL", "form.base.fieldtype.int.label", 20), TIMESTAMP("TIMESTAMP", "form.input.datetime.label", -1),DATETIME("DATETIME", "form.base.fieldtype.timestamp.label", -1),LONGTEXT("LONGTEXT", "form.input.longtext.label", -1);
		private String key; private String text; private int defaultLength;
		private FieldType(String key, String text, int defaultLength){this.key = key; this.text = text; this.defaultLength = defaultLength;}
		public String getKey() {return key;}
		/**
		 * Resolves the resource key and passes an empty string as the second argument.
		 * getEnumByText matches against this resolved label, so it depends on the current locale.
		 */
		public String getText() {return ResourceUtil.getString(text, "");}
		public int getDefaultLength() {return defaultLength;}
		/**
		 * Keys are upper case and compared exactly. columnSql upper-cases its input first, but
		 * this lookup does not, so "varchar" returns null here.
		 */
		public static FieldType getEnumByKey(String key){for(FieldType e : values()){if(e.getKey().equals(key)) {return e;}} return null;}
		public static FieldType getEnumByText(String text){for(FieldType e : values()){if(e.getText().equals(text)) {return e;}} return null;}
		/**
		 * 根据字段类型和列的长度、精度、小数位数得到对应数据库的字段类型SQL
		 */
		public static String columnSql(Dialect d, String type, int l, int p, int s) {
			// Upper-cases the type before the lookup, so a null type throws NullPointerException
			// here.
			FieldType fieldType = getEnumByKey(type.toUpperCase());
			// Any unrecognised type, for example "NUMBER", becomes the dialect's BIGINT column
			// type.
			if(fieldType == null){return d.getTypeName(Types.BIGINT);}
			String res = "";
			switch(fieldType) {
				case VARCHAR:
					// With l=100, SQL Server yields its NVARCHAR type name sized 100, and other
					// dialects yield their VARCHAR type name sized 100.
					if (d instanceof SQLServerDialect) {//比较通用,支持单字节和多字节
						res = d.getTypeName(Types.NVARCHAR, l, p, s);
					} else {
						res = d.getTypeName(Types.VARCHAR, l, p, s);
					}
				break;
				case DECIMAL: res = d.getTypeName(Types.NUMERIC, l, p, s); break;
				// The mapping is crosswise: the TIMESTAMP field type becomes a SQL DATE column and
				// DATETIME becomes a SQL TIMESTAMP column, so these two lines decide date-only
				// versus date-time storage.
				case TIMESTAMP: res = d.getTypeName(Types.DATE); break;
				case DATETIME: res = d.getTypeName(Types.TIMESTAMP); break;
				case LONGTEXT:
					if (d instanceof SQLServerDialect) {//比较通用,支持单字节和多字节
						// SQL Server gets the literal ntext type instead of the dialect's CLOB
						// name.
						res = "ntext";
					} else {
						res = d.getTypeName(Types.CLOB);
					}
					break;
				default: res = d.getTypeName(Types.VARCHAR, l, p, s); break;
			}
			return res;
		}
		//将字段类型潜入到formFieldBean中
		public FormFieldBean getFormFieldBean(String fieldName, String displayName){
			FormFieldBean field = new FormFieldBean();
			field.setName(fieldName);
			field.setDisplay(displayName);
			field.setId(UUIDLong.longUUID());
			field.setFieldType(getKey());
			switch(this) {
				case VARCHAR: field.setInputType(FormFieldComEnum.TEXT.getKey()); break;
				// Numeric fields reuse the text input with zero decimal digits and an empty format
				// type.
				case DECIMAL: field.setInputType(FormFieldComEnum.TEXT.getKey()); field.setDigitNum("0"); field.setFormatType(""); break;
				case TIMESTAMP: field.setInputType(FormFieldComEnum.EXTEND_DATE.getKey()); break;
				case DATETIME: field.setInputType(FormFieldComEnum.EXTEND_DATE.getKey()); break;
				// LONGTEXT falls through to this branch and gets no input type.
				default: break;
			}
			return field;
		}
	}
	
	/**
	 * CAP4主表默认字段
	 */
	public enum MasterTableField {
		/**
		 * 字段字符长度20
		 */
		id("id", "ID", "ID", FieldType.VARCHAR.getKey(), FormFieldComEnum.TEXT.getKey()){
			// Each constant overrides getJsonObj only to add fieldLength on top of the base map:
			// "20" for id and the member columns, "10" for the state and flag columns, and an
			// empty string for the date columns and sort.
			@Override public Map<String, Object> getJsonObj() {
				Map<String, Object> jsonObject = super.getJsonObj();
				jsonObject.put("fieldLength", "20");
				return jsonObject;
			} 
		},
		/**
		 * 审核状态:字段字符长度10
		 * 数据状态:草稿,未审核,审核通过,审核不通过
		 * @See FormDataStateEnum
		 */
		state("state", "审核状态", "form.formula.engin.audit.status.label", FieldType.DECIMAL.getKey(), FormFieldComEnum.TEXT.getKey()){
			@Override public Map<String, Object> getJsonObj() {
				Map<String, Object> jsonObject = super.getJsonObj();
				jsonObject.put("fieldLength", "10");
				return jsonObject;
			}
		},
		/**
		 * 创建人:字段字符长度20
		 */
		start_member_id("start_member_id", "创建人", "form.log.creator", FieldType.VARCHAR.getKey(), FormFieldComEnum.EXTEND_MEMBER.getKey()){
			@Override public Map<String, Object> getJsonObj() {
				Map<String, Object> jsonObject = super.getJsonObj();
				jsonObject.put("fieldLength", "20");
				return jsonObject;
			}
		},
		/**
		 * 创建时间:字段字符长度不定
		 */
		start_date("start_date", "创建时间", "form.log.createtime", FieldType.DATETIME.getKey(), FormFieldComEnum.EXTEND_DATETIME.getKey()){
			@Override public Map<String, Object> getJsonObj() {
				Map<String, Object> jsonObject = super.getJsonObj();
				jsonObject.put("fieldLength", "");
				return jsonObject;
			}
		},
		/**
		 * 审核人:字段字符长度20
		 */
		approve_member_id("approve_member_id", "审核人", "form.system.approve.member.field.label", FieldType.VARCHAR.getKey(), FormFieldComEnum.EXTEND_MEMBER.getKey()){
			@Override public Map<String, Object> getJsonObj() {
				Map<String, Object> jsonObject = super.getJsonObj();
				jsonObject.put("fieldLength", "20");
				return jsonObject;
			}
		},
		/**
		 * 审核时间:字段字符长度不定
		 */
		approve_date("approve_date", "审核时间", "form.system.approve.time.field.label", FieldType.DATETIME.getKey(), FormFieldComEnum.EXTEND_DATETIME.getKey()){
			@Override public Map<String, Object> getJsonObj() {
				Map<String, Object> jsonObject = super.getJsonObj();
				jsonObject.put("fieldLength", "");
				return jsonObject;
			}
		},
		/**
		 * 流程状态:字段字符长度10
		 * @See FromDataFinishedFlagEnum
		 */
		finishedflag("finishedflag", "流程状态", "formquery_sheetfinished.label", FieldType.DECIMAL.getKey(), FormFieldComEnum.TEXT.getKey()){
			@Override public Map<String, Object> getJsonObj() {
				Map<String, Object> jsonObject = super.getJsonObj();
				jsonObject.put("fieldLength", "10");
				return jsonObject;
			}
		},
		/**
		 * 核定状态:字段字符长度10
		 * @See FormDataRatifyFlagEnum
		 */
		ratifyflag("ratifyflag", "核定状态", "form.query.sheetapproved.label", FieldType.DECIMAL.getKey(), FormFieldComEnum.TEXT.getKey()){
			@Override public Map<String, Object> getJsonObj() {
				Map<String, Object> jsonObject = super.getJsonObj();
				jsonObject.put("fieldLength", "10");
				return jsonObject;
			}
		},
		/**
		 * 核定人:字段字符长度20
		 */
		ratify_member_id("ratify_member_id", "核定人", "form.system.ratify.member.field.label", FieldType.VARCHAR.getKey(), FormFieldComEnum.EXTEND_MEMBER.getKey()){
			@Override public Map<String, Object> getJsonObj() {
				Map<String, Object> jsonObject = super.getJsonObj();
				jsonObject.put("fieldLength", "20");
				return jsonObject;
			}
		},
		/**
		 * 核定时间:字段字符长度不定
		 */
		ratify_date("ratify_date", "核定时间", "form.system.ratify.time.field.label", FieldType.DATETIME.getKey(), FormFieldComEnum.EXTEND_DATETIME.getKey()){
			@Override public Map<String, Object> getJsonObj() {
				Map<String, Object> jsonObject = super.getJsonObj();
				jsonObject.put("fieldLength", "");
				return jsonObject;
			}
		},
		/**
		 * 排序号:字段字符长度不定
		 */
		sort("sort", "排序号", "form.formenum.sortnumber", FieldType.DECIMAL.getKey(), FormFieldComEnum.TEXT.getKey()){
			@Override public Map<String, Object> getJsonObj() {
				Map<String, Object> jsonObject = super.getJsonObj();
				jsonObject.put("fieldLength", "");
				return jsonObject;
			}
		},
		/**
		 * 修改人:字段字符长度20
		 */
		modify_member_id("modify_member_id", "修改人", "common.workflow.modifyBy", FieldType.VARCHAR.getKey(), FormFieldComEnum.EXTEND_MEMBER.getKey()){
			@Override public Map<String, Object> getJsonObj() {
				Map<String, Object> jsonObject = super.getJsonObj();
				jsonObject.put("fieldLength", "20");
				return jsonObject;
			}
		},
		/**
		 * 修改时间:字段字符长度不定
		 */
		modify_date("modify_date", "修改时间", "form.base.modifytime", FieldType.DATETIME.getKey(), FormFieldComEnum.EXTEND_DATETIME.getKey()){
			@Override public Map<String, Object> getJsonObj() {
				Map<String, Object> jsonObject = super.getJsonObj();
				jsonObject.put("fieldLength", "");
				return jsonObject;
			}
		};

		/**
		 * key is the column name, text the fallback label and i18n the resource key. fieldType and
		 * inputType are the key strings of FieldType and FormFieldComEnum passed by each constant.
		 */
		private String key; private String text; private String i18n;
		private String inputType;
		private String fieldType;
		/**
		 * Each constant has one bean, created when the enum is initialised. getFormFieldBean
		 * returns it to every caller, so a change one caller makes to it is seen by all later
		 * callers.
		 */
		private FormFieldBean fieldBean;
		private MasterTableField(String key, String text, String i18n, String fieldType, String inputType){
			this.key = key; this.text = text; this.i18n = i18n; 
			this.inputType = inputType; 
			this.fieldType = fieldType;
			// The bean's display starts as the label resolved during enum initialisation;
			// getFormFieldBean refreshes it on each call.
			this.fieldBean = new FormFieldBean(this.getKey(), this.getText(), fieldType, inputType);
			// Tags the bean as a master-table column, matching the formmain fragment of
			// TableType.MASTER.
			this.fieldBean.setOwnerTableName("formmain");
		}
		/**
		 * Builds the base descriptor for one column, with a fresh id string on each call, so
		 * repeated calls never share an id. Every value is a string, including the "true" and
		 * "false" flags.
		 */
		public Map<String, Object> getJsonObj() {
			Map<String, Object> jsonObject = new HashMap<String, Object>();
			jsonObject.put("id", String.valueOf(UUIDLong.longUUID()));
			jsonObject.put("name", this.getKey());
			jsonObject.put("display", this.getText());
			jsonObject.put("fieldType", this.getFieldType());
			jsonObject.put("type", this.getInputType());
			jsonObject.put("isNull", "true");
			jsonObject.put("className", "");
			jsonObject.put("barcode", "");
			// Only the id column is marked primary; every other column gets "false".
			if(this.getKey().equals(id.getKey())) {
				jsonObject.put("isPrimary", "true");
			}else {
				jsonObject.put("isPrimary", "false");
			}
			return jsonObject;
		}
		public String getKey() {return key;}
		public String getI18n() { return i18n; }
		public String getInputType() {return inputType;}
		public String getFieldType() {return fieldType;}
		/**
		 * Returns the localized label when an i18n key is set, else the Chinese text.
		 * getEnumByText compares against this value, so text lookups follow the current locale.
		 */
		public String getText() {return Strings.isNotBlank(i18n) ? ResourceUtil.getString(i18n) : text;}
		public FormFieldBean getFormFieldBean() { 
			// Re-resolves the label on each call so that the shared bean shows the current
			// locale's text before it is returned.
			this.fieldBean.setDisplay(this.getText());
			return fieldBean;
		}
		public static MasterTableField getEnumByKey(String key){for(MasterTableField e : values()){if(e.getKey().equals(key)) {return e;}} return null;}
		public static MasterTableField getEnumByText(String text){for(MasterTableField e : values()){if(e.getText().equals(text)) {return e;}} return null;}
		/**
		 * Returns the column names in declaration order: 13 entries, from id to modify_date.
		 */
		public static String[] getKeys(){
			MasterTableField[] mtfAry = MasterTableField.values();
			String[] keys = new String[mtfAry.length];
			for(int k=0;k<mtfAry.length;k++) {keys[k] = mtfAry[k].getKey();}
			return keys;
		}
		/**
		 * Appends a comma after every name, including the last, giving
		 * "id,state,start_member_id,...,modify_date,".
		 */
		public static String getKeysString(){
			StringBuilder sb = new StringBuilder();
			MasterTableField[] mtfAry = MasterTableField.values();
			for(int k=0;k<mtfAry.length;k++) {sb.append(mtfAry[k].getKey()).append(",");}
			return sb.toString();
		}
	}
	/**
	 * CAP4子表默认字段
	 */
	public enum SubTableField {
		/**
		 * 子表ID
		 */
		id("id", "ID"),
		/**
		 * 主表ID
		 */
		formmain_id("formmain_id", "主表ID"),
		/**
		 * 排序号
		 */
		sort("sort", "排序号");
		
		/**
		 * These are the default columns of a repeating table: its own id, the id of the owning
		 * master row and a sort number. text is a raw Chinese label with no i18n key.
		 */
		private String key; private String text;
		private SubTableField(String key, String text){this.key = key; this.text = text;}
		public String getKey() {return key;}
		public String getText() {return text;}
		public static SubTableField getEnumByKey(String key){for(SubTableField e : values()){if(e.getKey().equals(key)) {return e;}} return null;}
		public static SubTableField getEnumByText(String text){for(SubTableField e : values()){if(e.getText().equals(text)) {return e;}} return null;}
		/**
		 * Returns the column names in declaration order: id, formmain_id, sort.
		 */
		public static String[] getKeys(){
			SubTableField[] stfAry = SubTableField.values();
			String[] keys = new String[stfAry.length];
			for(int k=0;k<stfAry.length;k++) {keys[k] = stfAry[k].getKey();}
			return keys;
		}
	}
	/**
	 * CAP4绑定关联类型
	 */
	public enum BindType {
		/**
		 * key is the stored string and text the raw Chinese label; both lookups match exactly and
		 * return null on no match.
		 */
		FLOW("flow", "流程模板"), APPAUTH("appauth", "应用授权");
		private String key; private String text;
		private BindType(String key, String text){this.key = key; this.text = text;}
		public String getKey() {return key;}
		public String getText() {return text;}
		public static BindType getEnumByKey(String key){for(BindType e : values()){if(e.getKey().equals(key)) {return e;}} return null;}
		public static BindType getEnumByText(String text){for(BindType e : values()){if(e.getText().equals(text)) {return e;}} return null;}
	}
	/**
	 * 表单授权类型
	 */
	public enum FormAuthorizationType {
		/**
		 * The show constant stores "readonly" as its key, so getEnumByKey("show") returns null
		 * while getEnumByKey("readonly") returns show.
		 */
		add("add", "新增", "form.oper.new.label", "form.baseinfo.auth.write"),
		update("update", "修改", "form.oper.update.label", "form.baseinfo.auth.approve"),
		show("readonly", "只读", "form.oper.readonly.label", "form.baseinfo.auth.show");
		private String key; private String text; private String i18nStr; private String i18nName;
		private FormAuthorizationType(String key, String text, String i18nStr, String i18nName){this.key = key; this.text = text; this.i18nStr = i18nStr; this.i18nName=i18nName;}
		public String getKey() {return key;}
		public String getText() {return text;}
		/**
		 * Both getters resolve their resource keys on each call. text stays the raw label that
		 * getEnumByText matches.
		 */
		public String getI18nStr() {return ResourceUtil.getString(i18nStr);}
		public String getI18nName() {return ResourceUtil.getString(i18nName);}
		public static FormAuthorizationType getEnumByKey(String key){for(FormAuthorizationType e : values()){if(e.getKey().equals(key)) {return e;}} return null;}
		public static FormAuthorizationType getEnumByText(String text){for(FormAuthorizationType e : values()){if(e.getText().equals(text)) {return e;}} return null;}
	}
	/**
	 * 字段权限信息类型
	 */
	public enum FieldAccessType {
		/**
		 * design, hide, browse, add and edit are the stored keys. isAddOrEditAccess returns true
		 * only for add and edit, and false for null.
		 */
		design("design", "设计"), hide("hide", "隐藏"), browse("browse", "浏览"), add("add", "追加"), edit("edit", "编辑");
		private String key; private String text;
		private FieldAccessType(String key, String text){this.key = key; this.text = text;}
		public String getKey() {return key;}
		public String getText() {return text;}
		public static FieldAccessType getEnumByKey(String key){for(FieldAccessType e : values()){if(e.getKey().equals(key)) {return e;}} return null;}
		public static FieldAccessType getEnumByText(String text){for(FieldAccessType e : values()){if(e.getText().equals(text)) {return e;}} return null;}
		public static boolean isAddOrEditAccess(FieldAccessType access) {return access == FieldAccessType.add || access == FieldAccessType.edit;}
	}
	/**
	 * CAP4表单管理界表单状态定义枚举类
	 */
	public enum Cap4FormDisPlayStateEnum {
		/**
		 * Codes 0, 1 and 2 stand for disabled, unpublished and published. getText localizes
		 * through i18n when it is set, so getEnumByText depends on the locale.
		 */
		disabled(0, "停用", "form.stop.label"), unpublished(1, "未发布", "form.mgr.state.unpublished.lable"), published(2, "已发布", "form.app.issuance.label");

		private int key; private String text; private String i18n;
		private Cap4FormDisPlayStateEnum(int key, String text, String i18n){this.key = key; this.text = text; this.i18n = i18n;}
		public int getKey() {return key;}
		public String getText() {return Strings.isNotBlank(i18n) ? ResourceUtil.getString(i18n) : text;}
		public String getI18n() {return i18n;}
		public static Cap4FormDisPlayStateEnum getEnumByKey(int key){for(Cap4FormDisPlayStateEnum e : values()){if(e.getKey() == key) {return e;}} return null;}
		public static Cap4FormDisPlayStateEnum getEnumByText(String text){for(Cap4FormDisPlayStateEnum e : values()){if(e.getText().equals(text)) {return e;}} return null;}
	}

	/**
	 * Only codes 0 and 2 exist, so getEnumByKey(1) returns null.
	 */
	public enum FormStateEnum {
		draft(0, "草稿", "form.operhigh.rollback.draft.label"), 
		official(2, "正式", "form.app.state.official.label");

		private int key; private String text; private String i18n;
		private FormStateEnum(int key, String text, String i18n){this.key = key; this.text = text; this.i18n = i18n;}
		public int getKey() {return key;}
		public String getText() {return Strings.isNotBlank(i18n) ? ResourceUtil.getString(i18n) : text;}
		public String getI18n() {return i18n;}
		public static FormStateEnum getEnumByKey(int key){for(FormStateEnum e : values()){if(e.getKey() == key) {return e;}} return null;}
		public static FormStateEnum getEnumByText(String text){for(FormStateEnum e : values()){if(e.getText().equals(text)) {return e;}} return null;}
	}
	/**
	 * CAP4表单管理界表单使用标志定义
	 * 0: 停用, 1: 启用, 2: 系统预制表单, 3: 系统停用表单, 4: 系统停用停用表单
	 */
	public enum FormUseFlagEnum {
		/**
		 * prepareForm, systemDisabled and systemDisabledDisabled share one resource key. They
		 * therefore get the same localized label, and getEnumByText for that label returns
		 * prepareForm, the first one declared.
		 */
		disabled(0, "停用", "form.stop.label"), enabled(1, "启用", "form.enable.label"), 
		prepareForm(2, "系统预制表单", "form.prepare.label"), 
		systemDisabled(3, "系统停用表单", "form.prepare.label"), systemDisabledDisabled(4, "系统停用停用表单", "form.prepare.label");

		private int key; private String text; private String i18n;
		private FormUseFlagEnum(int key, String text, String i18n){this.key = key; this.text = text; this.i18n = i18n;}
		public int getKey() {return key;}
		public String getText() {return Strings.isNotBlank(i18n) ? ResourceUtil.getString(i18n) : text;}
		/**
		 * Unlike the getI18n of the sibling enums, this one returns the resolved string, not the
		 * resource key.
		 */
		public String getI18n() {return ResourceUtil.getString(i18n);}
		public static FormUseFlagEnum getEnumByKey(int key){for(FormUseFlagEnum e : values()){if(e.getKey() == key) {return e;}} return null;}
		public static FormUseFlagEnum getEnumByText(String text){for(FormUseFlagEnum e : values()){if(e.getText().equals(text)) {return e;}} return null;}
	}
	/**
	 * CAP4表单管理界表单发布标志定义
	 */
	public enum FormPublishFlagEnum {
		/**
		 * Codes 0 and 1; only a lookup by key is offered.
		 */
		unpublished(0, "未发布", "form.mgr.state.unpublished.lable"), published(1, "已发布", "form.app.issuance.label");
		
		
		private int key; private String text; private String i18n;
		private FormPublishFlagEnum(int key, String text, String i18n){this.key = key; this.text = text; this.i18n = i18n;}
		public int getKey() {return key;}
		public String getText() {return Strings.isNotBlank(i18n) ? ResourceUtil.getString(i18n) : text;}
		public String getI18n() {return i18n;}
		public static FormPublishFlagEnum getEnumByKey(int key){for(FormPublishFlagEnum e : values()){if(e.getKey() == key) {return e;}} return null;}
	}
	/**
	 * 模板显示类型
	 */
	public enum ViewType {
		/**
		 * key is the stored code, "1" to "3", and text the view name. The setters change the
		 * shared constants for the whole process.
		 */
		RentedexForm("1", "seeyonform"),Phone("2", "phone"),Pad("3", "pad");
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

		private ViewType(String key, String text){this.key = key; this.text = text;}
		/**
		 * Exact string match, so the code must be passed as a string, such as "2" for Phone;
		 * anything else returns null.
		 */
		public static ViewType getViewTypeByKey(String key){
			for(ViewType e : values()){
				if(e.getKey().equals(key)) {return e;}
				}
			return null;
		}
		public static ViewType getViewTypeByText(String text){
			for(ViewType e : values()){
				if(e.getText().equals(text)) {return e;}
				}
			return null;
		}
		
		
	}
	/**
	 * 流水号定义
	 */
	
	public enum SerialNumberState {
		/**
		 * Code 1 marks a used serial number and 2 an unused one; getSerialNumberStateByKey(0)
		 * returns null.
		 */
		YES(1, "已使用"),NO(2, "未使用");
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

		private SerialNumberState(int key, String text){this.key = key; this.text = text;}
		public static SerialNumberState getSerialNumberStateByKey(int key){
			for(SerialNumberState e : values()){
				if(e.getKey() == key) {return e;}
				}
			return null;
		}
		public static SerialNumberState getSerialNumberStateByText(String text){
			for(SerialNumberState e : values()){
				if(e.getText().equals(text)) {return e;}
				}
			return null;
		}
		
		
	}
	/**
	 * 资源属性类型
	 */
	public enum FormResourcePropertyTypeEnum {
		/**
		 * Codes 0 and 1 are the base resources, and 101 to 104 are the mapping, view,
		 * field-extension and operation-permission resources. Any other code looks up to null.
		 */
		InfoPath(0, "infoPath类型"),Bindschema(1, "bindschema.xml"),Hbm(101, "schema.hbm.xml动态数据映射文件"),View(102, "View视图"),
		DefaultInput(103, "defaultInput.xml字段扩展定义"),Operation(104, "Operatio操作权限定义");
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

		private FormResourcePropertyTypeEnum(int key, String text){this.key = key; this.text = text;}
		public static FormResourcePropertyTypeEnum getFormResourcePropertyTypeEnumByKey(int key){
			for(FormResourcePropertyTypeEnum e : values()){
				if(e.getKey() == key) {return e;}
				}
			return null;
		}
		public static FormResourcePropertyTypeEnum getFormResourcePropertyTypeEnumByText(String text){
			for(FormResourcePropertyTypeEnum e : values()){
				if(e.getText().equals(text)) {return e;}
				}
			return null;
		}
		
		
	}
	public enum FormAuthDefaultValueTypeEnum {
		/**
		 * key names the input kind: "text" for a value typed by hand and "extend" for a system
		 * variable.
		 */
		HandWork("text", "手工输入"),SystemVal("extend", "系统变量");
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

		private FormAuthDefaultValueTypeEnum(String key, String text){this.key = key; this.text = text;}
		public static FormAuthDefaultValueTypeEnum getFormAuthDefaultValueTypeEnumByKey(String key){
			for(FormAuthDefaultValueTypeEnum e : values()){
				if(e.getKey().equals(key)) {return e;}
				}
			return null;
		}
		public static FormAuthDefaultValueTypeEnum getFormAuthDefaultValueTypeEnumByText(String text){
			for(FormAuthDefaultValueTypeEnum e : values()){
				if(e.getText().equals(text)) {return e;}
				}
			return null;
		}
		
	}
	public enum FormModuleAuthOrgType {
		/**
		 * Code 7 is not used, so getFormModuleAuthOrgTypeByKey(7) returns null. text is the
		 * English type name that the text lookup matches, and dec is the Chinese description.
		 */
		Member(0,"Member","人员"),Department(1,"Department","部门"),Team(2,"Team","组"),
		Level(3,"Level","职务级别"),Post(4,"Post","岗位"),Account(5,"Account","单位"),
		JoinAccountTag(6,"JoinAccountTag","外部单位标签"),BusinessAccount(8,"BusinessAccount","多维组织单位"),
		BusinessDepartment(9,"BusinessDepartment","多维组织部门");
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
		 * The third argument is stored as dec, which only getDec and setDec expose.
		 */
		private FormModuleAuthOrgType(int key,String text,String des){this.key = key; this.text = text;dec=des;}
		public static FormModuleAuthOrgType getFormModuleAuthOrgTypeByKey(int key){
			for(FormModuleAuthOrgType e : values()){
				if(e.getKey() == key) {return e;}
				}
			return null;
		}
		public static FormModuleAuthOrgType getFormModuleAuthOrgTypeByText(String text){
			for(FormModuleAuthOrgType e : values()){
				if(e.getText().equals(text)) {return e;}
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
	public enum FormModuleAuthModuleType {
		/**
		 * Codes 0 to 8 name the module kinds that carry authorization. text is the raw Chinese
		 * label that the text lookup matches.
		 */
		BindAppForm(0,"应用绑定单据"),Query(1,"查询"),Report(2,"统计"),FormMenu(3,"表单菜单栏目"),
		Section(4,"表单栏目"),Relation(5,"表单关联"),RentedexReport(6,"报表管理"),BIZMAP(7,"业务导图"),
		BIZDASHBOARD(8,"移动看板");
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

		private FormModuleAuthModuleType(int key,String text){this.key = key; this.text = text;}
		public static FormModuleAuthModuleType getFormModuleAuthModuleTypeByKey(int key){
			for(FormModuleAuthModuleType e : values()){
				if(e.getKey() == key) {return e;}
				}
			return null;
		}
		public static FormModuleAuthModuleType getFormModuleAuthModuleTypeByText(String text){
			for(FormModuleAuthModuleType e : values()){
				if(e.getText().equals(text)) {return e;}
				}
			return null;
		}
		
		
	}
	public enum BusinessSourceType {
		/**
		 * Codes 1 to 14. Every text value is distinct, so the text lookup is unambiguous.
		 */
		SOURCE_TYPE_FLOWTEMPLATE(1,"流程模板"),SOURCE_TYPE_INFOMANAGE(2,"信息管理应用绑定"),SOURCE_TYPE_BASEDATA(3,"基础数据应用绑定"),
		SOURCE_TYPE_QUERY(4,"查询"),SOURCE_TYPE_REPORT(5,"统计"),SOURCE_TYPE_DOCUMENT(6,"文档"),SOURCE_TYPE_ADMIN_BUL(7,"单位公告"),
		SOURCE_TYPE_ADMIN_NEWS(8,"单位新闻"),SOURCE_TYPE_ADMIN_BBS(9,"单位讨论"),SOURCE_TYPE_ADMIN_INQUIRY(10,"单位调查"),
		SOURCE_TYPE_GROUP_BUL(11,"集团公告"),SOURCE_TYPE_GROUP_NEWS(12,"集团新闻"),SOURCE_TYPE_GROUP_BBS(13,"集团讨论"),
		SOURCE_TYPE_GROUP_INQUIRY(14,"集团调查");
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

		private BusinessSourceType(int key,String text){this.key = key; this.text = text;}
		public static BusinessSourceType getBusinessSourceTypeByKey(int key){
			for(BusinessSourceType e : values()){
				if(e.getKey() == key) {return e;}
				}
			return null;
		}
		public static BusinessSourceType getBusinessSourceTypeByText(String text){
			for(BusinessSourceType e : values()){
				if(e.getText().equals(text)) {return e;}
				}
			return null;
		}
		
		
	}
	/**
	 * 表单菜单栏目的分类
	 */
	public enum FormMenuCategory {
		/**
		 * value is the lookup code and parentValue the code of the parent entry. Every entry
		 * except FORM_MENU_NO has parent 0, which is FORM_MENU_NO's own value, while
		 * FORM_MENU_NO's parent -1 matches no entry. selectVal and i18n are resource keys, and
		 * icon is an image file name.
		 */
		FORM_MENU_NO("可选项", "formsection.config.column.category.canbeselected", 0, -1, "formsection.config.column.category.canbeselected", ""),
		FORM_MENU_NEW("新建事项", "menu.collaboration.new", 7, 0, "menu.collaboration.new", "common_second_0.png"),
		FORM_MENU_WAITSEND("待发事项", "formsection.homepage.WAITSEND.label", 8, 0, "menu.collaboration.listWaitsend", "common_second_0.png"),
		FORM_MENU_LISTSEND("已发事项", "formsection.homepage.send.label", 9, 0, "menu.collaboration.listsent", "common_second_0.png"),
		FORM_MENU_LISTPEND("待办事项", "formsection.homepage.pending.label", 10, 0, "menu.collaboration.listPending", "common_second_0.png"),
		FORM_MENU_LISTDONE("已办事项", "formsection.homepage.done.label", 20, 0, "menu.collaboration.listDone", "common_second_0.png"),
		FORM_MENU_LISTSUPERVISE("督办事项", "formsection.homepage.supervise.label", 30, 0, "menu.collaboration.supervise", "common_second_0.png"),
		FORM_MENU_FORMQUERY("表单查询", "formsection.homepage.query.label", 40, 0, "menu.formquery.label", "common_second_3.png"),
		FORM_MENU_FORMSTAT("表单统计", "formsection.homepage.statistic.label", 50, 0, "menu.formstat.label", "common_second_4.png"),
		FORM_MENU_INFOCENTER("信息中心", "formsection.homepage.center.label", 60, 0, "formsection.infocenter.infocenter", "common_second_5.png");
		private String name; private int value; private int parentValue; private String selectVal; private String i18n; private String icon;
		
		/**
		 * Fills the fields through the public setters; callers can use the same setters later to
		 * change the shared constant.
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
		 * Returns the entry whose value equals val, so 40 gives FORM_MENU_FORMQUERY. Codes between
		 * the listed ones, such as 15, and -1 return null.
		 */
		public static FormMenuCategory getMenuCategoryByVal(int val) {
			for(FormMenuCategory category : FormMenuCategory.values()) {
				if(category.getValue() == val) {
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
	public enum FormLogOperateType {
		/**
		 * Codes run from 90 to 111 with gaps: 97 and 100 to 103 are absent. getText resolves the
		 * i18n key, so callers receive the localized label rather than the Chinese text field.
		 */
		INSERT(90, "新增", "form.formlogshow.add"), LOCK(91, "锁定", "application.91.label"), 
		MODIFY(92, "修改", "phrase.title.edit.label"), UNLOCK(93, "解锁", "application.93.label"),
		DELETE(94, "删除", "guestbook.leaveword.delete"),
		IMPORTEXCEL(95, "导入EXCEL", "org.button.imp.label"), EXPORTEXCEL(96, "导出EXCEL", "org.button.exp.label"),
		BATCHREFRESH(98, "批量刷新", "form.bind.bath.refresh.label"), BATCHUPDATE(99, "批量修改", "form.bind.bath.update.label"),
		BILLINNER(104, "更新当前单据", "form.trigger.automatic.billinnerupdate.label"), BILLOUTER(105, "更新其他单据", "form.trigger.automatic.billamongupdate.label"), 
		AUTOINSERT(106, "新增单据", "form.trigger.automatic.billnew.label"),
		OPERATEFAIL(107, "操作失败", "form.trigger.operate.fail.label"), 
		LINKAGE_SYSTEM(108, "系统联动", "form.trigger.operate.linkage.system"),
		CREATEFLOW(109, "新建流程", "form.businesstype.trigger.create.flow.label"), 
		CREATEUNFLOW(110, "新建记录", "form.businesstype.trigger.create.unflow.label"), 
		UPDATE(111, "更新记录", "form.businesstype.trigger.update.label");

		private int key; private String text; private String i18n;
		public int getKey() {return key;}
		public void setKey(int key) {this.key = key;}
		public String getText() {return ResourceUtil.getString(i18n);}
		public void setText(String text) {this.text = text;}
		private FormLogOperateType(int key,String text, String i18n){this.key = key; this.text = text; this.i18n = i18n;}
		public static FormLogOperateType getFromLogOperateTypeByKey(int key){for(FormLogOperateType e : values()){if(e.getKey() == key) {return e;}} return null;}
		/**
		 * Matches the localized label, so the result depends on the current locale.
		 */
		public static FormLogOperateType getFromLogOperateTypeByText(String text){for(FormLogOperateType e : values()){if(e.getText().equals(text)) {return e;}} return null;}
	}
	/**
	 * 数据状态:草稿,未锁定,已锁定,非正式数据,未审核,审核通过,审核不通过
	 */
	public enum FormDataStateEnum {
		/**
		 * Flow and unflow states reuse numbers. 0 is draft in both, 1 is unlocked or unaudited,
		 * and 3 is locked or audit-failed, while -2 and 2 occur only once.
		 */
		UNFLOW_DRAFT(0, "草稿"), UNFLOW_UNLOCK(1, "未锁定"), UNFLOW_LOCKED(3, "已锁定"), FLOW_UNOFFICIAL(-2, "非正式数据"),
		FLOW_DRAFT(0, "草稿"), FLOW_UNAUDITED(1, "未审核"), FLOW_AUDITEDPASS(2, "审核通过"), FLOW_AUDITEDUNPASS(3, "审核不通过");
		private int key; private String text;
		public int getKey() {return key;}
		public void setKey(int key) {this.key = key;}
		public String getText() {return text;}
		public void setText(String text) {this.text = text;}
		private FormDataStateEnum(int key,String text){this.key = key; this.text = text;}
		/**
		 * Returns the first declared match, so shared codes resolve to the unflow constant: 0
		 * gives UNFLOW_DRAFT, 1 gives UNFLOW_UNLOCK and 3 gives UNFLOW_LOCKED.
		 */
		public static FormDataStateEnum getFromLogOperateTypeByKey(int key){for(FormDataStateEnum e : values()){if(e.getKey() == key) {return e;}} return null;}
		/**
		 * Keys 0, 1 and 3 are mapped to the flow constants before the general lookup runs. Key 2
		 * returns FLOW_AUDITEDPASS, key -2
		 * returns FLOW_UNOFFICIAL, and any other key returns null.
		 */
		public static FormDataStateEnum getFlowFormDataStateEnumByKey(int key) {
			if(key == FLOW_DRAFT.getKey()) {return FLOW_DRAFT;}
			if(key == FLOW_UNAUDITED.getKey()) {return FLOW_UNAUDITED;}
			if(key == FLOW_AUDITEDUNPASS.getKey()) {return FLOW_AUDITEDUNPASS;}
			return getFromLogOperateTypeByKey(key);
		}
		/**
		 * Keys 1 and 3 map straight to the unflow constants. Key 0 goes through the general
		 * lookup, which also returns UNFLOW_DRAFT, and keys 2 and -2 reach the flow-only constants
		 * FLOW_AUDITEDPASS and FLOW_UNOFFICIAL.
		 */
		public static FormDataStateEnum getUnFlowFormDataStateEnumByKey(int key) {
			if(key == UNFLOW_UNLOCK.getKey()) {return UNFLOW_UNLOCK;}
			if(key == UNFLOW_LOCKED.getKey()) {return UNFLOW_LOCKED;}
			return getFromLogOperateTypeByKey(key);
		}
		/**
		 * The text lookup also returns the first match, so the shared draft label gives
		 * UNFLOW_DRAFT.
		 */
		public static FormDataStateEnum getFromLogOperateTypeByText(String text){for(FormDataStateEnum e : values()){if(e.getText().equals(text)) {return e;}} return null;}
	}
	
	/**
	 * 数据核定状态:未核定,核定通过,核定未通过
	 */
	public enum FormDataRatifyFlagEnum {
		/**
		 * Codes 0 to 2. The lookup methods share their names with those of FormLogOperateType but
		 * search only these three constants.
		 */
		FLOW_UNVOUCH(0, "未核定"), FLOW_VOUCHPASS(1, "核定通过"), FLOW_VOUCHUNPASS(2, "核定未通过");
		private int key; private String text;
		public int getKey() {return key;}
		public void setKey(int key) {this.key = key;}
		public String getText() {return text;}
		public void setText(String text) {this.text = text;}
		private FormDataRatifyFlagEnum(int key,String text){this.key = key; this.text = text;}
		public static FormDataRatifyFlagEnum getFromLogOperateTypeByKey(int key){for(FormDataRatifyFlagEnum e : values()){if(e.getKey() == key) {return e;}} return null;}
		public static FormDataRatifyFlagEnum getFromLogOperateTypeByText(String text){for(FormDataRatifyFlagEnum e : values()){if(e.getText().equals(text)) {return e;}} return null;}
	}
	/**
	 * 流程状态:未结束,已结束,终止
	 */
	public enum FromDataFinishedFlagEnum {
		/**
		 * Codes 0, 1 and 3; code 2 is not used, so getFlowStateByKey(2) returns null.
		 */
		END_NO(0, "未结束"), END_YES(1, "已结束"), STOP(3, "终止");
		
		FromDataFinishedFlagEnum(int key,String text){
			this.key = key;
			this.text = text;
		}
		/**
		 * 通过key获取枚举类型
		 */
		public static FromDataFinishedFlagEnum getFlowStateByKey(int key) {
			FromDataFinishedFlagEnum[] fss = FromDataFinishedFlagEnum.values();
			for (FromDataFinishedFlagEnum fs : fss) {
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
		/**
		 * The fields are declared after the methods, and the constructor assigns both of them.
		 */
		private int key;
		private String text;
	}
	
	/**
	 * 更新数据类型
	 */
	public enum UpdateDataType {
		/**
		 * The constructor takes name before text, so FORM_FLOW has name "flow" and the flow-state
		 * label as text. getName returns this field, whereas the built-in name() returns
		 * "FORM_FLOW".
		 */
		FORM_FLOW(1, "flow", "流程状态"),FORM_AUDIT(2, "audit", "审核状态"), FORM_VOUCH(3, "vouch", "核定状态");
		
		private int key; private String text; private String name;
		private UpdateDataType(int key, String name,String text){this.key = key;this.text = text; this.name = name;}

		/**
		 * Matches the name field, so "audit" gives FORM_AUDIT; a null or unknown name returns
		 * null.
		 */
		public static UpdateDataType getTypeByName(String name) {
			for (UpdateDataType type : UpdateDataType.values()) {
				if(type.name.equals(name)) {return type;}
			}
			return null;
		}
		
		public int getKey() {return key;}
		public void setKey(int key) {this.key = key;}
		public String getText() {return text;}
		public void setText(String text) {this.text = text;}
		public String getName() {return name;}
		public void setName(String name) {this.name = name;}
	}

	/**
	 * 公式条件类型
	 */
	public enum FormulaConditionType {
		/**
		 * Codes 1 to 3 stand for calculation, permission and validation formulas. No lookup method
		 * is defined for them.
		 */
		FORM_CACULATE(1, "计算式"), FORM_AUTHORITY(2, "权限"), FORM_CHECK(3, "校验");
		private int key; private String text;
		public int getKey() { return key; }
		public void setKey(int key) { this.key = key; }
		public String getText() { return text; }
		public void setText(String text) { this.text = text; }
		private FormulaConditionType(int key,String text){this.key = key; this.text = text;}
	}

	/**
	 * 公式条件的逻辑关系:if, elseif, else
	 */
	public enum FormulaConditionLogic {
			/**
			 * key is the stored token and text the keyword as written in code. Only ELSEIF
			 * differs: "elseif" against "else if".
			 */
			IF("if", "if"),
			ELSEIF("elseif", "else if"),
			ELSE("else", "else");
			private String key; private String text;
			public String getKey() {return key;}
			public void setKey(String key) {this.key = key;}
			public String getText() {return text;}
			public void setText(String text) {this.text = text;}
			private FormulaConditionLogic(String key,String text){this.key = key; this.text = text;}
			public static FormulaConditionLogic getFormulaConditionLogicEnumByKey(String key){for(FormulaConditionLogic e : values()){if(e.getKey().equals(key)) {return e;}} return null;}
			/**
			 * getFormulaConditionLogicEnumByText("else if") returns ELSEIF, while the key lookup
			 * needs "elseif" to find the same constant.
			 */
			public static FormulaConditionLogic getFormulaConditionLogicEnumByText(String text){for(FormulaConditionLogic e : values()){if(e.getText().equals(text)) {return e;}} return null;}
	}

	/**
	 * CAP4移动端菜单栏目的分类
	 */
	public enum MobileSourceType {
		/**
		 * key is the mobile code and pcKey the matching SourceType code. They agree everywhere
		 * except LIST_FLOW, whose key 21 maps to SourceType 1, the same target as NEW_FLOW. icon
		 * lists four image files, except for CATG, which has a single empty name.
		 */
		NEW_FLOW(1, 1, "新建流程", "bizconfig.business.mobile.newFlow.label", new String[]{"newflow1.png","newflow2.png","newflow3.png","newflow4.png"}),
		LIST_FLOW(21, 1, "流程列表", "bizconfig.business.mobile.flowList.label", new String[]{"flowlist1.png","flowlist2.png","flowlist3.png","flowlist4.png"}),
		// 信息管理 -- 自建表单
		INFOMANAGE(2, 2, "信息管理", "menu.appform.label", new String[]{"infomanage1.png","infomanage2.png","infomanage3.png","infomanage4.png"}),
		// 信息管理 -- 基础数据
		BASEDATA(3, 3, "基础数据", "menu.basedata.label", new String[]{"basedata1.png","basedata2.png","basedata3.png","basedata4.png"}),
		QUERY(4, 4, "表单查询", "menu.formquery.label", new String[]{"formQuery1.png","formQuery2.png","formQuery3.png","formQuery4.png"}),
		REPORT(5, 5, "表单统计", "menu.formstat.label", new String[]{"formstat1.png","formstat2.png","formstat3.png","formstat4.png"}),
		// 文档中心
		DOCUMENT(6, 6, "文档中心", "doc.center.lable", new String[]{"docCenter1.png","docCenter2.png","docCenter3.png","docCenter4.png"}),
		// 单位 -- 单位公告
		ADMIN_BUL(7, 7, "单位公告", "system.menuname.CultureConstruction", new String[]{"culture1.png","culture2.png","culture3.png","culture4.png"}),
		 /**
		  * Together with ADMIN_BUL above, the eight culture entries up to GROUP_INQUIRY share one
		  * resource key, so getText returns the same localized label for all of them.
		  */
		 ADMIN_NEWS(8, 8, "单位新闻", "system.menuname.CultureConstruction", new String[]{"culture1.png","culture2.png","culture3.png","culture4.png"}),
		// 单位 -- 单位讨论
		 ADMIN_BBS(9, 9, "单位讨论", "system.menuname.CultureConstruction", new String[]{"culture1.png","culture2.png","culture3.png","culture4.png"}),
		// 单位 -- 单位调查
		 ADMIN_INQUIRY(10, 10, "单位调查", "system.menuname.CultureConstruction", new String[]{"culture1.png","culture2.png","culture3.png","culture4.png"}),
		// 集团
		// 集团 -- 集团公告
		 GROUP_BUL(11, 11, "集团公告", "system.menuname.CultureConstruction", new String[]{"culture1.png","culture2.png","culture3.png","culture4.png"}),
		// 集团 -- 集团新闻
		 GROUP_NEWS(12, 12, "集团新闻", "system.menuname.CultureConstruction", new String[]{"culture1.png","culture2.png","culture3.png","culture4.png"}),
		// 集团 -- 集团讨论
		 GROUP_BBS(13, 13, "集团讨论", "system.menuname.CultureConstruction", new String[]{"culture1.png","culture2.png","culture3.png","culture4.png"}),
		// 集团 -- 集团调查
		 GROUP_INQUIRY(14, 14, "集团调查", "system.menuname.CultureConstruction", new String[]{"culture1.png","culture2.png","culture3.png","culture4.png"}),
		//业务管理 -- 菜单分类
		CATG(15, 15, "菜单分类", "bizconfig.business.menu.catg", new String[]{""}),
		SEEYONREPORT(16, 16, "报表管理", "seeyonreport.report.template.menu.label", new String[]{"rentedexReport1.png","rentedexReport2.png","rentedexReport3.png","rentedexReport4.png"});
		
		private int key; private int pcKey; private String text; private String i18n; private String[] icon;
		private MobileSourceType(int key, int pcKey, String text, String i18n, String[] icon) {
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
			return pcKey;
		}
		public void setPcKey(int pcKey) {
			this.pcKey = pcKey;
		}
		public String getText() {
			// Localized whenever i18n is set, and every constant here has an i18n key.
			return Strings.isBlank(i18n) ? text : ResourceUtil.getString(i18n);
		}
		/**
		 * Returns the constant's own array, so writing into it changes the icons every caller
		 * sees. getImageByKey copies the names into a new list instead.
		 */
		public String[] getIcon() {
			return icon;
		}

		public void setIcon(String[] icon) {
			this.icon = icon;
		}

		public static MobileSourceType getItemByKey(int key){for(MobileSourceType type : values()){if(type.getKey() == key) {return type;}} return null;}
		/**
		 * Copies the icons of the first constant with this key into a new list. An unknown key
		 * gives an empty list, and CATG (15) gives a list holding one empty string.
		 */
		public static LinkedList<String> getImageByKey(int key){
			LinkedList<String> resutList = new LinkedList<String>();
			for(MobileSourceType type : values()){
				if(type.getKey() == key) {
					String[] icons = type.getIcon();
					for(String icon : icons) {
						resutList.add(icon);
					}
					break;
				}
			}
			return resutList;
		}
		/**
		 * Translates a mobile code to a PC SourceType through pcKey. For example, 21 (LIST_FLOW)
		 * gives SourceType 1, SOURCE_TYPE_FLOWTEMPLATE, not SOURCE_TYPE_SELFDESIGNPORTAL, whose
		 * own key is 21. An unknown mobile code returns null.
		 */
		public static SourceType getSourceTypeByKey(int key) {
			MobileSourceType mobileType = getItemByKey(key);
			if(mobileType != null) {
				return SourceType.getEnumByKey(mobileType.getPcKey());
			}
			return null;
		}
	}
	/**
	 * CAP4业务菜单来源类型
	 */
	public enum SourceType {
		/**
		 * Codes -1 (root) and 0 (parent) sit beside source codes 1 to 21 and the flow-form entries
		 * 100 and 101. needImport is true for codes 1, 2, 3, 4, 5, 15, 17, 100 and 101 and false
		 * for the rest.
		 */
		SOURCE_TYPE_FLOWTEMPLATE(1, "表单流程", "common_second_0.png", true, "bizconfig.formflow.label"),
		SOURCE_TYPE_FLOWTEMPLATENEW(100, "流程表单新建", "common_second_0.png", true, "form.business.bizconfig.formflowNew.label"),
		SOURCE_TYPE_FLOWTEMPLATELIST(101, "流程表单列表", "common_second_0.png", true, "form.business.bizconfig.formflowList.label"),
		SOURCE_TYPE_INFOMANAGE(2, "无流程表单", "common_second_0.png", true, "form.base.formtype.unflowform"),
		SOURCE_TYPE_BASEDATA(3, "基础数据", "common_second_0.png", true, "menu.basedata.label"),
		SOURCE_TYPE_QUERY(4, "表单查询", "common_second_3.png", true, "menu.formquery.label"),
		SOURCE_TYPE_REPORT(5, "表单统计", "common_second_4.png", true, "menu.formstat.label"),
		SOURCE_TYPE_DOCUMENT(6, "文档中心", "common_second_1.png", false, "doc.center.lable"),
		SOURCE_TYPE_ADMIN_BUL(7, "单位公告", "common_second_2.png", false, "system.menuname.CultureConstruction"),
		 SOURCE_TYPE_ADMIN_NEWS(8, "单位新闻", "common_second_2.png", false, "system.menuname.CultureConstruction"),
		 SOURCE_TYPE_ADMIN_BBS(9, "单位讨论", "common_second_2.png", false, "system.menuname.CultureConstruction"),
		 SOURCE_TYPE_ADMIN_INQUIRY(10, "单位调查", "common_second_2.png", false, "system.menuname.CultureConstruction"),
		 SOURCE_TYPE_GROUP_BUL(11, "集团公告", "common_second_2.png", false, "system.menuname.CultureConstruction"),
		 SOURCE_TYPE_GROUP_NEWS(12, "集团新闻", "common_second_2.png", false, "system.menuname.CultureConstruction"),
		 SOURCE_TYPE_GROUP_BBS(13, "集团讨论", "common_second_2.png", false, "system.menuname.CultureConstruction"),
		 SOURCE_TYPE_GROUP_INQUIRY(14, "集团调查", "common_second_2.png", false, "system.menuname.CultureConstruction"),
		SOURCE_TYPE_CATG(15, "业务分类", "common_second_5.png", true, "bizconfig.business.menu.catg"),
		/**
		 * ROOT and PARENT have empty i18n keys, so getText returns their raw text, "ROOT" and
		 * "PARENT".
		 */
		SOURCE_TYPE_ROOT(-1, "ROOT", "common.png", false, ""),
		SOURCE_TYPE_PARENT(0, "PARENT", "common.png", false, ""),
		SOURCE_TYPE_SEEYONREPORT(16, "报表管理", "common_second_4.png", false, "seeyonreport.report.template.menu.label"),
		SOURCE_TYPE_BIZMAP(17, "业务导图", "common_second_5.png", true, "form.bizmap.link.tab.formMap.label"),
		SOURCE_TYPE_DASHBOARD(18, "移动看板", "common_second_5.png", false, "form.biz.mobile.dashboard.label"),
		SOURCE_TYPE_GENERALSECTION(19, "通用栏目", "common_second_5.png", false, "form.biz.dashboard.general.section.lable"),
		SOURCE_TYPE_BIZHOMEPAGE(20, "业务首页","vp-application", false, "form.business.menu.bizHomePage.label"),
		SOURCE_TYPE_SELFDESIGNPORTAL(21, "自定义门户","vp-application", false, "form.business.sourceType.selfDesignPortal"),
		;
		private int key; private String text; private String icon; private boolean needImport;private String i18n;
		
		private SourceType(int key, String text, String icon, boolean needImport, String i18n) {
			this.key = key;
			this.text = text;
			this.setIcon(icon);
			this.setNeedImport(needImport);
			this.i18n = i18n;
		}

		public int getKey() {return key;}
		public String getText() { return Strings.isBlank(i18n) ? text : ResourceUtil.getString(i18n);}
		public static SourceType getEnumByKey(int key){for(SourceType e : values()){if(e.getKey() == key) {return e;}} return null;}
		/**
		 * Matches the localized label. The culture entries share one resource key, so their shared
		 * label returns SOURCE_TYPE_ADMIN_BUL, the first one declared.
		 */
		public static SourceType getEnumByText(String text){for(SourceType e : values()){if(e.getText().equals(text)) {return e;}} return null;}
		public String getIcon() {return icon;}
		public void setIcon(String icon) {this.icon = icon;}
		public boolean isNeedImport() {return needImport;}
		public void setNeedImport(boolean needImport) {this.needImport = needImport;}
	}
	//处理意见属性定义
	public enum WorkFlowDealOpitionType {
		/**
		 * newFormatType lists the FlowDealOptionsType keys that a format expands to. For example,
		 * key "4" becomes attitude, opinion, name, date, time and returned opinion
		 * (101,102,105,108,109,203). The signet variants use 106 in place of 105, and the
		 * department variants add 103.
		 */
		ATT_INSCRIBE_NAME_DATATIME("4", "态度意见姓名日期时间", "form.format.flowprocessoption.hasattnamedate", "101,102,105,108,109,203"),
		ATT_INSCRIBE_SIGNET_DATATIME("40", "态度意见签名日期时间", "form.format.flowprocessoption.hasattsignetdate", "101,102,106,108,109,203"),
		INSCRIBE_NAME_DATETIME("1", "意见姓名日期时间", "form.format.flowprocessoption.hasnamedate", "102,105,108,109,203"),
		INSCRIBE_SIGNET_DATETIME("10", "意见签名日期时间", "form.format.flowprocessoption.hassignetdate", "102,106,108,109,203"),
		
		ATT_INSCRIBE_DEPT_NAME_DATATIME("5", "态度意见部门姓名日期时间", "form.format.flowprocessoption.hasattdeptnamedate","101,102,103,105,108,109,203"),
		ATT_INSCRIBE_DEPT_SIGNET_DATATIME("50", "态度意见部门签名日期时间", "form.format.flowprocessoption.hasattdeptsignetdate","101,102,103,106,108,109,203"),
		INSCRIBE_DEPT_NAME_DATETIME("2", "意见部门姓名日期时间", "form.format.flowprocessoption.hasdepartnamedate","102,103,105,108,109,203"),
		INSCRIBE_DEPT_SIGNET_DATETIME("20", "意见部门签名日期时间", "form.format.flowprocessoption.hasdepartsignetdate","102,103,106,108,109,203"),
		
		ATT_INSCRIBE_DEPT_DATATIME("6", "态度意见部门日期时间", "form.format.flowprocessoption.hasattdeptdate","101,102,103,107,108,109,203"),
		INSCRIBE_DEPT_DATATIME("7", "意见部门日期时间", "form.format.flowprocessoption.hasdeptdate","102,103,107,108,109,203"),
		 
		/**
		 * NONE keeps only the opinion part, the none marker 107 and the returned-opinion switch
		 * 203.
		 */
		NONE("3", "意见", "form.format.flowprocessoption.nohas","102,107,203");

		private String key;
		private String name;
		private String i18n;
		/**
		 * Holds comma-separated FlowDealOptionsType keys as one string; no method in this enum
		 * splits or checks it.
		 */
		private String newFormatType;
		
		private WorkFlowDealOpitionType(String key, String name,
				String i18n, String newFormatType){
			this.setKey(key);
			this.name = name;
			this.i18n = i18n;
			this.newFormatType = newFormatType;
		}
		/**
		 * Exact match on key; an unknown key returns null.
		 */
		public static WorkFlowDealOpitionType getEnumItemByKey(String key){
			for(WorkFlowDealOpitionType type : values()){
				if(type.key.equals(key)) {return type;}
			}
			return null;
		}

		/**
		 * Returns the localized name when i18n is set, else the raw name; every constant here
		 * carries an i18n key.
		 */
		public String getName() {
			if(Strings.isNotBlank(i18n)){
				return ResourceUtil.getString(i18n);
			}
			return name;
		} 
		public void setName(String name) {this.name = name;}
		public String getI18n() {return i18n;}
		public void setI18n(String i18n){this.i18n = i18n;}
		public String getKey() {return key;}
		public void setKey(String key) {this.key = key;}
		public String getNewFormatType() {return newFormatType;	} 
		public void setNewFormatType(String newFormatType) { this.newFormatType = newFormatType;}

		/**
		 * Concatenates one HTML option per constant in declaration order, with the key as value
		 * and the localized name as both title and text. The first option has value 4 and the last
		 * has value 3.
		 */
		public static String getFormatTypeStr(){
			String result = "";
			for(WorkFlowDealOpitionType entity : values()){
				result += "<option value=\""+ entity.key +"\" title=\""+ entity.getName() +"\">"+entity.getName()+"</option>";
			}
			return result;
		}
	}
	
	public enum FlowDealOptionsType {
		/**
		 * Keys 101 to 109 are the parts of an opinion display. Keys 201 to 204 are display
		 * switches for particular opinion kinds, and all four have showText false.
		 */
		att("101", "att", "form.format.flowprocessoption.attitude", true),//态度
		inscribe("102", "inscribe", "form.format.flowprocessoption.inscribe", true),//意见
		dept("103", "dept", "form.format.flowprocessoption.dept", true),//部门
		post("104", "post", "form.format.flowprocessoption.post", true),//岗位
		name("105", "name", "form.format.flowprocessoption.name", true),//姓名
		signet("106", "signet", "form.format.flowprocessoption.signet", true),//签名
		none("107", "none", "form.format.flowprocessoption.none", false),//无
		date("108", "date", "form.format.flowprocessoption.date", true),//日期
		time("109", "time", "form.format.flowprocessoption.time", true),//时间
		//显示设置如下：
		nullToShow("201", "nullToShow", "form.format.flowprocessoption.nullOpinion", false),//空意见
		temporaryToShow("202", "temporaryToShow", "form.format.flowprocessoption.temporaryToShow", false),//暂存待办
		backToShow("203", "backToShow", "form.format.flowprocessoption.backOpinion", false),//退回意见
		transferToShow("204", "transferToShow", "form.format.flowprocessoption.transferOpinion", false);//转发意见
		private String key;
		private String text;
		private String i18n;
		private boolean showText; //显示格式设置时该项是否显示text内容,判断固定样式中显示的值类型
		private FlowDealOptionsType(String key, String text, String i18n, boolean showText){
			this.setKey(key);
			this.text = text;
			this.i18n = i18n;
			this.showText = showText;
		}
		public static FlowDealOptionsType getEnumItemByKey(String key){
			for(FlowDealOptionsType type : values()){
				if(type.key.equals(key)) {return type;}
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
		 * Every constant has a non-blank i18n key, so this returns the localized name.
		 */
		public String getName() { 
			if(Strings.isNotBlank(i18n)){
				return ResourceUtil.getString(i18n);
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
		public boolean getShowText() {
			return showText;
		}
		/**
		 * Builds the same option markup as WorkFlowDealOpitionType, here from all thirteen
		 * constants, including the 201 to 204 switches.
		 */
		public static String getFormatTypeStr(){
			String result = "";
			for(FlowDealOptionsType entity : values()){
				result += "<option value=\""+ entity.key +"\" title=\""+ entity.getName() +"\">"+entity.getName()+"</option>";
			}
			return result;
		}
		/**
		 * 根据key  获取  showText的值  判断固定样式中显示的值类型
		 */
		public static boolean canShowText(String key) {
			for(FlowDealOptionsType type : values()){
				if(type.key.equals(key)) {return type.showText;}
			}
			return false;
		}
		
		/**
		 * 获取所有不能显示文字的key
		 */
		public static List<String> getAllCantShowText(){
			List<String> ret = new ArrayList<String>();
			for(FlowDealOptionsType type : values()){
				if(!type.getShowText()) {ret.add(type.getKey());}
			}
			return ret;
		}
		
		/**
		 * 获取所有不能显示文字的String
		 */
		public static String getAllCantShowTextString(){
			List<String> result = FlowDealOptionsType.getAllCantShowText();
			StringBuilder sb = new StringBuilder();
			String retStr = "";
			for (String one : result) {sb.append(one).append(",");}
			if(sb.length()>1) {
				retStr = sb.toString().substring(0, sb.toString().length()-1);
			}
			
			return retStr;
		}
	}
	
	public enum OrgFormatType{
		/**
		 * current_dept overrides getFormatOrgId only to call the base version, so it returns the
		 * operator's own department id.
		 */
		current_dept("1", "操作人员所在部门", "form.orgformattype.current"){
			@Override public Long getFormatOrgId() {
				return super.getFormatOrgId();
			}
		}, 
		superior_dept("2", "操作人员所在上级部门", "form.orgformattype.superior"){
			@Override public Long getFormatOrgId() {
				// Starts from the operator's department and replaces it with the parent department
				// when one exists. A null parent or a logged BusinessException leaves the
				// operator's own department.
				Long retVal = super.getFormatOrgId();
				// Fetches the organization manager from the application context on each call.
				OrgManager orgManager = (OrgManager) AppContext.getBean("orgManager");
				try {
					V3xOrgDepartment dept = orgManager.getParentDepartment(retVal);
					if(dept!=null) {retVal = dept.getId();}
				} catch (BusinessException e) {
					LOGGER.error(e.getMessage(), e);
				}
				return retVal;
			}
		},
		first_dept("3", "操作人员所在一级部门", "form.orgformattype.first"){
			@Override public Long getFormatOrgId() {
				// Computes the base id first as the fallback. The department from getFirstDept
				// replaces it only when non-null, and a BusinessException is logged and keeps the
				// fallback.
				Long retVal = super.getFormatOrgId();
				try {
					V3xOrgDepartment dept = FormulaOrgFunction.getFirstDept();
					if(dept!=null) {retVal = dept.getId();}
				} catch (BusinessException e) {
					LOGGER.error(e.getMessage(), e);
				}
				return retVal;
			}
		};
		
		private String key;
		private String name;
		private String i18n;
		private OrgFormatType(String key, String name,
				String i18n){
			this.setKey(key);
			this.name = name;
			this.i18n = i18n;
		}
		/**
		 * Exact match on the keys "1" to "3"; any other key gives null.
		 */
		public static OrgFormatType getEnumItemByKey(String key){
			for(OrgFormatType type : values()){
				if(type.key.equals(key)) {return type;}
			}
			return null;
		}

		public String getName() {
			if(Strings.isNotBlank(i18n)){
				return ResourceUtil.getString(i18n);
			}
			return name;
		} 
		public void setName(String name) {this.name = name;}
		public String getI18n() {return i18n;}
		public void setI18n(String i18n){this.i18n = i18n;}
		public String getKey() {return key;}
		public void setKey(String key) {this.key = key;}

		/**
		 * Builds option markup for the three department choices, keys 1 to 3 in order.
		 */
		public static String getFormatTypeStr(){
			String result = "";
			for(OrgFormatType entity : values()){
				result += "<option value=\""+ entity.key +"\" title=\""+ entity.getName() +"\">"+entity.getName()+"</option>";
			}
			return result;
		}
		
		/**
		 * First asks FormulaOrgFunction for the current user's department id as a string; a
		 * BusinessException is logged and leaves the empty default. When the StringUtil check
		 * finds content, the string is parsed, otherwise the id comes from the current user held
		 * by AppContext.
		 */
		public Long getFormatOrgId() {
			String str = "";
			try {
				str = (String)FormulaOrgFunction.org_currentUserDepartmentId();
			} catch (BusinessException e) {
				LOGGER.error(e.getMessage(), e);
			}
			// Long.parseLong sits outside the try, so a non-numeric id string throws
			// NumberFormatException to the caller.
			if(!StringUtil.checkNull(str)) {return Long.parseLong(str);}
			return AppContext.getCurrentUser().getDepartmentId();
		}
	}
	public enum ImportExcelType{
//		0：跳过 1:覆盖 
		SKIP("0"), COVER("1");
		private String key;
		public String getKey() { return key; }
		public void setKey(String key) {this.key = key;}
		private ImportExcelType(String key) {
			this.key = key ;
		}
	}
	public enum ExcelUniqueType {
		/**
		 * Codes 1 to 4 in declaration order. No lookup by code is defined, so matching a stored
		 * code means scanning values().
		 */
		NONE(1), ONLY_MASTER(2), ONLY_SON(3), MASTER_SON(4);
		private int key;
		public int getKey() {
			return key;
		}
		public void setKey(int key) {
			this.key = key;
		}
		private ExcelUniqueType(int key) {
			this.key = key ;
		}
	}
	
	public enum ModuleTypeForUserField{
		/**
		 * Two user-field module kinds keyed by "query" and "report". The constructor goes through
		 * the public setters.
		 */
		QUERY("query", "查询"), REPORT("report", "统计"); 
		private String key;
		private String text;
		private ModuleTypeForUserField(String key, String text) {
			this.setKey(key);
			this.setText(text);
		}
		public String getText() { return text;}
		public void setText(String text) { this.text = text;}
		public String getKey() {	return key;}
		public void setKey(String key) {this.key = key;}
	}
	
	public enum FixLenShowState{
		/**
		 * SHOW is 1 and NOSHOW is 0, the reverse of their ordinals, so ordinal() and getKey differ
		 * for both constants.
		 */
		SHOW(1, "显示"), NOSHOW(0, "不显示");
		private int key;
		private String text;
		private FixLenShowState(int key, String text) {
			this.key = key;
			this.text = text;
		}
		public int getKey() { return key;}
		public void setKey(int key) { this.key = key;}
		public String getText() { return text;}
		public void setText(String text) { this.text = text; }
	}
	
	/**
	 * 业务导图状态枚举
	 */
	public enum BizMapState{
		/**
		 * Codes 0 to 2; getStateByKey returns null for any other code.
		 */
		draft(0, "草稿", "form.bizmap.state.draft"),
		activated(1, "激活", "form.bizmap.state.activated"), 
		inactive(2, "未激活", "form.bizmap.state.inactive")
		;
		private int key; private String name;
		private String i18n;
		private BizMapState(int key, String name, String i18n) {
			this.setI18n(i18n);
			this.setName(name);
			this.setKey(key);
		}
		public static BizMapState getStateByKey(int key) {
			for(BizMapState state : values()) {if(state.getKey() == key) {return state;}}
			return null;
		}
		public int getKey() { return key;}
		public void setKey(int key) {this.key = key;}
		/**
		 * The no-argument form localizes through i18n, while getName(false) returns the raw
		 * Chinese name.
		 */
		public String getName() { return getName(true);}
		public String getName(boolean needI18N) {
			if(needI18N) {return ResourceUtil.getString(i18n);}
			return name;
		}
		public void setName(String name) { this.name = name;}
		public String getI18n() { return i18n;}
		public void setI18n(String i18n) {this.i18n = i18n;}
	}
	/**
	 * 表单应用平台系统图片资源,文件名后为对应的宽高
	 */
	public enum SystemImage{
		/**
		 * All seven images are ad images of 77 by 40 and are both usable and system-owned, so the
		 * filters below keep every entry for type "ad".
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
		private boolean canUse;
		private boolean system;
		private SystemImage(String key, String adOrIcon, int width, int height, boolean canUse, boolean system) {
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
		/**
		 * Collects the file names of usable images of the given kind in declaration order: "ad"
		 * gives all seven, and any other kind gives an empty list.
		 */
		public static LinkedList<String> getAllImageByType(String type){
			LinkedList<String> resultList = new LinkedList<String>();
			for(SystemImage img : values()){
				if(img.getAdOrIcon().equals(type) && img.isCanUse()){resultList.add(img.getKey());}
			}
			return resultList;
		}
		/**
		 * Returns {width, height} of the first usable image of the kind, which is {77, 40} for
		 * "ad". With no match the array keeps its zero defaults, {0, 0}.
		 */
		public static int[] getImageWidth(String type){
			int[] width = new int[2];
			for(SystemImage img : values()){
				if(img.getAdOrIcon().equals(type) && img.isCanUse()){
					width[0] = img.getWidth();
					width[1] = img.getHeight();
					break;
				}
			}
			return width;
		}
	}

	/**
	 * Two customizable app kinds; getEnumByKey returns null for any other key.
	 */
	public enum CustomizeAppType {
		business("business", "业务配置"),
		dashboard("dashboard", "移动看板");
		private String key;
		private String text;

		CustomizeAppType(String _key, String _text) {
			key = _key;
			text = _text;
		}

		public String getKey() {
			return key;
		}

		public String getText() {
			return text;
		}

		public static CustomizeAppType getEnumByKey(String key){
			for(CustomizeAppType type : values()){
				if(type.getKey().equals(key)) {
					return type;
				}
			}
			return null;
		}
	}
	
	public enum TemplateType {
		/**
		 * Form template kinds with plain getters and setters and no lookup method.
		 */
		lightForm("lightForm", "轻表单"),infopath("infopath", "infopath表单");
		private String key;
		private String text;
		TemplateType(String _key, String _text) {
			key = _key;
			text = _text;
		}
		public String getKey() { return key;}
		public void setKey(String key) { this.key = key;}
		public String getText() { return text;}
		public void setText(String text) { this.text = text; }
	}
	public enum FormBusinessRelationType {
		/**
		 * getText always resolves the resource key, and no getter returns the raw Chinese text.
		 */
		RELATION("relation", "表单关联", "form.business.relation.type.relation"),
		TRIGGER("trigger", "表单触发", "form.business.relation.type.trigger");
		private String key;
		private String text;
		private String i18n;
		FormBusinessRelationType(String key, String text, String i18n) {
			this.key = key;
			this.text = text;
			this.i18n = i18n;
		}
		public String getKey() { return key;}
		public String getText() {return ResourceUtil.getString(i18n); }
	}
	public enum BusinessRelationState {
		/**
		 * ON is 1 and OFF is 0; getText localizes through the resource key.
		 */
		ON(1, "启用", "form.business.relation.relationstate.on.label"),
		OFF(0, "停用", "form.business.relation.relationstate.off.label");
		private int key;
		private String text;
		private String i18n;
		BusinessRelationState(int _key, String _text, String _i18n) {
			this.key = _key;
			this.text = _text;
			this.i18n = _i18n;
		}
		public int getKey() { return key; }
		public String getText() { return ResourceUtil.getString(i18n); }
	}
	public enum CheckCategory {
		/**
		 * Categories keyed by snake_case strings, with no lookup method defined.
		 */
		FORM_VIEW("form_view", "表单视图"),
		AUTH("auth", "操作权限"),
		FLOW_BIND("flow_bind", "有流程应用绑定"),
		UNFLOW_BIND("unflow_bind", "无流程应用绑定"),
		BUSINESS_RELATION("business_relation", "业务关系-关联"),
		BUSINESS_TRIGGER("business_trigger", "业务关系-触发"),
		REPORT("report", "报表设置");

		private String key;
		private String text;
		CheckCategory(String _key, String _text) {
			this.key = _key;
			this.text = _text;
		}
		public String getKey() {return key;}
		public void setKey(String key) {this.key = key;}
		public String getText() {return text;}
		public void setText(String text) {this.text = text;}

	}
	public enum ParamType {
		/**
		 * ParamType and BtnParamType hold the same two keys, text and button, as separate types.
		 */
		text("text"),button("button");
		private String key;

		public String getKey() {
			return key;
		}

		public void setKey(String key) {
			this.key = key;
		}

		private ParamType(String key) {
			this.key = key;
		}
	}
	public enum BtnParamType {
		text("text"),button("button");
		private String key;

		public String getKey() {
			return key;
		}

		public void setKey(String key) {
			this.key = key;
		}

		private BtnParamType(String key) {
			this.key = key;
		}
	}
	public enum CapLogType {
		/**
		 * The constructor's argument order is key, text, i18n, then ownerType. ownerType splits
		 * the codes into configuration logs (logConfig) and runtime logs (logRunning).
		 */
		NEWBIZ(1, "新建应用", "form.operation.biz.new", "logConfig"),
		EXPORTBIZ(2, "导出应用", "form.operation.biz.export", "logConfig"),
		DELBIZ(3, "删除应用", "form.operation.biz.delete", "logConfig"),
		PUBBIZ(4, "发布应用", "form.operation.biz.public", "logConfig"),
		DELDATA(5, "删除数据", "form.operation.biz.delete.data", "logConfig"),
		EDITOWNER(6, "修改所属人", "form.operation.biz.edit.owner", "logConfig"),
		STARTBIZ(7, "启用应用", "form.operation.biz.start", "logConfig"),
		STOPBIZ(8, "停用应用", "form.operation.biz.stop", "logConfig"),
		EDITBIZNAME(9, "修改应用名称", "form.operation.biz.edit.name", "logConfig"),
		EDITBIZMENU(10, "修改应用菜单", "form.operation.biz.edit.menu", "logConfig"),
		EDITBIZAUTH(11, "修改应用权限", "form.operation.biz.edit.auth", "logConfig"),
		CLEARBIZAUTH(12, "清空应用权限", "form.operation.biz.clear.auth", "logConfig"),
		ONLINESETUPBIZ(13, "在线安装应用", "form.operation.biz.online.setup", "logConfig"),
		CANCELSETUPBIZ(14, "取消安装", "form.operation.biz.cancel.setup", "logConfig"),
		LOCALSETUPBIZ(15, "本地安装应用", "form.operation.biz.local.setup", "logConfig"),

		NEWFORM(20, "新建表单", "form.operation.form.new", "logConfig"),
		EDITFORM(21, "修改表单", "form.operation.form.edit", "logConfig"),
		DELFORM(22, "删除表单", "form.operation.form.delete", "logConfig"),
		STARTFORM(23, "启用表单", "form.operation.form.start", "logConfig"),
		STOPFORM(24, "停用表单", "form.operation.form.stop", "logConfig"),
		PUBFORM(25, "发布表单", "form.operation.form.public", "logConfig"),

		NEWSERIAL(30, "新建流水号", "form.operation.serial.new", "logConfig"),
		EDITSERIAL(31, "修改流水号", "form.operation.serial.edit", "logConfig"),
		DELSERIAL(32, "删除流水号", "form.operation.serial.delete", "logConfig"),
		RESETSERIAL(33, "重置流水号", "form.operation.serial.reset", "logConfig"),
		NEWENUM(34, "新建枚举", "form.operation.enum.new", "logConfig"),
		EDITENUM(35, "修改枚举", "form.operation.enum.edit", "logConfig"),
		DELENUM(36, "删除枚举", "form.operation.enum.delete", "logConfig"),

		NEWQUERY(40, "新建查询", "form.operation.query.new", "logConfig"),
		EDITQUERY(41, "修改查询", "form.operation.query.edit", "logConfig"),
		DELQUERY(42, "删除查询", "form.operation.query.delete", "logConfig"),
		NEWSTATISTIC(43, "新建统计", "form.operation.report.new", "logConfig"),
		EDITSTATISTIC(44, "修改统计", "form.operation.report.edit", "logConfig"),
		DELSTATISTIC(45, "删除统计", "form.operation.report.delete", "logConfig"),
		NEWMULTIQUERY(46, "新建多表查询", "form.operation.multiquery.new", "logConfig"),
		EDITMULTIQUERY(47, "修改多表查询", "form.operation.multiquery.edit", "logConfig"),
		DELMULTIQUERY(48, "删除多表查询", "form.operation.multiquery.delete", "logConfig"),
		NEWMULTISTATISTIC(49, "新建多表统计", "form.operation.multireport.new", "logConfig"),
		EDITMULTISTATISTIC(50, "修改多表统计", "form.operation.multireport.edit", "logConfig"),
		DELMULTISTATISTIC(51, "删除多表统计", "form.operation.multireport.delete", "logConfig"),
		NEWINDICATOR(52, "新建指标", "form.operation.indicator.new", "logConfig"),
		EDITINDICATOR(53, "修改指标", "form.operation.indicator.edit", "logConfig"),
		DELINDICATOR(54, "删除指标", "form.operation.indicator.delete", "logConfig"),
		NEWCUSTOMPORTAL(60, "新建门户", "form.operation.portal.new", "logConfig"),
		EDITCUSTOMPORTAL(61, "修改门户", "form.operation.portal.edit", "logConfig"),
		DELCUSTOMPORTAL(62, "删除门户", "form.operation.portal.delete", "logConfig"),

		//运行日志
		LOCK(70, "锁定", "form.operation.data.lock", "logRunning"),
		/**
		 * Runtime data operations use the codes 70 to 80, all owned by logRunning.
		 */
		UNLOCK(71, "解锁", "form.operation.data.unlock", "logRunning"),
		INSERT(72, "新建", "form.operation.data.new", "logRunning"),
		MODIFY(73, "修改", "form.operation.data.modify", "logRunning"),
		DELETE(74, "删除", "form.operation.data.delete", "logRunning"),
		IMPORTEXCEL(75, "批量导入", "form.operation.data.import", "logRunning"),
		EXPORTEXCEL(76, "批量导出", "form.operation.data.export", "logRunning"),
		BATCHREFRESH(77, "批量刷新", "form.operation.data.batch.refresh", "logRunning"),
		BATCHUPDATE(78, "批量修改", "form.operation.data.batch.update", "logRunning"),
		CLEARDATA(79, "清理数据", "form.operation.data.clear", "logRunning"),
		SPECIALDATA(80, "指定数据清理", "form.operation.data.special.clear", "logRunning"),

		NEWBUSINESS(90, "新建业务关系", "form.operation.business.new", "logConfig"),
		EDITBUSINESS(91, "修改业务关系", "form.operation.business.edit", "logConfig"),
		DELBUSINESS(92, "删除业务关系", "form.operation.business.delete", "logConfig"),
		CREATEFLOW(93, "新建流程", "form.operation.trigger.createflow", "logRunning"),
		CREATEUNFLOW(94, "新建记录", "form.operation.trigger.createunflow", "logRunning"),
		DISTRIBUTE(95, "新建并同步更新", "form.operation.trigger.distribution", "logRunning"),
		UPDATE(96, "更新记录", "form.operation.trigger.update", "logRunning"),

		BILLINNER(98, "更新当前单据", "form.operation.trigger.billinner", "logRunning"),
		BILLOUTER(99, "更新其他单据", "form.operation.trigger.billouter", "logRunning"),
		AUTOINSERT(100, "新增单据", "form.operation.trigger.autoinsert", "logRunning"),
		MAGICCREATEFLOW(101, "新建流程(魔方)", "form.operation.trigger.magic.createflow", "logRunning"),
		MAGICCREATEUNFLOW(102, "新建记录(魔方)", "form.operation.trigger.magic.createunflow", "logRunning"),
		MAGICDISTRIBUTE(103, "新建并同步更新(魔方)", "form.operation.trigger.magic.distribution", "logRunning"),
		MAGICUPDATE(104, "更新记录(魔方)", "form.operation.trigger.magic.update", "logRunning"),
		TRIGGERMEMBER(105, "触发人员", "form.operation.trigger.member", "logRunning"),
		TRIGGERTASK(106, "触发任务", "form.operation.trigger.task", "logRunning"),
		TRIGGERMEETING(107, "触发会议", "form.operation.trigger.meeting", "logRunning"),
		CUSTOMTRIGGER(108, "自定义触发", "form.operation.trigger.custom", "logRunning"),

		/**
		 * The failure entry uses code 0 and is declared last, so it ends the list that
		 * getLogTypeListByOwnerType("logRunning") returns.
		 */
		OPERATEFAIL(0, "操作失败", "form.operation.failure", "logRunning");

		private int key; private String text; private String ownerType; private String i18n;
		/**
		 * The i18n key is stored, but getText returns the raw Chinese text, and the text lookup
		 * compares against that raw text.
		 */
		CapLogType(int key, String text, String i18n, String ownerType){this.key = key; this.text = text; this.i18n = i18n; this.ownerType = ownerType;}
		public int getKey() { return key; }
		public String getText() { return text; }
		public String getOwnerType() { return ownerType; }
		/**
		 * Keeps declaration order. An unknown or null owner type gives an empty list, since
		 * equals(null) is false.
		 */
		public static List<CapLogType> getLogTypeListByOwnerType(String ownerType) {
			List<CapLogType> typeList = new ArrayList<CapLogType>();
			for(CapLogType type : values()){if(type.getOwnerType().equals(ownerType)) {typeList.add(type);}}
			return typeList;
		}
		/**
		 * Codes are unique across both owner types, so the key lookup is unambiguous. For example,
		 * 72 is INSERT here, while in FormLogOperateType insert is 90.
		 */
		public static CapLogType getLogTypeByKey (int key) {for(CapLogType type : values()){if(type.getKey() == key) {return type;}} return null;}
		public static CapLogType getLogTypeByText (String text) {for(CapLogType type : values()){if(type.getText().equals(text)) {return type;}} return null;}
		
	}
	
	/**
	 * CAP自定义函数:审核状态
	 */
	public enum FormCustomFuncAuditEnum{
		//0:待审核 1:通过 2不通过
		UNAUDITED(0, "待审核", "form.custom.function.state.unaudited"), 
		/**
		 * getText resolves the resource key rather than returning the raw text, and
		 * getAuditEnumByKey returns null for any code outside 0 to 2.
		 */
		AUDITEDPASS(1, "通过", "form.custom.function.state.auditedpass"), 
		AUDITEDUNPASS(2, "不通过", "form.custom.function.state.auditedunpass");
		private int key; private String text; private String i18n;
		FormCustomFuncAuditEnum(int _key, String _text, String _i18n){this.key = _key; this.text = _text; this.i18n = _i18n;}
		public int getKey() { return key; }
		public String getText() { return ResourceUtil.getString(i18n); }
		public static FormCustomFuncAuditEnum getAuditEnumByKey(int key) {
			for(FormCustomFuncAuditEnum audit : values()) {
				if(key == audit.getKey()) {return audit;}
			}return null;
		}
	}

}
