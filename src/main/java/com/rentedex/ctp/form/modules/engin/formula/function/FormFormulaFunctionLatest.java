/*
 * Declares the latest function for formulas and conditions over one date, datetime or timestamp
 * field. Its result is a date or a datetime, depending on that field. validate only checks that
 * the argument is such a field, while getFunctionType(String) reads the field's input type from
 * the form being edited to choose the result type. The function is marked as a sub-table field
 * function and builds no SQL where clause.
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
 * @函数名：latest
 * @参数：时间类型（日期，日期时间，时间戳）
 * @参数个数：一个
 * @格式：函数名（日期字段）
 * @示例：latest（{填报日期}）
 * @例子描述：表示将填报日期作为该函数的参数
 * @函数返回值类型：日期或日期时间类型，由参数字段类型决定
 */
public class FormFormulaFunctionLatest extends FormFormulaBaseFunction{
	
	/**
	 * Logs failures while resolving the argument field in getFunctionType(String).
	 */
	private final static Log logger = CtpLogFactory.getLog(FormFormulaFunctionLatest.class);
	
	@Override
	public String getId() {
		return "latest";
	}

	@Override
	public String getI18nName() {
		return "clacType.Duplicateform.latest";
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
		// The two formula types match the two results that getFunctionType(String) can return.
		return "formulaType_date,formulaType_datetime";
	}
	
	@Override
	public String getConditionType() {
		return getTypeString("conditionType_all", "conditionType_noFunction","conditionType_BizCheck");
	}

	@Override
	public boolean validate(String exp, FormBean formBean, FormBean oFormBean, String formulaComponentType, String formulaType) throws BusinessException {
		//表单字段判断
		FormulaFunctionUitl.isFormField(exp, formBean, oFormBean, true);
		//字段类型判断
		FormulaFunctionUitl.isDateTimeOrTimeStampField(exp, formBean, oFormBean, true, "参数不是日期或者日期时间型字段！");
		return true;
	}

	@Override
	public FormulaEnums.FunctionType getFunctionType() {
		return FormulaEnums.FunctionType.FORMULA_DATE;//默认设置为日期的
	}
	
	@Override
	public FormulaEnums.FunctionType getFunctionType(String params) {
		// Blank params skip the lookup and fall through to the datetime result at the end.
		if (!Strings.isBlank(params)) {
			// The field is looked up in the form currently being edited, taken from the
			// formManager bean, not in a form the caller passes in.
			FormManager formManager = (FormManager) AppContext.getBean("formManager");
			FormBean formBean = formManager.getEditingForm();
			FormFieldBean ffb =null;
			// A lookup failure is logged and leaves ffb null, which gives the datetime result.
			try {
				ffb = FormulaFunctionUitl.getFormFieldBeanFromFormula(params, formBean, null, true);
			} catch (Exception e) {
				logger.error(e.getMessage(), e);
			}
			if (ffb != null) {
				// A datetime field gives FORMULA_DATETIME and a date field gives FORMULA_DATE. Any
				// other input type falls through to datetime.
				if (FormFieldComBean.FormFieldComEnum.EXTEND_DATETIME.getKey().equals(ffb.getFinalInputType(true)))
					return FormulaEnums.FunctionType.FORMULA_DATETIME;
				else if (FormFieldComBean.FormFieldComEnum.EXTEND_DATE.getKey().equals(ffb.getFinalInputType(true)))
					return FormulaEnums.FunctionType.FORMULA_DATE;
			}
		}
		// Unlike the no-argument getFunctionType, which defaults to date, every unresolved case
		// here ends as datetime.
		return FormulaEnums.FunctionType.FORMULA_DATETIME;
	}
	
	@Override
	public FormQueryWhereClause procFormulaStrForWhereClauseSQL(boolean isNeedTableName, FormBean formBean, FormBean relationFormBean,
			FormFormulaBean.FormulaFunctionBean formulaFunctionBean, Map<String, FormulaEnums.FormulaVar> formulaVarMap) {
		return null;
	}
	
	@Override
	public boolean isSubFieldFunction() {
		return true;
	}
}
