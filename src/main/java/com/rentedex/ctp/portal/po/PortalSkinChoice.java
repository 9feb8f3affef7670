package com.rentedex.ctp.portal.po;

import com.rentedex.ctp.common.po.BasePO;

/**
 * Records a skin choice: which skin style an entity (given by type and id) under an account picked
 * for a portal template. Both constructors end by calling initialize, and that hook is empty in
 * this class.
 */
public class PortalSkinChoice extends BasePO {
	private static final long serialVersionUID = -1296842473151920912L;
	private Long _templateId;
	private String _entityType;
	private Long _entityId;
	private Long _currentAccountid;
	private String _skinStyle;
	private Long _portalId;
	
	
	public Long getPortalId() {
		return _portalId;
	}
	public void setPortalId(Long portalId) {
		this._portalId = portalId;
	}
	public PortalSkinChoice() {
		// initialize is protected and runs at the end of each constructor, so a subclass that
		// overrides it can set up its collections once the object exists.
		initialize();
	}
	
	public PortalSkinChoice(Long _id) {
		// The id is set before initialize runs, so an overriding hook can already read it.
		setId(_id);
		initialize();
	}
	 /**
     * 初始化实体中的集合
     */
    protected void initialize() {}
    
     
	/**
	 * 获得门户模板ID
	 * @return
	 */
	public Long getTemplateId() {
		return _templateId;
	}
	/**
	 * 设置门户模板ID
	 * @param _templateId
	 */
	public void setTemplateId(Long _templateId) {
		this._templateId = _templateId;
	}
	 
	 
	/**
	 * 获得加入实体类型
	 * @return
	 */
	public String getEntityType() {
		return _entityType;
	}
	/**
	 * 加入实体类型
	 * @param _entityType
	 */
	public void setEntityType(String _entityType) {
		this._entityType = _entityType;
	}
	/**
	 * 加入实体ID
	 * @param _entityId
	 */
	public void setEntityId(Long _entityId) {
		this._entityId = _entityId;
	}
	/**
	 * 获得加入实体ID
	 * @return
	 */
	public Long getEntityId() {
		return _entityId;
	}
	/**
	 * 获得加入实体所属组织ID
	 * @return
	 */
	public Long getCurrentAccountid() {
		return _currentAccountid;
	}
	/**
	 * 设置加入实体所属组织ID
	 * @param _currentAccountid
	 */
	public void setCurrentAccountid(Long _currentAccountid) {
		this._currentAccountid = _currentAccountid;
	}
	 
	 
	/**
	 * 获得皮肤标识
	 * @return
	 */
	public String getSkinStyle() {
		return _skinStyle;
	}
	/**
	 * 设置皮肤标识
	 * @param _skinStyle
	 */
	public void setSkinStyle(String _skinStyle) {
		this._skinStyle = _skinStyle;
	}
 
	
}
