/*
 * Carries one invalid formula or validation reference for display: the field it belongs to, the
 * old value split into key and display text, and flags saying which follow-up actions the page
 * allows. The constructor sets the field first, which fills the id, a bracketed table label plus
 * display name, and the input type text; it then parses the old value.
 */
package com.rentedex.ctp.form.bean;

import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.po.BasePO;

/**
 * 公式和校验规则无效处理消息回显展示Bean
 */
public class FormulaValidateResultBean extends BasePO {
    private static final long serialVersionUID = 5169507305048046648L;
    private String fieldId;
    private String fieldName;
    private String fieldInputType;
    private String oldValue;
    private String oldValueKey;
    private String oldValueValue;
    private String jsFunction;
    private String newValue;
    private FormFieldBean fieldBean;
    
    /** 回显是否需要高级重定向/删除操作 */
    private boolean needRedirect = false;
    /** 回显是否允许参照控件删除操作 */
    private boolean allowClear = false;
	/** 回显是否允许参照控件高级重定向操作 */
    private boolean allowRedirect= true;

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

    public String getOldValue() {
        return oldValue;
    }

    public void setOldValue(String ol) {
        // Strips one leading and one trailing quote, then splits at the first colon into key and
        // text, with all colons dropped from the text. For keys containing |1, it cuts the key at
        // the first | and the text before its last (, which must then exist. E.g. '12|1:abc(x)'
        // gives key 12 and text abc, and 7 gives key 7 and empty text.
        String oldValue = ol;
        if (oldValue.startsWith("'")) {
            oldValue = oldValue.substring(1);
        }
        if (oldValue.endsWith("'")) {
            oldValue = oldValue.substring(0, oldValue.length() - 1);
        }
        this.oldValue = oldValue;
        String id = oldValue;
        String name = "";
        if (oldValue.contains(":")) {
            id = oldValue.substring(0, oldValue.indexOf(":"));
            name = oldValue.substring(oldValue.indexOf(":")).replace(":", "");
        }
        if (id.contains("|1")) {
            id = id.substring(0, id.indexOf("|"));
            name = name.substring(0, name.lastIndexOf("("));
        }
        this.oldValueKey = id;
        this.oldValueValue = name;
    }

    public String getOldValueKey() {
        return oldValueKey;
    }

    public String getOldValueValue() {
        return oldValueValue;
    }

    public void setOldValueValue(String valueValue) {
        this.oldValueValue = valueValue;
    }

    public String getJsFunction() {
        return jsFunction;
    }

    public void setJsFunction(String jsFunction) {
        this.jsFunction = jsFunction;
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
        // The label is the master-table or repeating-table resource string, giving [label]display;
        // the input type text comes from the enum found for getFinalInputType, which must resolve.
        this.fieldName = new StringBuilder("[").append(fieldBean.isMasterField() ? ResourceUtil.getString("form.base.mastertable.label") : ResourceUtil.getString("formoper.dupform.label")).append("]").append(fieldBean.getDisplay()).toString();
        FormFieldComBean.FormFieldComEnum en = FormFieldComBean.FormFieldComEnum.getEnumByKey(fieldBean.getFinalInputType());
        this.fieldInputType = en.getText();
    }

	public boolean isNeedRedirect() {
		return needRedirect;
	}

	public void setNeedRedirect(boolean needRedirect) {
		this.needRedirect = needRedirect;
	}

	public boolean isAllowClear() {
		return allowClear;
	}

	public void setAllowClear(boolean allowClear) {
		this.allowClear = allowClear;
	}

	public boolean isAllowRedirect() {
		return allowRedirect;
	}

	public void setAllowRedirect(boolean allowRedirect) {
		this.allowRedirect = allowRedirect;
	}
}
