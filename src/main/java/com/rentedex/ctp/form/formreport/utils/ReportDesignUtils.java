/*
 * Converts between a form's user-defined parameters and report-design condition objects, and turns
 * those objects into readable formula text. The parameters move as FormUserFieldBean, as
 * UserConditionCfg, or as JSON text. getFormInputByReportCfg walks an ordered list of columns,
 * operators, values and user conditions, and renders each as text, with field names swapped for
 * display names through getFieldDisplay and getFieldString. getUserConditionCfgByFormUserFieldBean
 * and getUserFieldByUserConditionCfg map the same properties in opposite directions. The remaining
 * helpers parse query parameters and state filters from JSON into maps, and join column codes with
 * "%". Every method is static and no state is shared between calls.
 */
package com.rentedex.ctp.form.formreport.utils;

import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormFieldBean;
import com.rentedex.ctp.form.bean.FormFieldComBean;
import com.rentedex.ctp.form.bean.FormFormulaBean;
import com.rentedex.ctp.form.bean.FormTableBean;
import com.rentedex.ctp.form.bean.FormUserFieldBean;
import com.rentedex.ctp.form.modules.engin.formula.FormulaEnums;
import com.rentedex.ctp.form.util.StringUtils;
import com.rentedex.ctp.report.design.enums.LogicalOperatorEnum;
import com.rentedex.ctp.report.design.po.ColumnCfg;
import com.rentedex.ctp.report.design.po.UserConditionCfg;
import com.rentedex.ctp.report.design.po.UserConditionListCfg;
import com.rentedex.ctp.report.design.po.ValueCfg;
import com.rentedex.ctp.util.ParamUtil;
import com.rentedex.ctp.util.StringUtil;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.json.JSONUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;

/**
 * 表单报表工具类
 *
 */
public class ReportDesignUtils {

	/**
	 * 获取表单自定义参数
	 * @param userFields
	 * @return
	 */
	public final static List<FormUserFieldBean> getFormUserFieldList(String userFields) {
		// Starts as an empty list, so a blank string or JSON that is not an array (a single
		// object, say) yields an empty list, never null.
		List<FormUserFieldBean> userFieldList = new ArrayList<FormUserFieldBean>();
		if (Strings.isNotBlank(userFields)) {
			Object o = JSONUtil.parseJSONString(userFields);
			if (o instanceof List) {
				// Each map in the parsed array is copied onto a new FormUserFieldBean, keeping the
				// array order; getFormUserFieldInput writes the same JSON form back.
				userFieldList = ParamUtil.mapsToBeans((List) o, FormUserFieldBean.class, false);
			}
		}
		return userFieldList;
	}

	/**
	 * 保存表单自定义参数
	 */
	public final static String getFormUserFieldInput(List<FormUserFieldBean> userFieldList) {
		// A null or empty list gives null rather than "[]", so the second slot returned by
		// getFormInputByReportCfg is null when the form has no user parameters.
		String userFields = null;
		if (!CollectionUtils.isEmpty(userFieldList)) {
			userFields = JSONUtil.toJSONString(userFieldList);
		}
		return userFields;
	}

	/**
	 * 根据FormulaDataFieldBean封装为ColumnCfg
	 * @param baseBean
	 * @return
	 */
	public final static Object getReportCfgByFormulaDataFieldBean(
            FormFormulaBean.FormulaDataFieldBean baseBean, FormBean form, 
            Map<String, FormUserFieldBean> formUserFieldMap) {
		// A null bean or a null form gives null, so callers must check the result.
		if (baseBean != null && form != null) {
			String type = baseBean.getType();
			String value = baseBean.getValue();
			
			// 用户自定义数据
			if (FormulaEnums.DataFieldType.user.getKey().equals(type) && 
			        !MapUtils.isEmpty(formUserFieldMap)) {
                // For user-type fields the value is the parameter name and is used as the map key.
                // The result is then a UserConditionCfg instead of a ColumnCfg, which is why the
                // return type is Object. With an empty map a user field falls through and becomes
                // a plain ColumnCfg of type user.
                FormUserFieldBean userField = formUserFieldMap.get(value);
                return getUserConditionCfgByFormUserFieldBean(userField);
			}
			
			ColumnCfg columnCfg = new ColumnCfg();
			columnCfg.setType(type);
			columnCfg.setCode(value);
			// Only form fields get a table code. It is the table that owns the field, or the
			// master table when the form finds no owning table for that name.
			if (FormulaEnums.DataFieldType.form.getKey().equals(type)) {
				FormTableBean formTable = form.getFormTableBeanByFieldName(columnCfg.getCode());
                if (formTable != null) {
                    columnCfg.setTableCode(formTable.getTableName());
                } else {
                    columnCfg.setTableCode(form.getMasterTableBean().getTableName());
                }
			}
			return columnCfg;
		}
		return null;
	}
	
	/**
	 * 根据FormUserFieldBean获取自定义条件UserConditionCfg
	 * @param userField
	 * @return
	 */
	public static UserConditionCfg getUserConditionCfgByFormUserFieldBean(FormUserFieldBean userField) {
	    // Name, title, value type and value are copied one-to-one; getUserFieldByUserConditionCfg
	    // copies them back into the same bean properties.
	    UserConditionCfg conditionCfg = new UserConditionCfg();
        conditionCfg.setParamName(userField.getName());
        conditionCfg.setTitle(userField.getTitle());
        conditionCfg.setType(userField.getValueType());
        conditionCfg.setValue(userField.getValue());
        // Enum settings are copied only when an enum id is set. The id goes into both the input
        // type and the enum id as strings, and the reverse method parses either one back to a
        // Long.
        if (userField.getEnumId() != null) {
            conditionCfg.getInputCfg().setType(String.valueOf(userField.getEnumId()));
            conditionCfg.getInputCfg().setEnumId(String.valueOf(userField.getEnumId()));
            conditionCfg.getInputCfg().setEnumLevel(String.valueOf(userField.getEnumLevel()));
            conditionCfg.getInputCfg().setFinalChecked(String.valueOf(userField.isFinalChecked()));
            conditionCfg.getInputCfg().setHasMoreLevel(String.valueOf(userField.isHasMoreLevel()));
        }
        // The input class name is the key of the field's input type enum; the reverse method
        // passes it back through setInputType.
        conditionCfg.getInputCfg().setClassName(userField.getInputTypeEnum().getKey());
        return conditionCfg;
	}
	
    /**
     * 根据列表FormUserFieldBean获取自定义条件UserConditionCfg列表
     * @param userFieldList
     * @return
     */
	public static List<UserConditionCfg> getUserConditionListByFormUserFieldBean(List<FormUserFieldBean> userFieldList){
	    // One condition per field, in list order.
	    List<UserConditionCfg> userConditionList = new ArrayList<UserConditionCfg>();
        for (FormUserFieldBean userField : userFieldList) {
            userConditionList.add(getUserConditionCfgByFormUserFieldBean(userField));
        }
        return userConditionList;
    }
	
	/**
	 * 根据FormulaValueBean封装为ValueCfg
	 * @param baseBean
	 * @return
	 */
	public final static ValueCfg getvalueCfgByFormulaValueBean(
	        FormFormulaBean.FormulaValueBean baseBean, FormBean form) {
		// Only the raw value string is carried over; the form is checked for null but not
		// otherwise used.
		if (baseBean != null && form != null) {
			ValueCfg valueCfg = new ValueCfg();
			String value = baseBean.getValue();
			valueCfg.setValue(value);
			return valueCfg;
		}
		return null;
	}
	
	/**
	 * 将表单自定义设计报表的逻辑条件拼接为表单自定义设计条件
	 * @param objectList 逻辑条件列表
	 * @param form 表单
	 * @param userFieldList 表单自定义条件
	 * @return 0Array：用户输入的String，1Array：用户自定义条件的String
	 */
	public final static String[] getFormInputByReportCfg(List<Object> objectList, FormBean form, List<FormUserFieldBean> userFieldList) {
		// Every object adds its text followed by one space. For example, a form column, an
		// operator and a value give the bracketed display name, the operator text and the value,
		// each followed by a space.
		StringBuilder inputStr = new StringBuilder();
		
		if (!CollectionUtils.isEmpty(objectList)) {
			for (int i = 0; i < objectList.size(); i++) {
				Object object = objectList.get(i);
				
				if (object instanceof ColumnCfg) {
					String type = ((ColumnCfg)object).getType();
					String value = ((ColumnCfg)object).getCode();
					// Form columns show their display name in big brackets, keeping any table
					// prefix. Organization and date codes are looked up as FormulaVar and their
					// text goes in square brackets. User parameters show their raw name in square
					// brackets, and any other type appends its raw code.
					if (FormulaEnums.DataFieldType.form.getKey().equals(type)) {
						value = FormulaEnums.FormulaExtendSymbol.leftBigBracket.getKey() 
								+ getFieldDisplay(value, form)
								+ FormulaEnums.FormulaExtendSymbol.rightBigBracket.getKey();
					}
					else if (FormulaEnums.DataFieldType.organization.getKey().equals(type) 
							|| FormulaEnums.DataFieldType.date.getKey().equals(type)) {
						value = FormulaEnums.FormulaExtendSymbol.leftSquareBracket.getKey()
								+ FormulaEnums.FormulaVar.getEnumByKey(value).getText() 
								+ FormulaEnums.FormulaExtendSymbol.rightSquareBracket.getKey();
					}
					else if (FormulaEnums.DataFieldType.user.getKey().equals(type)) {
						value = FormulaEnums.FormulaExtendSymbol.leftSquareBracket.getKey()
								+ value
								+ FormulaEnums.FormulaExtendSymbol.rightSquareBracket.getKey();
					}
					inputStr.append(value);
				}
				else if (object instanceof LogicalOperatorEnum) {
					String text = ((LogicalOperatorEnum)object).getText();
					// like and notLike are written as calls rather than infix. The left operand
					// already in the buffer is cut out and rebuilt as operator text, left small
					// bracket, operand, comma and right operand, then closed with a right small
					// bracket. The operand keeps the space that followed it.
					if (LogicalOperatorEnum.like.getText().equals(text) 
							|| LogicalOperatorEnum.notLike.getText().equals(text)) {
						// The start is the last left big bracket in the buffer, so the left
						// operand of like and notLike is expected to be a form-field column
						// rendered just before.
						int index = inputStr.lastIndexOf(FormulaEnums.FormulaExtendSymbol.leftBigBracket.getKey());
						String temp = text + FormulaEnums.FormulaExtendSymbol.leftSmallBracket.getKey()
								+ inputStr.substring(index, inputStr.length())
								+ FormulaEnums.FormulaExtendSymbol.comma.getKey();
						// The right operand is the next list entry. It is rendered as in its
						// standalone case but without a trailing space, since it sits inside the
						// call.
						if (objectList.get(i+1) instanceof ValueCfg) {
							temp += ((ValueCfg)objectList.get(i+1)).getValue();
						}
						else if (objectList.get(i+1) instanceof ColumnCfg) {
							String type = ((ColumnCfg)objectList.get(i+1)).getType();
							String value = ((ColumnCfg)objectList.get(i+1)).getCode();
							if (FormulaEnums.DataFieldType.form.getKey().equals(type)) {
								temp += FormulaEnums.FormulaExtendSymbol.leftBigBracket.getKey() 
										+ getFieldDisplay(value, form)
										+ FormulaEnums.FormulaExtendSymbol.rightBigBracket.getKey();
							}
							else if (FormulaEnums.DataFieldType.organization.getKey().equals(type) 
									|| FormulaEnums.DataFieldType.date.getKey().equals(type)) {
								temp += FormulaEnums.FormulaExtendSymbol.leftSquareBracket.getKey()
										+ FormulaEnums.FormulaVar.getEnumByKey(value).getText()
										+FormulaEnums.FormulaExtendSymbol.rightSquareBracket.getKey();
							}
							else if (FormulaEnums.DataFieldType.user.getKey().equals(type)) {
								temp += FormulaEnums.FormulaExtendSymbol.leftSquareBracket.getKey()
										+ value
										+ FormulaEnums.FormulaExtendSymbol.rightSquareBracket.getKey();
							}
						}
						else if (objectList.get(i+1) instanceof UserConditionCfg) {
							UserConditionCfg conditionCfg = (UserConditionCfg)objectList.get(i+1);
							String value = conditionCfg.getParamName();
							value = FormulaEnums.FormulaExtendSymbol.leftSquareBracket.getKey()
									+ value
									+ FormulaEnums.FormulaExtendSymbol.rightSquareBracket.getKey();
							temp += value;
						}
						// Swaps the original operand text for the call text; the usual space is
						// still added after the closing bracket.
						inputStr.replace(index, inputStr.length(), temp);
						inputStr.append(FormulaEnums.FormulaExtendSymbol.rightSmallBracket.getKey());
						// Skips the right operand, which the call text above already holds, so it
						// is not appended again.
						i++;
					}
					else {
						// Every other operator, comparison or logical, is appended as its text.
						inputStr.append(text);
					}
				}
				else if (object instanceof ValueCfg ) {
					String value = ((ValueCfg)object).getValue();
					// A value may be a function call whose arguments are raw field names. The
					// branches below swap those names for display forms through getFieldString,
					// testing function names by substring in order, so the first match wins.
					boolean yearMonthDay = value.indexOf(FormulaEnums.FunctionSymbol.year.getKey()) >= 0 
							|| value.indexOf(FormulaEnums.FunctionSymbol.month.getKey()) >= 0
							|| value.indexOf(FormulaEnums.FunctionSymbol.day.getKey()) >= 0
							|| value.indexOf(FormulaEnums.FunctionSymbol.weekday.getKey()) >= 0;
					// differDate has two field arguments and is handled on its own before the
					// single-argument functions.
					if (value.indexOf(FormulaEnums.FunctionSymbol.differDate.getKey()) >= 0) {
						// The two field names are the text between the first "(" and the first
						// ",", and between that "," and the first ")". Each is replaced by its
						// display form in its own place.
						String f1 = value.substring(value.indexOf("(") + 1, value.indexOf(","));
						String f2 = value.substring(value.indexOf(",") +1, value.indexOf(")"));
						value = value.substring(0, value.indexOf("(") + 1) + getFieldString(form, f1) + ","
								+ getFieldString(form, f2) + value.substring(value.indexOf(")"));
					}
					else if (yearMonthDay
							|| (value.indexOf(FormulaEnums.FunctionSymbol.date.getKey()) >= 0 && value.indexOf(FormulaEnums.FunctionSymbol.to_date.getKey()) < 0) 
							|| value.indexOf(FormulaEnums.FunctionSymbol.time.getKey()) >= 0) {
						// The argument is the text between the first "(" and the first ")".
						// replaceAll then changes every match of it in the value, treating the
						// argument as a regular expression.
						String f1 = value.substring(value.indexOf("(") + 1, value.indexOf(")"));
						value = value.replaceAll(f1, getFieldString(form, f1));
					}
					else if (value.indexOf(FormulaEnums.FunctionSymbol.in.getKey()+"(") >= 0) {
						// For in(...) the first argument is always a field. The second is
						// converted only when it contains "field" and has no "::".
						String f1 = value.substring(value.indexOf("(") + 1, value.indexOf(","));
						value = value.replaceAll(f1, getFieldString(form, f1));
						String f3 = value.substring(value.indexOf(",")+1, value.indexOf(")"));
						if(f3.indexOf("field")>=0 && f3.indexOf("::")<0){//字段
						    value = value.replaceAll(f3, getFieldString(form, f3));
						}
						// An org_current argument is instead looked up as FormulaVar, and its text
						// is put in square brackets.
						if(value.indexOf("org_current")>=0){//部门枚举
						    // Takes the text after the first comma up to, but not including, the
						    // last character, so for "in(a,b)" it yields "b"; the value is
						    // expected to end with its closing bracket.
						    String f2 = value.substring(value.indexOf(",")+1, value.length()-1);
						    value = value.replaceAll(f2, "[" + FormulaEnums.FormulaVar.getEnumByKey(f2).getText() + "]");
						}
					}
					else if (value.indexOf(FormulaEnums.FunctionSymbol.include.getKey()+"(") >= 0) {
						// For include, compareEnumValue, like and not_like only the first
						// argument, which ends at the first comma, is converted; later arguments
						// stay as written.
						String f1 = value.substring(value.indexOf("(") + 1, value.indexOf(","));
						value = value.replaceAll(f1, getFieldString(form, f1));
					}
					else if (value.indexOf(FormulaEnums.FunctionSymbol.compareEnumValue.getKey()+"(") >= 0) {
						String f1 = value.substring(value.indexOf("(") + 1, value.indexOf(","));
						value = value.replaceAll(f1, getFieldString(form, f1));
					}
					else if (value.indexOf(FormulaEnums.ConditionSymbol.like.getKey()+"(") >= 0 
							|| value.indexOf(FormulaEnums.ConditionSymbol.not_like.getKey()+"(") >= 0) {
						String f1 = value.substring(value.indexOf("(") + 1, value.indexOf(","));
						value = value.replaceAll(f1, getFieldString(form, f1));
					}
					// A value that matches no function is appended unchanged.
					inputStr.append(value);
				}
				else if (object instanceof UserConditionCfg) {
					// A standalone user condition appears as its parameter name in square
					// brackets, the same as a user-type column.
					UserConditionCfg conditionCfg = (UserConditionCfg)object;
					String value = conditionCfg.getParamName();
					value = FormulaEnums.FormulaExtendSymbol.leftSquareBracket.getKey()
							+ value
							+ FormulaEnums.FormulaExtendSymbol.rightSquareBracket.getKey();
					inputStr.append(value);
				}
				inputStr.append(StringUtils.space(1));
			}
		}
		
		// Slot 0 holds the formula text; slot 1 holds the user fields as JSON, or null when there
		// are none.
		String[] result = new String[2];
		result[0] = inputStr.toString();
		result[1] = ReportDesignUtils.getFormUserFieldInput(userFieldList);
		return result;
	}
	
	private static String getFieldString(FormBean form, String fieldName) {
		// Lookup order is a form field (its display in big brackets), then a system data field
		// (its text in big brackets), then a FormulaVar (its text in square brackets).
		FormFieldBean field = form.getFieldBeanByName(fieldName);
		String fieldStr = null;
		if (field != null) {
			String temp = FormulaEnums.FormulaExtendSymbol.rightBigBracket.getKey();
			fieldStr = FormulaEnums.FormulaExtendSymbol.leftBigBracket.getKey()
					+ field.getDisplay()
					+ FormulaEnums.FormulaExtendSymbol.rightBigBracket.getKey();
		}
		else {
			FormulaEnums.SystemDataField system = FormulaEnums.SystemDataField.getEnumByKey(fieldName);
			if (system != null) {
				fieldStr = FormulaEnums.FormulaExtendSymbol.leftBigBracket.getKey()
						+ system.getText()
						+ FormulaEnums.FormulaExtendSymbol.rightBigBracket.getKey();
			}
			else {
				// Names that are neither form fields nor system data fields are treated as formula
				// variables.
				FormulaEnums.FormulaVar formula = FormulaEnums.FormulaVar.getEnumByKey(fieldName);
				fieldStr = FormulaEnums.FormulaExtendSymbol.leftSquareBracket.getKey()
						+ formula.getText()
						+ FormulaEnums.FormulaExtendSymbol.rightSquareBracket.getKey();
			}
		}
		return fieldStr;
	}
	
	private static boolean isRelationOperator(Object o) {
		// Identity checks against the eight comparison operators, used to test the entry before a
		// user condition.
		return o == LogicalOperatorEnum.et || o == LogicalOperatorEnum.ge || o == LogicalOperatorEnum.gt
				|| o == LogicalOperatorEnum.le || o == LogicalOperatorEnum.lt || o == LogicalOperatorEnum.net
				|| o == LogicalOperatorEnum.like || o == LogicalOperatorEnum.notLike;
	}
	
	/**
	 * 复原表单数据数据权限设计获取自定义条件的列表
	 * @param list
	 * @return
	 */
    public final static List<FormUserFieldBean> getFormUserFieldListByReportCfg(List<UserConditionCfg> list) {
        // A null or empty input gives null rather than an empty list; otherwise each condition
        // becomes one bean, in order.
        if (CollectionUtils.isNotEmpty(list)) {
            List<FormUserFieldBean> userFieldList = new ArrayList<FormUserFieldBean>();
            for (UserConditionCfg conditionCfg : list) {
                FormUserFieldBean userField = getUserFieldByUserConditionCfg(conditionCfg);
                
                if (userField.getInputTypeEnum() == FormFieldComBean.FormFieldComEnum.RELATIONFORM) {
                    userFieldList.add(userField);
                }else {
                    userFieldList.add(userField);
                }
            }
            return userFieldList;
        }
        return null;
    }
	
	/**
	 * 复原表单自定义设计获取自定义条件的列表
	 * @param conditionList
	 * @return
	 */
	public final static List<FormUserFieldBean> getFormUserFieldListByReportCfg(UserConditionListCfg conditionList) {
		// Stays null when the object list is empty. Only UserConditionCfg entries produce beans,
		// and a name already collected is skipped, so the first occurrence of each parameter wins.
		List<FormUserFieldBean> userFieldList = null;
		List<Object> objectList = conditionList.getObjectList();
		 
		if( !CollectionUtils.isEmpty(objectList) ) {
		    userFieldList = new ArrayList<FormUserFieldBean>();
			int objIndex = 0;
			for (Object object : objectList) {
				if (object instanceof UserConditionCfg) {
					UserConditionCfg conditionCfg = (UserConditionCfg)object;

					boolean inUserFieldList = false;
					// Linear scan comparing the bean name with the condition's parameter name; the
					// cost grows with the number of distinct parameters.
					for (FormUserFieldBean formUserFieldBean : userFieldList) {
						if(formUserFieldBean.getName().equals(conditionCfg.getParamName())) {
							inUserFieldList = true;
							break;
						}
					}
					if(!inUserFieldList){
						FormUserFieldBean userField = getUserFieldByUserConditionCfg(conditionCfg);
						
						// For relation-form inputs, the form field the condition is compared with
						// is kept in the extra attribute fieldName. For example, in [column
						// field0003 (form), et, condition p] the condition is at index 2, index 1
						// is et and index 0 is a form column, so fieldName is field0003.
						if (userField.getInputTypeEnum() == FormFieldComBean.FormFieldComEnum.RELATIONFORM) {
						    // At the last entry next is null, and both operator groups below are
						    // then false.
						    Object next = objIndex + 1 < objectList.size() ? objectList.get(objIndex+1) : null;
						    boolean cOperator = next==LogicalOperatorEnum.et 
					                             || next==LogicalOperatorEnum.ge 
					                             || next==LogicalOperatorEnum.gt 
					                             || next==LogicalOperatorEnum.le;
						    boolean dOperator = next==LogicalOperatorEnum.lt 
					                             || next==LogicalOperatorEnum.net 
					                             || next==LogicalOperatorEnum.like 
					                             || next==LogicalOperatorEnum.notLike;
							boolean aOperator = (next instanceof LogicalOperatorEnum) && (cOperator || dOperator);
							boolean bOperator = objIndex + 2 < objectList.size() && (objectList.get(objIndex+2) instanceof ColumnCfg) 
												&& FormulaEnums.DataFieldType.form.getKey().equals(((ColumnCfg)objectList.get(objIndex+2)).getType());
							
							// The pattern condition, operator, form column is tried first; the
							// reverse order, form column, operator, condition, is used only when
							// the first does not match.
							if ( objIndex +2 < objectList.size() && aOperator
									&& bOperator) {
								userField.putExtraAttr("fieldName", ((ColumnCfg)objectList.get(objIndex+2)).getCode());
							} else if (objIndex-2 >= 0 && isRelationOperator(objectList.get(objIndex-1)) 
										&& (objectList.get(objIndex-2) instanceof ColumnCfg)
										&& FormulaEnums.DataFieldType.form.getKey().equals(((ColumnCfg)objectList.get(objIndex-2)).getType())) {
								userField.putExtraAttr("fieldName", ((ColumnCfg)objectList.get(objIndex-2)).getCode());
							}
						}
						
						userFieldList.add(userField);
					}
					
				}
				// Counts every entry, not just conditions, so objIndex always points at the
				// current object for the neighbour checks.
				objIndex++;
			}
		}
		
		return userFieldList;
	}
	
	/**
	 * 获取表单字段的显示信息
	 * @param name 26c55bed6a6846098a672cf1086220e8.field0007 / 26c55bed6a6846098a672cf1086220e8 / field0007 / var::xxxx / extend::xxx(Date/User/Time/Post/Org)
	 * @return
	 */
	public final static String getFieldDisplay(String name, FormBean form) {
		String fieldName = null;
		String shortName = "";
		// A name with a dot is split at the first dot: "abc.field0007" gives the prefix "abc." and
		// the field name "field0007". The prefix is kept in front of the display.
		if (name.indexOf(FormulaEnums.FormulaExtendSymbol.dot.getKey()) != -1) {
			shortName = name.substring(0, name.indexOf(FormulaEnums.FormulaExtendSymbol.dot.getKey()));
			fieldName = name.substring(name.indexOf(FormulaEnums.FormulaExtendSymbol.dot.getKey()) + 1);
			shortName += FormulaEnums.FormulaExtendSymbol.dot.getKey();
		}
		else {
			fieldName = name;
		}
		Map formFieldMap = form.getAllFieldNameMap();
		// The display comes from the form's field-name map. A blank entry falls back to the
		// SystemDataField text for that name.
		String fdisplay = (String)formFieldMap.get(fieldName);
		if (Strings.isBlank(fdisplay)) {
			fdisplay = FormulaEnums.SystemDataField.getEnumByKey(fieldName).getText();
		}
		return shortName + fdisplay;
	}
	
	
	/**
	 * 根据UserConditionCfg获取FormUserFieldBean
	 * @param conditionCfg
	 * @return
	 */
	public final static FormUserFieldBean getUserFieldByUserConditionCfg(UserConditionCfg conditionCfg) {
		// A null condition gives null.
		FormUserFieldBean userField = null;
		
		if (conditionCfg != null) {
			userField = new FormUserFieldBean();
			
			userField.setName(conditionCfg.getParamName());
			userField.setTitle(conditionCfg.getTitle());
			userField.setValue(conditionCfg.getValue());
			userField.setValueType(conditionCfg.getType());
			
			// An input type that is set and is not "extend" is parsed as the enum id, so it must
			// be numeric or Long.valueOf throws NumberFormatException.
			if (!StringUtil.checkNull(conditionCfg.getInputCfg().getType()) && !"extend".equals(conditionCfg.getInputCfg().getType())) {
				userField.setEnumId(Long.valueOf(conditionCfg.getInputCfg().getType()));
			}
			// When both the enum id and the level are set they override the id above and set the
			// level and flags; Boolean.valueOf yields false for anything but "true".
			if (!StringUtil.checkNull(conditionCfg.getInputCfg().getEnumId()) && !StringUtil.checkNull(conditionCfg.getInputCfg().getEnumLevel())) {
				userField.setEnumId(Long.valueOf(conditionCfg.getInputCfg().getEnumId()));
				userField.setEnumLevel(Integer.parseInt(conditionCfg.getInputCfg().getEnumLevel()));
				userField.setFinalChecked(Boolean.valueOf(conditionCfg.getInputCfg().getFinalChecked()));
				userField.setHasMoreLevel(Boolean.valueOf(conditionCfg.getInputCfg().getHasMoreLevel()));
			}
			userField.setInputType(conditionCfg.getInputCfg().getClassName());
		}	
		
		return userField;
	}


	/**
	 * 查询参数获取
	 * @param userFastCondition IDName：userFast_condition，自定义查询条件
	 * @param stateCon 状态条件
	 * @return
	 */
	public final static Map getUserFieldConditionMap(String userFastCondition, String stateCon) {
		// Maps each user parameter name to its entered value, then adds the state entries; putAll
		// runs last, so state entries replace any user entry with the same key.
		Map map = new HashMap();
		String key = null;
		String value = null;
		if (!StringUtil.checkNull(userFastCondition)) {
			List result = null;
			Object jsonObj = JSONUtil.parseJSONString(userFastCondition);
			// A single JSON object is wrapped in a list so that both shapes go through the same
			// loop.
			if (jsonObj instanceof Collection) {
				result = (List)jsonObj;
			}else {
				result = new ArrayList();
				result.add(jsonObj);
			}
			if (!CollectionUtils.isEmpty(result)) {
				for (Object object : result) {
					// Each element is read as a map with the keys user_fieldName and fieldValue.
					// Entries whose key or value is empty are dropped, and a later entry with the
					// same key replaces an earlier one.
					Map<String, Object> jsonMap = (Map)object;
					key = (String)jsonMap.get("user_fieldName");
					value = (String)jsonMap.get("fieldValue");
					
					if (!StringUtil.checkNull(key) && !StringUtil.checkNull(value)) {
						map.put(key, value);
					}
				}
			}
		}
		
		Map stateMap = FormReportUtils.getFormStateMap(stateCon);
		if (!MapUtils.isEmpty(stateMap)) {
			map.putAll(stateMap);
		}
		return map;
		
	}
	
	public final static Map getStateTrMap(String stateCon) {
		// Gathers the state, ratifyflag and finishedflag values from keys suffixed 0 to 3 into
		// comma lists; an empty stateCon leaves the map empty.
		Map map = new HashMap();
		
		Map<String, String> paramMap = (Map<String, String>)JSONUtil.parseJSONString(stateCon);
				
		String stateStr = "";
		String ratifyflagStr = "";
		StringBuilder finishedflagStrSb = new StringBuilder();
		
		if (!StringUtil.checkNull(stateCon)) {
			for (int i = 0; i < 4; i++) {
				String state = paramMap.get("state" + i);
				String ratifyflag = paramMap.get("ratifyflag" + i);
				String finishedflag = paramMap.get("finishedflag" + i);
				// Missing values and the literal string "null" are skipped. For example, state0
				// "1" and state2 "3" with the rest missing give "1,3".
				if(state != null && !"null".equals(state)) {
					stateStr += state + ",";
				}
				if(ratifyflag != null && !"null".equals(ratifyflag)) {
					ratifyflagStr += ratifyflag + ",";
				}
				if(finishedflag != null && !"null".equals(finishedflag)) {
					finishedflagStrSb.append(finishedflag + ",");
				}
			}
			String finishedflagStr = finishedflagStrSb.toString();
			// Drops the trailing comma. When nothing was collected the key is still put, with an
			// empty string.
			if(org.apache.commons.lang.StringUtils.isNotBlank(stateStr)){
				map.put("state", stateStr.substring(0, stateStr.length() - 1));
			}else{
				map.put("state", stateStr);
			}
			if(org.apache.commons.lang.StringUtils.isNotBlank(ratifyflagStr)){
				map.put("ratifyflag", ratifyflagStr.substring(0, ratifyflagStr.length() - 1));
			} else {
				map.put("ratifyflag", ratifyflagStr);
			}
			if(org.apache.commons.lang.StringUtils.isNotBlank(finishedflagStr)){
				map.put("finishedflag", finishedflagStr.substring(0, finishedflagStr.length() - 1));
			} else {
				map.put("finishedflag", finishedflagStr);
			}
		}
		return map;
	}
	
	/**
	 * 自定义表单输出字符串
	 * 列的设置对应一条自定义表单，数据如下
	 * <列标识1>%<列标识2>%<列标识3>%<列标识n>
	 * 其中<列标识>是表单的FormTableField唯一表示或者字段子表拼接的标识	
	 * @return
	 */
	public final static String getCustomReportListXML(List<ColumnCfg> columnCfgList) {
		// Joins the codes with "%" and no trailing separator: codes a, b and c give "a%b%c", and a
		// null or empty list gives "".
		StringBuilder sb = new StringBuilder();
		if(!CollectionUtils.isEmpty(columnCfgList)) {
			for (int i = 0; i <columnCfgList.size(); i++) {
                ColumnCfg columnCfg = columnCfgList.get(i);
                sb.append(columnCfg.getCode());
                if (i!=columnCfgList.size()-1) {
                	sb.append("%");
                }
            }
		}
		return sb.toString();
	}
}
