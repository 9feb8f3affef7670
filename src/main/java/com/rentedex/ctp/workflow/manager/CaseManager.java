package com.rentedex.ctp.workflow.manager;

import java.util.List;
import net.brirozo.bpm.engine.execute.BPMCase;

// generated-skeleton
public interface CaseManager {

    BPMCase getCase(Long arg0);

    Object getCase(long arg0, boolean arg1);

    void updateCaseOnly(BPMCase arg0);

    String[] getCaseLogXml(BPMCase arg0);

    List getProcessCaseList();

    Object getHisCase(long arg0, boolean arg1);

    Object getCaseOrHistoryCaseByProcessId(String arg0);

}
