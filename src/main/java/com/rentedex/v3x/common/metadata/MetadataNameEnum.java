package com.rentedex.v3x.common.metadata;

/**
 * 用于获取元数据定义名称的枚举类
 *
 */
public enum MetadataNameEnum { 
	
	/**
	 * 提醒时间
	 */
	common_remind_time,
	
	/**
	 * 重要程度
	 */
	common_importance,
	
	/**
	 * 协同超期期限
	 */
	collaboration_deadline,
	
	/**
	 * 事项确认附言快速输入
	 */
	collaboration_attitude,
	
	/**
	 * 配置权限分类
	 */
	config_category,
	
	/**
	 * Renaming a constant changes its name(). Inserting one before others shifts every later
	 * ordinal(). Any value kept in either form then stops matching. Unlike its neighbours,
	 * col_flow_perm_policy carries no description.
	 */
	col_flow_perm_policy,

	/**
	 * 流程节点行为控制
	 */
	node_control_action,
	
	/**
	 * 流程基本节点
	 */
	col_basic_action,
	
	/**
	 * 表单权限策略
	 */
	form_permission_policy,
	
	/**
	 * 发文单位
	 */
	edoc_doc_party,
	
	/**
	 * 发文来文单位
	 */
	edoc_doc_administrative,

	/**
	 * 系统快捷链接分类
	 */
	shortcut_link,
	
	/**
	 * 单位身份属性类别
	 */
	org_property_account_category,

	/**
	 * 单位身份属性级别
	 */
	org_property_account_level,
	
	/**
	 * 单位身份属性性质
	 */
	org_property_account_nature,
	
	/**
	 * 单位员工职务级别
	 */
	org_property_account_permission,
	
	/**
	 * 单位员工类别
	 */
	org_property_member_type,
	
	/**
	 * 单位员工状态
	 */
	org_property_member_state,
	
	/**
	 * 岗位
	 */
	organization_post_types,
	
	/**
	 * 单位管理员设置
	 */
	organization_account_role,
	
	/**
	 * 部门管理员设置
	 */
	organization_department_role,
	
	/**
	 * 单位员工类型
	 */
	organization_user_role,
	
	/**
	 * 要素类型
	 */
	edoc_element_type,
	
	/**
	 * 系统元数据
	 */
	edoc_element_issystem,
	
	/**
	 * 要素状态
	 */
	edoc_element_status,

	/**
	 * 发文权限策略
	 */
	edoc_send_permission_policy,
	
	/**
	 * 收文权限策略
	 */
	edoc_rec_permission_policy,
	
	/**
	 * 签报权限策略
	 */
	edoc_qianbao_permission_policy,
	
	/**
	 * 公文流程节点行为控制
	 */
	edoc_node_control_action,

	/**
	 * 公文基本节点
	 */
	edoc_basic_action,

	/**
	 * 公文文种列表
	 */
	edoc_doc_type,
	
	/**
	 * 公文类型
	 */
	edoc_send_type,
	
	/**
	 * 公文保密级别
	 */
	edoc_secret_level,
	
	/**
	 * 公文紧急级别
	 */
	edoc_urgent_level,
	
	/**
	 * 公文保留时间
	 */
	edoc_keep_period,
	
	/**
	 * 外部单位类型对照表
	 */
	send_unit_type,
	
	/**
	 * 公文处理星级对照表
	 */
	edoc_unit_level,
	
	/**
	 * 电子交换-公文保留时间
	 */
	exchange_edoc_keepperiod,
	
	/**
	 * 自定义表单-表单分类
	 */
	form_affiliatedsort,
	
	/**
	 * 公告分类置顶数
	 */
	bulletin_type_topCount,
	
	/**
	 * 新闻分类置顶数
	 */
	news_type_topCount,
	
	/**
	 * 日志期限
	 */
	log_deadline,
	
	/**
	 * 日程事件类型
	 */
	cal_event_type,
	
	/**
	 * 任务状态
	 */
	task_status,
	
	/**
	 * 任务风险程度
	 */
	task_risk_level;
	
}
