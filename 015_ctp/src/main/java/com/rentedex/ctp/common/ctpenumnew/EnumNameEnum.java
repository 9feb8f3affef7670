package com.rentedex.ctp.common.ctpenumnew;

/**
 * 此枚举是为了定义元数据的编号
 */

public enum EnumNameEnum {
	/**
	 * Per the class comment, each constant's name is a metadata code. Renaming one changes what
	 * name() returns and what valueOf() accepts. Inserting a constant ahead of others shifts the
	 * ordinal() of every later constant.
	 */
	common_remind_time, // 提醒时间
	common_importance, // 重要程度
	office_flow_perm_policy, // 办公流程权限策略
	office_auto_nature, // 汽车性质
	office_auto_type, // 汽车类型
	office_stock_type, // 办公用品类型
	office_asset_type, // 办公固定资产类型
	office_book_type, // book类型
	collaboration_deadline, // 协同期限
	collaboration_attitude, // 参与时的协同态度
	config_category, // 表单分类
	col_flow_perm_policy, // 协同流程权限策略
	node_control_action, // 协同节点处理意见
	col_basic_action, // 协同单个节点处理动作
	form_permission_policy, // 表单权限策略
	edoc_doc_party, //党政公文类型
	edoc_doc_administrative, //行政公文类型

	shortcut_link, // 快速链接
	org_property_account_category, // 单位属性类型
	org_property_account_level, // 单位属性级别
	org_property_account_nature, // 单位属性性质
	org_property_account_permission, // 单位属性权限策略
	org_property_member_type, // 人员属性类型
	org_property_member_state, // 人员属性状态（用户状态）
	organization_post_types, // 岗位类型
	organization_account_role,//单位角色
	organization_department_role, //部门角色
	organization_user_role,//人员角色

	edoc_element_type, // 公文元素类型
	edoc_element_issystem, // 公文元素是否系统预置项
	edoc_element_status, // 公文元素状态
	edoc_send_permission_policy, // 发文权限策略
	edoc_rec_permission_policy, // 收文权限策略
	edoc_qianbao_permission_policy, // 签报权限策略
	edoc_node_control_action, // 公文节点处理动作
	edoc_basic_action, // 公文单个节点处理动作
	edoc_doc_type, // 文件分类（发、收、签）
	edoc_send_type, // 发文类型
	edoc_secret_level, // 文件密级
	edoc_urgent_level, // 紧急程度
	edoc_keep_period, // 保存期限
	send_unit_type, // 发文单位类型
	binding_publications, // 刊物编号

	exchange_edoc_keepperiod, //公文交换保存期限

	info_element_type, // 信息元素类型
	info_element_issystem, // 信息元素是否系统预置项
	info_element_status, // 信息元素状态
	info_send_permission_policy, // 信息发布权限策略
	info_node_control_action, // 信息发布节点处理动作
	info_basic_action, // 信息发布单个节点处理动作
	info_doc_type, // 信息分类（发、收、签）
	info_send_type, // 信息发布类型
	info_secret_level, // 信息密级
	info_urgent_level, // 信息紧急程度
	info_keep_period, // 信息保存期限
	info_unit_type, // 信息发布单位类型

	form_affiliatedsort, // 附属表单分类
	bulletin_type_topCount, // 公告的类型及对应的置顶的公告数量
	news_type_topCount, // 新闻的类型及对应的置顶的公告数量
	log_deadline, // 保存期限
	cal_event_type,//事件类型
	cal_event_signifyType,//事件重要程度
	task_status,//任务管理任务状态
	/**
	 * The list ends with the HR constants, and the last one carries the semicolon that closes it.
	 * Add new constants after it to keep the ordinals of existing ones unchanged.
	 */
	task_risk_level,//任务管理风险因素枚举
	
	//HR模块性别
	hr_sex_type,
	//HR人员信息学历
	hr_staffInfo_edulevel,
	//HR人员信息政治面貌
	hr_staffInfo_position,
	//HR人员信息婚姻状况
	hr_staffInfo_marriage;
}
