package com.rentedex.ctp.workflow.manager;

import net.brirozo.bpm.engine.execute.BPMCaseInfo;
import java.util.List;
import com.rentedex.ctp.workflow.exception.BPMException;

import net.brirozo.bpm.engine.execute.BPMCase;

/**
 * 流程实例（case）的读取与保存。运行中的 case 与已结束的（历史）case 分表保存，
 * isHistoryFlag 为 true 时读转存的（his）库。
 */
public interface CaseManager {

    /**
     * 运行中的 case，没有时取已结束的；都没有时为 null。
     */
    BPMCase getCase(Long caseId) throws BPMException;

    /**
     * isHistoryFlag 为 true 时取转存库中运行表的 case，否则同 getCase(caseId)。
     */
    BPMCase getCase(long caseId, boolean isHistoryFlag) throws BPMException;

    /**
     * 已结束的 case；isHistoryFlag 为 true 时取转存库中的。
     */
    BPMCase getHisCase(long caseId, boolean isHistoryFlag) throws BPMException;

    /**
     * 只更新 case 本身
     */
    void updateCaseOnly(BPMCase theCase) throws BPMException;

    /**
     * 流程的 case：运行中的，没有时取已结束的。
     */
    BPMCase getCaseOrHistoryCaseByProcessId(String processId) throws BPMException;

    /**
     * case 的日志 XML 与回退（取消节点）的次数：[0] 日志 XML，[1] 次数；没有 case 时为空串与 "0"。
     */
    String[] getCaseLogXml(BPMCase theCase) throws BPMException;

    /**
     * 全部运行中的 case，最近发起的在前。
     */
    List<BPMCaseInfo> getProcessCaseList() throws BPMException;
}
