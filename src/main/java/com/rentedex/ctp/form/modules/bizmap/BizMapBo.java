/*
 * Extends the CtpBizMap record with data that only a map view needs: creator, modifier,
 * layout-type and permission names, the items as BizMapItemBo or CtpBizMapItem, the permission
 * entries and a layout map. getCtpBizMap copies the inherited persisted fields into a plain
 * CtpBizMap, so the extra fields here stay out of that copy. Apart from layoutMap, which starts as
 * an empty HashMap, every added field is null until its setter is called.
 */
package com.rentedex.ctp.form.modules.bizmap;

import com.rentedex.ctp.form.po.CtpBizMap;
import com.rentedex.ctp.form.po.CtpBizMapItem;
import com.rentedex.ctp.form.po.FormModuleAuth;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BizMapBo extends CtpBizMap{

	/**
	 * These fields are set by callers through the setters below; nothing in this class fills them
	 * from the inherited record.
	 */
	private String creatorName;
	private String modifierName;
	private String layoutTypeName;
	private String authName;
	private String authId;
	private String viewState;
	private  List<BizMapItemBo> bizMapItem;
	private  List<CtpBizMapItem> ctpBizMapItemList;


	private List<FormModuleAuth>  formModuleAuthList;
	/**
	 * Starts non-null so callers can put entries without calling a setter first; setLayoutMap
	 * replaces the map instance outright, and passing null makes getLayoutMap return null.
	 */
	private Map<String, Object> layoutMap = new HashMap<String, Object>();
	
	/**
	 * 复制为一个新的 CtpBizMap 对象
	 */
	public  CtpBizMap getCtpBizMap() {
		// Builds a fresh object field by field rather than returning this, so the result is a
		// plain CtpBizMap without the subclass fields; each value is passed through its getter as
		// is, and a field added to CtpBizMap later must also be added here or it is lost in the
		// copy.
		CtpBizMap ctpBizMap =new CtpBizMap();
		ctpBizMap.setId(getId());
		ctpBizMap.setName(getName());
		ctpBizMap.setState(getState());
		ctpBizMap.setLayoutType(getLayoutType());
		ctpBizMap.setLayout(getLayout());
		ctpBizMap.setOrgId(getOrgId());
		ctpBizMap.setBizId(getBizId());
		ctpBizMap.setAttId(getAttId());
		ctpBizMap.setDelFlag(getDelFlag());
		ctpBizMap.setHtmlContent(getHtmlContent());
		ctpBizMap.setDelFlag(getDelFlag());
		ctpBizMap.setCreateTime(getCreateTime());
		ctpBizMap.setCreatorId(getCreatorId());
		ctpBizMap.setModifyTime(getModifyTime());
		ctpBizMap.setModifierId(getModifierId());
		return ctpBizMap;
		
	}
	/**
	 * @return the creatorName
	 */
	public String getCreatorName() {
		return creatorName;
	}

	/**
	 * @param creatorName the creatorName to set
	 */
	public void setCreatorName(String creatorName) {
		this.creatorName = creatorName;
	}

	/**
	 * @return the modifierName
	 */
	public String getModifierName() {
		return modifierName;
	}

	/**
	 * @param modifierName the modifierName to set
	 */
	public void setModifierName(String modifierName) {
		this.modifierName = modifierName;
	}

	

	/**
	 * @return the layoutTypeName
	 */
	public String getLayoutTypeName() {
		return layoutTypeName;
	}

	/**
	 * @param layoutTypeName the layoutTypeName to set
	 */
	public void setLayoutTypeName(String layoutTypeName) {
		this.layoutTypeName = layoutTypeName;
	}

	/**
	 * @return the authName
	 */
	public String getAuthName() {
		return authName;
	}

	/**
	 * @param authName the authName to set
	 */
	public void setAuthName(String authName) {
		this.authName = authName;
	}

	/**
	 * @return the bizMapItem
	 */
	public List<BizMapItemBo> getBizMapItem() {
		// Returns the list instance held by this object, not a copy, so changes made by the caller
		// show up here too.
		return bizMapItem;
	}

	/**
	 * @param bizMapItem the bizMapItem to set
	 */
	public void setBizMapItem(List<BizMapItemBo> bizMapItem) {
		this.bizMapItem = bizMapItem;
	}

	public Map<String, Object> getLayoutMap() {
		return layoutMap;
	}

	public void setLayoutMap(Map<String, Object> layoutMap) {
		this.layoutMap = layoutMap;
		
	}

	public String getViewState() {
		return viewState;
	}

	public void setViewState(String viewState) {
		this.viewState = viewState;
	}

	public List<CtpBizMapItem> getCtpBizMapItemList() {
		return ctpBizMapItemList;
	}

	public void setCtpBizMapItemList(List<CtpBizMapItem> ctpBizMapItemList) {
		this.ctpBizMapItemList = ctpBizMapItemList;
	}

	public List<FormModuleAuth> getFormModuleAuthList() {
		return formModuleAuthList;
	}

	public void setFormModuleAuthList(List<FormModuleAuth> formModuleAuthList) {
		this.formModuleAuthList = formModuleAuthList;
	}

	public String getAuthId() {
		return authId;
	}

	public void setAuthId(String authId) {
		this.authId = authId;
	}





	
}
