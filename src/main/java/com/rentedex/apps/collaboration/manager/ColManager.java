package com.rentedex.apps.collaboration.manager;

import com.rentedex.apps.collaboration.po.ColSummary;
import com.rentedex.apps.collaboration.vo.AttachmentVO;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.po.affair.CtpAffair;
import java.util.List;

/**
 * Dealing with collaborations (bean "colManager").
 */
public interface ColManager {

    CtpAffair getAffairById(Long affairId) throws BusinessException;

    ColSummary getColSummaryById(Long summaryId) throws BusinessException;

    ColSummary getSummaryById(Long summaryId) throws BusinessException;

    /** why the affair can no longer be dealt with, or an empty text when it still can */
    String checkAffairValid(String affairId) throws BusinessException;

    /** the attachments of the collaboration that the member may see */
    List<AttachmentVO> getAttachmentListBySummaryId(Long summaryId, Long memberId) throws BusinessException;

    /** ends the member's work item: the affair is done and the flow goes on */
    void transFinishWorkItem(ColSummary summary, CtpAffair affair) throws BusinessException;

    /** keeps the affair pending with the opinion saved (暂存待办) */
    void transDoZcdb(ColSummary summary, CtpAffair affair) throws BusinessException;

    /** releases the lock the member holds on the collaboration */
    void colDelLock(ColSummary summary, CtpAffair affair) throws BusinessException;
}
