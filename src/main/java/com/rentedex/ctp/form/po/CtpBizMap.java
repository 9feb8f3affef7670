/*
 * Persistent layout or menu mapping within a business. Its layout is a JSON string whose
 * "layoutTypeVal" list marks menu levels, and it carries state and deletion flags plus a list of
 * module authorities. isFirstLevelMenu and isSecondLevelMenu both require the layout type to be
 * MENU and then look for "0" or "1" in the parsed list. checkRight grants access when any
 * authority org id appears among the user's domain ids.
 */
package com.rentedex.ctp.form.po;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.po.BasePO;
import com.rentedex.ctp.form.util.Enums;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.json.JSONUtil;

import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 业务级别映射关系POJO
 */
public class CtpBizMap extends BasePO {

	private static final long serialVersionUID = -8262465943828753544L;

	private Long                  id;
	private String                name;
	private Long                  creatorId;
	private Date                  createTime;
	private Long                  modifierId;
	private Date                  modifyTime;
	private Long                  attId;
	private Integer               layoutType;
	private String                layout;
	private Integer               state;
	private Integer               delFlag;
	private String                htmlContent;
	private Long                  bizId;
	private List<FormModuleAuth>  moduleAuthList;
	private Long                  orgId;
	
	public Long getId() {
	return id;
	}
	public void setId(Long id) {
	this.id = id;
	}
	public String getName() {
	return name;
	}
	public void setName(String name) {
	this.name = name;
	}
	public Long getCreatorId() {
	return creatorId;
	}
	public void setCreatorId(Long creatorId) {
	this.creatorId = creatorId;
	}
	public Date getCreateTime() {
	return createTime;
	}
	public void setCreateTime(Date createTime) {
	this.createTime = createTime;
	}
	public Long getModifierId() {
	return modifierId;
	}
	public void setModifierId(Long modifierId) {
	this.modifierId = modifierId;
	}
	public Date getModifyTime() {
	return modifyTime;
	}
	public void setModifyTime(Date modifyTime) {
	this.modifyTime = modifyTime;
	}
	public Long getAttId() {
	return attId;
	}
	public void setAttId(Long attId) {
	this.attId = attId;
	}
	
	public Integer getLayoutType() {
		return layoutType;
	}
	public void setLayoutType(Integer layoutType) {
		this.layoutType = layoutType;
	}
	public String getLayout() {
	return layout;
	}
	public void setLayout(String layout) {
	this.layout = layout;
	}
	public Integer getState() {
	return state;
	}
	public void setState(Integer state) {
	this.state = state;
	}
	public Integer getDelFlag() {
	return delFlag;
	}
	public void setDelFlag(Integer delFlag) {
	this.delFlag = delFlag;
	}
	public String getHtmlContent() {
	return htmlContent;
	}
	public void setHtmlContent(String htmlContent) {
	this.htmlContent = htmlContent;
	}
	public Long getOrgId() {
		return orgId;
	}
	public void setOrgId(Long orgId) {
		this.orgId = orgId;
	}
	/**
	 * 判断是不是栏目
	 */
		public boolean isMenuLayout() {
			// layoutType is converted with String.valueOf, so a null value becomes "null" and does
			// not match.
			return Enums.LayoutType.MENU.getKey().equals(String.valueOf(layoutType));
		}

    /***
     * 是否是一级菜单
     */
	public boolean isFirstLevelMenu(){
    	// A blank layout is rejected before parsing, so toLayoutValList is never handed empty text
    	// from here.
    	if (Strings.isBlank(layout)) {
			return false;
		}

		List<String>  layoutList = this.toLayoutValList();
		if (Strings.isEmpty(layoutList)) {
			return false;
		}
		// Example: a MENU mapping with layout {"layoutTypeVal":["0","1"]} counts as both
		// first-level and second-level.
		if (this.isMenuLayout() && layoutList.contains("0")) {// 0表示一级栏目
			return true;
		} else {
			return false;
		}

	}
	
	/***
	 * 是否是二级菜单
	 */
    public boolean isSecondLevelMenu() {
		if (Strings.isBlank(layout)) {
			return false;
		}

		List<String>  layoutList = this.toLayoutValList();
		if (Strings.isEmpty(layoutList)) {
			return false;
		}
		if (this.isMenuLayout() && layoutList.contains("1")) {// 1表示二级栏目
			return true;
		} else {
			return false;
		}
	}
    

	/**
	 * 是否启用
	 */
	public boolean isEnable() {
		 // Both delFlag and state must be non-null, since intValue is called on each. A delFlag of
		 // 1 disables the mapping whatever its state.
		 return ((this.delFlag.intValue() != 1) && this.state.intValue() == Enums.BizMapState.activated.getKey());		
	}
	/**
	 * 权限控制
	 */
	public boolean checkRight(List<Long> userDomainList) throws BusinessException {
		// Returns false when either list is empty. Otherwise it stops at the first authority whose
		// orgId is in the user's set. Example: domains [10,20] against authority orgIds [30,20]
		// gives true at the second entry.
		boolean result = false;
		if (Strings.isNotEmpty(userDomainList)) {
			Set<Long> domainSet = new HashSet<Long>(userDomainList);//权限
			if (Strings.isNotEmpty(moduleAuthList)) {
				for (FormModuleAuth fa : moduleAuthList) {
					if (domainSet.contains(fa.getOrgId())) {
						result = true;
						break;
					}
				}
			}
		}
		return result;
	}

	@SuppressWarnings("unchecked")
	public List<String> toLayoutValList(){

			// Parses the layout on every call. A layout without "layoutTypeVal" returns null, and
			// the element types are not checked against String.
			Map<String,Object> layoutMap = (Map<String,Object>) JSONUtil.parseJSONString(layout);

			 return (List<String>)layoutMap.get("layoutTypeVal");

	}
	public Long getBizId() {
		return bizId;
	}
	/**
	 * Stores the mapping's parent business id.
	 */
	public void setBizId(Long formMapBizId) {
		this.bizId = formMapBizId;
	}
	/**
	 * 业务权限信息
	 */
	public List<FormModuleAuth> getModuleAuthList() {
		return moduleAuthList;
	}
	public void setModuleAuthList(List<FormModuleAuth> moduleAuthList) {
		this.moduleAuthList = moduleAuthList;
	}
	
}
