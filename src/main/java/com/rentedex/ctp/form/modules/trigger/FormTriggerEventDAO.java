/*
 * Persistence contract for trigger event records. It covers saving, lookup by id, state updates,
 * and reads filtered by state, either all at once or one page at a time through FlipInfo.
 * getFormTriggerEventList adds an optional form-name filter for listing events.
 */
package com.rentedex.ctp.form.modules.trigger;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.form.po.FormTriggerEvent;
import com.rentedex.ctp.util.FlipInfo;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

/**
 * 触发事件DAO
 *
 */
public interface FormTriggerEventDAO {
	public void saveOrUpdate(FormTriggerEvent e) throws BusinessException;
	public void save(FormTriggerEvent e) throws BusinessException;
	public FormTriggerEvent getRecordById(long id) throws BusinessException;	
	public void updateState(Long eventId, int state) throws BusinessException;
	public List<FormTriggerEvent> getRecords(int state) throws BusinessException;
	public List<FormTriggerEvent> getRecords(FlipInfo fi, int state) throws BusinessException;
	/**
	 * Counts events in the given state. The implementation's getRecords(int) uses this count to
	 * size its page loop.
	 */
	public int countRecordsByState(int state) throws BusinessException;
	/**
	 * 分页查询触发事件
	 * @param flipInfo 分页信息
	 * @param params 查询条件（表单名称是模糊查询）
	 * @return
	 * @throws BusinessException
	 * @throws SQLException
	 */
	List<FormTriggerEvent> getFormTriggerEventList(FlipInfo flipInfo, Map<String,Object> params) throws BusinessException, SQLException;
}
