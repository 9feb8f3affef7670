/*
 * Implements the portal affair actions using AffairManager, CtpTrackMemberManager and TraceDao,
 * all injected through setters. transCancelTrack clears the track column and deletes the track
 * members of each affair in a comma-separated id list. checkAffairValid loads an affair and turns
 * an invalid one into an error message, unless workflow trace records exist for that affair.
 */
package com.rentedex.ctp.common.affair.manager;

import com.rentedex.ctp.common.affair.util.AffairUtil;
import com.rentedex.ctp.common.affair.util.WFComponentUtil;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.po.affair.CtpAffair;
import com.rentedex.ctp.common.trace.dao.TraceDao;
import com.rentedex.ctp.common.track.bo.TrackAjaxTranObj;
import com.rentedex.ctp.common.track.manager.CtpTrackMemberManager;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.annotation.AjaxAccess;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 提供一些和Portal有关的Affair方面的功能
 *
 */
public class PortalAffairManagerImpl  implements PortalAffairManager {
	private static final Log LOGGER = LogFactory.getLog(PortalAffairManagerImpl.class);
    private AffairManager affairManager;
    private CtpTrackMemberManager trackManager;
    private TraceDao traceDao;

    public void setTraceDao(TraceDao traceDao) {
		this.traceDao = traceDao;
	}

	public void setAffairManager(AffairManager affairManager) {
        this.affairManager = affairManager;
    }

    public void setTrackManager(CtpTrackMemberManager trackManager) {
        this.trackManager = trackManager;
    }

    /**
     * 取消跟踪
     * @param obj
     */
    @Override
    public void transCancelTrack(TrackAjaxTranObj obj) throws BusinessException {
        Object affairIdValue = obj.getAffairId();
        if(affairIdValue!=null){
            // Each comma-separated entry must parse as a long, and ids are handled in order. For
            // "12,34", affair 12 gets track=0 and loses its track members before 34 does, and a
            // bad entry throws after earlier ids are already updated.
            String [] affairIds = affairIdValue.toString().split("[,]");   //affairId
            for(int i=0;i<affairIds.length;i++){
                Map<String,Object> columnValue = new HashMap<String,Object>();
                columnValue.put("track", 0);
                Long affairId=Long.parseLong(affairIds[i]);
                affairManager.update(affairId, columnValue);
                trackManager.deleteTrackMembers(affairId, null);
            }
        }
    }

    @Override
    @AjaxAccess
    public String checkAffairValid(String affairId)throws BusinessException {
    	CtpAffair affair = null;
    	String errorMsg = "";
    	// A blank id returns "" without any lookup. A failed lookup is logged and leaves affair
    	// null, which is still passed to the validity check and the message builder.
    	if(Strings.isNotBlank(affairId)){
    		try{
        		affair = affairManager.getSimpleAffair(Long.valueOf(affairId));
        	}
        	catch(Exception e){
        		LOGGER.error("", e);
        	}
            if(!AffairUtil.isAfffairValid(affair)){
            	errorMsg = WFComponentUtil.getErrorMsgByAffair(affair);

            	//该事项存在流程轨迹记录时不返回错误信息
            	try {
					if(affair != null && traceDao.getTraceWorkflowsByAffairId(affair.getId()))
						return "";
				} catch (BusinessException e) {
					LOGGER.error("", e);
				}
            }
    	}
        return errorMsg;
    }
}
