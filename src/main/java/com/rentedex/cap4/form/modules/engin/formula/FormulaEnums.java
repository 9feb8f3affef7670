/*
 * Holds the shared vocabulary of the form formula engine: string tags for component, field and
 * condition types, the @key@ variable format, and nested enums for operators, functions, data
 * domains, system variables, system fields, states and frequencies. Every enum except FunctionType
 * offers static lookups that scan values() in declaration order and return the first match or
 * null. Many enums store a resource key and resolve it through ResourceUtil when a getter is
 * called, so labels follow the resources active at that moment. FormulaVar ties the pieces
 * together: getSpecialKey wraps its key with getString, and getValue picks a function class from
 * the key's org_ or date_ prefix and calls it through FormulaUtil.
 * FunctionSymbol.getFunctionRegString turns the function keys into a regex alternation ordered so
 * that longer keys come before their prefixes. Several enums expose setters, and because each enum
 * constant is a single JVM-wide instance, calling one changes the value for every caller.
 */
package com.rentedex.cap4.form.modules.engin.formula;

import com.rentedex.cap4.form.bean.FormFieldBean;
import com.rentedex.cap4.form.bean.FormFieldComEnum;
import com.rentedex.cap4.form.util.Enums;
import com.rentedex.cap4.form.util.FormUtil;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.util.Strings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;

public class FormulaEnums {
	/**
	 * Used only by FormulaVar.getValue to log a failed reflective call, after which getValue
	 * returns its initial value.
	 */
	private static final Log LOGGER = CtpLogFactory.getLog(FormulaEnums.class);
	
	//表单计算过程中 组件类型
	public static final String componentType_formula = "componentType_formula";         //计算组件
	/**
	 * Each component-type value is the constant's own name as a string, as are the type tags below
	 * except the four auto_ values, so comparing with the constant or with the spelled-out text
	 * gives the same result.
	 */
	public static final String componentType_condition = "componentType_condition";     //校验组件
	public static final String componentType_extend = "componentType_extend";           //扩展属性
	
	//字段类型
	public static final String formulaType_number = "formulaType_number";           //数值
	/**
	 * getFormulaTypeByFieldType produces only formulaType_number, formulaType_varchar,
	 * formulaType_date or formulaType_datetime; the extend values are never returned there.
	 */
	public static final String formulaType_varchar = "formulaType_varchar";         //长字符
	public static final String formulaType_date = "formulaType_date";               //日期
	public static final String formulaType_datetime = "formulaType_datetime";       //日期时间
	public static final String formulaType_extend_number = "formulaType_extend_number";           //扩展属性数值
	public static final String formulaType_extend_varchar = "formulaType_extend_varchar";         //扩展属性长字符

	// 校验组件 函数类型
	public static final String conditionType_BizCheck = "conditionType_BizCheck";                  //BizCheck函数	
	public static final String conditionType_noFunction = "conditionType_noFunction";              //无函数
	public static final String conditionType_all = "conditionType_all";                            //全部
	public static final String conditionType_formula_sub = "conditionType_formula_sub";            //明细表函数
	public static final String conditionType_sql = "conditionType_sql";                            //SQL语句
	public static final String conditionType_hign_auth = "conditionType_hign_auth";                //高级权限
	public static final String conditionType_autoupdate = "conditionType_autoupdate";                     //数据自动更新
	
	//字段类型
	public static final String formulaType_auto_number = "auto_number";                         //主表部件数值字段
	/**
	 * Unlike the neighbouring tags, the four auto_ values carry no formulaType_ prefix, while the
	 * sub_ values do, so comparisons must use these exact strings.
	 */
	public static final String formulaType_auto_varchar = "auto_varchar";                       //主表部件短字符字段
	public static final String formulaType_auto_date = "auto_date";                             //主表部件日期字段
	public static final String formulaType_auto_datetime = "auto_datetime";                     //主表部件日期时间字段
	public static final String formulaType_sub_varchar = "formulaType_sub_varchar";         //明细字符
	public static final String formulaType_sub_number = "formulaType_sub_number";           //明细数值
	public static final String formulaType_sub_date = "formulaType_sub_date";               //明细日期
	public static final String formulaType_sub_datetime = "formulaType_sub_datetime";       //明细日期时间
	//子表函数
	public static final String formulaType_sub_summarize_number = "formulaType_sub_summarize_number";       //明细汇总字段
	/** 变量格式，?替换为变量名 */
	public static final String VAR_STR = "@?@";
	/**
	 * Same marker that surrounds ? in VAR_STR, so getString and getStringWithKey give identical
	 * output for any non-null argument.
	 */
	public static final String AT = "@";
	/** 初始化时候计算方法名称 */
	public static final String METHOD_STR = "getValue";

	//生成公式变量读取变量值后的变量格式
	public static String getString(String s) {
		// Replaces the single ? in VAR_STR, so "date_systemDate" becomes "@date_systemDate@"; a
		// null argument makes String.replace throw NullPointerException.
		s = VAR_STR.replace("?", s);
		return s;
	}
	
	//生成公式变量读取变量值后的变量格式
	public static String getStringWithKey(String key) {
		// Plain concatenation: "abc" gives "@abc@", and a null key gives "@null@" instead of an
		// exception.
		return AT + key + AT;
	}

	/** 根据字段类型获取公式类型，默认为数值 */
	public static String getFormulaTypeByFieldType(String fieldType) {
		// Starting from the numeric type means any field type not matched below ends as
		// formulaType_number.
		String formulaType = formulaType_number;
		// equals is called on the argument itself, so a null fieldType throws NullPointerException
		// instead of falling back to the default.
		if (fieldType.equals(Enums.FieldType.VARCHAR.getKey())) {
			formulaType = formulaType_varchar;
		} else if (fieldType.equals(Enums.FieldType.DECIMAL.getKey())) {
			// Assigns the same value as the default, so removing this branch would not change any
			// result.
			formulaType = formulaType_number;
		} else if (fieldType.equals(Enums.FieldType.TIMESTAMP.getKey())) {
			// TIMESTAMP maps to the date type, while DATETIME in the next branch maps to the
			// datetime type.
			formulaType = formulaType_date;
		} else if (fieldType.equals(Enums.FieldType.DATETIME.getKey())) {
			formulaType = formulaType_datetime;
		}
		return formulaType;
	}

	/** 枚举：公式运算符 */
	public enum FormulaSymbol {
		/**
		 * Key and text are identical in every constant here, so both lookups return the same
		 * constant for the same input; "*" gives multiply either way.
		 */
		add("+","+"),
		subtract("-","-"),
		multiply("*","*"),
		divide("/","/"),
		leftBracket("(","("),
		rightBracket(")",")");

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
		/** 根据key获取枚举 */
		public static FormulaSymbol getEnumByKey(String key) {
			// equals is called on the constant's key, not on the argument, so a null or unknown
			// key returns null rather than throwing.
			for (FormulaSymbol e : FormulaSymbol.values()) {if (e.getKey().equals(key)) { return e;}}
			return null;
		}
		/** 根据text获取枚举 */
		public static FormulaSymbol getEnumByText(String text) {
			// Behaves exactly like getEnumByKey because every text equals its key.
			for (FormulaSymbol e : FormulaSymbol.values()) {if (e.getText().equals(text)) { return e;}}
			return null;
		}
	}
	
	/**
	 * Separators and fixed name fragments; in every constant the key equals the text, so the two
	 * lookups agree.
	 */
	public enum FormulaExtendSymbol {
		comma(",",","),
		/**{}*/
		leftBigBracket("{","{"),
		rightBigBracket("}","}"),
		/**[]*/
		leftSquareBracket("[","["),
		rightSquareBracket("]","]"),
		
		/**
		 * These repeat FormulaSymbol's bracket characters, so "(" resolves to a constant in either
		 * enum.
		 */
		leftSmallBracket("(","("),
		rightSmallBracket(")",")"),
		
		/**.*/
		dot(".","."),
		/**
		 * The Java literal "\\." is the two characters backslash and dot, a regex-escaped period
		 * for pattern-taking methods such as String.split, where a bare "." would match any
		 * character.
		 */
		regularDot("\\.","\\."),
		/**_*/
		underLine("_","_"),
		
		/**
		 * org_ and date_ are the same prefixes FormulaVar.getValue tests to choose its function
		 * class; flow_ is also a prefix, while _fun puts its underscore in front.
		 */
		org("org_","org_"),
		
		date("date_","date_"),
		
		flow("flow_","flow_"),
		
		fun("_fun","_fun")
		
		;
		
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
		/**
		 * First declared match wins; dot and regularDot hold different strings, so "." finds only
		 * dot.
		 */
		public static FormulaExtendSymbol getEnumByKey(String key) {
			for (FormulaExtendSymbol e : FormulaExtendSymbol.values()) {
				if (e.getKey().equals(key)) {
					return e;
				}
			}
			return null;
		}
		public static FormulaExtendSymbol getEnumByText(String text) {
			for (FormulaExtendSymbol e : FormulaExtendSymbol.values()) {
				if (e.getText().equals(text)) {
					return e;
				}
			}
			return null;
		}
	}

	/** 枚举：数据域类型 */
	public enum DataFieldType {
		/**
		 * Keys are stored identifiers; the texts are resource keys that getText resolves on each
		 * call.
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
			// Resolved on every call, so the label follows whatever ResourceUtil returns at that
			// moment rather than at enum initialization.
			return ResourceUtil.getString(text, "");
		}

		/** 根据key获取枚举 */
		public static DataFieldType getEnumByKey(String key) {
			for (DataFieldType e : DataFieldType.values()) {
				if (e.getKey().equals(key)) {
					return e;
				}
			}
			return null;
		}

		/** 根据text获取枚举 */
		public static DataFieldType getEnumByText(String text) {
			// Matches the resolved label, not the resource key, so the same input can find a
			// constant under one set of resources and null under another.
			for (DataFieldType e : DataFieldType.values()) {if (e.getText().equals(text)) { return e;	}}
			return null;
		}
	}
	
	//条件运算符
   public enum ConditionSymbol {
		/**
		 * Key is the stored operator, text the expression operator and showCondition the display
		 * label: "=" becomes "==" in text and "<>" becomes "!="; only like and not_like carry a
		 * resource key.
		 */
		equal("=", "==", "=","") ,
		notEqual("<>", "!=", "<>","") ,
		greatThan(">", ">", ">","") ,
		greatAndEqual(">=", ">=", ">=","") , 
		lessThan("<", "<", "<","") , 
		lessAndEqual("<=", "<=", "<=","") , 
		like("like", "like", "包含", "operator.Likeread"),
		not_like("not_like", "not_like", "不包含", "operator.noLikeread"),
		include("include", "include", "include", "");
		
		private String key;
		private String text;
		private String showCondition;
		private String i18n;
		
		/**
		 * The _i18n parameter fills the field that getShowCondition prefers over showCondition.
		 */
		ConditionSymbol(String key, String text, String showCondition,String _i18n) {
			this.key = key;
			this.text = text;
			this.showCondition = showCondition;
			this.i18n = _i18n;
		}
		
		public String getKey() {
			return key;
		}
		
		public String getText() {
			return text;
		}
		
		/** 根据key获取枚举 */
		public static ConditionSymbol getEnumByKey(String key) {
			for (ConditionSymbol e : ConditionSymbol.values()) {
				// Lookup by stored operator: "<>" yields notEqual, while "!=" yields null here but
				// notEqual from getEnumByText.
				if (e.getKey().equals(key)) {return e;}
			}
			return null;
		}
		
		/** 根据text获取枚举 */
		public static ConditionSymbol getEnumByText(String text) {
			for (ConditionSymbol e : ConditionSymbol.values()) {if (e.getText().equals(text)) {return e;}}
			return null;
		}
		public String getShowCondition() {
			// A blank i18n, as in the six comparison operators and include, falls back to the
			// literal label, so equal shows "="; like and not_like show their resolved resource
			// text instead of the literal.
			return Strings.isNotBlank(this.i18n) ? ResourceUtil.getString(this.i18n) : showCondition ;
		}
		
        public String getI18n() {
            return i18n;
        }

        /**
         * Changes getShowCondition for every caller using this constant, since an enum constant
         * exists once per JVM.
         */
        public void setI18n(String i18n) {
            this.i18n = i18n;
        }
	}
	
	/** 枚举：逻辑运算符 */
	public enum LogicSymbol {
		/**
		 * Keys are word forms and texts are Java-style symbols; getEnumByKey("and") and
		 * getEnumByText("&&") both give and.
		 */
		and("and", "&&"),
		
		or("or", "||"),
		
		xor("xor", "^"),
		
		not("not", "!");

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

		/** 根据key获取枚举 */
		public static LogicSymbol getEnumByKey(String key) {
			for (LogicSymbol e : LogicSymbol.values()) {
				if (e.getKey().equals(key)) {
					return e;
				}
			}
			return null;
		}
		
		/** 根据text获取枚举 */
		public static LogicSymbol getEnumByText(String text) {
			for (LogicSymbol e : LogicSymbol.values()) {
				if (e.getText().equals(text)) {
					return e;
				}
			}
			return null;
		}
	}
	
	/** 枚举：函数 */
	public enum FunctionSymbol {
		
		//聚合函数开始
		sumif("sumif", "form.function.detail.form.sumif"),
		/**
		 * Each key equals its constant name, so keys are unique; they are also what
		 * getFunctionRegString places into its pattern, while the texts are mostly resource keys
		 * for labels.
		 */
		averif("averif", "form.function.detail.form.averif"),
		sum("sum", "form.function.detail.form.total"),
		aver("aver", "form.function.detail.form.average"),
		maxif("maxif", "form.function.detail.form.maxif"),
		minif("minif", "form.function.detail.form.minif"),
		
		max("max", "form.function.detail.form.max"),
		min("min", "form.function.detail.form.min"),
		//聚合函数结束
		getInt("getInt", "clacType.Duplicateform.getInt"), 
		getMod("getMod", "clacType.Duplicateform.getMod"),
		earliest("earliest", "form.function.detail.form.earliest"),
		latest("latest", "form.function.detail.form.latest"),
		//取字段值
		row("row", "form.function.detail.form.row"),
		preRow("preRow", "form.function.detail.form.preRow"),
		
		getSubValueByFirst("getSubValueByFirst", "clacType.Duplicateform.firstRow"),
		getSubValueByLast("getSubValueByLast", "clacType.Duplicateform.lastRow"),
		
		/**
		 * getSubValueByMax and getSubValueByMin reuse the max and min resource keys, the two
		 * following reuse earliest and latest, and the summarize constants reuse the sumif,
		 * averif, maxif and minif keys, so their labels coincide with earlier constants.
		 */
		getSubValueByMax("getSubValueByMax", "form.function.detail.form.max"),
		getSubValueByMin("getSubValueByMin", "form.function.detail.form.min"),
		getSubValueByEarliest("getSubValueByEarliest", "form.function.detail.form.earliest"),
		getSubValueByLatest("getSubValueByLatest", "form.function.detail.form.latest"),
		
		summarizeSum("summarizeSum","form.function.detail.form.sumif"),
		summarizeAver("summarizeAver", "form.function.detail.form.averif"),
		summarizeMax("summarizeMax", "form.function.detail.form.maxif"),
		summarizeMin("summarizeMin", "form.function.detail.form.minif"),
		
		//计算时间(日期)
		differDateTimeByWorkDay("differDateTimeByWorkDay", "工作日期时间差"), 
		/**
		 * Some texts from here on are literal labels rather than resource keys; getText still
		 * passes them through ResourceUtil.getString with the same second argument.
		 */
		differDateByWorkDay("differDateByWorkDay", "工作日期差"), 
		differDateTime("differDateTime", "form.compute.differDatetime.label"), 
		differDate("differDate", "form.compute.differDate.label"),

		//日期函数
		year("year", "clacType.Duplicateform.year"), 
		month("month", "clacType.Duplicateform.mouth"),
		day("day", "clacType.Duplicateform.day"),
		weekday("weekday", "clacType.Duplicateform.weekday"),
		to_date("to_date", "日期转换"), 
		
		//类型转换函数
		date("date", "clacType.Duplicateform.date"),
		time("time", "clacType.Duplicateform.time"),
		
		calcDateTimeByWorkDayHour("calcDateTimeByWorkDayHour", "工作日期时间小时计算"),
		calcDateTimeByWorkDay("calcDateTimeByWorkDay", "工作日期时间计算"),
		calcDateByWorkDay("calcDateByWorkDay", "工作日期计算"),
		calcDateTimeByHour("calcDateTimeByHour", "日期时间小时计算"),
		calcDateTime("calcDateTime", "日期时间计算"),
		calcDate("calcDate", "日期计算"),
		//转换函数
		toUpperForLong("toUpperForLong", "clacType.Duplicateform.toUpperForLong"), 
		toUpperForShort("toUpperForShort", "clacType.Duplicateform.toUpperForShort"),
		toUpper("toUpper", "clacType.Duplicateform.toUpper"), 
		
		//其他
		exist("exist", "form.function.detail.form.exist"),
		all("all", "form.function.detail.form.all"),
		unique("unique", "form.function.detail.form.unique"),
		selfFunction("selfFunction", "函数自定义"),
		compareEnumValue("compareEnumValue", "枚举比较"),
		
		/**
		 * include is declared before in, so getFunctionRegString keeps include ahead of in by
		 * plain appending.
		 */
		include("include", "include"),
		in("in", "in"),
		isRole("isRole", "isRole"),
		isNotRole("isNotRole", "isNotRole"),
		len("len", "Len"),
		design("design", "clacType.Duplicateform.design")
		;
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
			// Resolved on every call, so getEnumByText compares resolved labels rather than
			// resource keys.
			return ResourceUtil.getString(text, "");
		}

		/** 根据key获取枚举 */
		public static FunctionSymbol getEnumByKey(String key) {
			for (FunctionSymbol e : FunctionSymbol.values()) {
				if (e.getKey().equals(key)) {
					return e;
				}
			}
			return null;
		}

		/** 根据text获取枚举 */
		public static FunctionSymbol getEnumByText(String text) {
			// Returns the first declared match, so a label shared by several constants, such as
			// the one behind max and getSubValueByMax, always resolves to the earlier constant,
			// here max.
			for (FunctionSymbol e : FunctionSymbol.values()) {
				if (e.getText().equals(text)) {
					return e;
				}
			}
			return null;
		}
		
		/**
		 * 遍历枚举得到一个字符串都是key
		 * */
		public static String getFunctionRegString(){
			String str = "";
			// Ordered list in which each new key is placed before the first earlier key it starts
			// with, so longer names precede their prefixes in the final pattern.
			List<String> keys = new ArrayList<String>();
			for(FunctionSymbol symbol : FunctionSymbol.values()){
				// Default position is the end, used when the new key extends none of the keys
				// placed so far.
				int pos = keys.size();
				for(int i = 0; i < keys.size(); i++){
					// Stops at the first placed key that is a prefix of the new one; when
					// summarizeSum arrives the list begins sumif, averif, sum, and "summarizeSum"
					// fails on "sumif" and "averif" but starts with "sum" at index 2, so it is
					// inserted there and sum moves to 3.
					if(symbol.key.startsWith(keys.get(i))){ pos = i; break; }
				}
				// Inserting keeps all earlier keys in their relative order; a shorter key declared
				// later, such as min after minif, is appended because "min" does not start with
				// "minif".
				keys.add(pos, symbol.key);
			}
			// Keys are joined without escaping and without word boundaries, which works here
			// because every key holds only letters and underscores; a match can still start or end
			// inside a longer word.
			for(String key : keys){
				// Each key becomes a group followed by "|", e.g.
				// "(sumif)|(averif)|(sum)|...|(design)|", trailing "|" included. Regex alternation
				// tries groups from left to right, so a key that starts with another key is placed
				// ahead of it to win, e.g. summarizeSum ahead of sum. Declaration order already
				// puts sumif before sum, differDateTime before differDate, and toUpperForLong
				// before toUpper.
				str = str.concat("(").concat(key).concat(")|");
			}
			// With the current constants only the four summarize keys are inserted rather than
			// appended: summarizeAver misses sumif, averif and summarizeSum, then matches sum at
			// index 3, giving the order summarizeSum, summarizeAver, summarizeMax, summarizeMin,
			// sum.
			return str;
		}
	}
	
	/** 枚举：系统变量 */
	public enum FormulaVar {
		/**
		 * Arguments are key, literal label, field type, input component type, canSetDefault flag
		 * and resource key; every key here equals its constant name and starts with date_ or org_,
		 * which getValue depends on.
		 */
		date_systemDate("date_systemDate", "系统日期", Enums.FieldType.TIMESTAMP.getKey(), FormFieldComEnum.EXTEND_DATE.getKey(), true, "form.formula.formulavar.sysdate"),
		date_dateTime_systemDateTime("date_dateTime_systemDateTime", "系统日期时间", Enums.FieldType.DATETIME.getKey(), FormFieldComEnum.EXTEND_DATETIME.getKey(), true, "form.formula.formulavar.sysdatetime"),
		/**
		 * System time is typed VARCHAR with a plain text input, unlike the surrounding date
		 * variables, which use TIMESTAMP with the date component.
		 */
		date_time_systemTime("date_time_systemTime", "系统时间", Enums.FieldType.VARCHAR.getKey(), FormFieldComEnum.TEXT.getKey(), true, "form.formula.formulavar.systime"),
		
		date_firstDay4ThisWeek("date_firstDay4ThisWeek", "本周初日期", Enums.FieldType.TIMESTAMP.getKey(), FormFieldComEnum.EXTEND_DATE.getKey(), true, "form.formula.formulavar.firstDay4ThisWeek"),
		date_lastDay4ThisWeek("date_lastDay4ThisWeek", "本周末日期", Enums.FieldType.TIMESTAMP.getKey(), FormFieldComEnum.EXTEND_DATE.getKey(), true, "form.formula.formulavar.lastDay4ThisWeek"),
		date_firstDay4ThisMonth("date_firstDay4ThisMonth", "本月初日期", Enums.FieldType.TIMESTAMP.getKey(), FormFieldComEnum.EXTEND_DATE.getKey(), true, "form.formula.formulavar.firstDay4ThisMonth"),
		date_lastDay4ThisMonth("date_lastDay4ThisMonth", "本月末日期", Enums.FieldType.TIMESTAMP.getKey(), FormFieldComEnum.EXTEND_DATE.getKey(), true, "form.formula.formulavar.lastDay4ThisMonth"),
		date_firstDay4ThisSeason("date_firstDay4ThisSeason", "本季度初日期", Enums.FieldType.TIMESTAMP.getKey(), FormFieldComEnum.EXTEND_DATE.getKey(), true, "form.formula.formulavar.firstDay4ThisSeason"),
		date_lastDay4ThisSeason("date_lastDay4ThisSeason", "本季度末日期", Enums.FieldType.TIMESTAMP.getKey(), FormFieldComEnum.EXTEND_DATE.getKey(), true, "form.formula.formulavar.lastDay4ThisSeason"),
		date_firstDay4ThisYear("date_firstDay4ThisYear", "本年初日期", Enums.FieldType.TIMESTAMP.getKey(), FormFieldComEnum.EXTEND_DATE.getKey(), true, "form.formula.formulavar.firstDay4ThisYear"),
		date_lastDay4ThisYear("date_lastDay4ThisYear", "本年末日期", Enums.FieldType.TIMESTAMP.getKey(), FormFieldComEnum.EXTEND_DATE.getKey(), true, "form.formula.formulavar.lastDay4ThisYear"),


		date_firstDay4PreviousWeek("date_firstDay4PreviousWeek", "上周初日期", Enums.FieldType.TIMESTAMP.getKey(), FormFieldComEnum.EXTEND_DATE.getKey(), true, "form.formula.formulavar.firstDay4PreviousWeek"),
		date_lastDay44PreviousWeek("date_lastDay44PreviousWeek", "上周末日期", Enums.FieldType.TIMESTAMP.getKey(), FormFieldComEnum.EXTEND_DATE.getKey(), true, "form.formula.formulavar.lastDay44PreviousWeek"),
		date_firstDay4PreviousMonth("date_firstDay4PreviousMonth", "上月初日期", Enums.FieldType.TIMESTAMP.getKey(), FormFieldComEnum.EXTEND_DATE.getKey(), true, "form.formula.formulavar.firstDay4PreviousMonth"),
		date_lastDay4PreviousMonth("date_lastDay4PreviousMonth", "上月末日期", Enums.FieldType.TIMESTAMP.getKey(), FormFieldComEnum.EXTEND_DATE.getKey(), true, "form.formula.formulavar.lastDay4PreviousMonth"),
		date_firstDay4PreviousSeason("date_firstDay4PreviousSeason", "上季度初日期", Enums.FieldType.TIMESTAMP.getKey(), FormFieldComEnum.EXTEND_DATE.getKey(), true, "form.formula.formulavar.firstDay4PreviousSeason"),
		date_lastDay4PreviousSeason("date_lastDay4PreviousSeason", "上季度末日期", Enums.FieldType.TIMESTAMP.getKey(), FormFieldComEnum.EXTEND_DATE.getKey(), true, "form.formula.formulavar.lastDay4PreviousSeason"),
		date_firstDay4PreviousYear("date_firstDay4PreviousYear", "上年初日期", Enums.FieldType.TIMESTAMP.getKey(), FormFieldComEnum.EXTEND_DATE.getKey(), true, "form.formula.formulavar.firstDay4PreviousYear"),
		date_lastDay4PreviousYear("date_lastDay4PreviousYear", "上年末日期", Enums.FieldType.TIMESTAMP.getKey(), FormFieldComEnum.EXTEND_DATE.getKey(), true, "form.formula.formulavar.lastDay4PreviousYear"),

		date_firstDay4NextWeek("date_firstDay4NextWeek", "下周初日期", Enums.FieldType.TIMESTAMP.getKey(), FormFieldComEnum.EXTEND_DATE.getKey(), true, "form.formula.formulavar.firstDay4NextWeek"),
		date_lastDay4NextWeek("date_lastDay4NextWeek", "下周末日期", Enums.FieldType.TIMESTAMP.getKey(), FormFieldComEnum.EXTEND_DATE.getKey(), true, "form.formula.formulavar.lastDay4NextWeek"),
		date_firstDay4NextMonth("date_firstDay4NextMonth", "下月初日期", Enums.FieldType.TIMESTAMP.getKey(), FormFieldComEnum.EXTEND_DATE.getKey(), true, "form.formula.formulavar.firstDay4NextMonth"),
		date_lastDay4NextMonth("date_lastDay4NextMonth", "下月末日期", Enums.FieldType.TIMESTAMP.getKey(), FormFieldComEnum.EXTEND_DATE.getKey(), true, "form.formula.formulavar.lastDay4NextMonth"),
		date_firstDay4NextSeason("date_firstDay4NextSeason", "下季度初日期", Enums.FieldType.TIMESTAMP.getKey(), FormFieldComEnum.EXTEND_DATE.getKey(), true, "form.formula.formulavar.firstDay4NextSeason"),
		date_lastDay4NextSeason("date_lastDay4NextSeason", "下季度末日期", Enums.FieldType.TIMESTAMP.getKey(), FormFieldComEnum.EXTEND_DATE.getKey(), true, "form.formula.formulavar.lastDay4NextSeason"),
		date_firstDay4NextYear("date_firstDay4NextYear", "下年初日期", Enums.FieldType.TIMESTAMP.getKey(), FormFieldComEnum.EXTEND_DATE.getKey(), true, "form.formula.formulavar.firstDay4NextYear"),
		date_lastDay4NextYear("date_lastDay4NextYear", "下年末日期", Enums.FieldType.TIMESTAMP.getKey(), FormFieldComEnum.EXTEND_DATE.getKey(), true, "form.formula.formulavar.lastDay4NextYear"),


		/**
		 * These six are typed DECIMAL with a text input rather than as dates.
		 */
		date_tomorrow("date_tomorrow", "明日", Enums.FieldType.DECIMAL.getKey(), FormFieldComEnum.TEXT.getKey(), true, "form.formula.formulavar.date4tomorrow"),
		date_yesterday("date_yesterday", "昨日", Enums.FieldType.DECIMAL.getKey(), FormFieldComEnum.TEXT.getKey(), true, "form.formula.formulavar.date4yesterday"),
		date_dec_thisYear("date_dec_thisYear", "本年", Enums.FieldType.DECIMAL.getKey(), FormFieldComEnum.TEXT.getKey(), true, "form.formula.formulavar.thisYear"),
		date_dec_thisSeason("date_dec_thisSeason", "本季", Enums.FieldType.DECIMAL.getKey(), FormFieldComEnum.TEXT.getKey(), true, "form.formula.formulavar.thisSeason"),
		date_dec_thisMonth("date_dec_thisMonth", "本月", Enums.FieldType.DECIMAL.getKey(), FormFieldComEnum.TEXT.getKey(), true, "form.formula.formulavar.thisMonth"),
		date_dec_thisDay("date_dec_thisDay", "本日", Enums.FieldType.DECIMAL.getKey(), FormFieldComEnum.TEXT.getKey(), true, "form.formula.formulavar.thisDay"),

		/**
		 * The ID variables have canSetDefault false and an organization-type input, while the name
		 * and code variables further down are VARCHAR text with canSetDefault true.
		 */
		org_currentUserId("org_currentUserId", "登录人员ID", Enums.FieldType.VARCHAR.getKey(), FormFieldComEnum.EXTEND_MEMBER.getKey(), false, "form.formula.formulavar.currentUserId"),
		org_currentUserDepartmentId("org_currentUserDepartmentId", "登录人员所在部门ID", Enums.FieldType.VARCHAR.getKey(), FormFieldComEnum.EXTEND_DEPARTMENT.getKey(), false, "form.formula.formulavar.currentUserDepartmentId"),
		org_currentUserSuperiorDeptId("org_currentUserSuperiorDeptId", "登录人员所在上级部门ID", Enums.FieldType.VARCHAR.getKey(), FormFieldComEnum.EXTEND_DEPARTMENT.getKey(), false, "form.formula.formulavar.currentUserSuperiorDeptId"),
		org_currentUserFirstDeptId("org_currentUserFirstDeptId", "登录人员所在一级部门ID", Enums.FieldType.VARCHAR.getKey(), FormFieldComEnum.EXTEND_DEPARTMENT.getKey(), false, "form.formula.formulavar.currentUserFirstDeptId"),
		org_currentUserPostId("org_currentUserPostId", "登录人员岗位ID", Enums.FieldType.VARCHAR.getKey(), FormFieldComEnum.EXTEND_POST.getKey(), false, "form.formula.formulavar.currentUserPostId"),
		org_currentUserJobLevelId("org_currentUserJobLevelId", "登录人员职务级别ID", Enums.FieldType.VARCHAR.getKey(), FormFieldComEnum.EXTEND_LEVEL.getKey(), false, "form.formula.formulavar.currentUserJobLevelId"),
		org_currentUserUnitId("org_currentUserUnitId", "登录人员所在单位ID", Enums.FieldType.VARCHAR.getKey(), FormFieldComEnum.EXTEND_ACCOUNT.getKey(), false, "form.formula.formulavar.currentUserUnitId"),

		/**
		 * The IncludeChild variants use the multi-select department or unit component, as do the
		 * department-list variables that follow.
		 */
		org_currentUserIncludeChildDepartmentId("org_currentUserIncludeChildDepartmentId", "登录人员所在部门ID(包含子部门)", Enums.FieldType.VARCHAR.getKey(), FormFieldComEnum.EXTEND_MULTI_DEPARTMENT.getKey(), false, "form.formula.formulavar.currentUserIncludeChildDepartmentId"),
		org_currentUserIncludeChildSuperiorDeptId("org_currentUserIncludeChildSuperiorDeptId", "登录人员所在上级部门ID(包含子部门)", Enums.FieldType.VARCHAR.getKey(), FormFieldComEnum.EXTEND_MULTI_DEPARTMENT.getKey(), false, "form.formula.formulavar.currentUserIncludeChildSuperiorDeptId"),
		org_currentUserIncludeChildFirstDeptId("org_currentUserIncludeChildFirstDeptId", "登录人员所在一级部门ID(包含子部门)", Enums.FieldType.VARCHAR.getKey(), FormFieldComEnum.EXTEND_MULTI_DEPARTMENT.getKey(), false, "form.formula.formulavar.currentUserIncludeChildFirstDeptId"),
		org_currentUserIncludeChildUnitId("org_currentUserIncludeChildUnitId", "登录人员所在单位ID(包含子单位)", Enums.FieldType.VARCHAR.getKey(), FormFieldComEnum.EXTEND_MULTI_ACCOUNT.getKey(), false, "form.formula.formulavar.currentUserIncludeChildUnitId"),

		org_currentUserManagerDepartmentId("org_currentUserManagerDepartmentId", "登录人员主管各部门ID", Enums.FieldType.VARCHAR.getKey(), FormFieldComEnum.EXTEND_MULTI_DEPARTMENT.getKey(), false, "form.formula.formulavar.currentUserManagerDepartmentId"),
		org_currentUserIncludeChildManagerDepartmentId("org_currentUserIncludeChildManagerDepartmentId", "登录人员主管各部门ID(包含子部门)", Enums.FieldType.VARCHAR.getKey(), FormFieldComEnum.EXTEND_MULTI_DEPARTMENT.getKey(), false, "form.formula.formulavar.currentUserIncludeChildManagerDepartmentId"),

		org_currentUserLeaderDepartmentId("org_currentUserLeaderDepartmentId", "登录人员分管各部门ID", Enums.FieldType.VARCHAR.getKey(), FormFieldComEnum.EXTEND_MULTI_DEPARTMENT.getKey(), false, "form.formula.formulavar.currentUserLeaderDepartmentId"),
		org_currentUserIncludeChildLeaderDepartmentId("org_currentUserIncludeChildLeaderDepartmentId", "登录人员分管各部门ID(包含子部门)", Enums.FieldType.VARCHAR.getKey(), FormFieldComEnum.EXTEND_MULTI_DEPARTMENT.getKey(), false, "form.formula.formulavar.currentUserIncludeChildLeaderDepartmentId"),

		org_currentUserDeputyPostDepartmentId("org_currentUserDeputyPostDepartmentId", "登录人员兼岗各部门ID", Enums.FieldType.VARCHAR.getKey(), FormFieldComEnum.EXTEND_MULTI_DEPARTMENT.getKey(), false, "form.formula.formulavar.currentUserDeputyPostDepartmentId"),
		org_currentUserIncludeChildDeputyPostDepartmentId("org_currentUserIncludeChildDeputyPostDepartmentId", "登录人员兼岗各部门ID(包含子部门)", Enums.FieldType.VARCHAR.getKey(), FormFieldComEnum.EXTEND_MULTI_DEPARTMENT.getKey(), false, "form.formula.formulavar.currentUserIncludeChildDeputyPostDepartmentId"),

		org_currentUserDeptAndDeputyPostDeptId("org_currentUserDeptAndDeputyPostDeptId", "登录人员所在部门及兼岗各部门ID", Enums.FieldType.VARCHAR.getKey(), FormFieldComEnum.EXTEND_MULTI_DEPARTMENT.getKey(), false, "form.formula.formulavar.currentUserDeptAndDeputyPostDeptId"),
		org_currentUserIncludeChildDeptAndDeputyPostDeptId("org_currentUserIncludeChildDeptAndDeputyPostDeptId", "登录人员所在部门及兼岗各部门ID(包含子部门)", Enums.FieldType.VARCHAR.getKey(), FormFieldComEnum.EXTEND_MULTI_DEPARTMENT.getKey(), false, "form.formula.formulavar.currentUserIncludeChildDeptAndDeputyPostDeptId"),


		org_currentUserTrueName("org_currentUserTrueName", "登录人员姓名", Enums.FieldType.VARCHAR.getKey(), FormFieldComEnum.TEXT.getKey(), true, "form.formula.formulavar.currentUserTrueName"),
		org_currentUserLoginName("org_currentUserLoginName", "登录人员登录名", Enums.FieldType.VARCHAR.getKey(), FormFieldComEnum.TEXT.getKey(), true, "form.formula.formulavar.currentUserLoginName"),
		org_currentUserState("org_currentUserState", "登录用户的人员状态", Enums.FieldType.VARCHAR.getKey(), FormFieldComEnum.TEXT.getKey(), true, "form.formula.formulavar.currentUserState"),
		org_currentUserType("org_currentUserType", "登录用户的人员类别", Enums.FieldType.VARCHAR.getKey(), FormFieldComEnum.TEXT.getKey(), true, "form.formula.formulavar.currentUserType"),
		org_currentUserDepartment("org_currentUserDepartment", "登录人员所在部门名称", Enums.FieldType.VARCHAR.getKey(), FormFieldComEnum.TEXT.getKey(), true, "form.formula.formulavar.currentUserDepartment"),
		org_currentUserSuperiorDept("org_currentUserSuperiorDept", "登录人员所在上级部门名称", Enums.FieldType.VARCHAR.getKey(), FormFieldComEnum.TEXT.getKey(), true, "form.formula.formulavar.currentUserSuperiorDeptName"),
		org_currentUserFirstDept("org_currentUserFirstDept", "登录人员所在一级部门名称", Enums.FieldType.VARCHAR.getKey(), FormFieldComEnum.TEXT.getKey(), true, "form.formula.formulavar.currentUserFirstDeptName"),
		org_currentUserPost("org_currentUserPost", "登录人员岗位名称", Enums.FieldType.VARCHAR.getKey(), FormFieldComEnum.TEXT.getKey(), true, "form.formula.formulavar.currentUserPost"),
		org_currentUserJobLevel("org_currentUserJobLevel", "登录人员职务级别名称", Enums.FieldType.VARCHAR.getKey(), FormFieldComEnum.TEXT.getKey(), true, "form.formula.formulavar.currentUserJobLevel"),
		org_currentUserUnit("org_currentUserUnit", "登录人员所在单位名称", Enums.FieldType.VARCHAR.getKey(), FormFieldComEnum.TEXT.getKey(), true, "form.formula.formulavar.currentUserUnit"),
		org_currentUserUnitCode("org_currentUserUnitCode", "登录人员所在单位编码", Enums.FieldType.VARCHAR.getKey(), FormFieldComEnum.TEXT.getKey(), true, "form.formula.formulavar.currentUserUnitCode"),
		org_currentUserDepartmentCode("org_currentUserDepartmentCode", "登录人员所在部门代码", Enums.FieldType.VARCHAR.getKey(), FormFieldComEnum.TEXT.getKey(), true, "form.formula.formulavar.currentUserDepartmentCode"),
		org_currentUserCode("org_currentUserCode", "登录人员编号", Enums.FieldType.VARCHAR.getKey(), FormFieldComEnum.TEXT.getKey(), true, "form.formula.formulavar.currentUserCode"),
		org_currentUserPostCode("org_currentUserPostCode", "登录人员岗位代码", Enums.FieldType.VARCHAR.getKey(), FormFieldComEnum.TEXT.getKey(), true, "form.formula.formulavar.currentUserPostCode"),
		
		org_currentUserExternalDepartmentId("org_currentUserExternalDepartmentId", "登录人员所在外部单位ID", Enums.FieldType.VARCHAR.getKey(), FormFieldComEnum.EXTEND_DEPARTMENT.getKey(), false, "form.formula.formulavar.currentUserExternalDepartmentId"),
		org_currentUserExternalSuperiorDepartmentId("org_currentUserExternalSuperiorDepartmentId", "登录人员所在外部机构ID", Enums.FieldType.VARCHAR.getKey(), FormFieldComEnum.EXTEND_DEPARTMENT.getKey(), false, "form.formula.formulavar.currentUserExternalSuperiorDepartmentId"),
		org_currentUserManagerExternalDepartmentId("org_currentUserManagerExternalDepartmentId", "登录人员负责的各外部单位ID", Enums.FieldType.VARCHAR.getKey(), FormFieldComEnum.EXTEND_MULTI_DEPARTMENT.getKey(), false, "form.formula.formulavar.currentUserManagerExternalDepartmentId"),
		org_currentUserManagerExternalSuperiorDepartmentId("org_currentUserManagerExternalSuperiorDepartmentId", "登录人员负责的各外部机构ID", Enums.FieldType.VARCHAR.getKey(), FormFieldComEnum.EXTEND_MULTI_DEPARTMENT.getKey(), false, "form.formula.formulavar.currentUserManagerExternalSuperiorDepartmentId"),
		org_currentUserIncludeChildManagerExternalSuperiorDepartmentId("org_currentUserIncludeChildManagerExternalSuperiorDepartmentId", "登录人员负责的各外部机构ID(包含子机构)", Enums.FieldType.VARCHAR.getKey(), FormFieldComEnum.EXTEND_MULTI_DEPARTMENT.getKey(), false, "form.formula.formulavar.currentUserIncludeChildManagerExternalSuperiorDepartmentId"),
		org_currentUserExternalDepartment("org_currentUserExternalDepartment", "登录人员所在外部单位名称", Enums.FieldType.VARCHAR.getKey(), FormFieldComEnum.TEXT.getKey(), true, "form.formula.formulavar.currentUserExternalDepartment"),
		org_currentUserExternalSuperiorDepartment("org_currentUserExternalSuperiorDepartment", "登录人员所在外部机构名称", Enums.FieldType.VARCHAR.getKey(), FormFieldComEnum.TEXT.getKey(), true, "form.formula.formulavar.currentUserExternalSuperiorDepartment"),

		;

		private String key;
        private String text;
        private String fieldType;
        private String inputType;
        private boolean canSetDefault;
        /**
         * Built once per constant in the constructor and returned as is by getFormFieldBean.
         */
        private FormFieldBean fieldBean;
        /**
         * Resource key for the label; getText and getEnumByText read it, and setI18n can replace
         * it on the shared constant.
         */
        private String i18n;
        
		FormulaVar(String key, String text, String fieldType, String inputType, boolean canSetDefault,String i18n) {
			// i18n must be set before fieldBean is built below, because getText reads it; moving
			// this assignment later would hand a null resource key to ResourceUtil.
			this.setI18n(i18n);
			this.key = key;
			// The literal label is stored, but getText reads the resource key instead and never
			// uses it.
			this.text = text;
			this.fieldType = fieldType;
			this.inputType = inputType;
			this.canSetDefault = canSetDefault;
			// Runs during enum class initialization, so the label handed to the bean is resolved
			// once, with whatever resources are available then.
			this.fieldBean = new FormFieldBean(getKey(), getText(), getFieldType(), getInputType());
		}

		public String getKey() {
			return key;
		}

		public String getSpecialKey() {
			// Wraps the key with the variable markers, e.g. org_currentUserId becomes
			// "@org_currentUserId@".
			return FormulaEnums.getString(this.key);
		}

		public String getText() {
			// Resolved from i18n on every call; the literal text field plays no part.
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
		 * Changes the flag on the shared constant for all callers.
		 */
		public void setCanSetDefault(boolean canSetDefault) {
			this.canSetDefault = canSetDefault;
		}
		
		public FormFieldBean getFormFieldBean() {
			return fieldBean;
		}

		public String getValue() {
			// Starts as an empty string and keeps it if the reflective call throws; a null result
			// gives null, any other result its String.valueOf form.
			String value = "";
			String key = this.getKey();
			
			String className = "";
			try {
				// key is assigned from a literal in the constructor and has no setter, so this
				// check holds for every declared constant.
				if(key !=null){
					// The prefix chooses the class, and every declared key has one of the two, so
					// className is never left empty for them.
					if(key.startsWith("org_")){
						className = "com.rentedex.cap4.form.modules.engin.formula.function.FormulaOrgFunction";
					}else if(key.startsWith("date_")){
						className = "com.rentedex.cap4.form.modules.engin.formula.function.FormulaDateFunction";
					}
				
					//调用这两个类的静态方法
					Object result = FormulaUtil.invokeStaticMethod(className,key);
					
					value = result == null ? null : String.valueOf(result);
					
				}
			} catch (Exception e) {
				// The exception is logged and swallowed, so callers receive the initial empty
				// string instead of an error.
				LOGGER.error(e.getMessage(),e);
			}
			return value;
		}
		
		/** 根据key获取枚举 */
		public static FormulaVar getEnumByKey(String key) {
			// Keys are unique, so at most one constant matches; a null or unknown key returns
			// null.
			for (FormulaVar e : FormulaVar.values()) {
				if (e.getKey().equals(key)) {
					return e;
				}
			}
			return null;
		}

		/** 根据text获取枚举 */
		public static FormulaVar getEnumByText(String text) {
			// Comparison is delegated to FormUtil with the resource key, not with the literal
			// label.
			for (FormulaVar e : FormulaVar.values()) {if (FormUtil.isEqualsWithI18nValue(text,e.i18n)) { return e;}}
			return null;
		}
		
		public static FormulaVar getEnumByKeyOrText(String kText) {
			// Key lookup runs first, so an input that is both a key and a label resolves by key.
			FormulaVar e= getEnumByKey(kText);
			if(e == null){
				e= getEnumByText(kText);
			}
			return e;
		}

		public static FormulaVar[] getFormulaVars() {
			// values() returns a new array on each call, so callers can modify it without changing
			// the enum.
			return FormulaVar.values();
		}

		public static List<String> getSystemSpecialDataField() {
			// Keys of the department, post and unit name variables, in that order, in a new list
			// on each call.
			List<String> list = new ArrayList<String>();
			list.add(org_currentUserDepartment.getKey());
			list.add(org_currentUserPost.getKey());
			list.add(org_currentUserUnit.getKey());
			return list;
		}

		/** 不支持单值等于比较的系统变量及其名称 */
		public static Map<String, Object> getSystemNotSportSingleEqual() {
			// Two entries: "item" holds the eleven constants below and "text" their labels joined
			// by commas in the same order; both must be edited together when a variable is added
			// or removed.
			Map<String, Object> map = new HashMap<String, Object>();
			List<FormulaVar> list = new ArrayList<FormulaVar>();
			// All eleven listed constants use the multi-department input, but not every such
			// constant is listed; org_currentUserManagerExternalDepartmentId, for one, is absent.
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
			map.put("item", list);
			
			// Labels are resolved through getText at call time, so the joined string follows the
			// current resources.
			String text = org_currentUserManagerDepartmentId.getText() +
					"," +
					org_currentUserIncludeChildManagerDepartmentId.getText() +
					"," +
					org_currentUserLeaderDepartmentId.getText() +
					"," +
					org_currentUserIncludeChildLeaderDepartmentId.getText() +
					"," +
					org_currentUserDeputyPostDepartmentId.getText() +
					"," +
					org_currentUserIncludeChildDeputyPostDepartmentId.getText() +
					"," +
					org_currentUserDeptAndDeputyPostDeptId.getText() +
					"," +
					org_currentUserIncludeChildDeptAndDeputyPostDeptId.getText() +
					"," +
					org_currentUserIncludeChildSuperiorDeptId.getText() +
					"," +
					org_currentUserIncludeChildFirstDeptId.getText() +
					"," +
					org_currentUserIncludeChildDepartmentId.getText();

			map.put("text", text);
			
			return map;
		}

		public String getI18n() {
			return i18n;
		}

		public void setI18n(String i18n) {
			this.i18n = i18n;
		}
	}

	/** 枚举：数据状态 */
	public enum FlowState {
		/**
		 * Keys are numeric strings; getFlowStateByKey("1") gives FlowEnd and any key other than
		 * "1" or "2" gives null.
		 */
		FlowEnd("1", "流程结束"),
		FlowRatified("2", "核定点通过");

		private String key;
		private String text;

		FlowState(String key, String text) {
			this.key = key;
			this.text = text;
		}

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
		 * The setters alter the shared constant, so after setKey the lookup no longer finds it
		 * under its old key.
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

	/** 枚举：条件公式发生频率 */
	public enum ConditionFormFrequency {
		/**
		 * Keys are strings compared with equals, so an integer code must be passed as "21" or
		 * "22".
		 */
		Once("21", "首次条件满足时"),
		EveryTime("22", "每次条件满足时");

		private String key;
		private String text;

		ConditionFormFrequency(String key, String text) {
			this.key = key;
			this.text = text;
		}

		public static ConditionFormFrequency getConditionFormFrequencyByKey(String key) {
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

		/**
		 * Same global effect as FlowState's setters: the change is visible to every caller.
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

	/** 枚举：表单日期方案频率 */
	public enum ConditionDateFrequency {
		/**
		 * Keys are lowercase words and the texts are literal labels that getText returns without
		 * resolving.
		 */
		Once("once", "流程结束"),

		EveryMonth("month", "核定点通过"),

		EveryYear("year", "核定点通过");

		private String key;
		private String text;

		ConditionDateFrequency(String key, String text) {
			this.key = key;
			this.text = text;
		}

		/**
		 * Case-sensitive match: "month" gives EveryMonth, while "Month" gives null.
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

	
	/** 枚举：系统常量 */
	public enum SystemDataField {
		/**
		 * The first six constants take key, label and resource key from Enums.MasterTableField
		 * when this enum initializes; the int array lists the form types for which the field
		 * applies.
		 */
		creator(Enums.MasterTableField.start_member_id.getKey(), Enums.MasterTableField.start_member_id.getText(), Enums.MasterTableField.start_member_id.getI18n(), Enums.FieldType.VARCHAR.getKey(), FormFieldComEnum.EXTEND_MEMBER.getKey(), new int[] { Enums.FormType.processesForm.getKey(), Enums.FormType.unFlowForm.getKey() }),
		createDate(Enums.MasterTableField.start_date.getKey(), Enums.MasterTableField.start_date.getText(), Enums.MasterTableField.start_date.getI18n(), Enums.FieldType.DATETIME.getKey(), FormFieldComEnum.EXTEND_DATETIME.getKey(), new int[] { Enums.FormType.processesForm.getKey(), Enums.FormType.unFlowForm.getKey() }),
		modify_date(Enums.MasterTableField.modify_date.getKey(), Enums.MasterTableField.modify_date.getText(), Enums.MasterTableField.modify_date.getI18n(), Enums.FieldType.DATETIME.getKey(), FormFieldComEnum.EXTEND_DATETIME.getKey(), new int[] { Enums.FormType.processesForm.getKey(), Enums.FormType.unFlowForm.getKey() }),

		/**
		 * The three state fields list only processesForm, so isSupport is false for unFlowForm.
		 */
		approvalState(Enums.MasterTableField.state.getKey(), Enums.MasterTableField.state.getText(), Enums.MasterTableField.state.getI18n(), Enums.FieldType.DECIMAL.getKey(), FormFieldComEnum.TEXT.getKey(), new int[] { Enums.FormType.processesForm.getKey() }),
		ratifyState(Enums.MasterTableField.ratifyflag.getKey(), Enums.MasterTableField.ratifyflag.getText(), Enums.MasterTableField.ratifyflag.getI18n(), Enums.FieldType.DECIMAL.getKey(), FormFieldComEnum.TEXT.getKey(), new int[] { Enums.FormType.processesForm.getKey() }),
		flowState(Enums.MasterTableField.finishedflag.getKey(), Enums.MasterTableField.finishedflag.getText(), Enums.MasterTableField.finishedflag.getI18n(), Enums.FieldType.DECIMAL.getKey(), FormFieldComEnum.TEXT.getKey(), new int[] { Enums.FormType.processesForm.getKey() }),

		/**
		 * Empty support arrays make isSupport false for every form type, and getFlowDataField also
		 * leaves these two out explicitly.
		 */
		flowTitleName("flowTitleName", "流程名称", "form.relation.member.attr.flowname.label", Enums.FieldType.VARCHAR.getKey(), FormFieldComEnum.TEXT.getKey(), new int[] {}),
		flowFormContent("flowFormContent", "表单正文", "form.system.field.flowcontent.label", Enums.FieldType.VARCHAR.getKey(), FormFieldComEnum.EXTEND_ATTACHMENT.getKey(), new int[] {});
		private String key;
		private String text;
		private String i18n;
		private String fieldType;
		private String inputType;
		private int[] supportForm;
		private FormFieldBean fieldBean;

		SystemDataField(String key, String text, String i18n, String fieldType, String inputType, int[] supportForm) {
			this.key = key;
			this.text = text;
			this.i18n = i18n;
			this.fieldType = fieldType;
			this.inputType = inputType;
			this.supportForm = supportForm;
			// Uses getText, so the label passed to the bean is resolved once at enum
			// initialization.
			this.fieldBean = new FormFieldBean(getKey(), getText(), fieldType, inputType);
		}

		public String getKey() {
			return key;
		}

		public String getText() {
			// A non-blank resource key wins; the literal text is the fallback only when the
			// resource key is blank.
			if (Strings.isNotBlank(i18n)) { return ResourceUtil.getString(i18n); }
			return text;
		}

		public String getFieldType() {
			return fieldType;
		}

		public String getInputType() {
			return inputType;
		}

		public int[] getSupportForm() {
			// Returns the enum's own array rather than a copy, so writing into it changes
			// isSupport for all callers.
			return supportForm;
		}

		public boolean isSupport(int formType) {
			// Linear scan; creator.isSupport with the unFlowForm key is true, approvalState's is
			// false.
			for (int i = 0; i < supportForm.length; i++) {
				if (formType == this.supportForm[i]) { return true; }
			}
			return false;
		}

		/** 根据key获取枚举 */
		public static SystemDataField getEnumByKey(String key) {
			for (SystemDataField e : SystemDataField.values()) {
				if (e.getKey().equals(key)) {
					return e;
				}
			}
			return null;
		}

		/** 根据text获取枚举 */
		public static SystemDataField getEnumByText(String text) {
			for (SystemDataField e : SystemDataField.values()) {
				// Delegates to FormUtil with the resource key, as FormulaVar.getEnumByText does.
				if (FormUtil.isEqualsWithI18nValue(text, e.i18n)) { return e; }
			}
			return null;
		}

		public FormFieldBean getFormFieldBean() {
			return fieldBean;
		}

		/**
		 * The three constants that list both form types.
		 */
		public static List<SystemDataField> getUnFlowDataField() {
			List<SystemDataField> list = new ArrayList<SystemDataField>();
			list.add(creator);
			list.add(createDate);
			list.add(modify_date);
			return list;
		}

		public static List<SystemDataField> getFlowDataField() {
			List<SystemDataField> list = new ArrayList<SystemDataField>();
			for (SystemDataField e : SystemDataField.values()) {
				// Reference comparison is exact for enum constants; the result is the six
				// constants before flowTitleName, in declaration order.
				if (e != flowTitleName && e != flowFormContent) {list.add(e);}
			}
			return list;
		}

		public static List<String> getSystemDataFieldForExtend() {
			List<String> list = new ArrayList<String>();
			// Same three as getUnFlowDataField, returned as keys.
			list.add(creator.key);
			list.add(createDate.key);
			list.add(modify_date.key);
			return list;
		}

	}

	/** 枚举：函数使用 */
	public enum FunctionType {
		/**
		 * CONDITIONFUNCTION uses the literal "BOOLEAN", while the others reuse field type keys, so
		 * FORMULA_NUMBER's key equals Enums.FieldType.DECIMAL's key.
		 */
		CONDITIONFUNCTION("BOOLEAN"),
		FORMULA_VARCHAR(Enums.FieldType.VARCHAR.getKey()),
		FORMULA_NUMBER(Enums.FieldType.DECIMAL.getKey()),
		FORMULA_DATE(Enums.FieldType.TIMESTAMP.getKey()),
		FORMULA_DATETIME(Enums.FieldType.DATETIME.getKey());

		private String key;

		FunctionType(String key) {
			// The constructor goes through setKey, which stays public, so the key can be changed
			// on the shared constant later.
			this.setKey(key);
		}

		public String getKey() {
			return key;
		}

		public void setKey(String key) {
			this.key = key;
		}
	}

	/** 枚举：自定义函数类型 */
	public enum CustomFunctionType {
		/**
		 * Keys are not consecutive (0, 1 and 6); text and valueType are resource keys resolved on
		 * each getter call.
		 */
		DECIMAL(0, "form.formula.engin.customfunction.decimaltype.label", "form.base.fieldtype.int.label"),
		VARCHAR(1, "form.formula.engin.customfunction.varchartype.label", "form.input.varchar.label"),
		BOOLEAN(6, "form.formula.engin.customfunction.booleantype.label", "boolean");

		private int key;
		private String text;
		private String valueType;

		public String getValueType() {
			return ResourceUtil.getString(valueType);
		}

		public void setValueType(String valueType) {
			this.valueType = valueType;
		}

		public String getText() {
			return ResourceUtil.getString(text);
		}

		public void setText(String text) {
			this.text = text;
		}

		public int getKey() {
			return key;
		}

		public void setKey(int key) {
			this.key = key;
		}
		
		CustomFunctionType(int key, String text, String valueType) {
			this.key = key;
			this.text = text;
			this.valueType = valueType;
		}
		
		public static CustomFunctionType getEnumByKey(int key) {
			for (CustomFunctionType e : CustomFunctionType.values()) {
				// Any other int, such as 2, returns null.
				if (key == e.getKey()) { return e; }
			}
			return null;
		}
	}

}
