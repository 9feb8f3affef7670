/*
 * Central holder of the string keys shared by the magic module: request parameter names, interface
 * method names, keys of argument and result maps, condition-field keys, the file charset and
 * suffixes, and names of returned objects. A key and the code that reads it stay in step only
 * while both use the same constant. Every member is a public static final String, so each value is
 * a compile-time constant that Java inlines into the classes using it. Changing a value therefore
 * needs those classes recompiled.
 */
package com.rentedex.cap4.magic.constants;

public class MagicPrivateConstants {

	/**
	 * Private so the class cannot be instantiated; it only carries static constants.
	 */
	private MagicPrivateConstants() {
	};

	// =============================传参参数名称===================================================================
	public static final String DATAMAGIC_ID = "dataMagicId";
	/**
	 * businessId and versionId are also the keys MagicReflectionRelationPO.getExportData writes
	 * for its own businessId and versionId fields.
	 */
	public static final String DATAMAGIC_BID = "businessId";
	public static final String DATAMAGIC_VERSION = "versionId";
	public static final String DATAMAGIC_METHOD_NAME = "methodName";
	public static final String DATAMAGIC_NEEDRENAME = "needRename";
	// ===============================接口方法名称================================
	public static final String RELATION_MTHOD_NAME1 = "getRelationDatas";
    public static final String RELATION_METHOD_OUTER_RELATION="outRelation";
    /**
     * Same string as the name of BusinessMethodType.OUTERTRGGER, so BusinessMethodType.valueOfName
     * with this constant returns that entry.
     */
    public static final String TRIGGER_METHOD_OUTER_TRIGGER="outTrigger";

	public static final String TRIGGER_METHOD_CREATE = "triggerCreate";
	public static final String TRIGGER_METHOD_UPDATE = "triggerUpdate";
	public static final String TRIGGER_METHOD_DISTRIBUTE = "triggerDistribute";
	public static final String TRIGGER_METHOD_FEEDBACK = "triggerFeedBack";
	/**
	 * Same string as the name of BusinessMethodType.QUERY, so valueOfName resolves it to QUERY.
	 */
	public static final String TRIGGER_METHOD_QUERY = "query";

	// ==============================uc组件接口参数=============================================
	public static final String METHOD_ARGS_PAGE = "page";
	public static final String METHOD_ARGS_PAGESIZE = "pageSize";
	public static final String METHOD_ARGS_SELECTEDMASTERDATAID="selectedToMasterDataId";

	/**
	 * Charset name in the form accepted by java.nio.charset.Charset.forName and
	 * String.getBytes(String).
	 */
	public static final String FILE_DEFAULT_CHARSET = "UTF-8";
	public static final String FILE_SUFFIX_TYPE_JSON = "json";
	public static final String FILE_SUFFIX_TYPE_TXT = "txt";

	/**
	 * Keys of one relation condition entry; METHOD_RELATION_CONDITION_NAME holds the same string
	 * fieldName as METHOD_ARGS_FIELDNAME, so either constant addresses the same map entry.
	 */
	public static final String METHOD_RELATION_CONDITION_TABLENAME = "aliasTableName";
	public static final String METHOD_RELATION_CONDITION_ROWOPERATION = "rowOperation";
	public static final String METHOD_RELATION_CONDITION_NAME = "fieldName";
	public static final String METHOD_RELATION_CONDITION_RIGHT = "rightChar";
	public static final String METHOD_RELATION_CONDITION_LEFTCHAR = "leftChar";
	public static final String METHOD_RELATION_CONDITION_OPERATION = "operation";
	public static final String METHOD_RELATION_CONDITION_VALUE = "fieldValue";

	public static final String METHOD_ARGS_TOTAL = "total";
	public static final String METHOD_ARGS_DATA = "data";
	public static final String METHOD_ARGS_VALUE = "value";
	public static final String METHOD_ARGS_SHOWVALUE = "showValue";
	public static final String METHOD_ARGS_SHOWVALUE2 = "showValue2";
	public static final String METHOD_ARGS_TARGETTYPE = "targetFormType";
	public static final String METHOD_ARGS_TARGETID = "targetFormId";
	public static final String METHOD_ARGS_SUBDATAID = "subDataId";
	public static final String METHOD_ARGS_DISPLAY = "display";
	public static final String METHOD_ARGS_ISATTACH = "isAttach";
	public static final String METHOD_ARGS_ENUMS = "enums";
	public static final String METHOD_ARGS_FIELDNAME = "fieldName";
	public static final String METHOD_ARGS_ATTACHMENTS = "attachments";
	public static final String METHOD_ARGS_ID = "id";
	public static final String METHOD_ARGS_CONDITION = "condition";
	public static final String METHOD_ARGS_MASTERDATA = "masterData";
	public static final String METHOD_ARGS_SUBTABLEDATALIST = "subTableDataList";
	public static final String METHOD_ARGS_CREATEUSERID = "createUserId";
	public static final String METHOD_ARGS_FORMDATA = "formData";
	public static final String METHOD_ARGS_DATAID = "dataId";
	public static final String METHOD_ARGS_RESULTFIELDS = "resultFields";
	public static final String METHOD_ARGS_TEMPLATE = "template";
	/**
	 * Same string dataRight as COMMON_IDENTIFIER_DATARIGHT; the two constants are independent, so
	 * editing one value leaves the other unchanged and the two keys would no longer match.
	 */
	public static final String METHOD_ARGS_DATARIGHT = "dataRight";
	public static final String METHOD_ARGS_FORMDATAID = "fromDataId";
	public static final String METHOD_ARGS_SOURCEDATAID = "sourceDataId";
	public static final String METHOD_ARGS_REMINDUSER = "remindUser";
	public static final String METHOD_ARGS_NEWLINE = "newline";
	public static final String METHOD_ARGS_CONFIGITEM = "configItem";


	// ===================uc 接口统一返回值参数==========================
	public static final String METHOD_RESULT_SUCCESS = "success";
	public static final String METHOD_RESULT_MSG = "msg";

	public static final String COMMON_IDENTIFIER_RESULTKEY="resultKey";
	public static final String COMMON_IDENTIFIER_FILLBACK="fillback";
	public static final String COMMON_IDENTIFIER_DATARIGHT="dataRight";
	public static final String COMMON_IDENTIFIER_FIELDLIMIT="fieldLimit";

	public static final String COMMON_IDENTIFIER_TEMPLATELIST="templates";
	public static final String COMMON_IDENTIFIER_FORMTABLENAME="tableName";
	public static final String COMMON_IDENTIFIER_OTHERSET="otherSet";
	public static final String COMMON_IDENTIFIER_ARGSMAPPING="argsMapping";
	public static final String COMMON_IDENTIFIER_RESULTMAPPING="resultMapping";
	public static final String COMMON_IDENTIFIER_FORMULAFIELDS="allFormulaFields";
	/**
	 * Uses an underscore form, unlike the camel-case keys around it; it must be matched exactly as
	 * written.
	 */
	public static final String COMMON_IDENTIFIER_FEEDBACK_ID="feedback_id";

	// 返回对象名称
	public static final String RENTEDEX_RETURNOBJ_NAME_OUTSERVICE_CREATE1="OutServiceTriggerResult";
	
	public static final String RENTEDEX_RETURNOBJ_NAME_CREATE1="CreateResultData";
	public static final String RENTEDEX_RETURNOBJ_NAME_UPDATE1="UpdateResultData";
	public static final String RENTEDEX_RETURNOBJ_NAME_RELATION1="DataPageList";
	public static final String RENTEDEX_RETURNOBJ_NAME_RELATION2="PageDataItem";
	public static final String RENTEDEX_RETURNOBJ_NAME_FEEDBACK1="FeedBackResultData";
	public static final String RENTEDEX_RETURNOBJ_NAME_FEEDBACK2="FieldValueData";
}
