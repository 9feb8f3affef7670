package com.rentedex.ctp.common.lbs.vo;

/**
 * 移动端定位（签到）提交的一个附件，由 JSON 读入；fileUrl 是已上传文件的 ID。
 */
public class LbsAttachmentParameter {

	private Long reference;
	private Long subReference;
	private String fileUrl;
	private String mimeType;
	private String createDate;
	private Long size;
	private Integer type;
	private String name;

	public Long getReference() {
		return reference;
	}

	public void setReference(Long reference) {
		this.reference = reference;
	}

	public Long getSubReference() {
		return subReference;
	}

	public void setSubReference(Long subReference) {
		this.subReference = subReference;
	}

	public String getFileUrl() {
		return fileUrl;
	}

	public void setFileUrl(String fileUrl) {
		this.fileUrl = fileUrl;
	}

	public String getMimeType() {
		return mimeType;
	}

	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}

	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public Long getSize() {
		return size;
	}

	public void setSize(Long size) {
		this.size = size;
	}

	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
