package com.rentedex.v3x.notice.domain;

import java.util.Date;

import com.rentedex.v3x.common.domain.BaseModel;

/**
 * A notice shown in a space's notice section (one per board, boardId the section's board) or in
 * the page footer (boardId -1): its text (paramValue) and when it was written and last changed.
 */
public class Notice extends BaseModel {

	private static final long serialVersionUID = 1L;

	private String paramName;

	private String paramValue;

	private Long boardId;

	private Date createDate;

	private Date updateDate;

	public Notice() {
	}

	public Notice(String paramValue, Long boardId, Date createDate, Date updateDate) {
		this.paramValue = paramValue;
		this.boardId = boardId;
		this.createDate = createDate;
		this.updateDate = updateDate;
	}

	public String getParamName() {
		return paramName;
	}

	public void setParamName(String paramName) {
		this.paramName = paramName;
	}

	public String getParamValue() {
		return paramValue;
	}

	public void setParamValue(String paramValue) {
		this.paramValue = paramValue;
	}

	public Long getBoardId() {
		return boardId;
	}

	public void setBoardId(Long boardId) {
		this.boardId = boardId;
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
}
