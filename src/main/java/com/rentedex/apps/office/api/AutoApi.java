package com.rentedex.apps.office.api;

import com.rentedex.apps.office.bo.AutoInfoBO;
import com.rentedex.ctp.common.exceptions.BusinessException;
import java.util.List;

/**
 * The cars (车辆) of the office module (plug-in "office").
 */
public interface AutoApi {

    /** those of the unit that the member manages */
    List<AutoInfoBO> findAutoInfo(Long accountId, Long memberId) throws BusinessException;
}
