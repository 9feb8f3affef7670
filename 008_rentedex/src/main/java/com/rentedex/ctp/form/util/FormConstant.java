/*
 * Shared string constants for the form module: result-map keys such as success, errorMsg and
 * results, display-format tags for numbers, dates and weekdays, flags for relation fields, export
 * and view state, and a few literal text fragments. Every member is public static final. Every
 * member except double_min_value is initialised from a literal, so it is a compile-time constant
 * that javac copies into each class using it, and changing one of those values means recompiling
 * those classes.
 */
package com.rentedex.ctp.form.util;

import java.math.BigDecimal;

/**
 * 表单所用常量
 */
public class FormConstant {
	/**
	 * 下划线
	 */
	public static final String DOWNLINE = "_";
	/**
	 * 成功
	 */
	public static final String SUCCESS = "success";
	/**
	 * 异常信息
	 */
	public static final String ERRORMSG = "errorMsg";
	/**
	 * 异常信息集合
	 */
	public static final String RESULTS = "results";
	/**
	 * 千分元
	 */
	public static final String ThousandTag = "##,###,###0";
	/**
	 * 百分比
	 */
	public static final String HundredTag = "%";
	/**
	 * 日时分
	 */
	public static final String DateTime = "dd-hh-mm";
	/**
	 * 工作日时分
	 */
	public static final String WorkDateTime = "work-dd-hh-mm";
	/**
	 * 日
	 */
	public static final String Day = "dd";
	/**
	 * 工作日
	 */
	public static final String WorkDay = "wdd";
	/**
	 * 地址本关联关系
	 */
	public static final String RELATIONGROUPSTR = "relationGroup";
	/**
	 * The name and the value are spelled the same, like several of the lower-case keys below.
	 */
	public static final String calcStack = "calcStack";
	/**
	 * 尺寸
	 */
	public static final String size = "size";
	/**
	 * 计算公式
	 */
	public static final String formula = "formula";
	/**
	 * 新建行，下拉显示选择“请选择”
	 */
	public static final String isEmptySelect = "isEmptySelect";
	
	/**
	 * 附件
	 */
	public static final String attachments = "attachments";
	/**
	 * 流水号
	 */
	public static final String serialCalRecords = "serialCalRecords";
	/**
	 * 关联关系
	 */
	public static final String relationRecords = "relationRecords";
	public static final String serialCalFunctionKey = "serialCalFunctionKey";
	
	public static final String addedNewRow = "addedNewRow";
	
	/**
	 * The default selection is the string "0", not a number, so any comparison against it must be
	 * a string comparison.
	 */
	public static final String defaultSelectVal = "0";
	
	public static final String toFieldIsMultiEnum = "toFieldIsMultiEnum";//判断内容字段是单选框或者复选框
	public static final String FIELD_RELATION_IMAGE_ENUM = "field_relation_image_enum";//关联关系带过来的枚举值id
	public static final String FIELD_REL_IMAGE_ENUM_FROM_NAME = "field_relation_Image_enum_from_name";//关联关系带过来的枚举值name
	public static final String viewRight = "viewRight";
	public static final String contentTitle = "contentTitle";
	
	/*
	 * 模块id
	 */
	public static final String moduleId = "moduleId";
	

	/*
	 * 关联关系附件时候的记录id
	 */
	public static final String relationAttRecordKey = "relationAttRecordKey";
	/*
	 * exportExcel时标记表单样式是否改版
	 */
	public static final String tagString = "formStyleHasUpgrade";
	/**
	 * $excel新版本解析
	 */
	public static final String excelTag = "$";
	/**
	 * 关联关系excel新版本解析
	 */
	public static final String excelRelationTag = "group";
	
	/**
	 * An HTML span fragment with its double quotes escaped. It is inserted as markup, so its class
	 * names must match a stylesheet.
	 */
	public static final String colHead = "<span class=\"ico16 process_max_16\"></span>";
	/**
	 * 中国地区的年月日
	 */
	public static final String YearMonthDay4China = "yyyy-mm-dd-china";
	/**
	 * 中国地区的年月
	 */
	public static final String YearMonth4China = "yyyy-mm-china";
	/**
	 * 中国地区的月日
	 */
	public static final String MonthDay4China = "mm-dd-china";
	
	/**
	 * 年月日
	 */
	public static final String YearMonthDay4Number = "yyyy-mm-dd-number";
	/**
	 * 年月
	 */
	public static final String YearMonth4Number = "yyyy-mm-number";
	/**
	 * 月日
	 */
	public static final String MonthDay4Number = "mm-dd-number";
	
	/**
	 * 星期
	 */
	public static final String ConversionOfWeek="day_of_week";
	
	public static final String URL_PAGE = "urlPage";
	/**
	 * The year, month and day units are the literal characters 年, 月 and 日, used when text is built
	 * or matched in Chinese date form.
	 */
	public static final String yearStr = "年";
	public static final String monthStr = "月";
	public static final String dayStr = "日";
	/**
	 * This is built from the exact binary value of Double.MIN_VALUE through BigDecimal, so its
	 * string has many more digits than Double.toString gives ("4.9E-324"). It is computed when the
	 * class loads, not inlined at compile time.
	 */
	public static final String double_min_value = new BigDecimal( Double.MIN_VALUE ).toString();
	public static final String SEEON_FORM_VIEWSTATE = "Rentedex_Form_ViewState";//标记第三方插件是否处于某种状态
	public static final String IS_EXTEND_GET_HTML = "is_extend_get_html";//标记要生成pdf或是图片
	/**
	 * The three "x4y" tokens and the two "dis" tokens below are plain distinct strings, and code
	 * comparing against them depends on their exact spelling.
	 */
	public static final String NAME_TO_IMAGE = "name4image";
	public static final String IMAGE_TO_IMAGE = "image4image";
	public static final String NAME_TO_NAME = "name4name";
	public static final String DISPLAY_IMAGE = "disimage";
	public static final String DISPLAY_NAME = "disname";
	public static final String FIELD_REL_FORM_FIELD_IS_CALC = "field_rel_form_field_is_calc";// 关联关系带过来的该关联字段的值是否为calenum类型
	/**
	 * The value ends with an underscore, the same character as DOWNLINE.
	 */
	public static final String CURRENT_EDIT_FORM = "CURRENT_EDIT_FORM_";// 当前正在编辑的表单,主要用于表单锁定的情景
	/**
	 * Stored or passed data has to carry this exact value, "form_stype", because the constant name
	 * is never written out.
	 */
	public static final String FORM_STYLE = "form_stype";// 表单样式
	public static final String REALFIELDBEAN = "realFieldBean";//缓存关联关系字段输入框最终数据类型（用来判别是缩写还是全名）
}
