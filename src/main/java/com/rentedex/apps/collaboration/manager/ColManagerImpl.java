package com.rentedex.apps.collaboration.manager;

import com.rentedex.apps.collaboration.po.ColSummary;
import com.rentedex.apps.collaboration.util.ColUtil;
import com.rentedex.apps.collaboration.vo.AttachmentVO;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.affair.manager.AffairManager;
import com.rentedex.ctp.common.content.affair.constants.StateEnum;
import com.rentedex.ctp.common.content.affair.constants.SubStateEnum;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.filemanager.manager.AttachmentManager;
import com.rentedex.ctp.common.po.affair.CtpAffair;
import com.rentedex.ctp.common.po.comment.CtpCommentAll;
import com.rentedex.ctp.common.po.filemanager.Attachment;
import com.rentedex.ctp.form.service.FormManager;
import com.rentedex.ctp.util.DBAgent;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.workflow.wapi.WorkflowApiManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.brirozo.bpm.engine.wapi.WorkflowBpmContext;

/**
 * Dealing with collaborations (bean "colManager"): reads of summaries and affairs, and what the mobile pages do to a
 * pending affair. A collaboration with a flow (processId) has its work item finished, kept pending or unlocked in the
 * workflow engine too.
 */
public class ColManagerImpl implements ColManager {

    private static AffairManager affairManager() {
        return (AffairManager) AppContext.getBean("affairManager");
    }

    private static WorkflowApiManager wapi() {
        return (WorkflowApiManager) AppContext.getBean("wapi");
    }

    @Override
    public CtpAffair getAffairById(Long affairId) throws BusinessException {
        return affairManager().get(affairId);
    }

    @Override
    public ColSummary getColSummaryById(Long summaryId) throws BusinessException {
        return summaryId == null ? null : DBAgent.get(ColSummary.class, summaryId);
    }

    @Override
    public ColSummary getSummaryById(Long summaryId) throws BusinessException {
        return getColSummaryById(summaryId);
    }

    @Override
    public String checkAffairValid(String affairId) throws BusinessException {
        CtpAffair affair = Strings.isBlank(affairId) ? null : affairManager().get(Long.valueOf(affairId));
        return ColUtil.isAfffairValid(affair, true) ? "" : ColUtil.getErrorMsgByAffair(affair);
    }

    /**
     * The attachments of the summary: those of the summary itself ("标题区", title area), those of an opinion
     * ("意见", left out when the opinion is hidden from the member) and those of the body ("正文").
     */
    @Override
    public List<AttachmentVO> getAttachmentListBySummaryId(Long summaryId, Long memberId) throws BusinessException {
        AttachmentManager attachmentManager = (AttachmentManager) AppContext.getBean("attachmentManager");
        List<AttachmentVO> list = new ArrayList<AttachmentVO>();
        for (Attachment att : attachmentManager.getByReference(summaryId)) {
            String fromType = "正文";
            if (summaryId.equals(att.getSubReference())) {
                fromType = "标题区";
            } else {
                CtpCommentAll comment = att.getSubReference() == null ? null : DBAgent.get(CtpCommentAll.class, att.getSubReference());
                if (comment != null) {
                    if (Boolean.TRUE.equals(comment.isHidden()) && !String.valueOf(memberId).equals(String.valueOf(comment.getCreateId()))
                            && (comment.getShowToId() == null || !comment.getShowToId().contains(String.valueOf(memberId)))) {
                        continue;
                    }
                    fromType = "意见";
                }
            }
            String extension = att.getExtension();
            String name = att.getFilename();
            AttachmentVO vo = new AttachmentVO();
            vo.setFileName(Strings.isBlank(extension) ? name : name.substring(0, name.length() - extension.length() - 1));
            vo.setFileType(extension);
            vo.setFileUrl(String.valueOf(att.getFileUrl()));
            vo.setFromType(fromType);
            vo.setUploadTime(att.getCreatedate());
            list.add(vo);
        }
        return list;
    }

    @Override
    public void transFinishWorkItem(ColSummary summary, CtpAffair affair) throws BusinessException {
        if (Strings.isNotBlank(summary.getProcessId())) {
            wapi().transFinishWorkItem(context(summary, affair));
        }
        Date now = new Date();
        affair.setState(StateEnum.col_done.getKey());
        affair.setSubState(SubStateEnum.col_normal.getKey());
        affair.setCompleteTime(now);
        affair.setUpdateDate(now);
        affairManager().updateAffair(affair);
    }

    @Override
    public void transDoZcdb(ColSummary summary, CtpAffair affair) throws BusinessException {
        if (Strings.isNotBlank(summary.getProcessId())) {
            wapi().temporaryPending(context(summary, affair));
        }
        affair.setSubState(SubStateEnum.col_pending_ZCDB.getKey());
        affair.setUpdateDate(new Date());
        affairManager().updateAffair(affair);
    }

    /** releases the flow lock and the form data lock that the member took before submitting */
    @Override
    public void colDelLock(ColSummary summary, CtpAffair affair) throws BusinessException {
        if (summary == null || affair == null) {
            return;
        }
        if (Strings.isNotBlank(summary.getProcessId())) {
            wapi().releaseWorkFlowProcessLock(summary.getProcessId(), String.valueOf(affair.getMemberId()));
        }
        if (summary.getFormRecordid() != null) {
            ((FormManager) AppContext.getBean("formManager")).unlockFormData(summary.getFormRecordid());
        }
    }

    private static WorkflowBpmContext context(ColSummary summary, CtpAffair affair) {
        WorkflowBpmContext context = new WorkflowBpmContext();
        context.setProcessId(summary.getProcessId());
        context.setCaseId(summary.getCaseId());
        context.setCurrentActivityId(affair.getActivityId() == null ? null : String.valueOf(affair.getActivityId()));
        context.setCurrentWorkitemId(affair.getSubObjectId());
        context.setAppName("collaboration");
        context.setStartUserId(String.valueOf(affair.getSenderId()));
        context.setCurrentUserId(String.valueOf(affair.getMemberId()));
        context.setBussinessId(String.valueOf(summary.getId()));
        return context;
    }
}
