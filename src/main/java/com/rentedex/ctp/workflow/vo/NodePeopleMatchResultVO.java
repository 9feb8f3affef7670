/*
 * Result holder for matching people to a workflow node: whether people must be selected, whether
 * the node may be skipped automatically and the message when it may not, the matched User list,
 * the string na and a tag flag. All three flags start false, the message empty and na as "0".
 */
package com.rentedex.ctp.workflow.vo;

import java.util.List;

public class NodePeopleMatchResultVO {
	
	private boolean isNeedSelectPeople;
	
	private boolean isCanAutoSkip = false;
	
	private String cannotAutoSkipMsg = "";
	
	private List<User> peoples;
	
	private String na = "0";
	
	private boolean isNeedPeopleTag = false;

	public boolean isNeedSelectPeople() {
		return isNeedSelectPeople;
	}

	public void setNeedSelectPeople(boolean isNeedSelectPeople) {
		this.isNeedSelectPeople = isNeedSelectPeople;
	}

	/**
	 * Returns the stored list, null until setPeoples is called.
	 */
	public List<User> getPeoples() {
		return peoples;
	}

	public void setPeoples(List<User> peoples) {
		this.peoples = peoples;
	}

	public boolean isCanAutoSkip() {
		return isCanAutoSkip;
	}

	public void setCanAutoSkip(boolean isCanAutoSkip) {
		this.isCanAutoSkip = isCanAutoSkip;
	}

	public String getNa() {
		return na;
	}

	public void setNa(String na) {
		this.na = na;
	}

	public boolean isNeedPeopleTag() {
		return isNeedPeopleTag;
	}

	public void setNeedPeopleTag(boolean isNeedPeopleTag) {
		this.isNeedPeopleTag = isNeedPeopleTag;
	}

	public String getCannotAutoSkipMsg() {
		return cannotAutoSkipMsg;
	}

	public void setCannotAutoSkipMsg(String cannotAutoSkipMsg) {
		this.cannotAutoSkipMsg = cannotAutoSkipMsg;
	}

}
