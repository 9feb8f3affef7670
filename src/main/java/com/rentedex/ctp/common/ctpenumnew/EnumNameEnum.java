/*
 * Declares the fixed set of enum-category identifiers, one constant per category, grouped by
 * prefixes such as common_, office_, col_, org_, edoc_, info_, cal_, task_ and hr_. Only the
 * constant names carry data here: name() returns exactly the identifier as written. Each trailing
 * comment pairs a constant with a resource key of the form Enum.Enumname.<name> and its display
 * label. Because the names are the lookup strings, renaming a constant changes the key it maps to.
 * Reordering constants changes ordinal() and the order of values().
 */
package com.rentedex.ctp.common.ctpenumnew;

public enum EnumNameEnum {

	/**
	 * The constants up to config_category form the first group. The blank lines only separate
	 * groups and have no effect on the enum.
	 */
	common_remind_time, // Enum.Enumname.common_remind_time=消息提醒时间
	common_importance, // Enum.Enumname.common_importance=重要程度
	
	office_flow_perm_policy, // Enum.Enumname.office_flow_perm_policy=办公室自动化流程权限
	office_auto_nature, // Enum.Enumname.office_auto_nature=日常事务申请单-申请类型
	office_auto_type, // Enum.Enumname.office_auto_type=办公资源申请单-资源类型
	office_stock_type, // Enum.Enumname.office_stock_type=物品分类
	office_asset_type, // Enum.Enumname.office_asset_type=固定资产分类
	office_book_type, // Enum.Enumname.office_book_type=图书分类
	collaboration_deadline, // Enum.Enumname.collaboration_deadline=协同时限
	collaboration_attitude, // Enum.Enumname.collaboration_attitude=处理意见
	config_category, //  Enum.Enumname.config_category=前缀
	
	col_flow_perm_policy, // Enum.Enumname.col_flow_perm_policy=协同流程权限
	/**
	 * node_control_action and common_node_control_action carry the same label, so the constant
	 * name, not the label, is what tells them apart.
	 */
	node_control_action, // Enum.Enumname.node_control_action=协同节点权限
	col_basic_action, // Enum.Enumname.col_basic_action=协同基础权限
	form_permission_policy, // Enum.Enumname.form_permission_policy=表单节点权限
	base_handel, // Enum.Enumname.base_handel=流程处理动作
	base_submit, // Enum.Enumname.base_submit=是否提交
	common_basic_action, // Enum.Enumname.common_basic_action=文档权限节点权限
	common_node_control_action, // Enum.Enumname.common_node_control_action=协同节点权限
	edoc_doc_party, // Enum.Enumname.edoc_doc_party=主送/抄送标记
	edoc_doc_administrative, // Enum.Enumname.edoc_doc_administrative=拟文附加
	shortcut_link,  // Enum.Enumname.shortcut_link=快捷操作

	/**
	 * org_property_account_level shares its label with edoc_unit_level further down, so two
	 * distinct keys resolve to the same display text.
	 */
	org_property_account_category, // Enum.Enumname.org_property_account_category=单位类型
	org_property_account_level, // Enum.Enumname.org_property_account_level=单位级别
	org_property_account_nature, // Enum.Enumname.org_property_account_nature=单位性质
	org_property_account_permission, // Enum.Enumname.org_property_account_permission=单位权限级别
	org_property_member_type, // Enum.Enumname.org_property_member_type=人员类型
	org_property_member_state, // Enum.Enumname.org_property_member_state=人员状态
	organization_post_types, // Enum.Enumname.organization_post_types=单位岗位类型
	organization_account_role, // Enum.Enumname.organization_account_role=单位角色
	organization_department_role, // Enum.Enumname.organization_department_role=部门角色
	organization_user_role, // Enum.Enumname.organization_user_role = 人员角色
	
	/**
	 * The edoc_ block has counterparts in the info_ block further down. edoc_element_type and
	 * info_element_type share a label, and so do the secret-level pair and the urgent-level pair.
	 */
	edoc_element_type, // Enum.Enumname.edoc_element_type=更多类型
	edoc_element_issystem, // Enum.Enumname.edoc_element_issystem=发文单兼容性判断
	edoc_element_status, // Enum.Enumname.edoc_element_status=发文单兼容性状态
	edoc_send_permission_policy, // Enum.Enumname.edoc_send_permission_policy=发文流程权限
	edoc_rec_permission_policy, // Enum.Enumname.edoc_rec_permission_policy=收文流程权限
	edoc_qianbao_permission_policy, // Enum.Enumname.edoc_qianbao_permission_policy=签报流程权限
	edoc_node_control_action, // Enum.Enumname.edoc_node_control_action=公文节点权限
	edoc_basic_action, // Enum.Enumname.edoc_basic_action=公文基础权限
	edoc_doc_type, // Enum.Enumname.edoc_doc_type=公文文种
	edoc_send_type, // Enum.Enumname.edoc_send_type=发文类型
	edoc_secret_level, // Enum.Enumname.edoc_secret_level=公文密级
	edoc_urgent_level, // Enum.Enumname.edoc_urgent_level=紧急程度
	/**
	 * edoc_keep_period, exchange_edoc_keepperiod and info_keep_period share one label, so callers
	 * must choose among them by name.
	 */
	edoc_keep_period, // Enum.Enumname.edoc_keep_period=保密期限
	send_unit_type, // Enum.Enumname.send_unit_type=公文单位选择类型
	
	edoc_unit_level, // Enum.Enumname.edoc_unit_level=单位级别
	binding_publications, // Enum.Enumname.binding_publications=单位信息
	edoc_new_send_permission_policy, // Enum.Enumname.edoc_new_send_permission_policy=外单位发文节点权限
	edoc_new_rec_permission_policy, // Enum.Enumname.edoc_new_rec_permission_policy=外单位收文流程权限
	edoc_new_change_permission_policy, // Enum.Enumname.edoc_new_change_permission_policy=公文变更流程权限
	
	edoc_new_qianbao_permission_policy, // Enum.Enumname.edoc_new_qianbao_permission_policy=外单位签报流程权限
	doc_secret_level, // Enum.Enumname.doc_secret_level=文档密级
	
	// 交换表单保密期限
	exchange_edoc_keepperiod, // Enum.Enumname.exchange_edoc_keepperiod=保密期限
	
	info_element_type, // Enum.Enumname.info_element_type=更多类型
	info_element_issystem, // Enum.Enumname.info_element_issystem=兼容性判断
	info_element_status, // Enum.Enumname.info_element_status=兼容性状态
	info_send_permission_policy, // Enum.Enumname.info_send_permission_policy=文档中心发布流程权限
	info_node_control_action, // Enum.Enumname.info_node_control_action=信息中心节点权限
	info_basic_action, // Enum.Enumname.info_basic_action=信息中心基础权限
	
	info_doc_type,
	info_send_type, // Enum.Enumname.info_send_type=公文类型
	info_secret_level, // Enum.Enumname.info_secret_level=公文密级
	info_urgent_level, // Enum.Enumname.info_urgent_level=紧急程度
	info_keep_period, // Enum.Enumname.info_keep_period=保密期限
	info_unit_type, // Enum.Enumname.info_unit_type=单位选择类型
	
	form_affiliatedsort, // Enum.Enumname.form_affiliatedsort=附言
	/**
	 * The two topCount constants mix camel case into the lowercase naming. name() returns them
	 * exactly as written, including the capital C.
	 */
	bulletin_type_topCount, // Enum.Enumname.bulletin_type_topCount=公告类型管理的最多置顶数
	news_type_topCount, // Enum.Enumname.news_type_topCount=新闻类型管理的最多置顶数
	log_deadline, // Enum.Enumname.log_deadline=工作日志-时限
	
	cal_event_type, // Enum.Enumname.cal_event_type=事件类型
	cal_event_signifyType, // Enum.Enumname.cal_event_signifyType=事件性质
	
	task_status, // Enum.Enumname.task_status=任务状态
	task_risk_level, // Enum.Enumname.task_risk_level=任务风险级别
	
	/**
	 * The hr_staffInfo_ constants also keep mixed case, so string comparisons against their names
	 * are case-sensitive.
	 */
	hr_sex_type, // Enum.Enumname.hr_sex_type =性别
	hr_staffInfo_edulevel,// Enum.Enumname.hr_staffInfo_edulevel=文化程度
	hr_staffInfo_position,// Enum.Enumname.hr_staffInfo_position=职位
	hr_staffInfo_marriage,// Enum.Enumname.hr_staffInfo_marriage=婚姻状况

}
