/*
 * Defines the "time" formula function, which yields a varchar result and can be used in formula
 * and condition components. For plain SQL, procFormulaStrForSQL passes the text to
 * FormulaFunctionUitl.getYearMonthDay. For where clauses, procFormulaStrForWhereClauseSQL first
 * resolves the single argument to a bound parameter, a table-qualified column or a literal, then
 * applies the same helper. validate only checks for a date-time field, and translateFormula
 * appends a localized description. No state is kept between calls.
 */
package com.rentedex.ctp.form.modules.engin.formula.function;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormFormulaBean;
import com.rentedex.ctp.form.bean.FormQueryWhereClause;
import com.rentedex.ctp.form.modules.engin.formula.FormFormulaBaseFunction;
import com.rentedex.ctp.form.modules.engin.formula.FormulaEnums;
import com.rentedex.ctp.form.modules.engin.formula.FormulaFunctionUitl;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FormFormulaFunctionTime extends FormFormulaBaseFunction {

  @Override
  public String getId() {
    return "time";
  }

  @Override
  public String getI18nName() {
    return "clacType.Duplicateform.time";
  }

  @Override
  public boolean canUse() {
    return true;
  }

  @Override
  public String getComponentType() {
    return "componentType_formula,componentType_condition";
  }

  @Override
  public String getFormulaType() {
    return "formulaType_varchar";
  }

  @Override
  public String getConditionType() {
    // getTypeString combines four condition types, so this function is offered in more condition
    // contexts than the summarize functions.
    return getTypeString(new String[] {"conditionType_all",
                                        "conditionType_noFunction",
                                        "conditionType_BizCheck",
                                        "conditionType_sql"});
  }

  public FormulaEnums.FunctionType getFunctionType() {
    return FormulaEnums.FunctionType.FORMULA_VARCHAR;
  }

  @Override
  public String procFormulaStrForSQL(String sql) {
    // Passes 6 as the second argument, the same value used when building the where clause, so both
    // SQL paths produce the same kind of expression.
    return FormulaFunctionUitl.getYearMonthDay(sql, 6);
  }
  
  @Override
  public boolean validate(String exp, FormBean formBean, FormBean oFormBean,
                          String formulaComponentType, String formulaType) throws BusinessException {
    // The boolean from isDateTimeField is discarded; this method returns true whenever that call
    // returns normally.
    FormulaFunctionUitl.isDateTimeField(exp,formBean,oFormBean,true, " " + ResourceUtil.getString("form.formulafunction.validate.error.label", ResourceUtil.getString("form.format.flowprocessoption.time")));
    return true;
  }
  
  @Override
  public String translateFormula(String formula, FormBean formBean) throws BusinessException{
    // The formula text is kept and a localized description is appended after a space.
    return formula + " " + ResourceUtil.getString("form.formulafunction.desc.label", ResourceUtil.getString("form.format.flowprocessoption.time"));
  }
  
  @Override
  public FormQueryWhereClause procFormulaStrForWhereClauseSQL(
      boolean isNeedTableName,
      FormBean formBean, 
      FormBean relationFormBean,
      FormFormulaBean.FormulaFunctionBean formulaFunctionBean,
      Map<String, FormulaEnums.FormulaVar> formulaVarMap) {
    List<FormFormulaBean.FormulaBaseBean> list = formulaFunctionBean.getList();
    // The argument sits at index 1 of the function bean's list; a field bean and a value bean are
    // handled differently below.
    boolean isFirstField = list.get(1) instanceof FormFormulaBean.FormulaDataFieldBean;
    String time = "";
    List<Object> queryParams = new ArrayList<Object>();
    if(isFirstField){//是字段
      FormFormulaBean.FormulaDataFieldBean paramBean = (FormFormulaBean.FormulaDataFieldBean)list.get(1);
      time = paramBean.getValue();
      FormulaEnums.FormulaVar formulaVar = formulaVarMap.get(time);
      // A field name found in formulaVarMap is bound as a query parameter with "?" as its
      // placeholder, so the variable's value is never written into the SQL text.
      if(null != formulaVar) {
        queryParams.add(formulaVar.getValue());
        time = "?";
      } else {
        // Without a variable, the owner table prefix is put directly in front of the field name,
        // and no separator is added here.
        String masterTableName = super.getFieldOwnerTableName(isNeedTableName, formBean, time);
        time = masterTableName + time;
      }
    }else{
      FormFormulaBean.FormulaValueBean paramBean = (FormFormulaBean.FormulaValueBean)list.get(1);
      // A literal value is used verbatim in the SQL, with no parameter binding.
      time = paramBean.getValue();
    }
    String sql = FormulaFunctionUitl.getYearMonthDay(time, 6);
    FormQueryWhereClause whereClause = new FormQueryWhereClause();
    whereClause.setAllSqlClause(sql);
    // Query params are set only when a variable was bound, so a column or literal argument leaves
    // them unset.
    if(!queryParams.isEmpty()) {
      whereClause.setQueryParams(queryParams);
    }
    return whereClause;
  }

}
