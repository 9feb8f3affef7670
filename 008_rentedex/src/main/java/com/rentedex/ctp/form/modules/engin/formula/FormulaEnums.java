/*
 * Holds the string tags and lookup enums shared by the form formula engine. These cover type tags
 * for components, formulas and conditions, the "@key@" placeholder format for variables, and the
 * operator and function symbols that conditions and formulas are written with. They also cover the
 * catalogues of system variables and system data fields that a formula can reference. Most enums
 * pair a key with a display text and offer static lookups that scan values() in declaration order,
 * returning the first match or null. Several texts are resource keys resolved through ResourceUtil
 * when read, so text lookups on those enums compare against the label returned at call time rather
 * than the stored key. FormulaVar.getValue chooses a function class from its key's org_ or date_
 * prefix and hands the class name and key to FormulaUtil.invokeStaticMethod.
 */
package com.rentedex.ctp.form.modules.engin.formula;

import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.form.bean.FormFieldBean;
import com.rentedex.ctp.form.bean.FormFieldComBean.FormFieldComEnum;
import com.rentedex.ctp.form.modules.engin.relation.FormRelationEnums;
import com.rentedex.ctp.form.util.Enums;
import com.rentedex.ctp.form.util.FormUtil;
import com.rentedex.ctp.util.Strings;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class FormulaEnums {
	/**
	 * Only FormulaVar.getValue writes to this logger; it records any exception from invoking a
	 * variable's function, and getValue then returns an empty string instead of propagating the
	 * error.
	 */
	private static final Logger LOGGER = Logger.getLogger(FormulaEnums.class);
	/** 各种类型 开始 */
	public static final String componentType_formula = "componentType_formula";
	/**
	 * Like every tag string in this class, each value is identical to its constant's name, e.g.
	 * componentType_condition holds "componentType_condition", so tags are matched by plain string
	 * equality.
	 */
	public static final String componentType_condition = "componentType_condition";
	public static final String componentType_extend = "componentType_extend";

	/**
	 * getFormulaTypeByFieldType maps a field type key onto exactly one of these four tags; the two
	 * extend tags below are never returned by it.
	 */
	public static final String formulaType_number = "formulaType_number";
	public static final String formulaType_varchar = "formulaType_varchar";
	public static final String formulaType_date = "formulaType_date";
	public static final String formulaType_datetime = "formulaType_datetime";
	// 扩展部件 列表字段 公式
	public static final String formulaType_extend_number = "formulaType_extend_number";
	/**
	 * Tags for formulas on list fields of extension components; nothing in this class produces
	 * them, callers compare them by value.
	 */
	public static final String formulaType_extend_varchar = "formulaType_extend_varchar";

	/**
	 * Condition type tags; this class only declares them, callers choose and compare them.
	 */
	public static final String conditionType_BizCheck = "conditionType_BizCheck";
	public static final String conditionType_noFunction = "conditionType_noFunction";
	public static final String conditionType_all = "conditionType_all";
	public static final String conditionType_formula_sub = "conditionType_formula_sub";
	public static final String conditionType_sql = "conditionType_sql";
	public static final String conditionType_hign_auth = "conditionType_hign_auth";
	
	
	/** 各种类型 结束 */

	/***************************************** common开始 **************************************************************/
	// 变量占位格式，"?" 替换为变量key
	public static final String VAR_STR = "@?@";

	/**
	 * getStringWithKey wraps a key in this delimiter on both sides, which yields the same shape as
	 * VAR_STR with its "?" filled in.
	 */
	public static final String AT = "@";

	/** 调用对象取值的方法名 */
	public static final String METHOD_STR = "getValue";

	public static String getString(String s) {
		s = VAR_STR.replace("?", s);
		return s;
	}

	public static String getStringWithKey(String key) {
		return AT + key + AT;
	}

	// 根据字段类型获取公式类型，未匹配时默认为数字公式
	public static String getFormulaTypeByFieldType(String fieldType) {
		// Starts from the number tag, so the explicit DECIMAL branch and any other field type key
		// both end as formulaType_number; fieldType must be non-null because equals is called on
		// it.
		String formulaType = formulaType_number;
		if (fieldType.equals(Enums.FieldType.VARCHAR.getKey())) {
			formulaType = formulaType_varchar;
		} else if (fieldType.equals(Enums.FieldType.DECIMAL.getKey())) {
			formulaType = formulaType_number;
		} else if (fieldType.equals(Enums.FieldType.TIMESTAMP.getKey())) {
			formulaType = formulaType_date;
		} else if (fieldType.equals(Enums.FieldType.DATETIME.getKey())) {
			formulaType = formulaType_datetime;
		}
		return formulaType;
	}

	/**
	 * Return kinds for functions: the condition kind carries the literal "BOOLEAN", while each
	 * formula kind reuses an Enums.FieldType key, so FORMULA_DATE has TIMESTAMP's key, the same
	 * pairing getFormulaTypeByFieldType uses. No lookup method is provided here.
	 */
	public static enum FunctionType {
		CONDITIONFUNCTION("BOOLEAN"),
		FORMULA_VARCHAR(Enums.FieldType.VARCHAR.getKey()),
		FORMULA_NUMBER(Enums.FieldType.DECIMAL.getKey()),
		FORMULA_DATE(Enums.FieldType.TIMESTAMP.getKey()),
		FORMULA_DATETIME(Enums.FieldType.DATETIME.getKey());
		private String key;

		FunctionType(String key) {
			setKey(key);
		}

		public String getKey() {
			return key;
		}

		/**
		 * Public setter on an enum constant: a call changes the key of that single shared constant
		 * for every holder in the JVM.
		 */
		public void setKey(String key) {
			this.key = key;
		}

	};

	/**
	 * Input types kept as a filter list. Each key and text is read from FormFieldComEnum,
	 * Enums.FieldType or FormRelationEnums once, when this enum initialises, so a text the source
	 * computes per call is fixed at that moment.
	 */
	public static enum InputTypeFileter {
		HANDWRITE(FormFieldComEnum.HANDWRITE.getKey(),FormFieldComEnum.HANDWRITE.getText()),
		EXTEND_ATTACHMENT(FormFieldComEnum.EXTEND_ATTACHMENT.getKey(),FormFieldComEnum.EXTEND_ATTACHMENT.getText()),
		EXTEND_DOCUMENT(FormFieldComEnum.EXTEND_DOCUMENT.getKey(),FormFieldComEnum.EXTEND_DOCUMENT.getText()),
		EXTEND_IMAGE(FormFieldComEnum.EXTEND_IMAGE.getKey(),FormFieldComEnum.EXTEND_IMAGE.getText()),
		MAP_MARKED(FormFieldComEnum.MAP_MARKED.getKey(), FormFieldComEnum.MAP_MARKED.getText()),
		MAP_LOCATE(FormFieldComEnum.MAP_LOCATE.getKey(), FormFieldComEnum.MAP_LOCATE.getText()),
		MAP_PHOTO(FormFieldComEnum.MAP_PHOTO.getKey(), FormFieldComEnum.MAP_PHOTO.getText()),
		LONGTEXT(Enums.FieldType.LONGTEXT.getKey(), Enums.FieldType.LONGTEXT.getText()),
		FLOWNAME(FormRelationEnums.ViewAttrValue.flowName.getKey(), FormRelationEnums.ViewAttrValue.flowName.getText());

		private String key;

		private String text;

		InputTypeFileter(String key, String text) {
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
		 * Scans in declaration order and returns the first constant whose key equals the argument,
		 * or null when none does.
		 */
		public static InputTypeFileter getEnumByKey(String key) {
			for (InputTypeFileter e : values()) {
				if (e.getKey().equals(key))
					return e;
			}
			return null;
		}
		
		/**
		 * Returns a new ArrayList on every call holding the nine keys in declaration order, so
		 * callers may add or remove entries without affecting later calls.
		 */
		public static List<String> getAllFilter(){
			List<String> list =new ArrayList<String>();
			for (InputTypeFileter inputTypeFileter : values()) {
				list.add(inputTypeFileter.getKey());
			}
			return list;
		}
	}

	/***************************************** common结束 **************************************************************/
	/***************************************** 条件相关 开始 **************************************************************/
	// 条件关联表达式 符号类型
	public static enum LogicSymbol {
		/**
		 * key is the word form and text the operator symbol: getEnumByKey("or") and
		 * getEnumByText("||") both return or, while not maps to the single character "!".
		 */
		and("and", "&&"), or("or", "||"), xor("xor", "^"), not("not", "!");

		private String key;

		private String text;

		LogicSymbol(String key, String text) {
			this.key = key;
			this.text = text;
		}

		public String getKey() {
			return key;
		}

		public String getText() {
			return text;
		}

		public static LogicSymbol getEnumByKey(String key) {
			for (LogicSymbol e : values()) {
				if (e.getKey().equals(key))
					return e;
			}
			return null;
		}

		/**
		 * Matching is exact and case-sensitive, so "AND" through getEnumByKey or " && " with
		 * spaces through getEnumByText returns null.
		 */
		public static LogicSymbol getEnumByText(String text) {
			for (LogicSymbol e : values()) {
				if (e.getText().equals(text))
					return e;
			}
			return null;
		}
	}

	// 条件 符号类型
	public static enum ConditionSymbol {
		/**
		 * Each operator has three spellings: key, text in expression syntax, and showCondition for
		 * display. Only equal and notEqual differ between key and text ("=" vs "==", "<>" vs
		 * "!="); like and not_like show Chinese labels, and the remaining operators use one
		 * spelling everywhere.
		 */
		equal("=", "==", "="), notEqual("<>", "!=", "<>"), greatThan(">", ">", ">"), greatAndEqual(">=", ">=", ">="), lessThan(
				"<", "<", "<"), lessAndEqual("<=", "<=", "<="), like("like", "like", "包含"), not_like("not_like", "not_like", "不包含"), include("include", "include", "include");

		private String key;
		private String text;
		private String showCondition;

		ConditionSymbol(String key, String text, String showCondition) {
			this.key = key;
			this.text = text;
			this.showCondition = showCondition;
		}

		public String getKey() {
			return key;
		}

		public String getText() {
			return text;
		}

		/**
		 * Because keys and texts differ only for equal and notEqual, getEnumByKey("=") returns
		 * equal but getEnumByKey("==") returns null, since no key is "==".
		 */
		public static ConditionSymbol getEnumByKey(String key) {
			for (ConditionSymbol e : values()) {
				if (e.getKey().equals(key))
					return e;
			}
			return null;
		}

		/**
		 * Mirror of the key lookup: getEnumByText("!=") returns notEqual and getEnumByText("<>")
		 * returns null, while ">" or "like" match under either method.
		 */
		public static ConditionSymbol getEnumByText(String text) {
			for (ConditionSymbol e : values()) {
				if (e.getText().equals(text))
					return e;
			}
			return null;
		}

		public String getShowCondition() {
			return showCondition;
		}
	}

	// 根据日期判定类型
	public enum ConditionDateFrequency {
		/**
		 * Keys are "once", "month" and "year". The texts repeat those of FlowState, and EveryMonth
		 * and EveryYear share one text, so only lookup by key is offered here.
		 */
		Once("once", "流程结束"), EveryMonth("month", "核定点通过"), EveryYear("year", "核定点通过");

		private String key;

		private String text;

		ConditionDateFrequency(String key, String text) {
			this.key = key;
			this.text = text;
		}

		/**
		 * Declaration-order scan; an unknown key such as "week" returns null.
		 */
		public static ConditionDateFrequency getConditionDateFrequencyByKey(String key) {
			for (ConditionDateFrequency e : values()) {
				if (e.getKey().equals(key))
					return e;
			}
			return null;
		}

		public String getKey() {
			return key;
		}

		/**
		 * These setters mutate the shared constant; after setKey the constant is found by
		 * getConditionDateFrequencyByKey only under its new key.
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
	};

	// 条件满足时的触发频率
	public enum ConditionFormFrequency {
		/**
		 * Keys are the strings "21" and "22" and are compared with String.equals, so a padded form
		 * such as "021" or "21 " returns null from getConditionFormFrequencyByKey.
		 */
		Once("21", "首次条件满足时"), EveryTime("22", "每次条件满足时");

		private String key;

		private String text;

		ConditionFormFrequency(String key, String text) {
			this.key = key;
			this.text = text;
		}

		/**
		 * Returns the first constant whose key equals the argument in declaration order, or null.
		 */
		public static ConditionFormFrequency getConditionFormFrequencyByKey(String key) {
			for (ConditionFormFrequency e : values()) {
				if (e.getKey().equals(key))
					return e;
			}
			return null;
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
	};

	/***************************************** 条件相关 结束 **************************************************************/
	/***************************************** 公式相关 开始 **************************************************************/

	// 公式变量的类型：表单数据/组织模型/系统变量/用户自定义变量/流水号/日期
	public enum DataFieldType {
		/**
		 * text stores a resource key rather than a label; getText resolves it through
		 * ResourceUtil.getString on every call.
		 */
		form("form", "form.formula.engin.formdata.label"),
		organization("organization", "form.formula.engin.orgmodel.label"),
		system("system", "form.operhigh.systemvar.label"),
		user("user", "form.formula.engin.uservar.label"),
		serialNumber("serialNumber", "form.serailNumber.view"),
		date("date", "form.input.datetime.label");

		private String key;

		private String text;

		DataFieldType(String key, String text) {
			this.key = key;
			this.text = text;
		}

		public String getKey() {
			return key;
		}

		public String getText() {
			return ResourceUtil.getString(this.text,"");
		}

		public static DataFieldType getEnumByKey(String key) {
			for (DataFieldType e : values()) {
				if (e.getKey().equals(key))
					return e;
			}
			return null;
		}

		/**
		 * Compares against the resolved label, not the stored resource key, so passing
		 * "form.formula.engin.formdata.label" matches form only if ResourceUtil resolves that key
		 * to the same string.
		 */
		public static DataFieldType getEnumByText(String text) {
			for (DataFieldType e : values()) {
				if (e.getText().equals(text))
					return e;
			}
			return null;
		}
	}
	
	// 流程状态
		public static enum FlowState {
			/**
			 * Keys are the strings "1" and "2"; getFlowStateByKey returns null for any other
			 * string, and the public setters change the shared constant for all users of it.
			 */
			FlowEnd("1", "流程结束"), FlowRatified("2", "核定点通过");
			private String key;

			private String text;

			FlowState(String key, String text) {
				this.key = key;
				this.text = text;
			}

			public static FlowState getFlowStateByKey(String key) {
				for (FlowState e : values()) {
					if (e.getKey().equals(key))
						return e;
				}
				return null;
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
		};

	// 四则运算 符号类型
	public static enum FormulaSymbol {
		/**
		 * key and text are identical in every constant, so getEnumByKey and getEnumByText return
		 * the same result for any input; only the four arithmetic operators and round brackets are
		 * covered.
		 */
		add("+", "+"), subtract("-", "-"), multiply("*", "*"), divide("/", "/"), leftBracket("(", "("), rightBracket(")",
				")");

		private String key;

		private String text;

		FormulaSymbol(String key, String text) {
			this.key = key;
			this.text = text;
		}

		public String getKey() {
			return key;
		}

		public String getText() {
			return text;
		}

		public static FormulaSymbol getEnumByKey(String key) {
			for (FormulaSymbol e : values()) {
				if (e.getKey().equals(key))
					return e;
			}
			return null;
		}

		public static FormulaSymbol getEnumByText(String text) {
			for (FormulaSymbol e : values()) {
				if (e.getText().equals(text))
					return e;
			}
			return null;
		}
	}

	/**
	 * 公式扩展预留符号
	 */
	public static enum FormulaExtendSymbol {
		// 逗号 分割符','
		comma(",", ","),
		// 左大括号 分割符'{'
		leftBigBracket("{","{"),
		// 右大括号 分割符'}'
		rightBigBracket("}", "}"),
		// 左中括号 分割符 '['
		leftSquareBracket("[", "["),
		// 右中括号 分割符 ']'
		rightSquareBracket("]", "]"),
		// 左小括号 分割符'('
		leftSmallBracket("(","("),
		// 右小括号 分割符')'
		rightSmallBracket(")",")"),
		// 点 用来表示点符号'.'
		dot(".", "."),
		// 点 用来正则表示点符号'\\.'
		regularDot("\\.", "\\."),
		// 下划线 用来分割类名_方法名'_'（fxx.aaa_bbb格式）
		underLine("_", "_"),
		// 组织的前缀
		org("org_", "org_"),
		// 日期的前缀
		date("date_", "date_"),
		/**
		 * flow_ completes the prefix set with org_ and date_; FormulaVar.getValue tests only the
		 * org_ and date_ prefixes through getKey.
		 */
		flow("flow_", "flow_"),
		// 函数后缀
		fun("_fun","_fun");
		
		/**
		 * key equals text in every constant. The round brackets duplicate FormulaSymbol's, but
		 * each enum's lookups scan only their own values, so getEnumByKey("(") here returns
		 * leftSmallBracket. getEnumByKey(".") returns dot, while the two-character backslash-dot
		 * string returns regularDot.
		 */
		private String key;

		private String text;

		FormulaExtendSymbol(String key, String text) {
			this.key = key;
			this.text = text;
		}

		public String getKey() {
			return key;
		}

		public String getText() {
			return text;
		}

		public static FormulaExtendSymbol getEnumByKey(String key) {
			for (FormulaExtendSymbol e : values()) {
				if (e.getKey().equals(key))
					return e;
			}
			return null;
		}

		public static FormulaExtendSymbol getEnumByText(String text) {
			for (FormulaExtendSymbol e : values()) {
				if (e.getText().equals(text))
					return e;
			}
			return null;
		}
	}

	// 系统变量
	public static enum FormulaVar {
		// 系统变量 第一部分：系统日期相关
		date_systemDate("date_systemDate", "系统日期", Enums.FieldType.TIMESTAMP.getKey(),
				FormFieldComEnum.EXTEND_DATE.getKey(), true, "form.formula.formulavar.sysdate"),

		/**
		 * Arguments per constant are key, a Chinese label, field type key, input type key,
		 * canSetDefault and resource key. date_time_systemTime is typed VARCHAR with TEXT input,
		 * unlike the other system date constants, which are TIMESTAMP or DATETIME.
		 */
		date_dateTime_systemDateTime("date_dateTime_systemDateTime", "系统日期时间", Enums.FieldType.DATETIME.getKey(),
				FormFieldComEnum.EXTEND_DATETIME.getKey(), true, "form.formula.formulavar.sysdatetime"),

		date_time_systemTime("date_time_systemTime", "系统时间", Enums.FieldType.VARCHAR.getKey(),
				FormFieldComEnum.TEXT.getKey(), true, "form.formula.formulavar.systime"),

		date_firstDay4ThisWeek("date_firstDay4ThisWeek", "本周初日期", Enums.FieldType.TIMESTAMP.getKey(),
				FormFieldComEnum.EXTEND_DATE.getKey(), true, "form.formula.formulavar.firstDay4ThisWeek"),

		date_lastDay4ThisWeek("date_lastDay4ThisWeek", "本周末日期", Enums.FieldType.TIMESTAMP.getKey(),
				FormFieldComEnum.EXTEND_DATE.getKey(), true, "form.formula.formulavar.lastDay4ThisWeek"),

		date_firstDay4ThisMonth("date_firstDay4ThisMonth", "本月初日期", Enums.FieldType.TIMESTAMP.getKey(),
				FormFieldComEnum.EXTEND_DATE.getKey(), true, "form.formula.formulavar.firstDay4ThisMonth"),

		date_lastDay4ThisMonth("date_lastDay4ThisMonth", "本月末日期", Enums.FieldType.TIMESTAMP.getKey(),
				FormFieldComEnum.EXTEND_DATE.getKey(), true, "form.formula.formulavar.lastDay4ThisMonth"),

		date_firstDay4ThisSeason("date_firstDay4ThisSeason", "本季度初日期", Enums.FieldType.TIMESTAMP.getKey(),
				FormFieldComEnum.EXTEND_DATE.getKey(), true, "form.formula.formulavar.firstDay4ThisSeason"),

		date_lastDay4ThisSeason("date_lastDay4ThisSeason", "本季度末日期", Enums.FieldType.TIMESTAMP.getKey(),
				FormFieldComEnum.EXTEND_DATE.getKey(), true, "form.formula.formulavar.lastDay4ThisSeason"),

		date_firstDay4ThisYear("date_firstDay4ThisYear", "本年初日期", Enums.FieldType.TIMESTAMP.getKey(),
				FormFieldComEnum.EXTEND_DATE.getKey(), true, "form.formula.formulavar.firstDay4ThisYear"),

		date_lastDay4ThisYear("date_lastDay4ThisYear", "本年末日期", Enums.FieldType.TIMESTAMP.getKey(),
				FormFieldComEnum.EXTEND_DATE.getKey(), true, "form.formula.formulavar.lastDay4ThisYear"),

		date_firstDay4PreviousWeek("date_firstDay4PreviousWeek", "上周初日期", Enums.FieldType.TIMESTAMP.getKey(),
				FormFieldComEnum.EXTEND_DATE.getKey(), true, "form.formula.formulavar.firstDay4PreviousWeek"),

		date_lastDay44PreviousWeek("date_lastDay44PreviousWeek", "上周末日期", Enums.FieldType.TIMESTAMP.getKey(),
				FormFieldComEnum.EXTEND_DATE.getKey(), true, "form.formula.formulavar.lastDay44PreviousWeek"),

		date_firstDay4PreviousMonth("date_firstDay4PreviousMonth", "上月初日期", Enums.FieldType.TIMESTAMP.getKey(),
				FormFieldComEnum.EXTEND_DATE.getKey(), true, "form.formula.formulavar.firstDay4PreviousMonth"),

		date_lastDay4PreviousMonth("date_lastDay4PreviousMonth", "上月末日期", Enums.FieldType.TIMESTAMP.getKey(),
				FormFieldComEnum.EXTEND_DATE.getKey(), true, "form.formula.formulavar.lastDay4PreviousMonth"),

		date_firstDay4PreviousSeason("date_firstDay4PreviousSeason", "上季度初日期", Enums.FieldType.TIMESTAMP.getKey(),
				FormFieldComEnum.EXTEND_DATE.getKey(), true, "form.formula.formulavar.firstDay4PreviousSeason"),

		date_lastDay4PreviousSeason("date_lastDay4PreviousSeason", "上季度末日期", Enums.FieldType.TIMESTAMP.getKey(),
				FormFieldComEnum.EXTEND_DATE.getKey(), true, "form.formula.formulavar.lastDay4PreviousSeason"),

		date_firstDay4PreviousYear("date_firstDay4PreviousYear", "上年初日期", Enums.FieldType.TIMESTAMP.getKey(),
				FormFieldComEnum.EXTEND_DATE.getKey(), true, "form.formula.formulavar.firstDay4PreviousYear"),

		date_lastDay4PreviousYear("date_lastDay4PreviousYear", "上年末日期", Enums.FieldType.TIMESTAMP.getKey(),
				FormFieldComEnum.EXTEND_DATE.getKey(), true, "form.formula.formulavar.lastDay4PreviousYear"),
		
		// 系统变量：年、月、日
		date_dec_thisYear("date_dec_thisYear", "本年", Enums.FieldType.DECIMAL.getKey(),
				FormFieldComEnum.TEXT.getKey(), true, "form.formula.formulavar.thisYear"),
		/**
		 * The date_dec_ constants are DECIMAL with TEXT input, so getFormulaTypeByFieldType maps
		 * them to formulaType_number rather than a date type.
		 */
		date_dec_thisMonth("date_dec_thisMonth", "本月", Enums.FieldType.DECIMAL.getKey(),
				FormFieldComEnum.TEXT.getKey(), true, "form.formula.formulavar.thisMonth"),
		date_dec_thisDay("date_dec_thisDay", "本日", Enums.FieldType.DECIMAL.getKey(),
				FormFieldComEnum.TEXT.getKey(), true, "form.formula.formulavar.thisDay"),
		

		// 系统变量 第二部分：登录用户信息相关
		org_currentUserId("org_currentUserId", "登录人员ID", 
				Enums.FieldType.VARCHAR.getKey(), FormFieldComEnum.EXTEND_MEMBER.getKey(), false,
				"form.formula.formulavar.currentUserId"),

		/**
		 * ID constants are VARCHAR with organisation-picker input types; single-valued ones use
		 * EXTEND_DEPARTMENT, EXTEND_POST and similar, while the include-child, manager, leader and
		 * deputy variants use the EXTEND_MULTI_ types. Every org_ ID constant passes canSetDefault
		 * false.
		 */
		org_currentUserDepartmentId("org_currentUserDepartmentId", "登录人员所在部门ID",
				Enums.FieldType.VARCHAR.getKey(), FormFieldComEnum.EXTEND_DEPARTMENT.getKey(), false,
				"form.formula.formulavar.currentUserDepartmentId"),

		org_currentUserPostId("org_currentUserPostId", "登录人员岗位ID", 
				Enums.FieldType.VARCHAR.getKey(), FormFieldComEnum.EXTEND_POST.getKey(), false,
				"form.formula.formulavar.currentUserPostId"),

		org_currentUserJobLevelId("org_currentUserJobLevelId", "登录人员职务级别ID",
				Enums.FieldType.VARCHAR.getKey(), FormFieldComEnum.EXTEND_LEVEL.getKey(), false,
				"form.formula.formulavar.currentUserJobLevelId"),

		org_currentUserUnitId("org_currentUserUnitId", "登录人员所在单位ID", 
				Enums.FieldType.VARCHAR.getKey(), FormFieldComEnum.EXTEND_ACCOUNT.getKey(), false,
				"form.formula.formulavar.currentUserUnitId"),

		org_currentUserIncludeChildDepartmentId("org_currentUserIncludeChildDepartmentId", "登录人员所在部门ID(包含子部门)",
				Enums.FieldType.VARCHAR.getKey(),FormFieldComEnum.EXTEND_MULTI_DEPARTMENT.getKey(),false,
				"form.formula.formulavar.currentUserIncludeChildDepartmentId"),

		org_currentUserIncludeChildUnitId("org_currentUserIncludeChildUnitId", "登录人员所在单位ID(包含子单位)", 
				Enums.FieldType.VARCHAR.getKey(), FormFieldComEnum.EXTEND_MULTI_ACCOUNT.getKey(), false,
				"form.formula.formulavar.currentUserIncludeChildUnitId"),

		org_currentUserManagerDepartmentId("org_currentUserManagerDepartmentId", "登录人员主管各部门ID",
				Enums.FieldType.VARCHAR.getKey(),FormFieldComEnum.EXTEND_MULTI_DEPARTMENT.getKey(),false,
				"form.formula.formulavar.currentUserManagerDepartmentId"),

		org_currentUserIncludeChildManagerDepartmentId("org_currentUserIncludeChildManagerDepartmentId", "登录人员主管各部门ID(包含子部门)",
				Enums.FieldType.VARCHAR.getKey(),FormFieldComEnum.EXTEND_MULTI_DEPARTMENT.getKey(),false,
				"form.formula.formulavar.currentUserIncludeChildManagerDepartmentId"),

		org_currentUserLeaderDepartmentId("org_currentUserLeaderDepartmentId", "登录人员分管各部门ID",
				Enums.FieldType.VARCHAR.getKey(),FormFieldComEnum.EXTEND_MULTI_DEPARTMENT.getKey(),false,
				"form.formula.formulavar.currentUserLeaderDepartmentId"),

		org_currentUserIncludeChildLeaderDepartmentId("org_currentUserIncludeChildLeaderDepartmentId", "登录人员分管各部门ID(包含子部门)",
				Enums.FieldType.VARCHAR.getKey(),FormFieldComEnum.EXTEND_MULTI_DEPARTMENT.getKey(),false,
				"form.formula.formulavar.currentUserIncludeChildLeaderDepartmentId"),

		org_currentUserDeputyPostDepartmentId("org_currentUserDeputyPostDepartmentId", "登录人员副岗各部门ID",
				Enums.FieldType.VARCHAR.getKey(),FormFieldComEnum.EXTEND_MULTI_DEPARTMENT.getKey(),false,
				"form.formula.formulavar.currentUserDeputyPostDepartmentId"),

		org_currentUserIncludeChildDeputyPostDepartmentId("org_currentUserIncludeChildDeputyPostDepartmentId", "登录人员副岗各部门ID(包含子部门)",
				Enums.FieldType.VARCHAR.getKey(),FormFieldComEnum.EXTEND_MULTI_DEPARTMENT.getKey(),false,
				"form.formula.formulavar.currentUserIncludeChildDeputyPostDepartmentId"),

		/**
		 * The name, login, state, type and code constants from here to the end all use TEXT input
		 * with canSetDefault true, as every date_ constant above does.
		 */
		org_currentUserTrueName("org_currentUserTrueName", "登录人员姓名",
				Enums.FieldType.VARCHAR.getKey(), FormFieldComEnum.TEXT.getKey(), true,
				"form.formula.formulavar.currentUserTrueName"),
		org_currentUserLoginName("org_currentUserLoginName", "登录人员登录名",
				Enums.FieldType.VARCHAR.getKey(), FormFieldComEnum.TEXT.getKey(), true,
				"form.formula.formulavar.currentUserLoginName"),
		org_currentUserState("org_currentUserState", "登录用户的人员状态",
				Enums.FieldType.VARCHAR.getKey(), FormFieldComEnum.TEXT.getKey(), true,
				"form.formula.formulavar.currentUserState"),
		org_currentUserType("org_currentUserType", "登录用户的人员类别",
				Enums.FieldType.VARCHAR.getKey(), FormFieldComEnum.TEXT.getKey(), true,
				"form.formula.formulavar.currentUserType"),
		org_currentUserDepartment("org_currentUserDepartment", "登录人员所在部门名称",
				Enums.FieldType.VARCHAR.getKey(), FormFieldComEnum.TEXT.getKey(), true,
				"form.formula.formulavar.currentUserDepartment"),
		org_currentUserPost("org_currentUserPost", "登录人员岗位名称",
				Enums.FieldType.VARCHAR.getKey(), FormFieldComEnum.TEXT.getKey(), true,
				"form.formula.formulavar.currentUserPost"),
		org_currentUserJobLevel("org_currentUserJobLevel", "登录人员职务级别名称",
				Enums.FieldType.VARCHAR.getKey(), FormFieldComEnum.TEXT.getKey(), true,
				"form.formula.formulavar.currentUserJobLevel"),
		org_currentUserUnit("org_currentUserUnit", "登录人员所在单位名称",
				Enums.FieldType.VARCHAR.getKey(), FormFieldComEnum.TEXT.getKey(), true,
				"form.formula.formulavar.currentUserUnit"),
		org_currentUserUnitCode("org_currentUserUnitCode", "登录人员所在单位编码",
				Enums.FieldType.VARCHAR.getKey(), FormFieldComEnum.TEXT.getKey(), true,
				"form.formula.formulavar.currentUserUnitCode"),
		org_currentUserDepartmentCode("org_currentUserDepartmentCode","登录人员所在部门代码",
				Enums.FieldType.VARCHAR.getKey(), FormFieldComEnum.TEXT.getKey(), true,
				"form.formula.formulavar.currentUserDepartmentCode"),
		org_currentUserCode("org_currentUserCode", "登录人员编号",
				Enums.FieldType.VARCHAR.getKey(), FormFieldComEnum.TEXT.getKey(), true,
				"form.formula.formulavar.currentUserCode"),
		org_currentUserPostCode("org_currentUserPostCode", "登录人员岗位代码",
				Enums.FieldType.VARCHAR.getKey(), FormFieldComEnum.TEXT.getKey(), true,
				"form.formula.formulavar.currentUserPostCode");

		private String key;

		private String text;

		private String fieldType; // 字段类型

		private String inputType; // 录入类型

		/**
		 * Starts as the constructor argument but can be changed through setCanSetDefault, which
		 * affects every user of the constant.
		 */
		private boolean canSetDefault;
		
		/**
		 * Built once in the constructor from this constant's own attributes and then shared by
		 * every caller of getFormFieldBean.
		 */
		private FormFieldBean fieldBean;
		
		private String i18n;// 国际化key

		FormulaVar(String key, String text, String fieldType, String inputType, boolean canSetDefault,String i18n) {
			// Must run before the FormFieldBean is built below, because getText reads i18n; moved
			// later, the bean would receive whatever ResourceUtil returns for a null key.
			this.setI18n(i18n);
			this.key = key;
			this.text = text;
			this.fieldType = fieldType;
			this.inputType = inputType;
			this.canSetDefault = canSetDefault;
			// The label passed here is resolved once, when the enum initialises, so the bean's
			// text can differ from a later getText call.
			this.fieldBean = new FormFieldBean(this.getKey(),this.getText(),this.getFieldType(),this.getInputType());
		}

		public String getKey() {
			return key;
		}

		public String getSpecialKey() {
			return getString(key);
		}

		/**
		 * The label always comes from the i18n resource key on each call; the text argument passed
		 * to the constructor plays no part here.
		 */
		public String getText() {
			return ResourceUtil.getString(this.getI18n());
		}

		public String getFieldType() {
			return fieldType;
		}

		public String getInputType() {
			return inputType;
		}

		public boolean isCanSetDefault() {
			return canSetDefault;
		}

		/**
		 * Mutates the shared constant: the flag changes for every caller in the JVM, though the
		 * FormFieldBean built at initialisation is not rebuilt.
		 */
		public void setCanSetDefault(boolean canSetDefault) {
			this.canSetDefault = canSetDefault;
		}

		public FormFieldBean getFormFieldBean() {
			return fieldBean;
		}

		/**
		 * Three outcomes: the string form of the invoked result; null when the invocation returns
		 * null; or "" when an exception is caught. e.g. org_currentUserId selects
		 * FormulaOrgFunction and date_systemDate selects FormulaDateFunction. Every declared key
		 * starts with org_ or date_, so one branch always sets className.
		 */
		public String getValue() {
			String value = "";
			String keyValue = this.getKey();
			String className = "";
			if (keyValue != null) {
				try {
					if (keyValue.startsWith(FormulaExtendSymbol.org.getKey())) {
						className = "com.rentedex.ctp.form.modules.engin.formula.function.FormulaOrgFunction";
					} else if (keyValue.startsWith(FormulaExtendSymbol.date.getKey())) {
						className = "com.rentedex.ctp.form.modules.engin.formula.function.FormulaDateFunction";
					}
					// Both the chosen class name and the constant's own key are passed on; any
					// exception thrown while locating or invoking the function is caught below.
					Object result = FormulaUtil.invokeStaticMethod(className, keyValue);
					// A null result stays null rather than becoming "", so callers can tell an
					// absent value apart from a failed call, which leaves the initial "".
					value = result == null ? null : String.valueOf(result);
				} catch (Exception e) {
					// The error is logged with its stack trace and value keeps its initial "", so
					// callers never see the exception.
					LOGGER.error(e.getMessage(),e);
				}
			}
			return value;
		}

		public static FormulaVar getEnumByKey(String key) {
			for (FormulaVar e : values()) {
				if (e.getKey().equals(key))
					return e;
			}
			return null;
		}

		/**
		 * Passes the constant's resource key, not its Chinese text or resolved label, to
		 * FormUtil.isEqualsWithI18nValue, and returns the first match in declaration order.
		 */
		public static FormulaVar getEnumByText(String text) {
			for (FormulaVar e : values()) {
				if (FormUtil.isEqualsWithI18nValue(text,e.i18n)) {
					return e; 
				}
			}
			return null;
		}
		
		/**
		 * Key lookup runs first; text is tried only when no key matches. e.g. "date_systemDate"
		 * returns that constant without any text comparison.
		 */
		public static FormulaVar getEnumByKeyOrText(String kText) {
			FormulaVar e = getEnumByKey(kText);
			if(e==null){
				e = getEnumByText(kText);
			}
			return e;
		}
		
		/**
		 * Java's values() returns a fresh copy of the constant array on each call, so writing into
		 * the returned array does not affect the enum or later calls.
		 */
		public static FormulaVar[] getFormulaVars(){
			FormulaVar[] fvAry = values();
			return fvAry;
		}
		
		/**
		 * 获取系统需要特殊的字段
		 */
		public static List<String> getSystemSpecialDataField() {
			// New list per call with the department, post and unit name keys in that order.
			List<String> list = new ArrayList<String>();
			list.add(FormulaVar.org_currentUserDepartment.getKey());
			list.add(FormulaVar.org_currentUserPost.getKey());
			list.add(FormulaVar.org_currentUserUnit.getKey());
			return list;
		}

		public String getI18n() {
			return i18n;
		}

		public void setI18n(String i18n) {
			this.i18n = i18n;
		}

	}
	
	// 系统数据字段
	public static enum SystemDataField {

		/**
		 * Key, text and resource key come from Enums.MasterTableField when this enum initialises;
		 * supportForm lists the form-type keys the field applies to. creator, createDate and
		 * modify_date list four form types, while approvalState, ratifyState and flowState list
		 * only processesForm.
		 */
		creator(Enums.MasterTableField.start_member_id.getKey(), Enums.MasterTableField.start_member_id.getText(),
				Enums.MasterTableField.start_member_id.getI18n(),Enums.FieldType.VARCHAR.getKey(), FormFieldComEnum.EXTEND_MEMBER.getKey(),
				new int[] { Enums.FormType.processesForm.getKey(), Enums.FormType.manageInfo.getKey(),
						Enums.FormType.baseInfo.getKey(), Enums.FormType.planForm.getKey() }),
		createDate(Enums.MasterTableField.start_date.getKey(), Enums.MasterTableField.start_date.getText(), 
				Enums.MasterTableField.start_date.getI18n(),Enums.FieldType.DATETIME.getKey(),
				FormFieldComEnum.EXTEND_DATETIME.getKey(), new int[] { Enums.FormType.processesForm.getKey(),
						Enums.FormType.manageInfo.getKey(), Enums.FormType.baseInfo.getKey(),
						Enums.FormType.planForm.getKey() }),
		modify_date(Enums.MasterTableField.modify_date.getKey(), Enums.MasterTableField.modify_date.getText(),
				Enums.MasterTableField.modify_date.getI18n(),Enums.FieldType.DATETIME.getKey(), FormFieldComEnum.EXTEND_DATETIME.getKey(),
				new int[] { Enums.FormType.processesForm.getKey(), Enums.FormType.manageInfo.getKey(),
						Enums.FormType.baseInfo.getKey(), Enums.FormType.planForm.getKey() }),

		approvalState(Enums.MasterTableField.state.getKey(), Enums.MasterTableField.state.getText(), 
				Enums.MasterTableField.state.getI18n(),Enums.FieldType.DECIMAL.getKey(), FormFieldComEnum.TEXT.getKey(),
				new int[] { Enums.FormType.processesForm.getKey() }),
		ratifyState(Enums.MasterTableField.ratifyflag.getKey(), Enums.MasterTableField.ratifyflag.getText(),
				Enums.MasterTableField.ratifyflag.getI18n(),Enums.FieldType.DECIMAL.getKey(), FormFieldComEnum.TEXT.getKey(),
				new int[] { Enums.FormType.processesForm.getKey() }),
		flowState(Enums.MasterTableField.finishedflag.getKey(), Enums.MasterTableField.finishedflag.getText(), 
				Enums.MasterTableField.finishedflag.getI18n(),Enums.FieldType.DECIMAL.getKey(), FormFieldComEnum.TEXT.getKey(),
				new int[] { Enums.FormType.processesForm.getKey() }),
		
		// 流程名称
		flowTitleName("flowTitleName", "流程名称","流程名称", Enums.FieldType.VARCHAR.getKey(), FormFieldComEnum.TEXT.getKey(), new int[] {}),
		/**
		 * flowTitleName, declared just above, passes an empty supportForm array, so isSupport
		 * returns false for it with any form type; getFlowDataField also leaves it out.
		 */
		;
		private String key;

		private String text;
		private String i18n;

		private String fieldType; // 字段类型

		private String inputType; // 录入类型

		/**
		 * The array built in each constant declaration; getSupportForm returns this same array
		 * instance.
		 */
		private int[] supportForm; // 支持的表单类型

		private FormFieldBean fieldBean;
		
		SystemDataField(String key, String text,String i18n, String fieldType, String inputType, int[] supportForm) {
			this.key = key;
			this.text = text;
			this.i18n=i18n;
			this.fieldType = fieldType;
			this.inputType = inputType;
			this.supportForm = supportForm;
			// i18n is assigned above before this line because getText reads it; otherwise getText
			// would fall back to text and the bean would carry the unlocalised label.
			this.fieldBean = new FormFieldBean(getKey(), getText(), fieldType, inputType);
		}

		public String getKey() {
			return key;
		}

		/**
		 * A non-blank i18n is resolved through ResourceUtil; only a null or blank one falls back
		 * to the raw text. flowTitleName passes a non-blank literal as i18n, so its label also
		 * goes through ResourceUtil.
		 */
		public String getText() {
			if(Strings.isNotBlank(i18n)){
				return ResourceUtil.getString(i18n);
			}
			return text;
		}
		public String getFieldType() {
			return fieldType;
		}

		public String getInputType() {
			return inputType;
		}

		/**
		 * Returns the field itself rather than a copy, so writing into the result changes
		 * isSupport for every caller.
		 */
		public int[] getSupportForm() {
			return supportForm;
		}

		/**
		 * Linear scan of supportForm: flowState.isSupport(Enums.FormType.processesForm.getKey())
		 * returns true, while flowTitleName returns false for any argument because its array is
		 * empty.
		 */
		public boolean isSupport(int formType) {
			for (int i = 0; i < supportForm.length; i++) {
				if (formType == supportForm[i])
					return true;
			}
			return false;
		}

		public static SystemDataField getEnumByKey(String key) {
			for (SystemDataField e : values()) {
				if (e.getKey().equals(key))
					return e;
			}
			return null;
		}

		/**
		 * As in FormulaVar, the match is done by FormUtil.isEqualsWithI18nValue against the stored
		 * resource key; null when nothing matches.
		 */
		public static SystemDataField getEnumByText(String text) {
			for (SystemDataField e : values()) {
				if (FormUtil.isEqualsWithI18nValue(text, e.i18n)) {
					return e;
				}
			}
			return null;
		}

		public FormFieldBean getFormFieldBean() {
			return fieldBean;
		}

		/**
		 * The three constants whose supportForm lists more than processesForm, in declaration
		 * order, in a new list each call.
		 */
		public static List<SystemDataField> getUnFlowDataField() {
			List<SystemDataField> list = new ArrayList<SystemDataField>();
			list.add(FormulaEnums.SystemDataField.creator);
			list.add(FormulaEnums.SystemDataField.createDate);
			list.add(FormulaEnums.SystemDataField.modify_date);
			return list;
		}
		
		/**
		 * Every constant except flowTitleName, currently six, in declaration order; a constant
		 * added to the enum is included here automatically unless it is also excluded.
		 */
		public static List<SystemDataField> getFlowDataField() {
			List<SystemDataField> list = new ArrayList<SystemDataField>();
			for (SystemDataField e : FormulaEnums.SystemDataField.values()) {
				if (e != FormulaEnums.SystemDataField.flowTitleName) {
					list.add(e);
				}
			}
			return list;
		}
		
		/**
		 * Same three fields as getUnFlowDataField but as key strings, read directly from the key
		 * field.
		 */
		public static List<String> getSystemDataFieldForExtend() {
			List<String> list = new ArrayList<String>();
			list.add(FormulaEnums.SystemDataField.creator.key);
			list.add(FormulaEnums.SystemDataField.createDate.key);
			list.add(FormulaEnums.SystemDataField.modify_date.key);
			return list;
		}

	}
	
	/**
	 * 四则运算的函数
	 */
	public static enum FunctionSymbol {

		// 计算公式
		sumif("sumif", "clacType.Duplicateform.sumif"),
		/**
		 * text is either a resource key or a Chinese literal; getText sends both kinds through
		 * ResourceUtil.getString, so getEnumByText matches the resolved string, not the stored
		 * one.
		 */
		averif("averif", "clacType.Duplicateform.averif"),
		sum("sum", "clacType.Duplicateform.Total"),
		aver("aver", "clacType.Duplicateform.Average"),
		maxif("maxif", "clacType.Duplicateform.maxif"),
		minif("minif", "clacType.Duplicateform.minif"),
		max("max", "clacType.Duplicateform.max"),
		min("min", "clacType.Duplicateform.min"),
		
		getInt("getInt", "clacType.Duplicateform.getInt"),
		getMod("getMod", "clacType.Duplicateform.getMod"),
		differDateTimeByWorkDay("differDateTimeByWorkDay", "工作日期时间差"),
		differDateByWorkDay("differDateByWorkDay", "工作日期差"),
		differDateTime("differDateTime", "form.compute.differDatetime.label"),
		differDate("differDate", "form.compute.differDate.label"),
		
		year("year", "clacType.Duplicateform.year"),
		month("month", "clacType.Duplicateform.mouth"),
		day("day", "clacType.Duplicateform.day"),
		weekday("weekday", "clacType.Duplicateform.weekday"),
		to_date("to_date", "日期转换"),
		date("date", "clacType.Duplicateform.date"),
		time("time", "clacType.Duplicateform.time"),

		calcDateTimeByWorkDayHour("calcDateTimeByWorkDayHour", "工作日期时间小时计算"),
		calcDateTimeByWorkDay("calcDateTimeByWorkDay", "工作日期时间计算"),
		calcDateByWorkDay("calcDateByWorkDay", "工作日期计算"),
		calcDateTimeByHour("calcDateTimeByHour", "日期时间小时计算"),
		calcDateTime("calcDateTime", "日期时间计算"),
		calcDate("calcDate", "日期计算"),

		toUpperForLong("toUpperForLong", "clacType.Duplicateform.toUpperForLong"),
		toUpperForShort("toUpperForShort", "clacType.Duplicateform.toUpperForShort"),
		toUpper("toUpper", "clacType.Duplicateform.toUpper"),
		exist("exist", "clacType.Duplicateform.exist"),
		all("all", "clacType.Duplicateform.all"),
		// 自定义函数
		selfFunction("selfFunction", "函数自定义"),
		
		compareEnumValue("compareEnumValue", "枚举比较"),
		include("include","include"),
		in("in", "in"),

		design("design", "clacType.Duplicateform.design");

		private String key;

		private String text;

		FunctionSymbol(String key, String text) {
			this.key = key;
			this.text = text;
		}

		public String getKey() {
			return key;
		}

		public String getText() {
			// Resolved on every call, so getEnumByText compares against whatever ResourceUtil
			// returns at that moment for each constant.
			return ResourceUtil.getString(this.text,"");
		}

		public static FunctionSymbol getEnumByKey(String key) {
			for (FunctionSymbol e : values()) {
				if (e.getKey().equals(key))
					return e;
			}
			return null;
		}

		public static FunctionSymbol getEnumByText(String text) {
			for (FunctionSymbol e : values()) {
				if (e.getText().equals(text))
					return e;
			}
			return null;
		}
		
		/**
		 * Appends "(key)|" for each constant in declaration order, producing
		 * "(sumif)|(averif)|(sum)|..." with a bar after every group. Each key that starts another
		 * key, such as sum in sumif or in in include, is declared after the longer one; a Java
		 * regex alternation takes the leftmost branch that matches, so reordering constants can
		 * change which key matches.
		 */
		public static String getFunctionRegString(){
			String str = "";
			for(FunctionSymbol symbol : values()){
				str += "("+symbol.key+")|";
			}
			return str;
		}
	}

	/**
	 * 批量设值按钮 对于支持的类型进行描述（包括扩展字段类型）
	 */
	public static enum BathUpdateFieldType {
		/**
		 * Field input types that the batch update button supports; each key and text is read from
		 * FormFieldComEnum once, when this enum initialises.
		 */
		TEXT(FormFieldComEnum.TEXT.getKey(),FormFieldComEnum.TEXT.getText()), 
		TEXTAREA(FormFieldComEnum.TEXTAREA.getKey(),FormFieldComEnum.TEXTAREA.getText()), 
		CHECKBOX(FormFieldComEnum.CHECKBOX.getKey(),FormFieldComEnum.CHECKBOX.getText()), 
		RADIO(FormFieldComEnum.RADIO.getKey(),FormFieldComEnum.RADIO.getText()),
		SELECT(FormFieldComEnum.SELECT.getKey(),FormFieldComEnum.SELECT.getText()),
		EXTEND_DATE(FormFieldComEnum.EXTEND_DATE.getKey(),FormFieldComEnum.EXTEND_DATE.getText()),
		EXTEND_DATETIME(FormFieldComEnum.EXTEND_DATETIME.getKey(),FormFieldComEnum.EXTEND_DATETIME.getText()),
		EXTEND_MEMBER(FormFieldComEnum.EXTEND_MEMBER.getKey(),FormFieldComEnum.EXTEND_MEMBER.getText()),
		EXTEND_MULTI_MEMBER(FormFieldComEnum.EXTEND_MULTI_MEMBER.getKey(),FormFieldComEnum.EXTEND_MULTI_MEMBER.getText()),
		EXTEND_ACCOUNT(FormFieldComEnum.EXTEND_ACCOUNT.getKey(),FormFieldComEnum.EXTEND_ACCOUNT.getText()),
		EXTEND_MULTI_ACCOUNT(FormFieldComEnum.EXTEND_MULTI_ACCOUNT.getKey(),FormFieldComEnum.EXTEND_MULTI_ACCOUNT.getText()),
		EXTEND_DEPARTMENT(FormFieldComEnum.EXTEND_DEPARTMENT.getKey(),FormFieldComEnum.EXTEND_DEPARTMENT.getText()),
		EXTEND_MULTI_DEPARTMENT(FormFieldComEnum.EXTEND_MULTI_DEPARTMENT.getKey(),FormFieldComEnum.EXTEND_MULTI_DEPARTMENT.getText()),
		EXTEND_POST(FormFieldComEnum.EXTEND_POST.getKey(),FormFieldComEnum.EXTEND_POST.getText()),
		EXTEND_MULTI_POST(FormFieldComEnum.EXTEND_MULTI_POST.getKey(),FormFieldComEnum.EXTEND_MULTI_POST.getText()),
		EXTEND_LEVEL(FormFieldComEnum.EXTEND_LEVEL.getKey(),FormFieldComEnum.EXTEND_LEVEL.getText()),
		EXTEND_MULTI_LEVEL(FormFieldComEnum.EXTEND_MULTI_LEVEL.getKey(),FormFieldComEnum.EXTEND_MULTI_LEVEL.getText()),
		RELATION(FormFieldComEnum.RELATION.getKey(),FormFieldComEnum.RELATION.getText());

		private String key;

		private String text;

		/**
		 * Initialises through the public setters, which also allow later changes to the shared
		 * constant from anywhere in the JVM.
		 */
		BathUpdateFieldType(String key, String text) {
			this.setKey(key);
			this.setText(text);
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
		 * Declaration-order scan returning null for any key not taken from one of the listed
		 * FormFieldComEnum entries, so unsupported input types are excluded by a null check.
		 */
		public static BathUpdateFieldType getTypeByKey(String key) {
			for (BathUpdateFieldType e : values()) {
				if (e.getKey().equals(key))
					return e;
			}
			return null;
		}
		
	}
	/***************************************** 公式相关 结束 **************************************************************/

}
