/*
 * Handles the department-move event. When the moved department now belongs to a different unit
 * (org account), each member of the department is checked, and each member who is a report
 * administrator has their record updated through the admin manager. Both managers are injected
 * through setters and must be set before an event arrives.
 */
package com.rentedex.ctp.seeyonreport.listener;

import com.rentedex.ctp.organization.bo.V3xOrgMember;
import com.rentedex.ctp.organization.event.MoveDepartmentEvent;
import com.rentedex.ctp.organization.manager.OrgManager;
import com.rentedex.ctp.seeyonreport.manager.RentedexReportAdminManager;
import com.rentedex.ctp.util.annotation.ListenEvent;

import java.util.List;

/**
 * 部门移动监听器：部门跨单位移动时更新其中的报表管理员
 *
 */
public class RentedexReportOrgListener {
    private OrgManager orgManager;
    private RentedexReportAdminManager rentedexReportAdminManager;

    public void setOrgManager(OrgManager orgManager) {
        this.orgManager = orgManager;
    }

    public void setRentedexReportAdminManager(RentedexReportAdminManager rentedexReportAdminManager) {
        this.rentedexReportAdminManager = rentedexReportAdminManager;
    }

    @ListenEvent(event = MoveDepartmentEvent.class)
    public void onMoveDepartment(MoveDepartmentEvent evt) throws Exception {
        Long oldDeptId = evt.getOldDepartment().getId();
        // A move within the same unit leaves administrator records unchanged.
        if (evt.getOldDepartment().getOrgAccountId() != evt.getDepartment().getOrgAccountId()) {
            // Members are looked up by the old department's id, which is read before the unit
            // comparison.
            List<V3xOrgMember> listMember = orgManager.getMembersByDepartment(oldDeptId, false);
            for (V3xOrgMember orgMember : listMember) {
                boolean isReportAdmin = rentedexReportAdminManager.checkIsReportAdmin(orgMember.getId());
                if (isReportAdmin) {
                    rentedexReportAdminManager.updateReportAdmin4DeptMove(orgMember.getId());
                }
            }
        }
    }
}
