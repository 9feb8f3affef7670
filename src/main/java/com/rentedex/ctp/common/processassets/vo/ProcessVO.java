/*
 * Holds one node of the process-asset tree, either a template (type "template") or a category
 * built from a ProcessCategory (type "category"). Nodes are linked through the children list,
 * which starts empty and non-null, so ProcessTreeVO can walk it without null checks. Count and
 * level start at 0 and isLeaf at false; neither constructor changes them, so they change only
 * through setters. The template constructor turns each permission field into a comma-joined list
 * of names through the private getName helper.
 */
package com.rentedex.ctp.common.processassets.vo;

import com.rentedex.ctp.common.po.template.CtpTemplate;
import com.rentedex.ctp.util.Strings;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ProcessVO {

	/**
	 * id。
	 */
	private String id;

	/**
	 * 父ID。
	 */
	private String parentId;

	/**
	 * 分类ID。
	 */
	private Long categoryId;

	/**
	 * 表单类型。
	 */
	private Integer moduleType;

	/**
	 * 正文类型。
	 */
	private String bodyType;

	/**
	 * 所属单位ID。
	 */
	private Long orgAccountId;

	/**
	 * 所属部门ID。
	 */
	private Long memberId;

	/**
	 * 名称。
	 */
	private String name;

	/**
	 * 发布日期。
	 */
	private Date publishTime;

	/**
	 * 创建日期。
	 */
	private Date createDate;

	/**
	 * 节点类型。
	 */
	private String type;

	/**
	 * nodeType类型。
	 */
	private String unitType;

	/**
	 * 数据状态。
	 */
	private String delete;

	/**
	 * 数量。
	 */
	private Integer count = 0;

	/**
	 * 深度。
	 */
	private Integer level = 0;

	/**
	 * 所属单位。
	 */
	private Long blongUnit;

	/**
	 * 节点权限设置-负责人。
	 */
	private String responsibleName;

	/**
	 * 节点权限设置-审核人。
	 */
	private String auditorName;

	/**
	 * 节点权限设置-咨询人。
	 */
	private String consultantName;

	/**
	 * 节点权限设置-知会人。
	 */
	private String informName;

	/**
	 * 是子叶。
	 */
	private Boolean isLeaf = false;

	/**
	 * 子数据。
	 */
	private List<ProcessVO> children = new ArrayList<ProcessVO>();

	public ProcessVO(CtpTemplate template) {
		// Copies template fields one to one, except that subject becomes name, belongOrg becomes
		// blongUnit and the four permission strings are parsed into name lists; parentId and
		// unitType stay null.
		this.setId(String.valueOf(template.getId()));
		this.setName(template.getSubject());
		this.setType("template");
		this.setCategoryId(template.getCategoryId());
		this.setBlongUnit(template.getBelongOrg());
		// These calls use the private getName(String) overload, not the plain getter for name.
		this.setResponsibleName(getName(template.getResponsible()));
		this.setAuditorName(getName(template.getAuditor()));
		this.setConsultantName(getName(template.getConsultant()));
		this.setInformName(getName(template.getInform()));
		this.setMemberId(template.getMemberId());
		this.setPublishTime(template.getPublishTime());
		this.setCreateDate(template.getCreateDate());

		this.setOrgAccountId(template.getOrgAccountId());
		this.setModuleType(template.getModuleType());
		this.setBodyType(template.getBodyType());
	}

	public ProcessVO(ProcessCategory processCategory) {
		// Keeps only id, parent id, name and unit type; template-only fields such as categoryId
		// and memberId stay null.
		this.setType("category");
		this.setUnitType(processCategory.getUnitType());
		this.setId(processCategory.getId());
		this.setParentId(processCategory.getParentId());
		this.setName(processCategory.getName());
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public Long getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(Long categoryId) {
		this.categoryId = categoryId;
	}

	public Integer getModuleType() {
		return moduleType;
	}

	public void setModuleType(Integer moduleType) {
		this.moduleType = moduleType;
	}

	public String getBodyType() {
		return bodyType;
	}

	public void setBodyType(String bodyType) {
		this.bodyType = bodyType;
	}

	public Long getOrgAccountId() {
		return orgAccountId;
	}

	public void setOrgAccountId(Long orgAccountId) {
		this.orgAccountId = orgAccountId;
	}

	public Long getMemberId() {
		return memberId;
	}

	public void setMemberId(Long memberId) {
		this.memberId = memberId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Date getPublishTime() {
		return publishTime;
	}

	public void setPublishTime(Date publishTime) {
		this.publishTime = publishTime;
	}

	public Date getCreateDate() {
		return createDate;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getUnitType() {
		return unitType;
	}

	public void setUnitType(String unitType) {
		this.unitType = unitType;
	}

	public String getDelete() {
		return delete;
	}

	public void setDelete(String delete) {
		this.delete = delete;
	}

	public Integer getCount() {
		return count;
	}

	public void setCount(Integer count) {
		this.count = count;
	}

	public Integer getLevel() {
		return level;
	}

	public void setLevel(Integer level) {
		this.level = level;
	}

	public Long getBlongUnit() {
		return blongUnit;
	}

	public void setBlongUnit(Long blongUnit) {
		this.blongUnit = blongUnit;
	}

	public String getResponsibleName() {
		return responsibleName;
	}

	public void setResponsibleName(String responsibleName) {
		this.responsibleName = responsibleName;
	}

	public String getAuditorName() {
		return auditorName;
	}

	public void setAuditorName(String auditorName) {
		this.auditorName = auditorName;
	}

	public String getConsultantName() {
		return consultantName;
	}

	public void setConsultantName(String consultantName) {
		this.consultantName = consultantName;
	}

	public String getInformName() {
		return informName;
	}

	public void setInformName(String informName) {
		this.informName = informName;
	}

	public List<ProcessVO> getChildren() {
		// Returns the live list, so callers that add to it change this node's children.
		return children;
	}

	public void setChildren(List<ProcessVO> children) {
		this.children = children;
	}

	// 取 "类型_名称|类型_名称" 中的名称部分，以逗号连接
	private String getName(String strIds) {
		// Blank input yields an empty string instead of being split.
		if (Strings.isBlank(strIds)) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		// The pipe sits in a character class because a bare | is regex alternation; trailing empty
		// segments are dropped, so "a_x|" splits into one part.
		String[] arrIds = strIds.split("[|]");
		for (int i = 0; i < arrIds.length; i++) {
			// Every segment must contain an underscore, or index 1 is out of range; only the text
			// between the first and second underscore is kept, so "a_x|b_y_z" gives "x,y".
			sb.append(arrIds[i].split("_")[1]);
			// The comma goes between parts only, never after the last one.
			if (i != arrIds.length - 1) {
				sb.append(",");
			}
		}
		return sb.toString();
	}

	public Boolean getIsLeaf() {
		return isLeaf;
	}

	public void setIsLeaf(Boolean isLeaf) {
		this.isLeaf = isLeaf;
	}

}
