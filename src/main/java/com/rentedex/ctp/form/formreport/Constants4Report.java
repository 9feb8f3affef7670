/*
 * Holds shared names and values for the multi-step cross-table analysis. These are the
 * hidden-field parameter names that carry saved report state between steps, the step numbers, two
 * charset names, and the groups of form types that may be analysed together.
 */
package com.rentedex.ctp.form.formreport;

import com.rentedex.ctp.form.util.Enums;

public class Constants4Report {
	//跨表分析-各个step的隐藏参数名称
	public static final String REPORTING_SELECTED = "selectedHidden"; // 历史保存的表信息
	public static final String REPORTING_REPORTNAME = "reportNameHidden"; // 历史保存的分析表名称
	public static final String REPORTING_REPORTID = "reportIdHidden"; // 历史保存的分析表ID
	public static final String REPORTING_SELECTTYPE = "selectTypeHidden"; // 历史保存的输出样式 || 报表是聚合类型还是统计类型
																			// “A”、“I”
	public static final String REPORTING_SINGLEFORMNAME = "singleFormNameHidden"; // 历史保存的单表分析所选中的表
	public static final String REPORTING_FIELDNAME = "fieldNameHidden"; // 以下表名、表头、输出数据集全部为压缩字符串，前台需解析
	public static final String REPORTING_FIELDCONTENT = "fieldContentHidden"; // 输出数据des压缩
	public static final String REPORTING_REPORTHEAD = "reportHeadHidden"; // 输出表头
	public static final String REPORTING_SHOWDATALIST = "showDataListHidden"; // 点击保存后分析生成的结果 编码压缩
	public static final String REPORTING_ACROSSREPORT = "acrossreportHidden"; // 跨表统计输出的交叉表集合 编码压缩
	/**
	 * Numbers of the three analysis steps.
	 */
	public static final int STEP_ONE = 1;
	public static final int STEP_TWO = 2;
	public static final int STEP_THREE = 3;
	/**
	 * Charset names kept as strings for APIs that take a charset by name.
	 */
	public static final String ENCODING_ISO8859 = "ISO-8859-1";
	public static final String ENCODING_UTF8 = "UTF-8";
	
	//基本分类下，同一基本分类可以跨表分析的枚举类型
	public static final String BASE_FORMTYPE = "<" + Enums.FormType.processesForm.getKey() + "><" + Enums.FormType.manageInfo.getKey() + "><" + Enums.FormType.baseInfo.getKey() + ">";
	//公文管理分类下，同一基本公文分类可以跨表分析的枚举类型
	public static final String GOVDOC_FORMTYPE = "<" + Enums.FormType.govDocSendForm.getKey() + "><" + Enums.FormType.govDocReceiveForm.getKey() + "><" + Enums.FormType.govDocSignForm.getKey() + ">";
}
