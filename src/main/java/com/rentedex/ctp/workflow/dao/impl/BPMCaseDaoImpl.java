/*
 * Saves workflow case records and lists cases for display, relying on the generic base DAO for
 * saving, lookup and paged HQL queries. The two list methods build the same filtered query: one
 * over live case rows ordered by start date, and one over history rows ordered by update date.
 * Each row becomes a case info with five action flags set to true. The history method also evicts
 * each row from the Hibernate session once it has been converted.
 */
package com.rentedex.ctp.workflow.dao.impl;

import com.rentedex.ctp.workflow.dao.IBPMCaseDao;
import com.rentedex.ctp.workflow.dao.V3XWorkFlowBaseDao;
import com.rentedex.ctp.workflow.exception.BPMException;
import com.rentedex.ctp.workflow.exception.DatabaseException;
import com.rentedex.ctp.workflow.po.BPMCaseDAO;
import com.rentedex.ctp.workflow.po.HistoryCaseRunBLOBDAO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.brirozo.bpm.engine.execute.BPMCase;
import net.brirozo.bpm.engine.execute.BPMCaseInfo;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class BPMCaseDaoImpl extends V3XWorkFlowBaseDao<BPMCaseDAO> implements IBPMCaseDao {

	private static final Log	log	= LogFactory.getLog(BPMCaseDaoImpl.class);

	/**
	 * A null case returns 1 without saving anything. Otherwise the id is read only after save, so
	 * callers get whatever id the save assigned.
	 */
	public long addCase(BPMCase dao) throws DatabaseException {
		if (dao == null) {
			return 1L;
		}
		super.save(dao);
		return dao.getId();
	}

	public BPMCase getCasebyId(long caseId) throws DatabaseException {
		// Looks up the single case whose id property equals caseId.
		return super.findUniqueBy("id", caseId);
	}

	public List<BPMCaseInfo> getCaseList(String processId, String processName, String caseName, String startUser, int state, int begin, int length) throws BPMException {
		List<BPMCaseInfo> list = new ArrayList<BPMCaseInfo>();
		// The "1=1" clause lets every optional filter start with " and ", whichever filters end up
		// present.
		StringBuilder hqlStr = new StringBuilder("select caserun from BPMCaseDAO as caserun "
				+ "where 1=1 ");

		Map<String, Object> namedParameterMap = new HashMap<String, Object>();
		// Null or empty strings skip their filter. Each appended clause adds a matching named
		// parameter, which keeps the query and the map in step.
		if (processName != null && !processName.equals("")) {
			hqlStr.append(" and caserun.processName =:processName");
			namedParameterMap.put("processName", processName);
		}
		if (processId != null && !processId.equals("")) {
			hqlStr.append(" and caserun.processId =:processId");
			namedParameterMap.put("processId", processId);
		}

		if (caseName != null && !caseName.equals("")) {
			hqlStr.append(" and caserun.caseName =:caseName");
			namedParameterMap.put("caseName", caseName);
		}
		if (startUser != null && !startUser.equals("")) {
			hqlStr.append(" and caserun.startUser = :startUser");
			namedParameterMap.put("startUser", startUser);
		}
		// A state of 0 means no state filter, so cases in state 0 cannot be selected on their own.
		if (state != 0) {
			hqlStr.append(" and caserun.state =:state");
			namedParameterMap.put("state", state);
		}
		hqlStr.append(" order by caserun.startDate2 desc ");

		List<BPMCaseDAO> caselist = null;
		// A negative begin or a non-positive length passes -1 for both paging arguments. For
		// example, begin=0 and length=0 sends -1,-1, while begin=20 and length=10 sends 20,10.
		if (begin < 0 || length <= 0) {
			caselist = super.find(hqlStr.toString(), -1, -1, namedParameterMap, new Object[0]);
		} else {
			caselist = super.find(hqlStr.toString(), begin, length, namedParameterMap, new Object[0]);
		}

		if (caselist != null) {
			for (BPMCaseDAO row : caselist) {
				// The flags are set the same way for every row, whatever the row's state.
				BPMCaseInfo caseinfo = row.createCaseInfo();
				caseinfo.setCanQueryState(true);
				caseinfo.setCanQueryRunlog(true);
				caseinfo.setCanCancel(true);
				caseinfo.setCanSuspend(true);
				caseinfo.setCanReplaceProcess(true);
				list.add(caseinfo);
			}
			return list;
		}
		// When find returns null, the caller gets an empty list rather than null.
		return list;
	}

	/**
	 * 根据条件获取历史流程实例列表。
	 * 跟getCaseList()接口操作上差不多。不过数据库中的记录只读。
	 */
	public List<BPMCaseInfo> getHistoryCaseList(String processId, String processName, String caseName, String startUser, int state, int begin, int length) throws BPMException {
		List<BPMCaseInfo> list = new ArrayList<BPMCaseInfo>();
		StringBuilder hqlStr = new StringBuilder("select caserun from HistoryCaseRunBLOBDAO as caserun  "
				+ "where 1=1 ");

		Map<String, Object> namedParameterMap = new HashMap<String, Object>();
		if (processName != null && !processName.equals("")) {
			hqlStr.append(" and caserun.processName =:processName");
			namedParameterMap.put("processName", processName);
		}
		if (processId != null && !processId.equals("")) {
			hqlStr.append(" and caserun.processId =:processId");
			namedParameterMap.put("processId", processId);
		}

		if (caseName != null && !caseName.equals("")) {
			hqlStr.append(" and caserun.caseName =:caseName");
			namedParameterMap.put("caseName", caseName);
		}
		if (startUser != null && !startUser.equals("")) {
			hqlStr.append(" and caserun.startUser = :startUser");
			namedParameterMap.put("startUser", startUser);
		}
		if (state != 0) {
			hqlStr.append(" and caserun.state =:state");
			namedParameterMap.put("state", state);
		}
		// History rows are ordered by update date, newest first, where live cases use start date.
		hqlStr.append(" order by caserun.updateDate2 desc");

		List<HistoryCaseRunBLOBDAO> caselist = null;
		if (begin < 0 || length <= 0) {
			caselist = super.find(hqlStr.toString(), -1, -1, namedParameterMap, new Object[0]);
		} else {
			caselist = super.find(hqlStr.toString(), begin, length, namedParameterMap, new Object[0]);
		}

		if (caselist != null) {
			for (HistoryCaseRunBLOBDAO row : caselist) {
				// Each case info is built from the row before the row is evicted from the session
				// below.
				BPMCaseInfo caseinfo = row.createCaseInfo();
				caseinfo.setCanQueryState(true);
				caseinfo.setCanQueryRunlog(true);
				caseinfo.setCanCancel(true);
				caseinfo.setCanSuspend(true);
				caseinfo.setCanReplaceProcess(true);
				list.add(caseinfo);
				// 从会话中分离，避免持有大量历史记录
				super.getHibernateTemplate().evict(row);
			}
			return list;
		}
		return list;
	}

}
