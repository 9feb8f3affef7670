package com.rentedex.ctp.common.ctpenum;

/**
 * Each constant is only a name and carries no fields. valueOf() with a string that no longer
 * matches a constant throws IllegalArgumentException, so renaming a constant breaks lookups by its
 * old name. Inserting or reordering constants shifts ordinal() for every later one, so add new
 * names at the end wherever ordinals are stored.
 */
public enum EnumNameEnum {
    common_remind_time,
    //公文单 重要程度
    common_importance,
    // office相关
    office_flow_perm_policy,
    office_auto_nature,
    office_auto_type,
    office_stock_type,
    office_asset_type,
    office_book_type,

    //  协同相关枚举
    collaboration_deadline,
    collaboration_attitude,
    config_category,
    col_flow_perm_policy,
    node_control_action,
    col_basic_action,

    form_permission_policy,

    edoc_doc_party,// 发文单位
    edoc_doc_administrative,// 签收机关

    // 快捷方式(工作菜单，快捷方式使用设置)
    shortcut_link,

    org_property_account_category,//组织模型联系属性 单位分类
    org_property_account_level,//单位等级
    org_property_account_nature,//单位性质
    org_property_account_permission,//访问权限
    org_property_member_type, //人员类别
    org_property_member_state,//人员状态

    organization_post_types,//职务级别 组织模型的枚举 org模块
    organization_account_role,//组织机构 实存单位的CLASSTYPE的ID org模块
    organization_department_role,//组织机构 实存部门的CLASSTYPE的ID org模块
    organization_user_role,//组织机构 实存人的CLASSTYPE的ID org模块


// 公文单 公文交换枚举
    edoc_element_type,//枚举字段管理     枚举类型
    edoc_element_issystem,//枚举字段管理 是否是系统预设
    edoc_element_status,//枚举字段管理 状态
    edoc_send_permission_policy,//发文单
    edoc_rec_permission_policy,//收文单 收文管理 收文登记
    edoc_qianbao_permission_policy,//签报单
    edoc_node_control_action,//发文单
    edoc_basic_action,//发文单
    edoc_doc_type,//电子公文单 公文种类
    edoc_send_type,//电子公文单 收发种类
    edoc_secret_level,//电子公文单 密级
    edoc_urgent_level,//电子公文单 紧急程度
    edoc_keep_period,//电子公文单 保密期限
    send_unit_type,//电子公文单 发送方类型
    edoc_unit_level,//电子公文单 公文级别
    edoc_public_info,//电子公文单 办理时限
    edoc_new_send_permission_policy,//电子公文单
    edoc_new_rec_permission_policy, //电子公文单
    edoc_new_change_permission_policy, //电子公文单
    edoc_new_qianbao_permission_policy, //电子公文单
    exchange_edoc_keepperiod, //交换平台密级


    info_element_type,//信息管理 信息类型
    info_element_issystem,//信息管理  是否系统内置
    info_element_status,//信息管理  显示状态
    info_send_permission_policy,//信息管理 权限配置
    info_node_control_action,//信息管理 意见配置
    info_basic_action,
    info_doc_type,//发布 信息类型
    info_send_type,//发布 发送类型
    info_secret_level,//发布 发布范围
    info_urgent_level,
    info_keep_period,
    info_unit_type,

    form_affiliatedsort,//公共信息的父类枚举

    bulletin_type_topCount,//使用布告杆、文档中心时可置顶的公告最大数量
    news_type_topCount,//使用新闻、文档中心时可置顶的新闻最大数量

    log_deadline,//日志归档枚举

    cal_event_type,//工作日历枚举

    task_status,//任务状态
    task_risk_level,//任务风险

}
