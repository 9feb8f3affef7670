package com.rentedex.apps.collaboration.manager;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.affair.manager.AffairManager;
import com.rentedex.ctp.common.affair.quartz.WorkflowNodeOvertimeAppHandler;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.constants.ApplicationCategoryEnum;
import com.rentedex.ctp.common.content.affair.constants.StateEnum;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.po.affair.CtpAffair;
import com.rentedex.ctp.organization.bo.V3xOrgMember;
import com.rentedex.ctp.organization.manager.OrgManager;
import com.rentedex.ctp.workflow.wapi.WorkflowApiManager;

import net.brirozo.bpm.engine.wapi.WorkflowBpmContext;

/**
 * The collaboration's handler of a node's deadline (IsOvertopTimeJob, timed by the affair's deadline when its work item
 * is assigned, isAdvanceRemind 1; no reminder before it is timed): at the deadline a pending affair is overdue (cover
 * time); a node whose deadline type is 2 (skip at the deadline) has its member's work item finished, so the case goes
 * on.
 */
public class ColNodeOvertimeAppHandler extends WorkflowNodeOvertimeAppHandler {

    private static final int SKIP = 2;

    @Override
    public ApplicationCategoryEnum getAppEnum() throws BusinessException {
        return ApplicationCategoryEnum.collaboration;
    }

    @Override
    public void transOverTimeProcessing(Long affairId, Long isAdvanceRemind, String hasExecuteActivity) throws BusinessException {
        AffairManager affairManager = (AffairManager) AppContext.getBean("affairManager");
        CtpAffair affair = affairManager.get(affairId);
        if (isAdvanceRemind == null || isAdvanceRemind.longValue() != 1L || affair == null || affair.getState() == null
                || affair.getState().intValue() != StateEnum.col_pending.key() || Boolean.TRUE.equals(affair.isDelete())) {
            return;
        }
        affair.setCoverTime(Boolean.TRUE);
        affairManager.updateAffair(affair);
        if (affair.getDealTermType() != null && affair.getDealTermType().intValue() == SKIP && affair.getSubObjectId() != null) {
            WorkflowBpmContext ctx = new WorkflowBpmContext();
            ctx.setAppName(ApplicationCategoryEnum.collaboration.name());
            ctx.setCurrentWorkitemId(affair.getSubObjectId());
            ctx.setCaseId(affair.getCaseId());
            ctx.setProcessId(affair.getProcessId());
            ctx.setCurrentUserId(String.valueOf(affair.getMemberId()));
            // the job has no session: the member acts, as the job does when it records why a node can't be skipped
            V3xOrgMember member = ((OrgManager) AppContext.getBean("orgManager")).getMemberById(affair.getMemberId());
            User user = new User();
            user.setId(member.getId());
            user.setDepartmentId(member.getOrgDepartmentId());
            user.setLoginAccount(member.getOrgAccountId());
            user.setLoginName(member.getLoginName());
            user.setName(member.getName());
            AppContext.putThreadContext("SESSION_CONTEXT_USERINFO_KEY", user);
            try {
                ((WorkflowApiManager) AppContext.getBean("wapi")).finishWorkItem(ctx);
            } finally {
                AppContext.putThreadContext("SESSION_CONTEXT_USERINFO_KEY", null);
            }
        }
    }
}
