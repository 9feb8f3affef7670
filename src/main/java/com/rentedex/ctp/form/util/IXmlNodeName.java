/*
 * Holds shared string constants: capitalised names such as Table, Field and View, lower-case keys
 * and values such as add and readonly, and XML Schema type names such as xsd:string. The class has
 * no methods or state. Every member is a public static final String set from a literal. The
 * compiler therefore copies each value into the classes that read it, so a changed value reaches
 * them only after they are recompiled. Several constants share one value, and many pairs differ
 * only in letter case, which String.equals treats as different text.
 */
package com.rentedex.ctp.form.util;

/**
 * Members are read through the class name, as in IXmlNodeName.Table; because each is a
 * compile-time constant, it can also serve as a case label in a switch on a String.
 */
public class IXmlNodeName {

	/**
	 * The value repeats the field name letter for letter, so text with any other spelling will not
	 * equal it.
	 */
	public static final String RentedexFomDefine = "RentedexFomDefine";

	public static final String Define = "Define";
	public final static String Bind = "Bind";
	public final static String Trigger = "Trigger";

	/**
	 * Names from here to ComboEdit have values identical to their field names, so the name seen in
	 * code is the exact text compared.
	 */
	public static final String DataDefine = "DataDefine";
	public final static String Provider = "Provider";
	public final static String TableList = "TableList";
	public final static String Table = "Table";
	public final static String Field = "Field";
	public final static String ConditionField = "ConditionField";
	public final static String FieldList = "FieldList";
	public final static String IndexList = "IndexList";
	public final static String Index = "Index";
	public final static String Select = "Select";
	public final static String ComboEdit = "ComboEdit";

	public final static String Formula = "Formula";
	public final static String Operation = "Operation";
	/**
	 * Function holds "Function", while calc_Function below holds "function"; equals tells them
	 * apart but equalsIgnoreCase would not.
	 */
	public final static String Function = "Function";

	public final static String ViewBind = "ViewBind";
	public final static String OnInit = "OnInit";
	public final static String Value = "Value";
	public final static String Display = "Display";
	/**
	 * Unlike its capitalised neighbours, this value starts with a lower-case letter, as do
	 * formulaId and relationId below.
	 */
	public final static String mappingField = "mappingField";
	public final static String FieldInput = "FieldInput";
	public final static String Calculate = "Calculate";
	public final static String formulaId = "formulaId";
	public final static String relationId = "relationId";
	/**
	 * The value is spelled exactly as the field name, Cacl and Opertion included, and text must
	 * use that same spelling to match.
	 */
	public final static String Cacl_Opertion = "Cacl_Opertion";
	/**
	 * The field name is not its value: reading calc_Function yields "function", all lower case.
	 */
	public final static String calc_Function = "function";

	public static final String BeforeSubmit = "BeforeSubmit";
	public static final String AfterSubmit = "AfterSubmit";
	/**
	 * SlaveTable here and slaveTable further down are separate constants whose values differ only
	 * in the first letter.
	 */
	public static final String SlaveTable = "SlaveTable";
	public static final String Submit = "Submit";

	public static final String DataSource = "DataSource";
	public static final String ViewList = "ViewList";
	public static final String Schema = "Schema";
	public static final String OperationList = "OperationList";
	public static final String View = "View";
	public static final String FormList = "FormList";
	public static final String Form = "Form";
	public static final String Input = "Input";
	
	public static final String img = "img";

	public final static String Com = "Com";

	public final static String FieldInputList = "FieldInputList";
	public final static String Enum = "Enum";
	/**
	 * enumid is all lower case, while enumId further down has a capital I, so the two strings are
	 * not equal.
	 */
	public final static String enumid = "enumid";

	public final static String FormatEnum = "FormatEnum";
	public final static String formatEnumid = "formatEnumid";

	public final static String isFinalChild = "isFinalChild";

	public final static String FormState = "FormState";
	public final static String State = "State";

	/**
	 * The query and report names come in list and item pairs, such as QueryList with Query and
	 * ReportList with Report; EventList with Event and ActionList with Action follow the same
	 * form.
	 */
	public static final String QueryBaseConfigList = "QueryBaseConfigList";
	public static final String QueryBaseConfig = "QueryBaseConfig";
	public static final String QueryFilterList = "QueryFilterList";
	public static final String QueryList = "QueryList";
	public static final String ReportList = "ReportList";
	public static final String Query = "Query";
	public static final String Report = "Report";
	
	public static final String FormAppAuthList = "FormAppAuthList";
	public static final String FormAppAuth = "FormAppAuth";
		
	public static final String LogFieldList="LogFieldList";
	public static final String LogField="LogField";

	public static final String ConfigList = "ConfigList";
	public static final String Config = "Config";
	public static final String EntityList = "EntityList";
	public static final String Entity = "Entity";

	public static final String Template = "Template";
	public static final String MappingList = "MappingList";
	public static final String Mapping = "Mapping";
	public static final String RelatedForm = "RelatedForm";
	public static final String CalculateList = "CalculateList";

	public static final String ConditionList = "ConditionList";
	public static final String Condition = "Condition";
	public static final String ActionList = "ActionList";
	public static final String Action = "Action";
	public static final String UniqueFieldList = "UniqueFieldList";
	/**
	 * UniqueFieldLists differs from UniqueFieldList only by the trailing s, so using one for the
	 * other still compiles but selects a different name.
	 */
	public static final String UniqueFieldLists = "UniqueFieldLists";
	public static final String UniqueField = "UniqueField";
	public static final String RelationConditionList = "RelationConditionList";
	public static final String RelationCondition = "RelationCondition";
	public static final String ReturnWriteConfig = "ReturnWriteConfig";
	
	public static final String EventList = "EventList";
	public static final String Event = "Event";
	public static final String Task = "Task";
	public static final String Param = "Param";
	public static final String Prop = "Prop";
	/**
	 * Colum, like DataColum and ReportColum below, ends without an n in both field name and value.
	 */
	public static final String Colum = "Colum";
	
	public static final String MainOperation = "MainOperation";
	public static final String ConditionOperationList = "ConditionOperationList";
	public static final String Operations = "Operations";
	public static final String CheckRuleList = "CheckRuleList";
	public static final String CheckRule = "CheckRule";
	public static final String barcode = "barcode";
	
	public static final String Attachment="Attachment";
	public static final String SubReference = "SubReference";
	public static final String FileUrl = "FileUrl";
	
	public static final String templateAuth="templateAuth";
	
	public static final String Relations="Relations";
	public static final String Relation="Relation";
	
	public static final String OnceShowSubLineSize = "OnceShowSubLineSize";
	public static final String RelationForceDelete = "RelationForceDelete";
	
	public static final String CustomControl="CustomControl";
	/**
	 * The field name is capitalised, but the value is "imgUrl". ClickUrl, WindowHeight and
	 * WindowWidth follow the same pattern, and img above is a separate value.
	 */
	public static final String ImgUrl="imgUrl";	
	public static final String ClickUrl="clickUrl";
	public static final String WindowHeight="windowHeight";
	public static final String WindowWidth="windowWidth";
	
	public static final String RowCondition = "RowCondition";
	public static final String  Filter = "Filter";
	public static final String  Operator = "Operator";
	public static final String DataColum = "DataColum";
	public static final String DataField = "DataField";
	public static final String UserConditionList="UserConditionList";
	public static final String UserCondition="UserCondition";
	
	/**
	 * The lower-case counterpart of SlaveTable; choose between them by the exact case the text
	 * uses.
	 */
	public static final String slaveTable="slaveTable";
	public static final String QuerySource="QuerySource";
	public static final String ShowDataList="ShowDataList";
	public static final String CustomQueryList="CustomQueryList";
	public static final String CustomReportList="CustomReportList";
	public static final String SumDataList="SumDataList";
	public static final String OrderBy="OrderBy";
	public static final String ViewModule="ViewModule";
	
	public static final String  ShowDetail = "ShowDetail";
	
	public static final String OperationAuthList="OperationAuthList";
	public static final String OperationAuth="OperationAuth";
	public static final String Description="Description";
	public static final String UserFieldList = "UserFieldList";
	public static final String UserField = "UserField";
	
	
	public final static String inputType="inputType";
	public final static String enumId="enumId";
	public final static String valueType="valueType";//值类型，输入或输入的结果
	public final static String enumLevel="enumLevel";
	public final static String finalChecked="finalChecked";
	public final static String hasMoreLevel="hasMoreLevel";
	public final static String imageEnumFormat="imageEnumFormat";
	public final static String gridCustomIdRandom="gridCustomIdRandom";
	
	public static final String ParaNameConvert="ParaNameConvert";
	public static final String LinkReportList="LinkReportList";
	
	public static final String ReportName= "ReportName";
	/**
	 * Name holds "Name" with a capital N, while name below holds "name"; they are different
	 * strings.
	 */
	public static final String Name= "Name";
	public static final String Head = "Head";
	public static final String ReportColum = "ReportColum";
	public static final String ReportHead = "ReportHead";
	public static final String ReportChartList= "ReportChartList";
	public static final String ReportChart= "ReportChart";
	
	/**
	 * The value "id" is also held by taskId and EXPORT_SERIAL_NUMBER_ID. Equal string literals are
	 * interned, so all three refer to one String object and match the same text.
	 */
	public static final String id="id";
	/**
	 * The value "name" is also held by EXPORT_SERIAL_NUMBER_NAME and EXPORT_RESOURCE_NAME.
	 */
	public static final String name="name";
	public static final String taskVersion="taskVersion";
	public static final String isOutTask="isOutTask";
	public static final String formTriggerId="formTriggerId";
	
	public static final String display="display";
	public static final String fieldtype="fieldtype";
	public static final String fieldlength="fieldlength";
	public static final String is_null="is_null";
	/**
	 * isPrimary further down holds the same value "is_primary", so the two constants can be used
	 * in each other's place in comparisons.
	 */
	public static final String is_primary="is_primary";
	public static final String classname="classname";
	
	public static final String selectType="selectType";
	public static final String relationConditionId="relationConditionId";
	
	public static final String tabletype="tabletype";
	public static final String onwertable="onwertable";
	public static final String onwerfield="onwerfield";
	public static final String fieldList="fieldList";
	
	/**
	 * inputtype is all lower case, while inputType above has a capital T, so they are distinct
	 * values.
	 */
	public static final String inputtype="inputtype";
	/**
	 * The value is "enmu", in the same letter order as the field name.
	 */
	public static final String enmu="enmu";
	/**
	 * The value "type" is also held by EXPORT_RESOURCE_TYPE.
	 */
	public static final String type="type";
	public static final String externalType="externalType";
    public static final String relviewid="relviewid";
    
    public static final String displayType="displayType";
	public static final String providerclass="providerclass";
	public static final String userForm="userForm";
	public static final String schemafile="schemafile";
	public static final String databindfile="databindfile";

	public static final String valid="valid";
	/**
	 * defualtInputfile keeps this letter order in both field name and value.
	 */
	public static final String defualtInputfile="defualtInputfile";
	public static final String in="in";
	public static final String out="out";
	
	public static final String parentId = "parentId";
	
	public static final String defaultAuth="defaultAuth";
	/**
	 * delete has the same value as C_sVluae_delete.
	 */
	public static final String delete="delete";
	/**
	 * The field name is camel case but the value "phoneviewid" is all lower case, so text spelled
	 * phoneViewId will not equal it.
	 */
	public static final String phoneViewId = "phoneviewid";
	public static final String size = "size";
	
	// 新增权限
	public static final String creator="creator";
	public static final String createTime = "createTime";
	public static final String modifyTime = "modifyTime";
	/**
	 * The allow-prefixed values, together with allowadd and allowdelete further down, are lower
	 * case throughout, for example "allowmodifyref".
	 */
	public static final String allowprint="allowprint";
	public static final String allowtransmit = "allowtransmit";
	public static final String allowmodify = "allowmodify";
	public static final String allowmodifyref = "allowmodifyref";
	public static final String allowlock = "allowlock";
	public static final String allowexport = "allowexport";
	public static final String allowquery = "allowquery";
	public static final String allowstat = "allowstat";
	public static final String allowlog = "allowlog";
	
	public static final String modifyShowDeal = "modifyShowDeal";
	public static final String filename = "filename";
	public static final String access="access";
	public static final String isInitNull="isInitNull";
	public static final String key="key";
	/**
	 * The value "value" is also held by EXPORT_RESOURCE_VALUE.
	 */
	public static final String value="value";
	/**
	 * calculate, operation and state below each have a capitalised twin earlier in the class
	 * (Calculate, Operation, State), and the two members of each pair are not equal.
	 */
	public static final String calculate="calculate";
	public static final String operation="operation";
	public static final String advanceAuthType="advanceAuthType";
	public static final String allowadd="allowadd";
	public static final String allowdelete="allowdelete";
	
	public static final String state="state";
	/**
	 * tablename here and tableName further down differ in the case of one letter; fieldname and
	 * fieldName follow the same pattern.
	 */
	public static final String tablename="tablename";
	public static final String fieldname="fieldname";
	public static final String bindname="bindname";
	/**视图文件**/
	public static final String viewfile="viewfile";
	/**视图类型 **/
	public static final String viewtype="viewtype";
	/**嵌入式url**/
	public static final String url="url";
	public static final String src="src";
	
	/**格式化**/
	public static final String formatType="formattype";
	/**是否唯一**/
	public static final String uniquetype="uniquetype";
	
	/**显示格式**/
	public static final String displayFormat="displayformat";
	/**
	 * 序列号相关配置
	 * **/
	public static final String withholding="withholding";
	
	public static final String eventId="eventId";
	public static final String modeType = "modeType";
	
	public static final String frequency="frequency";
	public static final String remindTime="remindTime";
	/**
	 * formId here and FormId further down are two fields holding the same value, "formId".
	 */
	public static final String formId="formId";
	public static final String formShortName="formShortName";
	/**
	 * content and Content on the next line differ only in the first letter.
	 */
	public static final String content="content";
	public static final String Content="Content";
	
	public final static String sourceField="sourceField";
	public final static String destField="destField";
	public final static String shortName="shortName";
	public final static String fieldName="fieldName";
	public final static String status="status";
	public final static String sourceType="sourceType";
	public final static String time="time";
	public final static String dayType="dayType";
	public final static String entityType="entityType";
	
	/**
	 * Although the field is named taskId, its value is "id", the same as the id constant.
	 */
	public final static String taskId="id";
	/**
	 * The value drops the task prefix of the field name and reads "errorToStop".
	 */
	public final static String taskErrorToStop="errorToStop";
	
	public final static String showName="showName";
	public final static String notAllowNull="notAllowNull";
	public final static String scanCodeInput="scanCodeInput";
	public final static String forceCheck="forceCheck";
	public final static String advanceCheckRule="advanceCheckRule";
	public final static String refInputName="refInputName";
	public final static String refInputType="refInputType";
	public final static String refParams="refParams";
	public final static String refInputAtt="refInputAtt"; //1表示从手机插入接口移动过来的数据
	public final static String isDisplayRelated="isDisplayRelated";//表单关联--是否显示关联表单数据
	public final static String isDisplayBaseForm="isDisplayBaseForm";//表单关联--是否显示基础表单数据
	
	public static final String sys = "sys";
	public static final String paramname	="paramname";
	
	public static final String title = "title";
	public static final String tableName = "tableName";
	public static final String masterTable = "masterTable";
	public static final String linkfield = "linkfield";
	public static final String showcondition = "showcondition";
	/**
	 * getrusult is spelled this way in both field name and value.
	 */
	public static final String getrusult = "getrusult";
	
	public static final String description = "description";
	public static final String rootmenu = "rootmenu";
	
	public static final String calctype = "calctype";
	public static final String transfer = "transfer";
	public static final String acrossreport = "acrossreport";
	public static final String category = "category";
	
	/**
	 * DeeTask differs from the value of C_sVluae_deetask only in letter case.
	 */
	public final static String DeeTask="DeeTask";
	public final static String refResult="refResult";
	public final static String checked="checked";
	
	public static final String TaskParamList="TaskParamList";
	public static final String TaskFieldList="TaskFieldList";
	
	public static final String TaskTableNameList = "TaskTableNameList";
	public static final String TaskTableName = "TaskTableName";
	public static final String TaskParam = "TaskParam";
	public static final String TaskField = "TaskField";
	
	public final static String formAppId ="formAppId";
	public final static String refFieldDisplay ="refFieldDisplay";
	public final static String toRelFormField ="toRelFormField";
	public final static String isMasterField ="isMasterField";
	public final static String toRelMasterField ="toRelMasterField";
	public final static String realValue ="realValue";//实际数据值（收文登记:填写编号前的值）
	public final static String orderNo="orderNo";
	
	/**
	 * A second name for the value of is_primary.
	 */
	public final static String isPrimary="is_primary";
	
	public final static String listType="listType";
	public final static String listRefField="listRefField";
	
	public final static String treeResult="treeResult";
	public final static String treeId="treeId";
	public final static String treeName="treeName";
	public final static String treePid="treePid";
	public final static String isLoad="isLoad";
	
	/** 元数据 **/
	public static final String C_sVluae_seeyonform = "seeyonform";

	/**
	 * The C_sVluae_ group holds values rather than names. Apart from the prefixed type names
	 * further down, each of its values is a lower-case word.
	 */
	public static final String C_sVluae_user = "user";

	public static final String C_sVluae_add = "add";

	public static final String C_sVluae_delete = "delete";

	public static final String C_sVluae_readonly = "readonly";

	public static final String C_sVluae_update = "update";

	public static final String C_sVluae_systemvalue = "systemvalue";

	public static final String C_sVluae_extend = "extend";

	public static final String C_sVluae_lable = "lable";

	public static final String C_sVluae_text = "text";

	/**
	 * C_sVluae_checkBox holds "checkbox", while C_sVluae_checkbox further down holds
	 * "xsd:checkbox". The two field names differ only in the case of B, so a slip between them
	 * compiles but compares against other text.
	 */
	public static final String C_sVluae_checkBox = "checkbox";

	public static final String C_sVluae_textArea = "textarea";

	public static final String C_sVluae_radio = "radio";

	public static final String C_sVluae_select = "select";

	public static final String C_sVluae_relation = "relation";

	public static final String C_sVluae_deetask = "deetask";

	public static final String C_sVluae_comboedit = "comboedit";

	public static final String C_sVluae_handwrite = "handwrite";

	public static final String C_sVluae_outwrite = "outwrite";

	/**
	 * The value uses a hyphen where the field name has an underscore.
	 */
	public static final String C_sVluae_externalwrite_ahead = "externalwrite-ahead";

	public static final String C_sVluae_hide = "hide";

	public static final String C_sVluae_browse = "browse";

	public static final String C_sVluae_edit = "edit";

	public static final String C_sVluae_submit = "submit";

	public static final String C_sVluae_rollback = "rollback";
	
	public static final String C_sVluae_html = "html";

	public static final String C_sVluae_wml = "wml";
	
	public static final String C_sVluae_xml = "xml";

	/**
	 * From here through C_sVluae_checkbox, each value carries a prefix such as xsd: or my: as part
	 * of the string, so text written with another prefix, or none, will not equal it. xsd:string,
	 * xsd:integer, xsd:date, xsd:time, xsd:dateTime and xsd:base64Binary are XML Schema built-in
	 * type names.
	 */
	public static final String C_sVluae_string = "xsd:string";

	/**
	 * This value uses the my: prefix rather than xsd:, and requiredString is not an XML Schema
	 * built-in type.
	 */
	public static final String C_sVluae_requiredString = "my:requiredString";

	public static final String C_sVluae_integer = "xsd:integer";

	public static final String C_sVluae_date = "xsd:date";

	public static final String C_sVluae_time = "xsd:time";

	public static final String C_sVluae_datetime = "xsd:dateTime";

	public static final String C_sVluae_base64Binary = "xsd:base64Binary";

	public static final String C_sVluae_group = "xsd:group";

	public static final String C_sVluae_checkbox = "xsd:checkbox";

	public static final String C_sVluae_app = "app";

	public static final String C_sVluae_form = "form";

	public static final String C_sVluae_system = "system";

	

	/** 流程模板 **/

	public static final String NodeName_FlowTempletList = "FlowTempletList";

	public static final String NodeName_FlowTemplet = "FlowTemplet";
	
	public static final String myFields="myFields";
	/**
	 * complexType, sequence and element match the spelling of XML Schema element names, and ref
	 * matches that of its reference attribute.
	 */
	public static final String complexType="complexType";
	public static final String sequence="sequence";
	public static final String element="element";
	public static final String ref="ref";
	public static final String param="param";
	
	//以下为扩展字段权限XML属性
	public static final String newRight = "newRight";
	public static final String modifyRight="modifyRight";
	public static final String flowState="flowState";

	public static final String ShowFieldList="ShowFieldList";
	public static final String OrderByList="OrderByList";
	public static final String SearchFieldList="SearchFieldList";
	
	public static final String AuthList = "AuthList";
	public static final String FormBindAuth = "FormBindAuth";
	public static final String FormCode = "FormCode";
	public static final String FormBindAuthList = "FormBindAuthList";
	public static final String SystemCondition = "SystemCondition";
	
	/**
	 * The field names in this group carry the EXPORT_ prefix, but the values do not; EXPORT_ROOT
	 * is just "root".
	 */
	public static final String EXPORT_ROOT = "root";
	public static final String EXPORT_ENUM = "enum";
	public static final String EXPORT_ENUM_LIST = "enumList";
	public static final String EXPORT_ENUM_NAME = "enumname";
	public static final String EXPORT_ENUM_TYPE = "enumtype";
	/**
	 * sortnumber and sort on the next line are separate keys, and Sort at the end of the class
	 * also holds "sort".
	 */
	public static final String EXPORT_ENUM_SORT_NUMBER = "sortnumber";
	public static final String EXPORT_ENUM_SORT = "sort";
	public static final String EXPORT_ENUM_LEVEL = "level";
	public static final String EXPORT_ENUM_VALUE = "enumvalue";
	public static final String EXPORT_ENUM_SHOWVALUE = "enumvalue";
	
	public static final String EXPORT_START = "start";	
	public static final String EXPORT_CATEGORY_NAME = "categoryName";
	/**
	 * The field name and value differ: EXPORT_XSN_NAME holds "attName".
	 */
	public static final String EXPORT_XSN_NAME = "attName";
	
	/**
	 * The serial number keys start with "flowid", which does not repeat the field name.
	 */
	public static final String EXPORT_SERIAL_NUMBER = "flowid";
	public static final String EXPORT_SERIAL_NUMBER_ID = "id";
	public static final String EXPORT_SERIAL_NUMBER_NAME = "name";
	public static final String EXPORT_SERIAL_NUMBER_DIGIT = "digit";
	public static final String EXPORT_SERIAL_NUMBER_PREFIX = "prefix";
	public static final String EXPORT_SERIAL_NUMBER_SUFFIX = "suffix";
	public static final String EXPORT_SERIAL_NUMBER_TIMEDATE = "timedate";
	/**
	 * texttimebehond is spelled this way, so text that is read back must use the same spelling.
	 */
	public static final String EXPORT_SERIAL_NUMBER_TEXTTIMEBEHOND = "texttimebehond";
	public static final String EXPORT_SERIAL_NUMBER_RULERESET = "rulereset";
	public static final String EXPORT_SERIAL_NUMBER_TEXTTIMEFONT = "texttimefont";
	public static final String EXPORT_SERIAL_NUMBER_MINVALUE = "minvalue";
	
	public static final String EXPORT_RESOURCE = "resource";
	public static final String EXPORT_RESOURCE_TYPE = "type";
	public static final String EXPORT_RESOURCE_NAME = "name";
	public static final String EXPORT_RESOURCE_VALUE = "value";
	public static final String EXPORT_RESOURCE_FILENAME = "fileName";
	
	//表单样式相关
	public static final String FORM_STYLE_STYLE = "STYLE";
	/**
	 * The form style values are upper case, unlike the rest of the class; for example,
	 * FORM_STYLE_STYLE holds "STYLE".
	 */
	public static final String FORM_STYLE_FORM_STYLE = "FORMSTYLE";
	public static final String FORM_STYLE_VALUE = "VALUE";
	public static final String FORM_STYLE_TABLE_STYLES = "TABLESTYLES";
	public static final String FORM_STYLE_TABLE_STYLE = "TABLESTYLE";
	public static final String FORM_STYLE_FIELD_STYLES = "FIELDSTYLES";
	public static final String FORM_STYLE_FIELD_STYLE = "FIELDSTYLE";
	public static final String FORM_STYLE_FIELD_VALUE_STYLE = "FIELDVALUESTYLE";
  

    /**
     * PhoneView holds "PhoneView" and is not equal to phoneViewId, whose value is "phoneviewid".
     */
    public static final String PhoneView = "PhoneView";
    
    public static final String queryId = "queryId";
    
    public static final String IndicatorList = "IndicatorList";
    public static final String Indicator = "Indicator";
    public static final String showTitle = "showTitle";
    
    public static final String MobileConfigList = "MobileConfigList";
    public static final String  MobileConfig = "MobileConfig";
    
    public static final String ImageId = "imageId";
    public static final String IsCustom = "isCustom";
    
    public static final String MenuList = "MenuList";
    public static final String Dashboard = "Dashboard";
    public static final String Menu = "Menu";
    
    public static final String MenuId = "menuId";
    public static final String FormQueryId = "formQueryId";
    public static final String BizConfigId = "bizConfigId";
    public static final String MenuSourceType = "menuSourceType";
    
    
    /**
     * The field names are capitalised, but the values sectionList and section start with a
     * lower-case letter.
     */
    public static final String SectionList ="sectionList";
    public static final String Section = "section";

    public static final String ClassType = "classType";
    public static final String ShowType = "showType";
    public static final String SourceId = "sourceId";
    /**
     * Holds the same value as formId above.
     */
    public static final String FormId = "formId";
    /**
     * IndicatorColor holds just "color", not its field name.
     */
    public static final String IndicatorColor = "color";
    public static final String Through = "through";
    public static final String CustomImg = "customImg";
    //指标链接相关信息
    public static final String LinkId = "linkId";
    public static final String LinkType = "linkType";
    
    //二级指标相关信息
    public static final String SubIndicatorList = "subIndicatorList";
    public static final String SubIndicator = "subIndicator";
    /**
     * ShwoFieldList keeps this spelling as its field name. It holds "showFieldList", which differs
     * from the value of ShowFieldList only in the first letter.
     */
    public static final String ShwoFieldList="showFieldList";
    public static final String ShowField="showField";
    
    //统计图表相关信息
    public static final String GraphType="graphType";
    public static final String GraphId="graphId";
    
    //更多配置
    public static final String HasMore="hasMore";
    /**
     * Sort holds the same value as EXPORT_ENUM_SORT.
     */
    public static final String Sort = "sort";
    /**
     * As with HasMore and Sort, the value is the field name with a lower-case first letter.
     */
    public static final String Rows = "rows";

	
}
