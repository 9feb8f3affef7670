/*
 * Declares what an index source for one module type supplies: its type code, index info and source
 * info by id, a count and a paged id list of records within a start and end time, and whether an
 * index summary is shown.
 */
package com.rentedex.ctp.form.modules.index;

import com.rentedex.ctp.common.ModuleType;
import com.rentedex.ctp.common.exceptions.BusinessException;

import java.util.Date;
import java.util.List;
import java.util.Map;

public interface FormIndexModuleType {

	Integer getModuleType();

	Object getIndexInfo(Long id,ModuleType moduleType) throws BusinessException;


	Integer findIndexResumeCount(Date startTime,Date endTime) throws BusinessException;


	List<Long> findIndexResumeIDList(Date startTime, Date endTime, Integer pagertSize, Integer pagerIndex) throws BusinessException;
	
	Map<String,Object> findSourceInfo(Long id) throws BusinessException;

	boolean isShowIndexSummary() throws BusinessException;

}
