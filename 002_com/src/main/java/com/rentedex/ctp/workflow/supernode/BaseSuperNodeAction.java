/*
 * Gives super-node actions a base class. Order, node ID, name, execute, confirm and cancel stay
 * abstract. The pre-submit, post-submit, config and config-display URL methods get default bodies
 * that return null. A subclass overrides one of those methods only when it needs that hook.
 */
package com.rentedex.ctp.workflow.supernode;

import java.util.Map;

/**
 * 超级节点接口抽象实现类 
 */
public abstract class BaseSuperNodeAction implements ISuperNodeAction{

	
	//排序值从0开始
	public abstract int getOrder();
	
	//节点ID,全系统唯一,保证唯一性，防止和其他业务系统冲突
	public abstract String getNodeId();

	//节点名称
	public abstract String getNodeName();

	//执行动作接口(该方法执行完毕后，超级节点阻塞挂起，等待第三方返回执行动作结果)
	public abstract SuperNodeResponse executeAction(String token, String appName,Map<String,Object> param);

	//确认动作接口(执行流程回退或终止触发的操作)
	public abstract SuperNodeResponse confirmAction(String token, String appName,Map<String,Object> param);

	//获取前置提交接口,如果不需要前置提交,返回null
	public SuperNodeActionUrl getPostBeforeUrl(String token,String activityId,Map<String,Object> params){
		// Returning null tells the caller that no pre-submit step exists for this node.
		return null;
	};
	
	//获取后置提交接口,如果不需要后置提交,返回null
	public SuperNodeActionUrl getPostAfterUrl(String token,String activityId,Map<String,Object> params){
		return null;
	};

	//取消动作接口,主要用于流程撤销(抽回)和终止流程时回调
	public abstract void cancelAction(String token, String appName);
	
	//获取节点动作配置信息URL
	public SuperNodeActionUrl getActionConfigUrl(String activityId){
		return  null;
	};
	
	//获取节点配置信息(该方法用于，在流程流转到此节点时，显示动作执行的配置信息,需要被回调)
	public SuperNodeActionUrl getActionConfigDisplayUrl(String token, String activityId){
		return  null;
	};
}
