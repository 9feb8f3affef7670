package com.rentedex.ctp.common.ctpenum;

/**
 * 枚举名称的枚举，用户取得枚举名称使用 name()
 */
public enum EnumNameEnum {
    /**
     * Callers use name() as the enum name, so each constant must be spelled exactly as that name.
     * Renaming one changes the string every caller looks up.
     */
    common_remind_time,//提醒时间[可自定义]
    common_importance,//重要程度
    office_flow_perm_policy,//授权-节点权限规则
	//******公文签报--start******
	office_auto_nature,//公文签报：自动编号套红-文号类型
	office_auto_type,    // 公文签报：自动编号套红方案划分分类
	//******公文签报--end******
	//******台帐---Start*****
	office_stock_type,//台账类别 D
	office_asset_type,//资产类别 D
	office_book_type,//图书类别 D
	//******台帐---End*****
    collaboration_deadline,//协同期限
    collaboration_attitude,//意见态度
    config_category,//XMLLOG配置
    col_flow_perm_policy,//公共-节点权限规则
    node_control_action,//流程超期-可执行的操作
    col_basic_action,//流程超期-基本操作
    form_permission_policy,//表单-节点权限策略
    edoc_doc_party,//公文-议会政府机关
    edoc_doc_administrative,//公文-行政条线机关
    shortcut_link,
    org_property_account_category,//关联项目-核算单位分类
    org_property_account_level,//关联项目-核算单位级别
    org_property_account_nature,//关联项目-核算单位性质
    org_property_account_permission,//关联项目-核算单位权限
    org_property_member_type,//人员类型
    org_property_member_state,//人员状态
    organization_post_types,//岗位类型
    organization_account_role,//单位角色类型
    organization_department_role,//部门角色类型
    organization_user_role,//人员角色类型
    edoc_element_type,//公文-元数据分类
    edoc_element_issystem,//公文-元数据是否系统定义
    edoc_element_status,//公文-元数据状态
    edoc_send_permission_policy,//公文-发文单位权限
    edoc_rec_permission_policy,//公文-收文单位权限
    edoc_qianbao_permission_policy,//签报-权限
    edoc_node_control_action,//公文-节点权限
    edoc_basic_action,//公文-基本权限
    edoc_doc_type,//公文-收发文类型
    edoc_send_type,//公文-发文类型
    edoc_secret_level,//公文-密等
    edoc_urgent_level,//公文-缓急
    edoc_keep_period,//公文-保密期限
    send_unit_type,//公文-单位类型
    edoc_unit_level,//公文-级别
    exchange_edoc_keepperiod,//交换公文-保密期限
    info_element_type,//信息报送-元数据分类
    info_element_issystem,//信息报送-元数据是否系统定义
    info_element_status,//信息报送-元数据状态
    info_send_permission_policy,//信息报送-发送权限
    info_node_control_action,//信息报送-节点权限
    info_basic_action,//信息报送-基本权限
    info_doc_type,//信息报送-类型
    info_send_type,//信息报送-发文类型
    info_secret_level,//信息报送-程度
    info_urgent_level,//信息报送-缓急
    info_keep_period,//信息报送-保密期限
    info_unit_type,//信息报送-单位类型
    form_affiliatedsort,//表单-子表展现样式
    /**
     * These two names mix upper and lower case. name() returns them exactly as written, so any
     * lookup by this string must match case.
     */
    bulletin_type_topCount,//公告-单位类型
    news_type_topCount,//新闻-单位类型
    log_deadline,
    cal_event_type, //事件类型
    task_status,    //任务状态
    task_risk_level //风险等级
}
