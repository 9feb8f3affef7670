package com.rentedex.ctp.workflow;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormDataMasterBean;
import com.rentedex.ctp.form.bean.FormFieldBean;
import com.rentedex.ctp.form.bean.FormFieldComBean;
import com.rentedex.ctp.form.modules.engin.relation.FormRelationEnums;
import com.rentedex.ctp.form.service.FormService;
import com.rentedex.ctp.form.util.Enums;
import com.rentedex.ctp.util.StringUtil;
import com.rentedex.ctp.workflow.wapi.WorkflowFormDataMapManager;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Converts a form record into a flat value map for workflow use. The class-level unchecked
 * suppression covers the raw casts of field values to List.
 */
@SuppressWarnings("unchecked")
public class WorkflowFormDataMapManagerImpl implements WorkflowFormDataMapManager {
    private Log log = LogFactory.getLog(WorkflowFormDataMapManagerImpl.class);

    /**
     * Builds one map holding the record, its form and every field value, with enumerated fields
     * turned into display values. It never throws and never returns null. When data is null, or an
     * error escapes the loop, the map holds only what was added before that point.
     */
    private Map<String, Object> getFormValueMap(Long formAppId, FormDataMasterBean data) {
        Map<String, Object> rowDataDisplayName = new HashMap<String, Object>();

        try {
            // The form is looked up even when data is null. A failure here is caught below and
            // yields an empty map.
            FormBean formBean = FormService.getForm(formAppId);
            if (data != null) {
                // 添加一个formBean获取formDataBean对应的对象
                rowDataDisplayName.put("formDataBean", data);
                // These two entries are written before any field, so a field whose name or display
                // name is "formDataBean" or "formBean" replaces them.
                rowDataDisplayName.put("formBean", formBean);
                Map<String, Object> displayMap = data.getAllDataMap();
                if (displayMap != null && displayMap.size() > 0) {
                    for (Map.Entry<String, Object> entry : displayMap.entrySet()) {
                        String fieldName = entry.getKey();
                        Object fieldVaue = entry.getValue();

                        if (fieldVaue != null && (fieldVaue.equals(0) || fieldVaue.equals(0))) {
                            fieldVaue = 0;

                        }
                        // Double.equals tells -0.0 from 0.0, so both are tested and a negative
                        // zero is stored as positive 0.0. Only Double values match; a Float or
                        // BigDecimal zero passes through unchanged.
                        if (fieldVaue != null && (fieldVaue.equals(Double.valueOf("-0.0")) || fieldVaue.equals(0.0d))) {
                            fieldVaue = Double.valueOf("0.0");
                        }
                        // A BusinessException skips just this field. Any other exception, such as
                        // a null display name, goes to the outer catch, ends the loop and returns
                        // the entries gathered so far.
                        try {
                            FormFieldBean fieldBean = data.getFieldBeanByFieldName(fieldName);
                            if (fieldBean != null) {
                                // Each field is stored under three keys: the dash-replaced display
                                // name, the raw display name and the field name. When two fields
                                // share a key, the one met later in the data map's iteration order
                                // wins.
                                String fieldNameKey = fieldBean.getName();
                                String displayName = fieldBean.getDisplay();
                                // Dashes in the display name are replaced by a fixed digit string,
                                // so the field can also be read under a key with no '-'. A name
                                // with no dash gives the same key as displayName, and the second
                                // put just repeats it.
                                String displayNameKey = fieldBean.getDisplay().replaceAll("-", "6525302505919040842");
                                // 显示值
                                switch (fieldBean.getInputTypeEnum()) {
                                    case EXTEND_MULTI_MEMBER:
                                        if (null != fieldVaue) {
                                            // A master value that is a String becomes the first
                                            // element of its display values. A List is converted
                                            // element by element, keeping size and order. Any
                                            // other type is logged and stored as null. A null
                                            // value is stored as null under all three keys.
                                            if (fieldBean.isMasterField() && fieldVaue instanceof String) {
                                                fieldVaue = fieldBean.getDisplayValue(fieldVaue)[0];
                                            } else if (fieldVaue instanceof List) {
                                                List<Object> fieldVaues = (List<Object>) fieldVaue;
                                                List<Object> newList = new ArrayList<Object>(fieldVaues.size());
                                                for (Object f : fieldVaues) {
                                                    newList.add(fieldBean.getDisplayValue(f)[0]);
                                                }
                                                fieldVaue = newList;
                                            } else {
                                                log.warn("表单中存在不合法的数据  fieldNameKey=" + displayNameKey);
                                                fieldVaue = null;
                                            }
                                        }
                                        rowDataDisplayName.put(displayNameKey, fieldVaue);
                                        rowDataDisplayName.put(displayName, fieldVaue);
                                        rowDataDisplayName.put(fieldNameKey, fieldVaue);
                                        break;
                                    case RADIO:
                                        // For a master field, null, "" and "0" all mean nothing
                                        // chosen and become "". Any other value becomes element 0
                                        // of its display values.
                                        if (fieldBean.isMasterField()) {
                                            Object value = fieldVaue;
                                            if (fieldVaue != null && !"".equals(fieldVaue) && !"0".equals(fieldVaue)) {
                                                Object[] enumValues = fieldBean.getDisplayValue(fieldVaue);
                                                value = enumValues[0];
                                            } else {
                                                value = "";
                                            }
                                            rowDataDisplayName.put(displayNameKey, value);
                                            rowDataDisplayName.put(displayName, value);
                                            rowDataDisplayName.put(fieldNameKey, value);
                                        } else {
                                            // 从表的情况
                                            if (fieldVaue instanceof List) {
                                                List<Object> fieldValueList = (List<Object>) fieldVaue;
                                                List<Object> newFieldValueList = new ArrayList<Object>();
                                                for (Object value : fieldValueList) {
                                                    if (value == null || "".equals(value) || "0".equals(value)) {
                                                        newFieldValueList.add("");
                                                    } else {
                                                        Object[] enumValues = fieldBean.getDisplayValue(value);
                                                        newFieldValueList.add(enumValues[0]);
                                                    }
                                                }
                                                rowDataDisplayName.put(displayNameKey, newFieldValueList);
                                                rowDataDisplayName.put(displayName, newFieldValueList);
                                                rowDataDisplayName.put(fieldNameKey, newFieldValueList);
                                            }
                                        }
                                        break;
                                    case SELECT:
                                        if (fieldBean.isMasterField()) {
                                            Object value = fieldVaue;
                                            if (fieldVaue != null && !"".equals(fieldVaue) && !"0".equals(fieldVaue)) {
                                                Object[] enumValues = fieldBean.getDisplayValue(fieldVaue);
                                                value = enumValues[0];
                                            } else {
                                                value = "";
                                            }
                                            rowDataDisplayName.put(displayNameKey, value);
                                            rowDataDisplayName.put(displayName, value);
                                            rowDataDisplayName.put(fieldNameKey, value);
                                        } else {
                                            // 从表的情况
                                            if (fieldVaue instanceof List) {
                                                List<Object> fieldValueList = (List<Object>) fieldVaue;
                                                List<Object> newFieldValueList = new ArrayList<Object>();
                                                for (Object value : fieldValueList) {
                                                    if (value == null || "".equals(value) || "0".equals(value)) {
                                                        newFieldValueList.add("");
                                                    } else {
                                                        Object[] enumValues = fieldBean.getDisplayValue(value);
                                                        newFieldValueList.add(enumValues[0]);
                                                    }
                                                }
                                                rowDataDisplayName.put(displayNameKey, newFieldValueList);
                                                rowDataDisplayName.put(displayName, newFieldValueList);
                                                rowDataDisplayName.put(fieldNameKey, newFieldValueList);
                                            }
                                        }
                                        break;
                                    case CHECKBOX:
                                        // Checkboxes read element 2 of the display values, and an
                                        // unset box becomes the string "0" rather than "".
                                        if (fieldBean.isMasterField()) {
                                            Object value = fieldVaue;
                                            if (fieldVaue != null && !"".equals(fieldVaue) && !"0".equals(fieldVaue)) {
                                                Object[] enumValues = fieldBean.getDisplayValue(fieldVaue);
                                                value = enumValues[2];
                                            } else {
                                                value = "0";
                                            }
                                            rowDataDisplayName.put(displayNameKey, value);
                                            rowDataDisplayName.put(displayName, value);
                                            rowDataDisplayName.put(fieldNameKey, value);
                                        } else {
                                            // 从表的情况
                                            if (fieldVaue instanceof List) {
                                                List<Object> fieldValueList = (List<Object>) fieldVaue;
                                                List<Object> newFieldValueList = new ArrayList<Object>();
                                                for (Object value : fieldValueList) {
                                                    if (value == null || "".equals(value) || "0".equals(value)) {
                                                        newFieldValueList.add("0");
                                                    } else {
                                                        Object[] enumValues = fieldBean.getDisplayValue(value);
                                                        newFieldValueList.add(enumValues[2]);
                                                    }
                                                }
                                                rowDataDisplayName.put(displayNameKey, newFieldValueList);
                                                rowDataDisplayName.put(displayName, newFieldValueList);
                                                rowDataDisplayName.put(fieldNameKey, newFieldValueList);
                                            }
                                        }
                                        break;
                                    case RELATIONFORM:
                                        // The display rule depends on the input type of the first
                                        // bean from getFinalFieldBean, not on this field's own
                                        // type. Select and radio targets resolve their display
                                        // values through that target bean.
                                        FormFieldBean toFieldBean = this.getFinalFieldBean(fieldBean, formBean)[0];
                                        if (FormFieldComBean.FormFieldComEnum.SELECT.equals(toFieldBean.getInputTypeEnum()) || FormFieldComBean.FormFieldComEnum.RADIO.equals(toFieldBean.getInputTypeEnum())) {
                                            if (fieldBean.isMasterField()) {

                                                Object value = fieldVaue;
                                                if (fieldVaue != null && !"".equals(fieldVaue) && !"0".equals(fieldVaue)) {
                                                    Object[] enumValues = toFieldBean.getDisplayValue(fieldVaue);
                                                    value = enumValues[0];
                                                } else {
                                                    value = "";
                                                }
                                                rowDataDisplayName.put(displayNameKey, value);
                                                rowDataDisplayName.put(displayName, value);
                                                rowDataDisplayName.put(fieldNameKey, value);
                                            } else {
                                                // 从表的情况
                                                if (fieldVaue instanceof List) {
                                                    List<Object> fieldValueList = (List<Object>) fieldVaue;
                                                    List<Object> newFieldValueList = new ArrayList<Object>();
                                                    for (Object value : fieldValueList) {
                                                        if (value == null || "".equals(value) || "0".equals(value)) {
                                                            newFieldValueList.add("");
                                                        } else {
                                                            Object[] enumValues = toFieldBean.getDisplayValue(value);
                                                            newFieldValueList.add(enumValues[0]);
                                                        }
                                                    }
                                                    rowDataDisplayName.put(displayNameKey, newFieldValueList);
                                                    rowDataDisplayName.put(displayName, newFieldValueList);
                                                    rowDataDisplayName.put(fieldNameKey, newFieldValueList);
                                                }
                                            }
                                        } else if (FormFieldComBean.FormFieldComEnum.CHECKBOX.equals(toFieldBean.getInputTypeEnum())) {
                                            if (fieldBean.isMasterField()) {
                                                Object value = fieldVaue;
                                                if (fieldVaue != null && !"".equals(fieldVaue) && !"0".equals(fieldVaue)) {
                                                    Object[] enumValues = fieldBean.getDisplayValue(fieldVaue);
                                                    value = enumValues[2];
                                                } else {
                                                    value = "0";
                                                }
                                                rowDataDisplayName.put(displayNameKey, value);
                                                rowDataDisplayName.put(displayName, value);
                                                rowDataDisplayName.put(fieldNameKey, value);
                                            } else {
                                                // 从表的情况
                                                if (fieldVaue instanceof List) {
                                                    List<Object> fieldValueList = (List<Object>) fieldVaue;
                                                    List<Object> newFieldValueList = new ArrayList<Object>();
                                                    for (Object value : fieldValueList) {
                                                        if (value == null || "".equals(value) || "0".equals(value)) {
                                                            newFieldValueList.add("0");
                                                        } else {
                                                            Object[] enumValues = fieldBean.getDisplayValue(value);
                                                            newFieldValueList.add(enumValues[2]);
                                                        }
                                                    }
                                                    rowDataDisplayName.put(displayNameKey, newFieldValueList);
                                                    rowDataDisplayName.put(displayName, newFieldValueList);
                                                    rowDataDisplayName.put(fieldNameKey, newFieldValueList);
                                                }
                                            }
                                        } else {
                                            // Any other target type only gets decimal
                                            // normalisation. Non-decimal values are stored as they
                                            // are.
                                            fieldVaue = this.giveDefaultValueToDecimalField(fieldBean, fieldVaue);
                                            rowDataDisplayName.put(displayNameKey, fieldVaue);
                                            rowDataDisplayName.put(displayName, fieldVaue);
                                            rowDataDisplayName.put(fieldNameKey, fieldVaue);
                                        }
                                        break;
                                    case RELATION:
                                        // For these four view attributes the stored value is an
                                        // enumerated code and is converted like a select, using
                                        // element 0. Other view attributes go by the input type of
                                        // the target bean.
                                        String viewFieldName = fieldBean.getFormRelation().getViewAttr();
                                        // 关联属性中的性别、学历、职务级别, 婚姻状况，要进行特殊的处理
                                        if (FormRelationEnums.ViewAttrValue.sex.getKey().equals(viewFieldName)
                                                || FormRelationEnums.ViewAttrValue.edulevel.getKey().equals(viewFieldName)
                                                || FormRelationEnums.ViewAttrValue.position.getKey().equals(viewFieldName)
                                                || FormRelationEnums.ViewAttrValue.marriage.getKey().equals(viewFieldName)) {
                                            if (fieldBean.isMasterField()) {
                                                Object value = fieldVaue;
                                                if (fieldVaue != null && !"".equals(fieldVaue) && !"0".equals(fieldVaue)) {
                                                    Object[] enumValues = fieldBean.getDisplayValue(fieldVaue);
                                                    value = enumValues[0];
                                                } else {
                                                    value = "";
                                                }
                                                rowDataDisplayName.put(displayNameKey, value);
                                                rowDataDisplayName.put(displayName, value);
                                                rowDataDisplayName.put(fieldNameKey, value);
                                            } else {
                                                // 从表的情况 from字段中取,不带串的情况
                                                if (fieldVaue instanceof List) {
                                                    List<Object> fieldValueList = (List<Object>) fieldVaue;
                                                    List<Object> newFieldValueList = new ArrayList<Object>();
                                                    for (Object value : fieldValueList) {
                                                        if (value == null || "".equals(value) || "0".equals(value)) {
                                                            newFieldValueList.add("");
                                                        } else {
                                                            Object[] enumValues = fieldBean.getDisplayValue(value);
                                                            newFieldValueList.add(enumValues[0]);
                                                        }
                                                    }
                                                    rowDataDisplayName.put(displayNameKey, newFieldValueList);
                                                    rowDataDisplayName.put(displayName, newFieldValueList);
                                                    rowDataDisplayName.put(fieldNameKey, newFieldValueList);
                                                }
                                            }
                                        } else {
                                            // Same dispatch as for RELATIONFORM, but display
                                            // values here are always taken from this field's own
                                            // bean.
                                            FormFieldBean toFieldBean2 = this.getFinalFieldBean(fieldBean, formBean)[0];
                                            if (FormFieldComBean.FormFieldComEnum.SELECT.equals(toFieldBean2.getInputTypeEnum()) || FormFieldComBean.FormFieldComEnum.RADIO.equals(toFieldBean2.getInputTypeEnum())) {
                                                if (fieldBean.isMasterField()) {

                                                    Object value = fieldVaue;
                                                    if (fieldVaue != null && !"".equals(fieldVaue) && !"0".equals(fieldVaue)) {
                                                        Object[] enumValues = fieldBean.getDisplayValue(fieldVaue);
                                                        value = enumValues[0];
                                                    } else {
                                                        value = "";
                                                    }
                                                    rowDataDisplayName.put(displayNameKey, value);
                                                    rowDataDisplayName.put(displayName, value);
                                                    rowDataDisplayName.put(fieldNameKey, value);
                                                } else {
                                                    // 从表的情况
                                                    if (fieldVaue instanceof List) {
                                                        List<Object> fieldValueList = (List<Object>) fieldVaue;
                                                        List<Object> newFieldValueList = new ArrayList<Object>();
                                                        for (Object value : fieldValueList) {
                                                            if (value == null
                                                                    || "".equals(value)
                                                                    || "0".equals(value)) {
                                                                newFieldValueList.add("");
                                                            } else {
                                                                Object[] enumValues = fieldBean.getDisplayValue(value);
                                                                newFieldValueList.add(enumValues[0]);
                                                            }
                                                        }
                                                        rowDataDisplayName.put(displayNameKey, newFieldValueList);
                                                        rowDataDisplayName.put(displayName, newFieldValueList);
                                                        rowDataDisplayName.put(fieldNameKey, newFieldValueList);
                                                    }
                                                }
                                            } else if (FormFieldComBean.FormFieldComEnum.CHECKBOX.equals(toFieldBean2.getInputTypeEnum())) {
                                                if (fieldBean.isMasterField()) {
                                                    Object value = fieldVaue;
                                                    if (fieldVaue != null && !"".equals(fieldVaue) && !"0".equals(fieldVaue)) {
                                                        Object[] enumValues = fieldBean.getDisplayValue(fieldVaue);
                                                        value = enumValues[2];
                                                    } else {
                                                        value = "0";
                                                    }
                                                    rowDataDisplayName.put(displayNameKey, value);
                                                    rowDataDisplayName.put(displayName, value);
                                                    rowDataDisplayName.put(fieldNameKey, value);
                                                } else {
                                                    // 从表的情况
                                                    if (fieldVaue instanceof List) {
                                                        List<Object> fieldValueList = (List<Object>) fieldVaue;
                                                        List<Object> newFieldValueList = new ArrayList<Object>();
                                                        for (Object value : fieldValueList) {
                                                            if (value == null
                                                                    || "".equals(value)
                                                                    || "0".equals(value)) {
                                                                newFieldValueList.add("0");
                                                            } else {
                                                                Object[] enumValues = fieldBean.getDisplayValue(value);
                                                                newFieldValueList.add(enumValues[2]);
                                                            }
                                                        }
                                                        rowDataDisplayName.put(displayNameKey, newFieldValueList);
                                                        rowDataDisplayName.put(displayName, newFieldValueList);
                                                        rowDataDisplayName.put(fieldNameKey, newFieldValueList);
                                                    }
                                                }
                                            } else {
                                                fieldVaue = this.giveDefaultValueToDecimalField(fieldBean, fieldVaue);
                                                rowDataDisplayName.put(displayNameKey, fieldVaue);
                                                rowDataDisplayName.put(displayName, fieldVaue);
                                                rowDataDisplayName.put(fieldNameKey, fieldVaue);
                                            }
                                        }
                                        break;
                                    default:
                                        // Fields without special display handling are stored as
                                        // they are, except that DECIMAL fields become BigDecimal.
                                        fieldVaue = this.giveDefaultValueToDecimalField(fieldBean, fieldVaue);
                                        rowDataDisplayName.put(displayNameKey, fieldVaue);
                                        rowDataDisplayName.put(displayName, fieldVaue);
                                        rowDataDisplayName.put(fieldNameKey, fieldVaue);
                                        break;
                                }

                            }
                        } catch (BusinessException e) {
                            // Only field names starting with "field" are logged. Other names that
                            // fail are dropped without a trace.
                            if (fieldName.startsWith("field")) {
                                log.warn("转换表单输出出现异常，fieldName=" + fieldName);
                            }
                        }

                    }
                }

            } else {
                // This branch is reached only when data is null, so masterId is always logged
                // empty and the map is returned empty.
                log.warn("没有获取到表单数据，masterId=" + (data == null ? "" : data.getId()) + ",formAppId=" + formAppId);
            }
        } catch (Throwable e) {
            // Catching Throwable keeps callers from ever seeing an error. Whatever was put before
            // the failure is still returned.
            log.warn("get form data error!");
        }

        return rowDataDisplayName;
    }

    /**
     * Only fields whose type key equals DECIMAL, ignoring case, are converted. All others are
     * returned unchanged. A List stays a List of the same size. Example: ["1.50", "x"] becomes
     * [1.50, null], and 1.50 keeps its scale of 2.
     */
    private Object giveDefaultValueToDecimalField(FormFieldBean fieldBean, Object fieldVaue) {
        Object returnValue = fieldVaue;
        if (fieldBean.getFieldType().equalsIgnoreCase(Enums.FieldType.DECIMAL.getKey())) {

            if (fieldVaue instanceof List) {
                List<Object> fieldValueList = (List<Object>) fieldVaue;
                List<BigDecimal> newFieldValueList = new ArrayList<BigDecimal>();
                for (Object value : fieldValueList) {
                    BigDecimal newFieldValue = null;
                    // String.valueOf turns a null element into the text "null" before the check.
                    // An element accepted by checkNull becomes zero.
                    if (StringUtil.checkNull(String.valueOf(value))) {
                        newFieldValue = new BigDecimal(0);
                    } else {
                        try {
                            newFieldValue = new BigDecimal(String.valueOf(value));
                        } catch (NumberFormatException e) {

                        }
                    }
                    // An element that failed to parse leaves null in its slot, so the list keeps
                    // one entry per row.
                    newFieldValueList.add(newFieldValue);
                }
                returnValue = newFieldValueList;
            } else {

                // The same null-to-text conversion applies to a single value before the check.
                if (StringUtil.checkNull(String.valueOf(fieldVaue))) {
                    returnValue = new BigDecimal(0);
                } else {
                    try {
                        // A single value that fails to parse is returned as it came, not as a
                        // BigDecimal.
                        returnValue = new BigDecimal(String.valueOf(fieldVaue));
                    } catch (NumberFormatException e) {

                    }
                }
            }
        }
        return returnValue;
    }

}
