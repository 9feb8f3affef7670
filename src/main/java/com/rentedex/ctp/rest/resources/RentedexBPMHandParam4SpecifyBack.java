/*
 * Holds the values for stepping back to a chosen node: workitem, target node, step-back style,
 * permission account and config category. All are plain strings read and written through matching
 * accessors.
 */
package com.rentedex.ctp.rest.resources;

/**
 * 指定回退参数
 *
 */
public class RentedexBPMHandParam4SpecifyBack extends RentedexBPMHandParam {
    private String workitemId;
    /**
     * The node to step back to. Only this class carries it; RentedexBPMHandParam4StepBack has no
     * target node.
     */
    private String targetNodeId;
    /**
     * 回退方式
     */
    private String stepbackStyle;
    /**
     * 指定节点回退权限人员ID
     */
    private String permissionAccount;
    /**
     * 回退类型
     */
    private String configCategory;

    /**
     * Every field starts as null, so a getter returns null for any value the caller never set.
     * Unlike the classes here that carry a match token, nothing is generated.
     */
    public RentedexBPMHandParam4SpecifyBack() {
        workitemId = null;
        targetNodeId = null;
        stepbackStyle = null;
        permissionAccount = null;
        configCategory = null;
    }

    public String getWorkitemId() {
        return workitemId;
    }

    public void setWorkitemId(String workitemId) {
        this.workitemId = workitemId;
    }

    public String getTargetNodeId() {
        return targetNodeId;
    }

    public void setTargetNodeId(String targetNodeId) {
        this.targetNodeId = targetNodeId;
    }

    public String getStepbackStyle() {
        return stepbackStyle;
    }

    /**
     * The style is stored as given, with no check against a fixed set of values.
     */
    public void setStepbackStyle(String stepbackStyle) {
        this.stepbackStyle = stepbackStyle;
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
}
