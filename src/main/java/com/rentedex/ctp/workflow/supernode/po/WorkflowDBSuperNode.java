/*
 * Holds the settings of a super node definition on top of BasePO, with plain getters and setters
 * and no logic. Every instance field is a wrapper, String or Date, so each is null until set. The
 * tolerance mode is kept as a String, which matches the text form that TolerantModel.contains
 * checks, while processMode is an Integer.
 */
package com.rentedex.ctp.workflow.supernode.po;

import com.rentedex.ctp.common.po.BasePO;

import java.util.Date;

//流程超级节点
public class WorkflowDBSuperNode extends BasePO {
    /**
     * Keeps serialized instances readable after compatible field changes; changing this value
     * makes earlier serialized forms fail with InvalidClassException.
     */
    private static final long serialVersionUID = 8871246769678993014L;

    private Long id;//主键ID
    private String nodeName;//节点名称
    private Long interveneMemberId;//干预人
    private String tolerantModel;//异常容忍模式
    private Integer processMode;//处理模式
    private String configURL;//操作链接配置地址
    private String configDisplayURL;//操作链接显示地址
    private Integer showSort;//显示顺序
    private Long bindFormAppId;//绑定的表单ID
    private Long createUserId;//创建人
    private Date createDate;//创建时间
    private Long modifyUserId;//修改人
    private Date modifyDate;//修改时间
    private String nodeDesc;//节点描述信息
    private Boolean delete;//是否删除
    private String actionId;//外置按钮ID
    /**
     * Kept as raw text; this class neither parses nor validates it.
     */
    private String actionExt;
    /**
     * Stored as given, with no parsing in this class.
     */
    private String wfNodeAttr;

    //扩展字段
    private String extAtt1;//扩展字段1
    private String extAtt2;//扩展字段2
    private String extAtt3;//扩展字段3
    private Long extAtt4;//扩展字段4
    private Long extAtt5;//扩展字段5
    private Long extAtt6;//扩展字段6

    /**
     * Static constant, so it is shared across all instances rather than stored per record.
     */
    public static final String NODE_ATTR_STEP_BACK_TYPE = "stepBackType";

    /**
     * Overrides the BasePO accessor to return this class's own id field, which is null until setId
     * is called.
     */
    @Override
    public Long getId() {
        return id;
    }

    @Override
    public void setId(Long id) {
        this.id = id;
    }

    public String getExtAtt1() {
        return extAtt1;
    }

    public void setExtAtt1(String extAtt1) {
        this.extAtt1 = extAtt1;
    }

    public String getExtAtt2() {
        return extAtt2;
    }

    public void setExtAtt2(String extAtt2) {
        this.extAtt2 = extAtt2;
    }

    public String getExtAtt3() {
        return extAtt3;
    }

    public void setExtAtt3(String extAtt3) {
        this.extAtt3 = extAtt3;
    }

    public Long getExtAtt4() {
        return extAtt4;
    }

    public void setExtAtt4(Long extAtt4) {
        this.extAtt4 = extAtt4;
    }

    public Long getExtAtt5() {
        return extAtt5;
    }

    public void setExtAtt5(Long extAtt5) {
        this.extAtt5 = extAtt5;
    }

    public Long getExtAtt6() {
        return extAtt6;
    }

    public void setExtAtt6(Long extAtt6) {
        this.extAtt6 = extAtt6;
    }

    public Long getInterveneMemberId() {
        return interveneMemberId;
    }

    public void setInterveneMemberId(Long interveneMemberId) {
        this.interveneMemberId = interveneMemberId;
    }

    public String getTolerantModel() {
        return tolerantModel;
    }

    /**
     * Accepts any string without checking it against TolerantModel, so a value such as "5" is
     * stored as given.
     */
    public void setTolerantModel(String tolerantModel) {
        this.tolerantModel = tolerantModel;
    }

    public Integer getProcessMode() {
        return processMode;
    }

    public void setProcessMode(Integer processMode) {
        this.processMode = processMode;
    }

    public String getConfigURL() {
        return configURL;
    }

    public void setConfigURL(String configURL) {
        this.configURL = configURL;
    }

    public String getConfigDisplayURL() {
        return configDisplayURL;
    }

    public void setConfigDisplayURL(String configDisplayURL) {
        this.configDisplayURL = configDisplayURL;
    }

    public Integer getShowSort() {
        return showSort;
    }

    public void setShowSort(Integer showSort) {
        this.showSort = showSort;
    }

    public String getNodeName() {
        return nodeName;
    }

    public void setNodeName(String nodeName) {
        this.nodeName = nodeName;
    }

    public String getActionExt() {
        return actionExt;
    }

    public void setActionExt(String actionExt) {
        this.actionExt = actionExt;
    }

    public Long getBindFormAppId() {
        return bindFormAppId;
    }

    public void setBindFormAppId(Long bindFormAppId) {
        this.bindFormAppId = bindFormAppId;
    }

    public Long getCreateUserId() {
        return createUserId;
    }

    public void setCreateUserId(Long createUserId) {
        this.createUserId = createUserId;
    }

    /**
     * Returns the Date object itself, so a caller that mutates it changes this record's state;
     * setCreateDate keeps the caller's instance in the same way.
     */
    public Date getCreateDate() {
        return createDate;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }

    public Long getModifyUserId() {
        return modifyUserId;
    }

    public void setModifyUserId(Long modifyUserId) {
        this.modifyUserId = modifyUserId;
    }

    public Date getModifyDate() {
        return modifyDate;
    }

    public void setModifyDate(Date modifyDate) {
        this.modifyDate = modifyDate;
    }

    public String getNodeDesc() {
        return nodeDesc;
    }

    public void setNodeDesc(String nodeDesc) {
        this.nodeDesc = nodeDesc;
    }

    /**
     * Returns the Boolean wrapper, which is null when never set, so unboxing it in a condition
     * throws NullPointerException.
     */
    public Boolean getDelete() {
        return delete;
    }

    public void setDelete(Boolean delete) {
        this.delete = delete;
    }

    public String getActionId() {
        return actionId;
    }

    public void setActionId(String actionId) {
        this.actionId = actionId;
    }

    public String getWfNodeAttr() {
        return wfNodeAttr;
    }

    public void setWfNodeAttr(String wfNodeAttr) {
        this.wfNodeAttr = wfNodeAttr;
    }
}
