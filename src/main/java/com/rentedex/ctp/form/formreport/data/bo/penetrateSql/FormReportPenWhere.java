/*
 * Builds the WHERE clause for a drill-down query on a form report. It runs the inherited filter
 * first, then appends a parenthesised condition that pins every report head column to the value
 * clicked in the summary report. Values come from the "reportHeadParams" map inside params. A
 * starter-member head column can be redirected to the row id passed in params. Each predicate is
 * chosen by field type and database name, and string values go through commons-lang escapeSql.
 */
package com.rentedex.ctp.form.formreport.data.bo.penetrateSql;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormFieldBean;
import com.rentedex.ctp.form.formreport.data.bo.sql.FormReportWhereSQL;
import com.rentedex.ctp.form.formreport.design.po.FormReportCfg;
import com.rentedex.ctp.form.util.Enums;
import com.rentedex.ctp.report.data.enums.DataTypeEnums;
import com.rentedex.ctp.report.data.manager.SourceManagerImpl;
import com.rentedex.ctp.report.design.po.ColumnCfg;
import com.rentedex.ctp.util.Strings;

import java.math.BigDecimal;
import java.text.MessageFormat;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringEscapeUtils;

public class FormReportPenWhere extends FormReportWhereSQL{

	private static final long serialVersionUID = 681252830879341773L;

	public FormReportPenWhere(FormReportCfg frc, Map params) {
		super(frc, params);
	}

	/**
	 * The inherited filter must run first so that hasWhere shows whether an "and " connector is
	 * needed.
	 */
	public void refresh(){
		super.refresh();
		this.getSQLFromPenetrate();
	}

	/**
	 * 获得穿透条件的查询sql
	 */
	private void getSQLFromPenetrate() {
		if (hasWhere) {
			whereSQL.append("and ");
		}

		List<ColumnCfg> headList=frc.getReportCfg().getReportHeadCfg().getHeadList();
		boolean ishasMember=false;
		String key=null;
		for(int i=0;i<headList.size();i++){
			ColumnCfg columnCfg=headList.get(i);
			// Only the first head column with the starter-member code is examined; the loop breaks
			// after it whether or not it has a value.
			if(Enums.MasterTableField.start_member_id.getKey().equals(columnCfg.getCode())){
				String orgMemberName=(String) params.get(columnCfg.getTitle());
				if(Strings.isNotBlank(orgMemberName)){
					ishasMember=true;
					key=columnCfg.getTitle();
					// Replaces the member name with the id passed in params, trying lowercase "id"
					// before "ID". The id key is removed so it is not reused.
					if(params.containsKey("id")){
						params.put(columnCfg.getTitle(), params.get("id"));
						params.remove("id");
					}else if(params.containsKey("ID")){
						params.put(columnCfg.getTitle(), params.get("ID"));
						params.remove("ID");
					}
				}
				break;
			}
		}

		// Throws a NullPointerException here if params has no "reportHeadParams" map. The map is
		// changed in place when a member key is present.
		Map reportHeadParams=(Map) params.get("reportHeadParams");
		if(ishasMember){
			reportHeadParams.put(key, params.get(key));
		}
		// Sets hasWhere so that later clauses appended to whereSQL know a condition already
		// exists.
		whereSQL.append("(").append(getPenetrateConditionSql(frc,reportHeadParams)).append(")");
		hasWhere = true;
	}

	/**
	 * Walks the head columns in order, finds the map entry whose key equals each column's title,
	 * and emits one predicate for it. Predicates are joined with " and ".
	 */
	private String getPenetrateConditionSql(FormReportCfg frc,Map penetrateCondition){
		StringBuilder sb = new StringBuilder();
		FormBean form = frc.getFormBean();
		// The cached database name selects the dialect; the code checks for SQL Server, Oracle and
		// MySQL by substring, ignoring case.
		String dbName = AppContext.getCache("DATABASE_NAME").toString().trim();

		String value = null;
		String columnStr = null;
		FormFieldBean fieldBean=null;
		for(ColumnCfg columnCfg:frc.getReportCfg().getReportHeadCfg().getHeadList()){
			// Only the first entry with a matching key is used, because the break below leaves the
			// inner loop. A null value is treated as an empty string.
			for (Map.Entry entry : (Set<Map.Entry>) penetrateCondition.entrySet()) {
	            if(columnCfg.getTitle().equals(entry.getKey())){
	                if(entry.getValue()==null){
	                	value ="";
	                }else{
	                	value = entry.getValue().toString();
	                }

	                columnStr = frc.getSQLColumn(FormReportCfg.SQLType.SELECT_FORM, columnCfg);
	                fieldBean = form.getFieldBeanByName(columnCfg.getCode());

					// A column with a date grouping type compares the formatted date expression,
					// but only when the value is non-blank. Otherwise the raw column is used.
					if (Strings.isNotBlank(columnCfg.getDateType())) {
						if (entry.getValue() != null && Strings.isNotBlank(entry.getValue().toString())) {
							columnStr = SourceManagerImpl.getDateTimeSql(dbName, columnCfg.getDateType(), columnStr);
						}
					} else if (fieldBean != null && Enums.FieldType.DATETIME.getKey().equalsIgnoreCase(fieldBean.getFieldType()) && Strings.isNotBlank((String) entry.getValue())) {
						// sqlserver: 截取value的前16位
						if (dbName.toLowerCase().indexOf("microsoft sql server") >= 0){
							// On SQL Server a datetime value is cut to 16 characters, so seconds
							// are dropped. A value longer than 10 characters is then compared as
							// date plus time.
							if (value.length() > 16) {
								value = value.substring(0, 16);
							}
						}
						columnStr = SourceManagerImpl.getDateTimeSql(dbName, columnStr, value.length() > 10);
					}

	                // A blank value becomes an IS NULL test. Text and long-text fields also match
	                // an empty string.
	                if(Strings.isBlank((String) entry.getValue())){
	                	if(fieldBean!=null && (Enums.FieldType.VARCHAR.getKey().equalsIgnoreCase(fieldBean.getFieldType())||Enums.FieldType.LONGTEXT.getKey().equalsIgnoreCase(fieldBean.getFieldType()))){
	                		sb.append(" ( ").append(columnStr).append(" is null or ").append(columnStr).append(" = '' ) ");
	                	}else{
	                		// On Oracle the null test uses the unwrapped column rather than any
	                		// date-formatted expression.
	                		if(dbName.toLowerCase().indexOf("oracle")>=0){
	                			sb.append(" ( ").append(frc.getSQLColumn(FormReportCfg.SQLType.SELECT_FORM, columnCfg)).append(" is null ) ");
	                		}else{
	                			sb.append(" ( ").append(columnStr).append(" is null ) ");
	                		}
	                	}
					} else if(fieldBean!=null && Enums.FieldType.DECIMAL.getKey().equalsIgnoreCase(fieldBean.getFieldType())){
						// The BigDecimal constructor throws NumberFormatException for non-numeric
						// input. This ensures that only a valid number is inlined unquoted.
						String number = value.trim();
						new BigDecimal(number);
						sb.append(columnStr).append("=").append(number);
					} else if(fieldBean!=null && "TIMESTAMP".equals(fieldBean.getFieldType()) && !"".equals(value.trim()) && "".equals(columnCfg.getDateType())){
						// Timestamp values are cut to 19 characters. On Oracle the column is
						// rendered with TO_CHAR so both sides compare as text.
						value = value.length()>19?value.substring(0, 19):value;

						if(dbName.toLowerCase().indexOf("oracle")>=0){
							sb.append(("TO_CHAR(")+columnStr+",'yyyy-mm-dd hh24:mi:ss') = '").append(StringEscapeUtils.escapeSql(value)).append("'");
						}else{
							sb.append(columnStr).append(" = '").append(StringEscapeUtils.escapeSql(dbName.toLowerCase().indexOf("mysql") >= 0 ? value.replace("\\", "\\\\") : value)).append("'");
						}
	                }else if(DataTypeEnums.startDate.getKey().equals(columnCfg.getCode()) || DataTypeEnums.modifyDate.getKey().equals(columnCfg.getCode())){
	                	// Start and modify dates compare only their first 16 characters against
	                	// the full-format SQL expression from the database handle. Doubled quotes
	                	// in the pattern produce literal single quotes.
	                	value = value.length()>16?value.substring(0, 16):value;
	                    sb.append(MessageFormat.format("{0} = ''{1}''", frc.getDbHandle().getFullFormatSql(columnStr), StringEscapeUtils.escapeSql(dbName.toLowerCase().indexOf("mysql") >= 0 ? value.replace("\\", "\\\\") : value)));
	                } else {
	                	// ORACLE: 日期时间字段只比较前16位
	                	if (dbName.toLowerCase().indexOf("oracle") >= 0 && fieldBean != null
	                			&& Enums.FieldType.DATETIME.getKey().equalsIgnoreCase(fieldBean.getFieldType()) && Strings.isNotBlank((String) entry.getValue())) {
							// Oracle datetime fields are cut to 16 characters, the same as the SQL
							// Server branch above.
							if (value.length() > 16) {
								value = value.substring(0, 16);
							}
	                		sb.append(columnStr).append(" = '").append(StringEscapeUtils.escapeSql(value)).append("'");
	                	} else {
		                	// On MySQL, backslashes are doubled before escapeSql doubles single
		                	// quotes, because MySQL treats backslash as an escape in string
		                	// literals.
		                	sb.append(columnStr).append(" = '").append(StringEscapeUtils.escapeSql(dbName.toLowerCase().indexOf("mysql") >= 0 ? value.replace("\\", "\\\\") : value)).append("'");
	                	}
	                }
	                break;
	            }
	        }
			// The separator follows every head column. With a non-empty head list the buffer
			// always ends in " and ", and only that final one is cut below.
			sb.append(" and ");
		}
		// 去掉尾部多余的 and
		if(sb.toString().endsWith(" and ")){
			return sb.substring(0, sb.lastIndexOf(" and "));
		}else{
			return sb.toString();
		}
	}
}
