package com.rentedex.apps.collaboration.dao;

import com.rentedex.ctp.common.exceptions.BusinessException;
import java.util.Date;
import java.util.List;

/**
 * Reads of the collaboration table col_summary.
 */
public interface ColDao {

    /** how many collaborations were created in the period (form ones only when onlyForm) */
    int findIndexResumeCount(Date beginDate, Date endDate, boolean onlyForm) throws BusinessException;

    /** one page of the ids of the collaborations created in the period, for the search index */
    List<Long> findIndexResumeIDList(Date beginDate, Date endDate, Integer firstRow, Integer pageSize, boolean onlyForm)
            throws BusinessException;
}
