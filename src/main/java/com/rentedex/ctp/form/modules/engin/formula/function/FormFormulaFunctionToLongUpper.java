/*
 * Defines the toUpperForLong formula function, offered only in formula components and producing a
 * varchar result. For the Groovy path, procFormulaStrForGroovy hands the formula to
 * FormulaFunctionUitl.change2ToUpper4Number. validate extracts the function's parameters and
 * requires them to be number fields. It has no condition type and builds no where clause, and it
 * keeps no state between calls.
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

import java.util.Map;
import java.util.Set;

public class FormFormulaFunctionToLongUpper extends FormFormulaBaseFunction {

  @Override
  public String getId() {
    return "toUpperForLong";
  }

  @Override
  public String getI18nName() {
    return "clacType.Duplicateform.toUpperForLong";
  }

  @Override
  public boolean canUse() {
    return true;
  }

  @Override
  public String getComponentType() {
    return "componentType_formula";
  }

  @Override
  public String getFormulaType() {
    return "formulaType_varchar";
  }

  @Override
  public String getConditionType() {
    // Null condition type: this function declares no condition context, matching its formula-only
    // component type.
    return null;
  }

  @Override
  public String procFormulaStrForGroovy(String formulaStr) {
      return FormulaFunctionUitl.change2ToUpper4Number(formulaStr);
  }

  public FormulaEnums.FunctionType getFunctionType(){
    return FormulaEnums.FunctionType.FORMULA_VARCHAR;
  }
  
  @Override
  public boolean validate(String exp, FormBean formBean, FormBean oFormBean,
                          String formulaComponentType, String formulaType)
      throws BusinessException {
    // All spaces are removed before parsing, so "toUpperForLong( a )" and "toUpperForLong(a)"
    // yield the same parameter set. The literal name matches getId().
    Set<String> paramSet = FormulaFunctionUitl.procArithmeticFunParam("toUpperForLong",
                                                                         exp.replace(" ", ""));
    // The extracted parameters are checked with isNumberField, using the localized toupperforlong
    // message, and its boolean is returned unchanged.
    return FormulaFunctionUitl.isNumberField(paramSet,
                                              formBean,
                                              oFormBean,
                                              true,
                                              ResourceUtil.getString("form.formula.validate.toupperforlong.parameter"));
  }
  
  @Override
  public FormQueryWhereClause procFormulaStrForWhereClauseSQL(
      boolean isNeedTableName,
      FormBean formBean, 
      FormBean relationFormBean,
      FormFormulaBean.FormulaFunctionBean formulaFunctionBean,
      Map<String, FormulaEnums.FormulaVar> formulaVarMap) {
    // Returns null, so this function contributes nothing to where-clause SQL.
    return null;
  }

}
