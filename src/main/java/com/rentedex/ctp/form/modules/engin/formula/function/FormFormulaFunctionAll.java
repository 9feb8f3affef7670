/*
 * Defines the "all" condition function, which has no formula type. validate runs two
 * expression-level checks, then a sub-table field check with its own error texts, and finally the
 * general condition check, whose result it returns; any of the earlier checks ends validation only
 * by throwing. For Groovy the whole expression becomes a quoted string literal rather than code.
 * translateFormula builds a readable message from the first field found in the expression. No SQL
 * where clause is produced.
 */
package com.rentedex.ctp.form.modules.engin.formula.function;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormFieldBean;
import com.rentedex.ctp.form.bean.FormFormulaBean;
import com.rentedex.ctp.form.bean.FormQueryWhereClause;
import com.rentedex.ctp.form.bean.FormulaValidateResultBean;
import com.rentedex.ctp.form.modules.engin.formula.FormFormulaBaseFunction;
import com.rentedex.ctp.form.modules.engin.formula.FormulaEnums;
import com.rentedex.ctp.form.modules.engin.formula.FormulaFunctionUitl;
import com.rentedex.ctp.form.modules.engin.formula.validate.FormulaValidate;
import com.rentedex.ctp.util.Strings;

import java.util.List;
import java.util.Map;

/**
 * all  
 * 全部，适用于重复表是否存在的判断
 */
public class FormFormulaFunctionAll extends FormFormulaBaseFunction {

    
    @Override
    public String getId() {
        // The same id is passed to checkExpIncludeUnique in validate, so changing it also changes
        // what that check is given.
        return "all";
    }

    @Override
    public String getI18nName() {
        return "clacType.Duplicateform.all";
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
        // A null formula type matches getComponentType naming only the condition component.
        return null;
    }

    @Override
    public String getConditionType() {
        // Two condition types are packed into one comma-separated string.
        return "conditionType_BizCheck,conditionType_all";
    }

    @Override
    public FormulaEnums.FunctionType getFunctionType() {
        return FormulaEnums.FunctionType.CONDITIONFUNCTION;
    }

    @Override
    public boolean validate(String exp, FormBean formBean, FormBean oFormBean, String formulaComponentType, String formulaType)
            throws BusinessException {
        // These checks come first and return nothing; a failure surfaces as a BusinessException
        // and skips the field and condition checks below.
        FormulaFunctionUitl.checkAllAndExsitNest(exp);
        FormulaFunctionUitl.checkExpIncludeUnique(exp, this.getId());

        // Error texts for the sub-table check, kept as escaped literals. The helper receives them
        // as one array, so add or reorder entries only together with that call.
        String[] msg = {
            "All \u53c2\u6570\u4e2d\u4e0d\u5b58\u5728\u5b50\u8868\u5b57\u6bb5\uff01",
            "All \u51fd\u6570\u5b58\u5728\u4e0d\u662f\u540c\u4e00\u4e2a\u5b50\u8868\u7684\u5b57\u6bb5",
            "All \u51fd\u6570\u4e0d\u80fd\u5b58\u5728\u975e\u91cd\u590d\u8868\u5b57\u6bb5!"
        };
        // The two flags false and true choose options of the shared helper. Its return value is
        // ignored, so this step can only stop validation by throwing.
        FormulaFunctionUitl.validateExpHasDifferentSubTableField(exp, formBean, oFormBean, false, true, msg);

        // The boolean result of validate comes only from this call. formulaComponentType is not
        // used anywhere in the method.
        return FormulaValidate.validateCondition(exp, formBean, oFormBean, formulaType);
    }
    
    
    
    @Override
    public String procFormulaStrForGroovy(String formulaStr) {
        // The expression is wrapped in double quotes, e.g. all(x) becomes "all(x)", so Groovy
        // receives it as a string.
        return "\""+formulaStr+"\"";
    }
    
    @Override
    public List<FormulaValidateResultBean> procValidateFormulaStr4BizImport(String exp, FormBean formBean) throws BusinessException {
        return FormulaValidate.validateFormula4BizRedirect(exp, formBean);
    }
    
    @Override
    public String translateFormula(String formula, FormBean formBean) throws BusinessException {
        List<FormFieldBean> fieldBeans = FormulaFunctionUitl.findFieldBeanFromExpression(formula, formBean, null);
        if (Strings.isNotEmpty(fieldBeans)){
            FormFieldBean formFieldBean = fieldBeans.get(0);
            // Only the first field found is named, even if the expression holds several. The
            // rule's error text is appended after the localized message.
            return ResourceUtil.getString("form.formula.all.validate.msg",formFieldBean.getDisplay())+FormulaValidate.getValidateErrorMSG4CheckRule(formula,formBean) ;
        }
        // If no field is found, the base class translation is used instead.
        return super.translateFormula(formula, formBean);
    }
    
    @Override
    public boolean isSubFieldFunction(){
        return true;
    }
    
    @Override
    public FormQueryWhereClause procFormulaStrForWhereClauseSQL(boolean isNeedTableName,FormBean formBean,FormBean relationFormBean, FormFormulaBean.FormulaFunctionBean formulaFunctionBean, Map<String, FormulaEnums.FormulaVar> formulaVarMap) {
       // A null clause means this function yields no SQL condition.
       return null;
    }



}
