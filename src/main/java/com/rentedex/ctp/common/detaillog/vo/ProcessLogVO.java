package com.rentedex.ctp.common.detaillog.vo;

import java.util.Date;

/**
 * 流程日志的一行：序号、操作人、时间、操作内容与说明。
 */
public class ProcessLogVO {

	/** 序号 */
	private String number;
	/** 操作人 */
	private String handler;
	/** 操作时间 */
	private Date finishDate;
	/** 操作内容 */
	private String content;
	/** 说明 */
	private String desc;

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getHandler() {
		return handler;
	}

	public void setHandler(String handler) {
		this.handler = handler;
	}

	public Date getFinishDate() {
		return finishDate;
	}

	public void setFinishDate(Date finishDate) {
		this.finishDate = finishDate;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}
}
