/*
 * Holds the parameters for a workflow diagram view as plain bean properties with getters and
 * setters and no logic. Most values, flags included, are kept as strings with no parsing or checks
 * here; only processState is an int, defaulting to 0, and hasSubflowBtn a boolean, defaulting to
 * false.
 */
package com.rentedex.ctp.workflow.bo;

public class DiagramParamBO {
    /** 场景 */
    private String scene;
    /** 是否是调试模式 */
    private String isDebugger;
    /** 应用名称 */
    private String appName;
    /**
     * formApp and the view operation fields below are stored as given; this class reads none of
     * them.
     */
    private String formApp;
    private String startFormViewOperation;
    private String nodeFormViewOperation;
    /**
     * The default policy id and name are separate fields, and nothing here keeps them consistent
     * with each other.
     */
    private String defaultPolicyId;
    private String defaultPolicyName;
    /** 当前登陆用户ID  */
    private String currentUserId;
    /** 当前登录用户名称 */
    private String currentUserName;
    /** 当前单位名称     */
    private String currentUserAccountName;
    /**
     * The locale is held as a string rather than a Locale, so no parsing happens when it is set.
     */
    private String currentLocale;
    private String currentNodeId;
    /** 是否显示催办按钮  */
    private String showHastenButton;
    /**
     * One string rather than a list; any splitting into node ids is left to the code that reads
     * it.
     */
    private String newflowNodeIdsStr;
    /**
     * Like the other is-named flags except hasSubflowBtn, this is a String, so callers compare
     * text rather than test a boolean.
     */
    private String isPublicReadState;
    /** 流程状态           */
    private int processState;
    /**
     * Kept as one string and returned unchanged by getClines.
     */
    private String clines;
    private String processId;
    private String canDrSet;
    /**
     * Node ids for simulation mode in one string, stored as given.
     */
    private String simulationModeColorNodeIds;
    private String isCIPModel;
    /** 是否存在子流程按钮  */
    private boolean hasSubflowBtn = false;

    public String getScene() {
        return scene;
    }

    public void setScene(String scene) {
        this.scene = scene;
    }

    /**
     * Returns the flag as a String; it is null until setIsDebugger is called.
     */
    public String getIsDebugger() {
        return isDebugger;
    }

    public void setIsDebugger(String isDebugger) {
        this.isDebugger = isDebugger;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getFormApp() {
        return formApp;
    }

    public void setFormApp(String formApp) {
        this.formApp = formApp;
    }

    public String getStartFormViewOperation() {
        return startFormViewOperation;
    }

    public void setStartFormViewOperation(String startFormViewOperation) {
        this.startFormViewOperation = startFormViewOperation;
    }

    public String getNodeFormViewOperation() {
        return nodeFormViewOperation;
    }

    public void setNodeFormViewOperation(String nodeFormViewOperation) {
        this.nodeFormViewOperation = nodeFormViewOperation;
    }

    public String getDefaultPolicyId() {
        return defaultPolicyId;
    }

    public void setDefaultPolicyId(String defaultPolicyId) {
        this.defaultPolicyId = defaultPolicyId;
    }

    public String getDefaultPolicyName() {
        return defaultPolicyName;
    }

    public void setDefaultPolicyName(String defaultPolicyName) {
        this.defaultPolicyName = defaultPolicyName;
    }

    public String getCurrentUserId() {
        return currentUserId;
    }

    public void setCurrentUserId(String currentUserId) {
        this.currentUserId = currentUserId;
    }

    public String getCurrentUserName() {
        return currentUserName;
    }

    public void setCurrentUserName(String currentUserName) {
        this.currentUserName = currentUserName;
    }

    public String getCurrentUserAccountName() {
        return currentUserAccountName;
    }

    public void setCurrentUserAccountName(String currentUserAccountName) {
        this.currentUserAccountName = currentUserAccountName;
    }

    public String getCurrentLocale() {
        return currentLocale;
    }

    public void setCurrentLocale(String currentLocale) {
        this.currentLocale = currentLocale;
    }

    public String getCurrentNodeId() {
        return currentNodeId;
    }

    public void setCurrentNodeId(String currentNodeId) {
        this.currentNodeId = currentNodeId;
    }

    public String getShowHastenButton() {
        return showHastenButton;
    }

    public void setShowHastenButton(String showHastenButton) {
        this.showHastenButton = showHastenButton;
    }

    public String getNewflowNodeIdsStr() {
        return newflowNodeIdsStr;
    }

    public void setNewflowNodeIdsStr(String newflowNodeIdsStr) {
        this.newflowNodeIdsStr = newflowNodeIdsStr;
    }

    /**
     * Returns 0 when setProcessState was never called, since the field is a primitive int.
     */
    public int getProcessState() {
        return processState;
    }

    public void setProcessState(int processState) {
        this.processState = processState;
    }

    public String getClines() {
        return clines;
    }

    public void setClines(String clines) {
        this.clines = clines;
    }

    public String getProcessId() {
        return processId;
    }

    public void setProcessId(String processId) {
        this.processId = processId;
    }

    public String getCanDrSet() {
        return canDrSet;
    }

    public void setCanDrSet(String canDrSet) {
        this.canDrSet = canDrSet;
    }

    public String getSimulationModeColorNodeIds() {
        return simulationModeColorNodeIds;
    }

    public void setSimulationModeColorNodeIds(String simulationModeColorNodeIds) {
        this.simulationModeColorNodeIds = simulationModeColorNodeIds;
    }

    public String getIsCIPModel() {
        return isCIPModel;
    }

    public void setIsCIPModel(String isCIPModel) {
        this.isCIPModel = isCIPModel;
    }

    /**
     * Named with the is prefix because the field is a primitive boolean, which JavaBeans tools
     * read as property hasSubflowBtn.
     */
    public boolean isHasSubflowBtn() {
        return hasSubflowBtn;
    }

    public void setHasSubflowBtn(boolean hasSubflowBtn) {
        this.hasSubflowBtn = hasSubflowBtn;
    }

    /**
     * Accessors for isPublicReadState sit here at the end; they behave like the other String
     * accessors.
     */
    public String getIsPublicReadState() {
        return isPublicReadState;
    }

    public void setIsPublicReadState(String isPublicReadState) {
        this.isPublicReadState = isPublicReadState;
    }

}
