/*
 * Describes a formula function over repeating sub-table rows: it returns the first argument's
 * value from the row whose second argument is smallest. The class does no calculation. It supplies
 * identity, type metadata, argument validation and a readable description to the formula engine.
 * The result type follows the first argument's field, looked up in the form currently being edited
 * via the formManager bean. Groovy handling goes through a shared FormulaFunctionUitl helper.
 */
package com.rentedex.ctp.form.modules.engin.formula.function;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormFieldBean;
import com.rentedex.ctp.form.bean.FormFormulaBean;
import com.rentedex.ctp.form.bean.FormQueryWhereClause;
import com.rentedex.ctp.form.modules.engin.formula.FormFormulaBaseFunction;
import com.rentedex.ctp.form.modules.engin.formula.FormulaEnums;
import com.rentedex.ctp.form.modules.engin.formula.FormulaFunctionUitl;
import com.rentedex.ctp.form.service.FormManager;
import com.rentedex.ctp.form.util.Enums;
import com.rentedex.ctp.util.Strings;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * <pre>
 *    取子表字段 值 最小的重复行的对应字段的值
 * 	  例子：getSubValueByMin(field1,field2)
 *    说明: 取字段field2的值最小的重复行的字段field1的值
 * </pre>
 * 
 */
public class FormFormulaFunctionGetSubValueByMin extends FormFormulaBaseFunction {

	/**
	 * 公式方法ID
	 */
	@Override
	public String getId() {
		return "getSubValueByMin";
	}

	/**
	 * 函数的国际化名称
	 */
	@Override
	public String getI18nName() {
		return "clacType.Duplicateform.min";
	}

	/**
	 * 是否可以使用
	 */
	@Override
	public boolean canUse() {
		return true;
	}

	@Override
	public boolean isSubFieldFunction() {
		return true;
	}

	@Override
	public String getComponentType() {
		return "componentType_formula";
	}

	@Override
	public String getFormulaType() {
		// The function is offered in number, text, date and datetime formulas, which are the four
		// result types getFunctionType(String) can report.
		return "formulaType_number,formulaType_varchar,formulaType_date,formulaType_datetime";
	}

	@Override
	public String getConditionType() {
		return null;
	}
	
	public FormulaEnums.FunctionType getFunctionType(){
		// Always a number here; the argument-aware overload below is the one that reflects the
		// chosen field.
		return FormulaEnums.FunctionType.FORMULA_NUMBER;
	}
	
	@Override
	public FormulaEnums.FunctionType getFunctionType(String param){
		// The result type follows the first argument alone, and text is the fallback for blank
		// input, a missing editing form or an unmatched field. For example, "[price],[qty]" loses
		// its brackets to give "price", which is searched by name and then by display name; a
		// TIMESTAMP field gives FORMULA_DATE.
		if(Strings.isNotBlank(param)){
			String[] str = param.split(",");
			String name = str[0].trim();
			if((name.startsWith("{") && name.endsWith("}")) || (name.startsWith("[") && name.endsWith("]")))
				name = name.substring(1, name.length()-1);
			FormManager formManager = (FormManager) AppContext.getBean("formManager");
			FormBean formBean = formManager.getEditingForm();
			if (formBean == null) {
				return FormulaEnums.FunctionType.FORMULA_VARCHAR;
			}
			FormFieldBean fieldBean = formBean.getFieldBeanByName(name);
			if (fieldBean == null) {
				fieldBean = formBean.getFieldBeanByDisplay(name);
				if(fieldBean == null)
					return FormulaEnums.FunctionType.FORMULA_VARCHAR;
			}
			if (fieldBean.getFieldType().equals(Enums.FieldType.VARCHAR.getKey()))
				return FormulaEnums.FunctionType.FORMULA_VARCHAR;
			if (fieldBean.getFieldType().equals(Enums.FieldType.DECIMAL.getKey()))
				return FormulaEnums.FunctionType.FORMULA_NUMBER;
			if (fieldBean.getFieldType().equals(Enums.FieldType.TIMESTAMP.getKey()))
				return FormulaEnums.FunctionType.FORMULA_DATE;
			if (fieldBean.getFieldType().equals(Enums.FieldType.DATETIME.getKey()))
				return FormulaEnums.FunctionType.FORMULA_DATETIME;
			// Field types outside the four checked above map to text.
			return FormulaEnums.FunctionType.FORMULA_VARCHAR;
		}
		return FormulaEnums.FunctionType.FORMULA_VARCHAR;
	}

	@Override
	public boolean validate(String exp, FormBean formBean, FormBean oFormBean, String formulaComponentType, String formulaType) throws BusinessException {
		// Because split discards trailing empty strings, "a," gives one element and "a,b,c" gives
		// three; either one fails the count test.
		String[] params = exp.split(",");

		if (params.length != 2)
			throw new BusinessException("getSubValueByMin 函数参数数量不对！");
		FormulaFunctionUitl.isSubField(params[0].trim(), formBean, oFormBean, true, null);
		FormulaFunctionUitl.isSubField(params[1].trim(), formBean, oFormBean, true, null);
		Set<String> paramSet = new HashSet<String>();
		paramSet.add(params[1].trim());
		// The numeric check covers only the second argument, whose values decide which row is
		// picked.
		FormulaFunctionUitl.isNumberField(paramSet, formBean, oFormBean, true, null);
		
		String tName1 = FormulaFunctionUitl.getFormFieldBeanFromFormula(params[0].trim(), formBean, oFormBean, false).getOwnerTableName();
		
		String tName2 = FormulaFunctionUitl.getFormFieldBeanFromFormula(params[1].trim(), formBean, oFormBean, false).getOwnerTableName();
		
		// An empty or differing owner table name on either field is rejected, so both fields come
		// from the same repeating rows.
		if(Strings.isEmpty(tName1) || Strings.isEmpty(tName2) || !tName1.equals(tName2)){
			throw new BusinessException("getSubValueByMin 函数参数存在不是同一个子表的字段！");
		}
		return true;
	}

	@Override
	public String translateFormula(String formula, FormBean formBean) throws BusinessException {
		String[] params = formula.split(",");
		String field1 = params[0];
		String field2 = params[1].trim();
		// Produces the readable description, naming the compared field first and the returned
		// field second.
		return "取字段 "+field2+" 值最小的重复行的字段 "+field1+" 的值";
	}

	@Override
	public FormQueryWhereClause procFormulaStrForWhereClauseSQL(boolean isNeedTableName, FormBean formBean, FormBean relationFormBean, FormFormulaBean.FormulaFunctionBean formulaFunctionBean, Map<String, FormulaEnums.FormulaVar> formulaVarMap) {
		// Returns null, so no SQL where clause comes from this function.
		return null;
	}

	/**
	 * 处理Groovy 表达式字符串
	 */
	public String procFormulaStrForGroovy(String formulaStr) {
		return FormulaFunctionUitl.procFormulaStr4Groovy4IfFunction(formulaStr);
	}
}
