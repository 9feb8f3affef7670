/*
 * Declares a formula function with id "selfFunction" and name "design" that calls one of the
 * custom functions defined on the form currently being edited. The one-argument getFunctionType
 * resolves the function's result type at call time. It takes the first comma-separated argument
 * and looks it up among the editing form's custom functions. procFormulaStrForGroovy keeps only
 * that first argument. The no-argument getFunctionType always reports a number result.
 */
package com.rentedex.ctp.form.modules.engin.formula.function;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormFormulaBean;
import com.rentedex.ctp.form.bean.FormQueryWhereClause;
import com.rentedex.ctp.form.modules.engin.formula.FormFormulaBaseFunction;
import com.rentedex.ctp.form.modules.engin.formula.FormulaEnums;
import com.rentedex.ctp.form.po.FormCustomFunction;
import com.rentedex.ctp.form.service.FormManager;
import com.rentedex.ctp.util.Strings;

import java.util.List;
import java.util.Map;

public class FormFormulaFunctionDesign extends FormFormulaBaseFunction {
    public String getId() {
        return "selfFunction";
    }
    
    public String getI18nName() {
        return "clacType.Duplicateform.design";
    }
    
    public String getFunctionName4Groove() {
        return "selfFunction";
    }
    
    public String getFunctionName() {
        return "design";
    }
    
    public boolean canUse() {
        return true;
    }
    
    public boolean isSubFieldFunction() {
        return true;
    }
    
    public String getComponentType() {
        // Comma-separated list of the component types this function can appear in: ordinary
        // formulas and conditions.
        return "componentType_formula,componentType_condition";
    }
    public String getFormulaType() {
        return "formulaType_number,formulaType_varchar";
    }
    
    public String getConditionType() {
        return "conditionType_BizCheck";
    }
    
    /**
     * Maps the matching custom function's return type code: 0 gives FORMULA_NUMBER, 1 gives
     * FORMULA_VARCHAR and 6 gives CONDITIONFUNCTION. With no editing form the result is
     * CONDITIONFUNCTION. A blank param, no matching name or any other code falls through to
     * FORMULA_VARCHAR.
     */
    public FormulaEnums.FunctionType getFunctionType(String param) {
        if(Strings.isNotBlank(param)){
            String[] str=param.split(",");
            // The manager is looked up by bean name from the application context on every call, so
            // there is no cached state between calls.
            FormManager formManager = (FormManager)AppContext.getBean("formManager");
            FormBean vjoinFormBean = formManager.getEditingForm();
            if(vjoinFormBean==null)
                return FormulaEnums.FunctionType.CONDITIONFUNCTION;
            List<FormCustomFunction> list = vjoinFormBean.getCustomFunctionList();
            // Returns at the first entry whose name matches and whose code is 0, 1 or 6. A
            // matching entry with any other code does not stop the loop, so later entries with the
            // same name are still checked.
            for (FormCustomFunction formCustomFunction : list) {
                // The name compared is whatever getReallyString returns for the trimmed first
                // argument. For "calc , a" that is the value for "calc".
                if(formCustomFunction.getFunctionName().equals(getReallyString(str[0].trim()))){
                    int type=formCustomFunction.getReturnType();
                    if(type==0)
                        return FormulaEnums.FunctionType.FORMULA_NUMBER;
                    if(type==1)
                        return FormulaEnums.FunctionType.FORMULA_VARCHAR;
                    if(type==6)
                        return FormulaEnums.FunctionType.CONDITIONFUNCTION;
                }
            }
        }
        return FormulaEnums.FunctionType.FORMULA_VARCHAR;
    }
    @Override
    public boolean validate(String exp, FormBean formBean,
            FormBean oFormBean, String formulaComponentType,
            String formulaType) throws BusinessException {
        return true;
    }
    
    @Override
	public String procFormulaStrForGroovy(String formulaStr) {
        // Example: "  calc,x,y " trims to "calc,x,y", the comma is at index 4 and "calc" is
        // returned. With no comma, or a comma at index 0 such as ",x", the whole trimmed string is
        // returned.
        String group2 = formulaStr.trim();
        int index = group2.indexOf(",");
        String functionContent = (index>0)?group2.substring(0, index):group2;
        return functionContent;
	}
    
    public FormulaEnums.FunctionType getFunctionType() {
        return FormulaEnums.FunctionType.FORMULA_NUMBER;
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
    public String translateFormula(String formula, FormBean formBean)
            throws BusinessException {
        return " ";
    }
}
