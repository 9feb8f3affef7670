/*
 * Declares persistence for report categories: lookup by filter map, by id or by id list, lookup of
 * direct children, and single or batch save and update, plus delete of one category.
 */
package com.rentedex.ctp.report.category.dao;

import com.rentedex.ctp.report.category.po.ReportCategory;

import java.util.List;
import java.util.Map;

/**
 * 报表类型管理接口
 *
 */
public interface ReportCategoryDao {

    List<ReportCategory> findReportCategory(Map<String, Object> params);

    ReportCategory getReportCategory(Long id);

    void saveReportCategory(ReportCategory category);

    void updateReportCategory(ReportCategory category);

    List<ReportCategory> findChildReportCategory(ReportCategory category);

    void removeReportCategory(ReportCategory category);

    List<ReportCategory> findReportCategory(List<Long> ids);

    void saveBatch(List<ReportCategory> list);

    void updateBatch(List<ReportCategory> list);

}
