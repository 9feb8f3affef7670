/*
 * Holds the shared string names used by application and single-form export and import: folder and
 * file names inside the export package, attribute keys of exported objects, and the keys under
 * which redirect data is returned. Every constant except TEMP_DIR is a compile-time String
 * constant, so Java inlines its value into the classes that use it, and changing one requires
 * recompiling those classes. TEMP_DIR is read once, when the class is first initialized. Some
 * names share a value, so code that switches on or compares these strings cannot tell those pairs
 * apart.
 */
package com.rentedex.cap4.form.modules.importandexport;

/**
 * 应用导出参数常量
 */
public class BusinessExportConstant {
	/**
	 * Same value as TYPE below, so the export type and an object's type attribute use the
	 * identical key "type".
	 */
	public static final String EXPORT_TYPE = "type";//导出类型(用于标识是来源于应用导出还是单表导出)
	public static final String BIZCONFIG = "bizconfig";//应用导出文件夹下的bizconfig目录名称
	public static final String BIZMAP = "bizmap";//应用导出文件夹下bizmap目录名称
	public static final String FORMS = "forms";//应用导出文件夹下的forms目录名称
	public static final String ENUMS = "enums";//应用导出文件夹下的enums目录名称
	public static final String ATTACHMENT_MAPPING = "attachmentMapping";//应用导出文件夹下的attachmentMapping目录名称
	public static final String SERIALNUMBERS = "serialnumbers";//应用导出文件夹下的serialnumbers目录名称
	public static final String ATTACHMENT_PATH = "attachment";//应用导出文件夹下的attachment目录名称
	public static final String VIEWS_PATH = "views";//应用导出文件夹下的views目录名称
	public static final String BACKGROUND_PATH="background";//应用导出文件夹下的background目录名称
	public static final String ID = "id";//应用对象的id属性
	public static final String NAME = "name";//应用对象的name属性
	public static final String CATEGORY_NAME = "categoryName";//应用对象的categoryName属性
	public static final String CATEGORY_ID = "categoryId";//应用对象的categoryId属性
	public static final String FORM_TYPE = "formType";//应用对象的formType属性
	public static final String FIELD_INFO = "fieldInfo";//应用对象的fieldInfo属性
	public static final String VIEW_INFO = "viewInfo";//应用对象的viewInfo属性
	public static final String TABLE_LIST = "tableList";//应用对象的tableList属性
	public static final String FORMULA_INFO = "formulaInfo";//应用对象的formulaInfo属性
	public static final String CONDITION_INFO = "conditionInfo";//应用对象的conditionInfo属性
	public static final String CUSTOM_FUNCTION = "customFunction";
	public static final String CAPPACKAGEINFOFILENAME = "cappackageinfo.json";//应用导出包信息文件名
	public static final String PACKAGEPASSWORD = "<package-password>";//应用导出包密码

	public static final String FRONTFORMMAIN = "front_formmain";//应用对象的Front_formmain属性

	public static final String FORMSONS = "formsons";//应用对象的formsons属性
	public static final String TABLENAME = "tableName";//应用对象的tableName属性
	public static final String DISPLAY = "display";//应用对象的display属性
	public static final String TABLETYPE = "tableType";//应用对象的tableType属性
	public static final String OWNERTABLE = "ownerTable";//应用对象的ownerTable属性
	public static final String OWNERFIELD = "onwerField";//应用对象的onwerField属性
	public static final String FRONTTABLENAME = "frontTableName";//应用对象的frontTableName属性

	/**
	 * Same value as FIELD_INFO, so either constant reads or writes the same entry.
	 */
	public static final String FIELDINFO = "fieldInfo";//应用对象的fieldInfo属性
	public static final String FIELDTYPE = "fieldType";//应用对象的fieldType属性
	public static final String FORMATTYPE = "formatType";//应用对象的formatType属性
	public static final String CUSTOMPARAM = "customParam";//应用对象的customParam属性
	public static final String FIELDLENGTH = "fieldLength";//应用对象的fieldLength属性
	public static final String DESC = "desc";//应用对象的desc属性
	public static final String PLACEHOLDER = "placeHolder";//应用对象的placeHolder属性
	public static final String MAXIMGSIZE = "maxImgSize";//应用对象的maxImgSize属性

	public static final String ENUMINFO = "enumInfo";//应用对象的enumInfo属性

	public static final String RELATIONINFO = "relationInfo";//应用对象的relationInfo属性
	public static final String PARENT_ID = "parentId";//应用对象的parentId属性
	public static final String TYPE = "type";//应用对象的type属性
	public static final String CREATE_MEMBER = "createMember";//应用对象的createMember属性
	public static final String MODIFY_MEMBER = "modifyMember";//应用对象的modifyMember属性
	public static final String STATE = "state";//应用对象的state属性
	public static final String DELETE = "delete";//应用对象的delete属性
	public static final String DESCRIPTION = "description";//应用对象的description属性
	public static final String ORGACCOUNTID = "orgAccountId";//应用对象的orgAccountId属性
	public static final String SORT = "sort";//应用对象的sort属性
	public static final String CHILDREN = "children";//应用对象的children属性
	public static final String PCVIEW="pcview";//应用对象的pcview属性
	public static final String MBVIEW="mbview";//应用对象的mbview属性
	public static final String FIELDNAMES="fieldnames";//应用对象的fieldnames属性
	public static final String UNIQUELIST = "unique";//应用对象的unique属性
	public static final String ENUM_IMAGE_FOLDER="enumimage";//应用对象的enumimage属性
	public static final String BIZ_IMAGE_FOLDER="bizImage";//应用对象的bizImage属性
	public static final String OPERATIONS="operations";//应用对象的operations属性
	/**
	 * Same string as the RedirectCategory.BUSINESS_RELATION key in BusinessEnums.
	 */
	public static final String BUSINESS_RELATION = "businessRelation";//应用对象的businessRelation属性
	/**
	 * Differs from BUSINESS_RELATION in prefix and in the case of its first letter, so equals
	 * treats the two as different keys.
	 */
	public static final String MAGIC_BUSINESS_RELATION = "MagicBusinessRelation";
	public static final String RELATION = "relation";//应用对象的relation属性
	public static final String TRIGGER = "trigger";//应用对象的trigger属性
	public static final String BINDINFO = "bindinfo";//应用对象的bindinfo属性
	public static final String PORTAL = "portal";//应用对象的portal属性
	public static final String CUSTOM_TEMPLATE = "customTemplate";
	public static final String RESULT_DATA = "data";
	public static final String APP_NAME ="appName";
	public static final String CREATOR = "creator";
	public static final String CREATE_TYPE = "createType";
	public static final String CREATE_TYPE_NAME = "createTypeName";
	public static final String CREATE_ORG_NAME = "createOrgName";
	public static final String CREATE_ORG_ID = "createOrgId";
	/**
	 * Equals the ExportAppType.BACKUP_APP key, so ExportAppType.getEnumByKey(BACKUP_APP) returns
	 * BACKUP_APP.
	 */
	public static final String BACKUP_APP = "backup_app";
	/**
	 * Does not equal the CUSTOM_TRAIL key "custom_trail", so ExportAppType.getEnumByKey(TRIAL)
	 * finds no match and returns NONE.
	 */
	public static final String TRIAL = "trial";
	/**
	 * Matches no ExportAppType key, so ExportAppType.getEnumByKey returns NONE for it.
	 */
	public static final String BACKUP_FORM = "backup_form";
	public static final String FORM_ATTRIBUTE = "form_attribute";
	public static final String CREATOR_ACCOUNT = "creatorAccount";
	public static final String CREATE_TIME = "createTime";
	public static final String PLATFORM_VERSION = "platformVersion";
	public static final String CAP_CONTAINER_VERSION = "capContainerVersion";
	public static final String CUSTOM_CTRL = "customCtrl";
	public static final String Validate_Info = "validateInfo";
	public static final String FILE_VERSION="fileVersion";
	/**
	 * A file name, like CAPPACKAGEINFOFILENAME, rather than an attribute key.
	 */
	public static final String EXTENSION = "extension.json";
    public static final String MENUS="menus";
	/**
	 * ORG_MATCH through OUT_MATCH are the six keys under which BusinessRedirectDataBean.getData
	 * returns its maps and lists.
	 */
	public static final String ORG_MATCH = "orgMatch";
	public static final String MATCH_DETAIL = "matchDetail";
	public static final String BASE_DATA = "baseData";
	public static final String NODE_POLICY = "nodePolicy";
	public static final String CURRENT_NODE_POLICY = "currentNodePolicy";
	public static final String OUT_MATCH = "outMatch";
	/**
	 * 保存解压缩后文件路径到cache中
	 */
	public static final String UNZIP_FILE_PATH="filePath";

	/**
	 * A plain string, so any check against another version string depends on how the caller
	 * compares text.
	 */
	public static final String CURRENT_FILE_VERSION = "v1.3";

	public static final String SETUP_TYPE = "setupType";
	/**
	 * Taken from the JVM's java.io.tmpdir system property when the class initializes; later
	 * changes to that property do not affect it.
	 */
	public static final String TEMP_DIR = System.getProperty("java.io.tmpdir");

	public static final String REPORT_USED_FORMULAS = "reportUsedFormulas";
}
