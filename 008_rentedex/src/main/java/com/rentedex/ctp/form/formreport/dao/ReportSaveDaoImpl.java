/*
 * Runs DBAgent operations for saved report records. Queries are built by appending HQL filters for
 * each supplied argument. Deletion changes deleteFlag and does not remove rows.
 */
package com.rentedex.ctp.form.formreport.dao;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.form.formreport.po.ReportSave;
import com.rentedex.ctp.report.utils.ReportUtils;
import com.rentedex.ctp.util.DBAgent;
import com.rentedex.ctp.util.Strings;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReportSaveDaoImpl implements ReportSaveDao {

	@Override
	public Object save(ReportSave reportSave) {
		return DBAgent.save(reportSave);
	}

	@Override
	public void update(ReportSave reportSave) {
		DBAgent.update(reportSave);
	}

	@Override
	public ReportSave get(Long reportSaveId) {
		return (ReportSave) DBAgent.get(ReportSave.class, reportSaveId);
	}

	/**
	 * The caller's map must hold deleteFlag. createUser is matched against r.userId. The auth
	 * condition comes from ReportUtils with the current user and the same map, under alias rad.
	 */
	@Override
	public List getMemberAll(Map myQueryparams) {
		String hql = "FROM ReportSave r WHERE EXISTS( select rad.reportId from ReportAuthDetail rad where r.reportId = rad.reportId and (" + ReportUtils.generateReportAuthHql(AppContext.currentUserId(), myQueryparams, "rad") + ")  ) "
				+ " and r.deleteFlag=:deleteFlag ";
		StringBuilder strsb = new StringBuilder(hql);
		
		if(myQueryparams.get("createUser")!=null){
			strsb.append(" and r.userId=:createUser ");
		}
		if(myQueryparams.get("name")!=null){
			strsb.append(" and r.name like :name ");
			String name = myQueryparams.get("name").toString();
			// This rewrites name in the caller's map with % on both sides, so a map reused later
			// sees the wrapped value.
			myQueryparams.put("name", "%"+name+"%");
		}
		return DBAgent.find(strsb.toString(), myQueryparams);
	}

	/**
	 * Changes the flag only for rows of reportId whose current flag equals status. For example,
	 * status 0 and deleteFlag 1 marks only that report's active saves.
	 */
	@Override
	public void deleteAll(Map params) {
		String hql = "UPDATE ReportSave  rs set rs.deleteFlag=:deleteFlag " +
			" WHERE  rs.reportId=:reportId and rs.deleteFlag=:status";
		DBAgent.bulkUpdate(hql, params);
		
	}

	/**
	 * Every argument is read as a String and blank ones are skipped. With no arguments, all
	 * ReportSave rows are returned. A non-numeric userId, reportId or status throws
	 * NumberFormatException.
	 */
	@Override
	public List<ReportSave> selectQueryReport(Map args) {
		Map<String,Object> params = new HashMap<String, Object>();
		StringBuilder sb = new StringBuilder(" FROM ReportSave rs WHERE 1=1 ");
		
		String myname = (String)args.get("myname");
		if(Strings.isNotBlank(myname)){
			sb.append(" and rs.name=:myname ");
			params.put("myname", myname);
		}
		
		String userId = (String)args.get("userId");
		if(Strings.isNotBlank(userId)){
			sb.append(" and rs.userId=:userId ");
			params.put("userId", Long.parseLong(userId));
		}
		
		String reportId = (String)args.get("reportId");
		if(Strings.isNotBlank(reportId)){
			sb.append(" and rs.reportId=:reportId ");
			params.put("reportId", Long.parseLong(reportId));
		}
		
		// The status argument filters on the deleteFlag column.
		String deleteFlag = (String)args.get("status");
		if(Strings.isNotBlank(deleteFlag)){
			sb.append(" and rs.deleteFlag=:deleteFlag ");
			params.put("deleteFlag", Integer.parseInt(deleteFlag));
		}
		
		return DBAgent.find(sb.toString(), params);
	}

}
