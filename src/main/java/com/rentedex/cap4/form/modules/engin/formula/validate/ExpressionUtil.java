/*
 * Classifies the text tokens of a form formula expression and rewrites field references as literal
 * values. getExpressionElementType sorts a token into a syntactic kind such as function, operator,
 * bracket, number, string, system variable or field. getExpressionElementValueType infers the
 * value type the token yields, and getExpressionElementOperator maps operator text to an operator
 * constant. The classifiers try their string checks in a fixed order, and the first match wins.
 * replaceFieldWithValue turns a field reference into a quoted literal or the null token, which the
 * classifiers then read as a string or null value.
 */
package com.rentedex.cap4.form.modules.engin.formula.validate;

import com.rentedex.cap4.form.bean.FormBean;
import com.rentedex.cap4.form.bean.FormFieldBean;
import com.rentedex.cap4.form.modules.engin.formula.FormFormulaBaseFunction;
import com.rentedex.cap4.form.modules.engin.formula.FormulaEnums;
import com.rentedex.cap4.form.modules.engin.formula.FormulaFunctionUitl;
import com.rentedex.cap4.form.modules.engin.formula.FormulaUtil;
import com.rentedex.cap4.form.util.Enums;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.util.DateUtil;
import com.rentedex.ctp.util.Strings;

import java.util.Date;
import java.util.Map;

import org.apache.commons.logging.Log;

public class ExpressionUtil {

	private static final Log LOGGER = CtpLogFactory.getLog(ExpressionUtil.class);
	/**
	 * Returns the syntactic kind of one token, or null when no rule matches; a field token in
	 * braces that resolves to no field of formBean/oFormBean raises BusinessException instead.
	 */
	public static ExpressionElementType getExpressionElementType(String elementString,FormBean formBean,FormBean oFormBean) throws BusinessException{
		ExpressionElementType type=null;
		// The function lookup runs before every other rule, so a registered function id is
		// reported as a function even if it is one or two characters long.
		if(isFunction(elementString)){
			type = ExpressionElementType.function;
		}else{
			// Single characters not listed below, and non-digits in the default branch, leave the
			// type null.
			if(elementString.length()==1){
				switch (elementString.charAt(0)) {
				case '+':
				case '-':
				case '/':
				case '*':
				case '=':
					//数字运算符
					type = ExpressionElementType.operator;
					break;
				case '(':
					//左右小扩号
					type = ExpressionElementType.bracket;
					break;
				case ')':
					//左右小扩号
					type = ExpressionElementType.bracket;
					break;
				case '!':
					//!非运算符
					type = ExpressionElementType.operator;
					break;
				case '>':
					//（大于、大于等于、不等于）：<80(即：<>)
					type = ExpressionElementType.operator;
					break;
				case '<':
					//（大于、大于等于、不等于）：<80(即：<>)
					type = ExpressionElementType.operator;
					break;
				case '^':
					//!异或
					type = ExpressionElementType.operator;
					break;
				default:
					if(elementString.matches("\\d+")){
						//判断位数字
						type = ExpressionElementType.numberFinal;
					}
					break;
				}
			}else if(elementString.length()==2){
				//多位运算符
				if(">=".equals(elementString)
						|| "<=".equals(elementString)
						|| "<>".equals(elementString)
						|| "==".equals(elementString)
						|| "!=".equals(elementString)
						|| "&&".equals(elementString)
						|| "||".equals(elementString)){
					type = ExpressionElementType.operator;
				}else if("\"\"".equals(elementString) || "''".equals(elementString)){
					type = ExpressionElementType.string;
				}else if("or".equals(elementString)){
					type = ExpressionElementType.operator;
				}else{
					// A two-character token that is not an operator or empty quotes must parse as
					// a number, e.g. "12"; otherwise the failure is logged and null is returned.
					// The 3-letter operators "and" and "not" never reach this branch.
					try{
						//int和double
						Double.parseDouble(elementString);
						type = ExpressionElementType.numberFinal;
					}catch(NumberFormatException e){
						LOGGER.error(e.getMessage(),e);
					}
				}
			}else if(elementString.startsWith("[") && elementString.endsWith("]")){
				//系统变量
				String tempName = elementString.substring(1, elementString.length()-1);
				// The text between the square brackets is checked against the system variable
				// names; any other bracketed name is treated as a user field.
				if(FormulaUtil.isSystemVarByText(tempName)){
					type = ExpressionElementType.systemvar;
				}else{
					type = ExpressionElementType.userField;
				}
			}else if("null".equals(elementString)){
				//空
				type = ExpressionElementType.string;
			}else if("and".equals(elementString)){
				//and运算符
				type = ExpressionElementType.operator;
			}else if("not".equals(elementString)){
				//not运算符
				type = ExpressionElementType.operator;
			}else if(elementString.startsWith("{") && elementString.endsWith("}")){
				//表单的字段名
				FormFieldBean ffb = FormulaFunctionUitl.getFormFieldBeanFromFormula(elementString, formBean,oFormBean,false);
				if(ffb==null){
					throw new BusinessException(ResourceUtil.getString("form.formula.validate.field.not.found",elementString));
				}
				type = ExpressionElementType.formField;
			}else{
				// Longer tokens such as "3.5" or "100" become numbers; failures here are not
				// logged, unlike the two-character case.
				try{
					//int和double
					Double.parseDouble(elementString);
					type = ExpressionElementType.numberFinal;
				}catch(NumberFormatException e){
					// A non-numeric token counts as a string only when it both starts and ends
					// with the same quote kind, e.g. 'abc' or "abc"; anything else leaves the type
					// null.
					if((elementString.startsWith("'") && elementString.endsWith("'")) 
							|| (elementString.startsWith("\"") && elementString.endsWith("\""))){
						//字符串
						type = ExpressionElementType.string;
					}
				}
			}
		}
		// May be null; callers must handle unclassified tokens.
		return type;
	}
	
	/**
	 * 校验表达式的元素的数据类型
	 * @param elementString
	 * @param formBean
	 * @param oFormBean
	 * @param queryOrReportId
	 * @return
	 * @throws BusinessException
	 */
	public static ExpressionElementValueType getExpressionElementValueType(String elementString,FormBean formBean,FormBean oFormBean, String queryOrReportId) throws BusinessException{
		// Unlike getExpressionElementType, a single character is never looked up as a function
		// here, and a two-character token is checked as one only after the length test.
		ExpressionElementValueType valueType=null;
		if(elementString.length()==1){
			switch (elementString.charAt(0)) {
			case '+':
			case '-':
			case '/':
			case '*':
				valueType = ExpressionElementValueType.numberValue;
				break;
			case '(':
				valueType = ExpressionElementValueType.childValue;
				break;
			case ')':
				valueType = ExpressionElementValueType.childValue;
				break;
			case '!':
				valueType = ExpressionElementValueType.booleanValue;
				break;
			case '>':
				valueType = ExpressionElementValueType.booleanValue;
				break;
			case '<':
				valueType = ExpressionElementValueType.booleanValue;
				break;
			case '^':
				valueType = ExpressionElementValueType.booleanValue;
				break;
			default:
				// Any other single character is taken as a string value, whereas the syntactic
				// classifier returns null for it.
				if(elementString.matches("\\d+")){
					//判断位数字
					valueType = ExpressionElementValueType.numberValue;
				}else{
					valueType = ExpressionElementValueType.stringValue;
				}
				break;
			}
		}else if(elementString.length()==2 && !isFunction(elementString)){
			if(">=".equals(elementString)
					|| "or".equals(elementString)
					|| "<=".equals(elementString)
					|| "<>".equals(elementString)
					|| "==".equals(elementString)
					|| "!=".equals(elementString)
					|| "&&".equals(elementString)
					|| "||".equals(elementString)){
				valueType = ExpressionElementValueType.booleanValue;
			}else if("\"\"".equals(elementString) || "''".equals(elementString)){
				try{
					valueType = ExpressionElementValueType.stringValue;
				}catch(NumberFormatException e){
					LOGGER.error(e.getMessage(),e);
				}
			}else{
				// A two-character number such as "12" gives numberValue; any other two-character
				// text is logged and leaves the value type null.
				try{
					//int和double
					Double.parseDouble(elementString);
					valueType = ExpressionElementValueType.numberValue;
				}catch(NumberFormatException e){
					LOGGER.error(e.getMessage(),e);
				}
			}
		}else if(isFunction(elementString)){
			// The form bean is put in the thread context only for the duration of the
			// getFunctionType call, then removed so later lookups on the thread do not see it.
			AppContext.putThreadContext("EXPRESSION_FUNCTION_FORM_BEAN", formBean);
			valueType = ExpressionElementValueType.getElementValueTypeByName(FormulaFunctionUitl.getFunctionById(elementString.trim()).getFunctionType(null).getKey());
			AppContext.removeThreadContext("EXPRESSION_FUNCTION_FORM_BEAN");
		}else if(elementString.startsWith("[") && elementString.endsWith("]")){
			//[内容]系统变量
			String sysvar = elementString.substring(1, elementString.length()-1);
			// Known system variables take their value type from the variable's declared field
			// type.
			FormulaEnums.FormulaVar var = FormulaEnums.FormulaVar.getEnumByText(sysvar);
			if(var!=null){
				valueType = ExpressionElementValueType.getElementValueTypeByName(var.getFieldType());
			}else{
				// A bracketed name containing "f." is resolved as a form field from a query or
				// report condition; if no field is found the value type stays null. Other unknown
				// bracketed names are treated as strings.
				if(elementString.contains("f."))
				{
					//将查询/报表脚本中条件是表单字段的条件进行校验表单字段是否存在处理
					//条件是表单字段的，取出对应的表单字段
					AppContext.putThreadContext("EXPRESSION_FUNCTION_FORM_BEAN", formBean);
					FormFieldBean ffb = FormulaFunctionUitl.getFormFieldBeanFromFormula(elementString, formBean,oFormBean,false);
					AppContext.removeThreadContext("EXPRESSION_FUNCTION_FORM_BEAN");
					if(ffb!=null){
						valueType = ExpressionElementValueType.getElementValueTypeByName(ffb.getFieldType());
					}
				}else{
					valueType = ExpressionElementValueType.stringValue;
				}
			}
		}else if("null".equals(elementString)){
			//空
			valueType = ExpressionElementValueType.nullValue;
		}else if("and".equals(elementString) || "not".equals(elementString)){
			//and、not运算符
			valueType = ExpressionElementValueType.booleanValue;
		}else if(elementString.startsWith("{") && elementString.endsWith("}")){
			//表单的字段名
			FormFieldBean ffb = FormulaFunctionUitl.getFormFieldBeanFromFormula(elementString, formBean,oFormBean,false);
			// Unlike getExpressionElementType, an unresolved field in braces does not throw; the
			// value type is simply left null.
			if(ffb!=null){
				valueType = ExpressionElementValueType.getElementValueTypeByName(ffb.getFieldType());
			}
		}else{
			// Multi-character numbers such as "3.5" give numberValue; quoted text gives
			// stringValue; anything else gives null.
			try{
				//int和double
				Double.parseDouble(elementString);
				valueType = ExpressionElementValueType.numberValue;
			}catch(NumberFormatException e){
				if((elementString.startsWith("'") && elementString.endsWith("'")) 
						|| (elementString.startsWith("\"") && elementString.endsWith("\""))){
					//字符串
					valueType = ExpressionElementValueType.stringValue;
				}
			}
		}
		return valueType;
	}
	
	/**
	 * Maps operator text to its operator constant, or null for unknown text. The single '&', '|'
	 * and '=' are mapped here even though getExpressionElementType does not treat '&' or '|' as
	 * operators.
	 */
	public static ExpressionElementOperator getExpressionElementOperator(String opreator){
		ExpressionElementOperator type=null;
		if(opreator.length()==1){
			//单位运算符
			switch (opreator.charAt(0)) {
			case '+':
				type = ExpressionElementOperator.plus;
				break;
			case '-':
				type = ExpressionElementOperator.minus;
				break;
			case '/':
				type = ExpressionElementOperator.division;
				break;
			case '*':
				type = ExpressionElementOperator.multiplication;
				break;
			case '!':
				type = ExpressionElementOperator.not;
				break;
			case '>':
				type = ExpressionElementOperator.greaterThan;
				break;
			case '<':
				type = ExpressionElementOperator.lessThan;
				break;
			case '^':
				type = ExpressionElementOperator.xor;
				break;
			case '&':
				type = ExpressionElementOperator.andSingle;
				break;
			case '|':
				type = ExpressionElementOperator.orSingle;
				break;
			case '=':
				type = ExpressionElementOperator.equalSingle;
				break;
			}
		}else if(opreator.length()==2){
			//多位运算符
			if(">=".equals(opreator)){
				type = ExpressionElementOperator.greaterThanOrEqual;
			}else if("<=".equals(opreator)){
				type = ExpressionElementOperator.lessThanOrEqual;
			}else if("==".equals(opreator)){
				type = ExpressionElementOperator.equal;
			}else if("!=".equals(opreator) || "<>".equals(opreator)){
				type = ExpressionElementOperator.notEqual;
			}else if("&&".equals(opreator)){
				type = ExpressionElementOperator.and;
			}else if("||".equals(opreator) || "or".equals(opreator)){
				type = ExpressionElementOperator.or;
			}
		}else if("not".equals(opreator)){
			//非运算符
			type = ExpressionElementOperator.not;
		}else if("and".equals(opreator)){
			//与运算符
			type = ExpressionElementOperator.and;
		}
		return type;
	}
	
	/**
	 * 判断是否是函数
	 * @param name
	 * @return
	 */
	public static boolean isFunction(String name){
		// Null, empty or whitespace-only names are rejected before the lookup; other names are
		// trimmed, so surrounding spaces do not stop a match.
		if(Strings.isBlank(name)){
			return false;
		}
		FormFormulaBaseFunction ffbf = FormulaFunctionUitl.getFunctionById(name.trim());
		return ffbf!=null;
	}
	
	/**
	 * 将表达式中的字段变量具体数值
	 * @param field
	 * @param fb
	 * @param data
	 * @return
	 * @throws BusinessException 
	 */
	public static String replaceFieldWithValue(String field,FormBean fb,Map<String,Object> data) throws BusinessException{
		// Resolves the field reference against fb only, with no second form bean.
		FormFieldBean fieldBean = FormulaFunctionUitl.getFormFieldBeanFromFormula(field, fb,null,false);
		// Text that is not a known field is returned unchanged, so it stays in the expression as
		// written.
		if(fieldBean==null){
			return field;
		}
		Object value = data.get(fieldBean.getName());
		// A missing or null value becomes the bare token null, which the classifiers read as a
		// string kind with nullValue type.
		if(value==null){
			return "null";
		}
		String v =  value.toString();
		// Date values are formatted by field type: DATETIME fields give "yyyy-MM-dd HH:mm",
		// TIMESTAMP fields give "yyyy-MM-dd", and any other type uses Date.toString().
		if(value instanceof Date){
			Date date = (Date)value;
			if(Enums.FieldType.DATETIME.getKey().equalsIgnoreCase(fieldBean.getFieldType())){
				v = DateUtil.format(date, "yyyy-MM-dd HH:mm");
			}else if(Enums.FieldType.TIMESTAMP.getKey().equalsIgnoreCase(fieldBean.getFieldType())){
				v = DateUtil.format(date, "yyyy-MM-dd");
			}else{
				v = date.toString();
			}
		}
		// Every non-null value is wrapped in single quotes, numbers included: a value 42 becomes
		// '42', which getExpressionElementType then classifies as a string rather than a number.
		return "'"+ v +"'";
	}
	
}
