/*
 * Collects one predicted workflow for display: its node list plus subject, sender, send time,
 * accumulated processing time, finish time and state flags. Nodes are appended in order, and the
 * totals grow through plusProcessTime and mergeFinishTime; the other fields are set directly.
 * processState starts as the ordinal of the run constant of the collaboration flow-state enum, so
 * reordering that enum changes the stored default.
 */
package com.rentedex.ctp.workflow.prediction.vo;

import com.rentedex.apps.collaboration.enums.CollaborationEnum;
import com.rentedex.ctp.util.Datetimes;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 流程VO对象
 * 
 */
public class WorkflowPredictionProcessVO {
    /**
     * Keeps the order of appendPredictionNode calls; getNodeVOList returns this same list, so
     * changes made by callers show up here.
     */
    private List<WorkflowPredictionNodeVO> nodeVOList = new ArrayList<WorkflowPredictionNodeVO>();

    private String desc;

    private String templateName = null;
    
    private String summarySubject = null;
    
    private String senderName = null;

    private Date sendTime = null;

    private long processTime = 0;
    
    private String processTimeDesc = null;
    
    /** 还有多少节点没执行 */
    private int leftNodeSize = 0;
    
    /** 一般为已经完成节点的最大时间 */
    private Date finishTime = null;
    
    /** 是否有预测意见 */
    private boolean hasPredictedNode = false;
    
    /** 是否有未执行的节点 */
    private boolean hasUnfinishNode = false;
    
    /** 流程状态: 运行中|完成|终止 */
    private int processState = CollaborationEnum.flowState.run.ordinal();

    
    /**
     * Keeps the later of the stored and given times: stored 14:00 with 15:00 becomes 15:00, with
     * 13:00 stays 14:00. While nothing is stored any argument is taken, even null; once a time is
     * set, null is ignored.
     */
    public void mergeFinishTime(Date finishTime){
    	if(this.finishTime==null || ( finishTime!=null && this.finishTime.before(finishTime))){
    		this.finishTime = finishTime;
    	}
    }
    
    /**
     * Accumulates onto the running total; setProcessTime replaces the total instead.
     */
    public void plusProcessTime(long time){
    	this.processTime += time;
    }

	public void appendPredictionNode(WorkflowPredictionNodeVO node) {
		nodeVOList.add(node);
	}

	public List<WorkflowPredictionNodeVO> getNodeVOList() {
		return nodeVOList;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getTemplateName() {
		return templateName;
	}

	public void setTemplateName(String templateName) {
		this.templateName = templateName;
	}

	public String getSummarySubject() {
		return summarySubject;
	}

	public void setSummarySubject(String summarySubject) {
		this.summarySubject = summarySubject;
	}

	public String getSenderName() {
		return senderName;
	}

	public void setSenderName(String senderName) {
		this.senderName = senderName;
	}

	public Date getSendTime() {
		return sendTime;
	}

	public void setSendTime(Date sendTime) {
		this.sendTime = sendTime;
	}

	public long getProcessTime() {
		return processTime;
	}

	public void setProcessTime(long processTime) {
		this.processTime = processTime;
	}

	public int getLeftNodeSize() {
		return leftNodeSize;
	}

	public void setLeftNodeSize(int leftNodeSize) {
		this.leftNodeSize = leftNodeSize;
	}

	public Date getFinishTime() {
		return finishTime;
	}
	
	/**
	 * Returns an empty string rather than null when no finish time has been merged or set, so a
	 * view can print the result directly.
	 */
	public String getFinishTimeString() {
		if (finishTime != null) {
			return Datetimes.formatDatetimeWithoutSecond(finishTime);
		}
		return "";
	}

	public void setFinishTime(Date finishTime) {
		this.finishTime = finishTime;
	}

	public String getProcessTimeDesc() {
		return processTimeDesc;
	}

	public void setProcessTimeDesc(String processTimeDesc) {
		this.processTimeDesc = processTimeDesc;
	}

	public int getProcessState() {
		return processState;
	}

	public void setProcessState(int processState) {
		this.processState = processState;
	}

	public boolean isHasPredictedNode() {
		return hasPredictedNode;
	}

	public void setHasPredictedNode(boolean hasPredictedNode) {
		this.hasPredictedNode = hasPredictedNode;
	}

	public boolean isHasUnfinishNode() {
		return hasUnfinishNode;
	}

	public void setHasUnfinishNode(boolean hasUnfinishNode) {
		this.hasUnfinishNode = hasUnfinishNode;
	}

	
}
