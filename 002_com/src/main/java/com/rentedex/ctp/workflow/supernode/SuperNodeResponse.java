/*
 * Holds a third party's reply to a suspended super node as a plain mutable bean with no
 * validation: result code, message, data ID, and the handling member's ID and name.
 */
package com.rentedex.ctp.workflow.supernode;

public class SuperNodeResponse {
	/**
	 * Stays 0 when never set; its meaning is defined by the third-party system.
	 */
	private int returnCode = 0;
	private String returnMsg;
	
	private String dataId;
	/**
	 * Boxed Long, so a member ID that was never supplied stays null rather than 0.
	 */
	private Long memberId;
	private String memberName;
	
	public int getReturnCode() {
		return returnCode;
	}
	public void setReturnCode(int returnCode) {
		this.returnCode = returnCode;
	}
	public String getDataId() {
		return dataId;
	}
	public void setDataId(String dataId) {
		this.dataId = dataId;
	}
	public String getMemberName() {
		return memberName;
	}
	public void setMemberName(String memberName) {
		this.memberName = memberName;
	}
	public String getReturnMsg() {
		return returnMsg;
	}
	public void setReturnMsg(String returnMsg) {
		this.returnMsg = returnMsg;
	}
	public Long getMemberId() {
		return memberId;
	}
	public void setMemberId(Long memberId) {
		this.memberId = memberId;
	}
}
