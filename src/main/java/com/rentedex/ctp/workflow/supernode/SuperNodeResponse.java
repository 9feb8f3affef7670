/*
 * Result of a super node action: a success flag, a return code taken from SuperNodeEnums.RunAction
 * keys, a message, and an optional data id and member. A newly created response already reports
 * success with the FORWARD code, so an action only has to set fields that differ.
 */
package com.rentedex.ctp.workflow.supernode;

import com.rentedex.ctp.workflow.supernode.enums.SuperNodeEnums;

public class SuperNodeResponse {

    /**
     * Starts true, so failure must be set explicitly.
     */
    private boolean success = true;

    /**
     * Starts as the key of RunAction.FORWARD.
     */
    private int returnCode = SuperNodeEnums.RunAction.FORWARD.getKey();

    private String returnMsg;

    private String dataId;

    /**
     * Boxed Long, so it stays null when no member is set.
     */
    private Long memberId;

    private String memberName;

    public int getReturnCode() {
        return returnCode;
    }

    /**
     * Any int is accepted; no check ties it to a RunAction key.
     */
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

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }
}
