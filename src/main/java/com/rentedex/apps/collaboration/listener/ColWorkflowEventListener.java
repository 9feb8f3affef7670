package com.rentedex.apps.collaboration.listener;

import com.rentedex.apps.collaboration.enums.CollaborationEnum;
import com.rentedex.apps.collaboration.po.ColSummary;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.affair.manager.AffairManager;
import com.rentedex.ctp.common.constants.ApplicationCategoryEnum;
import com.rentedex.ctp.common.content.affair.constants.StateEnum;
import com.rentedex.ctp.common.content.affair.constants.SubStateEnum;
import com.rentedex.ctp.common.content.affair.constants.TrackEnum;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.po.affair.CtpAffair;
import com.rentedex.ctp.common.po.template.CtpTemplate;
import com.rentedex.ctp.common.quartz.QuartzHolder;
import com.rentedex.ctp.common.template.manager.TemplateManager;
import com.rentedex.ctp.common.ModuleType;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormTriggerBean;
import com.rentedex.ctp.form.modules.engin.base.formData.FormDataDAO;
import com.rentedex.ctp.form.modules.trigger.FormTriggerManager;
import com.rentedex.ctp.form.service.FormCacheManager;
import com.rentedex.ctp.form.util.Enums;
import com.rentedex.ctp.util.DBAgent;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.workflow.event.AbstractEventListener;
import com.rentedex.ctp.workflow.event.EventDataContext;
import com.rentedex.ctp.organization.bo.V3xOrgMember;
import com.rentedex.ctp.organization.manager.OrgManager;
import com.rentedex.ctp.workflow.manager.CaseManager;
import com.rentedex.ctp.workflow.manager.SubProcessManager;
import com.rentedex.ctp.workflow.po.SubProcessRunning;
import com.rentedex.ctp.workflow.wapi.RunCaseResult;
import com.rentedex.ctp.workflow.wapi.WorkflowApiManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.brirozo.bpm.engine.execute.BPMCase;
import net.brirozo.bpm.engine.wapi.WorkItem;
import net.brirozo.bpm.engine.wapi.WorkflowBpmContext;

/**
 * The collaboration module's workflow listener (module "collaboration": RunEvent hands it the events of the cases
 * of that app): the members' affairs (ctp_affair) of the cases' work items. A case's collaboration (col_summary, the
 * affairs' object) is the one whose case or process it is; a case that no collaboration sent (the designer's send,
 * the REST start of a template) gets one at its first work items, named after its template or else its process, with
 * the sender's sent affair. Each work item assigned gives its member a pending affair (an item handed to another
 * member moves its affair to him); a finished item's affair is done, a cancelled one's deleted, one taken back or
 * stepped back to is pending again (reopened by the case's revival: the collaboration runs again). A finished case finishes its affairs and collaboration; a stopped one ends its
 * pending affairs as stopped; a repealed one deletes its members' affairs and gives the sender his collaboration back
 * to send. A sub-process of a finished node is sent as a new flow of its child template.
 */
public class ColWorkflowEventListener extends AbstractEventListener {

    private static final int APP = ApplicationCategoryEnum.collaboration.key();

    private static AffairManager affairManager() {
        return (AffairManager) AppContext.getBean("affairManager");
    }

    @Override
    public String getModuleName() {
        return ApplicationCategoryEnum.collaboration.name();
    }

    /** the collaboration of the case: the one the context names, else the one of its case, else a new one */
    private static ColSummary summary(EventDataContext context, boolean make) throws BusinessException {
        if (context.getAppObject() instanceof ColSummary) {
            ColSummary sent = (ColSummary) context.getAppObject();
            if (sent.getCaseId() == null) {
                // a collaboration being sent (CollaborationApi.transSendColl): its case starts now
                sent.setProcessId(context.getProcessId());
                sent.setCaseId(context.getCaseId());
                DBAgent.update(sent);
                affairManager().save(sentAffair(sent));
            }
            return sent;
        }
        List<?> found = DBAgent.find("from ColSummary where caseId = :c", Collections.singletonMap("c", (Object) Long.valueOf(context.getCaseId())));
        if (!found.isEmpty() || !make) {
            return found.isEmpty() ? null : (ColSummary) found.get(0);
        }
        ColSummary summary = new ColSummary();
        summary.setIdIfNew();
        CtpTemplate template = Strings.isBlank(context.getProcessTemplateId()) ? null
                : ((TemplateManager) AppContext.getBean("templateManager")).getCtpTemplateByWorkFlowId(Long.valueOf(context.getProcessTemplateId()));
        BPMCase theCase = ((CaseManager) AppContext.getBean("caseManager")).getCase(Long.valueOf(context.getCaseId()));
        summary.setSubject(template != null ? template.getSubject() : theCase != null ? theCase.getName() : context.getProcessId());
        summary.setTempleteId(template == null ? null : template.getId());
        summary.setProcessId(context.getProcessId());
        summary.setCaseId(context.getCaseId());
        summary.setStartMemberId(Long.valueOf(context.getStartUserId()));
        summary.setState(CollaborationEnum.flowState.run.ordinal());
        summary.setImportantLevel(1);
        summary.setCreateDate(new Date());
        summary.setStartDate(summary.getCreateDate());
        DBAgent.save(summary);
        affairManager().save(sentAffair(summary));
        return summary;
    }

    /** the sender's sent affair of the collaboration */
    private static CtpAffair sentAffair(ColSummary summary) {
        CtpAffair sent = affair(summary, summary.getStartMemberId(), StateEnum.col_sent);
        sent.setSubState(SubStateEnum.col_normal.key());
        return sent;
    }

    private static CtpAffair affair(ColSummary summary, Long memberId, StateEnum state) {
        CtpAffair affair = new CtpAffair();
        affair.setIdIfNew();
        affair.setApp(APP);
        affair.setObjectId(summary.getId());
        affair.setSubject(summary.getSubject());
        affair.setMemberId(memberId);
        affair.setSenderId(summary.getStartMemberId());
        affair.setTempleteId(summary.getTempleteId());
        affair.setProcessId(summary.getProcessId());
        affair.setCaseId(summary.getCaseId());
        affair.setFormAppId(summary.getFormAppid());
        affair.setFormRecordid(summary.getFormRecordid());
        affair.setImportantLevel(summary.getImportantLevel());
        affair.setState(state.key());
        affair.setDelete(false);
        affair.setFinish(false);
        affair.setTrack(TrackEnum.no.ordinal());
        affair.setCreateDate(new Date());
        affair.setReceiveTime(affair.getCreateDate());
        affair.setUpdateDate(affair.getCreateDate());
        return affair;
    }

    private static List<WorkItem> items(EventDataContext context) {
        List<WorkItem> items = new ArrayList<WorkItem>();
        if (context.getWorkitemLists() != null && !context.getWorkitemLists().isEmpty()) {
            items.addAll(context.getWorkitemLists());
        } else if (context.getWorkItem() != null) {
            items.add(context.getWorkItem());
        }
        return items;
    }

    /** the affair of the work item of the event, in the state given (null: unchanged), saved */
    private static boolean change(EventDataContext context, StateEnum state, SubStateEnum subState, Boolean delete) {
        try {
            for (WorkItem item : items(context)) {
                CtpAffair affair = affairManager().getAffairBySubObjectId(item.getId());
                if (affair == null) {
                    continue;
                }
                if (state != null) {
                    affair.setState(state.key());
                    affair.setCompleteTime(state == StateEnum.col_done ? new Date() : null);
                }
                if (subState != null) {
                    affair.setSubState(subState.key());
                }
                if (delete != null) {
                    affair.setDelete(delete);
                }
                affair.setUpdateDate(new Date());
                affairManager().updateAffair(affair);
            }
            return true;
        } catch (BusinessException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public boolean onWorkitemAssigned(EventDataContext context) {
        try {
            ColSummary summary = summary(context, true);
            for (WorkItem item : items(context)) {
                CtpAffair affair = affairManager().getAffairBySubObjectId(item.getId());
                boolean isNew = affair == null;
                if (isNew) {
                    affair = affair(summary, null, StateEnum.col_pending);
                    affair.setSubObjectId(item.getId());
                    affair.setNodePolicy(context.getPolicyId());
                    affair.setNodeName(context.getNodeName());
                    if (item.getActivityId() != null && item.getActivityId().matches("-?\\d+")) {
                        affair.setActivityId(Long.valueOf(item.getActivityId()));
                    }
                }
                affair.setMemberId(Long.valueOf(item.getPerformer()));
                affair.setState(StateEnum.col_pending.key());
                affair.setSubState(SubStateEnum.col_pending_unRead.key());
                affair.setDelete(false);
                if (isNew) {
                    affairManager().save(affair);
                    deadline(affair, context);
                } else {
                    affairManager().updateAffair(affair);
                }
            }
            return true;
        } catch (BusinessException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A node with a deadline (its policy's dealTerm, in minutes; the other forms, from a form field or in work days, are
     * not counted here) gives the affair its deadline, and the node's overtime job (affairIsOvertopTimeJob, the
     * collaboration's WorkflowNodeOvertimeAppHandler) is timed for it.
     */
    private static void deadline(CtpAffair affair, EventDataContext context) throws BusinessException {
        String term = context.getDealTerm();
        if (term == null || !term.matches("\\d+") || Long.parseLong(term) == 0) {
            return;
        }
        affair.setDeadlineDate(Long.valueOf(term));
        affair.setExpectedProcessTime(new Date(affair.getReceiveTime().getTime() + Long.parseLong(term) * 60000L));
        if (context.getDealTermType() != null && context.getDealTermType().matches("\\d+")) {
            affair.setDealTermType(Integer.valueOf(context.getDealTermType()));
        }
        if (context.getDealTermUserId() != null && context.getDealTermUserId().matches("-?\\d+")) {
            affair.setDealTermUserid(Long.valueOf(context.getDealTermUserId()));
        }
        affairManager().updateAffair(affair);
        Map<String, String> data = new HashMap<String, String>();
        data.put("affairId", String.valueOf(affair.getId()));
        data.put("isAdvanceRemind", "1");
        try {
            QuartzHolder.newQuartzJob("DeadLine" + affair.getId(), affair.getExpectedProcessTime(), "affairIsOvertopTimeJob", data);
        } catch (Exception e) {
            throw new BusinessException(e.getMessage(), e);
        }
    }

    @Override
    public boolean onWorkitemFinished(EventDataContext context) {
        return change(context, StateEnum.col_done, SubStateEnum.col_normal, null);
    }

    @Override
    public boolean onWorkitemCanceled(EventDataContext context) {
        return change(context, null, null, Boolean.TRUE);
    }

    @Override
    public boolean onWorkitemTakeBack(EventDataContext context) {
        return change(context, StateEnum.col_pending, SubStateEnum.col_pending_takeBack, Boolean.FALSE);
    }

    /** stepped back to, or reopened by the case's revival: then its finished collaboration and affairs run again */
    @Override
    public boolean onWorkitemDoneToReady(EventDataContext context) {
        try {
            ColSummary summary = summary(context, false);
            if (summary != null && summary.getState() != null && summary.getState().intValue() == CollaborationEnum.flowState.finish.ordinal()) {
                summary.setState(CollaborationEnum.flowState.run.ordinal());
                summary.setFinishDate(null);
                DBAgent.update(summary);
                for (CtpAffair affair : affairManager().getAffairsByAppAndObjectId(ApplicationCategoryEnum.collaboration, summary.getId())) {
                    affair.setFinish(false);
                    affairManager().updateAffair(affair);
                }
            }
        } catch (BusinessException e) {
            throw new IllegalStateException(e);
        }
        return change(context, StateEnum.col_pending, SubStateEnum.col_pending_unRead, Boolean.FALSE);
    }

    /** the case finished (finished: true), stopped or repealed: its collaboration and affairs */
    private static boolean ended(EventDataContext context, CollaborationEnum.flowState flow) {
        try {
            ColSummary summary = summary(context, false);
            if (summary == null) {
                return true;
            }
            summary.setState(flow.ordinal());
            summary.setFinishDate(flow == CollaborationEnum.flowState.cancel ? null : new Date());
            DBAgent.update(summary);
            FormBean form = summary.getFormRecordid() == null || flow == CollaborationEnum.flowState.cancel ? null
                    : ((FormCacheManager) AppContext.getBean("formCacheManager")).getForm(summary.getFormAppid());
            if (form != null) {
                // the flow of its form record ended, or stopped
                ((FormDataDAO) AppContext.getBean("formDataDAO")).updateData(summary.getFormRecordid(), form.getMasterTableBean().getTableName(),
                        Enums.MasterTableField.finishedflag.getKey(), (flow == CollaborationEnum.flowState.finish ? Enums.FromDataFinishedFlagEnum.END_YES
                                : Enums.FromDataFinishedFlagEnum.STOP).getKey());
                if (flow == CollaborationEnum.flowState.finish) {
                    // the flow's end is the entry of the form's triggers set to run at it (the sender's affair names the record)
                    ((FormTriggerManager) AppContext.getBean("formTriggerManager")).doTrigger(affairManager().getSenderAffair(summary.getId()),
                            ModuleType.collaboration.getKey(), summary.getId(), FormTriggerBean.TriggerConditionState.FlowState_Finished);
                }
            }
            for (CtpAffair affair : affairManager().getAffairsByAppAndObjectId(ApplicationCategoryEnum.collaboration, summary.getId())) {
                if (flow == CollaborationEnum.flowState.cancel) {
                    if (affair.getSubObjectId() != null) {
                        affairManager().deletePhysicalById(affair.getId());
                        continue;
                    }
                    affair.setState(StateEnum.col_waitSend.key());
                    affair.setSubState(SubStateEnum.col_waitSend_cancel.key());
                } else {
                    if (affair.getState() != null && affair.getState().intValue() == StateEnum.col_pending.key()) {
                        affair.setState(StateEnum.col_done.key());
                        affair.setSubState(SubStateEnum.col_done_stepStop.key());
                        affair.setCompleteTime(new Date());
                    }
                    affair.setFinish(true);
                }
                affair.setUpdateDate(new Date());
                affairManager().updateAffair(affair);
            }
            return true;
        } catch (BusinessException | java.sql.SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A sub-process of a finished node (the running row the case runner recorded): its new flow is sent from the child
     * template, as the REST start sends a template's, by the sender its setting names (CurrentNode...: the member who
     * finished the node; Member|id: that member; else the main case's sender), and its case is reported back to the row.
     */
    @Override
    public boolean onSubProcessStarted(EventDataContext context) {
        try {
            SubProcessRunning sub = ((SubProcessManager) AppContext.getBean("subProcessManager")).getSubProcessRunningById(context.getSubProcessRunningId());
            String named = sub.getSubProcessSender() == null ? "" : sub.getSubProcessSender();
            String sender = named.startsWith("Member|") ? named.substring("Member|".length())
                    : named.startsWith("CurrentNode") && Strings.isNotBlank(context.getCurrentUserId()) ? context.getCurrentUserId() : context.getStartUserId();
            V3xOrgMember member = ((OrgManager) AppContext.getBean("orgManager")).getMemberById(Long.valueOf(sender));
            WorkflowBpmContext ctx = new WorkflowBpmContext();
            ctx.setAppName(getModuleName());
            ctx.setStartUserId(sender);
            ctx.setStartUserName(member.getName());
            ctx.setStartAccountId(String.valueOf(member.getOrgAccountId()));
            ctx.setCurrentUserId(sender);
            ctx.setCurrentUserName(member.getName());
            ctx.setCurrentAccountId(ctx.getStartAccountId());
            ctx.setBussinessId("-1");
            ctx.setCurrentActivityId("start");
            ctx.setCaseId(-1L);
            ctx.setProcessTemplateId(String.valueOf(sub.getSubProcessTempleteId()));
            WorkflowApiManager wapi = (WorkflowApiManager) AppContext.getBean("wapi");
            RunCaseResult run = wapi.transRunCaseFromTemplate(ctx);
            wapi.updateSubProcessRunning(sub.getId(), run.getProcessId(), Long.parseLong(run.getCaseId()), sender, member.getName());
            return true;
        } catch (BusinessException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public boolean onProcessFinished(EventDataContext context) {
        return ended(context, CollaborationEnum.flowState.finish);
    }

    @Override
    public boolean onProcessStopped(EventDataContext context) {
        return ended(context, CollaborationEnum.flowState.terminate);
    }

    @Override
    public boolean onProcessCanceled(EventDataContext context) {
        return ended(context, CollaborationEnum.flowState.cancel);
    }
}
