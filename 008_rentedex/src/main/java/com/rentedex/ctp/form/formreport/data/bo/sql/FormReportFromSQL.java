/*
 * Builds the FROM clause of a form report query in sqlFrom. It joins the master table to each sub
 * table, to ctp_enum_item per enum field, and to a grouped count subquery per enum change-log
 * column. It adds an inner join to plan content when formType is "4" and a left join to ORG_MEMBER
 * for the member column. Callers set whereSQL and formType before refresh, then read getSQL and
 * getParams. refresh appends, so a second call repeats the joins. Bind values come only from the
 * change-log subqueries and are kept in sqlParams in placeholder order.
 */
package com.rentedex.ctp.form.formreport.data.bo.sql;

import com.rentedex.ctp.form.bean.FormFieldBean;
import com.rentedex.ctp.form.formreport.data.bo.sql.select.db.sub.PostgreSQL;
import com.rentedex.ctp.form.formreport.design.po.FormReportCfg;
import com.rentedex.ctp.form.util.Enums;
import com.rentedex.ctp.report.data.bo.sql.ReportSQLBean;
import com.rentedex.ctp.report.design.po.ColumnCfg;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

public class FormReportFromSQL extends ReportSQLBean{
	private static final long serialVersionUID = 9210354154484837045L;
	public final static String SQL_FROM = " from ";
	public final static String SQL_LEFT_JOIN = " left join {0} on {1}";
	protected FormReportCfg frc;
	String masterTable;
	private String JOIN_ON = "{0}.{1}={2}.{3}";
	
	public FormReportFromSQL(FormReportCfg formReportCfg){
		if(formReportCfg != null){
			this.frc = formReportCfg;
			this.masterTable = formReportCfg.getFormBean().getMasterTableBean().getTableName();
		}
		// On PostgreSQL both sides of master-to-sub joins are cast to varchar, so the two keys are
		// compared as text.
		if(frc != null && frc.getDbHandle() instanceof PostgreSQL){ //PostgreSQL主表与子表关联关系
			JOIN_ON = "cast({0}.{1} as varchar)=cast({2}.{3} as varchar)";
		}
	}
	
	protected StringBuilder sqlFrom = new StringBuilder(SQL_FROM); 
	List sqlParams;
	
	/*
	 * 获取 主表 _from 内容
	 * */
	public void fromMasterTableSQL(){
		sqlFrom.append(masterTable);
	}
	
	/*
	 * 获取 子表 _join 内容
	 * */
	public void leftJoinFormSonTable(Set<String> allFormTables){
		String joinTable = null;
		String relation = null;
    	for(String tableName:allFormTables){
    		if(!frc.isMasterTable(tableName)){
    			joinTable = tableName;
    			// Each non-master table is joined on master-alias id = table-alias formmain_id.
    			// The set passed by refresh is a HashSet, so the join order is not fixed.
    			relation = MessageFormat.format(JOIN_ON, frc.getFormAlias(this.masterTable),Enums.MasterTableField.id.getKey(),frc.getFormAlias(tableName),Enums.SubTableField.formmain_id.getKey());
    			sqlFrom.append(MessageFormat.format(SQL_LEFT_JOIN, joinTable, relation));
    		}
    	}
	}
	
	/*
	 * 获取 枚举枚举表 _join 内容
	 * */
	public void leftJoinEnumTable(Set<String> allEnumLogs){
		String joinTable = null;
		String relation = null;
    	for(String formField : allEnumLogs){
    		joinTable = "ctp_enum_item "+ frc.getEnumAlias(formField);
    		//id 应加上别名
    		relation = MessageFormat.format("{0}={1}", frc.getDbHandle().getEnumId(frc.getEnumAlias(formField),"id") , frc.getFormAliasByField(formField)+"."+formField);
    		sqlFrom.append(MessageFormat.format(SQL_LEFT_JOIN, joinTable, relation));
    	}
	}

	/*
	 * 封装sql内容
	 * */
	private final String NESTED_SQL_FIELD_CHANGE_LOG = "(select count(FORMMAIN_ID) as {0},FORMMAIN_ID FROM form_field_change_log WHERE FIELD_VALUE_OLD {1} and FIELD_VALUE_NEW {2} AND FIELD_NAME = ''{3}'' GROUP BY FORMMAIN_ID) {4}";
	/*
	 * 获枚举变更记录表 _join 内容
	 * */
	public void leftJoinEnumChangeLog(Set<ColumnCfg> allEnumLogs){
		String joinTable = null;
		String relation = null;
		for(ColumnCfg columnCfg:allEnumLogs){
			String countAlias = "LOG_COUNT";
			// Start is built before end, so its bind value comes first in sqlParams, matching
			// FIELD_VALUE_OLD before FIELD_VALUE_NEW.
			String startSql =  getEnumChangeFieldSql(columnCfg, "enum_start");
			String endSql =  getEnumChangeFieldSql(columnCfg, "enum_end");
			String fieldCode = columnCfg.getCode();
			String enumLogAlias = frc.getEnumLogAlias(columnCfg);
			joinTable = MessageFormat.format(NESTED_SQL_FIELD_CHANGE_LOG,countAlias,startSql,endSql,fieldCode,enumLogAlias);
			//关联查询的主表id 固定为 id
			FormFieldBean formfieldBean = frc.getFormBean().getFieldBeanByName(columnCfg.getCode());
			relation = MessageFormat.format(JOIN_ON, frc.getFormAlias(formfieldBean.getOwnerTableName()),Enums.MasterTableField.id.getKey(),frc.getEnumLogAlias(columnCfg),"FORMMAIN_ID");
			sqlFrom.append(MessageFormat.format(SQL_LEFT_JOIN, joinTable, relation));
		}
	}
	
	/*
	 * 获枚举变更sql 内容
	 * */
	private String getEnumChangeFieldSql(ColumnCfg columnCfg , String enumkey){
		String condition;
		// A non-blank property binds only the part before the first underscore, e.g. "12_x" binds
		// "12". sqlParams is created on first use, so getParams returns null when nothing is
		// bound.
		if((columnCfg.getProperties().get(enumkey)!=null) && !StringUtils.isBlank(columnCfg.getProperties().get(enumkey).toString())){
			condition = "= ?";
			if(sqlParams ==null) 
				sqlParams = new ArrayList();
			sqlParams.add(columnCfg.getProperties().getProperty(enumkey).split("_")[0]);
		}else{			
			condition = "is null";				
		}	
		return condition;
	}
	
	/*
	 * 查找 where 包含的表属性
	 * */
	public Set<String> findTableUsedFromWhere(String whereSQL) {
		// Matches sub-table names with a suffix of at least four digits followed by a dot, and
		// strips the dot. The set drops duplicates.
		Pattern p = Pattern.compile(Enums.TableType.SLAVE.getTableSufName() + "_\\d{4,}\\.");
		Matcher m = p.matcher(whereSQL);
		Set<String> allFormTables = new HashSet<String>();
		while(m.find()){
			allFormTables.add(m.group().replace(".", ""));
        }
		return allFormTables;
	}
	
	String whereSQL;
	
	
	public void setWhereSQL(String whereSQL) {
		this.whereSQL = whereSQL;
	
	}
	
	
	public void refresh(){
        fromMasterTableSQL();
        // Tables named in the where clause are joined even when the config does not list them, so
        // whereSQL must be set before this call.
        Set<String> allFormTables = findTableUsedFromWhere(whereSQL);
        allFormTables.addAll(frc.getAllFormTables());
        leftJoinFormSonTable(allFormTables);
        leftJoinEnumTable(frc.getAllEnumFields());
        leftJoinEnumChangeLog(frc.getAllEnumLogs());
        innerJoinPlanReport();
        leftJoinOrgMember();
        
	}
	
	 private void leftJoinOrgMember(){
			 if(frc.getOrgMemberColumn() != null){
				 ColumnCfg memberColumn = frc.getOrgMemberColumn(); //选中的人员列
				 String orgMember = "ORG_MEMBER " + frc.getOrgMemberAlias(memberColumn);
				 String onSql = "{0} = {1}";
				 if(frc.getDbHandle() instanceof PostgreSQL){
					 onSql = "cast({0} as varchar)=cast( {1} as varchar)";
				 }
				 String memberName = frc.getSQLColumn(FormReportCfg.SQLType.SELECT_FORM, memberColumn);
				 // on ORG_MEMBER.ID = 表名.人员code
				 String on = MessageFormat.format(onSql, frc.getDbHandle().getEnumId(frc.getOrgMemberAlias(memberColumn),"id") , memberName);
				 // Adding the member column to tableCode makes FormReportGroupBySQL.getSQL append
				 // it to the group by when the column is missing there.
				 frc.getTableCode().add(memberName);
				 String sql = MessageFormat.format(SQL_LEFT_JOIN, orgMember, on);
				 sqlFrom.append(sql);
			 }
		   
	 }
	
	 Object formType;
	 public void setFormType(Object formType) {
		this.formType = formType;
	}
	 static final String PLAN_CONTENT_SQL = " inner join CTP_CONTENT_ALL ctpcontent0_ on ctpcontent0_.CONTENT_DATA_ID={0} inner join PLAN_INFO {1} on ctpcontent0_.module_id = {1}.id ";
	 private final void innerJoinPlanReport(){
		 // formType is compared with the String "4", so any other type or value skips the plan
		 // join.
		 if("4".equals(formType)){
			 String mainId = frc.getFormAlias(masterTable) + ".ID";
			 sqlFrom.append(MessageFormat.format(PLAN_CONTENT_SQL,mainId,"plan_info"));
		 }
	 }
	 
	 
	 public	String getSQL(){
		 return sqlFrom.toString();
	}
	public	Object getParams(){
		return sqlParams;
	}

	

		
}
