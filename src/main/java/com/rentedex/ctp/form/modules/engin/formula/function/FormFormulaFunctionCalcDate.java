/*
 * Defines the "calcDate" date function, which is offered to formula and condition components with
 * formula type date and no condition type. validate accepts every expression without inspecting
 * it, so any check of its arguments must happen outside this class. The function type reported is
 * FORMULA_DATE, and the method that builds a SQL where clause returns null.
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
 * 日期加减计算，可用于公式或条件
 */
public class FormFormulaFunctionCalcDate extends FormFormulaBaseFunction{
    
    @Override
    public String getId() {
        return "calcDate";
    }

    @Override
    public String getI18nName() {
        return "clacType.Duplicateform.calcDate";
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
        return "formulaType_date";
    }
    
    @Override
    public String getConditionType() {
        // A null condition type, while getComponentType still lists the condition component.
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
    public FormQueryWhereClause procFormulaStrForWhereClauseSQL(boolean isNeedTableName,FormBean formBean,FormBean relationFormBean, FormFormulaBean.FormulaFunctionBean formulaFunctionBean, Map<String, FormulaEnums.FormulaVar> formulaVarMap) {
            // Returns null, so no SQL condition is built for calcDate.
            return null;
    }

}
