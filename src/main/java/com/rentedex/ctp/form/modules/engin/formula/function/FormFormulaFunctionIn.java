/*
 * Implements the "in" condition function of the form formula engine, which tests whether an
 * organization field's value lies within a set of department ids. validate checks the two
 * comma-separated arguments against single or multi org-unit controls, system variables or id
 * strings. procFormulaStrForSQL turns raw "first,second" text into a SQL fragment, and
 * procFormulaStrForWhereClauseSQL does the same from a parsed function bean, returning SQL plus
 * bound parameters in a FormQueryWhereClause. Both paths share getSqlFromValueField for "field
 * in(...)" clauses, while department or system-variable arguments yield OR-ed like tests;
 * getDepartmentIds expands a bare department id to itself plus its child departments through the
 * orgManager bean.
 */
package com.rentedex.ctp.form.modules.engin.formula.function;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormFormulaBean;
import com.rentedex.ctp.form.bean.FormQueryWhereClause;
import com.rentedex.ctp.form.bean.FormulaValidateResultBean;
import com.rentedex.ctp.form.modules.engin.formula.FormFormulaBaseFunction;
import com.rentedex.ctp.form.modules.engin.formula.FormulaEnums;
import com.rentedex.ctp.form.modules.engin.formula.FormulaFunctionUitl;
import com.rentedex.ctp.form.util.FormUtil;
import com.rentedex.ctp.organization.bo.V3xOrgDepartment;
import com.rentedex.ctp.organization.manager.OrgManager;
import com.rentedex.ctp.util.SQLWildcardUtil;
import com.rentedex.ctp.util.Strings;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 
 * in函数
 *
 */
public class FormFormulaFunctionIn extends FormFormulaBaseFunction {

	/**
	 * 取得唯一Id
	 */
	@Override
	public String getId() {
		return "in";
	}

	/**
	 * 取得名称
	 */
	@Override
	public String getI18nName() {
		return "in";
	}

	/**
	 *条件性函数可以使用 
	 */
	@Override
	public boolean canUse() {
		return true;
		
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
		// Names the three condition contexts in which this function is offered, combined by the
		// base class helper.
		return getTypeString("conditionType_noFunction","conditionType_sql","conditionType_BizCheck");
	}

	@Override
	public FormulaEnums.FunctionType getFunctionType() {
		return FormulaEnums.FunctionType.CONDITIONFUNCTION;
	}

	@Override
	public String getFunctionName() {
		return "funin";
	}

	@Override
	public String getFunctionName4Groove() {
		return "inner";
	}

	/**
	 * 文档推送及SQL转换公式
	 * ****/
	@Override
	public String procFormulaStrForSQL(String sql) {
		//{1293009804464183692},{a1.field0006}
		String result = "";
		if (Strings.isNotBlank(sql)) {
			// Splits at the first comma only, so the input must contain a comma or substring
			// throws StringIndexOutOfBoundsException.
			String fieldName = sql.substring(0,sql.indexOf(",")).trim();
			String value = sql.substring(sql.indexOf(",")+1).trim();
			if (Strings.isNotBlank(fieldName) && Strings.isNotBlank(value)) {
				// A first argument without "field" in it is taken as a department id, and the
				// second argument is matched against that department and its children with like.
				if(!fieldName.contains("field")){//按部门过滤-不适用于枚举框
					if (fieldName.startsWith("'") && fieldName.endsWith("'")) {
						// Strips one pair of surrounding quotes, e.g. "'123'" becomes "123".
						fieldName = fieldName.substring(1,fieldName.length()-1);
					}
					String sysVarValue = getDepartmentIds(fieldName);//系统变量只能为部门
					String logicOp = " or ";
					StringBuilder sb = new StringBuilder(" ");
					String[] ids = sysVarValue.split(",");
					sb.append(" ( ");
					for(int i=0;i<ids.length;i++){
						String myId = ids[i];
						if (i != 0) {
							sb.append(logicOp);
						}
						// Example: ids "10,11" with value a1.field0006 give " ( a1.field0006 like
						// '%10%' or a1.field0006 like '%11%' ) "; each id is escaped before it is
						// put inside the quoted literal.
						sb.append(value + " like ").append("'%"+escapeSqlLiteral(myId)+"%'");
					}
					sb.append(" ) ");
					result = sb.toString();
					return result;
				}
				
				// The literal text "null" as second argument becomes an is-null test on the first
				// argument.
				if ("null".equals(value)) {//判断空
					return " "+fieldName+" is null";
				}
				// Builds the in(...) clause without a table prefix, since no form bean is
				// available here.
				result = getSqlFromValueField(false,null,fieldName,value);
			}
		}
		return result;
	}
	
	
	/**
	 * Doubles backslashes and single quotes so the value can sit inside a quoted SQL literal, e.g.
	 * O'B becomes O''B.
	 */
	private static String escapeSqlLiteral(String value) {
		return value.replace("\\", "\\\\").replace("'", "''");
	}

	/**
	 * Returns a comma-separated id list; blank input is returned unchanged.
	 */
	private String getDepartmentIds(String id) {
		//按部门过滤-不适用于枚举框,系统变量只能为部门
		//如果当前部门Id不是全路径形式，则取该部门及其所有子部门的id
		
		if(Strings.isBlank(id))return id;
		StringBuilder sb = new StringBuilder();
		// Text containing "|1" is treated as full-path form and only the part before the first "|"
		// is kept, e.g. "123|1|9" gives "123".
		if(!id.contains("|1")){//非全路径，处理之
			OrgManager orgManager = (OrgManager)AppContext.getBean("orgManager");
			try {
				// A non-numeric id makes parseLong throw; the catch then falls back to the id
				// alone, the same result as for an unknown department.
				V3xOrgDepartment dept = orgManager.getDepartmentById(Long.parseLong(id));
				if(dept!=null){//有此部门信息
					// Children are appended after the id itself: department 5 with children 6 and
					// 7 yields "5,6,7".
					List<V3xOrgDepartment> list = orgManager.getChildDepartments(dept.getId(), false);
					sb.append(id);
					if(list!=null && !list.isEmpty()){
						sb.append(",");
						int len = list.size();
						for(int j=0;j<len;j++){
							V3xOrgDepartment v3xOrgDepartment = list.get(j);
							sb.append(v3xOrgDepartment.getId());
							if (j != len-1) {
								sb.append(",");
							}
						}
					}
				}else{
					sb.append(id);//原本有id默认在部门上的配置
				}
			} catch (Exception e) {
				sb.append(id);//原本有id默认在部门上的配置
			}
		}else{//包含全路径，截取
			sb.append(id.substring(0,id.indexOf("|")));
		}
		return sb.toString();
	}

	/**
	 * 校验公式
	 */
	@Override
	public boolean validate(String exp,FormBean formBean, FormBean oFormBean,String formulaComponentType,String formulaType) throws BusinessException{
		//{treeField0001},{a1.field0006}
		FormulaFunctionUitl.checkComma(exp);
		//检测参数一
		String first = exp.substring(0,exp.indexOf(",")).trim();
		//检测参数二
		String second = exp.substring(exp.indexOf(",")+1).trim();
		// A first argument wrapped in braces is a field reference; otherwise the older
		// constant-first form below is assumed.
		if (Strings.isNotBlank(first)  && (first.startsWith("{") && first.endsWith("}")) ) {
			// With a detail form present, the first argument is checked against oFormBean and a
			// braced second argument against the main formBean.
			if (oFormBean != null) {//校验重复明细业务规则：形如{treeField0001},{rebField0002}
				//isFormField(参数1，组件对象，重复明细对象，申请单关联属性表)
				FormulaFunctionUitl.isFormField(first, null, oFormBean, true);
				FormulaFunctionUitl.isSingleOrgField(first, null, oFormBean, true, "in 函数第一个参数不是有效的单组织机构控件！");
				//{a1.field0006}
				if(Strings.isNotBlank(second) && (second.startsWith("{") && second.endsWith("}")) ){//组织机构控件
					FormulaFunctionUitl.isFormField(second, formBean,null, true);
					FormulaFunctionUitl.isMultOrgField(second, formBean, null, true, "in函数第二个参数不是有效的多组织机构控件！");
				}else{
					// A non-field second argument must be a system variable or user field, or else
					// pass the id-string check.
					boolean sysVar = FormulaFunctionUitl.isSysVarOrUserField(second,false,formBean,false);
					if(!sysVar){
						FormulaFunctionUitl.validateString4Ids(second);
					}
					
				}
				
			}else {//检测参数一：数据字段
				FormulaFunctionUitl.isFormField(first, formBean, oFormBean, true);
				FormulaFunctionUitl.isSingleOrgField(first, formBean, oFormBean, true, "in 函数第一个参数不是有效的单组织机构控件！");
				//检测参数二：系统变量或id串
				boolean sysVar = FormulaFunctionUitl.isSysVarOrUserField(second,false,formBean,false);
				if(!sysVar){
					FormulaFunctionUitl.validateString4Ids(second);
				}
			}
			
		}else {//兼容原来的写法第一参放常量字符串，校验重复明细业务规则：形如1293009804464183692,{a1.field0006}
			//检测单独数据或是系统变量
			boolean isSysVar = FormulaFunctionUitl.isSysVarOrUserField(first,false,formBean,false);
			if (!isSysVar) {
				FormulaFunctionUitl.validateString4Ids(first);
			}
			FormulaFunctionUitl.isFormField(second, formBean, oFormBean, true);
			FormulaFunctionUitl.isMultOrgField(second, formBean, oFormBean, true, "in 函数第二个参数不是有效的多组织机构控件！");
		}
		// The helpers' return values are not used; true is returned once every check has run.
		return true;
	}

	@Override
	public List<FormulaValidateResultBean> procValidateFormulaStr4BizImport(String exp,FormBean formBean) throws BusinessException{
		String fieldName = exp.substring(0,exp.indexOf(",")).trim();
		if (Strings.isNotBlank(fieldName) && (fieldName.startsWith("{") && fieldName.endsWith("}"))) {
			// Import validation applies only when the first argument is a braced field and the
			// remainder passes the id-string check in its false-flag mode; other cases go to the
			// base class.
			if (FormulaFunctionUitl.validateString4Ids(exp.substring(exp.indexOf(",")+1).trim(),false)) {
				return FormulaFunctionUitl.validateMultOrgValueIsMatch4BizRedirect(formBean, fieldName, exp.substring(exp.indexOf(",")+1).trim());	
			}
		}
		return super.procValidateFormulaStr4BizImport(exp, formBean);		
	}
	
	@Override
	public String translateFormula(String formula,FormBean formBean) {
		String fieldName = formula.substring(0,formula.indexOf(",")).trim();
		// Produces readable text "field 的取值范围是 ..." from the second argument's ids or names.
		return fieldName+" 的取值范围是 "+FormulaFunctionUitl.getIdOrNameFromFormula(formula.substring(formula.indexOf(",")+1).trim(),true);
	}
	//'1,2,4'--->field0005 in('1','2','4')
	private String getSqlFromValueField(boolean isNeedTableName,FormBean formBean, String fieldName,String valueField) {
		// Removes at most one leading and one trailing quote, then emits either an is-null test
		// with the bare field name or a "table.field in(...)" clause; each comma-separated value
		// is expanded by FormUtil.getDepartmentsCommaString before joining.
		String masterTableName = super.getFieldOwnerTableName(isNeedTableName, formBean, fieldName);
		String sql = "";
		if(Strings.isNotBlank(valueField)){
			if(valueField.startsWith("'")){
				valueField =valueField.substring(1);
			}
			if (valueField.endsWith("'")) {
				valueField = valueField.substring(0,valueField.length()-1);
			}
		}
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

	@Override
	public FormQueryWhereClause procFormulaStrForWhereClauseSQL(boolean isNeedTableName, FormBean formBean,FormBean relationFormBean, FormFormulaBean.FormulaFunctionBean formulaFunctionBean,Map<String, FormulaEnums.FormulaVar> formulaVarMap) {
		// 下列是正确的格式：
		// getFunctionName()  + "(" + functionBean.getFormulaDataField1() + "," +functionBean.getFormulaDataField2() + ", -> field0004,field0001
		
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
		// to the system-variable path.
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
		}else {
			valueField = ((FormFormulaBean.FormulaValueBean)thirdBean).getValue();
		}
		//如果第三个参数值是系统参数，解析处理
		if(valueField != null){
			// Removes every "::...::" segment (shortest match) and all single quotes, e.g.
			// "'::x::12'" becomes "12".
			valueField = valueField.replaceAll("::.*?::","").replaceAll("'", "");//去掉单引号
		}
		//sql字符串
		String sql = "";
		List<Object> params = new ArrayList<Object>();
		//两种情况：第一个字段是常量字符串，第二个字段在其中，需要拼上来
		if (isSystemVar) {//替换系统变量
			// The resolved variable value supplies the ids and the third argument names the
			// column; both are passed in that order to the helper's sysVarValue and fieldName
			// parameters.
			return getSysVarCompareWhereClauseSQL(isNeedTableName,formBean,fieldName,valueField,"like");
		}else {//取字段值
			sql = getSqlFromValueField(isNeedTableName,formBean, fieldName,valueField);
		}
		
		//返回sql
		FormQueryWhereClause whereClause = new FormQueryWhereClause();
		whereClause.setAllSqlClause(sql);
		// The params list stays empty because getSqlFromValueField inlines its values into the
		// SQL.
		whereClause.setQueryParams(params);
		return whereClause;
	}
	
	/**
	 * Builds a parameterized clause with one placeholder per comma-separated id, joined by " and "
	 * when the operator contains "<>" and by " or " otherwise; for like, each id is
	 * wildcard-escaped and wrapped in %, e.g. ids "5,6" give " ( T.f like ? or T.f like ? ) " with
	 * params "%5%", "%6%".
	 */
	private FormQueryWhereClause getSysVarCompareWhereClauseSQL(boolean isNeedTableName, FormBean formBean,String sysVarValue,String fieldName, String operator) {
		String tableName = super.getFieldOwnerTableName(isNeedTableName, formBean, fieldName);
		FormQueryWhereClause whereClause = new FormQueryWhereClause();
		boolean isLike = (operator.indexOf("like") >= 0);
		String sql = "";
		List<Object> params = new ArrayList<Object>();
		if(!Strings.isBlank(sysVarValue)){
			String logicOp = (operator.indexOf("<>") >= 0) ? " and " : " or ";
			StringBuilder sb = new StringBuilder(" ");
			String[] ids = sysVarValue.split(",");
			sb.append(" ( ");
			for(int i=0;i<ids.length;i++){
				String myId = ids[i];
				if (i != 0) {
					sb.append(logicOp);
				}
				sb.append(tableName+fieldName + " "+operator+" ? ");
				if (isLike) {
					params.add("%" + SQLWildcardUtil.escape(myId) + "%");//做通配符处理
				}else {
					params.add(myId);
				}
			}
			sb.append(" ) ");
			sql = sb.toString();
		}else{
			// A blank id list yields a single placeholder with the unescaped value as its
			// parameter.
			sql = tableName+fieldName + " "+operator +" ? ";
			if (isLike) {
				params.add("%" + sysVarValue + "%");
			}else {
				params.add(sysVarValue);
			}
		}
		whereClause.setAllSqlClause(sql.toString());
		whereClause.setQueryParams(params);
		return whereClause;
	}

}
