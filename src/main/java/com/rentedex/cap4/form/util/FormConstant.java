/*
 * Collects string keys, flags, format tokens and a few path and number values shared by the form
 * code, all as public static final fields with no behavior. Most are compile-time constant
 * strings, which javac copies into every class that reads them, so a changed value only takes
 * effect once each user is recompiled. double_min_value and TEMPDIR are not constant expressions:
 * they are computed once, when the class is first initialized, and read at run time. Several
 * fields share one value, so comparing a string cannot tell which field produced it.
 */
package com.rentedex.cap4.form.util;

import java.math.BigDecimal;

/**
 * Holds only static fields, so callers read values as FormConstant.NAME and need no instance.
 */
public class FormConstant {

    /**
     * Underscore is not a regex metacharacter, so String.split with this value splits literally
     * without quoting.
     */
    public static final String DOWNLINE = "_";

    /**
     * SUCCESS, ERRORMSG and RESULTS are case-sensitive keys: a map lookup or equals with
     * "errormsg" will not match ERRORMSG's "errorMsg".
     */
    public static final String SUCCESS = "success";

    public static final String ERRORMSG = "errorMsg";

    public static final String RESULTS = "results";

    public static final String ThousandTag = "##,###,###0";  // 千分为格式

    /**
     * A lone "%" starts a conversion in String.format, so this value placed in a format string
     * unescaped makes format throw; write it as "%%" there or append it after formatting.
     */
    public static final String HundredTag = "%";  // 百分为格式
    /**
     * 日期日期差根据forward中对应key值进行格式化
     */
    public static final String DateTime = "dd-hh-mm";

    /**
     * 日期日期差根据forward中对应key值进行计算按照工作日。
     */
    public static final String WorkDateTime = "work-dd-hh-mm";

    /**
     * "wdd" pairs with "dd" the way WorkDateTime pairs with DateTime, by adding a work marker to
     * the same token.
     */
    public static final String Day = "dd";

    public static final String WorkDay = "wdd";

    public static final String size = "size";

    public static final String RECORD_COUNT = "recordCount";

    public static final String formula = "formula";

    public static final String attachments = "attachments";

    public static final String serialCalRecords = "serialCalRecords";

    public static final String serialCalFunctionKey = "serialCalFunctionKey";

    public static final String addedNewRow = "addedNewRow";

    /**
     * The default selection is the string "0", not a number; an Integer 0 or a Long 0 is never
     * equal to it under equals.
     */
    public static final String defaultSelectVal = "0";

    public static final String toFieldIsMultiEnum = "toFieldIsMultiEnum";

    public static final String FIELD_RELATION_IMAGE_ENUM = "field_relation_image_enum";

    public static final String FIELD_REL_IMAGE_ENUM_FROM_NAME = "field_relation_Image_enum_from_name";

    public static final String viewRight = "viewRight";

    public static final String contentTitle = "contentTitle";

    public static final String moduleId = "moduleId";

    public static final String content = "content";

    /**
     * "$" marks end of input in a regex, so using this value with replaceAll or split needs
     * Pattern.quote; String.replace and indexOf treat it literally.
     */
    public static final String excelTag = "$";  //标识关联表单的业务字段

    public static final String excelRelationTag = "group";//表示当前字段是关联表单字段。

    /**
     * Compared by exact string, like the other tags here; the value happens to equal the field
     * name.
     */
    public static final String h5Tag = "h5Tag";  // h5端的标识，标识“不支持”的情况提示，替换的字段，树形结构

    public static final String ID = "id";


    /**
     * 字段的显示名称前缀
     */
    public static final String FIELD_NAME_PRE = "field";

    /**
     * These six tokens are not valid SimpleDateFormat patterns as written: lowercase mm means
     * minutes there and letters such as c are rejected with IllegalArgumentException, so treat
     * them as identifiers to compare, not patterns to format with.
     */
    public static final String YearMonthDay4China = "yyyy-mm-dd-china";

    public static final String YearMonth4China = "yyyy-mm-china";

    public static final String MonthDay4China = "mm-dd-china";

    public static final String YearMonthDay4Number = "yyyy-mm-dd-number";

    public static final String YearMonth4Number = "yyyy-mm-number";

    public static final String MonthDay4Number = "mm-dd-number";

    public static final String ConversionOfWeek = "day_of_week"; //星期

    public static final String URL_PAGE = "urlPage";//转向URL

    /**
     * Year, month and day are single non-ASCII CJK characters, so this source must be compiled
     * with the encoding it was saved in, such as UTF-8, or the stored strings come out garbled.
     */
    public static final String yearStr = "年";
    public static final String monthStr = "月";
    public static final String dayStr = "日";

    /**
     * new BigDecimal(double) keeps the exact binary value of the smallest positive subnormal
     * double, so toString gives its full expansion in scientific notation, starting
     * 4.940656458412465 and running to hundreds of digits before E-324, unlike Double.toString,
     * which gives "4.9E-324".
     */
    public static final String double_min_value = new BigDecimal(Double.MIN_VALUE).toString();

    /**
     * 表单状态临时ID名称， 前台隐藏域名称需为该值
     */
    public static final String SEEON_FORM_VIEWSTATE = "Rentedex_Form_ViewState";

    /**
     * 高级查询使用 是否获取对应的HTML
     */
    public static final String IS_EXTEND_GET_HTML = "is_extend_get_html";

    /**
     * 基础数据源-机构名称
     */
    public static final String NAME_TO_IMAGE = "name4image";
    /**
     * 基础数据源-机构图标
     */
    public static final String IMAGE_TO_IMAGE = "image4image";
    /**
     * 基础数据源-机构名称-机构名称
     */
    public static final String NAME_TO_NAME = "name4name";


    /**
     * DISPLAY_IMAGE and DISPLAY_NAME are short "dis" keys distinct from the name4image family
     * above; none of these values overlap.
     */
    public static final String DISPLAY_IMAGE = "disimage";

    public static final String DISPLAY_NAME = "disname";

    /**
     * form_field表中common字段，用于判断form_field元数据的编辑状态
     */
    public static final String FIELD_REL_FORM_FIELD_IS_CALC = "field_rel_form_field_is_calc";

    /**
     * 当前编辑的form存session key前缀
     */
    public static final String CURRENT_EDIT_FORM = "CURRENT_EDIT_FORM_CAP_";

    /**
     * 判断修改字段的名字是否有变化
     */
    public final static String FIELD_NAME = "fieldName";
    /**
     * 查询修改之前字段的输入类型
     */
    public final static String OLD_INPUT_TYPE = "oldInputType";
    /**
     * 判断是否修改了字段的输入模式
     */
    public final static String INPUT_TYPE = "inputType";
    /**
     * 查询修改之前字段的数据类型
     */
    public final static String OLD_FIELD_TYPE = "oldFieldType";
    /**
     * 判断是否修改了字段的数据类型
     */
    public final static String FIELD_TYPE = "fieldType";
    /**
     * 判断修改字段的关联字段是否有变化
     */
    public final static String REF_INPUT_ATTR = "refInputAttr";
    /**
     * 判断修改字段的关联字段名字是否有变化
     */
    public final static String REF_INPUT_NAME = "refInputName";
    /**
     * 判断修改的display是否发生变化
     */
    public final static String DISPLAY = "display";
    /**
     * 查询关联关系修改之前的类型
     */
    public final static String RELATION_ATTR_TYPE = "relationAttrType";
    /**
     * 判断是否更改了枚举或关联的选项
     */
    public final static String REL_OBJ_ID = "relObjId";
    /**
     * 判断是否修改了字段是否绑定数据源
     */
    public final static String BIND_ATTR = "bindAttr";
    /**
     * 判断是否修改了公式数据
     */
    public final static String FORMULA_DATA = "formulaData";
    /**
     * 判断小数位是否发生变化
     */
    public final static String DIGIT_NUM = "digitNum";
    /**
     * 查询数值的数据格式，千分位，百分位等
     */
    public final static String FORMAT_TYPE = "formatType";
    /**
     * 修改之前的数据格式
     */
    public final static String OLD_FORMAT_TYPE = "oldFormatType";
    /**
     * 判断修改之后的枚举是否发生变化
     */
    public final static String ENUM_ID = "enumId";

    /**
     * 字段长度
     */
    public final static String FIELD_LENGTH = "fieldLength";
    /**
     * 复合主键后台分页查询默认一页展示内容
     */
    public final static int onceShowSubLineSize = 20;
    /**
     * 获取前台输入的公式列表
     */
    public final static String FORMULA_STR = "formulaStr";

    /**
     * 多维表单 多附件标识
     */

    public static final String MULTI_ATTACHMENT = "multiattachment";

    /**
     * Each of these five flow-template keys has a value identical to its field name, so the
     * literal and the constant can be used interchangeably when matching.
     */
    public final static String FLOW_TEMPLATE_EXT_SUBJECT = "FLOW_TEMPLATE_EXT_SUBJECT";
    public final static String FLOW_TEMPLATE_EXT_SUMMARY = "FLOW_TEMPLATE_EXT_SUMMARY";
    public final static String FLOW_TEMPLATE_EXT_PROCESS_MONITOR = "FLOW_TEMPLATE_EXT_PROCESS_MONITOR";
    public final static String FLOW_TEMPLATE_EXT_MONITOR_CAN_SEND_MSG = "FLOW_TEMPLATE_EXT_MONITOR_CAN_SEND_MSG";
    public final static String FLOW_TEMPLATE_EXT_AI_PROCESSING_CONDITION = "FLOW_TEMPLATE_EXT_AI_PROCESSING_CONDITION";

    /**
     * Rest
     * 表单字段值key
     */
    public static final String REST_FORM_FIELD_VALUE = "restFormFieldValue";

    /**
     * Rest 表单字段值 发生变化 对应字段SeeyonFormFormFieldChangeBean对象
     */
    public static final String REST_FORM_CHANGE_FIELD_INFO = "restFormChangeFieldInfo";
    /**
     * rest 表单基础信息
     */
    public static final String REST_FORM_FORM_INFO = "rest_form_form_info";

    /**
     * rest 表单和当前用户权限信息
     */
    public static final String REST_FORM_RIGHT_INFO = "REST_FORM_RIGHT_INFO";

    /**
     * rest 表单theme bean
     */
    public static final String REST_FORM_BEAN_INFO = "REST_FORM_BEAN_INFO";

    /**
     * rest 表单提取提交数据
     */
    public static final String REST_FORM_COMMIT_DATA = "REST_FORM_COMMIT_DATA";

    public static final String REST_SELECT_OPTION = "option";

    public static final String REST_ATTR_DATA = "attsdata";

    /**
     * "hasAssdoc" is camel case while nearby REST keys mix upper, lower and snake case; every key
     * must be matched exactly as written.
     */
    public static final String REST_HAS_ASSDOC = "hasAssdoc";

    /**
     * rest领导接口处理表单需提供字段信息
     */
    public static final String REST_FIELD_OPERATION = "rest_field_operation";

    /**
     * rest 表单默认id字段名称
     */
    public static final String REST_PARAM_KEY_ID = "__id";
    /**
     * rest 表单领导接口传递表单数据
     */
    public static final String REST_FORM_DATA = "rest_form_data";

    /**
     * rest 表单领导接口传递data字段值
     */
    public static final String REST_FORM_PARAM_KEY_DATA = "data";
    /**
     * rest 表单领导接口传递allowAdd，是否允许添加从表行信息字段
     */
    public static final String REST_FORM_PARAM_KEY_ALLOW_ADD = "allowAdd";
    /**
     * rest 表单领导接口传递allowDelete，是否允许删除从表行信息字段
     */
    public static final String REST_FORM_PARAM_KEY_ALLOW_DELETE = "allowDelete";
    /**
     * rest 表单领导接口传递master主表信息
     */
    public static final String REST_FORM_PARAM_KEY_MASTER = "master";
    /**
     * rest 表单领导接口传递children 从表信息
     */
    public static final String REST_FORM_PARAM_KEY_CHILDREN = "children";

    /**
     * rest 表单领导接口传递attachmentInputs 对应附件表字段信息
     */
    public static final String REST_FORM_PARAM_KEY_ATTR = "attachmentInputs";

    /**
     * rest 表单领导接口传递signatures 表单标准电子签章控件信息
     */
    public static final String REST_FORM_PARAM_KEY_SIGNATURES = "signatures";

    /**
     * rest H5端表单 是否有轻表单table
     */
    public static final String REST_HAS_LIGHT_FORM = "REST_HAS_LIGHT_FORM";
    /**
     * 是否是复制表单,true / false
     */
    public static final String FORM_DATA_IS_FROM_COPY="formDataIsFromCopy";

    /**
     * 表单设计临时ID是否使用新打开的
     */
    public static final String CHECK_RIGHT_DATA_ID="check_right_data_id";

    /**
     * 表单应用类型 文件夹
     */
    public static final String FORM_APP_TYPE_OF_FOLDER = "folder";

    /**
     * 表单应用类型 Excel类型
     */
    public static final String FORM_APP_TYPE_OF_REPORT = "report";

    /**
     * 判断是否重定向到流程流转页面
     */
    public final static String REDIRECT_FORM = "REDIRECT_FORM";

    public final static String BIZ_AUTH_MAP = "BIZ_AUTH_MAP";

    /**
     * With String.split on this comma, trailing empty pieces are dropped: "a,b," gives two
     * elements, "a" and "b". Use split(",", -1) if empty last items must be kept.
     */
    public final static String DOUHAO = ",";

    public final static String formBaseInfo = "formBaseInfo";

    public final static String views = "views";

    public final static String formInfo = "formInfo";

    public final static String tableInfo = "tableInfo";

    /**
     * formName and formInfo differ only after "form", so a startsWith("form") test matches both
     * plus formBaseInfo.
     */
    public final static String formName = "formName";

    /**
     * 用来判别模板上ART的版本号
     */
    public final static String cap4version = "4.0";

    public final static String fieldChangeTag = "fieldChangeTag";

    /**
     * The stored string is "needProduceValue", not the field's name, so any code matching on the
     * literal must use that value.
     */
    public final static String needProduceSn = "needProduceValue";

    public final static String modifyField = "modifyField";

    public static final String CLEARFIELD = "clearField";

    public static final String MODIFYFIELDPART = "modifyFieldPart";

    /**
     * DELETE_FIELD's "deleteField" and DELETE's "delete" are separate keys; a startsWith("delete")
     * test matches both.
     */
    public final static String DELETE_FIELD = "deleteField";

    public final static String HANDLE_TYPE = "handleType";

    public final static String DELETE = "delete";

    public final static String MODIFY = "modify";

    public final static String FROM = "from";

    /**
     * 该处添加的为新逻辑extend1字段存入的值
     */
    public final static String DESIGN = "design";

    public final static String MAINTENANCE = "maintenance";

    /**
     * equals against "true" is case sensitive, so "TRUE" fails it, while Boolean.parseBoolean
     * accepts any case.
     */
    public final static String TRUE = "true";

    /**
     * Same value as FIELD_NAME_PRE, so a string "field" cannot show which of the two it came from.
     */
    public final static String FIELD = "field";

    public final static String TABLE = "table";

    public final static String customCtrlFolder = "capCustomCtrls";

    public final static String customButtonFolder = "capCustomButtons";

    /**
     * Joined as base + importTag + zip, a base of "form" gives "form_imported.zip"; endsWith(zip)
     * is case sensitive and misses "FORM.ZIP".
     */
    public final static String importTag = "_imported";

    public final static String zip = ".zip";

    public final static String MSG = "msg";

    public final static String DETAILS = "details";

    public static final String DELETED_FIELD_LIST = "DELETED_FIELD_LIST";

    /**
     * CAP_ADVANCE and CAP_BASE share the "cap_" prefix, so edition checks must compare the whole
     * value.
     */
    public static final String CAP_ADVANCE = "cap_advance";

    // 基础版，区别于常规版
    public static final String CAP_BASE = "cap_base";

    /**
     * Read once at class initialization; later System.setProperty calls on java.io.tmpdir do not
     * change this field. Whether the path ends with a file separator depends on the platform, so
     * build child paths with File or Path instead of plain concatenation.
     */
    public static final String TEMPDIR = System.getProperty("java.io.tmpdir");

    //树形控件关联
    public static final String VALUE = "value";

    public static final String TEXT = "text";

    /**
     * "isFrom" differs from FROM's "from" only by prefix and case, so the two never compare equal.
     */
    public static final String isFrom = "isFrom";

    //是否计算所有公式的标识
    public static final String calcAll = "calcAll";

    /**
     * 非必传参数设置传递管理流程数据和管理流程参数的跟新
     */
    public static final String WAIT_SENT_OPEN = "waitSentOpen";

    /**
     * 栏目查询条件日志分类
     */
    public static final String CAPLOG_TYPEOWNER_CONFIG = "logConfig";
    /**
     * 栏目查询条件日志分类
     */
    public static final String CAPLOG_TYPEOWNER_RUNNING = "logRunning";

    //增加表单授权表字段
    public static final String FORM_AUTH_DELETE_FLAG = "FORM_AUTH_DELETE_FLAG";


    //业务组织机构平台常量
    public static final String BIZ_PLUGIN_ID = "formBiz";

    public static final String VJOIN = "SVjoin";

    /**
     * A plain string identifier; renaming it changes every lookup that matches this exact value.
     */
    public static final String FORMBIND_JOBBEANID = "cap4FormBindQuartzJob";

    //配置栏目业务数据源类型数组
    public static final String BIZ_CONFIG_SOURCE_TYPE_ARRAY = "BIZ_CONFIG_SOURCE_TYPE_ARRAY";

    //配置栏目业务数据源ID数组
    public static final String BIZ_CONFIG_SOURCE_ID_ARRAY = "BIZ_CONFIG_SOURCE_ID_ARRAY";

    //配置栏目业务数据源名称数组
    public static final String BIZ_CONFIG_MENU_NAME_ARRAY = "BIZ_CONFIG_MENU_NAME_ARRAY";

    //配置栏目业务数据源表单ID数组
    public static final String BIZ_CONFIG_FORM_ID_ARRAY = "BIZ_CONFIG_FORM_ID_ARRAY";

    //配置栏目业务数据源栏目类型数组
    public static final String BIZ_CONFIG_MENU_TYPE_ARRAY = "BIZ_CONFIG_MENU_TYPE_ARRAY";

    //配置栏目业务数据源栏目ID数组
    public static final String BIZ_CONFIG_MENU_ID_ARRAY = "BIZ_CONFIG_MENU_ID_ARRAY";

    //配置栏目业务数据源栏目图标数组
    public static final String BIZ_CONFIG_MENU_ICON_ARRAY = "BIZ_CONFIG_MENU_ICON_ARRAY";

    // 检查权限业务方法返回值
    public static final String BIZ_AUTHORITY_VALUE = "BIZ_AUTHORITY_VALUE";

    //栏目点击业务方法返回值
    public static final String BIZ_PAGE_VALUE = "BIZ_PAGE_VALUE";

    //业务发起栏目点击数据源
    public static final String BIZ_SOURCE_VALUE = "BIZ_SOURCE_VALUE";

    //插件ID优化url
    public static final String BIZ_MODIFY_PLUGIN_ID="formBizModify";

    /**
     * "invalidBusiness".contains("validBusiness") is true, so telling these two apart needs equals
     * or startsWith, not contains.
     */
    public static final String BIZ_VALID_KEY="validBusiness";
    public static final String BIZ_INVALID_KEY="invalidBusiness";
    public static final String BIZ_LICENSES="bizLicenses";

    /**
     * A camel-case key like WAIT_SENT_OPEN's "waitSentOpen"; the two share the "wait" prefix, so
     * match each by its full value.
     */
    public static final String WAIT_SEND_BY_BACK_OR_REPEAL = "waitSendByBackOrRepeal";
}
