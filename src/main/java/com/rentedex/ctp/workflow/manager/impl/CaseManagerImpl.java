package com.rentedex.ctp.workflow.manager.impl;

import com.rentedex.ctp.workflow.xml.StringXMLElement;
import net.brirozo.bpm.engine.wapi.CaseLog;
import net.brirozo.bpm.engine.execute.BPMCaseInfo;
import java.util.List;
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

    /** case 日志里取消节点（回退）的动作 */
    private static final int ACTION_CANCEL = 3;

    @Override
    public String[] getCaseLogXml(BPMCase theCase) throws BPMException {
        if (theCase == null) {
            return new String[] { "", "0" };
        }
        int stepBackCount = 0;
        StringXMLElement root = new StringXMLElement("caseLog");
        List<?> logs = theCase.getCaseLogList();
        if (logs != null) {
            for (Object o : logs) {
                CaseLog log = (CaseLog) o;
                StringXMLElement e = root.addElement("log");
                e.addAttribute("action", log.getAction());
                e.addAttribute("nodeId", log.getNodeId() == null ? "" : log.getNodeId());
                e.addAttribute("nodeName", log.getNodeName() == null ? "" : log.getNodeName());
                e.addAttribute("datetime", log.getDatetime() == null ? 0L : log.getDatetime().getTime());
                e.addAttribute("note", log.getNote() == null ? "" : log.getNote());
                if (log.getAction() == ACTION_CANCEL) {
                    stepBackCount++;
                }
            }
        }
        return new String[] { root.toString(), String.valueOf(stepBackCount) };
    }

    @Override
    public List<BPMCaseInfo> getProcessCaseList() throws BPMException {
        return caseRunDao.getBpmCaseInfoList(null, null, null, null, 0, -1, -1);
    }
}
