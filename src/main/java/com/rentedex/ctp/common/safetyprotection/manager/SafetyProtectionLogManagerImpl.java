package com.rentedex.ctp.common.safetyprotection.manager;

import java.util.Calendar;
import java.util.Date;
import java.util.Map;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.po.safetyprotection.SafetyProtectionLog;
import com.rentedex.ctp.common.safetyprotection.dao.SafetyProtectionLogDao;
import com.rentedex.ctp.common.safetyprotection.enums.SafetyProtectionTypeEnum;
import com.rentedex.ctp.util.FlipInfo;

/**
 * The safety protection log (bean safetyProtectionLogManager): the REST token's failed logins (TokenUtil) are saved as
 * abnormal logins; the nightly clean-up (RunInRightEventHolder) deletes the logs older than a year. The log page's
 * queries and counts are not rebuilt: no page of the build reads them.
 */
public class SafetyProtectionLogManagerImpl implements SafetyProtectionLogManager {

	/** months a log is kept before the nightly clean-up deletes it */
	private static final int KEEP_MONTHS = 12;

	private SafetyProtectionLogDao safetyProtectionLogDao;

	public void setSafetyProtectionLogDao(SafetyProtectionLogDao safetyProtectionLogDao) {
		this.safetyProtectionLogDao = safetyProtectionLogDao;
	}

	@Override
	public void save(SafetyProtectionLog safetyProtectionLog) {
		safetyProtectionLogDao.save(safetyProtectionLog);
	}

	/**
	 * As TokenUtil calls it: the login name, the handle result (SafetyProtectionHandleResultEnum) and the logon type
	 * (LoginSignEnum) of an abnormal login.
	 */
	@Override
	public void saveAbnormalLoginLog(String loginName, Integer handleResult, Integer logonType) {
		SafetyProtectionLog log = new SafetyProtectionLog();
		log.setSafetyType(SafetyProtectionTypeEnum.ABNORMAL_LOGIN.getKey());
		log.setLoginName(loginName);
		log.setHandleResult(handleResult);
		log.setLogonType(logonType);
		log.setHappenTime(new Date());
		log.setIpAddress(AppContext.getRemoteAddr());
		save(log);
	}

	@Override
	public void deleteLogs() {
		Calendar before = Calendar.getInstance();
		before.add(Calendar.MONTH, -KEEP_MONTHS);
		safetyProtectionLogDao.deleteLogs(before.getTime());
	}

	@Override
	public FlipInfo selectLog(FlipInfo flipInfo, Map map) throws BusinessException {
		throw new UnsupportedOperationException("SafetyProtectionLogManagerImpl.selectLog");
	}

	@Override
	public FlipInfo statisticLogonLog(FlipInfo flipInfo, Map map) throws BusinessException {
		throw new UnsupportedOperationException("SafetyProtectionLogManagerImpl.statisticLogonLog");
	}

	@Override
	public int getFailedAccountNumber(Map map) throws BusinessException {
		throw new UnsupportedOperationException("SafetyProtectionLogManagerImpl.getFailedAccountNumber");
	}

	@Override
	public int getLockAccountNumber(Map map) throws BusinessException {
		throw new UnsupportedOperationException("SafetyProtectionLogManagerImpl.getLockAccountNumber");
	}

	@Override
	public int getUnauthorizedAccessNumber(Map map) throws BusinessException {
		throw new UnsupportedOperationException("SafetyProtectionLogManagerImpl.getUnauthorizedAccessNumber");
	}

	@Override
	public int getLoginFailedNumber(Map map) throws BusinessException {
		throw new UnsupportedOperationException("SafetyProtectionLogManagerImpl.getLoginFailedNumber");
	}

	@Override
	public boolean loginFailNumberExceedThreshold(Map map, int threshold) throws BusinessException {
		throw new UnsupportedOperationException("SafetyProtectionLogManagerImpl.loginFailNumberExceedThreshold");
	}
}
