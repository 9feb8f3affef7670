/*
 * Defines the "aver" numeric function, which is offered only to formula components. validate
 * returns the result of a single sub-table field check, handing it the error text to use.
 * translateFormula joins two localized texts around the first field's display name in braces and
 * falls back to the base translation when no field is found. The method that builds a SQL where
 * clause returns null.
 */
package com.rentedex.ctp.form.modules.engin.formula.function;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormFieldBean;
import com.rentedex.ctp.form.bean.FormFormulaBean;
import com.rentedex.ctp.form.bean.FormQueryWhereClause;
import com.rentedex.ctp.form.modules.engin.formula.FormFormulaBaseFunction;
import com.rentedex.ctp.form.modules.engin.formula.FormulaEnums;
import com.rentedex.ctp.form.modules.engin.formula.FormulaFunctionUitl;
import com.rentedex.ctp.util.Strings;

import java.util.List;
import java.util.Map;

/**
 * 平均值计算
 */
public class FormFormulaFunctionAver extends FormFormulaBaseFunction{
    
    @Override
    public String getId() {
        return "aver";
    }

    @Override
    public String getI18nName() {
        return "clacType.Duplicateform.Average";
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
        return "formulaType_number";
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
		// The result comes from this one call, with the flag true and an escaped error message.
		// formulaComponentType and formulaType are ignored.
		return FormulaFunctionUitl.isSubField(exp, formBean, oFormBean, true, "aver \u51fd\u6570\u53c2\u6570\u975e\u5b50\u8868\u5b57\u6bb5\uff01");
    }
    
    @Override
    public String translateFormula(String formula, FormBean formBean) throws BusinessException {
        List<FormFieldBean> fieldBeans = FormulaFunctionUitl.findFieldBeanFromExpression(formula, formBean, null);
        if (Strings.isNotEmpty(fieldBeans)){
            FormFieldBean formFieldBean = fieldBeans.get(0);
            // With a first field whose display is Amount, the result is the first localized text,
            // then {Amount}, then the second localized text.
            return ResourceUtil.getString("form.formula.dupform.field.msg")+"{"+formFieldBean.getDisplay()+"}"+ResourceUtil.getString("form.formula.aver.validate.msg");
        }
        return super.translateFormula(formula, formBean);
    }
    
    @Override
    public boolean isSubFieldFunction(){
        return true;
    }
    
    @Override
    public FormQueryWhereClause procFormulaStrForWhereClauseSQL(boolean isNeedTableName, FormBean formBean,
                                                                FormBean relationFormBean, FormFormulaBean.FormulaFunctionBean formulaFunctionBean, Map<String, FormulaEnums.FormulaVar> formulaVarMap) {
       // Returns null, so no SQL condition is built for aver.
       return null;
    }

}
