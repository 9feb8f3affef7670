/*
 * Stores and queries collector log records through a DAO that is injected by setter. Most of the
 * list lookups call the paged find, passing null for the year, month or type filters they leave
 * unset. The existence and date checks build their filters in Java and leave the matching to the
 * DAO.
 */
package com.rentedex.ctp.report.collector.manager;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.report.collector.dao.RptCollectorLogDao;
import com.rentedex.ctp.report.collector.enums.RptTypeEnum;
import com.rentedex.ctp.report.collector.po.RptCollectorLog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;

public class RptCollectorLogManagerImpl implements RptCollectorLogManager {
	/**
	 * Must be injected before any method is called, because every method dereferences it without a
	 * null check.
	 */
	private RptCollectorLogDao rptCollectorLogDao;

	public void setRptCollectorLogDao(RptCollectorLogDao rptCollectorLogDao) {
		this.rptCollectorLogDao = rptCollectorLogDao;
	}
	
	@Override
	public void save(RptCollectorLog rptCollectorLog) throws BusinessException {
		// A null log is ignored without an error.
		if(rptCollectorLog != null){
			rptCollectorLog.setIdIfNew();
			rptCollectorLogDao.save(rptCollectorLog);
		}
	}

	@Override
	public boolean checkExistLogByCategory(String category,int year,int month) throws BusinessException {
		// Wraps the single category in a list, passes no report type and returns true as soon as
		// the lookup yields any row for that year and month.
		List<String> categorys = new ArrayList<String>(1);
		categorys.add(category);
		List<RptCollectorLog> logs = find(categorys, null,year, month);
		if(CollectionUtils.isNotEmpty(logs)){
			return true;
		}
		return false;
	}

	@Override
	public List<RptCollectorLog> find(List<String> categorys,
			RptTypeEnum rptType,Integer year,Integer month, int fristResult, int maxResult,String... orderBy)
			throws BusinessException {
		return rptCollectorLogDao.find(categorys, rptType, year, month, fristResult, maxResult, orderBy);
	}
	
	@Override
	public List<RptCollectorLog> find(List<String> categorys,RptTypeEnum rptType,Integer year,Integer month) throws BusinessException {
		// Uses offset 0 and maxResult -1 with no orderBy, so the DAO decides how much to return
		// and in what order.
		return find(categorys, rptType,year,month, 0, -1);
	}

	@Override
	public List<RptCollectorLog> findByType(List<String> categorys,RptTypeEnum rptType,int fristResult,int maxResult)
			throws BusinessException{
		// Leaves year and month null, so only the categories, type and paging are passed as
		// filters.
		return find(categorys, rptType,null,null,fristResult,maxResult);
	}

	@Override
	public  boolean checkExistLogByCategory(Map<String,Object> params) throws BusinessException{
		return rptCollectorLogDao.checkExistLogByCategory(params);
	};

	@Override
	public boolean checkQuartResultByCategory(String category, Date date) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("category", category);
		// Calendar.MONTH is zero-based, so a date in March gives 2 and is stored as 3. The day is
		// taken in the default time zone, and the state is fixed at 1.
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		params.put("year", cal.get(Calendar.YEAR));
		params.put("month", cal.get(Calendar.MONTH) + 1);
		params.put("day", cal.get(Calendar.DAY_OF_MONTH));
		params.put("state", 1);
		return rptCollectorLogDao.checkQuartResultByCategory(params);
	}
	
	@Override
    public RptCollectorLog getLatestLog(String category, RptTypeEnum rptType) throws BusinessException {
		List<String> categorys = new ArrayList<String>();
		categorys.add(category);
	    // Asks for one row, ordered by queryEndTime descending, so the first element is the newest
	    // log. When there is none, the method returns null.
	    List<RptCollectorLog> log = rptCollectorLogDao.find(categorys, rptType, null,null, 0, 1,"queryEndTime DESC");
	    if(CollectionUtils.isNotEmpty(log)){
	    	return log.get(0);
	    }
        return null;
    }
	
	/**
	 * 删除某一年月日被标识的日志
	 */
	@Override
	public void deleteLog(int year, int month, int day, List<String> logCategorys) {
		rptCollectorLogDao.deleteLog(year, month, day, logCategorys);
	}
	
}
