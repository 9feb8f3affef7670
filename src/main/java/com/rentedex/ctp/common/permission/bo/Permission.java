package com.rentedex.ctp.common.permission.bo;

import java.io.Serializable;

/**
 * A node permission (node policy) of the workflows: what a user may do on a node of a category
 * (collaboration, edoc, form ...), with the node policy (operations, opinions) it carries.
 */
public class Permission implements Serializable {

	private static final long serialVersionUID = -4021563356262873871L;

	/** isEnabled: on. */
	public static final Integer Node_isActive = 1;
	/** isEnabled: off. */
	public static final Integer Node_isNotActive = 0;
	/** opinionPolicy: an opinion is required. */
	public static final Integer Node_Advice = 1;
	/** opinionPolicy: no opinion required. */
	public static final Integer Node_NotAdvice = 0;
	/** isDefaultNode: the default permission of new nodes. */
	public static final Integer Node_IS_DEFAULT = 1;
	/** location: a permission of the start (sender) node. */
	public static final Integer Node_Location_Start = 0;
	/** location: a permission of the nodes after the start. */
	public static final Integer Node_Location_Mid = 1;

	private Long flowPermId;
	private String name;
	private String label;
	private String description;
	private String category;
	private Integer type;
	private Long orgAccountId;
	private Integer isEnabled;
	private Integer location;
	private Integer isRef;
	private Integer sort;
	private NodePolicy nodePolicy;

	public Long getFlowPermId() {
		return flowPermId;
	}

	public void setFlowPermId(Long flowPermId) {
		this.flowPermId = flowPermId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	public Long getOrgAccountId() {
		return orgAccountId;
	}

	public void setOrgAccountId(Long orgAccountId) {
		this.orgAccountId = orgAccountId;
	}

	public Integer getIsEnabled() {
		return isEnabled;
	}

	public void setIsEnabled(Integer isEnabled) {
		this.isEnabled = isEnabled;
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

	public Integer getSort() {
		return sort;
	}

	public void setSort(Integer sort) {
		this.sort = sort;
	}

	public NodePolicy getNodePolicy() {
		return nodePolicy;
	}

	public void setNodePolicy(NodePolicy nodePolicy) {
		this.nodePolicy = nodePolicy;
	}

	/** The opinions offered on the node (of nodePolicy). */
	public DetailAttitude getDatailAttitude() {
		return nodePolicy == null ? null : nodePolicy.getDatailAttitude();
	}

	/** The opinions chosen for the node, comma separated (of nodePolicy). */
	public String getAttitude() {
		return nodePolicy == null ? null : nodePolicy.getAttitude();
	}

	public String getDefaultAttitude() {
		return nodePolicy == null ? null : nodePolicy.getDefaultAttitude();
	}

}
