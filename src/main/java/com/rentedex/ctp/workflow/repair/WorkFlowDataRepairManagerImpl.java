/*
 * Recreates a workflow work item for an affair found by its sub-object id. It counts the done or
 * pending affairs on the same node, then resolves the process and case ids from a collaboration
 * summary or, failing that, a document summary. Everything is handed to the injected workflow API.
 * Any error is logged and becomes a null result.
 */
package com.rentedex.ctp.workflow.repair;

import com.rentedex.apps.collaboration.api.CollaborationApi;
import com.rentedex.apps.collaboration.po.ColSummary;
import com.rentedex.apps.edoc.api.EdocApi;
import com.rentedex.apps.edoc.bo.EdocSummaryBO;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.affair.manager.AffairManager;
import com.rentedex.ctp.common.content.affair.constants.StateEnum;
import com.rentedex.ctp.common.dao.BaseHibernateDao;
import com.rentedex.ctp.common.po.affair.CtpAffair;
import com.rentedex.ctp.workflow.wapi.WorkFlowDataRepairManager;
import com.rentedex.ctp.workflow.wapi.WorkflowApiManager;

import java.util.List;

import net.brirozo.bpm.engine.wapi.WorkItem;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.poi.ss.formula.functions.T;

public class WorkFlowDataRepairManagerImpl extends BaseHibernateDao<T> implements WorkFlowDataRepairManager  {
	private static final Log LOGGER = LogFactory.getLog(WorkFlowDataRepairManagerImpl.class);

	/**
	 * Injected through setWapi; it must be set before createWorkItemForException is first called.
	 */
	private WorkflowApiManager wapi;
	
	@Override
	public WorkItem createWorkItemForException(long workitemId) {
        try{
            AffairManager affairManager = (AffairManager)AppContext.getBean("affairManager");    
            CollaborationApi colManager =(CollaborationApi) AppContext.getBean("collaborationApi");
            EdocApi edocManager =(EdocApi) AppContext.getBean("edocApi");
            CtpAffair myAffair= affairManager.getAffairBySubObjectId(workitemId);        
            Long summaryId =myAffair.getObjectId();
            List<CtpAffair> affairs=affairManager.getAffairsByObjectIdAndNodeId(summaryId, myAffair.getActivityId());
            // Starts at 1 and adds one per done or pending affair at this node, so two done and
            // one pending give 4.
            int itemNum=1;
            if(null!=affairs){
            	for(CtpAffair c:affairs){
            		if(c.getState().intValue() == StateEnum.col_done.getKey() || c.getState().intValue() == StateEnum.col_pending.getKey()){
            			itemNum++;
            		}
            	}
            }
            // If neither summary type is found, these defaults reach the workflow API unchanged: a
            // null process id and case id -1.
            String processId =null;
            Long caseId = -1L;
            //先尝试是一个协同流程----------------------------------
            ColSummary colSummary = colManager.getColSummary(summaryId);
            if(null!=colSummary){
            	processId=colSummary.getProcessId();
            	caseId = colSummary.getCaseId();
            	LOGGER.info("修复的协同待办数据Id:"+summaryId+" 标题为："+colSummary.getSubject());
            }else{
            	LOGGER.info("通过"+summaryId+"没查到colSummary,这可能是一个公文流程.");
            }
    		//没查到协同时，再尝试公文流程。
            if(null==colSummary){
            	// Only reached when the collaboration lookup returned null, so a collaboration
            	// summary always takes precedence over a document summary with the same id.
            	EdocSummaryBO edocSummary = edocManager.getEdocSummary(summaryId);
            	if(null!=edocSummary){
                	processId=edocSummary.getProcessId();
                	caseId = edocSummary.getCaseId();
                	LOGGER.info("修复的公文待办数据Id:"+summaryId+" 标题为："+edocSummary.getSubject());
                }else{
                	LOGGER.info("通过"+summaryId+"没查到edocSummary,这可能是一个其它流程.");
                }
            }

			WorkItem workitem = wapi.createWorkItemForException(workitemId,itemNum,caseId,processId,myAffair,affairs);

			return workitem;
        }catch(Throwable e){
        	// The catch takes any Throwable, including errors, so callers get null instead of an
        	// exception and must check for it.
        	LOGGER.info("自动修复数据异常了"+workitemId,e);
        	return null;
        }
	}

	public WorkflowApiManager getWapi() {
		return wapi;
	}

	public void setWapi(WorkflowApiManager wapi) {
		this.wapi = wapi;
	}

}
