package com.rentedex.ctp.portal.po;

import com.rentedex.ctp.common.po.BasePO;
import com.rentedex.ctp.portal.nav.bo.PortalMenuBo;
import com.rentedex.ctp.portal.nav.bo.PortalNavBo;

import java.util.List;

/**
 * Carries one portal's global navigation: the portal id, the nav type (1 for the header text-link
 * row, 2 for the footer one), and the navigation and header-button lists. Alongside these are a
 * separate list of navigation entries without rights, the nav value, the acting entity and its
 * account. Each accessor stores or returns its field directly.
 */
public class PortalNav extends BasePO {
	private static final long serialVersionUID = -6223683529908926608L;
	// 所属模板id
	private Long portalId;
	// 全局（头尾）导航类型 1- 头部文字链，2-尾部文字链
	private String navType;
	//导航集合
	private List<PortalNavBo> portalNavBoList;
	//头部按钮集合
	private List<PortalMenuBo> portalMenuBoList;
	//按钮或者document的id
	private String navValue;
	//执行人Id
	private Long entityId;
	//执行人单位Id
	private Long accountId;
	
	//无权限的集合
	private List<PortalNavBo> noRightPortalNavBoList;

	public Long getPortalId() {
		return portalId;
	}

	public void setPortalId(Long portalId) {
		this.portalId = portalId;
	}

	public String getNavType() {
		return navType;
	}

	public void setNavType(String navType) {
		this.navType = navType;
	}

	public String getNavValue() {
		return navValue;
	}

	public void setNavValue(String navValue) {
		this.navValue = navValue;
	}

	public Long getEntityId() {
		return entityId;
	}

	public void setEntityId(Long entityId) {
		this.entityId = entityId;
	}

	public Long getAccountId() {
		return accountId;
	}

	public void setAccountId(Long accountId) {
		this.accountId = accountId;
	}

	/**
	 * The list itself is returned, not a copy, so callers that change it change this object's
	 * navigation.
	 */
	public List<PortalNavBo> getPortalNavBoList() {
		return portalNavBoList;
	}

	public void setPortalNavBoList(List<PortalNavBo> portalNavBoList) {
		this.portalNavBoList = portalNavBoList;
	}

	public List<PortalMenuBo> getPortalMenuBoList() {
		return portalMenuBoList;
	}

	public void setPortalMenuBoList(List<PortalMenuBo> portalMenuBoList) {
		this.portalMenuBoList = portalMenuBoList;
	}

	/**
	 * This list is kept separate from portalNavBoList, so entries the entity has no right to can
	 * be held apart from the ones it may use.
	 */
	public List<PortalNavBo> getNoRightPortalNavBoList() {
		return noRightPortalNavBoList;
	}

	public void setNoRightPortalNavBoList(List<PortalNavBo> noRightPortalNavBoList) {
		this.noRightPortalNavBoList = noRightPortalNavBoList;
	}

}
