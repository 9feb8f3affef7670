package com.rentedex.ctp.organization.bo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Result of a change of the organisation: the entities that succeeded and those that failed, each
 * with a status code (shown through the i18n key "MessageStatus." + code) or a message.
 */
public class OrganizationMessage implements Serializable {
	private static final long serialVersionUID = 1L;

	public enum MessageStatus {
		SUCCESS, ERROR, REPEAT_NAME, REPEAT_CODE, REPEAT_LOGIN_NAME, ACCOUNT_REPEAT_ADMIN_NAME, NOT_EXIST, HAS_CHILDREN, HAS_MEMBERS
	}

	public static class OrgMessage implements Serializable {
		private static final long serialVersionUID = 1L;
		private final V3xOrgEntity ent;
		private final MessageStatus code;
		private final String msgInfo;

		public OrgMessage(V3xOrgEntity ent, MessageStatus code, String msgInfo) {
			this.ent = ent;
			this.code = code;
			this.msgInfo = msgInfo;
		}

		public V3xOrgEntity getEnt() {
			return ent;
		}

		public MessageStatus getCode() {
			return code;
		}

		public String getMsgInfo() {
			return msgInfo;
		}
	}

	private final List<OrgMessage> successMsgs = new ArrayList<OrgMessage>();
	/** Failures with a status code. */
	private final List<OrgMessage> errorMsgs = new ArrayList<OrgMessage>();
	/** Failures with a message text. */
	private final List<OrgMessage> errorMsgInfos = new ArrayList<OrgMessage>();

	public void addSuccessMsg(V3xOrgEntity ent) {
		successMsgs.add(new OrgMessage(ent, MessageStatus.SUCCESS, null));
	}

	public void addErrorMsg(V3xOrgEntity ent, MessageStatus code) {
		errorMsgs.add(new OrgMessage(ent, code, null));
	}

	public void addErrorMsg(V3xOrgEntity ent, String msgInfo) {
		errorMsgInfos.add(new OrgMessage(ent, null, msgInfo));
	}

	public boolean isSuccess() {
		return errorMsgs.isEmpty() && errorMsgInfos.isEmpty();
	}

	public List<OrgMessage> getSuccessMsgs() {
		return successMsgs;
	}

	public List<OrgMessage> getErrorMsgs() {
		return errorMsgs;
	}

	public List<OrgMessage> getErrorMsgInfos() {
		return errorMsgInfos;
	}
}
