/*
 * Holds the form module's shared string keys, tags and two int values, grouped by use: request and
 * result keys, number and date format tags, field-change keys, barcode and print parameters, flow
 * template extension keys, REST form parameters, dashboard keys and scheduled-trigger parameters.
 * Every member is public static final, and all but double_min_value are compile-time constants.
 * Callers therefore compile the literal into their own classes, and a changed value takes effect
 * there only once those callers are rebuilt. Keys match as exact, case-sensitive strings.
 */
package com.rentedex.ctp.form.util;

import java.math.BigDecimal;

public class FormConstant {

	/**
	 * This is the same underscore that FormBeanUtil places between the user id and the master id
	 * when it builds session keys.
	 */
	public final static String DOWNLINE = "_";
	public final static String SUCCESS    = "success";
	public final static String ERRORMSG  = "errorMsg";
	public final static String RESULTS    = "results";
	
	public final static String ThousandTag = "##,###,###0";
	public final static String HundredTag  = "%";
	
	/**
	 * These are format type names, not SimpleDateFormat patterns: work-dd-hh-mm contains letters
	 * such as o that SimpleDateFormat rejects.
	 */
	public final static String DateTime    = "dd-hh-mm";
	public final static String WorkDateTime = "work-dd-hh-mm";
	public final static String Day         = "dd";
	public final static String WorkDay     = "wdd";

	public static final String RELATIONGROUPSTR = "relationGroup";
	
	public static final String calcStack = "calcStack";
	public static final String size = "size";
	public static final String formula = "formula";
	public static final String isEmptySelect = "isEmptySelect";

	public static final String attachments = "attachments";
	
	public static final String serialCalRecords = "serialCalRecords";
	public static final String relationRecords = "relationRecords";
	public static final String serialCalFunctionKey = "serialCalFunctionKey";

	public static final String addedNewRow = "addedNewRow";
	/**
	 * This is a string zero, not an int, so comparisons must be made against the text 0.
	 */
	public static final String defaultSelectVal = "0";

	public static final String toFieldIsMultiEnum = "toFieldIsMultiEnum";
	public static final String FIELD_RELATION_IMAGE_ENUM = "field_relation_image_enum";
	/**
	 * Its value spells Image with a capital I, unlike FIELD_RELATION_IMAGE_ENUM; because keys are
	 * case-sensitive, it must be used through this constant.
	 */
	public static final String FIELD_REL_IMAGE_ENUM_FROM_NAME = "field_relation_Image_enum_from_name";
    public static final String viewRight = "viewRight";
    public static final String contentTitle = "contentTitle";
    public static final String moduleId = "moduleId";
    public static final String content = "content";
    
    public static final String tagString = "formStyleHasUpgrade";
    public static final String excelTag = "$";
    public static final String excelRelationTag = "group";
    /**
     * This is an HTML fragment with two CSS classes rather than plain text, so escaping it would
     * show the tags literally.
     */
    public static final String colHead = "<span class=\"ico16 process_max_16\"></span>";
    public static final String h5Tag = "h5Tag";
    public static final String ID = "id";
    
    public static final String FIELD_NAME_PRE = "field";
    
    /**
     * As with the tags above, these are names: the c in china is not a SimpleDateFormat letter,
     * and in a pattern mm would mean minutes, not month.
     */
    public static final String YearMonthDay4China="yyyy-mm-dd-china";
    public static final String YearMonth4China="yyyy-mm-china";
    public static final String MonthDay4China="mm-dd-china";
    public static final String YearMonthDay4Number="yyyy-mm-dd-number";
    public static final String YearMonth4Number="yyyy-mm-number";
    public static final String MonthDay4Number="mm-dd-number";
    public static final String ConversionOfWeek="day_of_week";
    
    public static final String URL_PAGE = "urlPage";
    /**
     * These three hold the Chinese characters for year, month and day.
     */
    public static final String yearStr = "年";
    public static final String monthStr = "月";
    public static final String dayStr = "日";
    
    /**
     * It is computed at class load, so unlike the literals it is not inlined into callers.
     * BigDecimal keeps the exact binary value of the smallest positive double, so this text runs
     * to several hundred digits in E notation rather than Double.toString's short 4.9E-324.
     */
    public static final String double_min_value = new BigDecimal(Double.MIN_VALUE).toString();
    public static final String SEEON_FORM_VIEWSTATE = "Rentedex_Form_ViewState";
    public static final String IS_EXTEND_GET_HTML = "is_extend_get_html";
    
    public static final String NAME_TO_IMAGE="name4image";
    public static final String IMAGE_TO_IMAGE="image4image";
    public static final String NAME_TO_NAME="name4name";
    public static final String DISPLAY_IMAGE = "disimage";
    public static final String DISPLAY_NAME = "disname";
    
    public static final String FIELD_REL_FORM_FIELD_IS_CALC = "field_rel_form_field_is_calc";
    
    //表单客户化
    public static final String CURRENT_EDIT_FORM = "CURRENT_EDIT_FORM_";
    /**
     * CURRENT_EDIT_FORM above ends in an underscore, so a suffix appended to it stays separated.
     * This value reads form_stype, and code that writes the key by hand instead of through the
     * constant must match that exact spelling.
     */
    public static final String FORM_STYLE = "form_stype";
    
	/**
	 * The old and new values of input type, field type and format type come as separate keys, in
	 * pairs.
	 */
	public static final String CHANGEDFIELDS = "changedFields";
	public static final String FIELD_NAME = "fieldName";
	public static final String OLD_INPUT_TYPE = "oldInputType";
	public static final String INPUT_TYPE = "inputType";
	public static final String OLD_FIELD_TYPE = "oldFieldType";
	public static final String FIELD_TYPE = "fieldType";
	public static final String REF_INPUT_ATTR = "refInputAttr";
	public static final String REF_INPUT_NAME = "refInputName";
	public static final String DISPLAY = "display";
	public static final String RELATION_ATTR_TYPE = "relationAttrType";
	public static final String REL_OBJ_ID = "relObjId";
	public static final String BIND_ATTR = "bindAttr";
	public static final String FORMULA_DATA = "formulaData";
	public static final String DIGIT_NUM = "digitNum";
	public static final String FORMAT_TYPE = "formatType";
	public static final String OLD_FORMAT_TYPE = "oldFormatType";
	public static final String ENUM_ID = "enumId";
	public static final String FIELD_LENGTH = "fieldLength";
	
	//前台分页用
	public static final int onceShowSubLineSize = 20;
	
	//打印相关
    public static final String FORMULA_STR = "formulaStr";
    
    /**
     * BARCODE_PARAM_FIELD_NAME and BARCODE_PARAM_MODULE_ID share their values with FIELD_NAME and
     * moduleId, and BARCODE_PARAM_SUB_DATA_ID maps to recordId. A constant's name therefore does
     * not always match its key, and two constants can address the same map entry.
     */
    public static final String BARCODE_PARAM_FORM_ID="formId";
    public static final String BARCODE_PARAM_FORM_TYPE="formType";
    public static final String BARCODE_PARAM_TEMPLATE_ID="templateId";
    public static final String BARCODE_PARAM_VIEW_ID="viewId";
    public static final String BARCODE_PARAM_RIGHT_ID="rightId";
    public static final String BARCODE_PARAM_DATA_ID="dataId";
    public static final String BARCODE_PARAM_SUB_DATA_ID="recordId";
    public static final String BARCODE_PARAM_MODULE_ID="moduleId";
    public static final String BARCODE_PARAM_CONTENT_TYPE="contentType";
    public static final String BARCODE_PARAM_VIEW_STATE="viewState";
    public static final String BARCODE_PARAM_FIELD_NAME="fieldName";
    /**
     * This key uses snake case, unlike the camel-case barcode keys above it.
     */
    public static final String BARCODE_PARAM_CURRENT_DATE="current_date";
    

    public static final String MULTI_ATTACHMENT="multiattachment";
    
    //流程params中表单扩展配置key
    public static final String FLOW_TEMPLATE_EXT_SUBJECT = "FLOW_TEMPLATE_EXT_SUBJECT";
    public static final String FLOW_TEMPLATE_EXT_SUMMARY = "FLOW_TEMPLATE_EXT_SUMMARY";
    public static final String FLOW_TEMPLATE_EXT_PROCESS_MONITOR = "FLOW_TEMPLATE_EXT_PROCESS_MONITOR";
    public static final String FLOW_TEMPLATE_EXT_MONITOR_CAN_SEND_MSG = "FLOW_TEMPLATE_EXT_MONITOR_CAN_SEND_MSG";
    public static final String FLOW_TEMPLATE_EXT_AI_PROCESSING_CONDITION = "FLOW_TEMPLATE_EXT_AI_PROCESSING_CONDITION";
    
    //Rest表单
    //方法参数key
    public static final String REST_FORM_FIELD_VALUE = "restFormFieldValue";
    public static final String REST_FORM_CHANGE_FIELD_INFO = "restFormChangeFieldInfo";
    public static final String REST_FORM_FORM_INFO = "rest_form_form_info";
    
    
    public static final String REST_FORM_RIGHT_INFO = "REST_FORM_RIGHT_INFO";
    public static final String REST_FORM_BEAN_INFO = "REST_FORM_BEAN_INFO";
    public static final String REST_FORM_COMMIT_DATA = "REST_FORM_COMMIT_DATA"; //提交时参数
    public static final String REST_SELECT_OPTION = "option"; //选人域key
    public static final String REST_ATTR_DATA = "attsdata"; //附件key
    public static final String REST_HAS_ASSDOC = "hasAssdoc";

    public static final String REST_FIELD_OPERATION = "rest_field_operation"; //field操作
    public static final String REST_PARAM_KEY_ID = "__id";
    
    public static final String REST_FORM_DATA = "rest_form_data";
    public static final String REST_FORM_PARAM_KEY_DATA = "data";
    public static final String REST_FORM_PARAM_KEY_ALLOW_ADD = "allowAdd";
    public static final String REST_FORM_PARAM_KEY_ALLOW_DELETE = "allowDelete";
    public static final String REST_FORM_PARAM_KEY_MASTER = "master";
    public static final String REST_FORM_PARAM_KEY_CHILDREN = "children";
    public static final String REST_FORM_PARAM_KEY_ATTR = "attachmentInputs";
    public static final String REST_FORM_PARAM_KEY_SIGNATURES = "signatures";
    
    public static final String REST_FORM_RELATION_DELETE_SUB_DATA = "REST_FORM_RELATION_DELETE_SUB_DATA";    
    public static final String REST_HAS_LIGHT_FORM = "REST_HAS_LIGHT_FORM";
    
    public static final String FORM_DATA_IS_FROM_COPY = "formDataIsFromCopy";  // 表单数据为 重复发起得到
    
    //表单流程关联，应用类型
    public static final String FORM_APP_TYPE_OF_FOLDER="folder";
    /**
     * These values, folder and report, are lower case, unlike the upper-case dashboard keys below.
     */
    public static final String FORM_APP_TYPE_OF_REPORT="report";
    
    //仪表板分型相关
    public static final String DASHBOARD_SOURCE_TYPE_ARRAY = "DASHBOARD_SOURCE_TYPE_ARRAY";
    public static final String DASHBOARD_SOURCE_ID_ARRAY = "DASHBOARD_SOURCE_ID_ARRAY";
    public static final String DASHBOARD_FORM_ID_ARRAY = "DASHBOARD_FORM_ID_ARRAY";
    public static final String DASHBOARD_SECTIONCONTENT_ARRAY = "DASHBOARD_SECTIONCONTENT_ARRAY";
    
    public static final String DASHBOARD_AUTHORITY_VALUE = "DASHBOARD_AUTHORITY_VALUE";
    public static final String DASHBOARD_SECTION_ID = "DASHBOARD_SECTION_ID";
    
    public static final String CHECK_RIGHT_DATA_ID = "check_right_data_id";
    
    public static final String REDIRECT_FORM = "REDIRECT_FORM";
    public static final String BIZ_AUTH_MAP ="BIZ_AUTH_MAP" ;
    
    /**
     * This is an int limit of 1000, not a key.
     */
    public static final int PARAM_IN_MAX = 1000;
    
    public static final String FORM_AUTH_DELETE_FLAG ="FORM_AUTH_DELETE_FLAG" ;
    
    public static final String FORM_ADVANCED_PLUGIN_ID = "formAdvanced";
    
    // 副表删除标志
    public static final String NO_NEED_DELETE_SUBLINE_KEY = "NO_NEED_DELETE_SUBLINE_KEY";
    
    // 定时任务
    public static final String FORMBIND_JOBNAME="FormBind_JobName_";
    /**
     * Unlike FORMBIND_JOBNAME above, which ends in an underscore, this group name has no trailing
     * separator.
     */
    public static final String FORMBIND_GROUPNAME="FormBind_GroupName";
    public static final String FORMBIND_JOBBEANID="formBindQuartzJob";
    
    // formBind定时任务参数
    public static final String TRIGGER_PARAM_CONTENT ="CONTENTALL";
    /**
     * Trigger parameter values mix styles: short upper case such as MASTER and MASTERID, full
     * constant-style names, and camel case such as DateSubDataIds. Each one is a distinct,
     * case-sensitive key.
     */
    public static final String TRIGGER_PARAM_MASTER ="MASTER";
    public static final String TRIGGER_PARAM_MASTER_ID ="MASTERID";
    public static final String TRIGGER_PARAM_MODULE_TYPE ="MODULETYPE";
    public static final String TRIGGER_PARAM_MODULE_ID ="MODULEID";
    public static final String TRIGGER_PARAM_FORM_ID ="FORMID";
    public static final String TRIGGER_PARAM_FORM_BEAN ="FORMBEAN";
    /**
     * The value is TRIGGER_PARAM_RIGJTSTR, which differs from the constant's name, so both the
     * code that reads this entry and the code that writes it must go through the constant.
     */
    public static final String TRIGGER_PARAM_RIGTHSTR ="TRIGGER_PARAM_RIGJTSTR";
    public static final String TRIGGER_PARAM_MODIFIED_FIELDS ="TRIGGER_PARAM_MODIFIED_FIELDS";
    public static final String TRIGGER_PARAM_SOURCE_TRIGGER_ID ="TRIGGER_PARAM_SOURCE_TRIGGER_ID";
    public static final String TRIGGER_PARAM_SOURCE_ACTION_ID ="TRIGGER_PARAM_SOURCE_ACTION_ID";
    public static final String TRIGGER_PARAM_TRIGGER_ID ="TRIGGERID";
    public static final String TRIGGER_PARAM_TRIGGER_JOB_NAME = "TRIGGER_PARAM_TRIGGER_JOB_NAME";
    public static final String TRIGGER_PARAM_USER_ID ="USERID";
    public static final String TRIGGER_PARAM_ISTIMEJOB="ISTIMEJOB"; //是否定时触发
    /**
     * DateSubDataIds differs from TRIGGER_PARAM_DATE_DATAIDS's value DateDataIds only by Sub, so
     * the two are easy to confuse when editing.
     */
    public static final String TRIGGER_PARAM_Date_SubDataIds="DateSubDataIds";
    public static final String TRIGGER_PARAM_DATE_SUBTABLENAME = "dateSubTableName";
    public static final String TRIGGER_PARAM_conditionState ="conditionState";
    /**
     * The value SOURCE_TYPE carries no TRIGGER prefix, unlike the constant's name.
     */
    public static final String TRIGGER_PARAM_TRIGGER_SOURCE_TYPE="SOURCE_TYPE";
    public static final String TRIGGER_PARAM_TRIGGER_CONTENT_DESC="TRIGGER_PARAM_TRIGGER_CONTENT_DESC";
    public static final String TRIGGER_PARAM_TITLE="TRIGGER_PARAM_TITLE";
    public static final String TRIGGER_PARAM_IS_AUTO = "TRIGGER_PARAM_IS_AUTO";
    public static final String TRIGGER_PARAM_DATE_DATAIDS="DateDataIds";
    public static final String TRIGGER_PARAM_IS_NEW_LOGIC ="TRIGGER_PARAM_IS_NEW_LOGIC";
    public static final String TRIGGER_PARAM_DATE_MODULEIDS="DateModuleIds"; // 对应模块类型的id
    
    
}
