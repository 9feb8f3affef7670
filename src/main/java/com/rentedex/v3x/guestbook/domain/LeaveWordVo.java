package com.rentedex.v3x.guestbook.domain;

import java.util.List;

/**
 * A top-level guestbook message with its replies, as the portal sections render it.
 */
public class LeaveWordVo {

	private LeaveWord leaveWord;

	private boolean hasNodes;

	private List<LeaveWord> subLeaveWord;

	public LeaveWord getLeaveWord() {
		return leaveWord;
	}

	public void setLeaveWord(LeaveWord leaveWord) {
		this.leaveWord = leaveWord;
	}

	public boolean isHasNodes() {
		return hasNodes;
	}

	public void setHasNodes(boolean hasNodes) {
		this.hasNodes = hasNodes;
	}

	public List<LeaveWord> getSubLeaveWord() {
		return subLeaveWord;
	}

	public void setSubLeaveWord(List<LeaveWord> subLeaveWord) {
		this.subLeaveWord = subLeaveWord;
	}
}
