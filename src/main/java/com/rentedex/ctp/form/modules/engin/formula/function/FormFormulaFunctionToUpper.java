/*
 * Declares the "toUpper" formula function, a varchar-typed function for formula components only,
 * with no condition type. Its Groovy text goes through FormulaFunctionUitl.change2ToUpper4Number,
 * and validate passes the parameters parsed from the expression, together with a localized
 * message, to FormulaFunctionUitl.isNumberField. It supplies no where-clause SQL.
 */
package com.rentedex.ctp.form.modules.engin.formula.function;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormFormulaBean;
import com.rentedex.ctp.form.bean.FormQueryWhereClause;
import com.rentedex.ctp.form.modules.engin.formula.FormFormulaBaseFunction;
import com.rentedex.ctp.form.modules.engin.formula.FormulaEnums;
import com.rentedex.ctp.form.modules.engin.formula.FormulaFunctionUitl;

import java.util.Map;
import java.util.Set;

public class FormFormulaFunctionToUpper extends FormFormulaBaseFunction {


    @Override
    public String getId() {
        return "toUpper";
    }

    @Override
    public String getI18nName() {
        return "clacType.Duplicateform.toUpper";
    }

    @Override
    public boolean canUse(){
        return true;
    }

    @Override
    public String getComponentType() {
        return "componentType_formula";
    }

    @Override
    public String getFormulaType() {
        return "formulaType_varchar";
    }

    @Override
    public String getConditionType() {
        // A null condition type goes with the formula-only component type above.
        return null;
    }

    @Override
    public FormulaEnums.FunctionType getFunctionType() {
        return FormulaEnums.FunctionType.FORMULA_VARCHAR;
    }

    @Override
    public String procFormulaStrForGroovy(String formulaStr) {
        // This is the same helper toUpperForShort calls, so changing its behaviour affects both
        // functions.
        formulaStr=FormulaFunctionUitl.change2ToUpper4Number(formulaStr);
        return formulaStr;
    }

    @Override
    public boolean validate(String exp,FormBean formBean, FormBean oFormBean,String formulaComponentType,String formulaType) throws BusinessException {
        // The id from getId drives parameter parsing, so it has to stay the name used in
        // expressions.
        Set<String> paramSet=FormulaFunctionUitl.procArithmeticFunParam(this.getId(), exp);
        String message= ResourceUtil.getString("form.formula.validate.toupper.parameter");
        // The helper's boolean result is returned unchanged as the validation outcome.
        return FormulaFunctionUitl.isNumberField(paramSet,formBean, oFormBean, true, message);
    }

    @Override
    public FormQueryWhereClause procFormulaStrForWhereClauseSQL(boolean isNeedTableName,
            FormBean formBean, FormBean relationFormBean, FormFormulaBean.FormulaFunctionBean formulaFunctionBean,Map<String,FormulaEnums.FormulaVar>formulaVarMap) {
        // No SQL where clause is produced for this function.
        return null;
    }
}
