package com.rentedex.ctp.common.supervise.bo;

import java.io.Serializable;
import java.util.Date;

/**
 * A supervised workflow as the supervision lists and their export show it: subject, sender
 * and sending time, the nodes it waits at, its deadline and the supervision's date.
 */
public class SuperviseWebModel implements Serializable {

	private static final long serialVersionUID = -894230111736720465L;

	private Long id;
	private String title;
	private String senderName;
	private Date sendDate;
	private String currentNodesInfo;
	private String deadlineName;
	private Date awakeDate;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSenderName() {
		return senderName;
	}

	public void setSenderName(String senderName) {
		this.senderName = senderName;
	}

	public Date getSendDate() {
		return sendDate;
	}

	public void setSendDate(Date sendDate) {
		this.sendDate = sendDate;
	}

	public String getCurrentNodesInfo() {
		return currentNodesInfo;
	}

	public void setCurrentNodesInfo(String currentNodesInfo) {
		this.currentNodesInfo = currentNodesInfo;
	}

	public String getDeadlineName() {
		return deadlineName;
	}

	public void setDeadlineName(String deadlineName) {
		this.deadlineName = deadlineName;
	}

	public Date getAwakeDate() {
		return awakeDate;
	}

	public void setAwakeDate(Date awakeDate) {
		this.awakeDate = awakeDate;
	}
}
