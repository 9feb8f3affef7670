/*
 * Declares portal-side affair actions: cancelling tracking on one or more affairs, and checking an
 * affair's validity by returning an error message.
 */
package com.rentedex.ctp.common.affair.manager;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.track.bo.TrackAjaxTranObj;

public interface PortalAffairManager {
    /**
     * 取消跟踪
     * @param obj
     */
    void transCancelTrack(TrackAjaxTranObj obj) throws BusinessException;

    /**
     * 验证代办
     */
	String checkAffairValid(String affairId) throws BusinessException;

}
