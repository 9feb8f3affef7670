package com.rentedex.ctp.common.permission.bo;

import java.io.Serializable;

/**
 * An operation a node permission can offer (a button of the handling page): its key, label,
 * icon, colour and kind (type: a PermissionOperationCategoryEnmus key), what a click on a PC
 * does (pcClick), whether it submits the node, changes the process or lets the handler name
 * that the workflow comes back to him, the codes it stands for, and whether the system brings
 * it.
 */
public class PermissionOperation implements Serializable {

	private static final long serialVersionUID = 7766253941045612047L;

	private Long id;
	private String key;
	private String label;
	private String type;
	private String icon;
	private String color;
	private String pcClick;
	private Boolean isSystem;
	private boolean hasSubmit;
	private boolean hasProcessChange;
	private boolean specifiesReturnToMe;
	private String codes;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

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

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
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

	public boolean isHasSubmit() {
		return hasSubmit;
	}

	public void setHasSubmit(boolean hasSubmit) {
		this.hasSubmit = hasSubmit;
	}

	public boolean isHasProcessChange() {
		return hasProcessChange;
	}

	public void setHasProcessChange(boolean hasProcessChange) {
		this.hasProcessChange = hasProcessChange;
	}

	public boolean isSpecifiesReturnToMe() {
		return specifiesReturnToMe;
	}

	public void setSpecifiesReturnToMe(boolean specifiesReturnToMe) {
		this.specifiesReturnToMe = specifiesReturnToMe;
	}

	public String getCodes() {
		return codes;
	}

	public void setCodes(String codes) {
		this.codes = codes;
	}
}
