package com.rentedex.ctp.common.usermessage.extended;

/**
 * 扩展格式消息，如公文等消息
 * 支持多插件机制
 */
public interface ExtendedMessageSystem extends Comparable<ExtendedMessageSystem>{



	/**
	 * 设置应用类别
	 * @param applicationCategory
	 */
	public void setApplicationCategory(int applicationCategory);


	/**
	 * 设置应用类别显示名称
	 * @param displayName
	 */
	public void setDisplayName(String displayName);


	/**
	 * 设置国际化资源文件
	 *
	 */
	public void setI18NResource(String resource);

	/**
	 * 获取应用类别
	 */
	public int getApplicationCategory();


	/**
	 * 获取应用类别显示名称
	 */
	public String getDisplayName();


	/**
	 * 获取国际化资源文件
	 *
	 */
	public String getI18NResource();

}
