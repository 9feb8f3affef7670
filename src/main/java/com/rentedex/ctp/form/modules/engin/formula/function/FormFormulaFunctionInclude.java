/*
 * Implements the "include" condition function, which tests whether a multi org-unit field contains
 * each given department id; canUse returns false, so it is not offered on its own. validate checks
 * that the first argument is a multi org-unit control and the second an org field or id string,
 * with the detail form taking the first argument when present. procFormulaStrForSQL builds a
 * like-based fragment from raw text, and procFormulaStrForWhereClauseSQL builds a
 * FormQueryWhereClause from a parsed bean: a parameterized like clause through
 * getSqlFromValueField, or an inlined in(...) clause through getSqlFromValueFieldIn when the first
 * argument is a system variable. In both like forms the per-id tests are joined with " and ", so
 * every id must match.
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
import com.rentedex.ctp.form.util.FormUtil;
import com.rentedex.ctp.util.StringUtil;
import com.rentedex.ctp.util.Strings;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 
 * [function function]([field1],[field2])
 * 
 * eg. include({field0001},'1','2')
 * 
 * 判断当前字段（即field1）是否包含指定第2、第3位的选项值（即field2, field3）
 * 
 *
 */
public class FormFormulaFunctionInclude extends FormFormulaBaseFunction {

	/**
	 * 取得唯一id
	 */
	@Override
	public String getId() {
		return "include";
	}

	/**
	 * 取得名称
	 */
	@Override
	public String getI18nName() {
		return "include";
	}

	/**
	 *组合型函数不能单独使用 
	 */
	@Override
	public boolean canUse() {
		return false;
	}

	/**
	 * 组件类型
	 */
	@Override
	public String getComponentType() {
		return "componentType_condition";
	}

	@Override
	public String getFormulaType() {
		return null;
	}

	/**
	 * 支持的条件类型
	 */
	@Override
	public String getConditionType() {
		return getTypeString("conditionType_formula_sub","conditionType_BizCheck","conditionType_sql",
				"conditionType_noFunction");
	}

	@Override
	public FormulaEnums.FunctionType getFunctionType() {
		return FormulaEnums.FunctionType.CONDITIONFUNCTION;
	}

	/**
	 * 文档推送及SQL转换公式
	 * ****/
	@Override
	public String procFormulaStrForSQL(String sql) {
		// 1585023345277288078,{a1.field0006}
		String result = "";
		if (Strings.isNotBlank(sql)) {
			// Splits at the first comma; input without a comma makes substring throw.
			String fieldName = sql.substring(0,sql.indexOf(",")).trim();
			String value = sql.substring(sql.indexOf(",")+1).trim();
			if (value != null) {	
				// The literal text "null" becomes an is-null test on the first argument.
				if ("null".equals(value)) {//判断空
					return " "+fieldName+" is null";
				}else if(value.contains("'")){
					
					// Drops the first and last characters, e.g. "'1,2'" becomes "1,2"; a value
					// without any quote leaves result empty.
					value = value.substring(1,value.length()-1);
					
					StringBuilder vstr = new StringBuilder();
					if(value.contains(",")){
						String[] values = value.split(",");
						vstr.append(" (");
						for(int i=0;i<values.length;i++){
							// Each id becomes a FormUtil like test on the field, and the tests are
							// joined with " and " inside parentheses.
							vstr.append(FormUtil.getDepartmentsLogicString(values[i], fieldName, " like "));
							if (i != values.length-1) {
								vstr.append(" and ");
							}
						}
						vstr.append(") ");
					}else{
						vstr.append(" ").append(FormUtil.getDepartmentsLogicString(value, fieldName, " like "));
					}
					result = vstr.toString();
				}
			}
		}
		return result;
	}

	/**
	 * 校验公式
	 */
	@Override
	public boolean validate(String exp,FormBean formBean, FormBean oFormBean,String formulaComponentType,String formulaType) throws BusinessException{
		//{rebField0001},1585023345277288078
		// a1.field0033,{a1.field0056}
		FormulaFunctionUitl.checkComma(exp);
		//检测参数一
		String firstParmeter = exp.substring(0,exp.indexOf(","));
		// Only the second argument is trimmed; the first keeps any surrounding spaces.
		String secondeParmeter = exp.substring(exp.indexOf(",")+1).trim();
		//校验重复明细业务规则
		if(oFormBean != null){
			// With a detail form, the first argument must be a multi org-unit control of
			// oFormBean.
			FormulaFunctionUitl.isMultOrgField(firstParmeter, null, oFormBean, true, "include函数第一个参数不是有效的多组织机构控件！");
			if(!StringUtil.checkNull(secondeParmeter)){
				if (secondeParmeter.startsWith("{") && secondeParmeter.endsWith("}")) {
					// A braced second argument must contain the letter "a" somewhere, or a
					// BusinessException is thrown before the org-field check on formBean.
					if(!secondeParmeter.contains("a")){
						throw new BusinessException("include函数第二个参数不是a表的组织机构控件");
					}
					FormulaFunctionUitl.isOrgField(secondeParmeter, formBean, null, true, "include函数第二个参数不是a表的组织机构控件");
				}else{
					FormulaFunctionUitl.validateString4Ids(secondeParmeter);
				}
			}
				
		}else{
			FormulaFunctionUitl.isMultOrgField(firstParmeter, formBean, oFormBean, true, "include函数第一个参数不是有效的多组织机构控件！");
			// Without a detail form, the second argument must pass the id-string check.
			FormulaFunctionUitl.validateString4Ids(secondeParmeter);
		}
		return true;
	}

	@Override
	public List<FormulaValidateResultBean> procValidateFormulaStr4BizImport(String exp,FormBean formBean) throws BusinessException{
		String fieldName = exp.substring(0,exp.indexOf(","));
		// When the remainder passes the id-string check in its false-flag mode, the values are
		// matched against the multi org-unit field; other cases go to the base class.
		if (FormulaFunctionUitl.validateString4Ids(exp.substring(exp.indexOf(",")+1).trim(),false)) {
			return FormulaFunctionUitl.validateMultOrgValueIsMatch4BizRedirect(formBean, fieldName, exp.substring(exp.indexOf(",")+1).trim());	
		}
		return super.procValidateFormulaStr4BizImport(exp, formBean);	
	}
	
	@Override
	public String translateFormula(String formula,FormBean formBean) throws BusinessException {
		String fieldName = formula.substring(0,formula.indexOf(",")).trim();
		// Produces readable text "field 需要包含 ..." from the second argument's ids or names.
		return fieldName+" 需要包含 "+FormulaFunctionUitl.getIdOrNameFromFormula(formula.substring(formula.indexOf(",")+1).trim(),true);
	}
	
	//'1,2,4'--->field0005 in('1','2','4')
	private String getSqlFromValueFieldIn(String masterTableName,String fieldName ,String valueField) {
		String sql = "";
		if (Strings.isBlank(valueField)) {//判断空
			sql = " "+fieldName+" is null";
		}else {
			StringBuilder vstr = new StringBuilder();
			if (valueField.contains(",")) {//多组织机构
				String[] values = valueField.split(",");
				vstr.append(" ").append(masterTableName).append(fieldName).append(" in(");
				for(int i=0;i<values.length;i++){
					vstr.append(FormUtil.getDepartmentsCommaString(values[i]));
					if (i != values.length-1) {
						vstr.append(",");
					}
				}
				vstr.append(") ");
			}else {//单组织机构
				vstr.append(" ").append(masterTableName).append(fieldName).append(" in("). append(FormUtil.getDepartmentsCommaString(valueField)).append(") ");
			}
			sql = vstr.toString();
		}
		return sql;
	}
	
	/**
	 * Combines one FormUtil like clause per id, appending SQL and parameters in the same order so
	 * placeholders and params stay aligned; a single value returns FormUtil's clause directly.
	 * value must not be null.
	 */
	private FormQueryWhereClause getSqlFromValueField(String masterTableName,String fieldName ,String value) {
		StringBuilder vstr = new StringBuilder();
		List<Object> params = new ArrayList<Object>();
		if(value.contains(",")){
			String[] values = value.split(",");
			vstr.append(" (");
			for(int i=0;i<values.length;i++){
				FormQueryWhereClause myWhereClause = FormUtil.getDepartmentsLogicWhereClauseSQL(masterTableName,values[i], fieldName, " like ");
				if(myWhereClause!=null){
					if(Strings.isNotBlank(myWhereClause.getAllSqlClause())){
						vstr.append(myWhereClause.getAllSqlClause());
					}
					if(myWhereClause.getQueryParams()!=null&&myWhereClause.getQueryParams().size()>0){
						params.addAll(myWhereClause.getQueryParams());
					}
				}
				if (i != values.length-1) {
					vstr.append(" and ");
				}
			}
			vstr.append(") ");
			FormQueryWhereClause whereClause = new FormQueryWhereClause();
			whereClause.setAllSqlClause(vstr.toString());
			whereClause.setQueryParams(params);
			return whereClause;
		}else{
			return FormUtil.getDepartmentsLogicWhereClauseSQL(masterTableName, value, fieldName, " like ");
		}
	}
	/**
	 * 参照公式
	 */
	@Override
	public FormQueryWhereClause procFormulaStrForWhereClauseSQL(boolean isNeedTableName, FormBean formBean,
			FormBean relationFormBean, FormFormulaBean.FormulaFunctionBean formulaFunctionBean,
			Map<String, FormulaEnums.FormulaVar> formulaVarMap) {
		// 下列是正确的格式：
		// getFunctionName()  + "(" + functionBean.getFormulaDataField1() + "," +functionBean.getFormulaDataField2() + ",'1' ->field0004,'1'
		
		//字段信息放在上下文的FormFormulaBean中的FormulaFunctionBean供解析
		List<FormFormulaBean.FormulaBaseBean> list = formulaFunctionBean.getList();
		//第二个字段默认是当前字段
		FormFormulaBean.FormulaDataFieldBean fieldBean = (FormFormulaBean.FormulaDataFieldBean)list.get(1);
		// Arguments are read from fixed positions 1 and 3 of the bean list.
		String fieldName =  fieldBean.getValue();
		//判断第一个参数值是否是系统参数，例如formulaVarMap：{ Var_ORG_Department = Var_ORG_Department
		boolean isSystemVar = false;
		// A first argument found in formulaVarMap is replaced by the variable's value and switches
		// to the in(...) path.
		FormulaEnums.FormulaVar e1 = formulaVarMap.get(fieldName);
		if (e1 != null) {
			fieldName = e1.getValue();
			isSystemVar = true;
		}
		//第三个字段有可能是当前字段，也有可能是一个放在“‘’”中的值，需要判断一下
		boolean isThirdField = list.get(3) instanceof FormFormulaBean.FormulaDataFieldBean;
		String valueField = "";
		FormFormulaBean.FormulaBaseBean thirdBean = list.get(3);
		if (isThirdField) {
			valueField = ((FormFormulaBean.FormulaDataFieldBean)thirdBean).getValue();
			FormulaEnums.FormulaVar e = formulaVarMap.get(valueField);
			if (e != null) {
				valueField = e.getValue();
			}
		} else {
			valueField = ((FormFormulaBean.FormulaValueBean)thirdBean).getValue();
		}
		//如果第三个参数值是系统参数，解析处理
		valueField = valueField.replaceAll("::.*?::","").replaceAll("'", "");//去掉单引号
		//sql字符串
		String sql = "";
		List<Object> params = new ArrayList<Object>();
		//两种情况：第一个字段是常量字符串，第二个字段在其中，需要拼上来
		if (isSystemVar) {//替换系统变量
			String masterTableName = super.getFieldOwnerTableName(isNeedTableName,formBean,valueField);
			// The third argument becomes the column and the resolved variable value the id list,
			// giving an in(...) clause with no bound parameters.
			sql = getSqlFromValueFieldIn(masterTableName,valueField,fieldName);
			FormQueryWhereClause whereClause = new FormQueryWhereClause();
			whereClause.setAllSqlClause(sql);
			whereClause.setQueryParams(params);
			return whereClause;
		} else {//取字段值
			String masterTableName = super.getFieldOwnerTableName(isNeedTableName,formBean,fieldName);
			// Field path: a parameterized like clause per id on the first argument's column.
			return getSqlFromValueField(masterTableName,fieldName,valueField);
		}
	}

}
