/*
 * Persistence contract for workflow cases, kept in a running store (CaseRunDAO) and a history
 * store (HistoryCaseRunDAO). BPMCase engine objects are the input for save, update and remove, and
 * for moving between stores. Lookups go by numeric case id or by process id or index. Most methods
 * declare BPMException. addHistoryCase declares none, and getHisHistoryCasebyId declares
 * DatabaseException instead.
 */
package com.rentedex.ctp.workflow.dao;

import com.rentedex.ctp.workflow.exception.BPMException;
import com.rentedex.ctp.workflow.exception.DatabaseException;
import com.rentedex.ctp.workflow.po.CaseRunDAO;
import com.rentedex.ctp.workflow.po.HistoryCaseRunDAO;

import java.util.List;

import net.brirozo.bpm.engine.execute.BPMCase;
import net.brirozo.bpm.engine.execute.BPMCaseInfo;

public interface ICaseRunDao {

	void deleteHistoryCasebyId(long caseId) throws BPMException;

	long addCase(CaseRunDAO caseRunDAO) throws BPMException;

	long addHistoryCase(HistoryCaseRunDAO historyCaseRunDAO);

	CaseRunDAO getCasebyId(long caseId) throws BPMException;

	HistoryCaseRunDAO getHistoryCasebyId(long caseId) throws BPMException;

	/**
	 * Returns the running-table type even though it is a history-named lookup.
	 */
	CaseRunDAO getHisCasebyId(long caseId) throws BPMException;

	BPMCase getHisHistoryCasebyId(long caseId) throws DatabaseException;

	void save(BPMCase bpmcase) throws BPMException;

	void saveHistoryToRun(BPMCase bpmCase) throws BPMException;

	void remove(BPMCase bpmcase) throws BPMException;

	List<CaseRunDAO> getCaseListByProcessId(String processId) throws BPMException;

	List<CaseRunDAO> getCaseListByProcessIndex(String processIndex) throws BPMException;

	void saveHisCase(BPMCase bpmCase) throws BPMException;

	void deleteCase(long caseId) throws BPMException;

	CaseRunDAO getCaseByProcessId(String processId) throws BPMException;

	HistoryCaseRunDAO getHistoryCaseByProcessId(String processId) throws BPMException;

	void update(BPMCase bpmcase) throws BPMException;

	public BPMCase getBpmCaseNoBlobbyId(long caseId) throws BPMException;

	/**
	 * begin and end bound the page. process_id, templateId, memberId and state are string filters.
	 */
	public List<BPMCaseInfo> getBpmCaseInfoList(String process_id, String templateId, String memberId, String state, int begin, int end, int avalidity) throws BPMException;

	/**
	 * Takes the same parameters as getBpmCaseInfoList.
	 */
	public List<BPMCaseInfo> getHistoryBpmCaseInfoList(String process_id, String templateId, String memberId, String state, int begin, int end, int avalidity) throws BPMException;

	void mergeCase(CaseRunDAO caseRun) throws BPMException;

}
