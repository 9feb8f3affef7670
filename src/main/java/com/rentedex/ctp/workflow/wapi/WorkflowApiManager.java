package com.rentedex.ctp.workflow.wapi;

import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.po.affair.CtpAffair;
import com.rentedex.ctp.organization.bo.V3xOrgMember;
import com.rentedex.ctp.workflow.bo.ProcessTemplateNodeSimpleBO;
import com.rentedex.ctp.workflow.po.ProcessTemplete;
import com.rentedex.ctp.workflow.po.SubProcessSetting;
import com.rentedex.ctp.workflow.vo.CPMatchResultVO;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import net.brirozo.bpm.definition.BPMAbstractNode;
import net.brirozo.bpm.definition.BPMActivity;
import net.brirozo.bpm.definition.BPMProcess;
import net.brirozo.bpm.engine.execute.BPMCase;
import net.brirozo.bpm.engine.wapi.WorkItem;
import net.brirozo.bpm.engine.wapi.WorkflowBpmContext;

// generated-skeleton
public interface WorkflowApiManager {

    Object getAllWorkflowBugCountByAccountId(Long arg0);

    WorkItem getWorkItemById(String arg0, Long arg1);

    ProcessTemplete selectProcessTemplateById(Long arg0);

    void updateProcessTemplate(ProcessTemplete arg0);

    String[] reliveProcess(String arg0, String arg1, String arg2);

    String[] beforeReliveProcess(String arg0, String arg1, String arg2);

    BPMProcess getBPMProcess(String arg0);

    BPMProcess getBPMProcess(String arg0, long arg1);

    void putWorkflowMatchLogMsgToCache(String arg0, String arg1, String arg2, String arg3, String arg4);

    void saveMatchProcessLog(int arg0, String arg1, String arg2, BPMActivity arg3, User arg4, String[] arg5);

    void removeAllWorkflowMatchLogCache(String arg0);

    List<V3xOrgMember> getMembersByRoleId(String arg0, Long arg1);

    List<ProcessTemplateNodeSimpleBO> getProcessTemplateNodeSimpleBOsByOrgIds(List<String> arg0);

    Object getProcessTemplateNodeSimpleBOsByIds(long arg0, long arg1, List<Long> arg2);

    List<BPMAbstractNode> getHumenNodeInOrderFromProcess(BPMProcess arg0);

    boolean isBlankNode(BPMAbstractNode arg0);

    Object replaceWorkflowXmlId(String arg0, Map<String,String> arg1);

    List<SubProcessSetting> getAllSubProcessSettingByNewflowTempleteId(String arg0);

    Object getTemplateProcess(Long arg0);

    Object deleteSuperNodeInProcess(String arg0);

    List<ProcessTemplete> selectProcessTemplateByIdList(List<Long> arg0);

    void saveImportedProcessTemplate(String arg0, List<ProcessTemplete> arg1);

    void saveSubProcessSetting(List<SubProcessSetting> arg0);

    SubProcessSetting getSubProcessSettingById(Long arg0);

    void updateSubProcessSetting(SubProcessSetting arg0);

    void deleteWorkflowTemplateByIds(List<Long> arg0);

    void deleteSubProcessSettingByTemplateIds(List<Long> arg0);

    boolean isSplit(BPMAbstractNode arg0);

    boolean isJoin(BPMAbstractNode arg0);

    WorkItem createWorkItemForException(long arg0, int arg1, Long arg2, String arg3, CtpAffair arg4, List<CtpAffair> arg5);

    String repairNodeDeleteState(String arg0, String arg1, String arg2);

    void updateProcess(String arg0, BPMProcess arg1);

    void updateItemFinsihedBatch(String arg0, String arg1, List<Long> arg2);

    CPMatchResultVO transBeforeInvokeWorkFlow(WorkflowBpmContext arg0, CPMatchResultVO arg1);

    void stopCase(WorkflowBpmContext arg0);

    Object transRunCaseFromTemplate(WorkflowBpmContext arg0);

    Object transRunCase(WorkflowBpmContext arg0);

    String[] transFinishWorkItem(WorkflowBpmContext arg0);

    WorkflowFormDataMapManager getWorkflowFormDataMapManager(String arg0);

    BPMCase getBPMCaseByProcessId(String arg0);

    List<WorkItem> findUnfinishWorkitem(long arg0);

    void saveProcess(BPMProcess arg0, BPMCase arg1);

    void saveCase(BPMCase arg0);

    void saveWorkitems(List<WorkItem> arg0);

    WorkFlowAppExtendManager getWorkFlowAppExtendManager(String arg0);

    String getWorkflowXMLForMobile(boolean arg0, String arg1, Object arg2);

    void getAllSubProcessSettingByTemplateId(List<Long> arg0);

    String selectWrokFlowXml(String arg0);

    String selectWrokFlowTemplateXml(String arg0);

    String selectWrokFlowTemplateXml(String arg0, boolean arg1);

    Object getRoleShowNameByName(String arg0, Object arg1);

    String[] lockWorkflowProcess(String arg0, String arg1, int arg2, String arg3);

    boolean transCheckBrachSelectedWorkFlow(WorkflowBpmContext arg0, String arg1, HashSet arg2, HashSet arg3, HashSet arg4, HashSet arg5);

    Object getNodeFormOperationName(Long arg0, String arg1);

    void deleteJunkDataOfWorkflowTemplates(Long arg0);

    Object updateWorkflowTemplate(String arg0, String arg1, String arg2, String arg3, String arg4, String arg5, Long arg6, long arg7, long arg8, String arg9);

    long insertWorkflowTemplate(String arg0, String arg1, String arg2, String arg3, String arg4, String arg5, Long arg6, long arg7, String arg8);

    void saveWorkflowTemplates(long arg0);

    void deleteWorkflowTemplate(Long arg0);

    void deleteWorkflowTemplate(long arg0, long arg1);

    Object validateTemplate(Long arg0, String arg1);

    boolean isHaveFormFieldNodeByAttrAndProcessXML(String arg0, String arg1);

    String[] stepBack(WorkflowBpmContext arg0);

    PopResult isPop(WorkflowBpmContext arg0);

    String[] finishWorkItem(WorkflowBpmContext arg0);

    String getWorkflowProcessEventValue(long arg0);

}
