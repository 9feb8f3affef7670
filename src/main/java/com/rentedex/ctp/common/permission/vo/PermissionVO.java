/*
 * Carries one node permission configuration between the service layer and pages. It holds identity
 * and category, the three operation sets, node position and default status, enable state, opinion
 * policies, attitudes, a custom action, and edit and delete rights. Most members are plain
 * accessors. The three opinion-policy name getters and getDefaultNodeName, however, compute their
 * text on each call from the matching Integer field through ResourceUtil message keys. Other
 * display names such as typeName, locationName, isRefName and isEnabledName are only stored and
 * returned, so whoever builds the VO must fill them.
 */
package com.rentedex.ctp.common.permission.vo;

import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.permission.bo.CustomAction;
import com.rentedex.ctp.common.permission.bo.DetailAttitude;
import com.rentedex.ctp.common.permission.bo.Permission;

import java.io.Serializable;

public class PermissionVO implements Serializable {

    /**
     * Explicit serialVersionUID, so serialized instances stay compatible across recompiles while
     * it is left unchanged.
     */
    private static final long serialVersionUID = 1L;
    /**
     * 权限配置ID (CTP_Permission的flow_perm_id) 添加时为null
     */
    private Long                 flowPermId;
    /**
     * Internal permission name; PermissionMiniVO copies it into its value field, while label
     * becomes the mini VO's name.
     */
    private String               name;
    /**
     * 权限描述
     */
    private String               description;

    /**
     * 业务类型（corp，sys，accout，edoc，collaboration等）必须与permissionList的category值对应
     */
    private String               category;
    /**
     * 业务描述 用于页面展示
     */
    private String               categoryName;

    /**
     * 权限类型 0系统老权限，1公文权限
     */
    private Integer              type;
    private String               typeName;       // 权限类型名称， 0系统老权限，1公文权限

    /**
     * 权限配置名称
     */
    private String               label;
    /**
     * 权限的所属单位ID（account时用）
     */
    private Long                 orgAccountId;
    /**
     * 可选操作集合/基本操作
     */
    private String               basicOperation;
    /**
     * 可选操作集合/常用操作
     */
    private String               commonOperation;
    /**
     * 可选操作集合/高级操作
     */
    private String               advancedOperation;
    /**
     * 顺序号
     */
    private Integer              sort;
    /**
     * null表示非默认节点 0默认节点
     */
    private Integer              isDefaultNode;
    /**
     * 是否默认节点 用于页面显示
     */
    private String               defaultNodeName;
    /**
     * null全部1加签
     */
    private Integer              submitStyle;
    /**
     * 节点位置 1开始节点2中间节点3结束节点
     */
    private Integer              location;
    /**
     * 节点位置 用于页面显示
     */
    private String               locationName;
    /**
     * 是否业务人员：0=系统管理 1＝业务权限
     */
    private Integer              isRef;
    /**
     * //是否业务人员：0=系统管理 1＝业务权限 用于页面显示
     */
    private String               isRefName;
    /**
     * 权限状态 0禁用（不再显示）1启用
     */
    private Integer              isEnabled;
    /**
     * 权限状态 用于页面显示
     */
    private String               isEnabledName;
    /**
     * 知会 为空不知会 0知会转办2知会主动
     */
    private Integer              opinionPolicy;
    /**
     * 撤销 为空不知会 0知会转办2知会主动
     */
    private Integer              cancelOpinionPolicy;
    /**
     * 不同意 null表示不启用意见 0意见
     */
    private Integer              disAgreeOpinionPolicy;
    /**
     * 节点权限意见设置展现用
     */
    private String               opinionPolicyName;
    /**
     * 态度
     */
    private String               attitude;
    /**
     * 默认态度
     */
    private String               defaultAttitude;
    /**
     * 默认详细态度
     */
    private DetailAttitude       detailAttitude;
    /**
     * //节点隐私保护 权限需求 1公开类型 2intro（简介） 3intro（简介）,opinion（意见）,distribute（分发）, reply（回复）,addition（附言）, remark（附注）, 4intro（简介）,opinion（意见）,distribute（分发）,reply（回复）,addition（附言）,remark（附注 5保护类型
     */
    private Integer              batch;
    /**
     * 自定义事件
     */
    private CustomAction         customAction;
    /**
     * 数据门户使用 本权限配置数值
     */
    private String               portalValue;
    /**
     * Numeric id of the creating user, kept apart from the String createMemberName field below.
     */
    private Long                 createUserId;
    /**
     * 系统初始化的数据不能删除，不从系统带出的不能编辑
     */
    private boolean                 isCanDelete = false;
    /**
     * Like isCanDelete, this starts false, so a freshly built VO reports neither edit nor delete
     * rights until the setters change them.
     */
    private boolean                 isCanEdit = false;
    
    /**模板名称*/
    private String formName;
    /**创建人*/
    private String createMemberName;
    
    
    
    


	public String getCreateMemberName() {
		return createMemberName;
	}

	public void setCreateMemberName(String createMemberName) {
		this.createMemberName = createMemberName;
	}

	public String getFormName() {
		return formName;
	}

	public void setFormName(String formName) {
		this.formName = formName;
	}

	/**
	 * Under JavaBeans naming these accessors expose the property canEdit, not isCanEdit; the same
	 * holds for canDelete below.
	 */
	public boolean isCanEdit() {
        return isCanEdit;
    }

    public void setCanEdit(boolean isCanEdit) {
        this.isCanEdit = isCanEdit;
    }

    public boolean isCanDelete() {
        return isCanDelete;
    }

    public void setCanDelete(boolean isCanDelete) {
        this.isCanDelete = isCanDelete;
    }

    public String getPortalValue() {
        return portalValue;
    }

    public void setPortalValue(String portalValue) {
        this.portalValue = portalValue;
    }

    public Long getCreateUserId() {
        return createUserId;
    }

    public void setCreateUserId(Long createUserId) {
        this.createUserId = createUserId;
    }

    public String  getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public Long getFlowPermId() {
        return flowPermId;
    }

    public void setFlowPermId(Long flowPermId) {
        this.flowPermId = flowPermId;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public Long getOrgAccountId() {
        return orgAccountId;
    }

    public void setOrgAccountId(Long orgAccountId) {
        this.orgAccountId = orgAccountId;
    }

    public Integer getLocation() {
        return location;
    }

    public void setLocation(Integer location) {
        this.location = location;
    }

    public Integer getIsRef() {
        return isRef;
    }

    public void setIsRef(Integer isRef) {
        this.isRef = isRef;
    }

    public Integer getIsEnabled() {
        return isEnabled;
    }

    public void setIsEnabled(Integer isEnabled) {
        this.isEnabled = isEnabled;
    }

    public Integer getOpinionPolicy() {
        return opinionPolicy;
    }

    public void setOpinionPolicy(Integer opinionPolicy) {
        this.opinionPolicy = opinionPolicy;
    }

    public String getAttitude() {
        return attitude;
    }

    public void setAttitude(String attitude) {
        this.attitude = attitude;
    }

    public Integer getBatch() {
        return batch;
    }

    public void setBatch(Integer batch) {
        this.batch = batch;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public String getLocationName() {
        return locationName;
    }

    public void setLocationName(String locationName) {
        this.locationName = locationName;
    }

    public String getIsRefName() {
        return isRefName;
    }

    public void setIsRefName(String isRefName) {
        this.isRefName = isRefName;
    }

    public String getIsEnabledName() {
        return isEnabledName;
    }

    public void setIsEnabledName(String isEnabledName) {
        this.isEnabledName = isEnabledName;
    }

    /**
     * Derived from opinionPolicy on each call through getPolicyName, so it follows any later
     * setOpinionPolicy change.
     */
    public String getOpinionPolicyName() {
        return getPolicyName(opinionPolicy);
    }

    public void setOpinionPolicyName(String opinionPolicyName) {
        this.opinionPolicyName = opinionPolicyName;
    }

    public String getBasicOperation() {
        return basicOperation;
    }

    public void setBasicOperation(String basicOperation) {
        this.basicOperation = basicOperation;
    }

    public String getCommonOperation() {
        return commonOperation;
    }

    public void setCommonOperation(String commonOperation) {
        this.commonOperation = commonOperation;
    }

    public String getAdvancedOperation() {
        return advancedOperation;
    }

    public void setAdvancedOperation(String advancedOperation) {
        this.advancedOperation = advancedOperation;
    }

    public Integer getSubmitStyle() {
        return submitStyle;
    }

    public void setSubmitStyle(Integer submitStyle) {
        this.submitStyle = submitStyle;
    }

    public Integer getCancelOpinionPolicy(){
        return cancelOpinionPolicy;
    }

    /**
     * Uses the same mapping as getOpinionPolicyName, applied to cancelOpinionPolicy.
     */
    public String getCancelOpinionPolicyName() {
        return getPolicyName(cancelOpinionPolicy);
    }

    public void setCancelOpinionPolicy(Integer cancelOpinionPolicy) {
        this.cancelOpinionPolicy = cancelOpinionPolicy;
    }

    /**
     * Same mapping, applied to disAgreeOpinionPolicy; a null policy yields the no text, not an
     * empty string.
     */
    public String getDisAgreeOpinionPolicyName() {
        return getPolicyName(disAgreeOpinionPolicy);
    }

    public Integer getDisAgreeOpinionPolicy(){
        return disAgreeOpinionPolicy;
    }

    public void setDisAgreeOpinionPolicy(Integer disAgreeOpinionPolicy) {
        this.disAgreeOpinionPolicy = disAgreeOpinionPolicy;
    }

    /**
     * Maps a policy code to yes/no text. Null or Permission.Node_NotAdvice gives the
     * permission.status.no message, Permission.Node_Advice gives permission.status.yes, and any
     * other code gives an empty string. Equality is checked through the constant's equals, and
     * null is handled before either comparison.
     */
    private String getPolicyName(Integer opinionPolicy) {
        if (opinionPolicy != null) {
            if (Permission.Node_Advice.equals(opinionPolicy)) {
                return ResourceUtil.getString("permission.status.yes");
            } else if (Permission.Node_NotAdvice.equals(opinionPolicy)) {
                return ResourceUtil.getString("permission.status.no");
            } else {
                // A code that matches neither constant shows as blank, which sets it apart from
                // the null case that shows as no.
                return "";
            }
        } else {
            // Null is shown the same way as Node_NotAdvice.
            return ResourceUtil.getString("permission.status.no");
        }
    }

    public Integer getSort() {
        return sort;
    }

    public void setSort(Integer sort) {
        this.sort = sort;
    }

    public Integer getIsDefaultNode() {
        return isDefaultNode;
    }

    public void setIsDefaultNode(Integer isDefaultNode) {
        this.isDefaultNode = isDefaultNode;
    }

    public void setDefaultNodeName(String defaultNodeName) {
        this.defaultNodeName = defaultNodeName;
    }

    /**
     * Computed from isDefaultNode on each call: only a value equal to Permission.Node_IS_DEFAULT
     * yields the yes text, while null or any other value yields no, because the constant's equals
     * returns false for them.
     */
    public String getDefaultNodeName() {
        if (Permission.Node_IS_DEFAULT.equals(isDefaultNode)) {
            return ResourceUtil.getString("permission.status.yes");
        } else {
            return ResourceUtil.getString("permission.status.no");
        }
    }

    public CustomAction getCustomAction() {
        return customAction;
    }

    public void setCustomAction(CustomAction customAction) {
        this.customAction = customAction;
    }
    public String getDefaultAttitude() {
        return defaultAttitude;
    }
    public void setDefaultAttitude(String defaultAttitude) {
        this.defaultAttitude = defaultAttitude;
    }
    /**
     * These accessors are spelled Datail, so bean-based binding sees the property as
     * datailAttitude while the field is named detailAttitude.
     */
    public DetailAttitude getDatailAttitude() {
        return detailAttitude;
    }
    public void setDatailAttitude(DetailAttitude detailAttitude) {
        this.detailAttitude = detailAttitude;
    }
}
