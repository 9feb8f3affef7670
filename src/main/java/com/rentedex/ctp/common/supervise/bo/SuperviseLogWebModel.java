package com.rentedex.ctp.common.supervise.bo;

import java.io.Serializable;
import java.util.Date;

/**
 * An urging of a supervision as the reminders log shows it: who urged whom, when, with what
 * text, and the how-manieth urging it was (as text).
 */
public class SuperviseLogWebModel implements Serializable {

	private static final long serialVersionUID = 5508420367815549204L;

	private String number;
	private String senderName;
	private String receiverName;
	private Date sendTime;
	private String content;

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getSenderName() {
		return senderName;
	}

	public void setSenderName(String senderName) {
		this.senderName = senderName;
	}

	public String getReceiverName() {
		return receiverName;
	}

	public void setReceiverName(String receiverName) {
		this.receiverName = receiverName;
	}

	public Date getSendTime() {
		return sendTime;
	}

	public void setSendTime(Date sendTime) {
		this.sendTime = sendTime;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
