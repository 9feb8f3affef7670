/*
 * Decides whether a member may see the report menu by asking RentedexReportAdminManager for that
 * member's ReportAdmin records. Any record grants access, while no records or a BusinessException
 * deny it. The login account id is passed in but never used, and the manager must be injected
 * through the setter before check runs.
 */
package com.rentedex.ctp.seeyonreport.menu;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.menu.check.AbstractMenuCheck;
import com.rentedex.ctp.seeyonreport.manager.RentedexReportAdminManager;
import com.rentedex.ctp.seeyonreport.po.ReportAdmin;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 报表管理员菜单权限校验.
 */
public class RentedexReportMenuCheck extends AbstractMenuCheck {
    private static final Log log = LogFactory.getLog(RentedexReportMenuCheck.class);
    private RentedexReportAdminManager rentedexReportAdminManager;

    /**
     * 设置seeyonReportAdminManager.
     * @param rentedexReportAdminManager RentedexReportAdminManager
     */
    public void setRentedexReportAdminManager(RentedexReportAdminManager rentedexReportAdminManager) {
        this.rentedexReportAdminManager = rentedexReportAdminManager;
    }

    @Override
    public boolean check(long memberId, long loginAccountId) {
        try {
            List<ReportAdmin> res = rentedexReportAdminManager.getReportAdminByMemberId(memberId);
            // Null and empty results are treated alike, so a member with no admin entry is refused
            // rather than causing an error.
            if (res == null || res.size() == 0) {
                return false;
            }
        } catch (BusinessException e) {
            log.error(e);
            return false;
        }
        return true;
    }
}
