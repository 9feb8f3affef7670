package com.rentedex.ctp.workflow.manager.impl;

import com.rentedex.ctp.workflow.dao.IProcessRunningDao;
import com.rentedex.ctp.workflow.exception.BPMException;
import com.rentedex.ctp.workflow.manager.ProcessManager;
import com.rentedex.ctp.workflow.po.HisProcessInRunningDAO;
import com.rentedex.ctp.workflow.po.ProcessInRunningDAO;

import net.brirozo.bpm.definition.BPMProcess;

/**
 * ProcessManager 的实现，读经 IProcessRunningDao。
 */
public class ProcessManagerImpl implements ProcessManager {

    private IProcessRunningDao processRunningDao;

    public void setProcessRunningDao(IProcessRunningDao processRunningDao) {
        this.processRunningDao = processRunningDao;
    }

    @Override
    public ProcessInRunningDAO getProcessInRunningDAO(String processId) throws BPMException {
        return processRunningDao.getProcessInRunningDAO(processId);
    }

    @Override
    public ProcessInRunningDAO getProcessInRunningDAO(String processId, boolean isHistoryFlag) throws BPMException {
        return isHistoryFlag ? processRunningDao.getHisProcessInRunningDAO(processId) : processRunningDao.getProcessInRunningDAO(processId);
    }

    @Override
    public HisProcessInRunningDAO getHisProcessInRunningDAO(String processId, boolean isHistoryFlag) throws BPMException {
        return processRunningDao.getHisProcessInRunningDAO(processId);
    }

    @Override
    public int getProcessState(String processId, boolean isHistoryFlag) throws BPMException {
        if (isHistoryFlag) {
            HisProcessInRunningDAO p = processRunningDao.getHisProcessInRunningDAO(processId);
            return p == null ? -1 : p.getState();
        }
        return processRunningDao.getProcessRunningState(processId);
    }

    @Override
    public BPMProcess getRunningProcess(String processId) throws BPMException {
        return processRunningDao.getProcess(processId);
    }
}
