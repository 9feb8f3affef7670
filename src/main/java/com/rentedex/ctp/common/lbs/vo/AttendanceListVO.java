/*
 * View object for one user's attendance records: whose records they are, that user's sign-in icon,
 * whether the viewer may see other people's records, and one page of AttendanceListItem entries.
 * Its getters and setters only pass references through and check nothing.
 */
package com.rentedex.ctp.common.lbs.vo;

import com.rentedex.apps.m1.common.vo.MBaseVO;
import com.rentedex.apps.m1.common.vo.MMemberIcon;
import com.rentedex.apps.m1.common.vo.MPageData;

/**
 * 类描述：考勤记录的VO
 */
public class AttendanceListVO extends MBaseVO {

	private static final long serialVersionUID = -3786759803945432000L;

	/**
	 * Id of the user the records belong to; it goes together with belongUserName and
	 * belongUserIcon.
	 */
	private Long belongUserID;

	/**
	 * 考勤记录所属用户
	 */
	private String belongUserName;

	/**
	 * 所属用户的签到图标
	 */
	private MMemberIcon belongUserIcon;

	/**
	 * 是否可以查看其他人员的签到记录
	 */
	private boolean canViewOthers;

	/**
	 * One page of attendance list items, wrapped in MPageData.
	 */
	private MPageData<AttendanceListItem> lstMAttendanceListItem;

	public MPageData<AttendanceListItem> getLstMAttendanceListItem() {
		return this.lstMAttendanceListItem;
	}

	public void setLstMAttendanceListItem(
			MPageData<AttendanceListItem> lstMAttendanceListItem) {
		this.lstMAttendanceListItem = lstMAttendanceListItem;
	}

	public String getBelongUserName() {
		return this.belongUserName;
	}

	public void setBelongUserName(String belongUserName) {
		this.belongUserName = belongUserName;
	}

	public MMemberIcon getBelongUserIcon() {
		return this.belongUserIcon;
	}

	public void setBelongUserIcon(MMemberIcon belongUserIcon) {
		this.belongUserIcon = belongUserIcon;
	}

	public boolean isCanViewOthers() {
		return this.canViewOthers;
	}

	public void setCanViewOthers(boolean canViewOthers) {
		this.canViewOthers = canViewOthers;
	}

	public Long getBelongUserID() {
		return this.belongUserID;
	}

	public void setBelongUserID(Long belongUserID) {
		this.belongUserID = belongUserID;
	}
}
