/*
 * Builds a report's SQL WHERE clause and its list of bind values from the request parameters and
 * the report configuration. refresh adds the pieces in a fixed order: the custom or user fast
 * condition, then the system condition, then the state filter for process forms, then a text
 * rewrite pass, then the plan_info filter when formType is "4". Each piece after the first is
 * joined with "and", and hasWhere records whether any piece has been added. setFormType must be
 * called before refresh, because formType is only read at its end. getSQL returns an empty string
 * when nothing was added, and getParams returns the collected values.
 */
package com.rentedex.ctp.form.formreport.data.bo.sql;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.form.bean.FormFormulaBean;
import com.rentedex.ctp.form.formreport.design.po.FormReportCfg;
import com.rentedex.ctp.form.modules.engin.formula.FormulaUtil;
import com.rentedex.ctp.form.util.Enums;
import com.rentedex.ctp.form.util.FormUtil;
import com.rentedex.ctp.report.data.bo.sql.ReportSQLBean;
import com.rentedex.ctp.util.StringUtil;
import com.rentedex.ctp.util.Strings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class FormReportWhereSQL extends ReportSQLBean{
	
	private static final long serialVersionUID = 1902256082114822273L;
	/**
	 * Supplies the form bean, the report condition configs, the user field list and row lookup by
	 * master id.
	 */
	protected FormReportCfg frc;
	/**
	 * Request parameters read by key, such as customCondition, userFastCon, formMasterId and the
	 * state flags.
	 */
	protected Map params;

	public FormReportWhereSQL(FormReportCfg frc, Map params) {
		this.frc = frc;
		this.params = params;
	}

	private Log logger = LogFactory.getLog(FormReportWhereSQL.class);
	/**
	 * Starts with " where " so pieces can be appended directly; getWhereSQL hides this prefix
	 * while hasWhere is false.
	 */
	protected StringBuilder whereSQL = new StringBuilder(" where "); 
	/**
	 * Bind values, kept in the same order as the placeholders appended to whereSQL.
	 */
	List whereParams = new ArrayList();
	/**
	 * Set as soon as any piece is appended; later pieces check it to decide whether to prefix
	 * "and".
	 */
	protected boolean hasWhere;
	
	public void refresh() {
		// customCondition takes precedence, so userFastCon is ignored whenever both keys are
		// present.
		if(params.containsKey("customCondition")){//统计-记录-- 普通模式选条件
			getCustomConditionSql();
		}else if(params.containsKey("userFastCon")){//统计-统计图--灵活模式
			getUserFastConSql();
		}
		
		if(StringUtils.isNotBlank(frc.getReportCfg().getSystemConditionCfg().getFormulaXml())){//系统条件
			getSystemConditionSql();
		}
		
		//表单类型 流程表单
		if(frc.getFormBean().getFormType() == Enums.FormType.processesForm.getKey()){
			//state
			getStateSql();
		}
		
		// Runs before the plan filter, so the plan_info clause is left out of the rewrite.
		afterHandler4Condition();
		
		//计划类表单过滤表单实例状态为1的数据
		if("4".equals(formType)){
			getPlanFormSql();
		}
	}
		
	/**
	 * 生成条件sql后的处理
	 */
	private void afterHandler4Condition(){
		// The whole buffer is rewritten as text, including the " where " prefix, then replaced in
		// place.
		String whereSb = FormUtil.changeAndAddNullWhereSql(whereSQL.toString());
		whereSb = FormUtil.changeEnumFieldsCompare(frc.getFormBean(), whereSb, true);//枚举
		whereSb = FormulaUtil.procReplaceNull(whereSb);
		whereSQL.delete(0, whereSQL.length());
		whereSQL.append(whereSb);
	}
	
	/**
	 * 系统条件业务逻辑判断生成where sql语句
	 */
	private void getSystemConditionSql(){
		FormFormulaBean ffb = new FormFormulaBean(frc.getFormBean());//公式对象
    	// A load failure is only logged; ffb is still used below in whatever state it is left in.
    	try{
    		ffb.loadFromXml(frc.getReportCfg().getSystemConditionCfg().getFormulaXml());//公式xml转换
    	}catch(Exception ex){
    		logger.error("系统条件loadFormula对象失败！", ex);
    	}
    	String systemSQL = null;
    	//系统条件的数据源为流程时
    	if(params.containsKey("formMasterId") && params.get("formMasterId") != null && Strings.isNotBlank(params.get("formMasterId").toString())){
    		String formMasterId = params.get("formMasterId").toString();
    		try{
    			Object[] o = FormUtil.preDealFlowCondition(frc.getFormBean(), frc.getRowMap(formMasterId), ffb, true);
    			whereParams.addAll((List) o[1]);//键值
    			systemSQL = String.valueOf(o[0]);
    		}catch(Exception ex){
    			logger.error(new StringBuilder("#report#获取流程相关数据异常,:formMasterId:").append(formMasterId).toString(), ex);
    			// "1=0" makes the report return no rows when the row's data cannot be read.
    			systemSQL = "1=0";
    		}
    	}else{
    		// Without a master id, the formula is converted straight into SQL.
    		systemSQL = ffb.getExecuteFormulaForSQL(true, true);
    	}
		
		if(StringUtils.isNotBlank(systemSQL)){
			if(hasWhere){//存在另外的条件  以and链接
				whereSQL.append("and ");
			}
			whereSQL.append("(").append(systemSQL).append(") ");
			hasWhere = true;
		}
	}
	
	/**
	 * 设置用户输入条件
	 */
	@SuppressWarnings("unchecked")
	private void getUserFastConSql() {
		FormFormulaBean ffb = new FormFormulaBean(frc.getFormBean());
		try{
			if(StringUtils.isNotBlank(frc.getReportCfg().getUserInputConditionCfg().getFormulaXml())){
				ffb.loadFromXml(frc.getReportCfg().getUserInputConditionCfg().getFormulaXml());
			}
		}catch(Exception ex){
    		logger.error("用户输入条件loadFormula对象失败！", ex);
    	}
    	
    	Map<String, String> userFastCon = null;
    	try{
    		// If the value is not a Map, the cast throws and the outer catch logs it, so no user
    		// condition is added.
    		userFastCon = (Map)params.get("userFastCon");
    		try{
    			Object[] whereObj = FormUtil.getSQLByFormula(ffb, userFastCon, frc.getReportCfg().getUserFieldList(), frc.getFormBean(), true);//用户输入条件
    			transSqlAndParams(whereObj);
    		}catch(Exception be){
    			logger.error("用户输入条件生成SQL", be);
    		}
		}catch(Exception ex ){
			logger.error("参数转换异常，不能转换成map", ex);
		}
	}

	/**
	 * 普通模式选条件
	 */
	private void getCustomConditionSql() {
		
			List<Map<String, Object>> condition = new ArrayList<Map<String, Object>>();
			// A null or blank value leaves an empty list for getSQLStr.
			if(params.get("customCondition") != null && Strings.isNotBlank(params.get("customCondition").toString())){
				condition =(List<Map<String, Object>>) params.get("customCondition");
			}
			
			Object[] whereObj = FormUtil.getSQLStr(condition, frc.getFormBean(), true);//普通模式选条件sql
			transSqlAndParams(whereObj);
	}
	
	/**
	 * 表单类型中的计划类表单过滤表单实例状态为1的数据
	 */
	private void getPlanFormSql(){
		if(hasWhere){
			whereSQL.append(" and ");
		}
		whereSQL.append("(").append("plan_info")
			.append(".status <> 1) ");
		hasWhere = true;
	}
	
	Object formType;
	
	public void setFormType(Object formType){
		this.formType = formType;
	}
	
	private void getStateSql() {
		Map<String,Object> stateCon = new HashMap<String,Object>();
		// Each of state, finishedflag and ratifyflag is a comma list; every non-blank item is
		// keyed by field name plus value, e.g. state "1,3" gives state1=1 and state3=3, so
		// duplicates collapse.
		if (params.containsKey(Enums.MasterTableField.state.getKey()) && !StringUtil.checkNull((String) params.get(Enums.MasterTableField.state.getKey()))){
			String[] state = params.get("state").toString().split(",");
			for(int i = 0;i < state.length;i++) {
				if (!StringUtil.checkNull(state[i]))
					stateCon.put(new StringBuilder("state").append(state[i]).toString(), state[i]);
			}
			
		}
		if (params.containsKey(Enums.MasterTableField.finishedflag.getKey()) && !StringUtil.checkNull((String) params.get(Enums.MasterTableField.finishedflag.getKey()))){
			String[] finishedflag =params.get("finishedflag").toString().split(",");
			for(int i = 0;i < finishedflag.length;i++) {
				if (!StringUtil.checkNull(finishedflag[i]))
					stateCon.put(new StringBuilder("finishedflag").append(finishedflag[i]).toString(), finishedflag[i]);
			}
		}
		if (params.containsKey(Enums.MasterTableField.ratifyflag.getKey()) && !StringUtil.checkNull((String) params.get(Enums.MasterTableField.ratifyflag.getKey()))){
			String[] ratifyflag =params.get("ratifyflag").toString().split(",");
			for(int i = 0;i < ratifyflag.length;i++) {
				if (!StringUtil.checkNull(ratifyflag[i]))
					stateCon.put(new StringBuilder("ratifyflag").append(ratifyflag[i]).toString(), ratifyflag[i]);
			}
		}
		
		String stateSQL = FormUtil.getStateSQLStr(stateCon, frc.getFormBean(), true);
		// When getStateSQLStr returns blank text, nothing is appended and hasWhere is unchanged.
		if(StringUtils.isNotBlank(stateSQL)){
			if(hasWhere){//存在另外的条件  以and链接
				whereSQL.append("and ");
			}
			// Appended without extra parentheses, unlike the other pieces.
			whereSQL.append(stateSQL);
			hasWhere = true;
		}		
	}

	/**
	 * 生成的sql，和对应的参数放到变量中
	 * @param whereObj
	 */
	@SuppressWarnings("unchecked")
	private void transSqlAndParams(Object[] whereObj){
		// whereObj[0] holds the SQL and whereObj[1] holds its bind values.
		String sql = String.valueOf(whereObj[0]);
		if(StringUtils.isNotBlank(sql)){
			whereSQL.append("(").append(sql).append(") ");
			// Replaces the list rather than appending to it; refresh calls this before
			// getSystemConditionSql, whose values then follow these.
			whereParams =  (List) whereObj[1];
			hasWhere = true;
		}
	}
	
	@Override
	public Object getParams() {
		return whereParams;
	}

	public String getWhereSQL() {
		// Returns an empty string rather than a bare " where " when no piece was added.
		return hasWhere ? whereSQL.toString() : "";
	}
	
	@Override
	public String getSQL(){
		return getWhereSQL();
	}
}
