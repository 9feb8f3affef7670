package com.rentedex.v3x.guestbook.domain;

import java.util.Date;

import com.rentedex.v3x.common.domain.BaseModel;

/**
 * A message on a guestbook: a space's board (departmentId the department, account, group or custom
 * space id) or a project's board (departmentId the project id, phaseId the project phase). A reply
 * carries the id of the message it answers in replyId. idflag, indexShow and urlImage are set by the
 * portal sections for rendering and are not stored.
 */
public class LeaveWord extends BaseModel {

	private static final long serialVersionUID = 1L;

	private String content;

	private Long creatorId;

	private Date createTime;

	private Long departmentId;

	private Long phaseId;

	private Long replyId;

	private String idflag;

	private int indexShow;

	private String urlImage;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public Long getCreatorId() {
		return creatorId;
	}

	public void setCreatorId(Long creatorId) {
		this.creatorId = creatorId;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public Long getDepartmentId() {
		return departmentId;
	}

	public void setDepartmentId(Long departmentId) {
		this.departmentId = departmentId;
	}

	public Long getPhaseId() {
		return phaseId;
	}

	public void setPhaseId(Long phaseId) {
		this.phaseId = phaseId;
	}

	public Long getReplyId() {
		return replyId;
	}

	public void setReplyId(Long replyId) {
		this.replyId = replyId;
	}

	public String getIdflag() {
		return idflag;
	}

	public void setIdflag(String idflag) {
		this.idflag = idflag;
	}

	public int getIndexShow() {
		return indexShow;
	}

	public void setIndexShow(int indexShow) {
		this.indexShow = indexShow;
	}

	public String getUrlImage() {
		return urlImage;
	}

	public void setUrlImage(String urlImage) {
		this.urlImage = urlImage;
	}
}
