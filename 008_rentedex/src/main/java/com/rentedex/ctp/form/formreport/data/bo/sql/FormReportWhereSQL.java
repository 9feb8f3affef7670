/*
 * Builds the WHERE clause and its bind values for a form report query from the request parameters
 * and the report configuration. refresh() appends conditions in a fixed order: a custom or
 * user-input condition, the system condition formula, the process-state filter, then null and enum
 * rewrites, then the plan filter. hasWhere records whether a predicate is already in whereSQL, so
 * each later step knows whether to prefix "and". If nothing was added, refresh falls back to 1=1.
 * refresh must run before getSQL or getParams return anything useful.
 */
package com.rentedex.ctp.form.formreport.data.bo.sql;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.form.bean.FormFormulaBean;
import com.rentedex.ctp.form.formreport.design.po.FormReportCfg;
import com.rentedex.ctp.form.modules.engin.formula.FormulaUtil;
import com.rentedex.ctp.form.util.Enums;
import com.rentedex.ctp.form.util.FormUtil;
import com.rentedex.ctp.form.util.QueryUtil;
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

/**
 * 描述：表单报表查询条件sql
 *
 */
public class FormReportWhereSQL extends ReportSQLBean {

    private static final long serialVersionUID = 1902256082114822273L;

    protected FormReportCfg frc;

    protected Map params;

    public FormReportWhereSQL(FormReportCfg frc,Map params){
        this.frc=frc;
        this.params=params;
    }

    private static final Log logger = LogFactory.getLog(FormReportWhereSQL.class);
    //where 子句sql语句
    protected StringBuilder whereSQL = new StringBuilder(" where ");
    //where 子句参数表sql语句
    protected List whereParams = new ArrayList();

    /**
     * Becomes true once any predicate has been appended; each later step checks it to decide
     * whether to prefix "and".
     */
    protected boolean hasWhere;

    /**
     * Compared with "4".equals, so only the String "4" triggers the plan filter and an Integer 4
     * does not; it must be set through setFormType before refresh.
     */
    Object formType;//报表类型，值为"4"时追加计划表单条件

    /**
     * Nothing is reset first, so a second call appends the same conditions again after the first
     * ones.
     */
    public void refresh() {
        // Only one of these two inputs is used; if both keys are present the custom condition wins
        // and userFastCon is ignored.
        if (params.containsKey("customCondition")) {//自定义条件查询sql
            getCustomConditionSql();
        } else if (params.containsKey("userFastCon")) {//用户输入条件sql
            getUserFastConSql();
        }

        if (StringUtils.isNotBlank(frc.getReportCfg().getSystemConditionCfg().getFormulaXml())) {//系统条件查询sql
            getSystemConditionSql();
        }

        // Approval, finish and ratify state filters apply only to the five flow and document form
        // types listed.
        if (frc.getFormBean().getFormType() == Enums.FormType.processesForm.getKey()
                || frc.getFormBean().getFormType() == Enums.FormType.govDocSendForm.getKey()
                || frc.getFormBean().getFormType() == Enums.FormType.govDocReceiveForm.getKey()
                || frc.getFormBean().getFormType() == Enums.FormType.govDocExchangeForm.getKey()
                || frc.getFormBean().getFormType() == Enums.FormType.govDocSignForm.getKey()) {
            getStateSql();
        }
        // Runs before the plan filter, so the null and enum rewrites see every condition except
        // the plan_info one.
        afterHandler4Condition();

		if("4".equals(formType)){
			getPlanFormSql();
		}

        // With no conditions the result is " where  1=1 ", so after refresh getWhereSQL never
        // returns an empty string.
        if (!hasWhere) {
            hasWhere = true;
            whereSQL.append(" 1=1 ");
        }
    }

    /**
     * 条件字段为null则sql置为null值比较的情况
     */
    private void afterHandler4Condition() {

        // Each helper takes and returns the whole clause text, and the final result replaces the
        // buffer contents; whereParams is left untouched.
        String whereSb = FormUtil.changeAndAddNullWhereSql(whereSQL.toString());

        //枚举字段比较，条件为key，而whereSQL为value，所以应该走逆序转换
        whereSb = FormUtil.changeEnumFieldsCompare(frc.getFormBean(), whereSb, true);

        whereSb = FormulaUtil.procReplaceNull(whereSb);

        whereSQL.delete(0, whereSQL.length());
        whereSQL.append(whereSb);
    }


    /**
     * 系统条件
     */
    private void getSystemConditionSql() {
        FormFormulaBean ffb = new FormFormulaBean(frc.getFormBean());
        // A load failure is only logged; processing continues with whatever the bean holds, so the
        // formula may yield no SQL.
        try {//Formula对象加载
            if (null != frc.getReportCfg().getSystemConditionCfg().getFormulaXml()) {
                ffb.loadFromXml(frc.getReportCfg().getSystemConditionCfg().getFormulaXml());
            }
        } catch (Exception e) {
            logger.error("系统条件loadFormula对象失败！", e);
        }

        String systemSQL = null;

        /**
         * 流程相关特殊处理：传入formMasterId时，取该行数据处理公式
         */
        if (params.containsKey("formMasterId") && params.get("formMasterId") != null && Strings.isNotBlank(params.get("formMasterId").toString())) {

            String formMasterId = params.get("formMasterId").toString();

            try {
                // Evaluates the formula against the data row of that master record; element 0 is
                // the SQL text and element 1 its bind values, which are appended to whereParams.
                Object[] o = FormUtil.preDealFlowCondition(frc.getFormBean(), frc.getRowMap(formMasterId), ffb, true);
                whereParams.addAll((List) o[1]);
                systemSQL = String.valueOf(o[0]);
            } catch (Exception e) {
                logger.error("#report#获取流程相关数据异常,:formMasterId:" + formMasterId, e);
                // On failure the condition becomes 1=0, so the report returns no rows instead of
                // running unfiltered.
                systemSQL = "1=0";
            }
        } else {

            // Without a master id, the formula is turned straight into SQL and no bind values are
            // added.
            systemSQL = ffb.getExecuteFormulaForSQL(true, true);
        }
        // A blank result adds nothing and leaves hasWhere as it was.
        if (StringUtils.isNotBlank(systemSQL)) {
            if (hasWhere) {
                whereSQL.append("and ");
            }
            whereSQL.append("(").append(systemSQL).append(") ");
            hasWhere = true;
        }
    }

    /**
     * 用户输入条件
     */
    private void getUserFastConSql() {
        FormFormulaBean ffb = new FormFormulaBean(frc.getFormBean());
        try {
            if (null != frc.getReportCfg().getUserInputConditionCfg().getFormulaXml()) {
                ffb.loadFromXml(frc.getReportCfg().getUserInputConditionCfg().getFormulaXml());
            }
        } catch (Exception e) {
            logger.error("用户输入条件loadFormula对象失败！", e);
        }
        Map<String, String> userFastCon = null;
        try {
            // If the value is not a Map, the cast throws and the outer catch logs it, so the
            // report runs without user-input conditions; a BusinessException from the conversion
            // is likewise only logged.
            userFastCon = (Map) params.get("userFastCon");
            try {//转sql
                Object[] whereObj = FormUtil.getSQLByFormula(ffb, userFastCon, frc.getReportCfg().getUserFieldList(), frc.getFormBean(), true);
                transSqlAndParams(whereObj);
            } catch (BusinessException e) {
                logger.error("用户输入条件生成SQL", e);
            }
        } catch (Exception e) {
            logger.error("参数转换异常，不能转换成map", e);
        }
    }

    /**
     * 自定义条件查询
     */
    private void getCustomConditionSql() {
        List<Map<String, Object>> condition = new ArrayList<Map<String, Object>>();
        // A null or blank value leaves the empty list, which is still passed to QueryUtil.
        if (params.get("customCondition") != null && Strings.isNotBlank(params.get("customCondition").toString())) {
            condition = (List<Map<String, Object>>) params.get("customCondition");
        }
        Object[] whereObj = QueryUtil.getSQLStr(condition, frc.getFormBean(), true);
        transSqlAndParams(whereObj);
    }

    /**
     * 计划表单特殊处理
     */
	private void getPlanFormSql() {
		if(hasWhere){
			whereSQL.append(" and ");
		}
		// Excludes rows whose plan_info.status is 1; after earlier conditions it appends " and
		// (plan_info.status <> 1) ".
		whereSQL.append("(").append("plan_info").append(".status <> 1) ");
		hasWhere=true;
	}
    /**
     * 设置表单类型
     */
    public void setFormType(Object formType) {
        this.formType = formType;
    }

    /**
     * 流程相关报表，审批状态等拼接SQL，格式为状态1,状态2....
     */
    private void getStateSql() {
        // Keys combine the field name and the value: for example, state "1,,3" gives state1=1 and
        // state3=3. Empty pieces are skipped and repeated values collapse into one key.
        Map<String, Object> stateCon = new HashMap<String, Object>();
        if (params.containsKey(Enums.MasterTableField.state.getKey()) && !StringUtil.checkNull((String) params.get(Enums.MasterTableField.state.getKey()))) {
            String[] state = params.get("state").toString().split(",");
            for (int i = 0; i < state.length; i++) {
                if (!StringUtil.checkNull(state[i])) {
                    stateCon.put("state" + state[i], state[i]);
                }
            }
        }
        if (params.containsKey(Enums.MasterTableField.finishedflag.getKey()) && !StringUtil.checkNull((String) params.get(Enums.MasterTableField.finishedflag.getKey()))) {
            String[] finishedflag = params.get("finishedflag").toString().split(",");
            for (int i = 0; i < finishedflag.length; i++) {
                if (!StringUtil.checkNull(finishedflag[i])) {
                    stateCon.put("finishedflag" + finishedflag[i], finishedflag[i]);
                }
            }
        }
        if (params.containsKey(Enums.MasterTableField.ratifyflag.getKey()) && !StringUtil.checkNull((String) params.get(Enums.MasterTableField.ratifyflag.getKey()))) {
            String[] ratifyflag = params.get("ratifyflag").toString().split(",");
            for (int i = 0; i < ratifyflag.length; i++) {
                if (!StringUtil.checkNull(ratifyflag[i])) {
                    stateCon.put("ratifyflag" + ratifyflag[i], ratifyflag[i]);
                }
            }
        }

        String stateSQL = FormUtil.getStateSQLStr(stateCon, frc.getFormBean(), true);
        if (StringUtils.isNotBlank(stateSQL)) {
            if (hasWhere) {
                whereSQL.append("and ");
            }
            // Appended without surrounding parentheses, unlike the other conditions.
            whereSQL.append(stateSQL);
            hasWhere = true;
        }
    }

    /**
     * 参数数组转换成sql并带出参数链表
     *
     * @param whereObj
     */
    private void transSqlAndParams(Object[] whereObj) {
        // Element 0 is the SQL text and element 1 the matching bind-value list.
        String sql = String.valueOf(whereObj[0]);
        if (StringUtils.isNotBlank(sql)) {
            whereSQL.append("(").append(sql).append(") ");
            // Replaces rather than extends the list; this step runs first in refresh, before any
            // other bind values are collected.
            whereParams = (List) whereObj[1];
            hasWhere = true;
        }
    }

    /**
     * 获取where条件的参数表
     * @return
     */
    @Override
    public Object getParams(){
        return whereParams;
    }

    public String getWhereSQL() {
        // Before refresh, hasWhere is false, so this returns an empty string rather than a bare "
        // where ".
        return hasWhere ? whereSQL.toString() : "";
    }

    @Override
    public String getSQL() {
        return getWhereSQL();
    }
}
