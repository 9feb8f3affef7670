package com.rentedex.ctp.menu.check;

/**
 * 菜单的权限校验：一个菜单挂上它的实现后，只有 check 为真的人员才看得到该菜单。
 */
public abstract class AbstractMenuCheck {

	/** 人员 memberId 以登录单位 loginAccountId 登录时能否使用该菜单 */
	public abstract boolean check(long memberId, long loginAccountId);
}
