/*
 * Holds one menu entry of a link system: a display name, a target URL, a sort value, an open-type
 * code, role and parent references, its access entries and a content string. Menus form a tree
 * only through parentId pointing at another menu's id. This class neither resolves nor checks that
 * reference, so cycles or missing parents go unnoticed here.
 */
package com.rentedex.ctp.portal.po;

import com.rentedex.ctp.common.po.BasePO;

import java.util.List;

public class PortalLinkMenu extends BasePO {
	private String _mname;
	private String _targetUrl;
	private Integer _sort;
	/**
	 * Back-reference to the owning link system by id only; the system keeps its own list of menus,
	 * and this class does not keep the two sides in step.
	 */
	private Long _linkSystemId;
    private Integer _openType;//打开方式
    private Long _roleId;
    private Long _parentId;//父节点
    
	/**
	 * The getter and setter pass this list reference straight through with no copy, so changes
	 * made through either side show up in the other; it is null until set.
	 */
	private List<PortalLinkMenuAcl> linkMenuAcls;
    
    private String _contentForCheck;
    
    public PortalLinkMenu() {
        initialize();
    }

    public PortalLinkMenu(Long id) {
        this.setId(id);
        initialize();
    }

    protected void initialize() {
    }

    public Integer getOpenType() {
        return _openType;
    }

    public void setOpenType(Integer openType) {
        this._openType = openType;
    }

    public String getMname() {
        return this._mname;
    }

    public void setMname(String value) {
        this._mname = value;
    }

    public String getTargetUrl() {
        return this._targetUrl;
    }

    public void setTargetUrl(String value) {
        this._targetUrl = value;
    }

    public Integer getSort() {
        return this._sort;
    }

    public void setSort(Integer value) {
        this._sort = value;
    }

    public Long getLinkSystemId() {
        return this._linkSystemId;
    }

    public void setLinkSystemId(Long linkSystemId) {
        this._linkSystemId = linkSystemId;
    }

    public List<PortalLinkMenuAcl> getLinkMenuAcls() {
        return linkMenuAcls;
    }

    public void setLinkMenuAcls(List<PortalLinkMenuAcl> linkMenuAcls) {
        this.linkMenuAcls = linkMenuAcls;
    }

    public Long getRoleId() {
        return _roleId;
    }

    public void setRoleId(Long roleId) {
        this._roleId = roleId;
    }

    public Long getParentId() {
        return _parentId;
    }

    public void setParentId(Long parentId) {
        this._parentId = parentId;
    }

    public String getContentForCheck() {
        return _contentForCheck;
    }

    public void setContentForCheck(String contentForCheck) {
        this._contentForCheck = contentForCheck;
    }

}
