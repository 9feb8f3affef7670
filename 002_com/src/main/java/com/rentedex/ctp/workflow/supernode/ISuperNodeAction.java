/*
 * Defines the contract between the workflow engine and a pluggable super-node action. It covers
 * identity and ordering, and an execute call after which the node stays suspended until the third
 * party reports back. It also covers confirm and cancel callbacks for rollback, termination and
 * withdrawal, and optional URL hooks that may return null. The four constants are key strings
 * whose values equal their own names.
 */
package com.rentedex.ctp.workflow.supernode;

import java.util.Map;

/**
 * 超级节点接口类
 */
public interface ISuperNodeAction {	
	
	//执行动作接口中传递多业务系统信息
	public static final String WF_SUPER_NODE_APPNAME = "WF_SUPER_NODE_APPNAME";
	public static final String WF_SUPER_NODE_SUMMARY_ID = "WF_SUPER_NODE_SUMMARY_ID";
	public static final String WF_SUPER_NODE_FORM_APP_ID = "WF_SUPER_NODE_FORM_APP_ID";
	public static final String WF_SUPER_NODE_MASTER_ID = "WF_SUPER_NODE_MASTER_ID";
	
	//排序值从0开始
	public int getOrder();
	
	//节点ID,全系统唯一,保证唯一性，防止和其他业务系统冲突
	public String getNodeId();

	//节点名称
	public String getNodeName();

	//执行动作接口(该方法执行完毕后，超级节点阻塞挂起，等待第三方返回执行动作结果)
	public SuperNodeResponse executeAction(String token, String appName,Map<String,Object> param);

	//确认动作接口(执行流程回退或终止触发的操作)
	public SuperNodeResponse confirmAction(String token, String appName,Map<String,Object> param);
	
	//取消动作接口,主要用于流程撤销(抽回)和终止流程时回调
	public void cancelAction(String token, String appName);

	//获取节点动作配置信息URL
	public SuperNodeActionUrl getActionConfigUrl(String appName);
	
	//获取节点配置信息(该方法用于，在流程流转到此节点时，显示动作执行的配置信息,需要被回调)
	public SuperNodeActionUrl getActionConfigDisplayUrl(String token, String appName);
	
	//获取前置提交接口,如果不需要前置提交,返回null
	public SuperNodeActionUrl getPostBeforeUrl(String token,String appName,Map<String,Object> param);
	
	//获取后置提交接口,如果不需要后置提交,返回null
	public SuperNodeActionUrl getPostAfterUrl(String token,String appName,Map<String,Object> param);
}
