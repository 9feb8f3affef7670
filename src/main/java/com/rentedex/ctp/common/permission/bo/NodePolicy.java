/*
 * Serializable settings of a node permission: action lists, opinion rules, attitudes, batch and
 * skip options, archiving, display and rollback settings. Most accessors store and return values
 * as given. Several apply defaults on read: location, default attitude, form display and the two
 * archiving flags. The form display and archiving setters also ignore null, so once one of these
 * values is set, those setters cannot clear it back to the default.
 */
package com.rentedex.ctp.common.permission.bo;

import com.rentedex.ctp.util.Strings;

import java.io.Serializable;

public class NodePolicy implements Serializable{

	/**
	 * Fixed value, so serialized policies stay readable while the field layout is unchanged.
	 */
	private static final long serialVersionUID = -6553581441669249837L;
    private String baseAction;
    private String commonAction;
    private String advancedAction;
    /**
     * Nullable; getLocation replaces null with Permission.Node_Location_Mid.
     */
    private Integer location;// 竖排 or 横排
    private Integer isRef; 
    private Integer isEnabled; 
    /**
     * 意见策略，0：不需要填写意见；1：必须填写意见
     */
    private Integer opinionPolicy;
    /**
     * 加签，减签节点时的意见策略，0：不需要填写意见；1：及可填写也可不填意见
     */
    private Integer cancelOpinionPolicy;
    /**
     * 协同新增节点权限veto点操作时的意见策略，0：不需要填写意见；1：必须填写意见
     */
    private Integer disAgreeOpinionPolicy;
    /**
     * 处理态度,多个以逗号分隔
     */
    private String attitude;
    /**
     * 默认选中的态度
     */
    private String defaultAttitude;
    /**
     * 详细处理态度
     */
    private DetailAttitude detailAttitude;
    private Integer batch;// 开启或关闭批处理，0：关闭，1：开启
    /**
     * 自动跳过策略
     */
    private Integer submitStyle;
    /**
     * 判断该节点是否为默认就存在的节点
     */
    private Integer isDefaultNode;
    /**
     * 自定义操作
     */
    private CustomAction customAction;
    
    /**
     * 门户配置相关
     */
    private String portalValue;
    
    private Long createUserId;
    
    /**
     * getToEdocLibFlag returns this value when no flag is stored.
     */
    public static final int TOEDOCLIBFLAG_N = 1; // 不允许归档
    public static final int TOEDOCLIBFLAG_Y = 2; // 允许归档
    
    /**
     * 1 不选择
     * 2 需要选择
     */
    public static final int TOEDOCLIBSELECTFLAG_N = 1;
    /**
     * getToEdocLibSelectFlag falls back to TOEDOCLIBSELECTFLAG_N when no value is stored.
     */
    public static final int TOEDOCLIBSELECTFLAG_Y = 2;
    
    /**
     * 显示页面 
     */
    public static final int FORMDEFAULTSHOW_QWQP = 1; // 全文显示：显示全屏幕，edoc正文、附件和意见 (默认情况,或者系统默认的是这种)
    /**
     * For an unset policy, getFormDefaultShow returns FORMDEFAULTSHOW_QWQP, not this value.
     */
    public static final int FORMDEFAULTSHOW_FORM = 2; // 表单显示：显示表单正文和意见
    
    /**
     * 是否可归档
     */
    private Integer toEdocLibFlag;
    
    /**
     * 归档是否需要选择，不选择，需要选择，需要选择并且只允许单选
     */
    private Integer toEdocLibSelectFlag;
    
    /**
     * Stays null until a non-null value is set; reading it while null yields FORMDEFAULTSHOW_QWQP.
     */
    private Integer formDefaultShow;
    
    /**
     * 公文生成PDF点正文后默认切换哪个页签1：版本 2：查看正文
     */

    private Integer edocDefaultShow;
    
    /**
     * 流程回退权限范围
     */
    private String permissionRange;
    /**
     * 流程回退去向
     */
    private String returnTo;
    
    
    /**
     * 流程回退权限范围,系统默认
     */
    private String permissionRange1;
    /**
     * 流程回退去向，系统默认
     */
    private String returnTo1;
    
    /**
     * 节点权限所属人员范围id
     */
    private String memberRange; 
    
    
    /**
     * 能否公文流转
     */
    private Integer enableTurnRecEdoc;
    
    public Integer getOpinionPolicy() {
        return opinionPolicy;
    }
    public void setOpinionPolicy(Integer opinionPolicy) {
        this.opinionPolicy = opinionPolicy;
    }
    public String getAdvancedAction() {
        return advancedAction;
    }
    public void setAdvancedAction(String advancedAction) {
        this.advancedAction = advancedAction;
    }
    public String getBaseAction() {
        return baseAction;
    }
    public void setBaseAction(String baseAction) {
        this.baseAction = baseAction;
    }
    public String getCommonAction() {
        return commonAction;
    }
    public void setCommonAction(String commonAction) {
        this.commonAction = commonAction;
    }
    public Integer getIsEnabled() {
        return isEnabled;
    }
    public void setIsEnabled(Integer isEnabled) {
        this.isEnabled = isEnabled;
    }
    public Integer getIsRef() {
        return isRef;
    }
    public void setIsRef(Integer isRef) {
        this.isRef = isRef;
    }
    /**
     * Writes the default into the field on the first read. After one call with location unset, the
     * object holds Node_Location_Mid, and later reads or serialization see that stored value.
     */
    public Integer getLocation() {
    	if(location==null){
    		location = Permission.Node_Location_Mid;
    	}
        return location;
    }
    public void setLocation(Integer location) {
        this.location = location;
    }
	public String getAttitude() {
		return attitude;
	}
	public void setAttitude(String attitude) {
		this.attitude = attitude;
	}
	
	/**
	 * This accessor pair reads and writes the detailAttitude field, but the property it exposes is
	 * named datailAttitude, so code that matches accessors by field name will not find it.
	 */
	public DetailAttitude getDatailAttitude() {
		return detailAttitude;
	}
	public void setDatailAttitude(DetailAttitude datailAttitude) {
		this.detailAttitude =  datailAttitude;
	}
	public Integer getBatch(){
		return batch;
	}
	public void setBatch(Integer batch){
		this.batch = batch;
	}
	public Integer getSubmitStyle() {
		return submitStyle;
	}
	public void setSubmitStyle(Integer submitStyle) {
		this.submitStyle = submitStyle;
	}
	public Integer getCancelOpinionPolicy() {
		return cancelOpinionPolicy;
	}
	public void setCancelOpinionPolicy(Integer cancelOpinionPolicy) {
		this.cancelOpinionPolicy = cancelOpinionPolicy;
	}
	
	public Integer getDisAgreeOpinionPolicy() {
		return disAgreeOpinionPolicy;
	}
	public void setDisAgreeOpinionPolicy(Integer disAgreeOpinionPolicy) {
		this.disAgreeOpinionPolicy = disAgreeOpinionPolicy;
	}
	public Integer getIsDefaultNode() {
		return isDefaultNode;
	}
	public void setIsDefaultNode(Integer isDefaultNode) {
		this.isDefaultNode = isDefaultNode;
	}
	public CustomAction getCustomAction() {
		return customAction;
	}
	public void setCustomAction(CustomAction customAction) {
		this.customAction = customAction;
	}
	/**
	 * Falls back to the first comma-separated entry of attitude when the stored default is blank
	 * and attitude is not. For attitude "a,b,c" it returns "a", and for ",b" it returns an empty
	 * string. If both are blank, the stored defaultAttitude is returned as is, possibly null.
	 */
	public String getDefaultAttitude() {
	    if(Strings.isBlank(defaultAttitude) && Strings.isNotBlank(attitude)){
	        return attitude.split(",")[0];
	    }
		return defaultAttitude;
	}
	public void setDefaultAttitude(String defaultAttitude) {
		this.defaultAttitude = defaultAttitude;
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
	/**
	 * Unset reads as FORMDEFAULTSHOW_QWQP (1), but the field itself stays null, unlike in
	 * getLocation.
	 */
	public Integer getFormDefaultShow() {
	    if(this.formDefaultShow == null) {
	        return FORMDEFAULTSHOW_QWQP;
	    }else {
	        return this.formDefaultShow;
	    }
	}
	/**
	 * A null argument is ignored and the previous value kept, so this setter cannot restore the
	 * default.
	 */
	public void setFormDefaultShow(Integer formDefaultShow) {
	    if(formDefaultShow != null){
	        this.formDefaultShow = formDefaultShow;
	    }
	}
	public Integer getEdocDefaultShow() {
		return edocDefaultShow;
	}
	public void setEdocDefaultShow(Integer edocDefaultShow) {
		this.edocDefaultShow = edocDefaultShow;
	}
	public String getPermissionRange() {
		return permissionRange;
	}
	public void setPermissionRange(String permissionRange) {
		this.permissionRange = permissionRange;
	}
	public String getReturnTo() {
		return returnTo;
	}
	public void setReturnTo(String returnTo) {
		this.returnTo = returnTo;
	}
	public String getPermissionRange1() {
		return permissionRange1;
	}
	public void setPermissionRange1(String permissionRange1) {
		this.permissionRange1 = permissionRange1;
	}
	public String getReturnTo1() {
		return returnTo1;
	}
	public void setReturnTo1(String returnTo1) {
		this.returnTo1 = returnTo1;
	}
	public String getMemberRange() {
		return memberRange;
	}
	public void setMemberRange(String memberRange) {
		this.memberRange = memberRange;
	}
    /**
     * @return the toEdocLibFlag
     */
    public Integer getToEdocLibFlag() {
        // Null reads as TOEDOCLIBFLAG_N (1), and the field is not updated.
        return toEdocLibFlag == null ? TOEDOCLIBFLAG_N  : toEdocLibFlag;
    }
    /**
     * @param toEdocLibFlag the toEdocLibFlag to set
     */
    public void setToEdocLibFlag(Integer toEdocLibFlag) {
    	// A null argument leaves the current value in place, the same rule as setFormDefaultShow.
    	if(toEdocLibFlag != null){
    		this.toEdocLibFlag = toEdocLibFlag;
    	}
    	
    }
    public Integer getToEdocLibSelectFlag() {
        return toEdocLibSelectFlag == null ? TOEDOCLIBSELECTFLAG_N  : toEdocLibSelectFlag;
    }
    public void setToEdocLibSelectFlag(Integer toEdocLibSelectFlag) {
    	// Follows the same null-ignoring rule as setToEdocLibFlag, and reads default to
    	// TOEDOCLIBSELECTFLAG_N.
    	if(toEdocLibSelectFlag != null){
    		this.toEdocLibSelectFlag = toEdocLibSelectFlag;
    	}
    }
	public Integer getEnableTurnRecEdoc() {
		return enableTurnRecEdoc;
	}
	public void setEnableTurnRecEdoc(Integer enableTurnRecEdoc) {
		this.enableTurnRecEdoc = enableTurnRecEdoc;
	}
    
}
