/*
 * Declares query-report operations on top of ReportApiImpl.ReportResultManager: fetching result
 * data for a QueryDesignBean and computing penetrate parameters from one result row.
 */
package com.rentedex.ctp.report.engine.manager;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.report.engine.api.bo.ReportQueryParams;
import com.rentedex.ctp.report.engine.api.manager.ReportApiImpl;
import com.rentedex.ctp.report.engine.bean.QueryDesignBean;
import com.rentedex.ctp.util.FlipInfo;

import java.util.Map;

import org.apache.commons.lang3.tuple.Pair;

public interface QueryManager extends ReportApiImpl.ReportResultManager {
  // 获取报表数据
  FlipInfo findReportResult(QueryDesignBean designBean, ReportQueryParams queryParams) throws BusinessException;

  /**
   * Result Pair holds a Boolean on the left and a String-to-String map on the right, computed for
   * the given row data.
   */
  Pair<Boolean, Map<String, String>> getPenetrateParams(QueryDesignBean designBean, Map<String, Object> reportResultRowData) throws BusinessException;
}
