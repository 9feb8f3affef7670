/*
 * Declares the earliest function over date or date-time fields, usable in both formulas and
 * conditions and marked as a sub-table field function. validate requires the argument to be a form
 * field of date or timestamp type. Without parameters the result type is date. With parameters it
 * comes from the referenced field of the form currently being edited. No where-clause SQL is
 * produced.
 */
package com.rentedex.ctp.form.modules.engin.formula.function;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormFieldBean;
import com.rentedex.ctp.form.bean.FormFieldComBean;
import com.rentedex.ctp.form.bean.FormFormulaBean;
import com.rentedex.ctp.form.bean.FormQueryWhereClause;
import com.rentedex.ctp.form.modules.engin.formula.FormFormulaBaseFunction;
import com.rentedex.ctp.form.modules.engin.formula.FormulaEnums;
import com.rentedex.ctp.form.modules.engin.formula.FormulaFunctionUitl;
import com.rentedex.ctp.form.service.FormManager;
import com.rentedex.ctp.util.Strings;

import java.util.Map;

import org.apache.commons.logging.Log;

/**
 * 日期时间最早
 */
public class FormFormulaFunctionEarliest extends FormFormulaBaseFunction {
	private static final Log LOGGER = CtpLogFactory.getLog(FormFormulaFunctionEarliest.class);

	@Override
	public String getId() {
		return "earliest";
	}

	@Override
	public String getI18nName() {
		return "clacType.Duplicateform.earliest";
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
		return "formulaType_date,formulaType_datetime";
	}

	@Override
	public String getConditionType() {
        // The three condition type keys are combined by the base class helper getTypeString.
        return getTypeString(new String[]{"conditionType_all", "conditionType_noFunction", "conditionType_BizCheck"});
	}

	@Override
	public boolean validate(String exp, FormBean formBean, FormBean oFormBean, String formulaComponentType, String formulaType) throws BusinessException {
		FormulaFunctionUitl.isFormField(exp, formBean, oFormBean, true);
		FormulaFunctionUitl.isDateTimeOrTimeStampField(exp, formBean, oFormBean, true, "参数不是日期或者日期时间型字段！");

		return true;
	}

	@Override
	public FormulaEnums.FunctionType getFunctionType() {
		return FormulaEnums.FunctionType.FORMULA_DATE;
	}

	@Override
	public FormulaEnums.FunctionType getFunctionType(String params) {
		if(!Strings.isBlank(params)) {
			// The field is looked up in the form being edited, taken from the formManager bean. A
			// failed lookup is logged and leaves ffb null.
			FormManager formManager =  (FormManager) AppContext.getBean("formManager");
			FormBean formBean = formManager.getEditingForm();
			FormFieldBean ffb = null;
			try {
				ffb = FormulaFunctionUitl.getFormFieldBeanFromFormula(params, formBean, null, true);
			} catch (Exception e) {
				LOGGER.error(e.getMessage(), e);
			}
			if(ffb != null) {
				// Date fields yield FORMULA_DATE and date-time fields FORMULA_DATETIME. Blank
				// parameters, a failed lookup or any other input type all fall through to
				// FORMULA_DATETIME, unlike the parameterless overload, which returns FORMULA_DATE.
				if(FormFieldComBean.FormFieldComEnum.EXTEND_DATE.getKey().equals(ffb.getFinalInputType(true))) {
					return FormulaEnums.FunctionType.FORMULA_DATE;
				}
				if(FormFieldComBean.FormFieldComEnum.EXTEND_DATETIME.getKey().equals(ffb.getFinalInputType(true))) {
					return FormulaEnums.FunctionType.FORMULA_DATETIME;
				}
			}

		}
		return FormulaEnums.FunctionType.FORMULA_DATETIME;
	}

	@Override
	public FormQueryWhereClause procFormulaStrForWhereClauseSQL(boolean isNeedTableName, FormBean formBean, FormBean relationFormBean, FormFormulaBean.FormulaFunctionBean formulaFunctionBean, Map<String, FormulaEnums.FormulaVar> formulaVarMap) {
		// Returns null, so no where clause is built for this function.
		return null;
	}

	@Override
	public boolean isSubFieldFunction() {
		return true;
	}

}
