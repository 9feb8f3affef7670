/*
 * Holds a form's definition together with its report configuration and turns report column
 * settings into SQL column references of the form alias.field. The constructor picks a
 * database-specific DBHandle by class name, using the cached database name. Each getSQLColumn call
 * also records, as a side effect, the form tables, enum fields, enum-change-log columns, date
 * columns and start-member column it touched, and these are exposed through the getters. For
 * enum-change-log columns, the select call for a code must come before the order-by call, because
 * the order-by branch reads the title map that the select branch fills.
 */
package com.rentedex.ctp.form.formreport.design.po;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.exceptions.BusinessException;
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
import org.jfree.util.Log;

/**
 * 表单统计PO
 */
public class FormReportCfg extends BasePO {

	/**
	 * 序列化ID
	 */
    private static final long serialVersionUID = 2168376804475201058L;
    
    /**
     * 表单Bean
     */
    protected FormBean formBean;
    
    /**
     * 统计配置
     */
    protected ReportCfg reportCfg;
    
    /**
     * Used only by getRowMap, so it must be set through setFormManager before that method is
     * called.
     */
    private FormManager formManager;
    
    public void setFormManager(FormManager formManager) {
        this.formManager = formManager;
    }


    /**
     * 枚举
     */
    public static final String TABLENAME_CTP_ENUM_ITEM = "ctp_enum_item";
    
    /**
     * 枚举状态改变日志
     */
    public static final String TABLENAME_FORM_FIELD_CHANGE_LOG="form_field_change_log";
    
    /**
     * 枚举值
     */
    public static final String ENUM_FIELD_ENUMVALUE = "enumvalue"; 
    
    /**
     * 枚举顺序号
     */
    public static final String ENUM_FIELD_SORTNUMBER = "sortnumber"; 
    
    /**
     * 枚举ID
     */
    public static final String ENUM_FIELD_ID = "id"; 
    
    /**
     * 枚举日志的formmain_id
     */
    public static final String ENUMLOG_FORMMAIN_ID = "formmain_id";
    
    /**
     * 枚举日志LOG_COUNT字段
     */
    public static final String ENUMLOG_COUNT = "LOG_COUNT";
    
    
    public static final String PLAN_INFO_ALIAS = "plan_info";
   

  /**
   * SQL查询类型
   */
    public static enum SQLType{
    	/**
    	 * 表单common字段
    	 */
    	SELECT_FORM(1),
    	/**
    	 * 枚举的名称
    	 */
    	SELECT_ENUM(2),
    	/**
    	 * 枚举状态改变次数
    	 */
    	SELECT_ENUM_LOG_CHANGE(3),
    	/**
    	 * 表单字段排序
    	 */
    	ORDERBY_FORM(4),
    	/**
    	 * 枚举排序
    	 */
    	ORDERBY_ENUM(5),
    	/**
    	 * 枚举状态改变次数排序
    	 */
    	ORDERBY_ENUM_LOG_CHANGE(6),
    	/**
    	 * 枚举顺序号排序
    	 */
    	ORDERBY_ENUM_SORTNUMBER(7),
    	/**
    	 * 枚举值排序
    	 */
    	ORDERBY_ENUM_VALUE(8),
    	/**
    	 * 枚举改变日志排序
    	 */
    	ORDERBY_CHANGE(9),
    	/**
    	 * org_member
    	 */
    	SELECT_FORM_MEMBER(10),
    	;
    	/**
    	 * The numeric key, not the constant itself, picks the branch in getSQLColumn, which
    	 * switches on the literal values 1 to 10.
    	 */
    	private int key;
    	
    	SQLType(int key){
    		this.key = key;
    	}

		public int getKey() {
			return key;
		}

		/**
		 * Changing a key changes it for every user of that constant and moves it to another
		 * getSQLColumn branch, or to none.
		 */
		public void setKey(int key) {
			this.key = key;
		}
    }
    
    /**
     * Filled only by SELECT_ENUM_LOG_CHANGE; each code keeps its own title to short-title map.
     */
    private Map<String,Map<String,String>>  emunChangeMap  = new HashMap();
    
    private Map<String,String> titleValue = new HashMap ();
    
    /**
     * 获取formid
     * @return
     */
    public Long getFormId(){
		// The master form table config's name holds the form id as text; a non-numeric name throws
		// NumberFormatException.
		return Long.parseLong(this.reportCfg.getQuerySourceCfg().getTableListCfg().getMasterFormTableCfg().getName());
    }
    
    /**
     * 根据字段名查表单字段
     * @param formFieldName
     * @return
     */
    public FormFieldBean getFieldBeanByName(String formFieldName){
    	return  formBean.getFieldBeanByName(formFieldName);
    }
    
    protected List<String >tableCode = new ArrayList<String>();

	public List<String> getTableCode() {
		return tableCode;
	}

	public void setTableCode(List<String> tableCode) {
		this.tableCode = tableCode;
	}
	
	
	/**
     * 通过表单主表id查数据map
     * @param formMasterId
     * @return
     * @throws SQLException 
     * @throws BusinessException 
     */
    public Map<String,Object> getRowMap(String formMasterId) throws BusinessException, SQLException{
    	// Looks in the session cache first and only then loads by id using this form's bean.
    	// Returns null when neither finds the record, and a non-numeric id throws
    	// NumberFormatException.
    	Long dataId=Long.parseLong(formMasterId);
    	FormDataMasterBean cacheMasterData = formManager.getSessioMasterDataBean(dataId);
        if(null == cacheMasterData){
            cacheMasterData = formManager.getDataMasterBeanById(dataId, formBean,null);
        }
        Map<String,Object> masterDataMap =null;
        if(cacheMasterData !=null){
        	masterDataMap = cacheMasterData.getRowData();
        }
        return masterDataMap;
    }

	public FormReportCfg() {
		// The cached database name with spaces removed is appended to the sub package to form the
		// handle class name, e.g. the value "My Db" loads class ...db.sub.MyDb. If the class is
		// missing or cannot be created, the error is logged and dbHandle stays null.
		String db = AppContext.getCache("DATABASE_NAME").toString().replace(" ", "").trim();
		String className = "com.rentedex.ctp.form.formreport.data.bo.sql.select.db.sub.";
		className+=db;
		try {
			Class myClass = Class.forName(className);
			dbHandle  = (DBHandle)myClass.newInstance();
		} catch (ClassNotFoundException e) {
			Log.error("表单统计select部分加载类失败了！" + className, e);
		}catch (Exception e) {
			Log.error("创建类对象失败了！", e);
		}
	}

	private DBHandle dbHandle;
	
	public DBHandle getDbHandle() {
		return dbHandle;
	}

	/**
	 * Compares the exact table name text, so any difference in case counts as not the master
	 * table.
	 */
	public boolean isMasterTable(String tableName){
		return formBean.getMasterTableBean().getTableName().equals(tableName);
	}
	
		
	/**
	 * 获取落地数据的字段SQL
	 * @param sqlType 查询类型
	 * @param columnCfg 列定义对象
	 * @return
	 */
	 public  String getSQLColumn(SQLType sqlType,ColumnCfg columnCfg ){
		String alias = null;
		String field = null;
		// Every listed branch sets alias and field. An unmatched key leaves both null, and
		// MessageFormat then renders the result as null.null.
		switch (sqlType.key) {
			case 1://SQLType.SELECT_FORM
			case 4://SQLType.ORDERBY_FORM
				// Example: code field0001 owned by table formmain_0001 gives
				// formmain_0001.field0001, and the table is recorded in allFormTables.
				alias  = getFormAliasByField(columnCfg.getCode());
				field  = columnCfg.getCode();
				break;
			case 2://SQLType.SELECT_ENUM
				alias  = getEnumAlias(columnCfg.getCode());
				field = FormReportCfg.ENUM_FIELD_ENUMVALUE;
				break;
			case 5://SQLType.ORDERBY_ENUM
				alias  = getEnumAlias(columnCfg.getCode());
				field = FormReportCfg.ENUM_FIELD_SORTNUMBER;
				break;
			case 6://SQLType.ORDERBY_ENUM_LOG_CHANGE
				//枚举状态改变次数简称
				columnCfg.setShortTitle(getEmunChangeShortTitle(columnCfg));
				alias  = getEnumLogAlias(columnCfg);
				field = FormReportCfg.ENUMLOG_COUNT;
				break;
			case 3://SQLType.SELECT_ENUM_LOG_CHANGE
				// Stores the title to short-title pair under the column code and registers the
				// column in allEnumLogs. The alias is enumlog_<code>_<shortTitle>, e.g.
				// enumlog_field0002_A.
				Map<String,String> codeTitles = emunChangeMap.get(columnCfg.getCode());
				if(codeTitles == null){
					codeTitles = new HashMap<String,String>();
					emunChangeMap.put(columnCfg.getCode(), codeTitles);
				}
				codeTitles.put(columnCfg.getTitle(), columnCfg.getShortTitle());
				this.allEnumLogs.add(columnCfg);
				alias  = getEnumLogAlias(columnCfg);
				this.allEnumLogs.add(columnCfg);
				field = FormReportCfg.ENUMLOG_COUNT;
				break;
			case 7://SQLType.ORDERBY_ENUM_SORTNUMBER
				// Branches 7 to 9 build ctp_enum_item_ or form_field_change_log_ aliases directly.
				// Unlike SELECT_ENUM and ORDERBY_ENUM, they add nothing to allEnumFields or
				// allFormTables.
				alias  = getEnumSortNumber(columnCfg.getCode());
				field = FormReportCfg.ENUM_FIELD_SORTNUMBER;
				break;
			case 8://SQLType.ORDERBY_ENUM_VALUE
				alias  = getEnumValue(columnCfg.getCode());
				field = FormReportCfg.ENUM_FIELD_ENUMVALUE;
				break;
			case 9://SQLType.ORDERBY_CHANGE
				alias  = getEnumChange(columnCfg.getCode());
				field = FormReportCfg.ENUMLOG_FORMMAIN_ID;
				break;
			case 10://SQLType.SELECT_FORM_MEMBER
				/**
				 * 发起人字段
				 */
				if(Enums.MasterTableField.start_member_id.getKey().equals(columnCfg.getCode())){
					alias  = getOrgMemberAlias(columnCfg);
					alias = alias + ".id,"+alias;
					field = "name";
					orgMemberColumn = columnCfg;
				}else{
					alias  = getFormAliasByField(columnCfg.getCode());
					field  = columnCfg.getCode();
				}
				break;
			default:
				break;
		}
		// Runs for every type, including unmatched keys, so date columns are recorded whatever the
		// branch.
		saveDateMap(columnCfg);
		return getSQLField(alias, field);
	}
	 
	 /**
	  * Maps each column code to its date type for date columns seen by getSQLColumn; a later
	  * column with the same code overwrites the earlier entry.
	  */
	 private Map<String, String> dateMap = new HashMap<String, String>();
	 private void saveDateMap(ColumnCfg columnCfg){
		 if(isDataType(columnCfg)){
			 dateMap.put(columnCfg.getCode(), columnCfg.getDateType());
		 }
	 }
	 
	 private ColumnCfg orgMemberColumn;
	 public ColumnCfg getOrgMemberColumn() {
		return orgMemberColumn;
	}

	private String getEnumChange(String field){
		 return FormReportCfg.TABLENAME_FORM_FIELD_CHANGE_LOG+"_"+field;
	 }
	 private String getEnumValue(String field){
		 return FormReportCfg.TABLENAME_CTP_ENUM_ITEM+"_"+field;
	 }
	 private String getEnumSortNumber(String field){
		 return FormReportCfg.TABLENAME_CTP_ENUM_ITEM+"_"+field;
	 }
	 /**
	  * The alias depends only on the column's short title, so two start-member columns with the
	  * same short title share an alias.
	  */
	 public String getOrgMemberAlias(ColumnCfg column){
		 return "org_member_"+column.getShortTitle();
	}
	 
	/**
	 * 获若枚举的别名
	 * @param formField
	 * @return
	 */
	public String getEnumAlias(String formField){
		// Records the field and its owning table so that the enum set and the table set cover
		// every enum referenced this way.
		allEnumFields.add(formField);
		allFormTables.add(getTableNameByField(formField));
		return FormReportCfg.TABLENAME_CTP_ENUM_ITEM+"_"+formField;
	}
		
	Set<String> allEnumFields = new HashSet();
	
	public Set<String> getAllEnumFields() {
		return allEnumFields;
	}
	
	/**
	 * 获取存在的表单表名
	 * @param tableName
	 * @return
	 */
	 public String getFormAlias(String tableName){		
		// The returned alias is the table's own name from the form bean, so table and alias are
		// the same text.
		allFormTables.add(tableName);
		return formBean.getTableByTableName(tableName).getTableName();
	}

	Set<String> allFormTables = new HashSet();

	public Set<String> getAllFormTables() {
		return allFormTables;
	}

	/**
	 * Placeholder 0 is the column code and placeholder 1 is its short title.
	 */
	private  static String ENUM_LOG_ALIAS  = "enumlog_{0}_{1}";
    /**
     * 获取枚举别名
     * @param column
     * @return
     */
	 public String getEnumLogAlias(ColumnCfg column)
			{
				return MessageFormat.format(ENUM_LOG_ALIAS, column.getCode(),column.getShortTitle());
			}

	 
	Set<ColumnCfg> allEnumLogs = new HashSet<ColumnCfg>();
	
	private static final String SQL_FIELD="{0}.{1}";

	/**
	 * 所有的枚举改变对象
	 * @return
	 */
	public Set<ColumnCfg> getAllEnumLogs() {
		return allEnumLogs;
	}
	
	/**
	 * @param alias
	 * @param field
	 * @return
	 */
	public String getSQLField(String alias,String field){
		// Example: alias ctp_enum_item_field0003 and field enumvalue give
		// ctp_enum_item_field0003.enumvalue.
		return MessageFormat.format(SQL_FIELD, alias,field);
	}
	
	public String getFormAliasByField(String fieldName){		
		String tableName = getTableNameByField(fieldName);
		return getFormAlias(tableName);
	}
	
	
	/**
	 * A name not found among the form's fields falls back to the master table.
	 */
	public String getTableNameByField(String fieldName){
		String tableName;
		FormFieldBean fieldBean = formBean.getFieldBeanByName(fieldName);
		if(fieldBean==null){
			tableName=formBean.getMasterTableBean().getTableName();
		}else{
			tableName = fieldBean.getOwnerTableName();
		}
		return tableName;
	}
    /**
     * 判断是否是枚举
     * @param fieldBean
     * @return
     */
    public boolean isFormEnum(FormFieldBean fieldBean) {
        boolean isForm = false;
        try {
            // Select, radio and checkbox fields count as enums; an exception is logged and
            // the result is false.
            isForm = fieldBean.getRealInputType().equals(FormFieldComBean.FormFieldComEnum.SELECT.getKey())
                    || fieldBean.getRealInputType().equals(FormFieldComBean.FormFieldComEnum.RADIO.getKey())
                    || fieldBean.getRealInputType().equals(FormFieldComBean.FormFieldComEnum.CHECKBOX.getKey());
        } catch (Exception e) {
            Log.error("枚举判断异常",e);
        }
        return isForm;
    }
    
    
    /**
     * 判断字段是否是时间类型
     * @param columnCfg
     * @return
     */
    public boolean isDataType(ColumnCfg columnCfg) {
        // Any non-empty date type counts; its value is not checked.
        return StringUtils.isNotEmpty(columnCfg.getDateType());
    }
    
    /**
     * 获取枚举状态改变次数短标题显示 
     * @param columnCfg
     * @return
     */
    private String getEmunChangeShortTitle(ColumnCfg columnCfg){
    	 // Trace for the title Count (Done) with the map {Done=D, Open=O}. If the first entry
    	 // visited is Open, the text inside the parentheses, Done, replaces the title but does not
    	 // match. On the next pass the title has no parenthesis, so its first space-separated
    	 // word, Done, is looked up directly and D is returned. A title without parentheses is
    	 // looked up on the first pass. An empty map gives the empty string, and a title not in
    	 // the map gives null.
    	 String shortTitle = "";
    	 String title = columnCfg.getTitle();
    	 Map<String,String > titleValue = emunChangeMap.get(columnCfg.getCode());
         for (Map.Entry<String, String> entry : titleValue.entrySet()) {
        	 //去括号中的内容
       		int first = title.indexOf("(");
       		int last = title.lastIndexOf(")");
       		if(first == -1) {
       			shortTitle = titleValue.get(title.split(" ")[0]);
       			break;
       		} else if(first+1 < last) {
       			title = title.substring(first + 1, last);
       		}
       		//去掉排头空格
       		int index = 0;
       		// Finds the first non-space character; an all-space title keeps index 0 and is left
       		// unchanged.
       		for (int i = 0; i < title.length(); i++) {
       			String str = title.substring(i, i + 1);
       			if (!" ".equals(str)) {
       				index = i;
       				break;
       			}
       		}
       			title = title.substring(index, title.length());
           
               if (title.equals(entry.getKey())) {
                   shortTitle = entry.getValue();
                   break;
               }
           }
		return shortTitle;
    }
    
    /**
     * 是否交叉
     * @return
     */
    public boolean isAcrossReport(){
    	// Delegates to the report head config, so reportCfg must be set first.
    	return this.reportCfg.getReportHeadCfg().isAcrossReport();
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
	 * Returns the map itself, so changes made by callers affect later short-title lookups.
	 */
	public Map<String, Map<String, String>> getEmunChangeMap() {
		return emunChangeMap;
	}
    public Map<String, String> getDateMap() {
  		return dateMap;
  	}
}
