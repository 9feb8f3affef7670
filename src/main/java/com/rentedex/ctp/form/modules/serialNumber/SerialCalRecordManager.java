/*
 * Declares the operations for serial calculation records: saving a batch, loading them by form and
 * form data, checking whether a cached list already holds a record for a field and sub row, and
 * adding a new record to a list.
 */
package com.rentedex.ctp.form.modules.serialNumber;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.form.po.FormSerialCalculateRecord;

import java.util.List;

public interface SerialCalRecordManager{
	
	public void save(List<FormSerialCalculateRecord> serialRecordList) throws BusinessException;
	
	public List<FormSerialCalculateRecord> selectAllByFormData(Long formId, Long formDataId) throws BusinessException;
	
	public boolean isExistInList(Long dataId, Long subDataId, String fieldName, List<FormSerialCalculateRecord> cacheList)
																					throws BusinessException;
	
	public List<FormSerialCalculateRecord> getNewSerialList(String fieldName, Long dataId, Long subId, Long serialId,
											Long formId, Object value, List<FormSerialCalculateRecord> list) throws BusinessException;

}
