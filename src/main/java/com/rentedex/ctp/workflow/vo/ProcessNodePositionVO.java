/*
 * Data holder for a process diagram with no logic: the process definition, an optional case, int
 * arrays per key in xyMapNodes, status string arrays per key, the form app id with its field map,
 * the current node id, and an image width and height. Only xyMapNodes starts as an empty map;
 * every other object field is null until set.
 */
package com.rentedex.ctp.workflow.vo;

import com.rentedex.ctp.workflow.bo.WorkflowFormFieldBO;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.brirozo.bpm.definition.BPMProcess;
import net.brirozo.bpm.engine.execute.BPMCase;

public class ProcessNodePositionVO {
    private Map<String, int[]> xyMapNodes = new HashMap<String, int[]>();

    /**
     * 图片宽度
     */
    private int imageWidth = 16000;
    /**
     * 图片高度
     */
    private int imageHeight = 5000;
    
    private BPMProcess process = null;
    
    private Long formApp = null;
    
    private Map<String, WorkflowFormFieldBO> fieldMap = null;
    
    private BPMCase bpmCase;
    
    private Map<String, String[]> nodesStatus;
    
    private Map<String, List<String[]>> nodesItemsStatus;
    
    private String currentNodeId;

    /**
     * The defaults of 16000 wide by 5000 high apply until the setters are called.
     */
    public int getImageWidth() {
        return imageWidth;
    }

    public void setImageWidth(int imageWidth) {
        this.imageWidth = imageWidth;
    }

    public int getImageHeight() {
        return imageHeight;
    }

    public void setImageHeight(int imageHeight) {
        this.imageHeight = imageHeight;
    }

	public BPMProcess getProcess() {
		return process;
	}

	public void setProcess(BPMProcess process) {
		this.process = process;
	}
	
	/**
	 * Returns the live map, so callers can add entries without calling the setter.
	 */
	public Map<String, int[]> getXyMapNodes() {
		return xyMapNodes;
	}

	public void setXyMapNodes(Map<String, int[]> xyMapNodes) {
		this.xyMapNodes = xyMapNodes;
	}

	
	public Long getFormApp() {
		return formApp;
	}

	public void setFormApp(Long formApp) {
		this.formApp = formApp;
	}

	public Map<String, WorkflowFormFieldBO> getFieldMap() {
		return fieldMap;
	}

	public void setFieldMap(Map<String, WorkflowFormFieldBO> fieldMap) {
		this.fieldMap = fieldMap;
	}

	public BPMCase getBpmCase() {
		return bpmCase;
	}

	public void setBpmCase(BPMCase bpmCase) {
		this.bpmCase = bpmCase;
	}

	/**
	 * nodesStatus holds one String array per key, while nodesItemsStatus holds a list of such
	 * arrays per key; both stay null until set.
	 */
	public Map<String, String[]> getNodesStatus() {
		return nodesStatus;
	}

	public Map<String, List<String[]>> getNodesItemsStatus() {
		return nodesItemsStatus;
	}

	public void setNodesStatus(Map<String, String[]> nodesStatus) {
		this.nodesStatus = nodesStatus;
	}

	public void setNodesItemsStatus(Map<String, List<String[]>> nodesItemsStatus) {
		this.nodesItemsStatus = nodesItemsStatus;
	}

	public String getCurrentNodeId() {
		return currentNodeId;
	}

	public void setCurrentNodeId(String currentNodeId) {
		this.currentNodeId = currentNodeId;
	}

}
