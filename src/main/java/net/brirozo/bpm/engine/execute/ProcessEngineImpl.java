package net.brirozo.bpm.engine.execute;

import com.rentedex.ctp.workflow.dao.IProcessRunningDao;
import com.rentedex.ctp.workflow.exception.BPMException;
import com.rentedex.ctp.workflow.manager.CaseManager;

import net.brirozo.bpm.definition.BPMProcess;
import net.brirozo.bpm.engine.wapi.ProcessEngine;

/**
 * 流程引擎的实现：case 经 CaseManager 读取，运行期流程定义经 IProcessRunningDao 读取。
 */
public class ProcessEngineImpl extends ProcessEngine {

    private CaseManager caseManager;

    private IProcessRunningDao processRunningDao;

    public void setCaseManager(CaseManager caseManager) {
        this.caseManager = caseManager;
    }

    public void setProcessRunningDao(IProcessRunningDao processRunningDao) {
        this.processRunningDao = processRunningDao;
    }

    /**
     * case（运行中的，没有时取已结束的），没有时为 null
     */
    public BPMCase getCase(Long caseId) throws BPMException {
        return caseManager.getCase(caseId);
    }

    /**
     * 运行期的流程定义，processIndex 为运行期流程的 id；version 不用于查找。
     */
    public BPMProcess getProcess(String processIndex, String version) throws BPMException {
        return processRunningDao.getProcess(processIndex);
    }
}
