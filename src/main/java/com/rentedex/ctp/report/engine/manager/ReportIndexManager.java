package com.rentedex.ctp.report.engine.manager;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.report.engine.api.bo.Result;
import com.rentedex.ctp.report.engine.bean.ReportIndexResult;
import com.rentedex.ctp.report.engine.bean.UserConditions;
import com.rentedex.ctp.report.engine.po.ReportDesign;
import com.rentedex.ctp.report.engine.po.ReportIndex;
import com.rentedex.ctp.report.engine.po.ScheduleStatsLog;
import com.rentedex.ctp.util.FlipInfo;
import com.rentedex.ctp.util.annotation.AjaxAccess;

import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public interface ReportIndexManager {

	/**
	 * Returns a non-null list. The parameter map must not be null either.
	 */
	@Nonnull
	List<ReportIndex> findReportIndex(@Nonnull Map<String, Object> params) throws BusinessException;

	/**
	 * 查看公式设置
	 *
	 * @param id
	 *            公式id
	 * @return 公式信息
	 * @throws BusinessException
	 */
	@Nullable
	ReportIndex getReportIndex(@Nonnull Long id) throws BusinessException;

	/**
	 * 根据公式id集合数据公式list
	 *
	 * @param ids
	 *            公式id集合
	 * @return 公式集合
	 * @throws BusinessException
	 */
	@Nonnull
	List<ReportIndex> findReportIndex(@Nonnull List<Long> ids) throws BusinessException;


	/**
	 * 分页获取公式列表
	 *
	 * @param filter  分页信息
	 * @param params
	 * @return 分页结果
	 * @throws BusinessException
	 */
	@AjaxAccess
	FlipInfo findReportIndexs(FlipInfo filter, Map<String, Object> params) throws BusinessException;

	/**
	 * 删除公式
	 *
	 * @param ids  公式ids
	 * @return message 公式是否删除成功
	 * @throws BusinessException
	 */
	@AjaxAccess
	Result deleteReportIndexById(@Nonnull List<Long> ids) throws BusinessException;


	/**
	 * 修改公式
	 *
	 * @param params
	 *            公式参数
	 * @return 修改结果
	 * @throws BusinessException
	 */
	@AjaxAccess
	@Nonnull Result updateReportIndex(@Nonnull Map<String, Object> params) throws BusinessException;

    /**
     * 新增公式
     *
     * @param paramsList
     * @return message
     * @throws BusinessException
     */
	@AjaxAccess
	Result saveReportIndexs(@Nonnull List<Map<String, Object>> paramsList) throws BusinessException;

	/**
	 * Saves entities that are already built. Unlike saveReportIndexs, it takes no parameter maps
	 * and declares no BusinessException.
	 */
	void saveReportIndex(@Nonnull List<ReportIndex> reportIndexes);

	@Nonnull List<ReportIndex> findReportIndexByCategoryAndId(@Nonnull String category, @Nonnull String id) throws BusinessException;

	@Nonnull List<ReportIndex> findReportIndexByDesignId(@Nonnull Long designId) throws BusinessException;

	/**
	 * Batch form of the lookup above, covering several design ids in one call.
	 */
	@Nonnull List<ReportIndex> findReportIndexByDesignId(@Nonnull List<Long> designIds) throws BusinessException;

    List<ReportIndex>findReportIndexByDesignId(@Nonnull  String extId, @Nonnull String reportType) throws BusinessException ;

	/**
	 * Entity-based batch update and delete, alongside the map-based and id-based forms above.
	 */
	void updateReportIndex(@Nonnull List<ReportIndex> reportIndexes) throws BusinessException;
	void deleteReportIndex(@Nonnull List<ReportIndex> reportIndexes) throws BusinessException;

	/**
	 *
	 * @param design
	 *            报表信息实体
	 * @param reportIndexes
	 *            指标参数实体集合
	 * @param userConditions
	 *            搜索条件
	 * @return 指标结果集合
	 * @throws BusinessException
	 */
	@Nonnull List<ReportIndexResult> findReportIndexResult(@Nonnull ReportDesign design, @Nonnull List<ReportIndex> reportIndexes, @Nullable UserConditions userConditions) throws BusinessException;

	/**
	 * 查询工作计划指标结果集。
	 * @param scheduleStatsLog 统计计划日志
	 * @param reportIndexes    报表指标集合
	 * */
	@Nonnull List<ReportIndexResult> findReportIndexResult(@Nonnull ScheduleStatsLog scheduleStatsLog, @Nonnull List<ReportIndex> reportIndexes) throws BusinessException;

    /**
     * Takes only a list of Long values. The result is never null.
     */
    @Nonnull
    List<ReportIndexResult> findReportIndexResult(@Nonnull List<Long> params) throws BusinessException;
}
