/*
 * Declares the numeric "weekday" function, usable in both formula and condition components. Its
 * SQL form, and the where-clause form built from the argument, both go through
 * FormulaFunctionUitl.getYearMonthDay with selector 4. validate delegates date-part checks to
 * FormulaFunctionUitl.validate4DatePart, and translateFormula produces a readable description by
 * appending a fixed suffix.
 */
package com.rentedex.ctp.form.modules.engin.formula.function;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormFormulaBean;
import com.rentedex.ctp.form.bean.FormQueryWhereClause;
import com.rentedex.ctp.form.modules.engin.formula.FormFormulaBaseFunction;
import com.rentedex.ctp.form.modules.engin.formula.FormulaEnums;
import com.rentedex.ctp.form.modules.engin.formula.FormulaFunctionUitl;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FormFormulaFunctionWeekDay extends FormFormulaBaseFunction {

    @Override
    public String getId() {
        return "weekday";
    }

    @Override
    public String getI18nName() {
         return "clacType.Duplicateform.weekday";
    }

    @Override
    public boolean canUse(){
        return true;
    }

    @Override
    public String getComponentType() {
        // Both component types are listed in one comma-separated string.
        return "componentType_formula,componentType_condition";
    }

    @Override
    public String getFormulaType() {
        return "formulaType_number";
    }

    @Override
    public String getConditionType() {
        // Unlike the two toUpper functions, this one declares five condition types through the
        // base-class getTypeString helper.
        return getTypeString("conditionType_all",
                                    "conditionType_noFunction",
                                    "conditionType_BizCheck",
                                    "conditionType_sql",
                                    "conditionType_formula_sub");
    }

    @Override
    public FormulaEnums.FunctionType getFunctionType(){
        return FormulaEnums.FunctionType.FORMULA_NUMBER;
    }

    @Override
    public String procFormulaStrForSQL(String formulaStr) {
        // The where-clause path below calls the same helper with the same selector, so the two SQL
        // forms stay aligned.
        return FormulaFunctionUitl.getYearMonthDay(formulaStr, 4);
    }

    @Override
    public boolean validate(String exp, FormBean formBean, FormBean oFormBean, String formulaComponentType, String formulaType) throws BusinessException {
        // The message is a literal here, not a ResourceUtil lookup as in the toUpper functions.
        String message="weekday 函数参数不是日期、日期时间型字段或者日期变量！";
        return FormulaFunctionUitl.validate4DatePart(exp, formBean, oFormBean, message);
    }

    @Override
    public String translateFormula(String formulaStr, FormBean formBean) throws BusinessException {
            StringBuilder resultBuffer=new StringBuilder();

            resultBuffer.append(formulaStr);
            // For example, formula text "A" becomes "A 的星期值".
            resultBuffer.append(" 的星期值");

            return resultBuffer.toString();
    }


    @Override
    public FormQueryWhereClause procFormulaStrForWhereClauseSQL(boolean isNeedTableName,
            FormBean formBean, FormBean relationFormBean, FormFormulaBean.FormulaFunctionBean formulaFunctionBean,Map<String,FormulaEnums.FormulaVar>formulaVarMap) {
        // Only element 1 is read; a list shorter than two throws IndexOutOfBoundsException.
        List<FormFormulaBean.FormulaBaseBean> list=formulaFunctionBean.getList();
        boolean isFirstField=list.get(1) instanceof FormFormulaBean.FormulaDataFieldBean;
        String tmp="";
        List<Object> queryParams=new ArrayList<Object>();
        if(isFirstField){
            FormFormulaBean.FormulaDataFieldBean paramBean=(FormFormulaBean.FormulaDataFieldBean)list.get(1);
            tmp=paramBean.getValue();

            FormulaEnums.FormulaVar formulaVar=formulaVarMap.get(tmp);
            // A name found in formulaVarMap becomes a "?" placeholder, and its value is bound
            // through queryParams instead of being inlined.
            if(formulaVar!=null){
                queryParams.add(formulaVar.getValue());
                tmp="?";
            }else{
                // Otherwise the owner-table prefix is concatenated directly onto the field name,
                // with no separator added here.
                String tableName=super.getFieldOwnerTableName(isNeedTableName,formBean, tmp);
                tmp=tableName+tmp;
            }
        }else{
            // Any non-field argument is cast to FormulaValueBean, so another bean type throws
            // ClassCastException; the literal value is inlined as is.
            FormFormulaBean.FormulaValueBean paramBean=(FormFormulaBean.FormulaValueBean)list.get(1);
            tmp=paramBean.getValue();
        }

        tmp=FormulaFunctionUitl.getYearMonthDay(tmp, 4);
        FormQueryWhereClause formQueryWhereClause=new FormQueryWhereClause();
        formQueryWhereClause.setAllSqlClause(tmp);
        // Parameters are set only in the variable case, since only that case adds an entry to
        // queryParams.
        if(!queryParams.isEmpty()){
            formQueryWhereClause.setQueryParams(queryParams);
        }
        return formQueryWhereClause;
    }

}
