/*
 * Collects string keys for process log messages: bare step names step0 to step11, and node and
 * process detail keys, most under the workflow.processLog.detail prefix. One key,
 * NODE_CANNOT_AUTOSKIP, uses a processLog.action.desc prefix instead. As interface fields they are
 * implicitly public static final, so an implementing class can use them unqualified.
 */
package com.rentedex.ctp.workflow.util;

/**
 * 工作流处理过程日志的错误信息
 */
public interface WorkflowMatchLogMessageConstants {
	//process 节点
	String step0 = "step0";
	/**
	 * Each stepN value equals its own name, so the key text can be read straight from the
	 * constant.
	 */
	String step1 = "step1";
    String step2 = "step2";
	String step3 = "step3";
	String step4 = "step4";
	String step5 = "step5";
	String step6 = "step6";
	String step7 = "step7";
	String step8 = "step8";
	String step9 = "step9";
	String step10 = "step10";
	String step11 = "step11";
	//节点属性检测
	/**
	 * 检测到子流程配置
	 */
	String NODE_BIND_POLICY_FLOWSUB = "workflow.processLog.detail.subflow";
	/**
	 * Shares the subflow key's prefix and adds an unfinished suffix, so the two must stay distinct
	 * when edited.
	 */
	String NODE_BIND_POLICY_FLOWSUB_UNFINISHED = "workflow.processLog.detail.subflow.unfinished";
	String NODE_BIND_POLICY_OPINIONMUSTWRITE = "workflow.processLog.detail.opinion.write";
	/**
	 * The form-field and validation-rule must-write keys differ only in the segment after detail.
	 */
	String NODE_BIND_POLICY_FORM_FIELD_MUSTWRITE = "workflow.processLog.detail.formfield.mustwrite";
	String NODE_BIND_POLICY_FORM_VALIDATE_RULE_MUSTWRITE = "workflow.processLog.detail.validate.rule.mustwrite";
	String NDOE_BIND_POLICY_FORMMUSTWRITE_INGORE = "workflow.processLog.detail.formfield.mustwrite.ignore";
		// 当前是否分发节点
	String NODE_BIND_POLICY_FENGFA = "workflow.processLog.detail.nodepolicy.fengfa";
		// 当前节点是否是交换节点
	String NODE_BIND_POLICY_EXCHANGENODE = "workflow.processLog.detail.nodepolicy.exchange";
		// 当前节点是否是签章节点
	String NODE_BIND_POLICY_VOUCH = "workflow.processLog.detail.nodepolicy.vouch";
		// 当前节点是否是公告审核节点
	String NODE_BIND_POLICY_BULLETIONAUDIT = "workflow.processLog.detail.nodepolicy.bulletinaudit";
		// 当前节点是否是新闻审核节点
	String NODE_BIND_POLICY_NEWSAUDIT = "workflow.processLog.detail.nodepolicy.newsaudit";
	// 当前节点是否是空白节点
	String NODE_BIND_POLICY_ASBLANKNODE = "workflow.processLog.detail.asblanknode";

	/**
	 * 闭环节点的闭环路由设置
	 */
	String NODE_BIND_LINK_CIRCLE = "workflow.processLog.detail.set.circlelink";

	/**
	 * 子节点人工处理设置无效
	 */
	String CHILIDNODE_HUMEN_INVALID = "workflow.processLog.detail.human.invalid";
	
	/**
	 * 流程行锁无法获取
	 */
	String PROCESS_LOCK_CANNOT_GET = "workflow.processLog.detail.lock.cannot.get";
	
	/**
	 * 当前人员在特送的节点中等待，不能处理
	 */
	String PROCESS_AFFAIR_IN_SPECIAL_STEPBACK = "workflow.processLog.detail.item.in.special.back";
	
	/**
	 * 不能跳过当前节点
	 */
	String NODE_CANNOT_AUTOSKIP = "processLog.action.desc.29_1";
	/**
	 * 不能重复跳过当前工作项
	 */
	String NODE_CANNOT_REPEATSKIP = "workflow.processLog.detail.cannot.repeat.skip";
	/**
	 * 当前节点是由于超期处理导致跳过
	 */
	String NODE_CAN_AUTOSKIP = "workflow.processLog.detail.node.overtime.skip";
	/**
	 * 非强控模式，可以跳过当前节点
	 */
	String NODE_CAN_AUTOSKIP_ISNOTSTRONGVALIDATE = "workflow.processLog.detail.node.not.strongvalidate.skip";
	/**
	 * 由于设置了强控,不能再跳过
	 */
	String NODE_CAN_AUTOSKIP_ISSTRONGVALIDATE = "workflow.processLog.detail.node.strongvalidate.not.skip";
    
}
