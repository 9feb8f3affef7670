/*
 * Defines the "calcDateTimeByWorkDay" datetime formula function. Its settings match
 * calcDateTimeByHour, but canUse reports it as not usable. validate accepts every expression
 * without inspecting it, and the function type is FORMULA_DATETIME. The method that builds a SQL
 * where clause returns null.
 */
package com.rentedex.ctp.form.modules.engin.formula.function;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormFormulaBean;
import com.rentedex.ctp.form.bean.FormQueryWhereClause;
import com.rentedex.ctp.form.modules.engin.formula.FormFormulaBaseFunction;
import com.rentedex.ctp.form.modules.engin.formula.FormulaEnums;

import java.util.Map;

/***
 * 按工作日计算
 *
 */
public class FormFormulaFunctionCalcDateTimeByWorkDay extends FormFormulaBaseFunction {

    
    @Override
    public String getId() {
        return "calcDateTimeByWorkDay";
    }

    @Override
    public String getI18nName() {
        return "clacType.Duplicateform.calcDateTimeByWorkDay";
    }

    @Override
    public boolean canUse() {
        // Returns false, the same answer as calcDateByWorkDay and calcDateTimeByWorkDayHour.
        return false;
    }

    @Override
    public String getComponentType() {
        return "componentType_formula";
    }

    @Override
    public String getFormulaType() {
        return "formulaType_datetime";
    }
    
    @Override
    public String getConditionType() {
        return null;
    }
    
    @Override
    public boolean validate(String exp, FormBean formBean, FormBean oFormBean, String formulaComponentType, String formulaType) throws BusinessException {
        // Returns true for any input and never throws; none of the parameters are read.
        return true;
    }

    @Override
    public FormulaEnums.FunctionType getFunctionType(){
        return FormulaEnums.FunctionType.FORMULA_DATETIME;
    }
    
    @Override
    public FormQueryWhereClause procFormulaStrForWhereClauseSQL(boolean isNeedTableName, FormBean formBean, FormBean relationFormBean, FormFormulaBean.FormulaFunctionBean formulaFunctionBean, Map<String, FormulaEnums.FormulaVar> formulaVarMap) {
        // Returns null, so no SQL condition is built for this function.
        return null;
    }

}
