/*
 * Averages online peak values per time slot over a trailing window of days ending now. Each result
 * row is a map with the keys "peakvalue" and "timequantum".
 */
package com.rentedex.ctp.report.collector.dao;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.util.DBAgent;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RptCollectorControlDaoImpl implements RptCollectorControlDao {
	@Override
	public List<Map<String, Object>> loadOnlineData(int day) throws BusinessException {

		Map<String, Object> onlineData = new HashMap<String, Object>();
		StringBuilder hql = new StringBuilder();

		hql.append(" SELECT\tnew map(\t\t                           ");
		hql.append(" \tAVG(rok.peakValue) as peakvalue,      "); // 峰值
		hql.append("    rok.timeQuantum as timequantum   )     ");// 统计时间点
		hql.append(" FROM                                      ");
		hql.append(" \tRPTOnlinePeak rok                    ");
		hql.append(" WHERE                                     ");
		hql.append(" \trok.recordDate > :startDate           ");
		hql.append(" AND rok.recordDate < :endDate\t\t\t   ");
		hql.append(" GROUP BY                                  ");
		hql.append(" \trok.timeQuantum                       ");
		// Rows come back in ascending time-slot order, one row per distinct timeQuantum.
		hql.append(" order by\trok.timeQuantum               ");
		// 对当前时间进行日期推算
		Calendar cal = Calendar.getInstance();
		// The end date is captured before the calendar is shifted back, because cal.add mutates
		// the same instance.
		onlineData.put("endDate", cal.getTime());
		// For example, with day = 7 the window runs from seven days ago to now. With day = 0 the
		// start equals the end, and the strict comparisons return no rows.
		cal.add(java.util.Calendar.DATE, -day);
		onlineData.put("startDate", cal.getTime());

		return DBAgent.find(hql.toString(), onlineData);
	}
}
