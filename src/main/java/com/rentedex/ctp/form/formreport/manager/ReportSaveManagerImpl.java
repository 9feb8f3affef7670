/*
 * Wraps ReportSaveDao for saved report queries and uses a delete flag for soft deletion: 0 marks a
 * live record, deleteMyQuery sets it to 1, and getReportSave hides any record whose flag is not 0.
 */
package com.rentedex.ctp.form.formreport.manager;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.form.formreport.dao.ReportSaveDao;
import com.rentedex.ctp.form.formreport.po.ReportSave;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReportSaveManagerImpl implements ReportSaveManager{

	private ReportSaveDao reportSaveDao;
	
	public ReportSaveDao getReportSaveDao() {
		return reportSaveDao;
	}
	public void setReportSaveDao(ReportSaveDao reportSaveDao) {
		this.reportSaveDao = reportSaveDao;
	}
	
	public Object saveReportSave(ReportSave reportSave) throws BusinessException {
		return reportSaveDao.save(reportSave);
	}
	
	public void saveOrUpdateReportSave(ReportSave reportSave) throws BusinessException {
		reportSaveDao.saveOrUpdate(reportSave);
	}

	public ReportSave getReportSave(Long id) throws BusinessException {
		ReportSave report =  reportSaveDao.get(id);
		// Deleted and missing records both come back as null, so callers cannot tell the two
		// apart.
		return report!=null&&report.getDeleteFlag()==0?report:null;
	}
	
	public List<ReportSave> getMemberReporSaveAll(Map myQueryparams) {
		return reportSaveDao.getMemberAll(myQueryparams);
	}

	public void deleteMyQuery(Long myQueryId){
		ReportSave reportSave = reportSaveDao.get(myQueryId);
		// An unknown id is ignored rather than treated as an error.
		if (reportSave == null) {
			return;
		}
		reportSave.setDeleteFlag(1);
		reportSaveDao.saveOrUpdate(reportSave);
	}
	
	public void deleteReportIdAll(Long reportId) {
		// A null reportId does nothing; otherwise the DAO receives the report id with deleteFlag 1
		// and status 0 as its parameters.
		if (reportId != null) {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("reportId", reportId);
			params.put("deleteFlag", 1);
			params.put("status", 0);
			reportSaveDao.deleteAll(params);
		}
	}

	public boolean existsMyReport(Map params) throws BusinessException {
		 List<ReportSave> reportSaveList = this.reportSaveDao.selectQueryReport(params);
		 // Both a null and an empty result count as no match.
		 if(reportSaveList==null||reportSaveList.size()==0){
			 return false;
		 }
		 return true;
	}

}
