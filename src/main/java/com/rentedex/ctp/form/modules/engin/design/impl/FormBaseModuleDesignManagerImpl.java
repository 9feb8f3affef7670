/*
 * Supplies a default FormModuleDesignManager whose hooks accept every change and do nothing: the
 * field-change check builds its result with true, delete validation returns "1", the sort is 0,
 * and the module reports itself usable for every form type. getModuleName looks up the key from
 * getModuleNameI18n through ResourceUtil, so a subclass that overrides only the key still gets a
 * translated name. Two helpers rewrite field names from an editMap of old name to new name. One
 * works on SimpleObjectBean values and the other on "{name}" placeholders inside a string.
 */
package com.rentedex.ctp.form.modules.engin.design.impl;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.SimpleObjectBean;
import com.rentedex.ctp.form.modules.engin.design.FormModuleDesignManager;
import com.rentedex.ctp.form.util.Enums;
import com.rentedex.ctp.form.vo.FieldInfoChangeParamVO;
import com.rentedex.ctp.form.vo.FieldInfoChangeResultVO;
import com.rentedex.ctp.util.Strings;

import java.util.List;
import java.util.Map;

public class FormBaseModuleDesignManagerImpl implements FormModuleDesignManager {
	@Override
	public String getId() {
		return null;
	}

	@Override
	public String getModuleName() {
		return ResourceUtil.getString(getModuleNameI18n());
	}

	@Override
	public String getModuleNameI18n() {
		return null;
	}

	@Override
	public String getUrl() {
		return null;
	}

	@Override
	public FieldInfoChangeResultVO onFieldInfoChange(FieldInfoChangeParamVO paramVO) throws BusinessException {
		return new FieldInfoChangeResultVO(true);
	}

	@Override
	public void updateFormFieldChange(FieldInfoChangeParamVO paramVO) throws BusinessException {

	}

	@Override
	public String validateFormContent4Delete() throws BusinessException {
		return "1";
	}

	@Override
	public void updateFormContentDelete() throws BusinessException {

	}

	@Override
	public Integer getSort() {
		return 0;
	}

	@Override
	public boolean canUse() {
		return true;
	}

	@Override
	public boolean canUse4FormType(Enums.FormType formType) {
		return true;
	}

	@Override
	public void updateFormFieldDisplayChange(FormBean formBean, Map<String, String> editMap) throws BusinessException {

	}


	/**
	 * 提取出公共的 SimpleObjectBean 名称变化的处理逻辑，供子类使用
	 *
	 * @param fieldList
	 * @param editMap
	 */
	public void changeSimpleObjectName(List<SimpleObjectBean> fieldList, Map<String, String> editMap) {
		if (fieldList != null && editMap != null) {
			for (SimpleObjectBean simpleObjectBean : fieldList) {
				//判断value属性是不是带(),如果带的话判断，括号前面的字符串是否需要更新名称
				String value = simpleObjectBean.getValue();
				String fieldName = value;
				if (value.contains("(")) {
					fieldName = value.substring(0, value.indexOf("("));
				}
				// A name that is not a key in editMap leaves the bean's value untouched.
				String modifyName = editMap.get(fieldName);
				if (modifyName != null) {
					// Only the leading fieldName in value is swapped, the bracketed part
					// stays as is: with a renamed to b, "a(a)" becomes "b(a)".
					simpleObjectBean.setValue(modifyName + value.substring(fieldName.length()));
				}
			}
		}
	}

	/**
	 * Each editMap entry is applied in turn to the running result, and only the braced form
	 * "{old}" is replaced. With {"a":"b"}, "{a}+{ab}+a" becomes "{b}+{ab}+a". A blank oldValue is
	 * returned before editMap is read.
	 */
	public String replaceFieldName(String oldValue, Map<String, String> editMap) {
		if (Strings.isBlank(oldValue)) {
			return oldValue;
		}
		String newValue = oldValue;
		for (Map.Entry<String, String> entry : editMap.entrySet()) {
			newValue = newValue.replace("{" + entry.getKey() + "}", "{" + entry.getValue() + "}");
		}
		return newValue;
	}
}
