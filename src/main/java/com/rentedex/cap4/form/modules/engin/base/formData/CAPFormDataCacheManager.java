/*
 * Form data cache contract: initialization, lookups returning either master bean type by form and
 * data id, and eviction by data ids or form id.
 */
package com.rentedex.cap4.form.modules.engin.base.formData;

import com.rentedex.cap4.form.bean.FormDataMasterBean;

public interface CAPFormDataCacheManager {
	
	public void init() throws Exception;

	public FormDataMasterBean get4Data(Long formId, Long dataId);
	
	public com.rentedex.ctp.form.bean.FormDataMasterBean get3Data(Long formId, Long dataId);

	public void remove(Long dataId);
	
	public void remove(String[] dataIds);
	
	public void removeByFormId(Long formId);
	
}
