package com.rentedex.apps.index.manager;

import com.rentedex.apps.index.bo.IndexInfo;
import com.rentedex.ctp.common.exceptions.BusinessException;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * A module whose records go into the full-text search index (全局搜索).
 */
public interface IndexEnable {

    /** the application (ApplicationCategoryEnum key) whose data this module indexes */
    Integer getAppEnumKey();

    /** how many records were created in the period (to rebuild the index) */
    Integer findIndexResumeCount(Date beginDate, Date endDate) throws BusinessException;

    /** one page of the ids of the records created in the period */
    List<Long> findIndexResumeIDList(Date beginDate, Date endDate, Integer firstRow, Integer pageSize) throws BusinessException;

    /** what the index stores of one record */
    IndexInfo getIndexInfo(Long id) throws BusinessException;

    /** the data a search hit links to */
    Map<String, Object> findSourceInfo(Long id) throws BusinessException;
}
