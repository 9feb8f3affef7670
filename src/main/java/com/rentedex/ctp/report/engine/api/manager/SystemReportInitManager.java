/*
 * Sets up the system reports for one account, given the account id and an organization member;
 * failures surface as BusinessException.
 */
package com.rentedex.ctp.report.engine.api.manager;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.organization.bo.V3xOrgMember;

public interface SystemReportInitManager {

    /**
     *初始化账号系统报表
     * @param accountId
     * @throws BusinessException 
     */
    void initSystemReportByAccount(Long accountId, V3xOrgMember member) throws BusinessException;
}
