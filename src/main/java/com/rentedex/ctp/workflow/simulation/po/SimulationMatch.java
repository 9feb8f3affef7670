/*
 * Holds one simulation match record whose column fields mirror SIM_SIMULATION_MATCHRECORD, plus
 * two JSON text fields that are parsed on demand into cached objects. getSimulationData and
 * getCpMatchResultVO each parse their text on the first call that finds it non-blank, then keep
 * returning the cached object. The setters for selectData and matchResult leave those caches as
 * they are, so text set after a parse is not reflected. getCurrentUserId reads the cached match
 * result to work out who acts at the record's node.
 */
package com.rentedex.ctp.workflow.simulation.po;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.po.BasePO;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.json.JSONUtil;
import com.rentedex.ctp.workflow.exception.BPMException;
import com.rentedex.ctp.workflow.simulation.manager.SimulationData;
import com.rentedex.ctp.workflow.vo.CPMatchResultVO;
import com.rentedex.ctp.workflow.wapi.WorkflowApiManager;

import java.util.Date;

import net.brirozo.bpm.engine.wapi.WorkItem;

public class SimulationMatch extends BasePO {
    private static final long serialVersionUID = -7074038899154819600L;
    
    //SIM_SIMULATION_MATCHRECORD.ID
    private Long id = null;
    
    //SIM_SIMULATION_MATCHRECORD.SIMULATION_ID
    private Long simulationId = null;
    
    //SIM_SIMULATION_MATCHRECORD.ACTIVITY_ID
    private String activityId = null;
    
    //SIM_SIMULATION_MATCHRECORD.CREATE_TIME
    private Date createTime = null;
    
    //SIM_SIMULATION_MATCHRECORD.MATCH_DESC
    private String matchDesc = null;
    
    //SIM_SIMULATION_MATCHRECORD.SORT_ID
    private Integer sortId = null;
    
    //SIM_SIMULATION_MATCHRECORD.MATCH_RESULT
    private String matchResult = null;
    
    /**
     * JSON text parsed lazily into simulationData by getSimulationData.
     */
    private String selectData = null;
    
    /**
     * Parsed caches for selectData and matchResult; each stays null until the first getter call
     * that sees non-blank text.
     */
    private SimulationData simulationData = null;
    
    private CPMatchResultVO cpMatchResultVO = null;
    
    
    public SimulationData getSimulationData() {
        if(this.simulationData == null && Strings.isNotBlank(this.selectData)){
            this.simulationData = JSONUtil.parseJSONString(this.selectData, SimulationData.class);
        }
        return this.simulationData;
    }

    public CPMatchResultVO getCpMatchResultVO() {
        if(this.cpMatchResultVO == null && Strings.isNotBlank(this.matchResult)){
            this.cpMatchResultVO = JSONUtil.parseJSONString(this.matchResult, CPMatchResultVO.class);
            
        }
        return this.cpMatchResultVO;
    }

    @Override
    public Long getId(){
       return this.id;
    }
    
    public void setId(Long id){
        this.id = id;
    }

    public Long getSimulationId()
    {
        return this.simulationId;
    }

    public void setSimulationId(Long simulationId)
    {
        this.simulationId = simulationId;
    }

    public String getActivityId()
    {
        return this.activityId;
    }

    public void setActivityId(String activityId)
    {
        this.activityId = activityId;
    }

    /**
     * Stamps the current time on the first read when none was set, so repeated reads return that
     * same moment rather than a fresh time.
     */
    public Date getCreateTime()
    {
        if(this.createTime == null){
            this.createTime = new Date();
        }
        return this.createTime;
    }

    public void setCreateTime(Date createTime)
    {
        this.createTime = createTime;
    }

    public String getMatchDesc()
    {
        return this.matchDesc;
    }

    public void setMatchDesc(String matchDesc)
    {
        this.matchDesc = matchDesc;
    }

    public Integer getSortId()
    {
        return this.sortId;
    }

    public void setSortId(Integer sortId)
    {
        this.sortId = sortId;
    }

    public String getMatchResult()
    {
        return this.matchResult;
    }

    public void setMatchResult(String matchResult)
    {
        this.matchResult = matchResult;
    }

    public String getSelectData()
    {
        return this.selectData;
    }

    public void setSelectData(String selectData)
    {
        this.selectData = selectData;
    }
    
    /**
     * Returns the performer of the work item named in the match result, or the logged-in user's id
     * when there is no work item id or the node is the start node. Returns an empty string when
     * matchResult is blank, or when parsing the id or looking up the work item throws
     * NumberFormatException or BPMException.
     */
    public String getCurrentUserId(){
    	String currentUserId = "";
    	try {
			if (Strings.isNotBlank(this.matchResult)) {
				String workItemId = this.getCpMatchResultVO().getWorkItemId();
				String currentNodeId = this.getActivityId();

				// Blank, "-1" and "0" activity ids are all treated as the start node, so for
				// example an activityId of "0" makes the current user the answer.
				currentNodeId = (Strings.isBlank(currentNodeId) || "-1".equals(currentNodeId) || "0".equals(currentNodeId)) ? "start" : currentNodeId;

				if (!Strings.isBlank(workItemId) && !"start".equals(currentNodeId)) {
					// The workflow API is fetched from the application context under the bean name
					// "wapi", and the work item id string must parse as a long.
					WorkflowApiManager wapi = (WorkflowApiManager) AppContext.getBean("wapi");
					WorkItem workitem = wapi.getWorkItemById("", Long.valueOf(workItemId));
					currentUserId = workitem.getPerformer();
				} else {
					currentUserId = String.valueOf(AppContext.currentUserId());
				}
			}    		
		} catch (NumberFormatException e) {
			
		} catch (BPMException e) {
			
		}
    	return currentUserId;
    }
}
