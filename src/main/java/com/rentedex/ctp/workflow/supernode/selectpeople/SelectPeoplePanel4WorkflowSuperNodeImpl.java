/*
 * Select-people panel of type "WF_SUPER_NODE" that lists super-node actions for the page as an
 * array of JavaScript object literals. getJsonString takes a form app id from extParameters and
 * asks the injected WorkflowSuperNodeManager for the actions. It skips deleted ones and writes the
 * rest with their null fields replaced by defaults. The manager must be set through its setter
 * before getJsonString runs. getLastModifyTimestamp returns the current time on every call.
 */
package com.rentedex.ctp.workflow.supernode.selectpeople;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.organization.selectpeople.manager.AbstractSelectPeoplePanel;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.workflow.supernode.enums.SuperNodeEnums;
import com.rentedex.ctp.workflow.supernode.manager.WorkflowSuperNodeManager;
import com.rentedex.ctp.workflow.util.WorkflowUtil;

import java.util.Date;
import java.util.List;

import org.apache.commons.logging.Log;

public class SelectPeoplePanel4WorkflowSuperNodeImpl extends AbstractSelectPeoplePanel{
	
	private static final Log LOG = CtpLogFactory.getLog(SelectPeoplePanel4WorkflowSuperNodeImpl.class);
	
	private WorkflowSuperNodeManager workflowSuperNodeManager;
	
	public WorkflowSuperNodeManager getWorkflowSuperNodeManager() {
		return workflowSuperNodeManager;
	}

	public void setWorkflowSuperNodeManager(WorkflowSuperNodeManager workflowSuperNodeManager) {
		this.workflowSuperNodeManager = workflowSuperNodeManager;
	}

	@Override
	public String getType() {
		// Key under which this panel type is identified; it must match the type string the
		// select-people framework is asked for.
		return "WF_SUPER_NODE";
	}

	@Override
	public Date getLastModifyTimestamp(Long accountId) throws BusinessException {
		// Returns now on every call, so any comparison against an earlier timestamp sees the data
		// as changed.
		return new Date(System.currentTimeMillis());
	}
	
	/**
	 * JSON格式如下：
		<pre>
		[
		   {K:"", N:"", processMode:"", tolerantModel:"", nodeDesc:"", interveneMemberId:"", stepBackType:""},
		   ...
		]
		</pre>
	 * K：节点ID
	 * N：名称
	 * processMode：流转方式
	 * tolerantModel：容错模式
	 * nodeDesc：超级节点说明
	 * interveneMemberId：干预人
	 * stepBackType：回退方式
	 */
	@Override
	public String getJsonString(long memberId, long accountId, String extParameters) throws BusinessException {
		// Keys are written unquoted (K:"..."), so the result is a JavaScript literal rather than
		// strict JSON.
		StringBuilder json = new StringBuilder();
		
		json.append("[");
		int count = 0;
		
		Long formAppId = null;
		// Example: "123" gives formAppId 123; "123,abc" falls through to the split and also gives
		// 123; "abc,1" or a blank value leaves formAppId null, and null is passed to findActions.
		if(WorkflowUtil.isLong(extParameters)){
			formAppId = Long.valueOf(extParameters);
		} else if(Strings.isNotBlank(extParameters)){
			String[] params = extParameters.split(",");
			if(WorkflowUtil.isLong(params[0])) {
				formAppId = Long.valueOf(params[0]);
			}
		}
		
		List<SimpleSuperNode4SelectPeople> superNodeList = workflowSuperNodeManager.findActions(formAppId);
		// An empty or null list skips the loop, and the method returns "[]".
		if(Strings.isNotEmpty(superNodeList)){
			for(SimpleSuperNode4SelectPeople action : superNodeList){
				// Each action must have delete set, since the Boolean is unboxed here and a null
				// value throws NullPointerException.
				if(action.getDelete()) {
					continue;
				}
				// Post-increment puts a comma before every object except the first; deleted
				// actions are skipped before the increment, so they leave no stray commas.
				if(count++ != 0){
					json.append(",");
				}
				json.append("{");
				
				//自动流转方式下容错模式改为忽略错误
				String tolerantModel = action.getTolerantModel();
				// The check uses the raw processMode, so an action with a null processMode is
				// written below with the UNBLOCK key but keeps its own tolerant model. The
				// override changes only the output string, not the action object.
				if(String.valueOf(SuperNodeEnums.BlockModel.UNBLOCK.key()).equals(action.getProcessMode())
						&& !String.valueOf(SuperNodeEnums.TolerantModel.IGNORE.key()).equals(action.getProcessMode()) 
						&& !String.valueOf(SuperNodeEnums.TolerantModel.HUMAN.key()).equals(action.getProcessMode())){
					tolerantModel = String.valueOf(SuperNodeEnums.TolerantModel.IGNORE.key());
					LOG.info("超级节点,容错模式改变："
							+ "action.nodeId:"+action.getNodeId()
							+",name："+action.getName()
							+ ",processModel:" + action.getProcessMode()+",tolerantModel:"+action.getTolerantModel()+",直接改为忽略错误!!!");
				}
				
				String nodeId = action.getNodeId();
				String nodeName = Strings.escapeJavascript(action.getName());
				// A null process mode defaults to the UNBLOCK key; the name, mode, tolerant model,
				// description and intervener are escaped before being placed inside double quotes.
				String processMode = Strings.escapeJavascript(action.getProcessMode()==null?String.valueOf(SuperNodeEnums.BlockModel.UNBLOCK.key()) : action.getProcessMode());
				tolerantModel = Strings.escapeJavascript(tolerantModel==null?"" : tolerantModel);
				String nodeDesc = Strings.escapeJavascript(action.getNodeDesc()==null?"" : action.getNodeDesc());
				String interveneMemberId = Strings.escapeJavascript(action.getInterveneMemberId()==null?"" : action.getInterveneMemberId());
				String stepBackType = action.getStepBackType();
				// A null step-back type becomes an empty string, so every object always carries
				// all seven keys.
				stepBackType = stepBackType==null?"":stepBackType;
				
				json.append("K").append(":\"").append(nodeId).append("\"");
				json.append(",").append("N").append(":\"").append(nodeName).append("\"");
				json.append(",").append("processMode").append(":\"").append(processMode).append("\"");
				json.append(",").append("tolerantModel").append(":\"").append(tolerantModel).append("\"");
				json.append(",").append("nodeDesc").append(":\"").append(nodeDesc).append("\"");
				json.append(",").append("interveneMemberId").append(":\"").append(interveneMemberId).append("\"");
				json.append(",").append("stepBackType").append(":\"").append(stepBackType).append("\"");
				json.append("}");
			}
		}
		
		json.append("]");
		return json.toString();
	}
	
}
