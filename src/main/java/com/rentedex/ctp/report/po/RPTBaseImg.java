package com.rentedex.ctp.report.po;

import com.rentedex.ctp.common.po.BasePO;

import java.util.Date;

/**
 * 报表图形导出的图片（base64），按 id 取回。
 */
public class RPTBaseImg extends BasePO {

	private static final long serialVersionUID = 1L;

	private String baseImg;
	private Date createTime;
	private Integer type;

	public RPTBaseImg() {
	}

	public RPTBaseImg(Long id, String baseImg, Date createTime, Integer type) {
		this.id = id;
		this.baseImg = baseImg;
		this.createTime = createTime;
		this.type = type;
	}

	public String getBaseImg() {
		return baseImg;
	}

	public void setBaseImg(String baseImg) {
		this.baseImg = baseImg;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
	}
}
