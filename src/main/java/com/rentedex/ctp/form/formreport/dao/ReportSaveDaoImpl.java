/*
 * Implements ReportSaveDao with DBAgent. Listing restricts saved queries to reports that still
 * exist and that the current user is authorised for, bulk deletion flips deleteFlag by report, and
 * lookup builds optional equality filters from string arguments.
 */
package com.rentedex.ctp.form.formreport.dao;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.form.formreport.po.ReportSave;
import com.rentedex.ctp.organization.manager.OrgManager;
import com.rentedex.ctp.report.utils.ReportUtils;
import com.rentedex.ctp.util.DBAgent;
import com.rentedex.ctp.util.Strings;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReportSaveDaoImpl implements ReportSaveDao {

	private OrgManager orgManager;

	public ReportSaveDaoImpl() {

	}

	@Override
	public Object save(ReportSave reportSave) {
		return DBAgent.save(reportSave);
	}

	@Override
	public void saveOrUpdate(ReportSave reportSave) {
		DBAgent.saveOrUpdate(reportSave);
	}

	@Override
	public ReportSave get(Long reportSaveId) {
		return DBAgent.get(ReportSave.class, reportSaveId);
	}


	public void setOrgManager(OrgManager orgManager) {
		this.orgManager = orgManager;
	}

	@Override
	public List getMemberAll(Map myQueryparams) {
		// Keeps saved queries whose report still exists and whose report has an auth detail
		// matching the clause ReportUtils builds for the current user; myQueryparams must supply
		// deleteFlag and any keys that clause binds.
		String hql = new StringBuilder("FROM ReportSave r WHERE EXISTS(SELECT rd.id FROM ReportDefinition rd WHERE rd.id=r.reportId) ")
		.append("and r.reportId in (select  reportId from ReportAuth  ra where  ra.id  in ( select reportAuthId from ReportAuthDetail rad " + "where (")
		.append(ReportUtils.generateReportAuthHql(AppContext.currentUserId(), myQueryparams, "rad")).append(") ) ")
		.append(" )  ")
		.append("and r.deleteFlag=:deleteFlag ").toString();
		StringBuilder strsb = new StringBuilder(hql);
		// The createUser value filters on the saved query's owner, stored in userId.
		if (myQueryparams.get("createUser") != null)
			strsb.append(" and r.userId=:createUser ");
		if (myQueryparams.get("name") != null) {
			strsb.append(" and r.name like :name ");
			String name = myQueryparams.get("name").toString();
			// The caller's map is rewritten so that name becomes a contains-pattern; for example,
			// "sales" is bound as "%sales%".
			myQueryparams.put("name", "%" + name + "%");
		
		}

		return DBAgent.find(strsb.toString(), myQueryparams);
	}

	@Override
	public void deleteAll(Map params) {
		// Params must hold reportId, status (the current flag to match) and deleteFlag (the new
		// flag), so only that report's saved queries in the given state change.
		String hql = "UPDATE ReportSave  rs set rs.deleteFlag=:deleteFlag  WHERE  rs.reportId=:reportId and rs.deleteFlag=:status";
		DBAgent.bulkUpdate(hql, params);

	}

	@Override
	public List<ReportSave> selectQueryReport(Map args) {
		Map<String, Object> params = new HashMap<String, Object>();
		// Starts with 1=1 so that each optional filter can be appended with "and"; with no
		// filters, every saved query is returned.
		StringBuilder sb = new StringBuilder(" FROM ReportSave rs WHERE 1=1 ");

		// Each argument is cast to String, so a non-String value throws ClassCastException, and
		// blank values add no filter.
		String myname = (String) args.get("myname");
		if (Strings.isNotBlank(myname)) {
			sb.append(" and rs.name=:myname ");
			params.put("myname", myname);
		}
		String userId = (String) args.get("userId");
		if (Strings.isNotBlank(userId)) {
			sb.append(" and rs.userId=:userId ");
			params.put("userId", Long.parseLong(userId));
		}
		String reportId = (String) args.get("reportId");
		if (Strings.isNotBlank(reportId)) {
			sb.append(" and rs.reportId=:reportId ");
			params.put("reportId", Long.parseLong(reportId));
		}
		// The status argument filters on deleteFlag, and a non-numeric value makes parseInt throw
		// NumberFormatException.
		String deleteFlag = (String) args.get("status");
		if (Strings.isNotBlank(deleteFlag)) {
			sb.append(" and rs.deleteFlag=:deleteFlag ");
			params.put("deleteFlag", Integer.parseInt(deleteFlag));
		}
		return DBAgent.find(sb.toString(), params);
	}

}
