/*
 * Holds the fixed strings and numbers used by the report (statistics) views: the names of hidden
 * form inputs that carry the report's selections, the step numbers 1 to 3 of the report wizard,
 * two charset names, and a combined list of base form-type keys.
 */
package com.rentedex.ctp.form.formreport;

import com.rentedex.ctp.form.util.Enums;

/**
 * 统计视图用到的常量
 */
public class Constants4Report {
	/** 选项 **/
    public static final String REPORTING_SELECTED = "selectedHidden";
    /** 统计名称 **/
    public static final String REPORTING_REPORTNAME = "reportNameHidden";
    /** 统计ID **/
    public static final String REPORTING_REPORTID = "reportIdHidden";
    /** 选择类型 **/
    public static final String REPORTING_SELECTTYPE = "selectTypeHidden";
    /** 单个表单名称 **/
    public static final String REPORTING_SINGLEFORMNAME = "singleFormNameHidden";
    /** 字段名称 **/
    public static final String REPORTING_FIELDNAME = "fieldNameHidden";
    /** 字段内容 **/
    public static final String REPORTING_FIELDCONTENT = "fieldContentHidden";
    /** 分组选择框 **/
    public static final String REPORTING_REPORTHEAD = "reportHeadHidden";
    /** 统计列 **/
    public static final String REPORTING_SHOWDATALIST = "showDataListHidden";
    /** 交叉统计 **/
    public static final String REPORTING_ACROSSREPORT = "acrossreportHidden";
    
    /** 第一步**/
    public static final int STEP_ONE = 1;
    /** 第二步**/
    public static final int STEP_TWO = 2;
    /** 第三步**/
    public static final int STEP_THREE = 3;
    
    /** 编码**/
    public static final String ENCODING_ISO8859 = "ISO-8859-1";
    /**
     * Both names are standard Java charset names, so each can be passed to String.getBytes or new
     * String(bytes, charset) without an UnsupportedEncodingException.
     */
    public static final String ENCODING_UTF8 = "UTF-8";
	
    /**
     * Built once, when the class loads, from the keys of three form types: each key is wrapped in
     * angle brackets and the three are joined with no separator, in the order processes form,
     * manage info, base info.
     */
    public static final String BASE_FORMTYPE = new StringBuilder().append("<").append(Enums.FormType.processesForm.getKey())
		.append("><").append(Enums.FormType.manageInfo.getKey())
		.append("><").append(Enums.FormType.baseInfo.getKey()).append(">").toString();
    
}
