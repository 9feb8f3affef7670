/*
 * Declares the persistence operations for FormLog entities. It covers lookup by id, loading every
 * row, saving or deleting singly or in batch, and a filtered paged query returning maps. It also
 * has a bulk operation that moves log rows from one record id to another.
 */
package com.rentedex.ctp.form.modules.engin.base.formData;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.form.po.FormLog;
import com.rentedex.ctp.util.FlipInfo;

import java.text.ParseException;
import java.util.List;
import java.util.Map;

public interface FormLogDao {

	FormLog select(Long id) throws BusinessException;

	List<FormLog> selectAll() throws BusinessException;

	void saveorupdate(FormLog formlog) throws BusinessException;

	void saveorupdateAll(List<FormLog> list) throws BusinessException;

	void delete(FormLog formlog) throws BusinessException;

	void deleteAll(List<FormLog> list) throws BusinessException;

	/**
	 * Each entry in params is meant to become a filter condition, and the key "findAll" turns off
	 * paging.
	 */
	List<Map<String, Object>> selectByFlipInfo(FlipInfo fi, Map<String, Object> params) throws BusinessException, ParseException;
	//更新recordId
	void updateRecordId(Long oldRecordId, Long newRecordId) throws BusinessException;
	
}
