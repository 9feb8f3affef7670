/*
 * Cached data for one simulation node, kept as JSON strings: subprocess choices, people selected
 * per node, branch conditions, the resulting process XML and the UI data. getCanExcute derives
 * whether the node can be executed from the flag plus the three choice strings. equals compares
 * only those three choice strings.
 */
package com.rentedex.ctp.workflow.simulation.manager;

import com.rentedex.ctp.util.Strings;

/**
 * 仿真节点缓存数据对象
 */
public class SimulationData {
	private String popNodeSubProcessJson; // 每个节点匹配交互的子流程信息(JSONArray的String)
	private String selectedPeoplesOfNodes; // 每个节点选人选人的情况(JSONObject的String)
	private String conditionsOfNodes; //条件分支的选择情况(JSONObject的String)
	private String processChangeMessage;
	private String processXml; // 仿真对该节点处理完成后的流程xml数据
	private String readyObjectJSON; // 仿真对该节点处理完成后的UI直接显示信息数据
	/**
	 * 单位和人员名称显示
	 */
	private String selectedPeoplesOfNodesNames;
	/**
	 * 如果当前节点有修改，是否可执行仿真，或者显示显示是否可执行的界面
	 */
	private Boolean canExcute;

	
	public String getPopNodeSubProcessJson() {
		return popNodeSubProcessJson;
	}
	public void setPopNodeSubProcessJson(String popNodeSubProcessJson) {
		this.popNodeSubProcessJson = popNodeSubProcessJson;
	}
	public String getSelectedPeoplesOfNodes() {
		return selectedPeoplesOfNodes;
	}
	public void setSelectedPeoplesOfNodes(String selectedPeoplesOfNodes) {
		this.selectedPeoplesOfNodes = selectedPeoplesOfNodes;
	}
	public String getConditionsOfNodes() {
		return conditionsOfNodes;
	}
	public void setConditionsOfNodes(String conditionsOfNodes) {
		this.conditionsOfNodes = conditionsOfNodes;
	}
	public String getProcessChangeMessage() {
		return processChangeMessage;
	}
	public void setProcessChangeMessage(String processChangeMessage) {
		this.processChangeMessage = processChangeMessage;
	}
	public String getProcessXml() {
		return processXml;
	}
	public void setProcessXml(String processXml) {
		this.processXml = processXml;
	}
	public String getReadyObjectJSON() {
		return readyObjectJSON;
	}
	public void setReadyObjectJSON(String readyObjectJSON) {
		this.readyObjectJSON = readyObjectJSON;
	}
	public String getSelectedPeoplesOfNodesNames() {
		return selectedPeoplesOfNodesNames;
	}
	public void setSelectedPeoplesOfNodesNames(String selectedPeoplesOfNodesNames) {
		this.selectedPeoplesOfNodesNames = selectedPeoplesOfNodesNames;
	}
	/**
	 * 已标记可执行，或节点有条件、选人、子流程数据时，返回可执行；否则返回设置的值。
	 */
	public Boolean getCanExcute() {
		// Any non-blank condition, people or subprocess string forces true regardless of the flag.
		// For example, with canExcute false and conditionsOfNodes set, the result is true.
		if ((null != canExcute && canExcute) 
				|| 
				Strings.isNotBlank(conditionsOfNodes)
				|| Strings.isNotBlank(selectedPeoplesOfNodes)
				|| Strings.isNotBlank(popNodeSubProcessJson)) {
			return true;
		}
		// Reached only when the flag is not true and all three strings are blank. The result is
		// then the stored value, which may be false or null when never set.
		return canExcute;
	}
	public void setCanExcute(Boolean canExcute) {
		this.canExcute = canExcute;
	}
	
    @Override
    public boolean equals(Object obj) {
    	// Two instances are equal when their conditions, subprocess and selected-people strings
    	// match. processXml, readyObjectJSON, the names, the change message and canExcute are
    	// ignored.
    	boolean ret = obj != null && obj instanceof SimulationData;
    	if (ret) {
    		SimulationData data = (SimulationData)obj;
    		ret = ret && Strings.equals(this.conditionsOfNodes, data.getConditionsOfNodes())
    				&& Strings.equals(this.popNodeSubProcessJson, data.getPopNodeSubProcessJson())
    				&& Strings.equals(this.selectedPeoplesOfNodes, data.getSelectedPeoplesOfNodes())
    				;
    	}
        return ret;
    }
	
}
