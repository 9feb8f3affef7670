/*
 * Defines the "calcDateByWorkDay" date function. It has the same formula type and function type as
 * calcDate but is listed only for formula components. canUse reports it as not usable. validate
 * accepts every expression without inspecting it, and no SQL where clause is produced.
 */
package com.rentedex.ctp.form.modules.engin.formula.function;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormFormulaBean;
import com.rentedex.ctp.form.bean.FormQueryWhereClause;
import com.rentedex.ctp.form.modules.engin.formula.FormFormulaBaseFunction;
import com.rentedex.ctp.form.modules.engin.formula.FormulaEnums;

import java.util.Map;

/**
 * 按工作日做日期加减计算
 *
 */
public class FormFormulaFunctionCalcDateByWorkDay extends FormFormulaBaseFunction {

    
    @Override
    public String getId() {
        return "calcDateByWorkDay";
    }

    @Override
    public String getI18nName() {
        return "clacType.Duplicateform.calcDateByWorkDay";
    }

    @Override
    public boolean canUse() {
        // Returns false, unlike calcDate and calcDateTimeByHour; callers that read canUse get this
        // answer regardless of input.
        return false;
    }

    @Override
    public String getComponentType() {
        return "componentType_formula";
    }

    @Override
    public String getFormulaType() {
        return "formulaType_date";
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
        return FormulaEnums.FunctionType.FORMULA_DATE;
    }
    
    @Override
    public FormQueryWhereClause procFormulaStrForWhereClauseSQL(boolean isNeedTableName, FormBean formBean, FormBean relationFormBean, FormFormulaBean.FormulaFunctionBean formulaFunctionBean, Map<String, FormulaEnums.FormulaVar> formulaVarMap) {
        // Returns null, so no SQL condition is built for this function.
        return null;
    }
}
