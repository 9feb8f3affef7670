/*
 * Defines the fixed value sets used for report data sets: whether a data set is built into the
 * system or comes from a form, whether it is enabled, what type of value a column holds, and which
 * configuration property names hold the database settings. Each constant carries a key, a display
 * text and, for the first two sets, an i18n resource key. DataColumnType can also find a constant
 * from its string value.
 */
package com.rentedex.ctp.seeyonreport.enums;

import com.rentedex.ctp.util.Strings;

/**
 * 报表数据集枚举类
 *
 */
public class ReportDataSetEnum {
	/**
	 * 系统自带还是表单数据集
	 *
	 */
	public static enum DataSetType{
		/**
		 * Here each key matches the declaration order, so type_inner has ordinal 0 and key 0.
		 */
		type_inner(0,"系统内置数据集","seeyonreport.report.dataset.type.innner.label"),
		type_form(1,"表单数据集","seeyonreport.report.dataset.type.form.label");
		private int key;
		private String value;
		private String i18n;
		public int getKey() {
			return key;
		}
		public String getValue() {
			return value;
		}
			/**
		 * @return the i18n
		 */
		public String getI18n() {
			return i18n;
		}
		private DataSetType(int key, String value,String i18n) {
			this.key = key;
			this.value = value;
			this.i18n = i18n;
		}
	}
	/**
	 * 数据集状态
	 *
	 */
	public static enum DataSetState{
		/**
		 * Key and declaration order differ here: NORMALSTATE has ordinal 0 but key 1, so stored
		 * states must be read with getKey rather than ordinal().
		 */
		NORMALSTATE(1,"启用","common.toolbar.enable.label"),
		INVALIDATIONSTATE(0,"停用","common.toolbar.disable.label");
		private int key;
		private String value;
		private String i18n;
		public int getKey() {
			return key;
		}
		public String getValue() {
			return value;
		}
			/**
		 * @return the i18n
		 */
		public String getI18n() {
			return i18n;
		}
		private DataSetState(int key, String value,String i18n) {
			this.key = key;
			this.value = value;
			this.i18n = i18n;
		}
	}
	/**
	 * 数据列类型
	 *
	 */
	public static enum DataColumnType{
		TYPE_STR(0,"TYPE_STR","字符串"),
		TYPE_NUM(1,"TYPE_NUM","数字"),
		TYPE_KJ(2,"TYPE_KJ","控件"),
		TYPE_ORG(3,"TYPE_ORG","组织机构变量"),
		TYPE_DATE(4,"TYPE_DATE","日期变量");
		private int key;
		private String value;
		private String text;
		private DataColumnType(int key, String value,String text) {

			this.key = key;
			this.value = value;
			this.text = text;
		}
		public int getKey() {
			return key;
		}
		/**
		 * Enum constants are single shared instances, so a value changed through these setters is
		 * seen by every caller, and getEnumByValue then matches against the changed value.
		 */
		public void setKey(int key) {
			this.key = key;
		}
		public String getValue() {
			return value;
		}
		public void setValue(String value) {
			this.value = value;
		}
		public String getText() {
			return text;
		}
		public void setText(String text) {
			this.text = text;
		}
		/**
		 * Matching ignores case, so "type_num" returns TYPE_NUM. A value that Strings.isBlank
		 * accepts falls back to TYPE_STR.
		 */
		public static DataColumnType getEnumByValue(String value){
			if(Strings.isBlank(value)){
				return TYPE_STR;
			}
			for(DataColumnType e : DataColumnType.values()){
				if(e.getValue().equalsIgnoreCase(value)){
					return e;
				}
			}
			// A non-blank value with no match, such as "TEXT", yields null rather than the
			// TYPE_STR default, so callers must check for it.
			return null;

		}
	}

	/**
	 * 获得系统环境信息--数据库参数
	 */
	public static enum SysEnvDatabase{
		/**
		 * The key is a display label and the value is the configuration property to read; for
		 * example, URL reads "ctpDataSource.url".
		 */
		DIALECT("方言","workflow.dialect"),
		USERNAME("数据库用户名","ctpDataSource.username"),
		PASSWORD("用户密码","ctpDataSource.password"),
		URL("URL","ctpDataSource.url"),
		DRIVER("DRIVER","ctpDataSource.driverClassName");

		private String key;
		private String value;
		public String getKey() {
			return key;
		}
		public String getValue() {
			return value;
		}
		private SysEnvDatabase(String key, String value) {

			this.value = value;
			this.key = key;
		}
	}
}
