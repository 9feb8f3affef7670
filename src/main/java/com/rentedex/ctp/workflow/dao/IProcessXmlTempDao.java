/*
 * Stores temporary process XML records, fetches one by Long id, and deletes all of them at once.
 * Each operation may throw BusinessException.
 */
package com.rentedex.ctp.workflow.dao;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.workflow.po.ProcessXmlTemp;

public interface IProcessXmlTempDao {

	void saveProcessXmlTemp(ProcessXmlTemp processXmlTemp) throws BusinessException;

	void deleteAll() throws BusinessException;

	ProcessXmlTemp getProcessXmlTemp(Long id) throws BusinessException;

}
