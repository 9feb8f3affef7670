package com.rentedex.ctp.seeyonreport.enums;

/**
 * 报表管理员枚举类
 *
 */
public class ReportAdminEnum {
	/**
	 * 状态
	 */
	public static enum State{INVALIDATION,NORMAL}
}
