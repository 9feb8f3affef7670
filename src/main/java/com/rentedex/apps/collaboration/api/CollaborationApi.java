package com.rentedex.apps.collaboration.api;

import java.util.List;
import java.util.Map;

import com.rentedex.apps.collaboration.constants.ColConstant;
import com.rentedex.apps.collaboration.po.ColSummary;
import com.rentedex.apps.collaboration.vo.ColSummaryVO;
import com.rentedex.ctp.common.content.affair.constants.StateEnum;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.util.FlipInfo;

/**
 * What other modules read of the collaborations (bean "collaborationApi").
 */
public interface CollaborationApi {

    ColSummary getColSummary(Long summaryId) throws BusinessException;

    /**
     * Sends a collaboration from a template for the sender: the form record is its data
     * (formRecordId) and its body (contentId); parentSummaryId is the collaboration it comes from,
     * or null.
     */
    void transSendColl(ColConstant.SendType sendType, Long templateId, Long senderId, Long formRecordId,
            Long parentSummaryId, Long contentId) throws BusinessException;

    ColSummary getColSummaryByProcessId(String processId) throws BusinessException;

    List<ColSummary> findColSummarys(List<Long> summaryIds) throws BusinessException;

    /** the current member's collaboration affairs of a project (params: projectId, state) into the page */
    FlipInfo findAffairs4Project(FlipInfo flipInfo, Map<String, String> params) throws BusinessException;

    FlipInfo findPendingAffairs(FlipInfo flipInfo, Map<String, String> params) throws BusinessException;

    FlipInfo findDoneAffairs(FlipInfo flipInfo, Map<String, String> params) throws BusinessException;

    FlipInfo findSentAffairs(FlipInfo flipInfo, Map<String, String> params) throws BusinessException;

    /** how many of the member's collaboration affairs in that state come from the given templates */
    Integer getColCount(Long memberId, StateEnum state, List<Long> templeteIds) throws BusinessException;

    /** the collaborations from the given templates that the member tracks */
    List<ColSummaryVO> getTrackList4BizConfig(Long memberId, List<Long> templeteIds) throws BusinessException;

    /** reminds the members of a flow node to deal with it; returns the message to show */
    String hasten(String processId, String activityId, List<Long> memberIds, String superviseId, String content,
            boolean sendPhoneMessage) throws BusinessException;
}
