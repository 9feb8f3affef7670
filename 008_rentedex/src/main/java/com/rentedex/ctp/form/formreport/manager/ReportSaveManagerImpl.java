/*
 * Stores, fetches and soft-deletes saved report queries through a ReportSaveDao that must be
 * injected through the setter before any other call. A record counts as deleted when its delete
 * flag is not 0. Reads filter such records out, and single deletes only change the flag.
 */
package com.rentedex.ctp.form.formreport.manager;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.form.formreport.dao.ReportSaveDao;
import com.rentedex.ctp.form.formreport.po.ReportSave;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReportSaveManagerImpl implements ReportSaveManager {
	
	private ReportSaveDao reportSaveDao;
	
	
	public ReportSaveDao getReportSaveDao() {
		return reportSaveDao;
	}

	
	public void setReportSaveDao(ReportSaveDao reportSaveDao) {
		this.reportSaveDao = reportSaveDao;
	}

	@Override
	public Object saveReportSave(ReportSave reportSave)
			throws BusinessException {
		return reportSaveDao.save(reportSave);		
	}

	@Override
	public void updateReportSave(ReportSave reportSave) throws BusinessException {
		reportSaveDao.update(reportSave);
	}

	@Override
	public ReportSave getReportSave(Long reportSaveId) throws BusinessException {
		ReportSave reportSave = reportSaveDao.get(reportSaveId);
		// A missing row and a row whose delete flag is anything other than 0 both give null, so
		// callers cannot tell the two apart.
		if (reportSave!=null&&reportSave.getDeleteFlag()==0) {
			return reportSave;
		}
		return null;
	}

	@Override
	public List<ReportSave> getMemberReporSaveAll(Map myQueryparams) {
		return reportSaveDao.getMemberAll(myQueryparams);
	}

	@Override
	public void deleteMyQuery(Long reportSaveId) {
		ReportSave reportSave = reportSaveDao.get(reportSaveId);
		// This is a soft delete: the row is written back with flag 1, and getReportSave returns
		// null for this id afterwards.
		reportSave.setDeleteFlag(1);
		reportSaveDao.save(reportSave);
	}

	@Override
	public void deleteReportIdAll(Long reportId) {
		// A null report id does nothing; otherwise the DAO receives reportId together with
		// deleteFlag 1 and status 0 as named parameters.
		if(reportId!=null){
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("reportId", reportId);
			params.put("deleteFlag", 1);
			params.put("status", 0);
			reportSaveDao.deleteAll(params);
		}
	}

	/**
	 * 判断存储统计信息不为空
	 * ***/
	@Override
	public boolean existsMyReport(Map params) throws BusinessException {
		List<ReportSave> reportSaveList = reportSaveDao.selectQueryReport(params);
		// A null list and an empty list both mean that no matching saved report exists.
		if(reportSaveList==null||reportSaveList.size()==0){
			return false;
		}else{
			return true;
		}
	}

}
