/*
 * Registers a condition-only formula function with the id and display key "extend" that is always
 * offered for use. It declares no formula type, reports itself as a condition function, and takes
 * a fixed set of condition types built through the base class. Its validation and WHERE-clause
 * hooks do no work of their own.
 */
package com.rentedex.ctp.form.modules.engin.formula.function;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormFormulaBean;
import com.rentedex.ctp.form.bean.FormQueryWhereClause;
import com.rentedex.ctp.form.modules.engin.formula.FormFormulaBaseFunction;
import com.rentedex.ctp.form.modules.engin.formula.FormulaEnums;

import java.util.Map;

public class FormFormulaFunctionExtend extends FormFormulaBaseFunction {

    @Override
    public String getId() {
        return "extend";
    }

    @Override
    public String getI18nName() {
        return "extend";
    }

    @Override
    public boolean canUse() {
        return true;
    }

    @Override
    public String getComponentType() {
        return "componentType_condition";
    }

    @Override
    public String getFormulaType() {
        return null;
    }

    @Override
    public String getConditionType() {
        // The four condition-type keys are passed to the inherited getTypeString, which builds the
        // single string returned here.
        return this.getTypeString(
        "conditionType_formula_sub",
        "conditionType_BizCheck",
        "conditionType_sql",
        "conditionType_noFunction");
    }

    @Override
    public FormulaEnums.FunctionType getFunctionType() { return FormulaEnums.FunctionType.CONDITIONFUNCTION; }

    @Override
    public boolean validate(String exp, FormBean formBean, FormBean oFormBean, String formulaComponentType, String formulaType) throws BusinessException {
        // Returns false for every expression without reading any argument.
        return false;
    }

    @Override
    public FormQueryWhereClause procFormulaStrForWhereClauseSQL(boolean isNeedTableName, FormBean formBean, FormBean relationFormBean, FormFormulaBean.FormulaFunctionBean formulaFunctionBean, Map<String, FormulaEnums.FormulaVar> formulaVarMap) {
        return null;
    }
}
