/*
 * Implements FormFieldChangeLogDao by passing each call straight to the static DBAgent helper, so
 * this class holds no state of its own. Single and batch save and delete map one-to-one onto
 * DBAgent calls. The paged query builds a bare entity query and lets DBAgent apply the paging from
 * FlipInfo.
 */
package com.rentedex.ctp.form.modules.engin.base.formData;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.form.po.FormFieldChangeLog;
import com.rentedex.ctp.util.DBAgent;
import com.rentedex.ctp.util.FlipInfo;

import java.text.ParseException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FormFieldChangeLogDaoImpl implements FormFieldChangeLogDao {

	@Override
	public void saveorupdate(FormFieldChangeLog formFieldChangeLog) throws BusinessException {
		DBAgent.saveOrUpdate(formFieldChangeLog);
	}

	@Override
	public FormFieldChangeLog select(Long id) throws BusinessException {
		return DBAgent.get(FormFieldChangeLog.class, id);
	}

	@Override
	public void delete(FormFieldChangeLog formFieldChangeLog) throws BusinessException {
		DBAgent.delete(formFieldChangeLog);
	}

	@Override
	public void deleteAll(List<FormFieldChangeLog> list) throws BusinessException {
		DBAgent.deleteAll(list);
	}

	@Override
	public List<FormFieldChangeLog> selectAll() throws BusinessException {
		return DBAgent.loadAll(FormFieldChangeLog.class);
	}

	@Override
	public void saveorupdateAll(List<FormFieldChangeLog> list) throws BusinessException {
		// The batch path goes through DBAgent.saveAll, while the single-entity path at
		// saveorupdate calls DBAgent.saveOrUpdate.
		DBAgent.saveAll(list);
	}

	@Override
	public List<Map<String, Object>> selectByFlipInfo(FlipInfo fi, Map<String, Object> params) throws BusinessException, ParseException {
		// The query has no where clause, and it is bound to an empty parameter map p, so params
		// never reaches DBAgent. As a result it pages over every FormFieldChangeLog row.
		String sql = " from FormFieldChangeLog ";
		Map<String, Object> p = new HashMap<String, Object>();
		return DBAgent.find(sql, p, fi);
	}
	
}
