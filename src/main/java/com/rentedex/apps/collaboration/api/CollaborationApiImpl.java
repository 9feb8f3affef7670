package com.rentedex.apps.collaboration.api;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.rentedex.apps.collaboration.constants.ColConstant;
import com.rentedex.apps.collaboration.enums.CollaborationEnum;
import com.rentedex.apps.collaboration.enums.ColQueryCondition;
import com.rentedex.apps.collaboration.po.ColSummary;
import com.rentedex.apps.collaboration.vo.ColSummaryVO;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.constants.ApplicationCategoryEnum;
import com.rentedex.ctp.common.content.mainbody.MainbodyManager;
import com.rentedex.ctp.common.po.content.CtpContentAll;
import com.rentedex.ctp.common.content.affair.constants.StateEnum;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.po.affair.CtpAffair;
import com.rentedex.ctp.common.po.template.CtpTemplate;
import com.rentedex.ctp.common.template.manager.TemplateManager;
import com.rentedex.ctp.form.service.FormManager;
import com.rentedex.ctp.form.util.Enums;
import com.rentedex.ctp.common.usermessage.MessageContent;
import com.rentedex.ctp.common.usermessage.MessageReceiver;
import com.rentedex.ctp.common.usermessage.UserMessageManager;
import com.rentedex.ctp.util.DBAgent;
import com.rentedex.ctp.util.FlipInfo;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.UUIDLong;
import com.rentedex.ctp.util.XMLCoder;
import com.rentedex.ctp.workflow.wapi.WorkflowApiManager;

import net.brirozo.bpm.engine.wapi.WorkflowBpmContext;

/**
 * The collaborations other modules read and start (bean "collaborationApi"), over the
 * collaboration table col_summary and the affairs (CtpAffair, app = collaboration) of its members.
 * A collaboration sent from a template runs the template's flow (its members' affairs: colWorkflowEventListener);
 * the collaboration module's own pages are not part of this build.
 */
public class CollaborationApiImpl implements CollaborationApi {

    @Override
    public ColSummary getColSummary(Long summaryId) throws BusinessException {
        return summaryId == null ? null : DBAgent.get(ColSummary.class, summaryId);
    }

    @Override
    public ColSummary getColSummaryByProcessId(String processId) throws BusinessException {
        if (Strings.isBlank(processId)) {
            return null;
        }
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("processId", processId);
        List<ColSummary> list = DBAgent.find("from ColSummary where processId = :processId", params);
        return list.isEmpty() ? null : list.get(0);
    }

    @Override
    public List<ColSummary> findColSummarys(List<Long> summaryIds) throws BusinessException {
        if (summaryIds == null || summaryIds.isEmpty()) {
            return new ArrayList<ColSummary>();
        }
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("ids", summaryIds);
        return DBAgent.find("from ColSummary where id in (:ids)", params);
    }

    @Override
    public void transSendColl(ColConstant.SendType sendType, Long templateId, Long senderId, Long formRecordId,
            Long parentSummaryId, Long contentId) throws BusinessException {
        TemplateManager templateManager = (TemplateManager) AppContext.getBean("templateManager");
        CtpTemplate template = templateManager.getCtpTemplate(templateId);
        if (template == null) {
            throw new BusinessException("template " + templateId + " does not exist");
        }
        Date now = new Date();
        // the template keeps the settings of its collaborations (deadline, rights, ...) as the XML of a ColSummary
        Object settings = Strings.isBlank(template.getSummary()) ? null : XMLCoder.decoder(template.getSummary());
        ColSummary summary = settings instanceof ColSummary ? (ColSummary) settings : new ColSummary();
        summary.setId(UUIDLong.longUUID());
        if (Strings.isBlank(summary.getSubject())) {
            summary.setSubject(template.getSubject());
        }
        summary.setTempleteId(templateId);
        summary.setFormAppid(template.getFormAppId());
        if (summary.getFormAppid() == null && template.getBody() != null) {
            // a template the form bind made: its body is the form's (contentTemplateId)
            CtpContentAll body = ((MainbodyManager) AppContext.getBean("ctpMainbodyManager")).getContentById(template.getBody());
            summary.setFormAppid(body == null ? null : body.getContentTemplateId());
        }
        summary.setFormRecordid(formRecordId);
        // its case and process: set when the case of the template's flow starts (colWorkflowEventListener)
        summary.setProcessId(null);
        summary.setCaseId(null);
        summary.setBodyType(template.getBodyType());
        summary.setProjectId(template.getProjectId());
        summary.setStartMemberId(senderId);
        summary.setCreateDate(now);
        summary.setStartDate(now);
        summary.setState(CollaborationEnum.flowState.run.ordinal());
        summary.setVouch(CollaborationEnum.vouchState.defaultValue.ordinal());
        DBAgent.save(summary);
        WorkflowBpmContext ctx = new WorkflowBpmContext();
        ctx.setAppName(ApplicationCategoryEnum.collaboration.name());
        ctx.setStartUserId(String.valueOf(senderId));
        ctx.setCurrentUserId(ctx.getStartUserId());
        ctx.setCurrentActivityId("start");
        ctx.setCaseId(-1L);
        ctx.setProcessTemplateId(String.valueOf(template.getWorkflowId()));
        ctx.setBussinessId(String.valueOf(summary.getId()));
        ctx.setFormAppId(template.getFormAppId() == null ? null : String.valueOf(template.getFormAppId()));
        // the flow's form (its super nodes' control reads it as the form data)
        ctx.setFormData(summary.getFormAppid() == null ? null : String.valueOf(summary.getFormAppid()));
        ctx.setMastrid(formRecordId == null ? null : String.valueOf(formRecordId));
        ctx.setAppObject(summary);
        ((WorkflowApiManager) AppContext.getBean("wapi")).transRunCaseFromTemplate(ctx);
        if (formRecordId != null && summary.getFormAppid() != null) {
            try {
                // the form record of a collaboration sent is the flow's, not yet audited
                ((FormManager) AppContext.getBean("formManager")).updateDataState2DB(summary.getFormAppid(), formRecordId,
                        Enums.FormDataStateEnum.FLOW_UNAUDITED);
                // the send is the flow's entry of the form's triggers (the sender's affair names the record)
                com.rentedex.ctp.common.po.affair.CtpAffair sent = new com.rentedex.ctp.common.po.affair.CtpAffair();
                sent.setFormAppId(summary.getFormAppid());
                sent.setFormRecordid(formRecordId);
                sent.setMemberId(senderId);
                sent.setSubject(summary.getSubject());
                ((com.rentedex.ctp.form.modules.trigger.FormTriggerManager) AppContext.getBean("formTriggerManager")).doTrigger(sent,
                        com.rentedex.ctp.common.ModuleType.collaboration.getKey(), summary.getId(),
                        com.rentedex.ctp.form.bean.FormTriggerBean.TriggerConditionState.FlowSend);
            } catch (java.sql.SQLException e) {
                throw new BusinessException(e);
            }
        }
    }

    /** params: projectId, and state (a StateEnum key) to read only the affairs in that state */
    @Override
    public FlipInfo findAffairs4Project(FlipInfo flipInfo, Map<String, String> params) throws BusinessException {
        Map<String, Object> p = new HashMap<String, Object>();
        StringBuilder hql = new StringBuilder(affairsOfMember(p, null));
        hql.append(" and a.objectId in (select s.id from ColSummary s where s.projectId = :projectId)");
        p.put("projectId", Long.valueOf(params.get("projectId")));
        if (Strings.isNotBlank(params.get("state"))) {
            hql.append(" and a.state = :state");
            p.put("state", Integer.valueOf(params.get("state")));
        }
        hql.append(" order by a.receiveTime desc");
        DBAgent.find(hql.toString(), p, flipInfo);
        return flipInfo;
    }

    @Override
    public FlipInfo findPendingAffairs(FlipInfo flipInfo, Map<String, String> params) throws BusinessException {
        return findAffairs(flipInfo, params, StateEnum.col_pending);
    }

    @Override
    public FlipInfo findDoneAffairs(FlipInfo flipInfo, Map<String, String> params) throws BusinessException {
        return findAffairs(flipInfo, params, StateEnum.col_done);
    }

    @Override
    public FlipInfo findSentAffairs(FlipInfo flipInfo, Map<String, String> params) throws BusinessException {
        return findAffairs(flipInfo, params, StateEnum.col_sent);
    }

    @Override
    public Integer getColCount(Long memberId, StateEnum state, List<Long> templeteIds) throws BusinessException {
        if (templeteIds != null && templeteIds.isEmpty()) {
            return 0;
        }
        Map<String, Object> p = new HashMap<String, Object>();
        StringBuilder hql = new StringBuilder(affairsOfMember(p, memberId));
        hql.append(" and a.state = :state");
        p.put("state", state.getKey());
        if (templeteIds != null) {
            hql.append(" and a.templeteId in (:templeteIds)");
            p.put("templeteIds", templeteIds);
        }
        return DBAgent.count(hql.toString(), p);
    }

    @Override
    public List<ColSummaryVO> getTrackList4BizConfig(Long memberId, List<Long> templeteIds) throws BusinessException {
        if (templeteIds == null || templeteIds.isEmpty()) {
            return Collections.emptyList();
        }
        Map<String, Object> p = new HashMap<String, Object>();
        StringBuilder hql = new StringBuilder(affairsOfMember(p, memberId));
        hql.append(" and a.track = 1 and a.templeteId in (:templeteIds) order by a.createDate desc");
        p.put("templeteIds", templeteIds);
        List<CtpAffair> affairs = DBAgent.find(hql.toString(), p);
        List<ColSummaryVO> list = new ArrayList<ColSummaryVO>();
        for (CtpAffair affair : affairs) {
            ColSummary summary = getColSummary(affair.getObjectId());
            if (summary == null) {
                continue;
            }
            ColSummaryVO vo = new ColSummaryVO();
            vo.setAffair(affair);
            vo.setAffairId(affair.getId());
            vo.setSummary(summary);
            vo.setSummaryId(String.valueOf(summary.getId()));
            vo.setSubject(summary.getSubject());
            vo.setState(summary.getState());
            vo.setImportantLevel(summary.getImportantLevel());
            vo.setStartMemberId(summary.getStartMemberId());
            vo.setStartDate(summary.getStartDate());
            vo.setCreateDate(summary.getCreateDate());
            vo.setProcessId(summary.getProcessId());
            vo.setCaseId(summary.getCaseId() == null ? null : String.valueOf(summary.getCaseId()));
            list.add(vo);
        }
        return list;
    }

    /**
     * Sends the reminder to the members still on the node: a system message about the
     * collaboration of the flow, with the supervisor's words.
     */
    @Override
    public String hasten(String processId, String activityId, List<Long> memberIds, String superviseId, String content,
            boolean sendPhoneMessage) throws BusinessException {
        ColSummary summary = getColSummaryByProcessId(processId);
        if (summary == null || memberIds == null || memberIds.isEmpty()) {
            return "";
        }
        UserMessageManager userMessageManager = (UserMessageManager) AppContext.getBean("userMessageManager");
        userMessageManager.sendSystemMessage(MessageContent.get("col.hasten", summary.getSubject(), content),
                ApplicationCategoryEnum.collaboration, summary.getStartMemberId(),
                MessageReceiver.get(summary.getId(), memberIds, sendPhoneMessage));
        return "";
    }

    private FlipInfo findAffairs(FlipInfo flipInfo, Map<String, String> params, StateEnum state) {
        Map<String, Object> p = new HashMap<String, Object>();
        StringBuilder hql = new StringBuilder(affairsOfMember(p, null));
        hql.append(" and a.state = :state");
        p.put("state", state.getKey());
        String templeteIds = params == null ? null : params.get(ColQueryCondition.templeteIds.name());
        if (Strings.isNotBlank(templeteIds)) {
            List<Long> ids = new ArrayList<Long>();
            for (String id : templeteIds.split(",")) {
                if (Strings.isNotBlank(id)) {
                    ids.add(Long.valueOf(id.trim()));
                }
            }
            hql.append(" and a.templeteId in (:templeteIds)");
            p.put("templeteIds", ids);
        }
        hql.append(" order by a.receiveTime desc");
        DBAgent.find(hql.toString(), p, flipInfo);
        return flipInfo;
    }

    /** the collaboration affairs of the member (the current user when null) that are not deleted */
    private static String affairsOfMember(Map<String, Object> p, Long memberId) {
        p.put("memberId", memberId != null ? memberId : AppContext.currentUserId());
        p.put("app", ApplicationCategoryEnum.collaboration.getKey());
        return "from CtpAffair a where a.memberId = :memberId and a.app = :app and a.delete = false";
    }
}
