/*
 * Extends the report's WHERE clause for a drill-through with one parenthesised group of equality
 * or null tests. The group is built from reportHeadParams, matched against the report-head columns
 * by title. Before building the group, a start-member head's name value is swapped for the member
 * id taken from params. Bind values go into whereParams in the same order as their ? marks.
 */
package com.rentedex.ctp.form.formreport.data.bo.penetrateSql;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormFieldBean;
import com.rentedex.ctp.form.formreport.data.bo.sql.FormReportWhereSQL;
import com.rentedex.ctp.form.formreport.design.po.FormReportCfg;
import com.rentedex.ctp.form.util.Enums;
import com.rentedex.ctp.report.data.manager.SourceManagerImpl;
import com.rentedex.ctp.report.design.po.ColumnCfg;
import com.rentedex.ctp.util.Strings;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class FormReportPenWhere extends FormReportWhereSQL{
	private static final long serialVersionUID = 681252830879341773L;

	public FormReportPenWhere(FormReportCfg frc,Map params){
		super(frc,params);
	}
	
	@Override
	public void refresh() {
		super.refresh();
		getSQLFromPenetrate();
	}
	private void getSQLFromPenetrate() {
		// This joins onto whatever the parent's refresh put in whereSQL. hasWhere is set
		// afterwards, so later appenders also prefix "and".
		if(hasWhere){
			whereSQL.append("and ");
		}
		 List<ColumnCfg>  headList = frc.getReportCfg().getReportHeadCfg().getHeadList();
		 boolean ishasMember = false;
		 String key = null;
		 for(int i=0 ;i< headList.size();i++){
			   ColumnCfg column = headList.get(i);
			   // Because of the break below, only the first start-member head column is examined,
			   // matched or not. Its value is a name, so when it is non-blank it is replaced by
			   // the "id" param, or else by "ID", and that key is removed from params.
			   if(Enums.MasterTableField.start_member_id.getKey().equals(column.getCode())){
				   String orgMemberName = (String)params.get(column.getTitle());
				   if(Strings.isNotBlank(orgMemberName)){
					   //替换title为ID,  因为表单发起人的title会是名称，key是ID
					   ishasMember = true;
					   key = column.getTitle();
					   
					   if(params.containsKey("id")){
						   params.put(column.getTitle(), params.get("id"));
						   params.remove("id");
					   }else if(params.containsKey("ID")){
						   params.put(column.getTitle(), params.get("ID"));
						   params.remove("ID");
					   }
				   }
				   break;
			   }
		 }
		 // reportHeadParams must be a Map present in params and keyed by head-column title. The
		 // member id is copied in under that title so the condition binds the id.
		 Map reportHeadParams = (Map)params.get("reportHeadParams");
		 if(ishasMember){
			 reportHeadParams.put(key, params.get(key));
		 }
		 whereSQL.append("(").append(getPenetrateConditionSql(frc,reportHeadParams)).append(")");
		 hasWhere = true;
	}
	
	/**
	 * Emits one condition per head column that has an entry with its title, in head-list order.
	 * Segments are joined by " and " and the trailing one is cut off.
	 */
	private String getPenetrateConditionSql(FormReportCfg frc,Map penetrateCondition) {
		 StringBuilder sb = new StringBuilder();
		 FormBean form = frc.getFormBean();
		 String dbName = AppContext.getCache("DATABASE_NAME").toString().trim();
		 for(ColumnCfg columnCfg : frc.getReportCfg().getReportHeadCfg().getHeadList()){
		    Iterator it = penetrateCondition.entrySet().iterator();
			while (it.hasNext()) {
			       Map.Entry entry = (Map.Entry) it.next();
			       if(!columnCfg.getTitle().equals(entry.getKey())) continue;
			       String columnStr = frc.getSQLColumn(FormReportCfg.SQLType.SELECT_FORM,columnCfg);
				   FormFieldBean fieldBean = form.getFieldBeanByName(columnCfg.getCode(),true);
			       String curDate = entry.getValue().toString();
			       // A configured date type wraps the column in a date expression for that type.
			       // Otherwise a DATETIME field with a value is wrapped, with a flag telling
			       // whether the value is longer than 10 chars; on SQL Server the value is first
			       // cut to 16 chars.
			       if(Strings.isNotBlank(columnCfg.getDateType())){
			    	   if(entry.getValue() != null && Strings.isNotBlank(entry.getValue().toString())){
			    		   columnStr = SourceManagerImpl.getDateTimeSql(dbName ,columnCfg.getDateType(), columnStr);
			    	   }
			       }else if(fieldBean != null && Enums.FieldType.DATETIME.getKey().equalsIgnoreCase(fieldBean.getFieldType())&& Strings.isNotBlank((String)entry.getValue())){
			    	   if((dbName.toLowerCase().indexOf("microsoft sql server") >= 0 ) && curDate.length()>16){
							curDate = curDate.substring(0,16);
					   }
					   columnStr = SourceManagerImpl.getDateTimeSql(dbName,columnStr,curDate.length()>10);
				  }
			    // Blank values match NULL, and for VARCHAR or LONGTEXT fields they also match the
			    // empty string. On Oracle the unwrapped column is tested.
			    if(Strings.isBlank((String)entry.getValue())){
			    	if(null != fieldBean &&  Enums.FieldType.VARCHAR.getKey().equalsIgnoreCase(fieldBean.getFieldType())
			    	   || null != fieldBean &&  Enums.FieldType.LONGTEXT.getKey().equalsIgnoreCase(fieldBean.getFieldType())){
			    		sb.append(" ( ")
				        .append(columnStr)
				        .append(" is null or ")
				        .append(columnStr)
				        .append(" = '' ) ");
				      }else if(dbName.toLowerCase().indexOf("oracle")>=0){
				       sb.append(" ( ")
						 .append(frc.getSQLColumn(FormReportCfg.SQLType.SELECT_FORM,columnCfg))
						 .append(" is null ) ");
				       }else{
					   sb.append(" ( ")
						 .append(columnStr)
						 .append(" is null ) ");
				       }
			    } else if(fieldBean != null && Enums.FieldType.DECIMAL.getKey().equalsIgnoreCase(fieldBean.getFieldType()))  {
					sb.append(columnStr)
					.append("= ? ");
					whereParams.add(curDate);
				}else if(fieldBean != null && "TIMESTAMP".equals(fieldBean.getFieldType()) && !"".equals(curDate.trim()) && "".equals(columnCfg.getDateType())){
				  // A value longer than 16 chars keeps only its first 19, so a 21-char value loses
				  // its last 2. Oracle compares through TO_CHAR with seconds.
				  curDate = curDate.length() > 16 ? curDate.substring(0, 19) : curDate;
				  if(dbName.toLowerCase().indexOf("oracle")>=0){
					 sb.append("TO_CHAR(" + columnStr + ",'yyyy-mm-dd hh24:mi:ss') = ?");
					 whereParams.add(curDate);
				   }else{
					 sb.append(columnStr).append(" = ?");
					 whereParams.add(curDate);
				 }
				}else if(dbName.toLowerCase().indexOf("oracle") >= 0 && fieldBean!=null
						&& Enums.FieldType.DATETIME.getKey().equalsIgnoreCase(fieldBean.getFieldType())
						&& Strings.isNotBlank((String)entry.getValue())){
				   curDate = curDate.length() > 16 ? curDate.substring(0, 16) : curDate;
				   sb.append(columnStr).append(" = ?");
				   whereParams.add(curDate);
			 }else if(fieldBean != null &&  Enums.FieldType.VARCHAR.getKey().equalsIgnoreCase(fieldBean.getFieldType())
		    	   || fieldBean != null &&  Enums.FieldType.LONGTEXT.getKey().equalsIgnoreCase(fieldBean.getFieldType())){
		    	   sb.append(columnStr).append(" = ? ");
					// Text values go through the db handle's getReportHeadVal before being bound.
					whereParams.add(frc.getDbHandle().getReportHeadVal(curDate));
				}else{
			   sb.append(columnStr)
				 .append(" = ?");
			   whereParams.add(curDate);
			 }
		     break;
		 }
		sb.append(" and ");
		}
		if(sb.toString().endsWith(" and ")){
			return sb.substring(0, sb.lastIndexOf(" and "));
		}
		 return sb.toString();
	}
}
