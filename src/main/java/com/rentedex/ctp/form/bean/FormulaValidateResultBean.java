/*
 * Describes one field value met during formula validation: the field's id, its table-labelled
 * display name and input-type text, the old value split into key and display name, the replacement
 * value and JS function. Flags record whether the value needs a redirect, may be cleared or may be
 * redirected.
 */
package com.rentedex.ctp.form.bean;

import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.po.BasePO;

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
	
	/**
	 * Defaults: no redirect needed, clearing not allowed, redirect allowed, until a caller changes
	 * them.
	 */
	private boolean needRedirect = false;
	
	private boolean allowClear = false;
	
	private boolean allowRedirect = true;
	


	public FormulaValidateResultBean(FormFieldBean fieldBean, String oldValue) {
		// fieldBean is set first and must be non-null, with a final input type that
		// FormFieldComEnum recognises; oldValue must be non-null.
		this.setFieldBean(fieldBean);//初始化字段信息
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

	public void setOldValue(String value) {
		// The value must be non-null. For example, "'123|1:Name(x)'" gives oldValue
		// "123|1:Name(x)", key "123" and value "Name". Without ":" the key is the whole value and
		// the value is "". A key containing "|1" has the name cut at its last "(", if it has one.
		String oldValue = value ;
		// Only one quote is removed from each end, so "''x''" becomes "'x'".
		if(oldValue.startsWith("'")) {
			oldValue = oldValue.substring(1);
		}
		if(oldValue.endsWith("'")) {
			oldValue = oldValue.substring(0, oldValue.length()-1);
		}
		this.oldValue = oldValue;
		String id = oldValue;
		String name = "";
		if(oldValue.contains(":")){
			id = oldValue.substring(0, oldValue.indexOf(":"));
			// The name is everything after the first colon with every further colon removed, so
			// "a:b:c" gives key "a" and name "bc".
			name = oldValue.substring(oldValue.indexOf(":")).replace(":", "");
		}
		if(id.contains("|1")){
			// The key is cut at its first |, so "123|1" gives "123".
			id = id.substring(0, id.indexOf("|"));
			if(name.contains("("))
				name = name.substring(0, name.lastIndexOf("("));
		}
		this.oldValueKey = id;
		this.oldValueValue = name;
	}

	/**
	 * 获取老数据的key
	 *
	 * @return
	 */
	public String getOldValueKey() {
		return oldValueKey;
	}

	/**
	 * 获取老数据的value
	 *
	 * @return
	 */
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
		fieldId = fieldBean.getName();
		// A master field displayed as Amount gets "[" + the master-table label + "]Amount"; any
		// other field gets the formoper.dupform.label text in the brackets.
		fieldName = "[" + (fieldBean.isMasterField() ? ResourceUtil.getString("form.base.mastertable.label") : ResourceUtil.getString("formoper.dupform.label")) + "]" + fieldBean.getDisplay();
		// getEnumByKey must find the final input type, or en.getText() fails.
		FormFieldComBean.FormFieldComEnum en = FormFieldComBean.FormFieldComEnum.getEnumByKey(fieldBean.getFinalInputType());
		fieldInputType = en.getText();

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
