/*
 * Holds the values for a step back without a chosen target node: the workitem id, the account with
 * rights on the node stepped back to, and the step-back type.
 */
package com.rentedex.ctp.rest.resources;

/**
 * 回退参数
 */
public class RentedexBPMHandParam4StepBack extends RentedexBPMHandParam {
    private String workitemId;
    /**
     * 回退到节点权限人员ID
     */
    private String permissionAccount;
    /**
     * 回退类型
     */
    private String configCategory;

    /**
     * All three fields start null and no defaults are filled in, so callers must set each value
     * they need.
     */
    public RentedexBPMHandParam4StepBack() {
        workitemId = null;
        permissionAccount = null;
        configCategory = null;
    }

    public String getPermissionAccount() {
        return permissionAccount;
    }

    public void setPermissionAccount(String permissionAccount) {
        this.permissionAccount = permissionAccount;
    }

    public String getConfigCategory() {
        return configCategory;
    }

    public void setConfigCategory(String configCategory) {
        this.configCategory = configCategory;
    }

    public String getWorkitemId() {
        return workitemId;
    }

    public void setWorkitemId(String workitemId) {
        this.workitemId = workitemId;
    }

}
