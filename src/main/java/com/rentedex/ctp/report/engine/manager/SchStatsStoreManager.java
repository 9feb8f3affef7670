package com.rentedex.ctp.report.engine.manager;

import com.google.common.base.Optional;
import com.rentedex.ctp.report.engine.po.ScheduleStatsLog;

import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;

/**
 * Stores and reads back the results and totals of a scheduled statistics run. Each result is keyed
 * by its ScheduleStatsLog.
 */
public interface SchStatsStoreManager {
	/**
	 * 存储结果集
	 * @param datas 没有合并的数据
	 * @param totalData 有重算合计结果
	 * @param scheduleStatsLog
	 * @throws Exception
	 */
	void store(Object datas, Object totalData, ScheduleStatsLog scheduleStatsLog) throws Exception;
	/**
	 * 获取统计结果集
	 * @param scheduleStatsLog
	 * @return
	 */
	List<Map<String,Object>> getStatsData(ScheduleStatsLog scheduleStatsLog) throws Exception;
	/**
	 * 获取交叉表结果集
	 * @param scheduleStatsLog
	 * @return
	 */
	Object[] getCrossStatsData(ScheduleStatsLog scheduleStatsLog) throws Exception;
	/**
	 * 获取统计结果合计
	 * @param scheduleStatsLog
	 * @return
	 * @throws Exception 
	 */
	@Nonnull
	Optional<Map<String,Object>> getStatsTotalData(@Nonnull ScheduleStatsLog scheduleStatsLog) throws Exception;

}
