package com.rentedex.ctp.common.supervise.vo;

/**
 * What the message to the supervisors of a workflow says: whether to send it, the workflow's
 * importance, subject and forwarders, and who sends it.
 */
public class SuperviseMessageParam {

	private final boolean sendMessage;

	private final Integer importantLevel;

	private final String subject;

	private final String forwardMember;

	private final Long senderId;

	public SuperviseMessageParam(boolean sendMessage, Integer importantLevel, String subject, String forwardMember, Long senderId) {
		this.sendMessage = sendMessage;
		this.importantLevel = importantLevel;
		this.subject = subject;
		this.forwardMember = forwardMember;
		this.senderId = senderId;
	}

	public boolean isSendMessage() {
		return sendMessage;
	}

	public Integer getImportantLevel() {
		return importantLevel;
	}

	public String getSubject() {
		return subject;
	}

	public String getForwardMember() {
		return forwardMember;
	}

	public Long getSenderId() {
		return senderId;
	}
}
