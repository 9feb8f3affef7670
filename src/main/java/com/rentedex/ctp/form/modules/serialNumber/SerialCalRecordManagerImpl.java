package com.rentedex.ctp.form.modules.serialNumber;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.form.modules.engin.base.serialNumber.SerialCalculateRecordDAO;
import com.rentedex.ctp.form.po.FormSerialCalculateRecord;

import java.util.Date;
import java.util.List;

public class SerialCalRecordManagerImpl implements SerialCalRecordManager {

	private SerialCalculateRecordDAO serialCalculateRecordDAO;

	@Override
	public void save(List<FormSerialCalculateRecord> serialRecordList) throws BusinessException {
		// Nothing is deleted or written for an empty list. A null list throws.
		if (serialRecordList.size() > 0){
			// Old rows are deleted before the same list is saved.
			serialCalculateRecordDAO.delAll(serialRecordList);
			serialCalculateRecordDAO.saveAll(serialRecordList);
		}
	}

	@Override
	public List<FormSerialCalculateRecord> selectAllByFormData(Long formId, Long formDataId) throws BusinessException {
		return serialCalculateRecordDAO.selectAllByFormData(formId, formDataId);
	}

	@Override
	public boolean isExistInList(Long dataId, Long subDataId, String fieldName,
					List<FormSerialCalculateRecord> cacheList) throws BusinessException {
		boolean exist = false;
		for (FormSerialCalculateRecord serialRecord : cacheList){
			// dataId takes no part in the match. A record matches on a non-null serial id, an
			// equal field name, and equal sub ids, where a null subDataId matches a null or 0
			// sub id. fieldName must not be null.
			if (serialRecord != null && serialRecord.getSerialId() != null && fieldName.equals(serialRecord.getFieldName()) 
					&& ((subDataId == null && (serialRecord.getFormSubId() == null || serialRecord.getFormSubId().longValue() == 0L)) 
					|| (subDataId != null && serialRecord != null && serialRecord.getFormSubId() != null
							 && subDataId.longValue() == serialRecord.getFormSubId().longValue()))) {
				exist = true;
				break;
			}
		}
		return exist;
	}
	
	@Override
	public List<FormSerialCalculateRecord> getNewSerialList(String fieldName, Long dataId, Long subId,
					Long serialId, Long formId, Object value, List<FormSerialCalculateRecord> list)
					throws BusinessException {
		FormSerialCalculateRecord serialCalRecord = new FormSerialCalculateRecord();
		serialCalRecord.setIdIfNew();
		serialCalRecord.setFormId(formId);
		serialCalRecord.setFieldName(fieldName);
		serialCalRecord.setSerialId(serialId);
		// A null value is stored as an empty string.
		serialCalRecord.setValue(value == null ? "" : value.toString());
		serialCalRecord.setCreateDate(new Date());
		serialCalRecord.setFormDataId(dataId);
		// A null sub id is stored as 0. isExistInList lets a null subDataId match a stored 0,
		// so a null subDataId matches a record made here.
		serialCalRecord.setFormSubId(subId == null ? 0L : subId.longValue());
		list.add(serialCalRecord);
		return list;
	}

	public SerialCalculateRecordDAO getSerialCalculateRecordDAO() {
		return serialCalculateRecordDAO;
	}

	public void setSerialCalculateRecordDAO(SerialCalculateRecordDAO serialCalculateRecordDAO) {
		this.serialCalculateRecordDAO = serialCalculateRecordDAO;
	}

}
