/*
 * Implements the compareEnumValue condition function, which compares two operands by the numeric
 * value of their enum items rather than by item id. validate checks the raw parameter text, and
 * transComma protects commas inside ::...:: segments so the text can be split on commas. For
 * ordering operators, procFormulaStrForSQL and getEnumCompareWhereClause build an exists subquery
 * that joins CTP_ENUM_ITEM to itself within one enum and compares the cast enum values. For = and
 * <>, they build direct comparisons, in/not in lists or is null tests.
 * procFormulaStrForWhereClauseSQL reads the operands from the parsed bean list and passes them to
 * the public getEnumCompareWhereClause, which uses the private overload for the single-field and
 * empty cases.
 */
package com.rentedex.ctp.form.modules.engin.formula.function;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormFormulaBean.FormulaBaseBean;
import com.rentedex.ctp.form.bean.FormFormulaBean.FormulaDataFieldBean;
import com.rentedex.ctp.form.bean.FormFormulaBean.FormulaFunctionBean;
import com.rentedex.ctp.form.bean.FormFormulaBean.FormulaOperationBean;
import com.rentedex.ctp.form.bean.FormFormulaBean.FormulaValueBean;
import com.rentedex.ctp.form.bean.FormQueryWhereClause;
import com.rentedex.ctp.form.modules.engin.formula.FormFormulaBaseFunction;
import com.rentedex.ctp.form.modules.engin.formula.FormulaEnums;
import com.rentedex.ctp.form.modules.engin.formula.FormulaEnums.FormulaVar;
import com.rentedex.ctp.form.modules.engin.formula.FormulaFunctionUitl;
import com.rentedex.ctp.form.modules.engin.formula.validate.FormulaValidate;
import com.rentedex.v3x.util.Strings;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FormFormulaFunctionCompareEnumValue  extends FormFormulaBaseFunction  {
	
	/**
	 * Aliases t1 and t2 both name CTP_ENUM_ITEM: t1 holds the left operand's item and t2 the right
	 * one. T1_T2_REF_ENUMID limits the pairs to items of the same enum. The padding spaces let
	 * these pieces be joined without separators.
	 */
	public static final String T1_ENUM_TABLE_NAME =" CTP_ENUM_ITEM t1 ";
	public static final String T2_ENUM_TABLE_NAME =" CTP_ENUM_ITEM t2 ";
	public static final String T1_ENUM_TABLE_NAME_COLUMN_ID =" t1.ID ";
	public static final String T2_ENUM_TABLE_NAME_COLUMN_ID =" t2.ID ";
	public static final String T1_T2_REF_ENUMID =" t1.REF_ENUMID = t2.REF_ENUMID ";
	
	/**
	 * The values are cast to DECIMAL so that < and > compare numerically; as text, '10' would sort
	 * before '9'.
	 */
	public static final String T1_ENUM_TABLE_NAME_COLUMN_ENUMVALUE =" CAST(t1.enumvalue as DECIMAL) ";
	public static final String T2_ENUM_TABLE_NAME_COLUMN_ENUMVALUE =" CAST(t2.enumvalue as DECIMAL) ";
	
	/**
	 * ENUMSPLITSTR delimits ::...:: segments inside a parameter. In procFormulaStrForSQL, a
	 * parameter counts as a column reference when its text contains FIELD anywhere as a substring.
	 */
	public static final String ENUMSPLITSTR="::";
	public static final String FIELD="field";
	
	
	public String getId(){
		return "compareEnumValue";
	}
	@Override
	public String getI18nName() {
		return "枚举比较";
	}
	@Override
	public boolean canUse() {
		// Returns false, so this function reports itself as not usable.
		return false;
	}
	@Override
	public String getComponentType() {
		return "componentType_condition";
	}
	@Override
	public String getFormulaType() {
		return null;
	}
	@Override
	public String getConditionType() {
		return super.getTypeString( "conditionType_formula_sub","conditionType_BizCheck", "conditionType_sql","conditionType_noFunction");
	}
	@Override
	public FormulaEnums.FunctionType getFunctionType() {
		return FormulaEnums.FunctionType.CONDITIONFUNCTION;
	}
	@Override
	public boolean validate(String paramStr, FormBean newMasterFormBean,FormBean oldMasterFormBean , String formulaComponentType , String formulaType) throws BusinessException {
		
		// checkComma runs on the raw text before transComma rewrites any commas.
		FormulaFunctionUitl.checkComma(paramStr);
		paramStr = transComma(paramStr);
		String params[] = paramStr.split(",");
		// After the commas are protected, exactly three parts must remain: the operand, the
		// operator and the target value.
		if(params.length != 3) {
			throw new BusinessException("compareEnumValue 函数参数数量不对！");
		}
		//参数1，须能解析为表单字段
		FormulaFunctionUitl.getFormFieldBeanFromFormula(params[0],newMasterFormBean ,oldMasterFormBean,true );
		
		//参数2，须为有效的条件操作符
		FormulaEnums.ConditionSymbol symbol = FormulaEnums.ConditionSymbol.getEnumByKey(params[1].trim());
		// getEnumByKey yields null for an unknown key, and that is rejected here. The third part
		// is never checked.
		if(symbol==null) {
			throw new BusinessException((params[1]+" 不是有效的 compareEnumValue 函数参数！"));
		}
		
		//参数3，此处不校验
		
		return true;
	}
	private String transComma(String paramStr) {
		// Matches "::", then a run of non-colon characters, then "::". Every ASCII comma inside a
		// match becomes a full-width comma, so a later split(",") still gives three parts.
		// Example: "field1,<,::a,b::" becomes "field1,<,::a，b::", which splits into 3 parts.
		Pattern r = Pattern.compile(ENUMSPLITSTR+"[^:]*"+ENUMSPLITSTR);
		Matcher m = r.matcher(paramStr);
		StringBuffer paramSb = new StringBuffer();
		while (m.find()) {
			String item = m.group();
			if( item.contains(",") ) {
				item = item.replaceAll("[,]", "，");//将枚举文字中的逗号换成中文逗号
			}
			// quoteReplacement stops a $ or \ in the item from being read as a group reference by
			// appendReplacement.
			m.appendReplacement(paramSb, Matcher.quoteReplacement(item));
		}
		m.appendTail(paramSb);
		return paramSb.toString();
	}
	@Override
	public String procFormulaStrForGroovy(String formulaStr) {
		// Wraps the first two parts in single quotes and leaves the third unquoted. Example: "
		// field0001 , > , 3 " becomes "'field0001','>',3". transComma is not applied here.
		formulaStr = formulaStr.trim();
		String[] param = formulaStr.split(",");
		formulaStr = "'"+param[0].trim()+"'";
		formulaStr += ","+"'"+param[1].trim()+"'";
		formulaStr += ","+param[2].trim();
		return formulaStr;
	}
	@Override
	public String translateFormula(String formulaStr, FormBean masterFormBean) throws BusinessException {
		// Protects commas, joins the three parts as "a op b", and returns the message that
		// FormulaValidate produces for that text.
		formulaStr = transComma(formulaStr);
		String[] params = formulaStr.split(",");
		formulaStr = params[0]+" "+params[1]+" "+params[2];
		return FormulaValidate.getValidateErrorMSG4CheckRule(formulaStr,masterFormBean );
	}
	
	//枚举比较需按枚举值做数字比较：除 = 和 <> 外的操作符转为 exists 子查询
	@Override
	public String procFormulaStrForSQL(String formulaStr) {
		// The text is split on commas without transComma. Example: "field1,>,123" gives
		// exists(select t1.ID ... where t1.REF_ENUMID = t2.REF_ENUMID and CAST(t1.enumvalue as
		// DECIMAL)> CAST(t2.enumvalue as DECIMAL) and field1 = t1.ID and t2.ID= 123).
		String[] params = formulaStr.split(",");
		String th1 = params[0];
		String mathOperator =  params[1];
		String th2 = params[2];
		boolean isTh1FiledType  = th1.contains(FIELD);
		boolean isTh2FiledType = th2.contains(FIELD);
		String returnstring = "";
		// Any operator other than = and <> is treated as ordering and goes through the enum-value
		// subquery. When neither side is a field, the text is emitted as is.
		if( !"=".equals(mathOperator) && !"<>".equals(mathOperator) ) {
			if(isTh1FiledType && !isTh2FiledType) {
				returnstring =	" exists ( "+" select  "
						+ T1_ENUM_TABLE_NAME_COLUMN_ID+
						" from "+T1_ENUM_TABLE_NAME+" ,"+T2_ENUM_TABLE_NAME+
						"  where "+T1_T2_REF_ENUMID+
						" and "+T1_ENUM_TABLE_NAME_COLUMN_ENUMVALUE+mathOperator+" "+T2_ENUM_TABLE_NAME_COLUMN_ENUMVALUE+
						" and "+th1+
						" = "+T1_ENUM_TABLE_NAME_COLUMN_ID+
						" and "+T2_ENUM_TABLE_NAME_COLUMN_ID+"=  "+th2+") ";
				
			}else if( isTh1FiledType && isTh2FiledType ) {
				returnstring =	" exists ( "+" select  "
						+ T1_ENUM_TABLE_NAME_COLUMN_ID+
						" from "+T1_ENUM_TABLE_NAME+","+T2_ENUM_TABLE_NAME+
						"  where "+T1_T2_REF_ENUMID+
						" and "+T1_ENUM_TABLE_NAME_COLUMN_ENUMVALUE+mathOperator+" "+T2_ENUM_TABLE_NAME_COLUMN_ENUMVALUE+" "+
						" and "+th1+"="+T1_ENUM_TABLE_NAME_COLUMN_ID+
						" and "+T2_ENUM_TABLE_NAME_COLUMN_ID+"= "+th2+") ";
				
			}else if( !isTh1FiledType && isTh2FiledType ) {
				returnstring =	" exists ( "+" select  "
						+ T1_ENUM_TABLE_NAME_COLUMN_ID+
						" from "+T1_ENUM_TABLE_NAME+","+T2_ENUM_TABLE_NAME+
						"  where "+T1_T2_REF_ENUMID+
						" and "+T1_ENUM_TABLE_NAME_COLUMN_ENUMVALUE+mathOperator+" "+T2_ENUM_TABLE_NAME_COLUMN_ENUMVALUE+" "+
						" and "+T1_ENUM_TABLE_NAME_COLUMN_ID+"= "+th1+" and "+T2_ENUM_TABLE_NAME_COLUMN_ID+"= "+th2+") ";
				
			}else {
				returnstring = th1+" "+mathOperator+"  "+th2;
			}
		}else if("null".equals(th2)) {
			// For = or <> against the literal "null", the result is a null test. Example:
			// "field1,<>,null" gives "field1 is  not  null".
			returnstring = th1+" is "+("=".equals(mathOperator)?"":" not ")+" null ";
		}else {
			returnstring = th1+" "+mathOperator+"  "+th2;
		}
		return returnstring;
	}
	@Override
	public FormQueryWhereClause procFormulaStrForWhereClauseSQL(boolean isNeedTableName , FormBean masterFormBean, FormBean relationFormBean,
			FormulaFunctionBean formulaFunctionBean, Map<String, FormulaVar> formulaVarMap) { 
		List<FormulaBaseBean> list = formulaFunctionBean.getList();
		// The first operand is read from index 1, the operator from index 3 and the target from
		// index 5. No other index is read. A non-field operand must be a FormulaValueBean, or the
		// cast fails.
		boolean isFirstField = list.get(1) instanceof FormulaDataFieldBean;
		boolean isThirdField = list.get(5) instanceof FormulaDataFieldBean;
		FormulaBaseBean firstBean = null;
		if(isFirstField) {
			firstBean = (FormulaDataFieldBean)list.get(1);
		}else {
			firstBean = (FormulaValueBean)list.get(1);
		}
		FormulaBaseBean thirdBean = null;
		if(isThirdField) {
			thirdBean = (FormulaDataFieldBean)list.get(5);
		}else {
			thirdBean = (FormulaValueBean)list.get(5);
		}
		FormulaOperationBean operationBean = (FormulaOperationBean)list.get(3);
		String firstValue = "";
		String thirdValue = "";
		if(isFirstField) {
			firstValue = ((FormulaDataFieldBean)firstBean).getValue();
		}else {
			firstValue = ((FormulaValueBean)firstBean).getValue();
		}
		String operatorValue = operationBean.getValue();
		if(isThirdField) {
			thirdValue = ((FormulaDataFieldBean)thirdBean).getValue();
		}else {
			thirdValue = ((FormulaValueBean)thirdBean).getValue();
		}
		// When the value holds two separate "::" markers, the id is the text from index 1 up to
		// the first marker, so the first character is skipped. Example: "x123::Red::" has first
		// marker 4 and last 9, giving "123". With one marker or none, the two positions are equal
		// and the value is used whole.
		int firstPos = thirdValue.indexOf(ENUMSPLITSTR);
		int lastPos = thirdValue.lastIndexOf(ENUMSPLITSTR);
		String enumId = thirdValue;//1,34,678,123
		if(firstPos!=lastPos) {
			enumId = thirdValue.substring(1, firstPos);
		}
		
		
		int firstPos1 = firstValue.indexOf(ENUMSPLITSTR);
		int lastPos1 = firstValue.lastIndexOf(ENUMSPLITSTR);
		String enumId0 = firstValue;
		if(firstPos1!=lastPos1) {
			enumId0 = firstValue.substring(1, firstPos1);
		}
		return getEnumCompareWhereClause(isNeedTableName, masterFormBean, isFirstField, isThirdField, enumId0, operatorValue, enumId);
	}
	/**
	 * Builds the SQL text together with its bind parameters. A table prefix is worked out for both
	 * ids, even when one of them is a literal.
	 */
	public FormQueryWhereClause getEnumCompareWhereClause(boolean isNeedTableName , FormBean masterFormBean, boolean isFirstField, boolean isThirdField, String enumId0, String operatorValue,
			String enumId) {
		String replaceString = "";
		List<Object> queryParams = new ArrayList<Object>();
		String myTableName1 = getFieldOwnerTableName( isNeedTableName,masterFormBean, enumId0) ;
		String myTableName2 = getFieldOwnerTableName( isNeedTableName,masterFormBean, enumId) ;
		//将操作符like转为=
		if("like".equals(operatorValue)) {
			operatorValue = "=";
		}
		if( !"=".equals(operatorValue) && !"<>".equals(operatorValue)   ) {
			if(isFirstField && !isThirdField) {
				// Left side is a field and right side is literal ids. Each non-blank
				// comma-separated id is bound as a Long and OR-ed against t2.ID. Example: enumId
				// "5,7" gives "(t2.ID= ? or t2.ID= ? )" with params [5, 7]. A non-numeric id makes
				// Long.parseLong throw NumberFormatException.
				if( !Strings.isBlank(enumId) && !"null".equals(enumId.trim()) ) {	
					//单值或是多值
					String[] enumIds = enumId.split(",");
					
					replaceString			= 
							" exists ( "+" select  "
									+T1_ENUM_TABLE_NAME_COLUMN_ID+
									" from "+T1_ENUM_TABLE_NAME+" ,"+T2_ENUM_TABLE_NAME+
									"  where "+T1_T2_REF_ENUMID+
									" and "+T1_ENUM_TABLE_NAME_COLUMN_ENUMVALUE+operatorValue+" "+T2_ENUM_TABLE_NAME_COLUMN_ENUMVALUE+
									" and "+myTableName1+enumId0+
									" = "+T1_ENUM_TABLE_NAME_COLUMN_ID+" and ("
											;
										
						boolean isFirst = true;
						for(int i=0;i<enumIds.length;i++) {
							String aEnumId = enumIds[i];
							if(Strings.isNotBlank(aEnumId)) {
								if(isFirst) {
									replaceString += T2_ENUM_TABLE_NAME_COLUMN_ID+"= ? ";
									isFirst = false;
								}else {
									replaceString += " or "+T2_ENUM_TABLE_NAME_COLUMN_ID+"= ? ";
								}
								queryParams.add(Long.parseLong(aEnumId));
							} 
						}
						replaceString	+= " )) ";
							
				}else {
					//值为空时按 is null / is not null 处理
					FormQueryWhereClause subWhereClause = getEnumCompareWhereClause(myTableName1,enumId0,operatorValue,enumId);
					replaceString = subWhereClause.getAllSqlClause();
					queryParams = subWhereClause.getQueryParams();
				}
			}else if(isFirstField && isThirdField) {
				// Both sides are fields, so both ids are joined by column and no parameters are
				// bound.
				replaceString = 
						" exists ( "+" select  "
							+T1_ENUM_TABLE_NAME_COLUMN_ID+
							" from "+T1_ENUM_TABLE_NAME+","+T2_ENUM_TABLE_NAME+
							"  where "+T1_T2_REF_ENUMID+
							" and "+T1_ENUM_TABLE_NAME_COLUMN_ENUMVALUE+operatorValue+" "+T2_ENUM_TABLE_NAME_COLUMN_ENUMVALUE+
							" and "+myTableName1+enumId0+"="+T1_ENUM_TABLE_NAME_COLUMN_ID+
							" and "+T2_ENUM_TABLE_NAME_COLUMN_ID+"= "+myTableName2+
						enumId+") ";
			}else if(!isFirstField && isThirdField) {
				// Mirror of the case above, with the literal ids bound against t1.ID and the field
				// side joined to t2.ID.
				if( !Strings.isBlank(enumId0) && !"null".equals(enumId0.trim()) ) {	
					//单值或是多值
					String[] enumIds = enumId0.split(",");
					
					replaceString				= 
							" exists ( "+" select  "
									+T1_ENUM_TABLE_NAME_COLUMN_ID+
									" from "+T1_ENUM_TABLE_NAME+","+T2_ENUM_TABLE_NAME+
									"  where "+T1_T2_REF_ENUMID+
										" and (";
							boolean isFirst = true;
							for(int i=0;i<enumIds.length;i++) {
								String aEnumId = enumIds[i];
								if(Strings.isNotBlank(aEnumId)) {
									if(isFirst) {
										replaceString += T1_ENUM_TABLE_NAME_COLUMN_ID+"= ? ";
										isFirst = false;
									}else {
										replaceString += " or "+T1_ENUM_TABLE_NAME_COLUMN_ID+"= ? ";
									}
									queryParams.add(Long.parseLong(aEnumId));
								} 
							}
							replaceString += " )"+
									" and "+T1_ENUM_TABLE_NAME_COLUMN_ENUMVALUE+operatorValue+" "+T2_ENUM_TABLE_NAME_COLUMN_ENUMVALUE+
									" and "+T2_ENUM_TABLE_NAME_COLUMN_ID+"= "+myTableName2+
									enumId+") ";
				}else {
					//值为空时按 is null / is not null 处理
					FormQueryWhereClause subWhereClause = getEnumCompareWhereClause(myTableName2,enumId,operatorValue,enumId0);
					replaceString = subWhereClause.getAllSqlClause();
					queryParams = subWhereClause.getQueryParams();
				}
			}else {
				// Neither side is a field, so the text is concatenated raw with no parameters.
				replaceString = enumId0+" "+operatorValue+" "+enumId;
			}
		}else {
			if(isFirstField && !isThirdField) {
				// For = or <> with a literal on the right, the overload produces =, <>, in, not in
				// or a null test against the field.
				FormQueryWhereClause subWhereClause = getEnumCompareWhereClause(myTableName1,enumId0,operatorValue,enumId);
				replaceString = subWhereClause.getAllSqlClause();
				queryParams = subWhereClause.getQueryParams();
			}else if(isFirstField && isThirdField) {
				// Both sides are fields, so the stored ids are compared directly.
				replaceString = myTableName1+enumId0+" "+operatorValue+" "+myTableName2+enumId;
			}else if(!isFirstField && isThirdField) {
				FormQueryWhereClause subWhereClause = getEnumCompareWhereClause(myTableName2,enumId,operatorValue,enumId0);
				replaceString = subWhereClause.getAllSqlClause();
				queryParams = subWhereClause.getQueryParams();
			}else {
				replaceString = enumId0+" "+operatorValue+" "+enumId;
			}
		}
		FormQueryWhereClause whereClause = new FormQueryWhereClause();
		whereClause.setAllSqlClause(replaceString);
		whereClause.setQueryParams(queryParams);
		return whereClause;
	}
	/**
	 * Compares one column against a literal target. A comma list becomes in(...) for "=" and not
	 * in(...) for any other operator, with each piece bound as a String (not a Long). Example:
	 * "3,4" with "=" gives "in(?,?)" and params ["3","4"]. A blank target or "null" becomes "is
	 * null" when the operator ends with "=" and "is not null" otherwise, so <> gives "is not
	 * null".
	 */
	private FormQueryWhereClause getEnumCompareWhereClause(String tableName, String leftField, String operator,
			String targetValue) {
		String replaceString = "";
		List<Object> params = new ArrayList<Object>();
		FormQueryWhereClause whereClause = new FormQueryWhereClause();
		if( !Strings.isBlank(targetValue) && !"null".equals(targetValue.trim())) {
			if(targetValue.contains(",")) {
				if("=".equals(operator)) {
					replaceString	= tableName+leftField+" in(";
				}else {
					replaceString	= tableName+leftField+" not in(";
				}
				String[] enumIds = targetValue.split(",");
				for(int i=0;i<enumIds.length;i++) {
					if(i==0) {
						replaceString+= "?";
					}else {
						replaceString+=","+"?";
					}
					params.add(enumIds[i]);
				}
				replaceString+=")";
			}else {
				replaceString	= tableName+leftField+" "+operator+" ?";
				params.add(targetValue);
			}
		}else {
			if(operator.endsWith("=")) {
				replaceString = tableName+leftField+" is null ";
			}else {
				replaceString = tableName+leftField+" is not null ";
			}
		}
		whereClause.setAllSqlClause(replaceString);
		whereClause.setQueryParams(params);
		return whereClause;
	}
	
}
