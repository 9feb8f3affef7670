/*
 * Describes a formula function over repeating sub-table rows: it yields the first argument's value
 * from the row where the second argument is largest. The class computes no values itself. It gives
 * the formula engine metadata, argument checks and text forms. Its result type comes from the
 * first argument's field in the form being edited, which is fetched through the formManager bean.
 * Groovy rewriting is passed to a shared FormulaFunctionUitl helper.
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
 *    取子表字段 值 最大的重复行的对应字段的值
 * 	  例子：getSubValueByMax(field1,field2)
 *    说明: 取字段field2的值最大的重复行的字段field1的值
 * </pre>
 * 
 */
public class FormFormulaFunctionGetSubValueByMax extends FormFormulaBaseFunction {

	/**
	 * 公式方法ID
	 */
	@Override
	public String getId() {
		return "getSubValueByMax";
	}

	/**
	 * 函数的国际化名称
	 */
	@Override
	public String getI18nName() {
		return "clacType.Duplicateform.max";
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
		// Comma-separated list of number, text, date and datetime formula types, the same four
		// result types that getFunctionType(String) can return.
		return "formulaType_number,formulaType_varchar,formulaType_date,formulaType_datetime";
	}

	@Override
	public String getConditionType() {
		return null;
	}
	
	public FormulaEnums.FunctionType getFunctionType(){
		// The no-argument form always reports a number; the result type that depends on the
		// arguments comes from the overload below.
		return FormulaEnums.FunctionType.FORMULA_NUMBER;
	}
	
	@Override
	public FormulaEnums.FunctionType getFunctionType(String param){
		// Only the first argument decides the type. Blank input, no editing form or an unknown
		// field all give text. For example, "{amount},{qty}" is cut to "amount", looked up by name
		// and then by display name, and a DECIMAL field gives FORMULA_NUMBER.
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
			// Any field type other than the four matched above is treated as text.
			return FormulaEnums.FunctionType.FORMULA_VARCHAR;
		}
		return FormulaEnums.FunctionType.FORMULA_VARCHAR;
	}

	@Override
	public boolean validate(String exp, FormBean formBean, FormBean oFormBean, String formulaComponentType, String formulaType) throws BusinessException {
		// Java's split drops trailing empty strings, so "a," yields one element and "a,b,c" yields
		// three, and both fail the count check.
		String[] params = exp.split(",");

		if (params.length != 2)
			throw new BusinessException("getSubValueByMax 函数参数数量不对！");
		FormulaFunctionUitl.isSubField(params[0].trim(), formBean, oFormBean, true, null);
		FormulaFunctionUitl.isSubField(params[1].trim(), formBean, oFormBean, true, null);
		Set<String> paramSet = new HashSet<String>();
		paramSet.add(params[1].trim());
		// Only the second argument, whose values are compared to pick the row, is sent to the
		// numeric-field check; the returned field may be of any type.
		FormulaFunctionUitl.isNumberField(paramSet, formBean, oFormBean, true, null);
		String tName1 = FormulaFunctionUitl.getFormFieldBeanFromFormula(params[0].trim(), formBean, oFormBean, false).getOwnerTableName();
		
		String tName2 = FormulaFunctionUitl.getFormFieldBeanFromFormula(params[1].trim(), formBean, oFormBean, false).getOwnerTableName();
		
		// Both fields must name the same non-empty owner table, so the compared field and the
		// returned field belong to the same repeating rows.
		if(Strings.isEmpty(tName1) || Strings.isEmpty(tName2) || !tName1.equals(tName2)){
			throw new BusinessException("getSubValueByMax 函数参数存在不是同一个子表的字段！");
		}
		return true;
	}

	@Override
	public String translateFormula(String formula, FormBean formBean) throws BusinessException {
		String[] params = formula.split(",");
		String field1 = params[0];
		String field2 = params[1].trim();
		// Builds the readable description for the formula, naming the compared field before the
		// returned one.
		return "取字段 "+field2+" 值最大的重复行的字段 "+field1+" 的值";
	}

	@Override
	public FormQueryWhereClause procFormulaStrForWhereClauseSQL(boolean isNeedTableName, FormBean formBean, FormBean relationFormBean, FormFormulaBean.FormulaFunctionBean formulaFunctionBean, Map<String, FormulaEnums.FormulaVar> formulaVarMap) {
		// Returns null, so no SQL where clause is built from this function.
		return null;
	}

	/**
	 * 处理Groovy 表达式字符串
	 */
	public String procFormulaStrForGroovy(String formulaStr) {
		return FormulaFunctionUitl.procFormulaStr4Groovy4IfFunction(formulaStr);
	}
}
