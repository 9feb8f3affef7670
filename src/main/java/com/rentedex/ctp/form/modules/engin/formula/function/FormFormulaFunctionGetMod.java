/*
 * Defines the getMod remainder function, which yields a number and is usable in both formula and
 * condition components. validate checks the raw comma-separated argument text before the function
 * is accepted. procFormulaStrForSQL turns the translated argument list into SQL, choosing the %
 * operator or a mod call from JDBCAgent's database type. The WHERE-clause hook returns null.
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
import com.rentedex.ctp.util.JDBCAgent;
import com.rentedex.ctp.util.Strings;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class FormFormulaFunctionGetMod extends FormFormulaBaseFunction {

	@Override
	public String getId() {
		return "getMod";
	}

	@Override
	public String getI18nName() {
		return "clacType.Duplicateform.getMod";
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
		return "formulaType_number";
	}
	
	@Override
	public String getConditionType() {
		return "conditionType_all";
	}
	
	@Override
	public FormulaEnums.FunctionType getFunctionType() {
		return FormulaEnums.FunctionType.FORMULA_NUMBER;
	}

	@Override
	public boolean validate(String exp, FormBean formBean, FormBean oFormBean, String formulaComponentType, String formulaType)
			throws BusinessException {
		// Splitting on every comma means exactly one comma is allowed: "a,b,c" gives three parts
		// and "a" gives one, and both fail the length check below.
		String[] params = exp.split(",");
		if(params.length!=2){
			throw new BusinessException(ResourceUtil.getString("form.formula.validate.getmod.two"));
		}
		if(Strings.isBlank(params[0])||Strings.isBlank(params[1])){
			throw new BusinessException(ResourceUtil.getString("form.formula.validate.getmod.notnull"));
		}
		Set<String> param0 = new HashSet<String>();
		param0.add(params[0]);
		// The dividend must pass the number-field check; the divisor is examined only when this
		// call returns true.
		if(FormulaFunctionUitl.isNumberField(param0, formBean, oFormBean, true,
				ResourceUtil.getString("form.formula.validate.getmod.parameter"))){
			Set<String> param1 = new HashSet<String>();
			param1.add(params[1]);
			// A literal number such as 3 is accepted as the divisor as it is; anything else goes
			// through the same number-field check as the dividend.
			if(!FormulaFunctionUitl.isSimpleNumber(params[1], false)){
				FormulaFunctionUitl.isNumberField(param1, formBean, oFormBean, true,
						ResourceUtil.getString("form.formula.validate.getmod.parameter"));
			}
		}
		return true;
	}

	/**
	 * SQL 形式：mod(被除数,除数)；SQL Server 为 (被除数 % 除数)，两参数以最后一个逗号分开。
	 */
	@Override
	public String procFormulaStrForSQL(String sql) {
		// The match is case-sensitive on the lowercase text "server". For the arguments "a.x,b.y"
		// this branch yields "(a.x % b.y)", while other databases get "mod(a.x,b.y)".
		if (JDBCAgent.getDBType().indexOf("server") != -1) {
			int comma = sql.lastIndexOf(",");
			return "(" + sql.substring(0, comma) + " % " + sql.substring(comma + 1) + ")";
		}
		return "mod(" + sql + ")";
	}

	@Override
	public FormQueryWhereClause procFormulaStrForWhereClauseSQL(boolean isNeedTableName, FormBean formBean, FormBean relationFormBean,
			FormFormulaBean.FormulaFunctionBean formulaFunctionBean, Map<String, FormulaEnums.FormulaVar> formulaVarMap) {
		return null;
	}
}
