/*
 * Links one enum, by enumId, to one member, by memberId; CtpEnumBean keeps a list of these as its
 * authorized members.
 */
package com.rentedex.ctp.common.po.ctpenumnew;

import com.rentedex.ctp.common.po.BasePO;

public class CtpEnumMember extends BasePO{
	private Long enumId;
	private Long memberId;
	public Long getEnumId() {
		return enumId;
	}
	public void setEnumId(Long enumId) {
		this.enumId = enumId;
	}
	public Long getMemberId() {
		return memberId;
	}
	public void setMemberId(Long memberId) {
		this.memberId = memberId;
	}
	
	
}
