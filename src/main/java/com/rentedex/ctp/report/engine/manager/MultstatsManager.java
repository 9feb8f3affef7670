/*
 * Declares statistics data retrieval: ranked section rows, a total result, flat statistics rows
 * and cross statistics results, built from a stats design bean plus query parameters or user
 * conditions. Row results are lists of String-to-Object maps, and the cross variant returns an
 * Object array.
 */
package com.rentedex.ctp.report.engine.manager;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.report.engine.api.bo.ReportQueryParams;
import com.rentedex.ctp.report.engine.bean.AbstractStatsDesignBean;
import com.rentedex.ctp.report.engine.bean.DisplayField;
import com.rentedex.ctp.report.engine.bean.MultStatsDesignBean;
import com.rentedex.ctp.report.engine.bean.OrderField;
import com.rentedex.ctp.report.engine.bean.UserConditions;

import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public interface MultstatsManager {
  /**
   * Takes already-fetched sectionsData together with display fields, order fields and an int
   * rankCount, and returns the ranked rows as maps.
   */
  List<Map<String, Object>> findRankSectionData(MultStatsDesignBean designBean, List<DisplayField> displayFields,
      List<OrderField> orderFields, int rankCount,List<Map<String, Object>> sectionsData) throws BusinessException;

  /**
   * design must be non-null, userConditions may be null, and the total map is never null.
   */
  @Nonnull
  Map<String, Object> getStatsTotalResult(@Nonnull MultStatsDesignBean design, @Nullable UserConditions userConditions) throws BusinessException;

  /**
   * Both this and the cross variant accept the AbstractStatsDesignBean type and ReportQueryParams.
   */
  List<Map<String, Object>> getStatsData(AbstractStatsDesignBean designBean, ReportQueryParams queryParams) throws BusinessException;

  Object[] getCrossStatsData(AbstractStatsDesignBean designBean, ReportQueryParams queryParams) throws BusinessException;

}
