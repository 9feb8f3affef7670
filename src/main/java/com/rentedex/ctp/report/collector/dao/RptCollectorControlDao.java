/*
 * Data-access contract for reading averaged online-peak statistics over a number of recent days.
 */
package com.rentedex.ctp.report.collector.dao;

import com.rentedex.ctp.common.exceptions.BusinessException;

import java.util.List;
import java.util.Map;

public interface RptCollectorControlDao {

	List<Map<String, Object>> loadOnlineData(int days) throws BusinessException;

}
