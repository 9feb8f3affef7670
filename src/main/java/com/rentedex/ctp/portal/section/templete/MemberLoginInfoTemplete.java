/*
 * Carries display strings for a member information section, such as time, date, names, a head
 * image address and an online count, and reports the key held in RESOLVE_FUNCTION.
 */
package com.rentedex.ctp.portal.section.templete;

import java.io.Serializable;

public class MemberLoginInfoTemplete extends BaseSectionTemplete implements Serializable {

	private static final long serialVersionUID = -9223286392700173290L;
	public static final String RESOLVE_FUNCTION = "memberLoginInfoTemplete";

	public String getResolveFunction() {
        return RESOLVE_FUNCTION;
    }
	/**
	 * Every field starts as an empty String, so getters return "" rather than null until a setter
	 * runs, unless null is passed in.
	 */
	private String time = "";// 时间
	private String date = "";// 日期
	private String memberName = "";// 当前用户名称
	private String depertmentName = "";// 所在部门名称
	private String postName = "";// 所在岗位名称
	private String headImage = "";// 头像图片url
	private String onlineLabel = "";// 在线数文字
	/**
	 * Held as text, not a number, so any formatting of the count is kept exactly as the caller set
	 * it.
	 */
	private String onlineNum = "";// 在线数量
	
	
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public String getMemberName() {
		return memberName;
	}
	public void setMemberName(String memberName) {
		this.memberName = memberName;
	}
	public String getDepertmentName() {
		return depertmentName;
	}
	public void setDepertmentName(String depertmentName) {
		this.depertmentName = depertmentName;
	}
	public String getPostName() {
		return postName;
	}
	public void setPostName(String postName) {
		this.postName = postName;
	}
	public String getHeadImage() {
		return headImage;
	}
	public void setHeadImage(String headImage) {
		this.headImage = headImage;
	}
	public String getOnlineLabel() {
		return onlineLabel;
	}
	public void setOnlineLabel(String onlineLabel) {
		this.onlineLabel = onlineLabel;
	}
	public String getOnlineNum() {
		return onlineNum;
	}
	public void setOnlineNum(String onlineNum) {
		this.onlineNum = onlineNum;
	}
	
	
	
}
