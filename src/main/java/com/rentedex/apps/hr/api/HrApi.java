package com.rentedex.apps.hr.api;

import com.rentedex.apps.hr.bo.StaffInfoBO;
import com.rentedex.ctp.common.exceptions.BusinessException;

/**
 * The staff records (人事档案, bean "hrApi", plug-in "hr").
 */
public interface HrApi {

    /** the staff record of a member, or null */
    StaffInfoBO getStaffInfoByMemberId(Long memberId) throws BusinessException;
}
