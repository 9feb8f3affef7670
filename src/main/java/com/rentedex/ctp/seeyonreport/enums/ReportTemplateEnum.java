package com.rentedex.ctp.seeyonreport.enums;

/**
 * 报表模板枚举类
 *
 */
public class ReportTemplateEnum {

	/**
	 * 状态
	 */
	public static enum State{normal,invalidation}
//	状态: 0 有效,1:无效

	/**
	 * 授权模块
	 */
	public static enum AuthModuleType{category,template,reportAdmin}
}
