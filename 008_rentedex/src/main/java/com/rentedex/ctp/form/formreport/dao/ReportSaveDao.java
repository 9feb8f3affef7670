/*
 * Contract for storing and querying saved report records, including soft-deleting all records of a
 * report by their current status.
 */
package com.rentedex.ctp.form.formreport.dao;

import com.rentedex.ctp.form.formreport.po.ReportSave;

import java.util.List;
import java.util.Map;

public interface ReportSaveDao {

	public Object save(ReportSave reportSave);

	public void update(ReportSave reportSave);

	public ReportSave get(Long reportSaveId);

	List getMemberAll(Map myQueryparams);

	/**
	 * 将指定报告下处于指定状态的记录更新为新的删除标记
	 * @param params deleteFlag（新标记）、reportId（报告id）、status（原状态）
	 */
	public void deleteAll(Map params);
	
	public List<ReportSave> selectQueryReport(Map args);
}
