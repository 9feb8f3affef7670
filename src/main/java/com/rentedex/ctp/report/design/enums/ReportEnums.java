/*
 * Groups the enums used when designing reports: derived column kinds, row and column calculation
 * types, sort order and summary operators. Most pair a key with a resource key that ResourceUtil
 * resolves into display text. Each offers a static lookup that returns null when no constant
 * matches.
 */
package com.rentedex.ctp.report.design.enums;

import com.rentedex.ctp.common.i18n.ResourceUtil;

/**
 * <p>Title       : 表单查询相关的所有枚举类</p>
 */
public class ReportEnums {


	/**
	 * 数据列的派生列类型[公式,变化率]
	 */
	public enum CalcOperatorOtherEnum {
		/**
		 * The first argument is the key that getEnumByKey matches; the second is a resource key,
		 * not display text.
		 */
		formula("formula","report.reportDesign.formula"),
		change("change","report.reportDesign.change");

		private String key;
		private String text;
		
		CalcOperatorOtherEnum(String key, String text) {
			this.key = key;
			this.text = text;
		}
		
		public String getKey() {
			return key;
		}
		public String getText() {
			return ResourceUtil.getString(this.text, "");
		}

		public static CalcOperatorOtherEnum getEnumByKey(String key){
			for (CalcOperatorOtherEnum teamLogicalOperatorEnum : CalcOperatorOtherEnum.values()) {
				if(teamLogicalOperatorEnum.getKey().equals(key)){
					return teamLogicalOperatorEnum;
				}
			}
			return null;
		}

		/**
		 * Matches against the resolved display text, so the result depends on what ResourceUtil
		 * returns for each key at call time.
		 */
		public static CalcOperatorOtherEnum getEnumByText(String text) {
			for (CalcOperatorOtherEnum teamLogicalOperatorEnum : CalcOperatorOtherEnum.values()) {
				if(teamLogicalOperatorEnum.getText().equals(text)){
					return teamLogicalOperatorEnum;
				}
			}
			return null;
		}
	}
	/**
	 * 报表计算类型:0：公式输入,1:变化率,2:sum,3:count,4:avg,5:min,6:max
	 */
	public enum CalculationType {
		/**
		 * formula has no row resource key, so getRow returns null for it.
		 */
		formula("formula", null, "report.reportDesign.formula"),
		/**
		 * Built with the two-argument constructor, so getColumn returns null for change.
		 */
		change("change", "report.reportDesign.change"),
		sum("sum", "report.reportDesign.sum", "report.reportDesign.columnSum"),
		count("count", "report.reportDesign.count", "report.reportDesign.columnCount"),
		avg("avg", "report.reportDesign.avg", "report.reportDesign.columnAvg"),
		min("min", "report.reportDesign.min", "report.reportDesign.columnMin"),
		max("max", "report.reportDesign.max", "report.reportDesign.columnMax");

		private String key;
		private String row;
		private String column;

		/**
		 * @param key
		 * @param row
		 */
		CalculationType(String key, String row) {
			this.key = key;
			this.row = row;
		}

		/**
		 * @param key
		 * @param row
		 * @param column
		 */
		CalculationType(String key, String row, String column){
			this.key = key;
			this.row = row;
			this.column = column;
		}

		public String getKey() {
			return key;
		}

		public String getRow() {
			return row;
		}

		public String getColumn() {
			return column;
		}

		/**
		 * Exact match on key; null or an unknown key returns null, and callers using getRow or
		 * getColumn must also handle null for formula and change.
		 */
		public static CalculationType getEnumByKey(String key){
			for (CalculationType teamLogicalOperatorEnum : CalculationType.values()) {
				if(teamLogicalOperatorEnum.getKey().equals(key)){
					return teamLogicalOperatorEnum;
				}
			}
			return null;
		}
	}

	public enum OrderByEnum {
		/**
		 * Unlike the other enums here, the value is a fixed label, not a resource key, and
		 * getValue returns it unchanged.
		 */
		DESC("desc", "降序"),
		ASC("asc", "升序");

		private String key;
		private String value;

		OrderByEnum(String key, String value) {
			this.key = key;
			this.value = value;
		}

		public String getKey() {
			return key;
		}
		/**
		 * Setting a field changes the shared constant for every caller, and getEnumByKey then
		 * matches the new key.
		 */
		public void setKey(String key) {
			this.key = key;
		}
		public String getValue() {
			return value;
		}
		public void setValue(String value) {
			this.value = value;
		}

		public static OrderByEnum getEnumByKey(String key){
			for (OrderByEnum teamLogicalOperatorEnum : OrderByEnum.values()) {
				if(teamLogicalOperatorEnum.getKey().equals(key)){
					return teamLogicalOperatorEnum;
				}
			}
			return null;
		}
	}

	/**
	 * 汇总列操作符[sum,count,avg,min,max]
	 */
	public enum SummaryColumnEnum {

		/**
		 * Same operators as CalculationType from sum onward, using its column resource keys for
		 * the text.
		 */
		sum("sum","report.reportDesign.columnSum"),
		count("count","report.reportDesign.columnCount"),
		avg("avg","report.reportDesign.columnAvg"),
		min("min","report.reportDesign.columnMin"),
		max("max","report.reportDesign.columnMax");

		private String key;
		private String text;

		SummaryColumnEnum(String key, String text) {
			this.key = key;
			this.text = text;
		}

		public String getKey() {
			return key;
		}

		/**
		 * @return the text
		 */
		public String getText() {
			return ResourceUtil.getString(this.text, "");
		}

		public static SummaryColumnEnum getEnumByKey(String key){
			for (SummaryColumnEnum teamLogicalOperatorEnum : SummaryColumnEnum.values()) {
				if(teamLogicalOperatorEnum.getKey().equals(key)){
					return teamLogicalOperatorEnum;
				}
			}
			return null;
		}

		/**
		 * Matches against resolved text, in the same way as CalcOperatorOtherEnum.getEnumByText.
		 */
		public static SummaryColumnEnum getEnumByText(String text) {
			for (SummaryColumnEnum teamLogicalOperatorEnum : SummaryColumnEnum.values()) {
				if(teamLogicalOperatorEnum.getText().equals(text)){
					return teamLogicalOperatorEnum;
				}
			}
			return null;
		}
	}

}
