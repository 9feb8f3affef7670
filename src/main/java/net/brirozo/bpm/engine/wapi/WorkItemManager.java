package net.brirozo.bpm.engine.wapi;

import com.rentedex.ctp.workflow.po.HistoryWorkitemDAO;
import com.rentedex.ctp.workflow.po.WorkitemDAO;

// generated-skeleton
public interface WorkItemManager {

    Object getLastPerformerOfActivity(long arg0, String arg1);

    WorkItem getWorkItemOrHistory(Long arg0);

    void updateWorkItem(WorkitemDAO arg0);

    void updateHistoryWorkItem(HistoryWorkitemDAO arg0);

    String getCaseWorkItemLogXml(String arg0, boolean arg1);

}
