/*
 * Holds one node of a workflow prediction: its members, name, attitude label, timing and state.
 * Repeated merge calls fold several member records into one node. The node keeps the earliest
 * receive time, the latest completion time, and a pending state once one is seen. compareTo orders
 * nodes by completion date, newest first, with nodes lacking a date ahead of all dated ones.
 */
package com.rentedex.ctp.workflow.prediction.vo;

import com.rentedex.ctp.common.content.affair.constants.StateEnum;
import com.rentedex.ctp.util.Datetimes;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 节点VO对象
 * 
 */
public class WorkflowPredictionNodeVO implements Comparable<WorkflowPredictionNodeVO> {
    private StringBuilder   nodeMemberNames = null;

    /**
     * Each entry is a map with keys "id" and "name", filled by addNodeMember; while the list is
     * empty isEmptyNode returns true.
     */
    private List<Map<String, String>> nodeMembers = new ArrayList<Map<String, String>>();
    
    private String nodeName = null;
    
    private String attitudeLabel;
    
    /** 是否有态度区 */
    private boolean hasAttitude = true;

    private Date completeDate;

    private int index = 0;
    
    private Date receiveTime;
    
    private long processingTime;
    
    private String handlerDuration;
    
    private int state = -1;

    /**
     * Once the stored state equals the pending key, later calls leave it unchanged; otherwise the
     * argument overwrites it. So pending then done leaves the node pending, and done then pending
     * also ends pending.
     */
    public void mergeState(int state) {
		if (this.state != StateEnum.col_pending.getKey()) {
			this.state = state;
		}
	}

    /**
     * Keeps the earliest non-null time: with 10:00 stored, 09:30 replaces it and 11:00 is ignored.
     * A null argument only writes into a field that is still null, so it changes nothing.
     */
    public void mergeReceiveTime(Date receiveTime) {
		if (this.receiveTime == null) {
			this.receiveTime = receiveTime;
		} else if (receiveTime != null) {
			if (this.receiveTime.after(receiveTime)) {
				this.receiveTime = receiveTime;
			}
		}
	}

	/**
	 * Mirror of mergeReceiveTime that keeps the latest time, so the stored date is that of the
	 * last completion merged in.
	 */
	public void mergeCompleteTime(Date completeTime) {
		if (this.completeDate == null) {
			this.completeDate = completeTime;
		} else if (completeTime != null) {
			if (this.completeDate.before(completeTime)) {
				this.completeDate = completeTime;
			}
		}
	}
	
	public void addNodeMember(String id, String name) {
		Map<String, String> member = new HashMap<String, String>(3);
		member.put("id", id);
		member.put("name", name);
		nodeMembers.add(member);
	}

	public List<Map<String, String>> getNodeMembers() {
		return nodeMembers;
	}
	
	public boolean isEmptyNode(){
		return nodeMembers.isEmpty();
	}

	public String getAttitudeLabel() {
		if (attitudeLabel == null) {
			return "";
		}
		return attitudeLabel;
	}

	public void setAttitudeLabel(String attitudeLabel) {
		this.attitudeLabel = attitudeLabel;
	}

	public Date getCompleteDate() {
		return completeDate;
	}
	
	public String getCompleteDate4Local(){
		if(completeDate!=null){
			return Datetimes.formatDatetimeWithoutSecond(completeDate);
		}
		return "";
	}

	public void setCompleteDate(Date completeDate) {
		this.completeDate = completeDate;
	}

	public String getHandlerDuration() {
		return handlerDuration;
	}

	public void setHandlerDuration(String handlerDuration) {
		this.handlerDuration = handlerDuration;
	}
	
	/**
	 * Comparing other to this sorts newest first. If only this date is null the result is -1, so
	 * undated nodes come before dated ones, and two undated nodes compare equal.
	 */
	public int compareTo(WorkflowPredictionNodeVO o){
		Date thisDate = this.getCompleteDate();
		Date otherDate = o.getCompleteDate();
		if(thisDate == null || otherDate == null){
			return thisDate == otherDate ? 0 : (thisDate == null ? -1 : 1);
		}
		return otherDate.compareTo(thisDate);
	}

	public Date getReceiveTime() {
		return receiveTime;
	}

	public void setReceiveTime(Date receiveTime) {
		this.receiveTime = receiveTime;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public long getProcessingTime() {
		return processingTime;
	}

	public void setProcessingTime(long processingTime) {
		this.processingTime = processingTime;
	}
	public void setNodeName(String nodeName) {
		this.nodeName = nodeName;
	}
	public String getNodeName() {
		return nodeName;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public boolean isHasAttitude() {
		return hasAttitude;
	}

	public void setHasAttitude(boolean hasAttitude) {
		this.hasAttitude = hasAttitude;
	}

}
