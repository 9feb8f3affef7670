package com.rentedex.ctp.workflow.manager.impl;

import com.rentedex.ctp.workflow.dao.ICaseRunDao;
import com.rentedex.ctp.workflow.exception.BPMException;
import com.rentedex.ctp.workflow.manager.CaseManager;

import net.brirozo.bpm.engine.execute.BPMCase;

/**
 * CaseManager 的实现，读写经 ICaseRunDao。
 */
public class CaseManagerImpl implements CaseManager {

    private ICaseRunDao caseRunDao;

    public void setCaseRunDao(ICaseRunDao caseRunDao) {
        this.caseRunDao = caseRunDao;
    }

    @Override
    public BPMCase getCase(Long caseId) throws BPMException {
        if (caseId == null) {
            return null;
        }
        BPMCase c = caseRunDao.getCasebyId(caseId);
        return c != null ? c : caseRunDao.getHistoryCasebyId(caseId);
    }

    @Override
    public BPMCase getCase(long caseId, boolean isHistoryFlag) throws BPMException {
        return isHistoryFlag ? caseRunDao.getHisCasebyId(caseId) : getCase(Long.valueOf(caseId));
    }

    @Override
    public BPMCase getHisCase(long caseId, boolean isHistoryFlag) throws BPMException {
        if (isHistoryFlag) {
            try {
                return caseRunDao.getHisHistoryCasebyId(caseId);
            } catch (com.rentedex.ctp.workflow.exception.DatabaseException e) {
                throw new BPMException(e);
            }
        }
        return caseRunDao.getHistoryCasebyId(caseId);
    }

    @Override
    public void updateCaseOnly(BPMCase theCase) throws BPMException {
        caseRunDao.update(theCase);
    }

    @Override
    public BPMCase getCaseOrHistoryCaseByProcessId(String processId) throws BPMException {
        BPMCase c = caseRunDao.getCaseByProcessId(processId);
        return c != null ? c : caseRunDao.getHistoryCaseByProcessId(processId);
    }
}
