/*
 * Persistence contract for report admin records. It covers a paged filtered search, saving,
 * lookups that each return a list, bulk deletion by ids, the highest admin number, and clearing
 * the member link of a departing person. Because lookups return lists, callers must handle zero or
 * several matches for a login name, member id or workspace.
 */
package com.rentedex.ctp.seeyonreport.dao;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.seeyonreport.po.ReportAdmin;
import com.rentedex.ctp.util.FlipInfo;

import java.util.List;
import java.util.Map;

public interface RentedexReportAdminDao {

    public FlipInfo getReportAdmin(FlipInfo flipInfo, Map<String, Object> params) throws BusinessException;
    
    public void saveReportAdmin(ReportAdmin conf) throws BusinessException;

    public List<ReportAdmin> getReportAdmin(String loginName) throws BusinessException;

    public void deleteReportAdmin(List<Long> reportAdminIds) throws BusinessException;

    /**
     * Returns the largest num over all admin records.
     */
    public Integer getMaxReportAdminNum() throws BusinessException;
    
    public List<ReportAdmin> getReportAdminByDbUserName(String dbUserName) throws BusinessException;

    public List<ReportAdmin> getReportAdminByWorkspaceName(String workspaceName) throws BusinessException;

    public List<ReportAdmin> getReportAdminByMemberId(Long MemberId) throws BusinessException;
    
    public List<ReportAdmin> getReportAdmins(List<Long> ids) throws BusinessException;

    /**
     * 人员调离：置人员信息为空
     */
    public void updateReportAdmin4DeptMove(Long memberId) throws BusinessException;
}
