package com.rentedex.ctp.common.safetyprotection.dao;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.po.safetyprotection.SafetyProtectionLog;
import com.rentedex.ctp.util.DBAgent;
import com.rentedex.ctp.util.FlipInfo;

/**
 * The safety protection log (SafetyProtectionLog.hbm.xml): saved by the manager, old rows deleted by the nightly
 * clean-up. The log queries and counts of a log page are not rebuilt: no page of the build reads them.
 */
public class SafetyProtectionLogDaoImpl implements SafetyProtectionLogDao {

	@Override
	public void save(SafetyProtectionLog safetyProtectionLog) {
		safetyProtectionLog.setIdIfNew();
		DBAgent.save(safetyProtectionLog);
	}

	@Override
	public void deleteLogs(Date date) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("date", date);
		DBAgent.bulkUpdate("delete from SafetyProtectionLog where happenTime < :date", params);
	}

	@Override
	public List<SafetyProtectionLog> selectLog(Map map, FlipInfo flipInfo) {
		throw new UnsupportedOperationException("SafetyProtectionLogDaoImpl.selectLog");
	}

	@Override
	public List<Object[]> statisticLogonLog(Map map, FlipInfo flipInfo) {
		throw new UnsupportedOperationException("SafetyProtectionLogDaoImpl.statisticLogonLog");
	}

	@Override
	public int getFailedAccountNumber(Map map) throws BusinessException {
		throw new UnsupportedOperationException("SafetyProtectionLogDaoImpl.getFailedAccountNumber");
	}

	@Override
	public int getLockAccountNumber(Map map) throws BusinessException {
		throw new UnsupportedOperationException("SafetyProtectionLogDaoImpl.getLockAccountNumber");
	}

	@Override
	public int getUnauthorizedAccessNumber(Map map) throws BusinessException {
		throw new UnsupportedOperationException("SafetyProtectionLogDaoImpl.getUnauthorizedAccessNumber");
	}

	@Override
	public int getLoginFailedNumber(Map map) throws BusinessException {
		throw new UnsupportedOperationException("SafetyProtectionLogDaoImpl.getLoginFailedNumber");
	}

	@Override
	public boolean loginFailNumberExceedThreshold(Map map, int threshold) throws BusinessException {
		throw new UnsupportedOperationException("SafetyProtectionLogDaoImpl.loginFailNumberExceedThreshold");
	}
}
