/*
 * Declares the persistence operations for FormTriggerRecord rows, which tie a form id and a master
 * data id to a trigger, its action, its state and its trigger content. Writes either save records
 * directly or replace every record of a form and master pair. Reads filter by combinations of
 * those keys. Three maintenance calls clear rows, copy finished rows to a history table and then
 * remove the rows that were copied.
 */
package com.rentedex.ctp.form.modules.trigger;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.form.po.FormTriggerRecord;

import java.util.List;

public interface FormTriggerRecordDAO {

	public void saveOrUpdate(FormTriggerRecord formTriggerRecord) throws BusinessException;

	/**
	 * FormTriggerRecordDAOImpl deletes every record of the form and master pair before inserting
	 * the list, so the list must hold the pair's full set.
	 */
	public void saveOrUpdate(Long formId, Long masterId, List<FormTriggerRecord> formTriggerRecords)
			throws BusinessException;

	public void saveOrUpdate(List<FormTriggerRecord> formTriggerRecords) throws BusinessException;

	public void saveAll(List<FormTriggerRecord> formTriggerRecords) throws BusinessException;

	public void deleteByFormIdAndMasterId(Long formId, Long masterId) throws BusinessException;

	public void delTriggerRecord(Long formId, Long triggerId, Long dataId, int state) throws BusinessException;

	public List<FormTriggerRecord> selectByFormIdAndMasterId(Long formId, Long masterId) throws BusinessException;

	public List<FormTriggerRecord> selectByTriggerIdAndMasterId(Long triggerId, Long masterId) throws BusinessException;

	public List<Long> selectTriggeredSubDataIds(Long formId, Long masterId, Long triggerId, int triggerState)
			throws BusinessException;

	public List<FormTriggerRecord> getRecords(Long formId, Long masterId, Long triggerId, Long actionId)
			throws BusinessException;

	public int getRecordCount(Long formId, Long masterId, Long triggerId, List<Long> actionIds)
			throws BusinessException;

	public List<FormTriggerRecord> getRecords(Long formId, Long masterId, Long triggerId, List<Long> actionIds)
			throws BusinessException;

	public List<FormTriggerRecord> getRecords(Long triggerId, Long contentId, String triggerType)
			throws BusinessException;

	public int getRecord(Long formId, Long triggerId, Long dataId, Long actionId, Long eventId) throws BusinessException;

	public List<FormTriggerRecord> getRecords4Task(Long formId, Long contentId, String triggerType)
			throws BusinessException;

	public void deleteInvalidRecords() throws BusinessException;

	/**
	 * Meant to run before deleteMovedRecords, which removes live rows by their presence in the
	 * history table.
	 */
	public void moveTriggeredRecords(String cutOffDate) throws BusinessException;

	public void deleteMovedRecords() throws BusinessException;
}
