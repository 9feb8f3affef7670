/*
 * Declares persistence for approval record entries that belong to a template approval id: bulk
 * save, physical deletion by approval id and delete flag, paged lookup, and single-record read and
 * update.
 */
package com.rentedex.ctp.common.template.dao;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.template.po.ApproveRecordsPO;
import com.rentedex.ctp.util.FlipInfo;

import java.util.List;

public interface TemplateApproveRecordsDao {
    public List saveTemplateApproveList(List<ApproveRecordsPO> lists) throws BusinessException;

    public void deleteARPhysicallyByTempApproveIdAndDel(Long templateApproveID, int isdeal) throws BusinessException;

    public List<ApproveRecordsPO> getListByApproveId(Long templateApproveID, FlipInfo fi) throws BusinessException;

    public ApproveRecordsPO getById(Long id) throws BusinessException;

    public void modifyApproveRecordsPO(ApproveRecordsPO approveRecordsPO) throws BusinessException;
}
