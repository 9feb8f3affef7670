/*
 * Reads and writes workflow case records kept in a running store (CaseRunDAO) and a history store
 * (HistoryCaseRunDAO), plus the two His-prefixed mappings. Before each save or merge, the case
 * object is serialized with JSONUtil into caseContent and caseObject2 is cleared. save and
 * saveHistoryToRun move a case between the running and history stores, choosing by its state
 * number: they copy it into a new entity of the other type, save one and delete the other.
 * Single-entity lookups evict what they load, and the list queries project eleven columns that
 * convertResult2BPMCase turns into plain BPMCase objects by position.
 */
package com.rentedex.ctp.workflow.dao.impl;

import com.rentedex.ctp.util.DBAgent;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.json.JSONUtil;
import com.rentedex.ctp.workflow.dao.ICaseRunDao;
import com.rentedex.ctp.workflow.dao.V3XWorkFlowBaseDao;
import com.rentedex.ctp.workflow.exception.BPMException;
import com.rentedex.ctp.workflow.exception.DatabaseException;
import com.rentedex.ctp.workflow.po.CaseRunDAO;
import com.rentedex.ctp.workflow.po.HisCaseRunDAO;
import com.rentedex.ctp.workflow.po.HisHistoryCaseRunDAO;
import com.rentedex.ctp.workflow.po.HistoryCaseRunDAO;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.brirozo.bpm.engine.execute.BPMCase;
import net.brirozo.bpm.engine.execute.BPMCaseInfo;

public class CaseRunDaoImpl extends V3XWorkFlowBaseDao<CaseRunDAO> implements ICaseRunDao {
    /**
     * Projects eleven columns in a fixed order, and convertResult2BPMCase reads them by index 0 to
     * 10. Adding, removing or reordering a column here means changing that method too.
     */
    private final String SELECT_BPM_CASE_SQL = "select caserun.id as id ,caserun.Name as name ,caserun.startUser as startUser,caserun.lastPerformer as lastPerformer,caserun.state as sate,caserun.subProcess as subProcess,caserun.processIndex as processIndex, caserun.processName as processName,caserun.processId as processId,caserun.startDate2 as startDate2,caserun.updateDate2 as updateDate2  from CaseRunDAO as caserun ";

    /**
     * Same column list and order as SELECT_BPM_CASE_SQL but read from HistoryCaseRunDAO, so the
     * same converter serves both queries.
     */
    private final String SELECT_HISTORY_BPM_CASE_SQL = "select caserun.id as id ,caserun.Name as name ,caserun.startUser as startUser,caserun.lastPerformer as lastPerformer,caserun.state as sate,caserun.subProcess as subProcess,caserun.processIndex as processIndex, caserun.processName as processName,caserun.processId as processId,caserun.startDate2 as startDate2,caserun.updateDate2 as updateDate2  from HistoryCaseRunDAO as caserun ";

    @Override
    public long addCase(CaseRunDAO caseRun) throws BPMException {
        // A null case writes nothing and returns 1 instead of an id.
        if (caseRun == null)
            return 1L;
        // caseContent receives the JSON form of the case object and caseObject2 is cleared, the
        // same preparation the other write paths in this class do before persisting.
        caseRun.setCaseContent(JSONUtil.toJSONString(caseRun.getCaseObject()));
        caseRun.setCaseObject2(null);
        // merge copies state onto a managed instance; the id returned below is read from the
        // passed object, not from merge's result.
        super.getHibernateTemplate().merge(caseRun);
        return caseRun.getId();

    }

    @Override
    public CaseRunDAO getCasebyId(long caseId) throws BPMException {
        CaseRunDAO casrun = super.getHibernateTemplate().get(CaseRunDAO.class, caseId);
        // Detaching the loaded case means edits the caller makes are not written back at the next
        // flush; they must go through save, update or mergeCase.
        if (null != casrun)
            super.getHibernateTemplate().evict(casrun);
        return casrun;
    }

    @Override
    public List<CaseRunDAO> getCaseListByProcessId(String processId) throws BPMException {
        String hql = "select pc from CaseRunDAO pc where processId = :processId";
        Map<String, Object> namedParameterMap = new HashMap<String, Object>();
        namedParameterMap.put("processId", processId);
        // Passing -1 for both bounds is how this class asks find for an unpaged result.
        List<CaseRunDAO> returnList = super.find(hql, -1, -1, namedParameterMap, (List<Object>) null);
        if (null != returnList) {
            for (CaseRunDAO caseRunDAO : returnList) {
                // Each loaded case is detached, so changes to the returned list's elements do not
                // reach the database on their own.
                super.getHibernateTemplate().evict(caseRunDAO);
            }
        }
        return returnList;
    }

    @Override
    public CaseRunDAO getHisCasebyId(long caseId) throws BPMException {
        String hsql = "select cr from HisCaseRunDAO cr where cr.id=:id";
        Map namedParameterMap = new HashMap();
        namedParameterMap.put("id", Long.valueOf(caseId));
        // Looks in the HisCaseRunDAO mapping. A hit is copied into a new CaseRunDAO, so callers
        // get the same type as from getCasebyId; a miss returns null.
        HisCaseRunDAO caseRun = (HisCaseRunDAO) super.findUnique(hsql, namedParameterMap);
        CaseRunDAO casrun = null;
        if (null != caseRun) {
            casrun = new CaseRunDAO();
            casrun.copy(caseRun);
        }
        return casrun;
    }

    @Override
    public void deleteHistoryCasebyId(long caseId) throws BPMException {
        String hql = " delete from HistoryCaseRunDAO cr where cr.id = :id ";
        Map<String, Object> namedParameterMap = new HashMap<String, Object>();
        namedParameterMap.put("id", caseId);
        // Deletes by id with one HQL statement instead of loading the entity first.
        DBAgent.bulkUpdate(hql, namedParameterMap);
    }

    @Override
    public HistoryCaseRunDAO getHistoryCasebyId(long caseId) throws BPMException {
        HistoryCaseRunDAO caseRun = super.getHibernateTemplate().get(HistoryCaseRunDAO.class, caseId);
        if (null != caseRun)
            super.getHibernateTemplate().evict(caseRun);
        return caseRun;
    }

    @Override
    public BPMCase getHisHistoryCasebyId(long caseId) throws DatabaseException {
        String hql = "select cr from HisHistoryCaseRunDAO cr where cr.id=:id";
        Map<String, Object> namedParameterMap = new HashMap<String, Object>();
        namedParameterMap.put("id", caseId);
        // Same copy pattern as getHisCasebyId: a HisHistoryCaseRunDAO hit is copied into a new
        // HistoryCaseRunDAO and returned as a BPMCase, while a miss returns null.
        HisHistoryCaseRunDAO caseRun = (HisHistoryCaseRunDAO) super.findUnique(hql, namedParameterMap);
        HistoryCaseRunDAO hcase = null;
        if (null != caseRun) {
            hcase = new HistoryCaseRunDAO();
            hcase.copy(caseRun);
        }
        return hcase;
    }

    @Override
    public void save(BPMCase bpmcase) throws BPMException {
        // History cases are merged in place here; moving a case back to the running store is done
        // only by saveHistoryToRun.
        if (bpmcase instanceof HistoryCaseRunDAO) {
            HistoryCaseRunDAO caseRun = (HistoryCaseRunDAO) bpmcase;
            caseRun.setCaseContent(JSONUtil.toJSONString(caseRun.getCaseObject()));
            caseRun.setCaseObject2(null);
            super.getHibernateTemplate().merge(caseRun);
        } else {
            CaseRunDAO caseRun = (CaseRunDAO) bpmcase;
            // State 3 or 6 archives the case. A HistoryCaseRunDAO copy stamped with the current
            // time is saved first, then the running row is deleted. For example, a case in state 6
            // takes this branch, while state 4 goes to the plain update below.
            if (caseRun.getState() == 3 || caseRun.getState() == 6) {
                HistoryCaseRunDAO hcase = new HistoryCaseRunDAO();
                hcase.copy(caseRun);
                hcase.setUpdateDate(new Date(System.currentTimeMillis()));
                hcase.setCaseContent(JSONUtil.toJSONString(caseRun.getCaseObject()));
                hcase.setCaseObject2(null);
                super.save(hcase);
                super.delete(caseRun);
            } else {
                // Any other state updates the running row in place.
                caseRun.setCaseContent(JSONUtil.toJSONString(caseRun.getCaseObject()));
                caseRun.setCaseObject2(null);
                super.getHibernateTemplate().update(caseRun);
            }
        }
    }

    @Override
    public void saveHistoryToRun(BPMCase bpmcase) throws BPMException {
        // The cast is unconditional, so any BPMCase that is not a HistoryCaseRunDAO throws
        // ClassCastException here.
        HistoryCaseRunDAO hcaseRun = (HistoryCaseRunDAO) bpmcase;
        // The update date is stamped whatever the state, though only states 4 and 3 lead to a
        // write below.
        bpmcase.setUpdateDate(new Date(System.currentTimeMillis()));
        if ((hcaseRun.getState() == 4) || (hcaseRun.getState() == 3)) {
            // The history row is deleted before the running copy is saved. For other states the
            // case stays in history, unchanged in the database.
            super.delete(hcaseRun);
            CaseRunDAO caseRun = new CaseRunDAO();
            caseRun.copy(hcaseRun);
            caseRun.setCaseContent(JSONUtil.toJSONString(caseRun.getCaseObject()));
            caseRun.setCaseObject2(null);
            super.save(caseRun);
        }
    }

    @Override
    public void remove(BPMCase bpmcase) throws BPMException {
        // The update date is stamped on the object before it is deleted.
        bpmcase.setUpdateDate(new Date(System.currentTimeMillis()));
        super.delete(bpmcase);
    }

    @Override
    public List<CaseRunDAO> getCaseListByProcessIndex(String processIndex) {
        String hql = "select pc from CaseRunDAO pc where processIndex = :processIndex";
        Map<String, Object> namedParameterMap = new HashMap<String, Object>();
        namedParameterMap.put("processIndex", processIndex);
        // Unlike getCaseListByProcessId, the results are not evicted, so they stay attached to the
        // session and edits to them can be flushed.
        return super.find(hql, -1, -1, namedParameterMap, (List<Object>) null);
    }

    @Override
    public void saveHisCase(BPMCase bpmCase) throws BPMException {
        // Dispatches on runtime type. The two His types are serialized and saved directly, a
        // HistoryCaseRunDAO goes through addHistoryCase, and any other type is ignored without
        // error.
        if (bpmCase instanceof HisCaseRunDAO) {
            HisCaseRunDAO dao = (HisCaseRunDAO) bpmCase;
            dao.setCaseContent(JSONUtil.toJSONString(dao.getCaseObject()));
            dao.setCaseObject2(null);
            super.save(dao);
        } else if (bpmCase instanceof HisHistoryCaseRunDAO) {
            HisHistoryCaseRunDAO dao = (HisHistoryCaseRunDAO) bpmCase;
            dao.setCaseContent(JSONUtil.toJSONString(dao.getCaseObject()));
            dao.setCaseObject2(null);
            super.save(dao);
        } else {
            if (bpmCase instanceof HistoryCaseRunDAO) {
                addHistoryCase((HistoryCaseRunDAO) bpmCase);
            }
        }
    }

    @Override
    public long addHistoryCase(HistoryCaseRunDAO hcase) {
        // Mirrors addCase but uses save instead of merge, so hcase itself becomes persistent and
        // its id is read back from it.
        if (hcase == null)
            return 1L;
        hcase.setCaseContent(JSONUtil.toJSONString(hcase.getCaseObject()));
        hcase.setCaseObject2(null);
        super.save(hcase);
        return hcase.getId();
    }

    @Override
    public void deleteCase(long caseId) throws BPMException {
        super.delete(CaseRunDAO.class, caseId);
    }

    @Override
    public CaseRunDAO getCaseByProcessId(String processId) throws BPMException {
        String hql = "select pc from CaseRunDAO pc where processId = :processId";
        Map<String, Object> namedParameterMap = new HashMap<String, Object>();
        namedParameterMap.put("processId", processId);
        // findUnique expects at most one running case for the process id; null comes back when
        // there is none.
        CaseRunDAO caseRunDAO = (CaseRunDAO) super.findUnique(hql, namedParameterMap);
        if (null != caseRunDAO) {
            super.getHibernateTemplate().evict(caseRunDAO);
            return caseRunDAO;
        }
        return null;
    }

    @Override
    public HistoryCaseRunDAO getHistoryCaseByProcessId(String processId) throws BPMException {
        String hql = "select pc from HistoryCaseRunDAO pc where processId = :processId";
        Map<String, Object> namedParameterMap = new HashMap<String, Object>();
        namedParameterMap.put("processId", processId);
        HistoryCaseRunDAO caseHistoryDAO = (HistoryCaseRunDAO) super.findUnique(hql, namedParameterMap);
        if (null != caseHistoryDAO) {
            super.getHibernateTemplate().evict(caseHistoryDAO);
            return caseHistoryDAO;
        }
        return null;
    }

    @Override
    public void update(BPMCase theCase) throws BPMException {
        // flush writes the merged change at once, and clear then detaches every entity in the
        // session, not just this one. Objects loaded earlier must therefore be reloaded or merged
        // before further edits are saved.
        super.getHibernateTemplate().merge(theCase);
        super.getSession().flush();
        super.getSession().clear();
    }

    @Override
    public BPMCase getBpmCaseNoBlobbyId(long caseId) throws BPMException {
        // Uses the column projection, so caseContent is not read. The result is a plain BPMCase
        // built from those eleven columns, or null when no row has this id.
        String hql = SELECT_BPM_CASE_SQL + " where id = :id";
        Map<String, Object> namedParameterMap = new HashMap<String, Object>();
        namedParameterMap.put("id", caseId);
        List<Object[]> result = super.find(hql, namedParameterMap);
        List<BPMCase> bpmCases = convertResult2BPMCase(result);
        if (Strings.isNotEmpty(bpmCases)) {
            return bpmCases.get(0);
        }
        return null;
    }

    @Override
    public List<BPMCaseInfo> getBpmCaseInfoList(String processId, String processName, String caseName,
                                                String startUser, int state, int begin, int length) throws BPMException {
        List<BPMCaseInfo> list = new ArrayList<BPMCaseInfo>();
        // "where 1=1" lets each optional filter below start with "and", whichever filters are
        // present.
        StringBuilder hqlStr = new StringBuilder(SELECT_BPM_CASE_SQL).append(" where 1=1 ");
        Map<String, Object> namedParameterMap = new HashMap<String, Object>();
        // Null or empty string filters are skipped, and so is state 0 below. Calling with every
        // filter empty and state 0 therefore lists all running cases.
        if (processName != null && !"".equals(processName)) {
            hqlStr.append(" and caserun.processName =:processName");
            namedParameterMap.put("processName", processName);
        }
        if (processId != null && !"".equals(processId)) {
            hqlStr.append(" and caserun.processId =:processId");
            namedParameterMap.put("processId", processId);
        }
        if (caseName != null && !"".equals(caseName)) {
            hqlStr.append(" and caserun.caseName =:caseName");
            namedParameterMap.put("caseName", caseName);
        }
        if (startUser != null && !"".equals(startUser)) {
            hqlStr.append(" and caserun.startUser = :startUser");
            namedParameterMap.put("startUser", startUser);
        }
        if (state != 0) {
            hqlStr.append(" and caserun.state =:state");
            namedParameterMap.put("state", state);
        }
        // Newest start date first.
        hqlStr.append(" order by caserun.startDate2 desc ");

        List<Object[]> result = null;
        // Paging is used only when begin is at least 0 and length is positive; for example, begin
        // 0 with length 0 falls to the unpaged query.
        if (begin >= 0 && length > 0) {
            result = super.find(hqlStr.toString(), begin, length, namedParameterMap, (List<Object>) null);
        } else {
            result = super.find(hqlStr.toString(), -1, -1, namedParameterMap, (List<Object>) null);
        }

        List<BPMCase> caselist = convertResult2BPMCase(result);
        if (null != caselist) {
            for (BPMCase row : caselist) {
                BPMCaseInfo caseinfo = row.createCaseInfo();
                // Every returned entry gets all five query and control permissions set to true.
                caseinfo.setCanQueryState(true);
                caseinfo.setCanQueryRunlog(true);
                caseinfo.setCanCancel(true);
                caseinfo.setCanSuspend(true);
                caseinfo.setCanReplaceProcess(true);
                list.add(caseinfo);
            }
        }
        return list;
    }

    @Override
    public List<BPMCaseInfo> getHistoryBpmCaseInfoList(String processId, String processName, String caseName,
                                                       String startUser, int state, int begin, int length) throws BPMException {
        List<BPMCaseInfo> list = new ArrayList<BPMCaseInfo>();
        StringBuilder hqlStr = new StringBuilder(SELECT_HISTORY_BPM_CASE_SQL).append(" where 1=1 ");
        Map<String, Object> namedParameterMap = new HashMap<String, Object>();
        if (processName != null && !"".equals(processName)) {
            hqlStr.append(" and caserun.processName =:processName");
            namedParameterMap.put("processName", processName);
        }
        if (processId != null && !"".equals(processId)) {
            hqlStr.append(" and caserun.processId =:processId");
            namedParameterMap.put("processId", processId);
        }
        if (caseName != null && !"".equals(caseName)) {
            hqlStr.append(" and caserun.caseName =:caseName");
            namedParameterMap.put("caseName", caseName);
        }
        if (startUser != null && !"".equals(startUser)) {
            hqlStr.append(" and caserun.startUser = :startUser");
            namedParameterMap.put("startUser", startUser);
        }
        if (state != 0) {
            hqlStr.append(" and caserun.state =:state");
            namedParameterMap.put("state", state);
        }
        // History is ordered by last update instead of start date.
        hqlStr.append(" order by caserun.updateDate2 desc");
        List<Object[]> result = null;
        if (begin >= 0 && length > 0) {
            result = super.find(hqlStr.toString(), begin, length, namedParameterMap, (List<Object>) null);
        } else {
            result = super.find(hqlStr.toString(), -1, -1, namedParameterMap, (List<Object>) null);
        }

        List<BPMCase> caselist = convertResult2BPMCase(result);
        if (null != caselist) {
            for (BPMCase row : caselist) {
                BPMCaseInfo caseinfo = row.createCaseInfo();
                caseinfo.setCanQueryState(true);
                caseinfo.setCanQueryRunlog(true);
                caseinfo.setCanCancel(true);
                caseinfo.setCanSuspend(true);
                caseinfo.setCanReplaceProcess(true);
                list.add(caseinfo);

                super.getHibernateTemplate().evict(row);
            }
        }
        return list;
    }

    private List<BPMCase> convertResult2BPMCase(List<Object[]> result) {
        List<BPMCase> bpmCases = new ArrayList<BPMCase>();
        // An empty result gives an empty list, never null, so callers can iterate without a check.
        if (Strings.isEmpty(result)) {
            return bpmCases;
        }

        for (Object[] obj : result) {
            BPMCase bpmcase = new BPMCase();
            // Indexes follow the select list: 0 id, 1 name, 4 state, 5 subProcess, 8 processId, 9
            // startDate2 and 10 updateDate2. The casts require those columns to come back as Long,
            // String and Integer.
            bpmcase.setId((Long) obj[0]);
            bpmcase.setName((String) obj[1]);
            bpmcase.setStartUser((String) obj[2]);
            bpmcase.setLastPerformer((String) obj[3]);
            bpmcase.setState((Integer) obj[4]);
            bpmcase.setSubProcess((Integer) obj[5]);
            bpmcase.setProcessIndex((String) obj[6]);
            bpmcase.setProcessName((String) obj[7]);
            bpmcase.setProcessId((String) obj[8]);
            bpmcase.setStartDate2((Long) obj[9]);
            bpmcase.setUpdateDate2((Long) obj[10]);
            bpmCases.add(bpmcase);
        }
        return bpmCases;
    }

    @Override
    public void mergeCase(CaseRunDAO caseRun) throws BPMException {
        // Unlike update, no flush or clear follows, so the write happens when the session next
        // flushes.
        super.getHibernateTemplate().merge(caseRun);
    }
}
