package com.rentedex.ctp.workflow.manager;

import com.rentedex.ctp.workflow.exception.BPMException;
import com.rentedex.ctp.workflow.po.HisProcessInRunningDAO;
import com.rentedex.ctp.workflow.po.ProcessInRunningDAO;

import net.brirozo.bpm.definition.BPMProcess;

/**
 * 运行期流程定义的读取；isHistoryFlag 为 true 时读转存的（his）库。
 */
public interface ProcessManager {

    ProcessInRunningDAO getProcessInRunningDAO(String processId) throws BPMException;

    ProcessInRunningDAO getProcessInRunningDAO(String processId, boolean isHistoryFlag) throws BPMException;

    HisProcessInRunningDAO getHisProcessInRunningDAO(String processId, boolean isHistoryFlag) throws BPMException;

    /**
     * 流程状态（ProcessStateEnum.processState 的序号）
     */
    int getProcessState(String processId, boolean isHistoryFlag) throws BPMException;

    /**
     * 运行期的流程定义
     */
    BPMProcess getRunningProcess(String processId) throws BPMException;
}
