package com.rentedex.ctp.common.po.filemanager;

import com.rentedex.ctp.common.po.BasePO;

import java.io.Serializable;
import java.util.Date;

/**
 * A storage partition: files created from startDate to endDate are kept under path (which may
 * hold ${...} system properties); sharePath is the same store as other servers reach it.
 */
public class Partition extends BasePO implements Serializable {

	private static final long serialVersionUID = -3560255624870437785L;

	private String name;
	private String path;
	private String sharePath;
	private Date startDate;
	private Date endDate;
	/** Constants.PARTITION_STATE ordinal. */
	private Integer state;
	private String description;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getSharePath() {
		return sharePath;
	}

	public void setSharePath(String sharePath) {
		this.sharePath = sharePath;
	}

	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public Date getEndDate() {
		return endDate;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	public Integer getState() {
		return state;
	}

	public void setState(Integer state) {
		this.state = state;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
