/*
 * A stored shortcut group: a subject, a group type, the layout it belongs to, its creator and a
 * sort position. It also holds the list of ShortCutPortlet entries it contains and a free-text
 * groupProperty that records group information.
 */
package com.rentedex.ctp.portal.po;

import com.rentedex.ctp.common.po.BasePO;

import java.util.List;

public class ShortCutGroup extends BasePO {
	private static final long serialVersionUID = 1L;

	private String subject;

	private Integer groupType;

	private List<ShortCutPortlet> portlets;

	private Long layoutId;

	private Long createUserId;

	private Integer sort;

	private String groupProperty;// 记录分组信息

	public String getGroupProperty() {
		return groupProperty;
	}

	public void setGroupProperty(String groupProperty) {
		this.groupProperty = groupProperty;
	}

	/**
	 * Leaves the id and every field unset, portlets included.
	 */
	public ShortCutGroup() {

	}

	/**
	 * Gives the group an id through setIdIfNew, stores groupName as the subject and boxes the int
	 * sort. portlets and groupProperty stay null until they are set.
	 */
	public ShortCutGroup(String groupName, Integer groupType, Long layoutId, Long createUserId, int sort) {
		super();
		this.setIdIfNew();
		this.subject = groupName;
		this.groupType = groupType;
		this.layoutId = layoutId;
		this.createUserId = createUserId;
		this.sort = sort;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public Integer getGroupType() {
		return groupType;
	}

	public void setGroupType(Integer groupType) {
		this.groupType = groupType;
	}

	public Long getCreateUserId() {
		return createUserId;
	}

	public void setCreateUserId(Long createUserId) {
		this.createUserId = createUserId;
	}

	public Integer getSort() {
		return sort;
	}

	public void setSort(Integer sort) {
		this.sort = sort;
	}

	public Long getLayoutId() {
		return layoutId;
	}

	public void setLayoutId(Long layoutId) {
		this.layoutId = layoutId;
	}

	public List<ShortCutPortlet> getPortlets() {
		return portlets;
	}

	public void setPortlets(List<ShortCutPortlet> portlets) {
		this.portlets = portlets;
	}

}
