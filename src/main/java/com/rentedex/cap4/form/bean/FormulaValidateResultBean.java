/*
 * Carries one field's result from a formula check: the field bean, a display label, the prior
 * value split into key and value, the new value and a redirect flag. The constructor sets the
 * field bean first, deriving id, label and input type from it, and then parses the old value.
 */
package com.rentedex.cap4.form.bean;

import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.po.BasePO;

public class FormulaValidateResultBean extends BasePO {
    private static final long serialVersionUID = 5169507305048046648L;
    private String fieldId = null;
    private String fieldName = null;
    private String fieldInputType = null;
    private String oldValue = null;
    private String oldValueKey = null;
    private String oldValueValue = null;
    private String newValue = null;
    private FormFieldBean fieldBean = null;
    private boolean needRedirect = false;//是否需要跳转

    public FormulaValidateResultBean(FormFieldBean fieldBean, String oldValue) {
        this.setFieldBean(fieldBean);
        this.setOldValue(oldValue);
    }

    public String getFieldId() {
        return fieldId;
    }

    public String getFieldName() {
        return fieldName;
    }

    public String getFieldInputType() {
        return fieldInputType;
    }

    public void setFieldInputType(String fieldInputType) {
        // Only a case-insensitive "role" changes the stored type, to "Role"; any other value keeps
        // the one taken from the field bean. A null argument throws.
        if ("role".equals(fieldInputType.toLowerCase()))
            this.fieldInputType = "Role";
    }

    public String getOldValue() {
        return oldValue;
    }

    /**
     * 去掉首尾单引号后设置参照值，并拆分出Key和Value
     * @param value
     */
    public void setOldValue(String value) {
        // Strips at most one quote from each end, then splits at the first colon: the key is the
        // text before it, and the value is the text after it with all further colons removed. For
        // "'12:A:B'" oldValue becomes "12:A:B", the key "12" and the value "AB". A null value
        // throws.
        String oldValue = value;
        if (oldValue.startsWith("'"))
            oldValue = oldValue.substring(1);
        if (oldValue.endsWith("'"))
            oldValue = oldValue.substring(0, oldValue.length() - 1);

        this.oldValue = oldValue;
        // 设置参照值中包含Key和Value
        String id = oldValue;
        String name = "";
        if (oldValue.contains(":")) {
            id = oldValue.substring(0, oldValue.indexOf(":"));
            name = oldValue.substring(oldValue.indexOf(":")).replace(":", "");
        }
        // 处理单位部门主管人员等需要特殊处理
        if (id.contains("|1")) {
            id = id.substring(0, id.indexOf("|"));
            if (name.contains("("))
                name = name.substring(0, name.lastIndexOf("("));
        }
        this.oldValueKey = id;
        this.oldValueValue = name;
    }

    public String getOldValueKey() {
        return this.oldValueKey;
    }

    public String getOldValueValue() {
        return this.oldValueValue;
    }

    public void setOldValueValue(String valueValue) {
        this.oldValueValue = valueValue;
    }

    public String getNewValue() {
        return newValue;
    }

    public void setNewValue(String newValue) {
        this.newValue = newValue;
    }

    public FormFieldBean getFieldBean() {
        return fieldBean;
    }

    public void setFieldBean(FormFieldBean fieldBean) {
        this.fieldBean = fieldBean;
        this.fieldId = fieldBean.getName();
        // The label is a bracketed master-table or detail-table caption from resources, followed
        // by the field's display text.
        this.fieldName = "[" + (fieldBean.isMasterField() ? ResourceUtil.getString("form.base.mastertable.label") :
            ResourceUtil.getString("form.detail.table.label")) + "]" + fieldBean.getDisplay();
        this.fieldInputType = fieldBean.getInputType();
    }

    public boolean isNeedRedirect() {
        return needRedirect;
    }

    public void setNeedRedirect(boolean needRedirect) {
        this.needRedirect = needRedirect;
    }
}
