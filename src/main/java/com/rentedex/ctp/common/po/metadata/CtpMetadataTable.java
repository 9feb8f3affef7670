package com.rentedex.ctp.common.po.metadata;

import com.rentedex.ctp.common.po.BasePO;

import java.io.Serializable;
import java.util.Date;

/**
 * A table that metadata columns can extend (table ctp_metadata_table): its name in the
 * database, the label the pages show and the application (ApplicationCategoryEnum key) it
 * belongs to.
 */
public class CtpMetadataTable extends BasePO implements Serializable {

	private static final long serialVersionUID = -658193300845390286L;

	private String name;
	private String label;
	private Integer applicationCategory;
	private Date createTime;
	private Date updateTime;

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

	public Integer getApplicationCategory() {
		return applicationCategory;
	}

	public void setApplicationCategory(Integer applicationCategory) {
		this.applicationCategory = applicationCategory;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public Date getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(Date updateTime) {
		this.updateTime = updateTime;
	}
}
