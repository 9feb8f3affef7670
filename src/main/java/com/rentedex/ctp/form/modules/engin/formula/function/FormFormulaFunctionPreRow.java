/*
 * Defines preRow, which refers to a sub-table field's value in the previous row. Its result type
 * follows the first parameter's field type, looked up in the form currently being edited through
 * the formManager bean. validate first checks that each parameter, and each "|"-separated
 * condition part, is a sub-table field of the form. It then enforces a parameter count that
 * depends on the field type. Groovy conversion turns the parameters into quoted string literals,
 * and no SQL where clause is built.
 */
package com.rentedex.ctp.form.modules.engin.formula.function;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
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

import java.util.List;
import java.util.Map;

/**
 * 公式中的preRow 函数 <br>
 * 表单子表字段上一行值
 */
public class FormFormulaFunctionPreRow extends FormFormulaBaseFunction{
	
	@Override
	public String getId() {
		return "preRow";
	}
	
	@Override
	public String getI18nName() {
		return "clacType.Duplicateform.preRow";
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
		return "formulaType_number,formulaType_varchar";
	}
	
	@Override
	public String getConditionType() {
		return "conditionType_all";
	}
	
	@Override
	public FormulaEnums.FunctionType getFunctionType() {
        return FormulaEnums.FunctionType.FORMULA_VARCHAR;
    }

    @Override
    public FormulaEnums.FunctionType getFunctionType(String params) {
    	 // Blank params, or a first parameter that matches no field, fall through to the base
    	 // implementation.
    	 if (Strings.isNotBlank(params)) {
             String[] fieldArrays = params.split(",");
             FormManager formManager = (FormManager) AppContext.getBean("formManager");
             FormBean formBean = formManager.getEditingForm();
             // Without a form under edit the type cannot be resolved, so text is assumed.
             if (formBean == null) {
                 return FormulaEnums.FunctionType.FORMULA_VARCHAR;
             }
             if (fieldArrays.length > 0) {
                 // 返回类型取决于第一个参数字段的类型
                 FormFieldBean field = formBean.getFieldBeanByDisplay(fieldArrays[0].trim().replace("{", "").replace("}", ""));
                 if (field != null) {
                     // VARCHAR maps to text, DECIMAL to number, DATETIME to FORMULA_DATETIME and
                     // TIMESTAMP to FORMULA_DATE. Any other field type is treated as text.
                     if (field.getFieldType().equals(Enums.FieldType.VARCHAR.getKey())) {
                         return FormulaEnums.FunctionType.FORMULA_VARCHAR;
                     } else if (field.getFieldType().equals(Enums.FieldType.DECIMAL.getKey())) {
                         return FormulaEnums.FunctionType.FORMULA_NUMBER;
                     } else if (field.getFieldType().equals(Enums.FieldType.DATETIME.getKey())) {
                         return FormulaEnums.FunctionType.FORMULA_DATETIME;
                     } else if (field.getFieldType().equals(Enums.FieldType.TIMESTAMP.getKey())) {
                         return FormulaEnums.FunctionType.FORMULA_DATE;
                     } else {
                         return FormulaEnums.FunctionType.FORMULA_VARCHAR;
                     }
                 }
             }
         }
    	return super.getFunctionType(params);
    }

	@Override
	public boolean validate(String exp, FormBean formBean, FormBean oFormBean, String formulaComponentType, String formulaType) throws BusinessException {
        // A blank expression or a null form skips every check, and the method returns true.
        // Failures are reported only by throwing BusinessException.
        if (Strings.isNotBlank(exp)) {
            String[] fieldArrays = exp.split(",");
            if (formBean != null && fieldArrays.length > 0) {
                for (String str : fieldArrays) {
                    // A piece containing "|" holds several condition operands. Each must differ
                    // from the first parameter, the field whose previous row is read, and must
                    // itself be a form sub-table field.
                    if (str.contains("|")) {
                        String[] conditions = str.split("[|]");
                        for (String con : conditions) {
                            if (con.trim().equals(fieldArrays[0].trim())) {
                                throw new BusinessException("条件式中不能包含设置公式字段");
                            }
                            FormulaFunctionUitl.isFormField(con, formBean, null, true);
                            FormulaFunctionUitl.isSubField(con, formBean, oFormBean, true, "preRow 函数参数非子表字段！");
                        }
                    } else {
                        // Plain pieces, including the first parameter, get the same form-field and
                        // sub-table checks.
                        FormulaFunctionUitl.isFormField(str, formBean, null, true);
                        FormulaFunctionUitl.isSubField(str, formBean, oFormBean, true, "preRow 函数参数非子表字段！");
                    }
                }
                // The first parameter's field type decides how many comma-separated parameters are
                // allowed.
                FormFieldBean field = formBean.getFieldBeanByDisplay(fieldArrays[0].trim().replace("{", "").replace("}", ""));
                if (field.getFieldType().equals(Enums.FieldType.VARCHAR.getKey())) {//非数字
                    // Text fields need exactly two parameters, so "{名称},x" passes and "{名称}" alone
                    // is rejected.
                    if (fieldArrays.length != 2) {
                        throw new BusinessException("preRow 参数个数不对");
                    }
                } else if (field.getFieldType().equals(Enums.FieldType.DECIMAL.getKey())) {//数字
                    // Number fields take one parameter in a condition, and two or three in a
                    // formula.
                    if (formulaComponentType.equals("componentType_condition")) {//条件式
                        if (fieldArrays.length != 1) {
                            throw new BusinessException("preRow 参数个数不对");
                        }
                    } else {//公式
                        if (fieldArrays.length != 2 && fieldArrays.length != 3) {
                            throw new BusinessException("preRow 参数个数不对");
                        }
                    }
                } else if (field.getFieldType().equals(Enums.FieldType.DATETIME.getKey())
                        || field.getFieldType().equals(Enums.FieldType.TIMESTAMP.getKey())) {//日期 日期时间
                    // Date and date-time fields take exactly one parameter. Other field types get
                    // no count check.
                    if (fieldArrays.length != 1) {
                        throw new BusinessException("preRow 参数个数不对");
                    }
                }
            }
        }
		return true;
	}

    @Override
    public String translateFormula(String formula, FormBean formBean) throws BusinessException {
    	// Only the first field found in the formula is named in the description. Without one, the
    	// base translation is used.
    	List<FormFieldBean> fieldBeans = FormulaFunctionUitl.findFieldBeanFromExpression(formula, formBean, null);
		if (Strings.isNotEmpty(fieldBeans)) {
		    FormFieldBean formFieldBean = fieldBeans.get(0);
			return ResourceUtil.getString("form.formula.dupform.field.msg")+"{"+formFieldBean.getDisplay()+"}"+"的上一行值";
		}
    	return super.translateFormula(formula, formBean);
    }

	@Override
	public boolean isSubFieldFunction() {
		return true;
	}

	@Override
	public FormQueryWhereClause procFormulaStrForWhereClauseSQL(boolean isNeedTableName, FormBean formBean,FormBean relationFormBean,
			FormFormulaBean.FormulaFunctionBean formulaFunctionBean, Map<String, FormulaEnums.FormulaVar> formulaVarMap) {
		return null;
	}
	
	@Override
	public String procFormulaStrForGroovy(String formulaStr){
		String[] exps = formulaStr.split(",");
		// A single parameter becomes one single-quoted literal, e.g. a → 'a'.
		if(exps.length==1){
			return "'"+exps[0]+"'";
		}
		StringBuffer sb = new StringBuffer();
		for(int i=0;i<exps.length;i++){
			// Otherwise each parameter is double-quoted and the results are comma-joined. For
			// "a,b,c" the loop yields "a","b","c"; no comma follows the last one, because
			// exps.length-i is 1 there.
			sb.append("\"").append(exps[i]).append("\"").append(exps.length-i>1?",":"");
		}
		return sb.toString();
	}
}
