/*
 * Defines the "averif" numeric function, which is offered to both formula and condition
 * components. Validation, Groovy string preparation and biz-import validation all go to the
 * if-function helpers in FormulaFunctionUitl. As a result, this class supplies only its id, types
 * and error texts, and the shared helpers decide the behaviour. No SQL where clause is produced.
 */
package com.rentedex.ctp.form.modules.engin.formula.function;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormFormulaBean;
import com.rentedex.ctp.form.bean.FormQueryWhereClause;
import com.rentedex.ctp.form.bean.FormulaValidateResultBean;
import com.rentedex.ctp.form.modules.engin.formula.FormFormulaBaseFunction;
import com.rentedex.ctp.form.modules.engin.formula.FormulaEnums;
import com.rentedex.ctp.form.modules.engin.formula.FormulaFunctionUitl;

import java.util.List;
import java.util.Map;

/**
 * 
 * aver值函数
 *
 */
public class FormFormulaFunctionAverif extends FormFormulaBaseFunction {

    
    @Override
    public String getId() {
        return "averif";
    }

    @Override
    public String getI18nName() {
        return "clacType.Duplicateform.averif";
    }

    @Override
    public boolean canUse() {
        return true;
    }

    @Override
    public String getComponentType() {
        // Unlike aver, both component types are listed, comma-separated.
        return  "componentType_formula,componentType_condition";
    }


    @Override
    public String getFormulaType() {
       return "formulaType_number" ;
    }

    @Override
    public String getConditionType() {
        return "conditionType_all";
    }

    @Override
    public FormulaEnums.FunctionType getFunctionType(){
        return FormulaEnums.FunctionType.FORMULA_NUMBER;
    }

    @Override
    public boolean validate(String exp, FormBean formBean, FormBean oFormBean, String formulaComponentType, String formulaType)
            throws BusinessException {
    
        
        // Four texts for problems in the condition arguments. They are separate from the
        // first-argument message given in the call below.
        String[] msg = {
            "averif \u6761\u4ef6\u53c2\u6570\u4e2d\u4e0d\u5b58\u5728\u5b50\u8868\u5b57\u6bb5\uff01",
            "averif \u6761\u4ef6\u53c2\u6570\u5b58\u5728\u4e0d\u662f\u540c\u4e00\u4e2a\u5b50\u8868\u7684\u5b57\u6bb5",
            "averif \u6761\u4ef6\u53c2\u6570\u4e0d\u80fd\u5b58\u5728\u975e\u91cd\u590d\u8868\u5b57\u6bb5!",
            "averif \u6761\u4ef6\u53c2\u6570\u4e2d\u4e0d\u80fd\u5b58\u5728\u7cfb\u7edf\u53d8\u91cf!"
        };
        
        // The first-argument text and the array go to the shared helper, together with
        // formulaType; formulaComponentType is not forwarded. The helper's boolean is the result
        // of validate.
        return FormulaFunctionUitl.validate4ifFunction(exp, formBean, oFormBean, "averif \u51fd\u6570\u7b2c\u4e00\u4e2a\u53c2\u6570\u5fc5\u987b\u662f\u8868\u5355\u5b50\u8868\u5b57\u6bb5",msg,formulaType);
 
    }
    
    @Override
    public String procFormulaStrForGroovy(String formulaStr) {
         
         // The Groovy form comes entirely from the shared if-function helper.
         return FormulaFunctionUitl.procFormulaStr4Groovy4IfFunction(formulaStr);
    }

    @Override
    public List<FormulaValidateResultBean> procValidateFormulaStr4BizImport(String exp, FormBean formBean)
            throws BusinessException {
      
        // Biz-import validation results come unchanged from the shared if-function helper.
        return FormulaFunctionUitl.validateFormula4BizImport4ifFunction(exp, formBean);
    }
    
    @Override
    public boolean isSubFieldFunction(){
        return true;
    }
    
    
    @Override
    public FormQueryWhereClause procFormulaStrForWhereClauseSQL(boolean isNeedTableName, FormBean formBean,
                                                                FormBean relationFormBean, FormFormulaBean.FormulaFunctionBean formulaFunctionBean,
                                                                Map<String, FormulaEnums.FormulaVar> formulaVarMap) {
            // Returns null, so averif yields no SQL condition.
            return null;
    }

}
