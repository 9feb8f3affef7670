package com.rentedex.ctp.common.permission.bo;

import java.io.Serializable;

/**
 * An operation a node permission can offer (a button of the handling page): its key, label,
 * icon and kind (type: a PermissionOperationCategoryEnmus key), what a click on a PC does
 * (pcClick), and whether the system brings it.
 */
public class PermissionOperation implements Serializable {

	private static final long serialVersionUID = 7766253941045612047L;

	private String key;
	private String label;
	private String type;
	private String icon;
	private String pcClick;
	private Boolean isSystem;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getPcClick() {
		return pcClick;
	}

	public void setPcClick(String pcClick) {
		this.pcClick = pcClick;
	}

	public Boolean getIsSystem() {
		return isSystem;
	}

	public void setIsSystem(Boolean isSystem) {
		this.isSystem = isSystem;
	}
}
