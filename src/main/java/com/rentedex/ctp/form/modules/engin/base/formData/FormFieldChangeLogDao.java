/*
 * Declares the persistence operations for FormFieldChangeLog entities. It covers lookup by id,
 * loading every row, saving or deleting one entity or a list, and a paged query that returns rows
 * as maps. Every method may throw BusinessException, and the paged query may also throw
 * ParseException.
 */
package com.rentedex.ctp.form.modules.engin.base.formData;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.form.po.FormFieldChangeLog;
import com.rentedex.ctp.util.FlipInfo;

import java.text.ParseException;
import java.util.List;
import java.util.Map;

public interface FormFieldChangeLogDao {

	FormFieldChangeLog select(Long id) throws BusinessException;

	List<FormFieldChangeLog> selectAll() throws BusinessException;

	void saveorupdate(FormFieldChangeLog formFieldChangeLog) throws BusinessException;

	void saveorupdateAll(List<FormFieldChangeLog> list) throws BusinessException;

	void delete(FormFieldChangeLog formFieldChangeLog) throws BusinessException;

	void deleteAll(List<FormFieldChangeLog> list) throws BusinessException;

	/**
	 * The fi argument carries the paging state for the query, and params holds any filter values.
	 */
	List<Map<String, Object>> selectByFlipInfo(FlipInfo fi, Map<String, Object> params) throws BusinessException, ParseException;

}
