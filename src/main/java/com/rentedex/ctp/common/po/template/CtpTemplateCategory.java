/*
 * Holds one template category: its parent id, type, name, owning account, state, delete flag, sort
 * order, description and audit fields. It also carries two in-memory lists of child categories,
 * which start empty and are filled only through their setters; this class does not derive them
 * from the parent ids. Equality is decided by id alone.
 */
package com.rentedex.ctp.common.po.template;

import com.rentedex.ctp.common.po.BasePO;
import com.rentedex.ctp.util.UniqueList;

import java.util.Date;
import java.util.List;

/**
 * 
 * <p>
 * Title: 应用模板分类PO类
 * </p>
 */
public class CtpTemplateCategory extends BasePO {

	// 父分类ID
	private Long _parentId;

	// 分类类型
	private Integer _type;

	// 分类名称
	private String _name;

	// 创建人
	private Long _createMember;

	// 创建时间
	private Date _createDate;

	// 修改人
	private Long _modifyMember;

	// 修改时间
	private Date _modifyDate;

	// 状态
	private Integer _state;

	// 是否已删除
	private Boolean _delete;

	// 描述
	private String _description;

	// 所属单位
	private Long _orgAccountId;

	// 排序
	private Integer _sort;

	public List<CtpTemplateCategory> getDirectChildrens() {
		return directChildrens;
	}

	public void setDirectChildrens(List<CtpTemplateCategory> directChildrens) {
		this.directChildrens = directChildrens;
	}

	/**
	 * Each instance starts with its own empty UniqueList; the setter replaces the list object
	 * itself instead of adding to it.
	 */
	private List<CtpTemplateCategory> directChildrens = new UniqueList<CtpTemplateCategory>();

	public List<CtpTemplateCategory> getAllCascadeChildrens() {
		return allCascadeChildrens;
	}

	public void setAllCascadeChildrens(List<CtpTemplateCategory> allCascadeChildrens) {
		this.allCascadeChildrens = allCascadeChildrens;
	}

	/**
	 * Second child list that behaves like directChildrens: empty at construction and replaced
	 * wholesale by its setter.
	 */
	private List<CtpTemplateCategory> allCascadeChildrens = new UniqueList<CtpTemplateCategory>();

	public CtpTemplateCategory() {
		initialize();
	}

	public CtpTemplateCategory(Long _id) {
		this.setId(_id);
		initialize();
	}

	/**
	 * Sets only the id, name and parent id; every other scalar field stays null until its setter
	 * is called.
	 */
	public CtpTemplateCategory(Long _id, String _name, Long _parentId) {
		this.setId(_id);
		this.setName(_name);
		this.setParentId(_parentId);
		initialize();
	}

	protected void initialize() {
	}

	public Long getParentId() {
		return _parentId;
	}

	public void setParentId(Long _parentId) {
		this._parentId = _parentId;
	}

	public Integer getType() {
		return _type;
	}

	public void setType(Integer _type) {
		this._type = _type;
	}

	public String getName() {
		return _name;
	}

	public void setName(String _name) {
		this._name = _name;
	}

	public Long getCreateMember() {
		return _createMember;
	}

	public void setCreateMember(Long _createMember) {
		this._createMember = _createMember;
	}

	public Date getCreateDate() {
		return _createDate;
	}

	public void setCreateDate(Date _createDate) {
		this._createDate = _createDate;
	}

	public Long getModifyMember() {
		return _modifyMember;
	}

	public void setModifyMember(Long _modifyMember) {
		this._modifyMember = _modifyMember;
	}

	public Date getModifyDate() {
		return _modifyDate;
	}

	public void setModifyDate(Date _modifyDate) {
		this._modifyDate = _modifyDate;
	}

	public Integer getState() {
		return _state;
	}

	public void setState(Integer _state) {
		this._state = _state;
	}

	public Boolean isDelete() {
		return _delete;
	}

	public void setDelete(Boolean _delete) {
		this._delete = _delete;
	}

	public String getDescription() {
		return _description;
	}

	public void setDescription(String _description) {
		this._description = _description;
	}

	public Long getOrgAccountId() {
		return _orgAccountId;
	}

	public void setOrgAccountId(Long _orgAccountId) {
		this._orgAccountId = _orgAccountId;
	}

	public Integer getSort() {
		return _sort;
	}

	public void setSort(Integer _sort) {
		this._sort = _sort;
	}

	/**
	 * 重写equals方法，判断的是id是否相同。
	 */
	@Override
	public boolean equals(Object obj) {
		// A category whose id is null equals nothing, not even itself. Otherwise any
		// CtpTemplateCategory, subclasses included, with an equal id matches, so two instances
		// with id 7 and different names are equal.
		boolean ret = false;
		if ((obj != null) && (obj instanceof CtpTemplateCategory)) {
			CtpTemplateCategory c = (CtpTemplateCategory) obj;
			if (this.getId() != null) {
				if (this.getId().equals(c.getId()))
					ret = true;
			}
		}
		return ret;
	}
}
