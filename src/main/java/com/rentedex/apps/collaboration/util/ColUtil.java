package com.rentedex.apps.collaboration.util;

import com.rentedex.apps.agent.bo.MemberAgentBean;
import com.rentedex.apps.collaboration.po.ColSummary;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.ModuleType;
import com.rentedex.ctp.common.content.affair.constants.StateEnum;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.filemanager.manager.AttachmentManager;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.po.affair.CtpAffair;
import com.rentedex.ctp.organization.dao.OrgHelper;
import com.rentedex.ctp.util.Strings;

/**
 * Helpers of the collaborations.
 */
public class ColUtil {

    /**
     * Whether the affair can still be seen and dealt with: it exists, is not deleted, and was not
     * revoked, taken back or stepped back; with onlyPending it must also be pending.
     */
    public static boolean isAfffairValid(CtpAffair affair, boolean onlyPending) {
        if (affair == null || Boolean.TRUE.equals(affair.isDelete()) || affair.getState() == null) {
            return false;
        }
        int state = affair.getState().intValue();
        if (state == StateEnum.col_cancel.getKey() || state == StateEnum.col_stepBack.getKey()
                || state == StateEnum.col_takeBack.getKey()) {
            return false;
        }
        return !onlyPending || state == StateEnum.col_pending.getKey();
    }

    /** why the affair can no longer be dealt with */
    public static String getErrorMsgByAffair(CtpAffair affair) {
        if (affair == null || Boolean.TRUE.equals(affair.isDelete()) || affair.getState() == null) {
            return ResourceUtil.getString("m1.collaboration.not_exist", "");
        }
        int state = affair.getState().intValue();
        if (state == StateEnum.col_cancel.getKey()) {
            return ResourceUtil.getString("m1.collaboration.revoke", affair.getSubject());
        }
        if (state == StateEnum.col_stepBack.getKey() || state == StateEnum.col_takeBack.getKey()) {
            return ResourceUtil.getString("m1.collaboration.roll_back", affair.getSubject());
        }
        if (state != StateEnum.col_pending.getKey()) {
            return ResourceUtil.getString("m1.collaboration.not_exist", affair.getSubject());
        }
        return "";
    }

    /**
     * When the owner of the affair deals with it himself while an agent setting for the
     * application is in force, the text telling him that his agent deals with it; else "".
     */
    public static String ajaxCheckAgent(Long memberId, String subject, ModuleType moduleType) throws BusinessException {
        if (memberId == null || !memberId.equals(AppContext.currentUserId())) {
            return "";
        }
        Long agentId = MemberAgentBean.getInstance().getAgentMemberId(moduleType.getKey(), memberId);
        if (agentId == null) {
            return "";
        }
        return ResourceUtil.getString("collaboration.agent.dealByAgent", subject, OrgHelper.showMemberName(agentId));
    }

    /** whether the collaboration has attachments */
    public static boolean isHasAttachments(ColSummary summary) {
        if (summary == null || summary.getId() == null) {
            return false;
        }
        AttachmentManager attachmentManager = (AttachmentManager) AppContext.getBean("attachmentManager");
        return attachmentManager != null && Strings.isNotEmpty(attachmentManager.getByReference(summary.getId()));
    }
}
