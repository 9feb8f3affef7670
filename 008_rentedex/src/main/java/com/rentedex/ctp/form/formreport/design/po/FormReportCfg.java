/*
 * Holds a form report's form definition and report configuration, and turns report columns into
 * "alias.field" SQL fragments. As it does so, it records which form tables, enum fields, enum-log
 * columns and date-typed columns those fragments used. The records live in fields shared by all
 * calls and exposed through getters, so they hold only what getSQLColumn and the alias helpers
 * have been asked for so far. formBean and reportCfg must be set before most methods run. For an
 * enum-change column, the SELECT_ENUM_LOG_CHANGE call must come before the ORDERBY_ENUM_LOG_CHANGE
 * call, because the latter reads the title map the former stores.
 */
package com.rentedex.ctp.form.formreport.design.po;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.common.po.BasePO;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormDataMasterBean;
import com.rentedex.ctp.form.bean.FormFieldBean;
import com.rentedex.ctp.form.bean.FormFieldComBean;
import com.rentedex.ctp.form.formreport.data.bo.sql.select.db.DBHandle;
import com.rentedex.ctp.form.service.FormManager;
import com.rentedex.ctp.form.util.Enums;
import com.rentedex.ctp.report.design.po.ColumnCfg;
import com.rentedex.ctp.report.design.po.ReportCfg;

import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;

public class FormReportCfg extends BasePO {

	private static final long serialVersionUID = 2168376804475201058L;
	private final static Log log = CtpLogFactory.getLog(FormReportCfg.class);
	protected FormBean formBean;
	protected ReportCfg reportCfg;
	/**
	 * Needed only by getRowMap, and nothing but setFormManager assigns it, so it must be set
	 * before that call.
	 */
	private FormManager formManager;

	public void setFormManager(FormManager formManager) {
		this.formManager = formManager;
	}

	/**
	 * Per field code, maps each enum-change column title to its short title; the
	 * SELECT_ENUM_LOG_CHANGE branch fills it and getEmunChangeShortTitle reads it back.
	 */
	private Map<String,Map<String,String>> emunChangeMap = new HashMap<String,Map<String,String>>();
	private Map<String,String> titleValue = new HashMap<String,String>();
	/**
	 * Maps field code to date type; saveDateMap fills it for every column passed to getSQLColumn
	 * that has a non-empty date type.
	 */
	private Map<String,String> dateMap = new HashMap<String,String>();
	public static final String TABLENAME_CTP_ENUM_ITEM = "ctp_enum_item";
	public static final String TABLENAME_FORM_FIELD_CHANGE_LOG = "form_field_change_log";
	
	public Long getFormId() {
		// The master table configuration's name is read as the form id, so a name that is not a
		// decimal number makes Long.valueOf throw NumberFormatException.
		return Long.valueOf(reportCfg.getQuerySourceCfg().getTableListCfg().getMasterFormTableCfg().getName());
	}

	public FormFieldBean getFieldBeanByName(String fieldName) {
		return formBean.getFieldBeanByName(fieldName);
	}

	protected List<String> tableCode = new ArrayList<String>();

	public List<String> getTableCode() {
		return tableCode;
	}

	public void setTableCode(List<String> tableCode) {
		this.tableCode = tableCode;
	}

	
	/**
	 * Long.parseLong throws on a non-numeric id. The session-cached master bean is tried first,
	 * then a load by id for this formBean, and null is returned when neither yields a bean.
	 */
	public Map<String, Object> getRowMap(String formMasterId) throws BusinessException, SQLException {
		//查询主表数据，优先取会话缓存中的数据
		Long dataId = Long.parseLong(formMasterId);
		FormDataMasterBean cacheMasterData = formManager.getSessioMasterDataBean(dataId);
		if(cacheMasterData == null){
			cacheMasterData = formManager.getDataMasterBeanById(dataId, formBean, null);
		}
		Map<String, Object> masterDataMap = null;
		if(cacheMasterData != null){
			masterDataMap = cacheMasterData.getRowData();
		}
		
		return masterDataMap;
	}
	private DBHandle dbHandle ;
	/**
	 * Spaces are removed from the cached DATABASE_NAME and the result is appended to the
	 * sub-package name, so a cached value "A B" loads class ...db.sub.AB. A failed load or
	 * instantiation is only logged, which leaves dbHandle null.
	 */
	public FormReportCfg(){
		String db = AppContext.getCache("DATABASE_NAME").toString().replace(" ", "").trim();
		String className = "com.rentedex.ctp.form.formreport.data.bo.sql.select.db.sub.";
		className+=db;
		Class myClass;
		try {
			myClass = Class.forName(className);
			dbHandle = (DBHandle)myClass.newInstance();
		} catch (ClassNotFoundException e) {
			log.error("表单统计select部分加载类失败了！"+className, e);
		}catch(Exception e){
			log.error("创建类对象失败了！",e);
		}
	}
	
	public DBHandle getDbHandle() {
		return dbHandle;
	}


	public boolean isMasterTable(String tableName) {
		return formBean.getMasterTableBean().getTableName().equals(tableName);
	}
	
	/**
	 * 生成SQL字段的类别，见getSQLColumn
	 */
	public enum SQLType {
		/**
		 * getSQLColumn switches on these numeric keys, not on the constants, so setKey changes the
		 * key of the shared constant and with it the branch every later call takes.
		 */
		SELECT_FORM(1), SELECT_ENUM(2), SELECT_ENUM_LOG_CHANGE(3)
		, ORDERBY_FORM(4), ORDERBY_ENUM(5),ORDERBY_ENUM_LOG_CHANGE(6)
		,ORDERBY_ENUM_SORTNUMBER(7),ORDERBY_ENUM_VALUE(8) ,ORDERBY_CHANGE(9)
		,SELECT_FORM_MEMBER(10);//人员字段处理
		private int key;

		SQLType(int key) {
			this.key = key;
		}

		public int getKey() {
			return key;
		}

		public void setKey(int key) {
			this.key = key;
		}

	}
	/**
	 * 根据字段内容，类别生成对应SQL部分
	 */
	public String getSQLColumn(SQLType sqlType, ColumnCfg columnCfg) {
		// Returns "alias.field" and records side effects on the way. For example, SELECT_ENUM with
		// code field0003 yields ctp_enum_item_field0003.enumvalue, adds field0003 to allEnumFields
		// and adds its owning table to allFormTables.
		String alias = null;
		String field = null;
		switch (sqlType.key) {
		// 查询form
		case 1:
			alias = getFormAliasByField(columnCfg.getCode());
			field = columnCfg.getCode();
			break;
			
		// 查询枚举值
		case 2:
			alias = getEnumAlias(columnCfg.getCode());
			field = ENUM_FIELD_ENUMVALUE;
			break;
			
		// 查询枚举变更
		case 3:
			// Each code in emunChangeMap keeps its own title to short-title pairs.
			Map<String,String> codeTitles = emunChangeMap.get(columnCfg.getCode());
			if(codeTitles == null){
				codeTitles = new HashMap<String,String>();
				emunChangeMap.put(columnCfg.getCode(), codeTitles);
			}
			codeTitles.put(columnCfg.getTitle(), columnCfg.getShortTitle());
			allEnumLogs.add(columnCfg);
			// With code field0005 and short title a, the alias is enumlog_field0005_a and the
			// result is enumlog_field0005_a.LOG_COUNT.
			alias = getEnumLogAlias(columnCfg);
			allEnumLogs.add(columnCfg);
			field = ENUMLOG_COUNT;
			break;
			
			
		// 以下是order by部分
		// 查询form字段
		case 4:
			alias = getFormAliasByField(columnCfg.getCode());
			field = columnCfg.getCode();
			break;
			
		// 查询枚举，生成分组排序枚举部分
		case 5:
			alias = getEnumAlias(columnCfg.getCode());
			field = ENUM_FIELD_SORTNUMBER;
			break;
			
		case 6:// 枚举变更
			// The short title is looked up from the titles stored for this code by the select
			// branch and written back onto the column, so the alias is built from the same code
			// and short title that branch used.
			columnCfg.setShortTitle(getEmunChangeShortTitle(columnCfg));
			alias = getEnumLogAlias(columnCfg);
			field = ENUMLOG_COUNT;
			break;
			
		case 7:// 枚举分组的排序，为枚举表的和选项对应的number
			// Cases 7 and 8 build the same ctp_enum_item_<code> alias as case 2, but unlike
			// getEnumAlias they add nothing to allEnumFields or allFormTables.
			alias = getEnumSortNumber(columnCfg.getCode());
			field = ENUM_FIELD_SORTNUMBER;
			break;
			
		case 8:// 枚举分组的选项值
			alias = getEnumValue(columnCfg.getCode());
			field = ENUM_FIELD_ENUMVALUE;
			break;
			
		case 9:// 枚举变更记录关联的主表ID
			alias = getEnumChange(columnCfg.getCode());
			field = ENUMLOG_FORMMAIN_ID;
			break;
		case 10:// 发起人字段取人员姓名，其余按表单字段处理
			// For the start member field the alias becomes "org_member_X.id,org_member_X", so the
			// returned "org_member_X.id,org_member_X.name" selects two columns; the column is kept
			// in orgMemberColumn, and the last such call wins.
			if(Enums.MasterTableField.start_member_id.getKey().equals(columnCfg.getCode())){
				alias = getOrgMemberAlias(columnCfg);
				alias = alias + ".id," + alias;
				field = "name";
				orgMemberColumn = columnCfg;
			}else{
				alias = getFormAliasByField(columnCfg.getCode());
				field = columnCfg.getCode();
			}
			break;
		}
		//记录日期类型字段
		saveDateMap(columnCfg);
		return getSQLField(alias, field);
	}
	/**
	 * 记录日期类型字段
	 * @param columnCfg
	 */
	private void saveDateMap(ColumnCfg columnCfg) {
		// Called for every SQL type, so ORDER BY calls record date columns just as SELECT calls
		// do.
		if(isDataType(columnCfg)){
			dateMap.put(columnCfg.getCode(), columnCfg.getDateType());
		}
	}
	
	/**
	 * Set only by the SELECT_FORM_MEMBER branch for the start member field; null until such a
	 * call.
	 */
	private ColumnCfg orgMemberColumn;//统计字段是人员时相当于统计人员的name
	
	public ColumnCfg getOrgMemberColumn() {
		return orgMemberColumn;
	}
	private String getEnumChange(String field) {
		return TABLENAME_FORM_FIELD_CHANGE_LOG+"_"+field;
	}

	private String getEnumValue(String field){
		return TABLENAME_CTP_ENUM_ITEM+"_"+field;
	}
	private String getEnumSortNumber(String field){
		return TABLENAME_CTP_ENUM_ITEM+"_"+field;
	}
	
	/**
	 * 人员表的别名
	 * @param column
	 * @return
	 */
	public String getOrgMemberAlias(ColumnCfg column){
		// The alias depends only on the short title, so two member columns with the same short
		// title share one alias.
		return "org_member_"+column.getShortTitle();
	}
	
	/**
	 * 枚举表名加字段名作为别名，保证其唯一
	 * 
	 * @param formField
	 * @return
	 */
	public String getEnumAlias(String formField) {
		// Besides returning the alias, records the field and the table that owns it, which
		// getAllEnumFields and getAllFormTables later expose.
		allEnumFields.add(formField);
		allFormTables.add(getTableNameByField(formField));
		return TABLENAME_CTP_ENUM_ITEM+"_"+formField;
	}
	Set<String> allEnumFields = new HashSet<String>();
	public Set<String> getAllEnumFields(){
		return allEnumFields;
	}

	/**
	 * 记录用到的表单表，返回其表名作为别名
	 * 
	 * @param tableName
	 * @return
	 */
	public String getFormAlias(String tableName) {
		// Records the name as passed, then returns the table's own name as formBean reports it.
		allFormTables.add(tableName);
		return this.formBean.getTableByTableName(tableName).getTableName();
	}
	
	Set<String> allFormTables = new HashSet<String>();
	
	public Set<String> getAllFormTables(){
		return allFormTables;
	}

	/**
	 * Filled with the field code and then the short title.
	 */
	private static String ENUM_LOG_ALIAS = "enumlog_{0}_{1}";
	/**
	 * 字段名+短标题作为别名
	 * @param column
	 * @return
	 */
	public String getEnumLogAlias(ColumnCfg column) {
		return MessageFormat.format(ENUM_LOG_ALIAS, column.getCode(),column.getShortTitle());
	}
	/**
	 * Only the SELECT_ENUM_LOG_CHANGE branch adds to this set; getEnumLogAlias alone does not.
	 */
	Set<ColumnCfg> allEnumLogs = new HashSet<ColumnCfg>();
	private final static String SQL_FIELD = "{0}.{1}";
	
	public Set<ColumnCfg> getAllEnumLogs(){
		return allEnumLogs;
	}
	/**
	 * 生成 SQL对应字段
	 * 
	 * @param alias
	 * @param field
	 * @return
	 */
	public String getSQLField(String alias, String field) {
		return  MessageFormat.format(SQL_FIELD,alias,field);
	}
	
	public static final String ENUM_FIELD_ENUMVALUE = "enumvalue";

	public static final String ENUM_FIELD_SORTNUMBER = "sortnumber";
	public static final String ENUM_FIELD_ID = "id";

	
	public static final String ENUMLOG_FORMMAIN_ID = "formmain_id";
	public static final String ENUMLOG_COUNT = "LOG_COUNT";
	
	public static final String PLAN_INFO_ALIAS = "plan_info";

	/**
	 * 获取字段所在表单表的别名
	 * @param fieldName
	 * @return
	 */
	public String getFormAliasByField(String fieldName){
		String tableName = getTableNameByField(fieldName);
		return getFormAlias(tableName);
	}
	/**
	 * 根据字段名获取表表名
	 * @param fieldName
	 * @return
	 */
	public String getTableNameByField(String fieldName){
		FormFieldBean fieldBean = formBean.getFieldBeanByName(fieldName);
		String tableName ;
		if(fieldBean == null){
			//找不到字段时按主表处理
			tableName = formBean.getMasterTableBean().getTableName();
		}else{
			tableName = fieldBean.getOwnerTableName();
		}
		return tableName;
	}
	
	
	/**
	 * 判断是否枚举字段
	 * @param fieldBean
	 * @return
	 */
	public boolean isFormEnum(FormFieldBean fieldBean){
		// An OUTWRITE field counts as an enum only when its format type is select; any other field
		// counts when its final input type is select or radio.
		boolean isForm = false;
		String inputType = fieldBean.getFinalInputType();
		if(FormFieldComBean.FormFieldComEnum.OUTWRITE.getKey().equals(inputType)){
			isForm = FormFieldComBean.FormFieldComEnum.SELECT.getKey().equals(fieldBean.getFormatType());
	    }else{
	    	isForm = FormFieldComBean.FormFieldComEnum.SELECT.getKey().equals(inputType)
	    			||FormFieldComBean.FormFieldComEnum.RADIO.getKey().equals(inputType);
	    }
		return isForm;
	}
	/**
	 * 判断是否时间类型
	 * @param columnCfg
	 * @return
	 */
	public boolean isDataType(ColumnCfg columnCfg){
		return StringUtils.isNotEmpty(columnCfg.getDateType());
	}
	
	/**
	 * Matches the column title against the titles stored for its code. For "Count (Approved)", the
	 * text inside the parentheses, "Approved", with leading spaces removed, is compared to the
	 * first key; on a miss, the next pass finds no parenthesis and looks "Approved" up directly.
	 * Returns "" for an empty map and null when that direct lookup misses.
	 */
	private String getEmunChangeShortTitle(ColumnCfg columnCfg){
		String shortTitle = "";
		String title = columnCfg.getTitle();
		Map<String,String> titleValue = emunChangeMap.get(columnCfg.getCode());
		for(Map.Entry<String, String> entry : titleValue.entrySet()){
			//找到括号
			int first = title.indexOf("(");
			int last = title.lastIndexOf(")");
			if(first == -1){
				//没有括号时按空格前的部分查找
				shortTitle = titleValue.get(title.split(" ")[0]);
				break;
			}
			if( (first+1)< last){
				title =  title.substring(first+1, last);
			}
			//去掉空格
			int index = 0;
			// Finds the first non-space character; an all-space title keeps index 0 and stays as
			// it is.
			for(int i=0;i< title.length();i++){
				String str = title.substring(i, i+1);
				if(!" ".equals(str)){
					index = i;
					break;
				}
			}
			title = title.substring(index,title.length());
			if(title.equals(entry.getKey())){
				shortTitle  = entry.getValue();
				break;
			}
		}
		return shortTitle;
	}
	
	public boolean isAcrossReport(){
		return reportCfg.getReportHeadCfg().isAcrossReport();
	}

	public FormBean getFormBean() {
		return formBean;
	}

	public void setFormBean(FormBean formBean) {
		this.formBean = formBean;
	}

	public ReportCfg getReportCfg() {
		return reportCfg;
	}

	public void setReportCfg(ReportCfg reportCfg) {
		this.reportCfg = reportCfg;
	}

	/**
	 * Returns the field itself, so callers see entries added by later getSQLColumn calls.
	 */
	public Map<String, Map<String, String>> getEmunChangeMap() {
		return emunChangeMap;
	}

	public Map<String, String> getDateMap() {
		return dateMap;
	}
}
