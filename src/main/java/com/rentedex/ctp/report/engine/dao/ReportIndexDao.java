/*
 * Declares the storage operations for report index entries. These cover a paged lookup by
 * condition map, lookups by id list or by single id, single and batch update and delete, a batch
 * save, and a bulk delete by report ids.
 */
package com.rentedex.ctp.report.engine.dao;

import com.rentedex.ctp.report.engine.po.ReportIndex;
import com.rentedex.ctp.util.FlipInfo;

import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;

public interface ReportIndexDao {
    @Nonnull
    List<ReportIndex> findReportIndex(@Nonnull FlipInfo fi, @Nonnull Map<String, Object> params);

    void deleteReportIndexBatchByReportId(List<Long> reportIds);

    @Nonnull
    List<ReportIndex> findReportIndex(@Nonnull List<Long>ids);

    /**
     * The result is declared non-null, so callers do not need to null-check the returned index.
     */
    @Nonnull
    ReportIndex getReportIndex(@Nonnull Long id);

    void deleteReportIndex(@Nonnull ReportIndex reportIndex);

    void deleteReportIndex(@Nonnull List<ReportIndex> deleteList);

    void updateReportIndex(@Nonnull ReportIndex reportIndex);

    void updateReportIndex(@Nonnull List<ReportIndex> updateList);

    void saveReportIndex(List<ReportIndex> reportIndexs);
}
