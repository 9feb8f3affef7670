/*
 * Serializable tree node for one section entry. It holds an id and a parentId that links it to
 * another node, display data such as icon, title and name, identifiers of the section bean, entity
 * and board, and a string map of extra properties. All state is set and read through plain
 * accessors with no checks, so null and empty values pass through unchanged.
 */
package com.rentedex.ctp.portal.section.bo;

import java.io.Serializable;
import java.util.Map;

public class SectionTreeNode implements Serializable{
    /**
     * A fixed serialVersionUID keeps serialized nodes readable after class changes that leave this
     * value as it is.
     */
    private static final long serialVersionUID = -8744675918812864925L;
    
    private String id;
    private String parentId;
    private String icon;
    private String sectionBeanId;
	private String sectionName;
	private String entityId;
	private String singleBoardId;
	private String ordinal;
	private String sectionCategory;
	private String title;
	/**
	 * Stored by reference: the setter keeps the caller's own map, so later changes to that map
	 * show through getProperties.
	 */
	private Map<String,String> properties;
	
	/**
	 * A new node starts with isAsync true, and with isUnique, isNoHeaderSection and expand false.
	 */
	private boolean isAsync = true;
	private boolean isUnique = false;
	private boolean isNoHeaderSection = false;
	
	private boolean expand = false;
	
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
	public String getIcon() {
		return icon;
	}
	public void setIcon(String icon) {
		this.icon = icon;
	}
	public String getSectionBeanId() {
		return sectionBeanId;
	}
	public void setSectionBeanId(String sectionBeanId) {
		this.sectionBeanId = sectionBeanId;
	}
	public String getSectionName() {
		return sectionName;
	}
	public void setSectionName(String sectionName) {
		this.sectionName = sectionName;
	}
	public String getEntityId() {
		return entityId;
	}
	public void setEntityId(String entityId) {
		this.entityId = entityId;
	}
	public String getSingleBoardId() {
		return singleBoardId;
	}
	public void setSingleBoardId(String singleBoardId) {
		this.singleBoardId = singleBoardId;
	}
	public String getOrdinal() {
		return ordinal;
	}
	public void setOrdinal(String ordinal) {
		this.ordinal = ordinal;
	}
	public String getSectionCategory() {
		return sectionCategory;
	}
	public void setSectionCategory(String sectionCategory) {
		this.sectionCategory = sectionCategory;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public Map<String, String> getProperties() {
		return properties;
	}
	public void setProperties(Map<String, String> properties) {
		this.properties = properties;
	}
	public boolean isAsync() {
		return isAsync;
	}
	/**
	 * The accessor names drop the is prefix, so under JavaBeans naming these flags are the
	 * properties async, unique and noHeaderSection.
	 */
	public void setAsync(boolean isAsync) {
		this.isAsync = isAsync;
	}
	public boolean isUnique() {
		return isUnique;
	}
	public void setUnique(boolean isUnique) {
		this.isUnique = isUnique;
	}
	public boolean isNoHeaderSection() {
		return isNoHeaderSection;
	}
	public void setNoHeaderSection(boolean isNoHeaderSection) {
		this.isNoHeaderSection = isNoHeaderSection;
	}
	
	  /** Is expand. */
    public boolean isExpand() {
      return expand;
    }

    /** Set expand. */
    public void setExpand(boolean expand) {
      this.expand = expand;
    }
}
