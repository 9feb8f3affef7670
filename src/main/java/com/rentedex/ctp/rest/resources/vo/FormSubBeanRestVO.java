/*
 * Builds a sub-row data bean, either empty or from an id and field values, loaded through
 * inherited members.
 */
package com.rentedex.ctp.rest.resources.vo;

import java.util.List;

public class FormSubBeanRestVO extends FormDataBeanRestVO {

	public FormSubBeanRestVO(){}

	public FormSubBeanRestVO(Long id, List<FormFieldValueBaseRestVO> fieldValueRestVOs){
		setId(id);
		loadFromFieldBeanVO(fieldValueRestVOs);
	}
}
