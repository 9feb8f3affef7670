/*
 * Holds the constant vocabulary of the form formula engine: names of formula page types and
 * categories, plus nested enums for arithmetic, logic, comparison and function symbols, built-in
 * date and login-user variables, system master-table fields, and lists of input types to filter.
 * Most enums pair a stored key with display text and offer linear lookups that return the first
 * matching constant or null. Several of them resolve their text through ResourceUtil when it is
 * read. FormulaVar and SystemDataField also build a FormFieldBean once, when the enum is
 * initialised. FormulaVar.getValue turns a variable's key into a live value by reflection, using
 * the key's prefix to pick the class to call.
 */
package com.rentedex.ctp.form.modules.engin.formula;

import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.form.bean.FormFieldBean;
import com.rentedex.ctp.form.bean.FormFieldComBean;
import com.rentedex.ctp.form.modules.engin.relation.FormRelationEnums;
import com.rentedex.ctp.form.util.Enums;
import com.rentedex.ctp.form.util.FormUtil;
import com.rentedex.ctp.util.Strings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;

public class FormulaEnums {
	/**
	 * The only user of this logger is FormulaVar.getValue, which logs a failed reflective call
	 * instead of throwing it.
	 */
	private static final Log LOGGER = CtpLogFactory.getLog(FormulaEnums.class);
	// 计算公式页面，计算类型Name
	public static final String		componentType_formula	= "componentType_formula";
	public static final String		componentType_condition	= "componentType_condition";
	public static final String		componentType_extend	= "componentType_extend";
	// 计算公式页面，计算公式Name
	public static final String		formulaType_number			= "formulaType_number";
	public static final String		formulaType_varchar			= "formulaType_varchar";
	public static final String		formulaType_date			= "formulaType_date";
	public static final String		formulaType_datetime		= "formulaType_datetime";
	public static final String		formulaType_extend_number	= "formulaType_extend_number";
    public static final String		formulaType_extend_varchar	= "formulaType_extend_varchar";
	// 计算公式页面，条件测算计算公式Name
	public static final String		conditionType_BizCheck			= "conditionType_BizCheck";
	public static final String		conditionType_noFunction		= "conditionType_noFunction";
	public static final String		conditionType_all			    = "conditionType_all";
	// 计算公式页面，计算函数验证公式Name
	public static final String		conditionType_formula_sub			= "conditionType_formula_sub";
	public static final String		conditionType_sql					= "conditionType_sql";
	public static final String	 	conditionType_hign_auth				= "conditionType_hign_auth";
	public static final String		conditionType_autoupdate            = "conditionType_autoupdate";
	// 计算公式页面，公式类型Name
	public static final String			formulaType_auto_number					= "auto_number";
	public static final String			formulaType_auto_varchar				= "auto_varchar";
	public static final String			formulaType_auto_date					= "auto_date";
	public static final String			formulaType_auto_datetime				= "auto_datetime";
	public static final String			formulaType_sub_varchar				= "formulaType_sub_varchar";
	public static final String			formulaType_sub_number				= "formulaType_sub_number";
	public static final String			formulaType_sub_date				= "formulaType_sub_date";
	public static final String			formulaType_sub_datetime			= "formulaType_sub_datetime";
    public static final String			formulaType_sub_summarize_number	= "formulaType_sub_summarize_number";
    
	/**
	 * This pattern wraps a variable key in "@" delimiters; getString fills in the "?" placeholder.
	 */
	public static final String			VAR_STR	= "@?@";
	public static final String			AT	    = "@";
	/**
	 * A method name kept as a string for callers that refer to a getter by name.
	 */
	public static final String METHOD_STR = "getValue";

	public static String getString(String str) {
		str = VAR_STR.replace("?", str);
		return str;
	}
	
	public static String getStringWithKey(String fieldKey) {
		return "@"+fieldKey+"@";
	}

	/**
	 * Maps a storage field type onto a formula kind, starting from the number kind as the default.
	 * Any type that matches none of the four branches, such as a long text, also comes back as
	 * formulaType_number. A null fieldType throws, because equals is called on it.
	 */
	public static String getFormulaTypeByFieldType(String fieldType) {
		String formulaType = FormulaEnums.formulaType_number;
		// Each branch compares against the key of an Enums.FieldType constant; the DECIMAL branch
		// gives the same value as the default.
		if(fieldType.equals(Enums.FieldType.VARCHAR.getKey())){
			formulaType = FormulaEnums.formulaType_varchar;
		}else if(fieldType.equals(Enums.FieldType.DECIMAL.getKey())){
			formulaType = FormulaEnums.formulaType_number;
		}else if(fieldType.equals(Enums.FieldType.TIMESTAMP.getKey())){
			formulaType = FormulaEnums.formulaType_date;
		}else if(fieldType.equals(Enums.FieldType.DATETIME.getKey())){
			formulaType = FormulaEnums.formulaType_datetime;
		}
		return formulaType;
	}
	
	/**
	 * The arithmetic operators and parentheses allowed in a numeric formula, where the key and the
	 * text are the same string.
	 */
	public enum FormulaSymbol {
		add("+", "+"), subtract("-", "-"), multiply("*", "*"), divide("/","/"), leftBracket("(","("), rightBracket(")",")");
		private String key = "";
		private String text = "";

		private FormulaSymbol(String key, String text) {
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
		 * Does a linear scan in declaration order and returns null on a miss; a null key never
		 * matches, because equals is called on the constant's key.
		 */
		public static FormulaSymbol getEnumByKey(String key) {
			for (FormulaSymbol e : FormulaSymbol.values()) {
				if (e.getKey().equals(key)) {
					return e;
				}
			}
			return null;
		}

		/**
		 * Because the text of every constant equals its key, this returns the same constant as
		 * getEnumByKey for any input.
		 */
		public static FormulaSymbol getEnumByText(String text) {
			for (FormulaSymbol e : FormulaSymbol.values()) {
				if (e.getText().equals(text)) {
					return e;
				}
			}
			return null;
		}
	}
	
	/**
	 * Extra tokens for splitting and recognising formula parts: separators, brackets of three
	 * kinds, dots and the org_, date_, flow_ and _fun name markers.
	 */
	public enum FormulaExtendSymbol {
		/**
		 * The Java literal "\\." in regularDot is a backslash followed by a dot, the regex form of
		 * a literal dot for use with split or matches. A plain "." lookup finds dot, not
		 * regularDot.
		 */
		comma(",", ","), leftBigBracket("{", "{"), rightBigBracket("}","}"), leftSquareBracket("[","["), rightSquareBracket("]","]")
		, leftSmallBracket("(","("), rightSmallBracket(")",")")
		, dot(".","."), regularDot("\\.","\\."), underLine("_","_")
		, org("org_","org_"),date("date_","date_"), flow("flow_","flow_"), fun("_fun","_fun");

		private String key = "";
		private String text = "";

		private FormulaExtendSymbol(String key, String text) {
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
		 * Returns the first constant whose key equals the argument, or null when none does.
		 */
		public static FormulaExtendSymbol getEnumByKey(String key) {
			for (FormulaExtendSymbol e : FormulaExtendSymbol.values()) {
				if (e.getKey().equals(key)) {
					return e;
				}
			}
			return null;
		}

		/**
		 * Does the same scan as getEnumByKey, because every text here equals its key.
		 */
		public static FormulaExtendSymbol getEnumByText(String text) {
			for (FormulaExtendSymbol e : FormulaExtendSymbol.values()) {
				if (e.getText().equals(text)) {
					return e;
				}
			}
			return null;
		}
	}

	/**
	 * The source categories a formula can draw a data field from; the text of each constant is a
	 * resource key, not a display string.
	 */
	public enum DataFieldType {
		form("form","form.formula.engin.formdata.label"), organization("organization","form.formula.engin.orgmodel.label")
		, system("system","form.operhigh.systemvar.label"), user("user","form.formula.engin.uservar.label")
		, serialNumber("serialNumber", "form.serailNumber.view")
		, date("date","form.input.datetime.label");
		private String key = "";
		private String text = "";

		private DataFieldType(String key, String text) {
			this.key = key;
			this.text = text;
		}

		public String getKey() {
			return this.key;
		}

		/**
		 * Resolves the label through ResourceUtil at every call, passing an empty default for when
		 * the key has no entry.
		 */
		public String getText() {
			return ResourceUtil.getString(text, "");
		}

		public static DataFieldType getEnumByKey(String key) {
			for (DataFieldType e : DataFieldType.values()) {
				if (e.getKey().equals(key)) {
					return e;
				}
			}
			return null;
		}

		/**
		 * Matches against the resolved label, so the result depends on the locale active when it
		 * is called, not on the stored resource key.
		 */
		public static DataFieldType getEnumByText(String text) {
			for (DataFieldType e : DataFieldType.values()) {
				if (e.getText().equals(text)) {
					return e;
				}
			}
			return null;
		}
	}
	
	/**
	 * The comparison operators of conditions. The key is the stored form, the text is the
	 * expression operator and showCondition is the fallback label.
	 */
	public enum ConditionSymbol {
		/**
		 * The key and the text differ only for equal ("=" against "==") and notEqual ("<>" against
		 * "!="). Only like and not_like carry an i18n key, so only those two get a translated
		 * label.
		 */
		equal("=", "==", "=", ""), notEqual("<>", "!=", "<>", ""), greatThan(">", ">", ">", ""), greatAndEqual(">=",">=", ">=", ""), lessThan("<", "<", "<", ""), lessAndEqual("<=", "<=", "<=", "")
		, like("like","like","包含","operator.Likeread"), not_like("not_like","not_like","不包含","operator.noLikeread"),
		  include("include", "include", "include", "");
		// key值作为数据源字段保存格式
		private String key = "";
		private String text = "";
		//显示条件
		private String showCondition = "";
		private String i18n = ""; 

		/**
		 * The i18n argument is stored separately from showCondition so that getShowCondition can
		 * prefer the translation whenever one is set.
		 */
		private ConditionSymbol(String key, String text, String showCondition,String _i18n) {
			this.key = key;
			this.text = text;
			this.showCondition = showCondition;
			this.i18n = _i18n;
		}

		public String getKey() {
			return this.key;
		}

		/**
		 * Returns the operator as it appears in an expression, for example "!=" for notEqual while
		 * its stored key is "<>".
		 */
		public String getText() {
			return this.text;
		}

		/**
		 * Lookup by stored form: "<>" returns notEqual, and a key with no match returns null.
		 */
		public static ConditionSymbol getEnumByKey(String key) {
			for (ConditionSymbol e : ConditionSymbol.values()) {
				if (e.getKey().equals(key)) {
					return e;
				}
			}
			return null;
		}

		/**
		 * Lookup by expression operator: "==" returns equal, and "=" returns null, because no
		 * constant's text is a single equals sign.
		 */
		public static ConditionSymbol getEnumByText(String text) {
			for (ConditionSymbol e : ConditionSymbol.values()) {
				if (e.getText().equals(text)) {
					return e;
				}
			}
			return null;
		}

		/**
		 * A non-blank i18n key wins and is resolved at every call; otherwise the literal
		 * showCondition comes back, so greatThan shows ">".
		 */
		public String getShowCondition() {
			if(Strings.isNotBlank(i18n)) {
				return ResourceUtil.getString(i18n);
			}
			return showCondition;
		}

        public String getI18n() {
          return i18n;
        }

        /**
         * Changes the i18n key of a shared enum constant, so the new label is what every caller
         * sees from then on.
         */
        public void setI18n(String i18n) {
          this.i18n = i18n;
        }
	}

	/**
	 * The boolean connectives: the key is the word form and the text is the operator symbol.
	 */
	public enum LogicSymbol {
		and("and", "&&"), or("or", "||"), xor("xor", "^"), not("not", "!");
		// 同ConditionSymbol
		private String key = "";
		private String text = "";

		private LogicSymbol(String key, String text) {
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
		 * Maps a word such as "and" to its constant, or returns null when nothing matches.
		 */
		public static LogicSymbol getEnumByKey(String key) {
			for (LogicSymbol e : LogicSymbol.values()) {
				if (e.getKey().equals(key)) {
					return e;
				}
			}
			return null;
		}

		/**
		 * Maps a symbol such as "||" to its constant, or returns null when nothing matches.
		 */
		public static LogicSymbol getEnumByText(String text) {
			for (LogicSymbol e : LogicSymbol.values()) {
				if (e.getText().equals(text)) {
					return e;
				}
			}
			return null;
		}
	}
	
	/**
	 * The functions a formula may call; the key is the function name in an expression and the text
	 * is resolved through ResourceUtil as a label.
	 */
	public enum FunctionSymbol {
		/**
		 * Several constants share one label: sumif and summarizeSum both use the sumif text, and
		 * max and getSubValueByMax both use the max text. A lookup by label therefore returns
		 * whichever of them is declared first.
		 */
		sumif("sumif", "clacType.Duplicateform.sumif")
		, averif("averif", "clacType.Duplicateform.averif")
		, sum("sum", "clacType.Duplicateform.Total")
		, aver("aver", "clacType.Duplicateform.Average")
		, maxif("maxif", "clacType.Duplicateform.maxif")
		, minif("minif", "clacType.Duplicateform.minif")
		, max("max", "clacType.Duplicateform.max")
		, min("min", "clacType.Duplicateform.min")
		, getInt("getInt", "clacType.Duplicateform.getInt")
		, getMod("getMod", "clacType.Duplicateform.getMod")
		, earliest("earliest","clacType.Duplicateform.earliest")
		, latest("latest", "clacType.Duplicateform.latest")
		, row("row", "clacType.Duplicateform.row")
		, preRow("preRow", "clacType.Duplicateform.preRow")
		, getSubValueByFirst("getSubValueByFirst", "clacType.Duplicateform.firstRow")
		, getSubValueByLast("getSubValueByLast", "clacType.Duplicateform.lastRow")
		, getSubValueByMax("getSubValueByMax", "clacType.Duplicateform.max")
		, getSubValueByMin("getSubValueByMin", "clacType.Duplicateform.min")
		, getSubValueByEarliest("getSubValueByEarliest", "clacType.Duplicateform.earliest")
		, getSubValueByLatest("getSubValueByLatest", "clacType.Duplicateform.latest")
		, summarizeSum("summarizeSum", "clacType.Duplicateform.sumif")
		, summarizeAver("summarizeAver", "clacType.Duplicateform.averif")
		, summarizeMax("summarizeMax", "clacType.Duplicateform.maxif")
		, summarizeMin("summarizeMin", "clacType.Duplicateform.minif")
		, differDateTimeByWorkDay("differDateTimeByWorkDay", "工作日期时间差")
		, differDateByWorkDay("differDateByWorkDay", "工作日期差")
		, differDateTime("differDateTime", "form.compute.differDatetime.label")
		, differDate("differDate","form.compute.differDate.label")
		, year("year", "clacType.Duplicateform.year")
		, month("month", "clacType.Duplicateform.mouth")
		, day("day","clacType.Duplicateform.day")
		, weekday("weekday","clacType.Duplicateform.weekday")
		, to_date("to_date", "日期转换")
		, date("date","clacType.Duplicateform.date")
		, time("time","clacType.Duplicateform.time")
		, calcDateTimeByWorkDayHour("calcDateTimeByWorkDayHour", "工作日期时间小时计算")
		, calcDateTimeByWorkDay("calcDateTimeByWorkDay", "工作日期时间计算")
		, calcDateByWorkDay("calcDateByWorkDay","工作日期计算")
		, calcDateTimeByHour("calcDateTimeByHour","日期时间小时计算")
		, calcDateTime("calcDateTime","日期时间计算")
		, calcDate("calcDate","日期计算")
		, toUpperForLong("toUpperForLong", "clacType.Duplicateform.toUpperForLong")
		, toUpperForShort("toUpperForShort", "clacType.Duplicateform.toUpperForShort")
		,toUpper("toUpper","clacType.Duplicateform.toUpper")
		, exist("exist", "clacType.Duplicateform.exist")
		, all("all", "clacType.Duplicateform.all")
		, unique("unique", "clacType.Duplicateform.unique")
		, selfFunction("selfFunction", "函数自定义")
		, compareEnumValue("compareEnumValue", "枚举比较")
		, include("include", "include")
		, in("in", "in")
		, isRole("isRole", "isRole")
		, isNotRole("isNotRole", "isNotRole")
		, len("len", "Len")
		, design("design", "clacType.Duplicateform.design") //设计态环境自定义
		;
		private String key = "";
		private String text = "";
		private FunctionSymbol(String key, String text){
			this.key = key;
			this.text = text;
		}
		public String getKey() {
			return key;
		}
		/**
		 * Resolves the label at every call, with an empty default when the resource has no entry.
		 */
		public String getText() {
			return ResourceUtil.getString(text, "");
		}

		/**
		 * Finds a function by its exact, case-sensitive name; "SUM" does not match sum.
		 */
		public static FunctionSymbol getEnumByKey(String key){
			for (FunctionSymbol e : FunctionSymbol.values()) {
				if (e.getKey().equals(key)) {
					return e;
				}
			}
			return null;
		}
		/**
		 * Compares against the resolved labels in declaration order, so the label shared by max
		 * and getSubValueByMax returns max.
		 */
		public static FunctionSymbol getEnumByText(String text){
			for (FunctionSymbol e : FunctionSymbol.values()) {
				if (e.getText().equals(text)) {
					return e;
				}
			}
			return null;
		}
		
		// 所有函数key拼成的正则分支，形如 (sumif)|(averif)|...
		public static String getFunctionRegString() {
			// Builds a regex alternation in declaration order: every key is wrapped in parentheses
			// and followed by "|", the last one included. Java regex alternation tries branches
			// left to right, so sumif is tried before sum because it is declared earlier. None of
			// the keys contains a regex metacharacter, so they go in unescaped.
			String str = "";
			for (FunctionSymbol symbol : FunctionSymbol.values()) {
				str+="("+symbol.key+")|";
			}
			return str;
		}

	}

	/**
	 * The built-in variables a formula can use: dates relative to today and attributes of the
	 * logged-in user. Each one holds a storage field type, an input component type and whether it
	 * is offered as a default value.
	 */
	public enum FormulaVar {
		/**
		 * Every key shown starts with "date_" or "org_", and getValue relies on that prefix to
		 * choose the class that computes the value.
		 */
		date_systemDate("date_systemDate","系统日期",Enums.FieldType.TIMESTAMP.getKey(),FormFieldComBean.FormFieldComEnum.EXTEND_DATE.getKey(),true,"form.formula.formulavar.sysdate")
		, date_dateTime_systemDateTime("date_dateTime_systemDateTime","系统日期时间",Enums.FieldType.DATETIME.getKey(), FormFieldComBean.FormFieldComEnum.EXTEND_DATETIME.getKey(),true,"form.formula.formulavar.sysdatetime")
		, date_time_systemTime("date_time_systemTime","系统时间",Enums.FieldType.VARCHAR.getKey(),FormFieldComBean.FormFieldComEnum.TEXT.getKey(),true,"form.formula.formulavar.systime")

		, date_firstDay4ThisWeek("date_firstDay4ThisWeek","本周初日期",Enums.FieldType.TIMESTAMP.getKey(),FormFieldComBean.FormFieldComEnum.EXTEND_DATE.getKey(),true,"form.formula.formulavar.firstDay4ThisWeek")
		, date_lastDay4ThisWeek("date_lastDay4ThisWeek","本周末日期",Enums.FieldType.TIMESTAMP.getKey(),FormFieldComBean.FormFieldComEnum.EXTEND_DATE.getKey(),true,"form.formula.formulavar.lastDay4ThisWeek")
		, date_firstDay4ThisMonth("date_firstDay4ThisMonth","本月初日期",Enums.FieldType.TIMESTAMP.getKey(),FormFieldComBean.FormFieldComEnum.EXTEND_DATE.getKey(),true,"form.formula.formulavar.firstDay4ThisMonth")
		, date_lastDay4ThisMonth("date_lastDay4ThisMonth","本月末日期",Enums.FieldType.TIMESTAMP.getKey(),FormFieldComBean.FormFieldComEnum.EXTEND_DATE.getKey(),true,"form.formula.formulavar.lastDay4ThisMonth")
		, date_firstDay4ThisSeason("date_firstDay4ThisSeason","本季度初日期",Enums.FieldType.TIMESTAMP.getKey(),FormFieldComBean.FormFieldComEnum.EXTEND_DATE.getKey(),true,"form.formula.formulavar.firstDay4ThisSeason")
		, date_lastDay4ThisSeason("date_lastDay4ThisSeason","本季度末日期",Enums.FieldType.TIMESTAMP.getKey(),FormFieldComBean.FormFieldComEnum.EXTEND_DATE.getKey(),true,"form.formula.formulavar.lastDay4ThisSeason")
		, date_firstDay4ThisYear("date_firstDay4ThisYear","本年初日期",Enums.FieldType.TIMESTAMP.getKey(),FormFieldComBean.FormFieldComEnum.EXTEND_DATE.getKey(),true,"form.formula.formulavar.firstDay4ThisYear")
		, date_lastDay4ThisYear("date_lastDay4ThisYear","本年末日期",Enums.FieldType.TIMESTAMP.getKey(),FormFieldComBean.FormFieldComEnum.EXTEND_DATE.getKey(),true,"form.formula.formulavar.lastDay4ThisYear")

		, date_firstDay4PreviousWeek("date_firstDay4PreviousWeek","上周初日期",Enums.FieldType.TIMESTAMP.getKey(),FormFieldComBean.FormFieldComEnum.EXTEND_DATE.getKey(),true,"form.formula.formulavar.firstDay4PreviousWeek")
		, date_lastDay44PreviousWeek("date_lastDay44PreviousWeek","上周末日期",Enums.FieldType.TIMESTAMP.getKey(),FormFieldComBean.FormFieldComEnum.EXTEND_DATE.getKey(),true,"form.formula.formulavar.lastDay44PreviousWeek")
		, date_firstDay4PreviousMonth("date_firstDay4PreviousMonth","上月初日期",Enums.FieldType.TIMESTAMP.getKey(),FormFieldComBean.FormFieldComEnum.EXTEND_DATE.getKey(),true,"form.formula.formulavar.firstDay4PreviousMonth")
		, date_lastDay4PreviousMonth("date_lastDay4PreviousMonth","上月末日期",Enums.FieldType.TIMESTAMP.getKey(),FormFieldComBean.FormFieldComEnum.EXTEND_DATE.getKey(),true,"form.formula.formulavar.lastDay4PreviousMonth")
		, date_firstDay4PreviousSeason("date_firstDay4PreviousSeason","上季度初日期",Enums.FieldType.TIMESTAMP.getKey(),FormFieldComBean.FormFieldComEnum.EXTEND_DATE.getKey(),true,"form.formula.formulavar.firstDay4PreviousSeason")
		, date_lastDay4PreviousSeason("date_lastDay4PreviousSeason","上季度末日期",Enums.FieldType.TIMESTAMP.getKey(),FormFieldComBean.FormFieldComEnum.EXTEND_DATE.getKey(),true,"form.formula.formulavar.lastDay4PreviousSeason")
		, date_firstDay4PreviousYear("date_firstDay4PreviousYear","上年初日期",Enums.FieldType.TIMESTAMP.getKey(),FormFieldComBean.FormFieldComEnum.EXTEND_DATE.getKey(),true,"form.formula.formulavar.firstDay4PreviousYear")
		, date_lastDay4PreviousYear("date_lastDay4PreviousYear","上年末日期",Enums.FieldType.TIMESTAMP.getKey(),FormFieldComBean.FormFieldComEnum.EXTEND_DATE.getKey(),true,"form.formula.formulavar.lastDay4PreviousYear")

		, date_firstDay4NextWeek("date_firstDay4NextWeek","下周初日期",Enums.FieldType.TIMESTAMP.getKey(),FormFieldComBean.FormFieldComEnum.EXTEND_DATE.getKey(),true,"form.formula.formulavar.firstDay4NextWeek")
		, date_lastDay4NextWeek("date_lastDay4NextWeek","下周末日期",Enums.FieldType.TIMESTAMP.getKey(),FormFieldComBean.FormFieldComEnum.EXTEND_DATE.getKey(),true,"form.formula.formulavar.lastDay4NextWeek")
		, date_firstDay4NextMonth("date_firstDay4NextMonth","下月初日期",Enums.FieldType.TIMESTAMP.getKey(),FormFieldComBean.FormFieldComEnum.EXTEND_DATE.getKey(),true,"form.formula.formulavar.firstDay4NextMonth")
		, date_lastDay4NextMonth("date_lastDay4NextMonth","下月末日期",Enums.FieldType.TIMESTAMP.getKey(),FormFieldComBean.FormFieldComEnum.EXTEND_DATE.getKey(),true,"form.formula.formulavar.lastDay4NextMonth")
		, date_firstDay4NextSeason("date_firstDay4NextSeason","下季度初日期",Enums.FieldType.TIMESTAMP.getKey(),FormFieldComBean.FormFieldComEnum.EXTEND_DATE.getKey(),true,"form.formula.formulavar.firstDay4NextSeason")
		, date_lastDay4NextSeason("date_lastDay4NextSeason","下季度末日期",Enums.FieldType.TIMESTAMP.getKey(),FormFieldComBean.FormFieldComEnum.EXTEND_DATE.getKey(),true,"form.formula.formulavar.lastDay4NextSeason")
		, date_firstDay4NextYear("date_firstDay4NextYear","下年初日期",Enums.FieldType.TIMESTAMP.getKey(),FormFieldComBean.FormFieldComEnum.EXTEND_DATE.getKey(),true,"form.formula.formulavar.firstDay4NextYear")
		, date_lastDay4NextYear("date_lastDay4NextYear","下年末日期",Enums.FieldType.TIMESTAMP.getKey(),FormFieldComBean.FormFieldComEnum.EXTEND_DATE.getKey(),true,"form.formula.formulavar.lastDay4NextYear")
		, date_tomorrow("date_tomorrow","明日",Enums.FieldType.DECIMAL.getKey(),FormFieldComBean.FormFieldComEnum.TEXT.getKey(),true,"form.formula.formulavar.date4tomorrow")
		, date_yesterday("date_yesterday","昨日",Enums.FieldType.DECIMAL.getKey(),FormFieldComBean.FormFieldComEnum.TEXT.getKey(),true,"form.formula.formulavar.date4yesterday")
		, date_dec_thisYear("date_dec_thisYear","本年",Enums.FieldType.DECIMAL.getKey(),FormFieldComBean.FormFieldComEnum.TEXT.getKey(),true,"form.formula.formulavar.thisYear")
		, date_dec_thisSeason("date_dec_thisSeason","本季",Enums.FieldType.DECIMAL.getKey(),FormFieldComBean.FormFieldComEnum.TEXT.getKey(),true,"form.formula.formulavar.thisSeason")
		, date_dec_thisMonth("date_dec_thisMonth","本月",Enums.FieldType.DECIMAL.getKey(),FormFieldComBean.FormFieldComEnum.TEXT.getKey(),true,"form.formula.formulavar.thisMonth")
		, date_dec_thisDay("date_dec_thisDay","本日",Enums.FieldType.DECIMAL.getKey(),FormFieldComBean.FormFieldComEnum.TEXT.getKey(),true,"form.formula.formulavar.thisDay")
		
		, org_currentUserId("org_currentUserId","登录人员ID",Enums.FieldType.VARCHAR.getKey(),FormFieldComBean.FormFieldComEnum.EXTEND_MEMBER.getKey(),false,"form.formula.formulavar.currentUserId")
		, org_currentUserDepartmentId("org_currentUserDepartmentId","登录人员所在部门ID",Enums.FieldType.VARCHAR.getKey(),FormFieldComBean.FormFieldComEnum.EXTEND_DEPARTMENT.getKey(),false,"form.formula.formulavar.currentUserDepartmentId")
		, org_currentUserSuperiorDeptId("org_currentUserSuperiorDeptId","登录人员所在上级部门ID",Enums.FieldType.VARCHAR.getKey(),FormFieldComBean.FormFieldComEnum.EXTEND_DEPARTMENT.getKey(),false,"form.formula.formulavar.currentUserSuperiorDeptId")
		, org_currentUserFirstDeptId("org_currentUserFirstDeptId","登录人员所在一级部门ID",Enums.FieldType.VARCHAR.getKey(),FormFieldComBean.FormFieldComEnum.EXTEND_DEPARTMENT.getKey(),false,"form.formula.formulavar.currentUserFirstDeptId")
		, org_currentUserPostId("org_currentUserPostId","登录人员岗位ID",Enums.FieldType.VARCHAR.getKey(),FormFieldComBean.FormFieldComEnum.EXTEND_POST.getKey(),false,"form.formula.formulavar.currentUserPostId")
		, org_currentUserJobLevelId("org_currentUserJobLevelId","登录人员职务级别ID",Enums.FieldType.VARCHAR.getKey(),FormFieldComBean.FormFieldComEnum.EXTEND_LEVEL.getKey(),false,"form.formula.formulavar.currentUserJobLevelId")
		, org_currentUserUnitId("org_currentUserUnitId","登录人员所在单位ID",Enums.FieldType.VARCHAR.getKey(),FormFieldComBean.FormFieldComEnum.EXTEND_ACCOUNT.getKey(),false,"form.formula.formulavar.currentUserUnitId")
		, org_currentUserIncludeChildDepartmentId("org_currentUserIncludeChildDepartmentId","登录人员所在部门ID(包含子部门)",Enums.FieldType.VARCHAR.getKey(),FormFieldComBean.FormFieldComEnum.EXTEND_MULTI_DEPARTMENT.getKey(),false,"form.formula.formulavar.currentUserIncludeChildDepartmentId")
		, org_currentUserIncludeChildSuperiorDeptId("org_currentUserIncludeChildSuperiorDeptId","登录人员所在上级部门ID(包含子部门)",Enums.FieldType.VARCHAR.getKey(),FormFieldComBean.FormFieldComEnum.EXTEND_MULTI_DEPARTMENT.getKey(),false,"form.formula.formulavar.currentUserIncludeChildSuperiorDeptId")
		, org_currentUserIncludeChildFirstDeptId("org_currentUserIncludeChildFirstDeptId","登录人员所在一级部门ID(包含子部门)",Enums.FieldType.VARCHAR.getKey(),FormFieldComBean.FormFieldComEnum.EXTEND_MULTI_DEPARTMENT.getKey(),false,"form.formula.formulavar.currentUserIncludeChildFirstDeptId")
		, org_currentUserIncludeChildUnitId("org_currentUserIncludeChildUnitId","登录人员所在单位ID(包含子单位)",Enums.FieldType.VARCHAR.getKey(),FormFieldComBean.FormFieldComEnum.EXTEND_MULTI_ACCOUNT.getKey(),false,"form.formula.formulavar.currentUserIncludeChildUnitId")
		, org_currentUserManagerDepartmentId("org_currentUserManagerDepartmentId","登录人员主管各部门ID",Enums.FieldType.VARCHAR.getKey(),FormFieldComBean.FormFieldComEnum.EXTEND_MULTI_DEPARTMENT.getKey(),false,"form.formula.formulavar.currentUserManagerDepartmentId")
		, org_currentUserIncludeChildManagerDepartmentId("org_currentUserIncludeChildManagerDepartmentId","登录人员主管各部门ID(包含子部门)",Enums.FieldType.VARCHAR.getKey(),FormFieldComBean.FormFieldComEnum.EXTEND_MULTI_DEPARTMENT.getKey(),false,"form.formula.formulavar.currentUserIncludeChildManagerDepartmentId")
		, org_currentUserLeaderDepartmentId("org_currentUserLeaderDepartmentId","登录人员分管各部门ID",Enums.FieldType.VARCHAR.getKey(),FormFieldComBean.FormFieldComEnum.EXTEND_MULTI_DEPARTMENT.getKey(),false,"form.formula.formulavar.currentUserLeaderDepartmentId")
		, org_currentUserIncludeChildLeaderDepartmentId("org_currentUserIncludeChildLeaderDepartmentId","登录人员分管各部门ID(包含子部门)",Enums.FieldType.VARCHAR.getKey(),FormFieldComBean.FormFieldComEnum.EXTEND_MULTI_DEPARTMENT.getKey(),false,"form.formula.formulavar.currentUserIncludeChildLeaderDepartmentId")
		, org_currentUserDeputyPostDepartmentId("org_currentUserDeputyPostDepartmentId","登录人员兼岗各部门ID",Enums.FieldType.VARCHAR.getKey(),FormFieldComBean.FormFieldComEnum.EXTEND_MULTI_DEPARTMENT.getKey(),false,"form.formula.formulavar.currentUserDeputyPostDepartmentId")
		, org_currentUserIncludeChildDeputyPostDepartmentId("org_currentUserIncludeChildDeputyPostDepartmentId","登录人员兼岗各部门ID(包含子部门)",Enums.FieldType.VARCHAR.getKey(),FormFieldComBean.FormFieldComEnum.EXTEND_MULTI_DEPARTMENT.getKey(),false,"form.formula.formulavar.currentUserIncludeChildDeputyPostDepartmentId")
		, org_currentUserDeptAndDeputyPostDeptId("org_currentUserDeptAndDeputyPostDeptId","登录人员所在部门及兼岗各部门ID",Enums.FieldType.VARCHAR.getKey(),FormFieldComBean.FormFieldComEnum.EXTEND_MULTI_DEPARTMENT.getKey(),false,"form.formula.formulavar.currentUserDeptAndDeputyPostDeptId")
		, org_currentUserIncludeChildDeptAndDeputyPostDeptId("org_currentUserIncludeChildDeptAndDeputyPostDeptId","登录人员所在部门及兼岗各部门ID(包含子部门)",Enums.FieldType.VARCHAR.getKey(),FormFieldComBean.FormFieldComEnum.EXTEND_MULTI_DEPARTMENT.getKey(),false,"form.formula.formulavar.currentUserIncludeChildDeptAndDeputyPostDeptId")

		, org_currentUserTrueName("org_currentUserTrueName","登录人员姓名",Enums.FieldType.VARCHAR.getKey(),FormFieldComBean.FormFieldComEnum.TEXT.getKey(),true,"form.formula.formulavar.currentUserTrueName")
		, org_currentUserLoginName("org_currentUserLoginName","登录人员登录名",Enums.FieldType.VARCHAR.getKey(),FormFieldComBean.FormFieldComEnum.TEXT.getKey(),true,"form.formula.formulavar.currentUserLoginName")
		, org_currentUserState("org_currentUserState","登录用户的人员状态",Enums.FieldType.VARCHAR.getKey(),FormFieldComBean.FormFieldComEnum.TEXT.getKey(),true,"form.formula.formulavar.currentUserState")
		, org_currentUserType("org_currentUserType","登录用户的人员类别",Enums.FieldType.VARCHAR.getKey(),FormFieldComBean.FormFieldComEnum.TEXT.getKey(),true,"form.formula.formulavar.currentUserType")

		, org_currentUserDepartment("org_currentUserDepartment","登录人员所在部门名称",Enums.FieldType.VARCHAR.getKey(),FormFieldComBean.FormFieldComEnum.TEXT.getKey(),true,"form.formula.formulavar.currentUserDepartment")
		, org_currentUserSuperiorDept("org_currentUserSuperiorDept","登录人员所在上级部门名称",Enums.FieldType.VARCHAR.getKey(),FormFieldComBean.FormFieldComEnum.TEXT.getKey(),true,"form.formula.formulavar.currentUserSuperiorDeptName")
		, org_currentUserFirstDept("org_currentUserFirstDept","登录人员所在一级部门名称",Enums.FieldType.VARCHAR.getKey(),FormFieldComBean.FormFieldComEnum.TEXT.getKey(),true,"form.formula.formulavar.currentUserFirstDeptName")
		, org_currentUserPost("org_currentUserPost","登录人员岗位名称",Enums.FieldType.VARCHAR.getKey(),FormFieldComBean.FormFieldComEnum.TEXT.getKey(),true,"form.formula.formulavar.currentUserPost")
		, org_currentUserJobLevel("org_currentUserJobLevel","登录人员职务级别名称",Enums.FieldType.VARCHAR.getKey(),FormFieldComBean.FormFieldComEnum.TEXT.getKey(),true,"form.formula.formulavar.currentUserJobLevel")
		, org_currentUserUnit("org_currentUserUnit","登录人员所在单位名称",Enums.FieldType.VARCHAR.getKey(),FormFieldComBean.FormFieldComEnum.TEXT.getKey(),true,"form.formula.formulavar.currentUserUnit")
		
		, org_currentUserUnitCode("org_currentUserUnitCode","登录人员所在单位编码",Enums.FieldType.VARCHAR.getKey(),FormFieldComBean.FormFieldComEnum.TEXT.getKey(),true,"form.formula.formulavar.currentUserUnitCode")
		, org_currentUserDepartmentCode("org_currentUserDepartmentCode","登录人员所在部门代码",Enums.FieldType.VARCHAR.getKey(),FormFieldComBean.FormFieldComEnum.TEXT.getKey(),true,"form.formula.formulavar.currentUserDepartmentCode")
		, org_currentUserCode("org_currentUserCode","登录人员编号",Enums.FieldType.VARCHAR.getKey(),FormFieldComBean.FormFieldComEnum.TEXT.getKey(),true,"form.formula.formulavar.currentUserCode")
		, org_currentUserPostCode("org_currentUserPostCode","登录人员岗位代码",Enums.FieldType.VARCHAR.getKey(),FormFieldComBean.FormFieldComEnum.TEXT.getKey(),true,"form.formula.formulavar.currentUserPostCode")
		
		// 当前登录用户所属的外部单位相关
		, org_currentUserExternalDepartmentId("org_currentUserExternalDepartmentId","登录人员所在外部单位ID",Enums.FieldType.VARCHAR.getKey(),FormFieldComBean.FormFieldComEnum.EXTEND_DEPARTMENT.getKey(),false,"form.formula.formulavar.currentUserExternalDepartmentId")
		, org_currentUserExternalSuperiorDepartmentId("org_currentUserExternalSuperiorDepartmentId","登录人员所在外部机构ID",Enums.FieldType.VARCHAR.getKey(),FormFieldComBean.FormFieldComEnum.EXTEND_DEPARTMENT.getKey(),false,"form.formula.formulavar.currentUserExternalSuperiorDepartmentId")
		, org_currentUserManagerExternalDepartmentId("org_currentUserManagerExternalDepartmentId","登录人员负责的各外部单位ID",Enums.FieldType.VARCHAR.getKey(),FormFieldComBean.FormFieldComEnum.EXTEND_MULTI_DEPARTMENT.getKey(),false,"form.formula.formulavar.currentUserManagerExternalDepartmentId")

		, org_currentUserManagerExternalSuperiorDepartmentId("org_currentUserManagerExternalSuperiorDepartmentId","登录人员负责的各外部机构ID",Enums.FieldType.VARCHAR.getKey(),FormFieldComBean.FormFieldComEnum.EXTEND_MULTI_DEPARTMENT.getKey(),false,"form.formula.formulavar.currentUserManagerExternalSuperiorDepartmentId")
		, org_currentUserIncludeChildManagerExternalSuperiorDepartmentId("org_currentUserIncludeChildManagerExternalSuperiorDepartmentId","登录人员负责的各外部机构ID(包含子机构)",Enums.FieldType.VARCHAR.getKey(),FormFieldComBean.FormFieldComEnum.EXTEND_MULTI_DEPARTMENT.getKey(),false,"form.formula.formulavar.currentUserIncludeChildManagerExternalSuperiorDepartmentId")
		
		, org_currentUserExternalDepartment("org_currentUserExternalDepartment","登录人员所在外部单位名称",Enums.FieldType.VARCHAR.getKey(),FormFieldComBean.FormFieldComEnum.TEXT.getKey(),true,"form.formula.formulavar.currentUserExternalDepartment")
		, org_currentUserExternalSuperiorDepartment("org_currentUserExternalSuperiorDepartment","登录人员所在外部机构名称",Enums.FieldType.VARCHAR.getKey(),FormFieldComBean.FormFieldComEnum.TEXT.getKey(),true,"form.formula.formulavar.currentUserExternalSuperiorDepartment")
		;
		/**
		 * The key doubles as the name passed to the reflective call in getValue, so renaming a
		 * constant changes which method is looked up.
		 */
		private String key="";
		/**
		 * This text is stored, but getText resolves the label from i18n, not from this field.
		 */
		private String text="";
		/**
		 * These two hold Enums.FieldType and FormFieldComEnum keys, the same pair handed to the
		 * cached FormFieldBean.
		 */
		private String fieldType="";
		private String inputType="";
		// 字段在设置默认值列表中是否显示
		private boolean canSetDefault = false;
		/**
		 * Built once in the constructor; later changes to i18n or canSetDefault do not reach it.
		 */
		private FormFieldBean fieldBean;
		private String i18n="";
		private FormulaVar(String key, String text, String fieldType, String inputType,boolean canSetDefault,String i18n){
			// The i18n key must be set first, because the constructor's last line calls getText,
			// which reads it.
			this.setI18n(i18n);
			this.key = key;
			this.text = text;
			this.fieldType = fieldType;
			this.inputType = inputType;
			this.canSetDefault = canSetDefault;
			// The label resolved at enum initialisation is captured here, so the bean keeps the
			// text of whatever locale was active at that moment.
			this.fieldBean = new FormFieldBean(getKey(), getText(), getFieldType(), getInputType());
		}

		public String getKey() {
			return key;
		}
		
		public String getSpecialKey() { // : @org_currentUserId@
			return FormulaEnums.getString(this.key);
		}

		/**
		 * Looks the i18n key up in the resources at every call; the text argument given to the
		 * constructor plays no part.
		 */
		public String getText() {
			return ResourceUtil.getString(getI18n());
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
		 * Mutates a shared constant, so the change is global for the whole JVM and does not update
		 * the cached FormFieldBean.
		 */
		public void setCanSetDefault(boolean canSetDefault) {
			this.canSetDefault = canSetDefault;
		}

		/**
		 * Hands out the single bean built in the constructor, so every caller shares that
		 * instance.
		 */
		public FormFieldBean getFormFieldBean() {
			return this.fieldBean;
		}
		
		/**
		 * Computes the variable's current value by calling, through reflection, a class chosen
		 * from the key's prefix. It returns the result as a string, null when the call gives null,
		 * and the initial empty value when the call throws, the exception being logged.
		 */
		public String getValue() {
			String value = "";
			String keyValue = this.getKey();
			String className = "";
			if (null!=keyValue) {
				try {
					// The startsWith test is case-sensitive and checked in this order; a key with
					// neither prefix leaves className as it was set above.
					if (keyValue.startsWith("org_")) {
						className = "com.rentedex.ctp.form.modules.engin.formula.function.FormulaOrgFunction";
					} else if (keyValue.startsWith("date_")) {
						className = "com.rentedex.ctp.form.modules.engin.formula.function.FormulaDateFunction";
					}
					// The key itself is given as the method name, alongside the chosen class name.
					Object result = FormulaUtil.invokeStaticMethod(className, keyValue);
					// String.valueOf turns numbers or dates into their toString form, while a null
					// result passes through as null.
					value = result==null?null:String.valueOf(result);
				} catch (Exception e) {
					LOGGER.error(e.getMessage(), e);
				}
			}
			return value;
		}

		/**
		 * Returns the first constant with the exact key, or null when there is none.
		 */
		public static FormulaVar getEnumByKey(String key) {
			for (FormulaVar e : FormulaVar.values()) {
				if (e.getKey().equals(key)) {
					return e;
				}
			}
			return null;
		}

		/**
		 * Matches through FormUtil.isEqualsWithI18nValue against each constant's i18n key, not
		 * against the label resolved by getText.
		 */
		public static FormulaVar getEnumByText(String text) {
			for (FormulaVar e : FormulaVar.values()) {
				if (FormUtil.isEqualsWithI18nValue(text, e.i18n)) {
					return e;
				}
			}
			return null;
		}
		
		/**
		 * Tries the key first and falls back to the label, so an input that happens to be both
		 * resolves as a key.
		 */
		public static FormulaVar getEnumByKeyOrText(String kText) {
			FormulaVar e = getEnumByKey(kText);
			if(e == null) {
				e = getEnumByText(kText);
			}
			return e;
		}
		
		/**
		 * Returns values(), which is a fresh array on each call, so changing it does not affect
		 * the enum.
		 */
		public static FormulaVar[] getFormulaVars(){
			return FormulaVar.values();
		}
		
		/**
		 * Returns a new list of three keys, the names of the user's department, post and unit, in
		 * that order.
		 */
		public static List<String> getSystemSpecialDataField(){
		    List<String> list = new ArrayList<String>();
		    list.add(org_currentUserDepartment.getKey());
		    list.add(org_currentUserPost.getKey());
		    list.add(org_currentUserUnit.getKey());
		    return list;
		}

       public String getI18n() {
         return i18n;
       }

       public void setI18n(String i18n) {
         this.i18n = i18n;
       }

	   /**
	    * Gathers eleven multi-department user variables under "item" and their labels, joined with
	    * commas, under "text". The labels are resolved at call time.
	    */
	   public static Map<String, Object> getSystemNotSportSingleEqual() {
		   Map<String, Object> map = new HashMap<String, Object>();
		   List<FormulaVar> list = new ArrayList<FormulaVar>();
		   list.add(org_currentUserManagerDepartmentId);
		   list.add(org_currentUserIncludeChildManagerDepartmentId);
		   list.add(org_currentUserLeaderDepartmentId);
		   list.add(org_currentUserIncludeChildLeaderDepartmentId);
		   list.add(org_currentUserDeputyPostDepartmentId);
		   list.add(org_currentUserIncludeChildDeputyPostDepartmentId);
		   list.add(org_currentUserDeptAndDeputyPostDeptId);
		   list.add(org_currentUserIncludeChildDeptAndDeputyPostDeptId);
		   list.add(org_currentUserIncludeChildSuperiorDeptId);
		   list.add(org_currentUserIncludeChildFirstDeptId);
		   list.add(org_currentUserIncludeChildDepartmentId);
		   // The list and the text below name the same variables in the same order; keep both in
		   // step when adding or removing one.
		   map.put("item", list);
		   // Each getText call reads the resource bundle now, so the joined text follows the
		   // current locale.
		   String text = org_currentUserManagerDepartmentId.getText() + ","+org_currentUserIncludeChildManagerDepartmentId.getText()
		   +","+org_currentUserLeaderDepartmentId.getText()
		   +","+org_currentUserIncludeChildLeaderDepartmentId.getText()
		   +","+org_currentUserDeputyPostDepartmentId.getText()
		   +","+org_currentUserIncludeChildDeputyPostDepartmentId.getText()
		   +","+org_currentUserDeptAndDeputyPostDeptId.getText()
		   +","+org_currentUserIncludeChildDeptAndDeputyPostDeptId.getText()
		   +","+org_currentUserIncludeChildSuperiorDeptId.getText()
		   +","+org_currentUserIncludeChildFirstDeptId.getText()
		   +","+org_currentUserIncludeChildDepartmentId.getText();
		   // The map values are of mixed types: "item" holds a List<FormulaVar> and "text" a
		   // String.
		   map.put("text",text);
		   return map;
	   }
	}

	/*********************************************表单触发条件相关信息********************************************/
	public enum FlowState {
		/**
		 * How a form trigger is tied to the flow; the key is the stored code and the text a fixed
		 * label.
		 */
		FlowEnd("1", "流程结束"), FlowRatified("2", "核定点通过");

		private String key;
		private String text;

		private FlowState(String key, String text) {
			this.key = key;
			this.text = text;
		}

		/**
		 * Compares stored codes in declaration order and returns null when none matches.
		 */
		public static FlowState getFlowStateByKey(String key) {
			for (FlowState e : FlowState.values()) {
				if (e.getKey().equals(key)) {
					return e;
				}
			}
			return null;
		}

		public String getKey() {
			return key;
		}

		/**
		 * Enum constants are shared, so this setter and the others here rewrite the value for
		 * every user of the constant.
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
	 * How often a form trigger fires once its condition holds, identified by a stored code.
	 */
	public enum ConditionFormFrequency {
		Once("21", "首次条件满足时"), EveryTime("22", "每次条件满足时");

		private String key;
		private String text;

		private ConditionFormFrequency(String key, String text) {
			this.key = key;
			this.text = text;
		}

		/**
		 * Returns the constant for the stored code, or null for an unknown or null code.
		 */
		public static ConditionFormFrequency getConditionFormFrequencyByKey(
				String key) {
			for (ConditionFormFrequency e : ConditionFormFrequency.values()) {
				if (e.getKey().equals(key)) {
					return e;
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

		public String getText() {
			return text;
		}

		public void setText(String text) {
			this.text = text;
		}
	}

	public enum ConditionDateFrequency {
		/**
		 * Date-based trigger frequencies, keyed by the words once, month and year.
		 */
		Once("once", "流程结束"), EveryMonth("month", "核定点通过"), EveryYear("year", "核定点通过");

		private String key;
		private String text;

		private ConditionDateFrequency(String key, String text) {
			this.key = key;
			this.text = text;
		}

		/**
		 * Matches the word key exactly, so "Month" with a capital letter returns null.
		 */
		public static ConditionDateFrequency getConditionDateFrequencyByKey(String key) {
			for (ConditionDateFrequency e : ConditionDateFrequency.values()) {
				if (e.getKey().equals(key)) {
					return e;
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

		public String getText() {
			return text;
		}

		public void setText(String text) {
			this.text = text;
		}
	}
	/*********************************************表单触发条件相关信息********************************************/

	public enum SystemDataField {
		/**
		 * System fields of the master table. The first six copy their key, text and i18n from
		 * Enums.MasterTableField, and each lists the form types in which it is available.
		 */
		creator(Enums.MasterTableField.start_member_id.getKey(), Enums.MasterTableField.start_member_id.getText(),Enums.MasterTableField.start_member_id.getI18n()
				, Enums.FieldType.VARCHAR.getKey(), FormFieldComBean.FormFieldComEnum.EXTEND_MEMBER.getKey()
		        , new int[] {Enums.FormType.processesForm.getKey(), Enums.FormType.manageInfo.getKey(), Enums.FormType.baseInfo.getKey(), Enums.FormType.planForm.getKey(), Enums.FormType.dynamicForm.getKey()}),
		createDate(Enums.MasterTableField.start_date.getKey(), Enums.MasterTableField.start_date.getText(),Enums.MasterTableField.start_date.getI18n()
				, Enums.FieldType.DATETIME.getKey(), FormFieldComBean.FormFieldComEnum.EXTEND_DATETIME.getKey()
		        , new int[] {Enums.FormType.processesForm.getKey(), Enums.FormType.manageInfo.getKey(), Enums.FormType.baseInfo.getKey(), Enums.FormType.planForm.getKey(), Enums.FormType.dynamicForm.getKey()}),
		modify_date(Enums.MasterTableField.modify_date.getKey(), Enums.MasterTableField.modify_date.getText(), Enums.MasterTableField.modify_date.getI18n()
				, Enums.FieldType.DATETIME.getKey(), FormFieldComBean.FormFieldComEnum.EXTEND_DATETIME.getKey()
		        , new int[] {Enums.FormType.processesForm.getKey(), Enums.FormType.manageInfo.getKey(), Enums.FormType.baseInfo.getKey(), Enums.FormType.planForm.getKey(), Enums.FormType.dynamicForm.getKey()}),
		approvalState(Enums.MasterTableField.state.getKey(), Enums.MasterTableField.state.getText(), Enums.MasterTableField.state.getI18n()
				, Enums.FieldType.DECIMAL.getKey(), FormFieldComBean.FormFieldComEnum.TEXT.getKey()
		        , new int[] {Enums.FormType.processesForm.getKey()}),
		ratifyState(Enums.MasterTableField.ratifyflag.getKey(), Enums.MasterTableField.ratifyflag.getText(), Enums.MasterTableField.ratifyflag.getI18n()
				, Enums.FieldType.DECIMAL.getKey(), FormFieldComBean.FormFieldComEnum.TEXT.getKey()
		        , new int[] {Enums.FormType.processesForm.getKey()}),
		flowState(Enums.MasterTableField.finishedflag.getKey(), Enums.MasterTableField.finishedflag.getText(), Enums.MasterTableField.finishedflag.getI18n()
				, Enums.FieldType.DECIMAL.getKey(), FormFieldComBean.FormFieldComEnum.TEXT.getKey()
		        , new int[] {Enums.FormType.processesForm.getKey()}),
		/**
		 * The last two use literal keys and empty supportForm arrays, so isSupport is false for
		 * them whatever the form type.
		 */
		flowTitleName("flowTitleName","流程名称", "form.relation.member.attr.flowname.label", Enums.FieldType.VARCHAR.getKey(), FormFieldComBean.FormFieldComEnum.TEXT.getKey()
                , new int[] {}),
        flowFormContent("flowFormContent", "表单正文", "form.system.field.flowcontent.label", Enums.FieldType.VARCHAR.getKey(), FormFieldComBean.FormFieldComEnum.EXTEND_ATTACHMENT.getKey()
                , new int[] {});

		private String key 				 	  = "";
		private String text 				  = "";
		private String i18n 				  = "";
		private String fieldType 			  = "";
		private String inputType 		 	  = "";
		/**
		 * Holds Enums.FormType keys. The getter hands out this very array, so a caller that writes
		 * into it changes the constant.
		 */
		private int[] supportForm;
		private FormFieldBean fieldBean;

		/**
		 * The order of assignments matters: i18n must be set before getText is called to build the
		 * bean.
		 */
		private SystemDataField(String key, String text, String i18n, String fieldType, String inputType, int[] supportForm) {
			this.key = key;
			this.text = text;
			this.i18n = i18n;
			this.fieldType = fieldType;
			this.inputType = inputType;
			this.supportForm = supportForm;
			// The label captured here is the one resolved at enum initialisation.
			this.fieldBean = new FormFieldBean(getKey(), getText(), fieldType, inputType);
		}

		public String getKey() {
			return key;
		}

		/**
		 * Prefers the resource text for a non-blank i18n key and otherwise returns the literal
		 * text.
		 */
		public String getText() {
			if(Strings.isNotBlank(this.i18n)) {
				return ResourceUtil.getString(this.i18n);
			}
			return text;
		}

		public String getFieldType() {
			return fieldType;
		}

		public String getInputType() {
			return inputType;
		}

		public int[] getSupportForm() {
			return supportForm;
		}

		/**
		 * Scans supportForm linearly; for example, approvalState supports only processesForm, so
		 * any other form type returns false.
		 */
		public boolean isSupport(int formType){
			for(int i=0; i<this.supportForm.length; i++){
				if(formType==this.supportForm[i]){
					return true;
				}
			}
			return false;
		}

		/**
		 * A lookup by key; for the first six constants the key comes from Enums.MasterTableField.
		 */
		public static SystemDataField getEnumByKey(String key) {
			for (SystemDataField e : SystemDataField.values()) {
				if (e.getKey().equals(key)) {
					return e;
				}
			}
			return null;
		}

		/**
		 * Matches through FormUtil.isEqualsWithI18nValue against each i18n key, as
		 * FormulaVar.getEnumByText does.
		 */
		public static SystemDataField getEnumByText(String text) {
			for (SystemDataField e : SystemDataField.values()) {
				if (FormUtil.isEqualsWithI18nValue(text, e.i18n)) {
					return e;
				}
			}
			return null;
		}

		public FormFieldBean getFormFieldBean() {
			return this.fieldBean;
		}

		/**
		 * Returns a new list of the three fields available to every listed form type: creator,
		 * creation date and modification date.
		 */
		public static List<SystemDataField> getUnFlowDataField(){
			List<SystemDataField> list = new ArrayList<SystemDataField>();
			list.add(creator);
			list.add(createDate);
			list.add(modify_date);
			return list;
		}

        /**
         * Returns every constant except flowTitleName and flowFormContent, in declaration order,
         * which is six entries at present.
         */
        public static List<SystemDataField> getFlowDataField(){
            List<SystemDataField> list = new ArrayList<SystemDataField>();
            for (SystemDataField e : SystemDataField.values()) {
                // Reference comparison is exact for enum constants; a new constant added to the
                // enum lands in this list unless it is excluded here.
                if(e != flowTitleName && e != flowFormContent) {
                    list.add(e);
                }
            }
            return list;
        }

		/**
		 * Returns the keys, not the constants, of the same three fields as getUnFlowDataField, in
		 * the same order.
		 */
		public static List<String> getSystemDataFieldForExtend() {
			List<String> list = new ArrayList<String>();
			list.add(SystemDataField.creator.key);
			list.add(SystemDataField.createDate.key);
			list.add(SystemDataField.modify_date.key);
			return list;
		}
	}

	/**
	 * 意见维度——指定字段类型时，需要过滤字段
	 */
	public enum InputTypeFileter {
		/**
		 * Most filter keys come from FormFieldComEnum, but LONGTEXT uses a field type key and
		 * FLOWNAME a relation view attribute key, so the list mixes key spaces.
		 */
		HANDWRITE(FormFieldComBean.FormFieldComEnum.HANDWRITE.getKey(), FormFieldComBean.FormFieldComEnum.HANDWRITE.getText()),
		EXTEND_ATTACHMENT(FormFieldComBean.FormFieldComEnum.EXTEND_ATTACHMENT.getKey(), FormFieldComBean.FormFieldComEnum.EXTEND_ATTACHMENT.getText()),
		EXTEND_DOCUMENT(FormFieldComBean.FormFieldComEnum.EXTEND_DOCUMENT.getKey(), FormFieldComBean.FormFieldComEnum.EXTEND_DOCUMENT.getText()),
		EXTEND_IMAGE(FormFieldComBean.FormFieldComEnum.EXTEND_IMAGE.getKey(), FormFieldComBean.FormFieldComEnum.EXTEND_IMAGE.getText()),
		MAP_MARKED(FormFieldComBean.FormFieldComEnum.MAP_MARKED.getKey(), FormFieldComBean.FormFieldComEnum.MAP_MARKED.getText()),
		MAP_LOCATE(FormFieldComBean.FormFieldComEnum.MAP_LOCATE.getKey(), FormFieldComBean.FormFieldComEnum.MAP_LOCATE.getText()),
		MAP_PHOTO(FormFieldComBean.FormFieldComEnum.MAP_PHOTO.getKey(), FormFieldComBean.FormFieldComEnum.MAP_PHOTO.getText()),
		LONGTEXT(Enums.FieldType.LONGTEXT.getKey(), Enums.FieldType.LONGTEXT.getText()),
		FLOWNAME(FormRelationEnums.ViewAttrValue.flowName.getKey(), FormRelationEnums.ViewAttrValue.flowName.getText()),
		EDOCFLOWDEALOPITION(FormFieldComBean.FormFieldComEnum.EDOCFLOWDEALOPITION.getKey(), FormFieldComBean.FormFieldComEnum.EDOCFLOWDEALOPITION.getText()),
		BARCODE(FormFieldComBean.FormFieldComEnum.BARCODE.getKey(), FormFieldComBean.FormFieldComEnum.BARCODE.getText()),
		EXTEND_ACCOUNT_DEPARTMENT(FormFieldComBean.FormFieldComEnum.EXTEND_ACCOUNT_DEPARTMENT.getKey(), FormFieldComBean.FormFieldComEnum.EXTEND_ACCOUNT_DEPARTMENT.getText());

		private String key = "";
		private String text = "";

		private InputTypeFileter(String key, String text) {
			this.key  = key;
			this.text = text;
		}

		public String getKey() {
			return key;
		}

		public String getText() {
			return text;
		}

		/**
		 * Returns the filter whose key matches, or null, so a null result means the input type is
		 * not filtered.
		 */
		public static InputTypeFileter getEnumByKey(String key) {
			for (InputTypeFileter e : InputTypeFileter.values()) {
				if (e.getKey().equals(key)) {
					return e;
				}
			}
			return null;
		}

		/**
		 * Builds a new list of every filter key in declaration order at each call.
		 */
		public static List<String> getAllFilter(){
			List<String> list = new ArrayList<String>();
			for(InputTypeFileter inputTypeFileter : InputTypeFileter.values()){
				list.add(inputTypeFileter.getKey());
			}
			return list;
		}
	}
	
	
	/**
	 * 批量更新字段的字段类型
	 */
	public enum BathUpdateFieldType {
	    
		/**
		 * The key and text of each constant are copied from FormFieldComEnum when the enum is
		 * initialised.
		 */
		TEXT(FormFieldComBean.FormFieldComEnum.TEXT.getKey(),FormFieldComBean.FormFieldComEnum.TEXT.getText()), //文本框（单行、数字、金额、密级、文档密级等 含计算组件）,
        TEXTAREA(FormFieldComBean.FormFieldComEnum.TEXTAREA.getKey(),FormFieldComBean.FormFieldComEnum.TEXTAREA.getText()),
        CHECKBOX(FormFieldComBean.FormFieldComEnum.CHECKBOX.getKey(),FormFieldComBean.FormFieldComEnum.CHECKBOX.getText()),
        RADIO(FormFieldComBean.FormFieldComEnum.RADIO.getKey(),FormFieldComBean.FormFieldComEnum.RADIO.getText()),
        SELECT(FormFieldComBean.FormFieldComEnum.SELECT.getKey(),FormFieldComBean.FormFieldComEnum.SELECT.getText()),
        EXTEND_DATE(FormFieldComBean.FormFieldComEnum.EXTEND_DATE.getKey(),FormFieldComBean.FormFieldComEnum.EXTEND_DATE.getText()),
        EXTEND_DATETIME(FormFieldComBean.FormFieldComEnum.EXTEND_DATETIME.getKey(),FormFieldComBean.FormFieldComEnum.EXTEND_DATETIME.getText()),
        EXTEND_MEMBER(FormFieldComBean.FormFieldComEnum.EXTEND_MEMBER.getKey(),FormFieldComBean.FormFieldComEnum.EXTEND_MEMBER.getText()),
        EXTEND_MULTI_MEMBER(FormFieldComBean.FormFieldComEnum.EXTEND_MULTI_MEMBER.getKey(),FormFieldComBean.FormFieldComEnum.EXTEND_MULTI_MEMBER.getText()),
        EXTEND_ACCOUNT(FormFieldComBean.FormFieldComEnum.EXTEND_ACCOUNT.getKey(),FormFieldComBean.FormFieldComEnum.EXTEND_ACCOUNT.getText()),
        EXTEND_MULTI_ACCOUNT(FormFieldComBean.FormFieldComEnum.EXTEND_MULTI_ACCOUNT.getKey(),FormFieldComBean.FormFieldComEnum.EXTEND_MULTI_ACCOUNT.getText()),
        EXTEND_DEPARTMENT(FormFieldComBean.FormFieldComEnum.EXTEND_DEPARTMENT.getKey(),FormFieldComBean.FormFieldComEnum.EXTEND_DEPARTMENT.getText()),
        EXTEND_MULTI_DEPARTMENT(FormFieldComBean.FormFieldComEnum.EXTEND_MULTI_DEPARTMENT.getKey(),FormFieldComBean.FormFieldComEnum.EXTEND_MULTI_DEPARTMENT.getText()),
        EXTEND_POST(FormFieldComBean.FormFieldComEnum.EXTEND_POST.getKey(),FormFieldComBean.FormFieldComEnum.EXTEND_POST.getText()),
        EXTEND_MULTI_POST(FormFieldComBean.FormFieldComEnum.EXTEND_MULTI_POST.getKey(),FormFieldComBean.FormFieldComEnum.EXTEND_MULTI_POST.getText()),
        EXTEND_LEVEL(FormFieldComBean.FormFieldComEnum.EXTEND_LEVEL.getKey(),FormFieldComBean.FormFieldComEnum.EXTEND_LEVEL.getText()),
        EXTEND_MULTI_LEVEL(FormFieldComBean.FormFieldComEnum.EXTEND_MULTI_LEVEL.getKey(),FormFieldComBean.FormFieldComEnum.EXTEND_MULTI_LEVEL.getText()),
        RELATION(FormFieldComBean.FormFieldComEnum.RELATION.getKey(),FormFieldComBean.FormFieldComEnum.RELATION.getText());
        
        
        private String key;
        private String text;
        
        /**
         * Sets the fields through the public setters, which behave the same as direct assignment.
         */
        private BathUpdateFieldType(String key,String text){
        	this.setKey(key);
        	this.setText(text);
        }
	
        /**
         * Returns null for an input type that is not offered for batch update.
         */
        public static BathUpdateFieldType getTypeByKey(String key) {
			for (BathUpdateFieldType e : BathUpdateFieldType.values()) {
				if (e.getKey().equals(key)) {
					return e;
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
		
		public String getText() {
			return text;
		}

		public void setText(String text) {
			this.text = text;
		}
	}
	
	/**
	 * 保存公式、触发条件和事件类型
	 */
	public enum FunctionType{
		
		CONDITIONFUNCTION("BOOLEAN"),//触发条件、事件
		
		/**
		 * The four formula constants reuse Enums.FieldType keys, while CONDITIONFUNCTION uses the
		 * literal "BOOLEAN".
		 */
		FORMULA_VARCHAR(Enums.FieldType.VARCHAR.getKey()),
		FORMULA_NUMBER(Enums.FieldType.DECIMAL.getKey()),
		FORMULA_DATE(Enums.FieldType.TIMESTAMP.getKey()),
		FORMULA_DATETIME(Enums.FieldType.DATETIME.getKey());
		
		
		private String key;
		
		private FunctionType(String key){
			this.setKey(key);
		}

		public String getKey() {
			return key;
		}

		/**
		 * Rewrites the key of a shared constant for the whole JVM.
		 */
		public void setKey(String key) {
			this.key = key;
		}
		
	}
	
	/**
	 * 自定义函数类型
	 */
	public enum CustomFunctionType{
		
		/**
		 * The numeric key identifies the type, and the two strings are resource keys for the type
		 * label and the value-type label.
		 */
		DECIMAL(0,"form.formula.engin.customfunction.decimaltype.label", "form.base.fieldtype.int.label"),
		VARCHAR(1,"form.formula.engin.customfunction.varchartype.label", "form.input.varchar.label"),
		BOOLEAN(6,"form.formula.engin.customfunction.booleantype.label", "boolean");
		
		private int key;
		private String text;
		private String valueType;
		
		/**
		 * Resolves the stored resource key through ResourceUtil at every call.
		 */
		public String getValueType() {
			return ResourceUtil.getString(valueType);
		}

		public void setValueType(String valueType) {
			this.valueType = valueType;
		}

		/**
		 * The label is looked up anew at each call, so it follows the current locale.
		 */
		public String getText() {
			return ResourceUtil.getString(text);
		}

		public void setText(String text) {
			this.text = text;
		}

		public int getKey() {
			return key;
		}

		/**
		 * Changing the key of a shared constant changes what getEnumByKey matches from then on.
		 */
		public void setKey(int key) {
			this.key = key;
		}

		/**
		 * The constructor is placed after the accessors but is still the only way the constants
		 * are built.
		 */
		private CustomFunctionType(int key,String text,String valueType) {
			this.key = key;
			this.text = text;
			this.valueType = valueType;
		}

		/**
		 * Compares primitive ints with ==, and returns null for a number with no matching type.
		 */
		public static CustomFunctionType getEnumByKey(int key) {
			for (CustomFunctionType e : CustomFunctionType.values()) {
				if (key == e.getKey()) {
					return e;
				}
			}
			return null;
		}
	}
	
	/**
	 * Input component types excluded when choosing fields for a barcode, keyed by their
	 * FormFieldComEnum keys.
	 */
	public enum BarcodeFilter {
		PREPAREWRITE(FormFieldComBean.FormFieldComEnum.PREPAREWRITE.getKey(),FormFieldComBean.FormFieldComEnum.PREPAREWRITE.getText()),
        RELATIONFORM(FormFieldComBean.FormFieldComEnum.RELATIONFORM.getKey(),FormFieldComBean.FormFieldComEnum.RELATIONFORM.getText()),
        EXTEND_PROJECT(FormFieldComBean.FormFieldComEnum.EXTEND_PROJECT.getKey(),FormFieldComBean.FormFieldComEnum.EXTEND_PROJECT.getText()),
        CHECKBOX(FormFieldComBean.FormFieldComEnum.CHECKBOX.getKey(),FormFieldComBean.FormFieldComEnum.CHECKBOX.getText()),
        LABLE(FormFieldComBean.FormFieldComEnum.LABLE.getKey(),FormFieldComBean.FormFieldComEnum.LABLE.getText());

		private String key = "";
		private String text = "";

		private BarcodeFilter(String key, String text) {
			this.key  = key;
			this.text = text;
		}

		public String getKey() {
			return key;
		}

		public String getText() {
			return text;
		}

		/**
		 * Returns the filter for a component key, or null when that component is not excluded.
		 */
		public static BarcodeFilter getEnumByKey(String key) {
			for (BarcodeFilter e : BarcodeFilter.values()) {
				if (e.getKey().equals(key)) {
					return e;
				}
			}
			return null;
		}

		/**
		 * Returns a new list of all excluded component keys in declaration order.
		 */
		public static List<String> getAllFilter(){
			List<String> list = new ArrayList<String>();
			for(BarcodeFilter barcodeFilter : BarcodeFilter.values()){
				list.add(barcodeFilter.getKey());
			}
			return list;
		}
	}

}
