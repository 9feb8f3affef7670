/*
 * Stores, fetches by id and bulk-deletes ProcessXmlTemp records by handing each call straight to
 * DBAgent, keeping no state of its own.
 */
package com.rentedex.ctp.workflow.dao.impl;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.util.DBAgent;
import com.rentedex.ctp.workflow.dao.IProcessXmlTempDao;
import com.rentedex.ctp.workflow.po.ProcessXmlTemp;

import java.util.HashMap;
import java.util.Map;

public class ProcessXmlTempDaoImpl implements IProcessXmlTempDao{

	@Override
	public void saveProcessXmlTemp(ProcessXmlTemp processXmlTemp)
			throws BusinessException {
		DBAgent.save(processXmlTemp);
	}

	@Override
	public void deleteAll() throws BusinessException {
		Map<String,Object> parameterMap = new HashMap<String,Object>();
		// Removes every ProcessXmlTemp row in one bulk statement with no filter; the map stays
		// empty because the query has no parameters.
		DBAgent.bulkUpdate("delete from ProcessXmlTemp", parameterMap);
	}

	@Override
	public ProcessXmlTemp getProcessXmlTemp(Long id) throws BusinessException {
		return DBAgent.get(ProcessXmlTemp.class, id);
	}

}
