/*
 * Declares the differDateByWorkDay formula function for day differences between two date
 * arguments, with canUse returning false. It accepts the same argument kinds as differDate, checks
 * them the same way and produces the same display text and field substitution. Its
 * procFormulaStrForWhereClauseSQL returns null, so it has no SQL form.
 */
package com.rentedex.ctp.form.modules.engin.formula.function;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormFormulaBean;
import com.rentedex.ctp.form.bean.FormQueryWhereClause;
import com.rentedex.ctp.form.modules.engin.formula.FormFormulaBaseFunction;
import com.rentedex.ctp.form.modules.engin.formula.FormulaEnums;
import com.rentedex.ctp.form.modules.engin.formula.FormulaFunctionUitl;
import com.rentedex.ctp.form.modules.engin.formula.validate.ExpressionUtil;

import java.util.Map;

/**
 * 计算两个日期之差（按照工作日）
 */
public class FormFormulaFunctionDifferDateByWorkDay extends FormFormulaBaseFunction {

    public String getId() {
        return "differDateByWorkDay";
    }

    public String getI18nName() {
        return "clacType.Duplicateform.differDateByWorkDay";
    }

    public boolean canUse() {  //此函数已废弃
        return false;
    }

    public String getComponentType() {
        return "componentType_formula,componentType_condition";
    }

    public String getFormulaType() {
        return "formulaType_number";
    }

    /**
     * Builds the list of allowed condition types through getTypeString from the four names given.
     */
    public String getConditionType() {
        return getTypeString(new String[] { "conditionType_formula_sub",
                "conditionType_sql", "conditionType_BizCheck",
                "conditionType_noFunction" });
    }

    public FormulaEnums.FunctionType getFunctionType() {
        return FormulaEnums.FunctionType.FORMULA_NUMBER;
    }

    public boolean validate(String exp, FormBean formBean,
            FormBean oFormBean, String formulaComponentType, String formulaType)
            throws BusinessException {
        // Exactly two comma-separated parameters are required. Each must be a date, datetime or
        // timestamp field, or a system variable or user field, and otherwise a BusinessException
        // names the failing position.
        String params[] = exp.split(",");
        if (params.length != 2)
            throw new BusinessException("differDateByWorkDay 函数参数数量不对！");

        if (!FormulaFunctionUitl.isDateTimeOrTimeStampField(params[0], formBean,
                oFormBean, false, null)
                && !FormulaFunctionUitl.isSysVarOrUserField(params[0], false, formBean, false))
            throw new BusinessException("differDateByWorkDay 函数第一个参数不是日期、日期时间型字段或者日期变量！");

        if (!FormulaFunctionUitl.isDateTimeOrTimeStampField(params[1], formBean,
                oFormBean, false, null)
                && !FormulaFunctionUitl.isSysVarOrUserField(params[1], false, formBean, false))
            throw new BusinessException("differDateByWorkDay 函数第二个参数不是日期、日期时间型字段或者日期变量！");

        return true;
    }
    
    @Override
    public String translateFormula(String formula, FormBean formBean)
            throws BusinessException {
        // Example: "a,b" yields "a 与 b 之差", keeping any spaces around the parts.
        String[] fields = formula.split(",");
        return fields[0]+" 与 "+fields[1]+" 之差";
    }
    
    @Override
    public FormQueryWhereClause procFormulaStrForWhereClauseSQL(
            boolean isNeedTableName, FormBean formBean,
            FormBean relationFormBean,
            FormFormulaBean.FormulaFunctionBean formulaFunctionBean,
            Map<String, FormulaEnums.FormulaVar> formulaVarMap) {
         return null;
    }
    
    @Override
    public String replaceFieldWithValue(String formula, FormBean formBean,
            Map<String, Object> data) throws BusinessException {
        // Text before the first comma is kept untrimmed and the rest is trimmed. A formula with no
        // comma makes substring(0, -1) throw StringIndexOutOfBoundsException.
        String firstParmeter = formula.substring(0, formula.indexOf(","));
        String secondeParmeter = formula.substring(formula.indexOf(",")+1).trim();
        // Only when both parameters contain "f." are they replaced with values from data, then
        // joined again with a comma. Otherwise the formula is returned unchanged.
        if (firstParmeter.contains("f.")&&secondeParmeter.contains("f.")) {
            return ExpressionUtil.replaceFieldWithValue(firstParmeter, formBean, data)+","+ExpressionUtil.replaceFieldWithValue(secondeParmeter, formBean, data);
        }
        return formula;
    }

}
