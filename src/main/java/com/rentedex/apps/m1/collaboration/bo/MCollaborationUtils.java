package com.rentedex.apps.m1.collaboration.bo;

import com.rentedex.apps.collaboration.manager.ColManager;
import com.rentedex.apps.collaboration.po.ColSummary;
import com.rentedex.apps.collaboration.vo.ColSummaryVO;
import com.rentedex.apps.m1.common.bo.content.MContentUtils;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.po.affair.CtpAffair;

/**
 * Collaboration helpers of the mobile client (M1).
 */
public class MCollaborationUtils {

    /**
     * The collaboration of an affair for the mobile client: the affair, its summary and flow ids,
     * or an error text when the affair or the summary is gone. Null when the affair id is unknown.
     */
    public static ColSummaryVO getColSummaryVO(int from, long affairId, ColManager colManager, Long summaryId)
            throws BusinessException {
        CtpAffair affair = colManager.getAffairById(affairId);
        if (affair == null) {
            return null;
        }
        ColSummaryVO vo = new ColSummaryVO();
        vo.setAffairId(affairId);
        vo.setAffair(affair);
        vo.setCurrentUser(AppContext.getCurrentUser());
        vo.setOpenFrom(MContentUtils.getFromStr(from));
        ColSummary summary = colManager.getColSummaryById(summaryId != null ? summaryId : affair.getObjectId());
        if (summary == null) {
            vo.setErrorMsg(ResourceUtil.getString("m1.collaboration.not_exist", affair.getSubject()));
            return vo;
        }
        vo.setSummary(summary);
        vo.setSummaryId(String.valueOf(summary.getId()));
        vo.setSubject(summary.getSubject());
        vo.setProcessId(summary.getProcessId());
        vo.setCaseId(summary.getCaseId() == null ? null : String.valueOf(summary.getCaseId()));
        return vo;
    }
}
