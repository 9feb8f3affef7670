/*
 * Converts between the form module's formula and user-field beans and the report designer's
 * condition objects, and turns condition lists back into formula input text. User-field JSON is
 * parsed into FormUserFieldBean lists and serialized back. Formula data fields and values become
 * ColumnCfg, ValueCfg or UserConditionCfg items. getFormInputByReportCfg walks a mixed list of
 * such items and operators to build display text. The getFormUserFieldListByReportCfg overloads
 * rebuild user fields from conditions, and other helpers build query-condition maps and
 * column-code strings; every method is static and no state is shared.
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

public class ReportDesignUtils {

    /**
     * Never returns null: blank text, or JSON whose top level is not a list, yields an empty list.
     */
    public static final List<FormUserFieldBean> getFormUserFieldList(String userFields) {
        List<FormUserFieldBean> userFieldList = new ArrayList<FormUserFieldBean>();

        if (Strings.isNotBlank(userFields)) {
            Object o = JSONUtil.parseJSONString(userFields);
            if (o instanceof List) {
                // Only a JSON array is converted, one bean per element in order, so a single
                // top-level object is ignored.
                userFieldList = ParamUtil.mapsToBeans((List) o, FormUserFieldBean.class, false);
            }
        }
        return userFieldList;
    }

    /**
     * Serializes the list back to JSON, the inverse of getFormUserFieldList; a null or empty list
     * gives null rather than an empty JSON array.
     */
    public static final String getFormUserFieldInput(List<FormUserFieldBean> userFieldList) {
        String userFields = null;
        if (!CollectionUtils.isEmpty(userFieldList)) {
            userFields = JSONUtil.toJSONString(userFieldList);
        }
        return userFields;
    }

    /**
     * 获取查询条件中的字段信息
     *
     * @param baseBean
     * @param form
     * @param formUserFieldMap
     * @return
     */
    public static final Object getReportCfgByFormulaDataFieldBean(FormFormulaBean.FormulaDataFieldBean baseBean, FormBean form,
            Map<String, FormUserFieldBean> formUserFieldMap) {
        // Returns null unless both the data field and the form are given. A user-typed field
        // becomes a UserConditionCfg only when the user-field map is non-empty; with an empty map
        // it falls through and becomes a ColumnCfg of type user.
        if (baseBean != null && form != null) {
            String type = baseBean.getType();
            String value = baseBean.getValue();
            if (FormulaEnums.DataFieldType.user.getKey().equals(type)) {
                if (!MapUtils.isEmpty(formUserFieldMap)) {
                    // The field's value is the key into the user-field map, so it must match a
                    // user field's name.
                    FormUserFieldBean userField = formUserFieldMap.get(value);
                    return getUserConditionCfgByFormUserFieldBean(userField);
                }
            }
            // Non-user types (and user types with no map) are kept as a column reference whose
            // code is the raw field value.
            ColumnCfg columnCfg = new ColumnCfg();
            columnCfg.setType(type);
            columnCfg.setCode(value);
            // Only form fields get a table code: the table that owns the field, or the master
            // table when none is found. Other types leave it unset.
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
     * Copies name, title, value type and value onto a new condition and fills its input config in
     * place. getUserFieldByUserConditionCfg performs the reverse mapping.
     */
    public static UserConditionCfg getUserConditionCfgByFormUserFieldBean(FormUserFieldBean userField) {
        UserConditionCfg conditionCfg = new UserConditionCfg();
        conditionCfg.setParamName(userField.getName());
        conditionCfg.setTitle(userField.getTitle());
        conditionCfg.setType(userField.getValueType());
        conditionCfg.setValue(userField.getValue());
        // The enum id is written to both the input type and the enum id slots; the reverse
        // conversion reads a non-"extend" input type back as the enum id.
        if (userField.getEnumId() != null) {
            conditionCfg.getInputCfg().setType(String.valueOf(userField.getEnumId()));
            conditionCfg.getInputCfg().setEnumId(String.valueOf(userField.getEnumId()));
            conditionCfg.getInputCfg().setEnumLevel(String.valueOf(userField.getEnumLevel()));
            conditionCfg.getInputCfg().setFinalChecked(String.valueOf(userField.isFinalChecked()));
            conditionCfg.getInputCfg().setHasMoreLevel(String.valueOf(userField.isHasMoreLevel()));
        }
        // The class name always comes from the field's input type enum key, with or without an
        // enum.
        conditionCfg.getInputCfg().setClassName(userField.getInputTypeEnum().getKey());
        return conditionCfg;
    }

    /**
     * One condition per user field, in list order; the list itself must not be null, since the
     * for-each loop dereferences it.
     */
    public static List<UserConditionCfg> getUserConditionListByFormUserFieldBean(List<FormUserFieldBean> userFieldList) {
        List<UserConditionCfg> userConditionList = new ArrayList<UserConditionCfg>();
        for (FormUserFieldBean userField : userFieldList) {
            userConditionList.add(getUserConditionCfgByFormUserFieldBean(userField));
        }
        return userConditionList;
    }

    /**
     *
     * @param baseBean
     * @param form
     * @return
     */
    public static final ValueCfg getvalueCfgByFormulaValueBean(FormFormulaBean.FormulaValueBean baseBean, FormBean form) {
        // Returns null unless both arguments are given; only the formula value string is copied
        // into the new ValueCfg.
        if (baseBean != null && form != null) {
            ValueCfg valueCfg = new ValueCfg();
            String value = baseBean.getValue();
            valueCfg.setValue(value);
            return valueCfg;
        }
        return null;
    }

    /**
     * Renders a condition list (columns, operators, literal values, user conditions) as formula
     * display text, one space after each item. Returns a two-element array: that text, and the
     * user fields as JSON (null when there are none).
     */
    public static final String[] getFormInputByReportCfg(List<Object> objectList, FormBean form,
            List<FormUserFieldBean> userFieldList) {
        StringBuilder inputStr = new StringBuilder();
        if (!CollectionUtils.isEmpty(objectList)) {
            for (int i = 0; i < objectList.size(); i++) {
                Object object = objectList.get(i);
                // Column rendering by type: form fields become their display name in big brackets,
                // organization and date variables their variable text in square brackets, and user
                // fields their code in square brackets; other types are appended as the raw code.
                if (object instanceof ColumnCfg) {
                    String type = ((ColumnCfg) object).getType();
                    String value = ((ColumnCfg) object).getCode();
                    if (FormulaEnums.DataFieldType.form.getKey().equals(type)) {
                        value = FormulaEnums.FormulaExtendSymbol.leftBigBracket.getKey() + getFieldDisplay(value, form)
                                + FormulaEnums.FormulaExtendSymbol.rightBigBracket.getKey();
                    } else if (FormulaEnums.DataFieldType.organization.getKey().equals(type)
                            || FormulaEnums.DataFieldType.date.getKey().equals(type)) {
                        value = FormulaEnums.FormulaExtendSymbol.leftSquareBracket.getKey()
                                + FormulaEnums.FormulaVar.getEnumByKey(value).getText()
                                + FormulaEnums.FormulaExtendSymbol.rightSquareBracket.getKey();
                    } else if (FormulaEnums.DataFieldType.user.getKey().equals(type)) {
                        value = FormulaEnums.FormulaExtendSymbol.leftSquareBracket.getKey() + value
                                + FormulaEnums.FormulaExtendSymbol.rightSquareBracket.getKey();
                    }
                    inputStr.append(value);
                } else if (object instanceof LogicalOperatorEnum) {
                    String text = ((LogicalOperatorEnum) object).getText();
                    if (LogicalOperatorEnum.like.getText().equals(text)
                            || LogicalOperatorEnum.notLike.getText().equals(text)) {
                        // The left operand is taken as everything from the last big-bracket
                        // opening to the end of the buffer, including its trailing space. A form
                        // column must precede the operator, or lastIndexOf returns -1 and
                        // substring fails.
                        int index = inputStr.lastIndexOf(FormulaEnums.FormulaExtendSymbol.leftBigBracket.getKey());
                        // The prefix is the operator text, a small opening bracket, the left
                        // operand and a comma. For a form column shown as Name followed by like
                        // and the value abc, the buffer tail for Name is replaced with like, an
                        // opening bracket, that column text, a comma and abc, and a closing
                        // bracket is then added.
                        String temp = text + FormulaEnums.FormulaExtendSymbol.leftSmallBracket.getKey()
                                + inputStr.substring(index, inputStr.length())
                                + FormulaEnums.FormulaExtendSymbol.comma.getKey();
                        // The right operand is rendered the same way as a standalone item of its
                        // type, so an item must follow the operator.
                        if (objectList.get(i + 1) instanceof ValueCfg) {
                            temp += ((ValueCfg) objectList.get(i + 1)).getValue();
                        } else if (objectList.get(i + 1) instanceof ColumnCfg) {
                            String type = ((ColumnCfg) objectList.get(i + 1)).getType();
                            String value = ((ColumnCfg) objectList.get(i + 1)).getCode();
                            if (FormulaEnums.DataFieldType.form.getKey().equals(type)) {
                                temp += FormulaEnums.FormulaExtendSymbol.leftBigBracket.getKey()
                                        + getFieldDisplay(value, form)
                                        + FormulaEnums.FormulaExtendSymbol.rightBigBracket.getKey();
                            } else if (FormulaEnums.DataFieldType.organization.getKey().equals(type)
                                    || FormulaEnums.DataFieldType.date.getKey().equals(type)) {
                                temp += FormulaEnums.FormulaExtendSymbol.leftSquareBracket.getKey()
                                        + FormulaEnums.FormulaVar.getEnumByKey(value).getText()
                                        + FormulaEnums.FormulaExtendSymbol.rightSquareBracket.getKey();
                            } else if (FormulaEnums.DataFieldType.user.getKey().equals(type)) {
                                temp += FormulaEnums.FormulaExtendSymbol.leftSquareBracket.getKey() + value
                                        + FormulaEnums.FormulaExtendSymbol.rightSquareBracket.getKey();
                            }
                        } else if (objectList.get(i + 1) instanceof UserConditionCfg) {
                            UserConditionCfg conditionCfg = (UserConditionCfg) objectList.get(i + 1);
                            String value = conditionCfg.getParamName();
                            value = FormulaEnums.FormulaExtendSymbol.leftSquareBracket.getKey() + value
                                    + FormulaEnums.FormulaExtendSymbol.rightSquareBracket.getKey();
                            temp += value;
                        }
                        inputStr.replace(index, inputStr.length(), temp);
                        inputStr.append(FormulaEnums.FormulaExtendSymbol.rightSmallBracket.getKey());
                        // The right operand was consumed here; advancing the index stops the loop
                        // from appending it a second time.
                        i = i + 1;// 跳过，后面已经处理了
                    } else {
                        inputStr.append(text);
                    }
                } else if (object instanceof ValueCfg) {
                    // Literal values may embed function calls whose arguments are field or
                    // variable names. Those arguments are swapped for their display text via
                    // getFieldString, based on which function the text contains.
                    String value = ((ValueCfg) object).getValue();
                    boolean yearMonthDay = value.indexOf(FormulaEnums.FunctionSymbol.year.getKey()) >= 0
                            || value.indexOf(FormulaEnums.FunctionSymbol.month.getKey()) >= 0
                            || value.indexOf(FormulaEnums.FunctionSymbol.day.getKey()) >= 0
                            || value.indexOf(FormulaEnums.FunctionSymbol.weekday.getKey()) >= 0;
                    // differDate has two arguments: the text from the first opening bracket to the
                    // first comma, and from that comma to the first closing bracket. replaceAll
                    // treats each as a regular expression and replaces every occurrence.
                    if (value.indexOf(FormulaEnums.FunctionSymbol.differDate.getKey()) >= 0) {
                        String f1 = value.substring(value.indexOf("(") + 1, value.indexOf(","));
                        String f2 = value.substring(value.indexOf(",") + 1, value.indexOf(")"));
                        value = value.replaceAll(f1, getFieldString(form, f1));
                        value = value.replaceAll(f2, getFieldString(form, f2));
                    } else if (!yearMonthDay && (value.indexOf(FormulaEnums.FunctionSymbol.date.getKey()) < 0
                            || value.indexOf(FormulaEnums.FunctionSymbol.to_date.getKey()) >= 0)
                            && value.indexOf(FormulaEnums.FunctionSymbol.time.getKey()) < 0) {
                        // This branch runs for values with no year, month, day, weekday or time
                        // call and either no date call or a to_date call; every other value falls
                        // to the single-argument case below.
                        if (value.indexOf(FormulaEnums.FunctionSymbol.in.getKey() + "(") >= 0) {
                            String f1 = value.substring(value.indexOf("(") + 1, value.indexOf(","));
                            value = value.replaceAll(f1, getFieldString(form, f1));
                            String f3 = value.substring(value.indexOf(",") + 1, value.indexOf(")"));
                            // The second argument is looked up only when it contains field and no
                            // double colon; it is cut from the already rewritten text, so the
                            // indexes refer to the updated string.
                            if (f3.indexOf("field") >= 0 && f3.indexOf("::") < 0) {
                                value = value.replaceAll(f3, getFieldString(form, f3));
                            }
                            // For org_current, everything from the first comma up to the final
                            // character is looked up as a formula variable and wrapped in literal
                            // square brackets.
                            if (value.indexOf("org_current") >= 0) {
                                String f2 = value.substring(value.indexOf(",") + 1, value.length() - 1);
                                value = value.replaceAll(f2, "[" + FormulaEnums.FormulaVar.getEnumByKey(f2).getText() + "]");
                            }
                        } else if (value.indexOf(FormulaEnums.FunctionSymbol.include.getKey() + "(") >= 0) {
                            String f1 = value.substring(value.indexOf("(") + 1, value.indexOf(","));
                            value = value.replaceAll(f1, getFieldString(form, f1));
                        } else if (value.indexOf(FormulaEnums.FunctionSymbol.compareEnumValue.getKey() + "(") >= 0) {
                            String f1 = value.substring(value.indexOf("(") + 1, value.indexOf(","));
                            value = value.replaceAll(f1, getFieldString(form, f1));
                        } else if (value.indexOf(FormulaEnums.ConditionSymbol.like.getKey() + "(") >= 0
                                || value.indexOf(FormulaEnums.ConditionSymbol.not_like.getKey() + "(") >= 0) {
                            String f1 = value.substring(value.indexOf("(") + 1, value.indexOf(","));
                            value = value.replaceAll(f1, getFieldString(form, f1));
                        }
                    } else {
                        // Date-style functions with one argument: the text between the first
                        // opening and first closing bracket is replaced.
                        String f1 = value.substring(value.indexOf("(") + 1, value.indexOf(")"));
                        value = value.replaceAll(f1, getFieldString(form, f1));
                    }
                    inputStr.append(value);
                } else if (object instanceof UserConditionCfg) {
                    // User conditions are written as their parameter name in square brackets, the
                    // same way a user column is written.
                    UserConditionCfg conditionCfg = (UserConditionCfg) object;
                    String value = conditionCfg.getParamName();
                    value = FormulaEnums.FormulaExtendSymbol.leftSquareBracket.getKey() + value
                            + FormulaEnums.FormulaExtendSymbol.rightSquareBracket.getKey();
                    inputStr.append(value);
                }
                // The space is appended after every item, including the last, so non-empty output
                // ends with a space.
                inputStr.append(StringUtils.space(1));
            }
        }
        String[] result = new String[2];
        result[0] = inputStr.toString();
        result[1] = getFormUserFieldInput(userFieldList);
        return result;
    }

    /**
     * Resolves a name in this order: a form field's display name in big brackets, then a system
     * data field's text in big brackets, otherwise a formula variable's text in square brackets,
     * which assumes the name is a known variable.
     */
    private static String getFieldString(FormBean form, String fieldName) {
        FormFieldBean field = form.getFieldBeanByName(fieldName);
        String fieldStr = null;
        if (null != field) {
            String rightBracket = FormulaEnums.FormulaExtendSymbol.rightBigBracket.getKey();
            fieldStr = FormulaEnums.FormulaExtendSymbol.leftBigBracket.getKey() + field.getDisplay()
                    + FormulaEnums.FormulaExtendSymbol.rightBigBracket.getKey();
        } else {
            FormulaEnums.SystemDataField system = FormulaEnums.SystemDataField.getEnumByKey(fieldName);
            if (null != system) {
                // 系统字段
                fieldStr = FormulaEnums.FormulaExtendSymbol.leftBigBracket.getKey() + system.getText()
                        + FormulaEnums.FormulaExtendSymbol.rightBigBracket.getKey();
            } else {
                // 在系统变量中查找
                FormulaEnums.FormulaVar formula = FormulaEnums.FormulaVar.getEnumByKey(fieldName);
                fieldStr = FormulaEnums.FormulaExtendSymbol.leftSquareBracket.getKey() + formula.getText()
                        + FormulaEnums.FormulaExtendSymbol.rightSquareBracket.getKey();
            }

        }
        return fieldStr;
    }

    /**
     * Returns null for a null or empty list; otherwise a list with one user field for each
     * non-null condition, in order.
     */
    public static final List<FormUserFieldBean> getFormUserFieldListByReportCfg(List<UserConditionCfg> list) {
        if (CollectionUtils.isNotEmpty(list)) {
            List<FormUserFieldBean> userFieldList = new ArrayList<FormUserFieldBean>();
            for (UserConditionCfg conditionCfg : list) {
                FormUserFieldBean userField = getUserFieldByUserConditionCfg(conditionCfg);
                if (null != userField) {
                    if (userField.getInputTypeEnum() == FormFieldComBean.FormFieldComEnum.RELATIONFORM) {
                        userFieldList.add(userField);
                    } else {
                        userFieldList.add(userField);
                    }
                }

            }
            return userFieldList;
        }
        return null;
    }

    /**
     * Builds user fields from the condition objects in a mixed list, keeping only the first
     * condition for each parameter name. conditionList must be non-null; the result is null when
     * its object list is empty.
     */
    public static final List<FormUserFieldBean> getFormUserFieldListByReportCfg(UserConditionListCfg conditionList) {
        List<FormUserFieldBean> userFieldList = null;

        List<Object> objectList = conditionList.getObjectList();
        if (!CollectionUtils.isEmpty(objectList)) {
            userFieldList = new ArrayList<FormUserFieldBean>();
            // objIndex counts every object, not just conditions, so it always equals the current
            // item's position in the list and its neighbours can be read.
            int objIndex = 0;
            for (Object object : objectList) {
                if (object instanceof UserConditionCfg) {
                    UserConditionCfg conditionCfg = (UserConditionCfg) object;
                    // 获取条件控件前先排重，再做处理
                    boolean inUserFieldList = false;
                    // Duplicates are matched on the user field name, which was copied from the
                    // condition's parameter name.
                    for (FormUserFieldBean formUserFieldBean : userFieldList) {
                        if (formUserFieldBean.getName().equals(conditionCfg.getParamName())) {
                            inUserFieldList = true;
                            break;
                        }
                    }
                    if (!inUserFieldList) {
                        FormUserFieldBean userField = getUserFieldByUserConditionCfg(conditionCfg);
                        // A relation-form condition that is compared with a form column gets that
                        // column's code recorded as the fieldName extra attribute.
                        if (userField.getInputTypeEnum() == FormFieldComBean.FormFieldComEnum.RELATIONFORM) {
                            Object next = objIndex + 1 < objectList.size() ? objectList.get(objIndex + 1) : null;
                            boolean cOperator = next == LogicalOperatorEnum.et
                                    || next == LogicalOperatorEnum.ge
                                    || next == LogicalOperatorEnum.gt
                                    || next == LogicalOperatorEnum.le;
                            boolean dOperator = next == LogicalOperatorEnum.lt
                                    || next == LogicalOperatorEnum.net
                                    || next == LogicalOperatorEnum.like
                                    || next == LogicalOperatorEnum.notLike;
                            // The supported comparisons are et, ge, gt, le, lt, net, like and
                            // notLike, split over two flags.
                            boolean aOperator = next instanceof LogicalOperatorEnum
                                    && (cOperator || dOperator);
                            // Forward pattern: condition, comparison operator, form column. The
                            // column two places ahead supplies the field name.
                            boolean bOperator = objIndex + 2 < objectList.size()
                                    && objectList.get(objIndex + 2) instanceof ColumnCfg
                                    && FormulaEnums.DataFieldType.form.getKey()
                                    .equals(((ColumnCfg) objectList.get(objIndex + 2)).getType());
                            Object prev = objIndex - 1 >= 0 ? objectList.get(objIndex - 1) : null;
                            boolean pOperator = prev == LogicalOperatorEnum.et
                                    || prev == LogicalOperatorEnum.ge
                                    || prev == LogicalOperatorEnum.gt
                                    || prev == LogicalOperatorEnum.le
                                    || prev == LogicalOperatorEnum.lt
                                    || prev == LogicalOperatorEnum.net
                                    || prev == LogicalOperatorEnum.like
                                    || prev == LogicalOperatorEnum.notLike;
                            // Backward pattern: form column, comparison operator, condition. For
                            // the list [form column field0003, et, condition p1] at index 2, there
                            // is no next item, et precedes it and a form column sits two back, so
                            // fieldName becomes field0003.
                            boolean qOperator = objIndex - 2 >= 0
                                    && objectList.get(objIndex - 2) instanceof ColumnCfg
                                    && FormulaEnums.DataFieldType.form.getKey()
                                    .equals(((ColumnCfg) objectList.get(objIndex - 2)).getType());
                            // The forward pattern wins when both match; if neither matches, no
                            // fieldName attribute is set.
                            if (objIndex + 2 < objectList.size() && aOperator && bOperator) {
                                userField.putExtraAttr("fieldName", ((ColumnCfg) objectList.get(objIndex + 2)).getCode());
                            } else if (objIndex - 2 >= 0 && pOperator && qOperator) {
                                userField.putExtraAttr("fieldName", ((ColumnCfg) objectList.get(objIndex - 2)).getCode());
                            }
                        }
                        userFieldList.add(userField);
                    }
                }
                // Incremented for every object, including those that are skipped, to keep objIndex
                // aligned with the list position.
                objIndex++;
            }
        }
        return userFieldList;
    }

    /**
     * Returns the display name for a field reference, keeping any prefix before the first dot. For
     * t1.field0001, where field0001 is displayed as Amount, the result is t1.Amount.
     */
    public static final String getFieldDisplay(String name, FormBean form) {
        String fieldName = null;
        String shortName = "";
        if (name.indexOf(FormulaEnums.FormulaExtendSymbol.dot.getKey()) != -1) {
            shortName = name.substring(0, name.indexOf(FormulaEnums.FormulaExtendSymbol.dot.getKey()));
            fieldName = name.substring(name.indexOf(FormulaEnums.FormulaExtendSymbol.dot.getKey()) + 1);
            shortName += FormulaEnums.FormulaExtendSymbol.dot.getKey();
        } else {
            fieldName = name;
        }
        // The form's name map is read with the bare field name as key and a display string as
        // value.
        Map formFieldMap = form.getAllFieldNameMap();
        String fdisplay = (String) formFieldMap.get(fieldName);
        // A name with no display in the form is resolved as a system data field, or kept as is
        // when it is not one.
        if (Strings.isBlank(fdisplay)) {
            FormulaEnums.SystemDataField system = FormulaEnums.SystemDataField.getEnumByKey(fieldName);
            fdisplay = system != null ? system.getText() : fieldName;
        }
        return shortName + fdisplay;
    }

    /**
     * Reverse of getUserConditionCfgByFormUserFieldBean; returns null for a null condition.
     * Numeric slots are parsed with Long.valueOf and Integer.parseInt, so non-numeric text throws
     * NumberFormatException.
     */
    public static final FormUserFieldBean getUserFieldByUserConditionCfg(UserConditionCfg conditionCfg) {
        FormUserFieldBean userField = null;
        if (conditionCfg != null) {
            userField = new FormUserFieldBean();
            userField.setName(conditionCfg.getParamName());
            userField.setTitle(conditionCfg.getTitle());
            userField.setValue(conditionCfg.getValue());
            userField.setValueType(conditionCfg.getType());
            // A present input type other than extend is taken as the enum id.
            if (!StringUtil.checkNull(conditionCfg.getInputCfg().getType()) && !"extend".equals(conditionCfg.getInputCfg().getType())) {
                userField.setEnumId(Long.valueOf(conditionCfg.getInputCfg().getType()));
            }
            // When both enum id and level are present, the explicit enum id replaces the one taken
            // from the type, and the level and flags are set.
            if (!StringUtil.checkNull(conditionCfg.getInputCfg().getEnumId()) && !StringUtil.checkNull(conditionCfg.getInputCfg().getEnumLevel())) {
                userField.setEnumId(Long.valueOf(conditionCfg.getInputCfg().getEnumId()));
                userField.setEnumLevel(Integer.parseInt(conditionCfg.getInputCfg().getEnumLevel()));
                // Boolean.valueOf gives true only for the text true, ignoring case; anything else,
                // null included, gives false.
                userField.setFinalChecked(Boolean.valueOf(conditionCfg.getInputCfg().getFinalChecked()));
                userField.setHasMoreLevel(Boolean.valueOf(conditionCfg.getInputCfg().getHasMoreLevel()));
            }
            // The input type is always set from the class name, even when no enum data is present.
            userField.setInputType(conditionCfg.getInputCfg().getClassName());
        }
        return userField;
    }

    /**
     * 将快速查询和自定义查询条件转换成fromreport所需的字段
     *
     * @param userFastCondition
     *            :快速查询条件
     * @param stateCon
     *            :统计报表自定义查询条件
     * @return
     */
    public static final Map getUserFieldConditionMap(String userFastCondition, String stateCon) {
        // Merges fast-query conditions and the statistic state conditions into one parameter map.
        // State entries are added last, so they override fast-query entries with the same key.
        Map map = new HashMap();
        String key = null;
        String value = null;
        if (!StringUtil.checkNull(userFastCondition)) {
            List result = null;
            Object jsonObj = JSONUtil.parseJSONString(userFastCondition);
            // The fast-query JSON may be an array or one object; a single object is wrapped so
            // both shapes share the loop.
            if (jsonObj instanceof Collection)
                result = (List) jsonObj;
            else {
                result = new ArrayList();
                result.add(jsonObj);
            }
            if (!CollectionUtils.isEmpty(result)) {
                Map<String, Object> jsonMap = null;
                // Each entry must be a JSON object; its user_fieldName value is the key and its
                // fieldValue value is the value.
                for (Object object : result) {
                    jsonMap = (Map<String, Object>) object;
                    key = (String) jsonMap.get("user_fieldName");
                    value = (String) jsonMap.get("fieldValue");
                    // Pairs with a missing key or value are dropped; a repeated key keeps the last
                    // value.
                    if (!StringUtil.checkNull(key) && !StringUtil.checkNull(value)) {
                        map.put(key, value);
                    }
                }
            }
        }

        Map stateMap = getStateTrMap(stateCon);
        if (!MapUtils.isEmpty(stateMap)) {
            map.putAll(stateMap);
        }
        return map;
    }

    /**
     * 将统计报表自定义查询转换成map
     *
     * @param stateCon
     * @return
     */
    public static final Map getStateTrMap(String stateCon) {
        // Collects indexed state, ratifyflag and finishedflag entries from a JSON object into
        // comma-joined strings. All three keys are put, possibly as empty strings, whenever
        // stateCon passes the null check.
        Map map = new HashMap();
        Map<String, String> paramMap = (Map<String, String>) JSONUtil.parseJSONString(stateCon);
        String stateStr = "";
        String ratifyflagStr = "";
        StringBuilder finishedflagStrSb = new StringBuilder();

        if (!StringUtil.checkNull(stateCon)) {
            // Only suffixes 0 to 3 are read, so keys such as state4 are ignored.
            for (int i = 0; i < 4; i++) {

                String state = paramMap.get("state" + i);
                String ratifyflag = paramMap.get("ratifyflag" + i);
                String finishedflag = paramMap.get("finishedflag" + i);

                // Values missing from the map or equal to the literal text null are skipped; each
                // kept value is followed by a comma.
                if (state != null && !"null".equals(state))
                    stateStr += state + ",";
                if (ratifyflag != null && !"null".equals(ratifyflag))
                    ratifyflagStr += ratifyflag + ",";
                if (finishedflag != null && !"null".equals(finishedflag))
                    finishedflagStrSb.append(finishedflag + ",");

            }
            String finishedflagStr = finishedflagStrSb.toString();
            // The trailing comma is removed when something was collected. With state0 set to 1 and
            // state2 set to 3, the state entry becomes 1,3.
            if (org.apache.commons.lang.StringUtils.isNotBlank(stateStr)) {
                map.put("state", stateStr.substring(0, stateStr.length() - 1));
            } else {
                map.put("state", stateStr);
            }
            if (org.apache.commons.lang.StringUtils.isNotBlank(ratifyflagStr)) {
                map.put("ratifyflag", ratifyflagStr.substring(0, ratifyflagStr.length() - 1));
            } else {
                map.put("ratifyflag", ratifyflagStr);
            }
            if (org.apache.commons.lang.StringUtils.isNotBlank(finishedflagStr)) {
                map.put("finishedflag", finishedflagStr.substring(0, finishedflagStr.length() - 1));
            } else {
                map.put("finishedflag", finishedflagStr);
            }

        }

        return map;
    }

    /**
     * Joins the column codes with % in list order, with no separator after the last one. Codes a,
     * b, c give a%b%c; a null or empty list gives an empty string.
     */
    public static final String getCustomReportListXML(List<ColumnCfg> columnCfgList) {
        StringBuilder sb = new StringBuilder();
        if (!CollectionUtils.isEmpty(columnCfgList)) {
            ColumnCfg columnCfg = null;
            for (int i = 0; i < columnCfgList.size(); i++) {
                columnCfg = columnCfgList.get(i);
                sb.append(columnCfg.getCode());
                if (i != columnCfgList.size() - 1)
                    sb.append("%");
            }
        }
        return sb.toString();
    }

}
