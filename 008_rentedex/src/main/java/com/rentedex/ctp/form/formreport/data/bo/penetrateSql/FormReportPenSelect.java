/*
 * Builds the SELECT list for a drill-through query on a form report: an optional DISTINCT, the
 * report-head columns, the single shown column whose title matches the "title" param, then the
 * master table's id. getGroupSQL supplies the head part and drops the org-member id for
 * start-member heads. Every fragment ends with a comma.
 */
package com.rentedex.ctp.form.formreport.data.bo.penetrateSql;

import com.rentedex.ctp.form.formreport.data.bo.sql.FormReportSelectSQL;
import com.rentedex.ctp.form.formreport.design.po.FormReportCfg;
import com.rentedex.ctp.form.util.Enums;
import com.rentedex.ctp.report.design.po.ColumnCfg;

import java.text.MessageFormat;
import java.util.List;
import java.util.Map;

public class FormReportPenSelect extends FormReportSelectSQL{
	private static final long serialVersionUID = -5063875434928114176L;
	protected Map params;
	/**
	 * params must hold a "title" entry, because refresh calls toString on it.
	 */
	public FormReportPenSelect(FormReportCfg formReportCfg,Map params){
		super(formReportCfg);
		this.params=params;
	}
	
	@Override
	public void refresh() {
		sql.append("select ");
		if(formReportCfg.getReportCfg().isMasterTableOnly()){
			sql.append("distinct ");
		}
		sql.append(getGroupSQL());
		String penetrateTitle =  params.get("title").toString();
		// Only the first shown column whose title equals the requested title is added. If none
		// matches, the list goes straight from the head columns to the id.
		for(ColumnCfg columnCfg:formReportCfg.getReportCfg().filterShowDataList()){
			if(columnCfg.getTitle().equals(penetrateTitle)){
				sql.append(getColumnSql(columnCfg));
				break;
			}
		}
		
		// 应该select主表的id
		sql.append(formReportCfg.getSQLField(formReportCfg.getFormAlias(formReportCfg.getFormBean().getMasterTableBean().getTableName()), Enums.MasterTableField.id.getText())).append(",");
	}
	
	public String getGroupSQL(){
	
		StringBuilder groupSql = new StringBuilder();
		//获取到穿透列表的条件
		List<ColumnCfg> headList = formReportCfg.getReportCfg().getReportHeadCfg().getHeadList();
		for(int i=0 ;i<headList.size();i++){
			ColumnCfg column = headList.get(i);
			groupSql.append(getRortHeadSql(column));
			groupSql.append(super.getShortTitle(column, Boolean.TRUE));
			// The replace acts on everything built so far and removes each "<alias>.id,"
			// occurrence, so that member's id is not selected for this head.
			if(Enums.MasterTableField.start_member_id.getKey().equals(column.getCode())){
				//如果是流程发起人，调整粒度，select那里忽略
				String memberID = formReportCfg.getOrgMemberAlias(column) + ".id,";
				String temp = groupSql.toString().replace(memberID,"");
				groupSql.setLength(0);
				groupSql.append(temp);
			}
		}
		return groupSql.toString(); 
	
	}
	
	protected String getRortHeadSql(ColumnCfg columnCfg){
		 return formReportCfg.getSQLColumn(FormReportCfg.SQLType.SELECT_FORM_MEMBER, columnCfg);
	}
	
	private String getColumnSql(ColumnCfg column){
		 String format = "{0} as \"{1}\",";
		 String sql = formReportCfg.getSQLColumn(FormReportCfg.SQLType.SELECT_FORM, column);
		 int size = formReportCfg.getReportCfg().getReportHeadCfg().getHeadList().size();
		 char lastChar = column.getShortTitle().charAt(column.getShortTitle().length() - 1);
		 String shortTitle = column.getShortTitle();
		 // The short title must end in a digit. Example: "R5" with 3 head columns gives 3 < 5, so
		 // the alias becomes "R3"; "R2" stays as it is.
		 if(size < Integer.parseInt(String.valueOf(lastChar))){
			   shortTitle = "R"+size;
		 }
		 return MessageFormat.format(format, sql,shortTitle);
	 }

}
