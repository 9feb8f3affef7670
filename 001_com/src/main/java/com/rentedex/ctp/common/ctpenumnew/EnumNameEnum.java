package com.rentedex.ctp.common.ctpenumnew;

/**
 * 
 * 枚举名称常量
 *
 *
 */
public enum EnumNameEnum {
	/**
	 * name() and ordinal() come from these declarations. Renaming a constant breaks valueOf
	 * lookups by string, and inserting one in the middle shifts the ordinals of every later
	 * constant.
	 */
	common_remind_time,//"提醒时间",
	common_importance,//"重要程度",
	
	office_flow_perm_policy,//"公文-流程显形权",
	office_auto_nature,//"公文-使用性质",
	office_auto_type,//"公文-类型",
	/**
	 * office_auto_type, office_stock_type and office_book_type share the same trailing label, so
	 * go by the constant name, not the label.
	 */
	office_stock_type,//"公文-类型",//类型TYPE
	office_asset_type,//"公文-资产管理类型",
	office_book_type,//"公文-类型",
	
	collaboration_deadline,//"期限",
	collaboration_attitude,//"态度",
	
	config_category,//"信息分类",
	col_flow_perm_policy,//"流程节点权限",

	node_control_action,//"节点设置动作",

	col_basic_action,//"基础操作"
	
	form_permission_policy,//"表单-流程显形权",

	base_handel,//"意见-处理",
	base_submit,//"意见-提交",

	edoc_doc_party,//"联合发文单位",
	edoc_doc_administrative,//"发文行政隶属",
	
	shortcut_link,//"快捷方式",
	
	org_property_account_category,//"单位属性-单位分类",
	org_property_account_level,//"单位属性-单位级别",
	org_property_account_nature,//"单位属性-单位性质",
	org_property_account_permission,//"单位属性-集团单位权限",
	org_property_member_type,//"人员属性-人员类型",
	org_property_member_state,//"人员属性-人员状态",
	organization_post_types,
	organization_account_role,//"单位角色-角色",
	organization_department_role,//"部门角色-角色",
	organization_user_role,//"人员角色-角色",
	edoc_element_type,////"发文单类型"
	edoc_element_issystem,
	edoc_element_status,
	edoc_send_permission_policy,
	edoc_rec_permission_policy,
	edoc_qianbao_permission_policy,
	edoc_node_control_action,////"节点设置动作",
	edoc_basic_action,
	edoc_doc_type,////"行文类型",
	edoc_send_type,//发文类型
	edoc_secret_level,////"密级程度",
	edoc_urgent_level,////"紧急程度",
	edoc_keep_period,////"保密期限"
	send_unit_type,
	edoc_unit_level,
	binding_publications,
	
	/**
	 * These edoc_new_* constants are separate from the edoc_*_permission_policy ones above. Both
	 * sets exist side by side.
	 */
	edoc_new_send_permission_policy, // 使用新枚举管理重构公文元素
	edoc_new_rec_permission_policy, // 使用新枚举管理重构公文元素
	edoc_new_change_permission_policy, // 使用新枚举管理重构公文元素
	edoc_new_qianbao_permission_policy, // 使用新枚举管理重构公文元素
	
	exchange_edoc_keepperiod,
	/** 信息管理开始*/
	info_element_type,
	info_element_issystem,
	info_element_status,
	info_send_permission_policy,
	info_node_control_action,
	info_basic_action,
	info_doc_type,//行文类型
	info_send_type,//发文类型
	info_secret_level,////"密级程度",
	info_urgent_level,////"紧急程度",
	info_keep_period,////"保密期限"
	info_unit_type,//单位类型
	/** 信息管理结束*/

	form_affiliatedsort,//"表单-所属分类",
	
	bulletin_type_topCount,////"公告栏目置顶数目",
	news_type_topCount,////"新闻栏目置顶数目",
	
	log_deadline,////"日志期限",
	// 日历事务
	cal_event_type,////"日历事务类型"
	cal_event_signifyType,////"日历事务标识属性"

	//项目
	task_status ,//任务状态
	task_risk_level,//风险等级


	hr_sex_type,
	hr_staffInfo_edulevel,
	hr_staffInfo_position,
	/**
	 * This is the last constant with no trailing comma, so a new one needs a comma added here.
	 */
	hr_staffInfo_marriage


}
