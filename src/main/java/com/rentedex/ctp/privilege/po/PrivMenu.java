package com.rentedex.ctp.privilege.po;

import com.rentedex.ctp.common.po.BasePO;

import java.io.Serializable;
import java.util.Date;

/**
 * A menu of the privilege system (table ctp_priv_menu). path: the menu's place in the tree (its
 * parent's path and a segment of its own). ext2: 1 a menu, 2 a sub-menu of a business
 * configuration; ext12: the source type of a business menu (Enums.SourceType key); ext13: its
 * order; ext14: the flow menu type; ext17: the source id; ext18: the form; ext20: the menu group;
 * ext21: 1 when the menu may be shown in a menu portlet.
 */
public class PrivMenu extends BasePO implements Serializable {

	private static final long serialVersionUID = 4302101588180611206L;

	private String name;
	private String icon;
	private String url;
	private String target;
	private String resourceCode;
	private String resourceNavurl;
	private String resourceNameKey;
	private String path;
	private Long parentId;
	private Integer sortid;
	private String sort;
	private Integer type;
	private String ext1;
	private String ext2;
	private Integer ext4;
	private Integer ext12;
	private Integer ext13;
	private Integer ext14;
	private Long ext17;
	private Long ext18;
	private String ext20;
	private Long ext21;
	private Date createdate;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getTarget() {
		return target;
	}

	public void setTarget(String target) {
		this.target = target;
	}

	public String getResourceCode() {
		return resourceCode;
	}

	public void setResourceCode(String resourceCode) {
		this.resourceCode = resourceCode;
	}

	public String getResourceNavurl() {
		return resourceNavurl;
	}

	public void setResourceNavurl(String resourceNavurl) {
		this.resourceNavurl = resourceNavurl;
	}

	public String getResourceNameKey() {
		return resourceNameKey;
	}

	public void setResourceNameKey(String resourceNameKey) {
		this.resourceNameKey = resourceNameKey;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public Long getParentId() {
		return parentId;
	}

	public void setParentId(Long parentId) {
		this.parentId = parentId;
	}

	public Integer getSortid() {
		return sortid;
	}

	public void setSortid(Integer sortid) {
		this.sortid = sortid;
	}

	public String getSort() {
		return sort;
	}

	public void setSort(String sort) {
		this.sort = sort;
	}

	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	public String getExt1() {
		return ext1;
	}

	public void setExt1(String ext1) {
		this.ext1 = ext1;
	}

	public String getExt2() {
		return ext2;
	}

	public void setExt2(String ext2) {
		this.ext2 = ext2;
	}

	public Integer getExt4() {
		return ext4;
	}

	public void setExt4(Integer ext4) {
		this.ext4 = ext4;
	}

	public Integer getExt12() {
		return ext12;
	}

	public void setExt12(Integer ext12) {
		this.ext12 = ext12;
	}

	public Integer getExt13() {
		return ext13;
	}

	public void setExt13(Integer ext13) {
		this.ext13 = ext13;
	}

	public Integer getExt14() {
		return ext14;
	}

	public void setExt14(Integer ext14) {
		this.ext14 = ext14;
	}

	public Long getExt17() {
		return ext17;
	}

	public void setExt17(Long ext17) {
		this.ext17 = ext17;
	}

	public Long getExt18() {
		return ext18;
	}

	public void setExt18(Long ext18) {
		this.ext18 = ext18;
	}

	public String getExt20() {
		return ext20;
	}

	public void setExt20(String ext20) {
		this.ext20 = ext20;
	}

	public Long getExt21() {
		return ext21;
	}

	public void setExt21(Long ext21) {
		this.ext21 = ext21;
	}

	public Date getCreatedate() {
		return createdate;
	}

	public void setCreatedate(Date createdate) {
		this.createdate = createdate;
	}
}
