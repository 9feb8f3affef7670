/*
 * Declares one operation that applies a custom control extension, chosen by entries in a parameter
 * map, to a form field.
 */
package com.rentedex.ctp.form.modules.engin.field;

import com.rentedex.ctp.common.exceptions.BusinessException;

import java.util.Map;

public interface FormFieldCustomExtendManager {
	
	public void saveOrUpdateCustomControl(Map<String, Object> param) throws BusinessException;
	
}
