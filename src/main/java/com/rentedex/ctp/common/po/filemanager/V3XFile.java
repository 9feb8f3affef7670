package com.rentedex.ctp.common.po.filemanager;

import com.rentedex.ctp.common.po.BasePO;

import java.io.Serializable;
import java.util.Date;

/**
 * An uploaded file as stored by FileManager: the name and type the user gave, and the date that
 * picks its folder (the stored file itself is named by its id, under the folder of createDate).
 */
public class V3XFile extends BasePO implements Serializable {

	private static final long serialVersionUID = 2305526263497329426L;

	/** ApplicationCategoryEnum key of the module that saved it. */
	private Integer category;
	/** Constants.ATTACHMENT_TYPE ordinal. */
	private Integer type;
	private String filename;
	private String mimeType;
	private Date createDate;
	private Date updateDate;
	private Long createMember;
	private Long size;
	private String description;
	private Long accountId;

	public V3XFile() {
	}

	public V3XFile(Long id) {
		this.setId(id);
	}

	public Integer getCategory() {
		return category;
	}

	public void setCategory(Integer category) {
		this.category = category;
	}

	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public String getMimeType() {
		return mimeType;
	}

	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}

	public Date getCreateDate() {
		return createDate;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}

	public Date getUpdateDate() {
		return updateDate;
	}

	public void setUpdateDate(Date updateDate) {
		this.updateDate = updateDate;
	}

	public Long getCreateMember() {
		return createMember;
	}

	public void setCreateMember(Long createMember) {
		this.createMember = createMember;
	}

	public Long getSize() {
		return size;
	}

	public void setSize(Long size) {
		this.size = size;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Long getAccountId() {
		return accountId;
	}

	public void setAccountId(Long accountId) {
		this.accountId = accountId;
	}
}
