package com.rentedex.ctp.workflow.wapi;

import com.rentedex.ctp.organization.bo.V3xOrgMember;

import java.util.List;
import java.util.Map;

/**
 * 各应用匹配兼职人员的接口
 */
public interface IMatchOrgMemberManager {

    /**
     * 返回该实现所属的应用
     * @return 应用名称
     */
    public String getAppName();

    /**
     * 返回具体的匹配兼职人员
     * @param expression
     * @param businessId
     * @return 返回具体的匹配兼职人员
     */
    public List<V3xOrgMember>findMatchedOrgMembers(String expression,String businessId);

    /**
     * 获取表单数据
     * @param formId
     * @return
     */
    public Map<String, Object> getFormData(String formId);
}
