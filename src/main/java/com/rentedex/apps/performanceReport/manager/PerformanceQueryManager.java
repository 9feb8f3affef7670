package com.rentedex.apps.performanceReport.manager;

import com.rentedex.ctp.common.exceptions.BusinessException;

/**
 * Queries of the performance reports (bean "performanceQueryManager").
 */
public interface PerformanceQueryManager {

    /** the PNG bytes of a chart image that was saved as a base64 text */
    byte[] toImageForIe(String imgId) throws BusinessException;
}
