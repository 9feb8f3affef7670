/*
 * Describes one module's extension of the message system: the extension point id it belongs to,
 * the application category value that marks which module created a message, and a display name
 * given either as plain text or as a multilingual resource key. It is Comparable, so extensions
 * can be ordered.
 */
package com.rentedex.ctp.common.usermessage.extended;

/**
 * 扩展的消息系统，即在CTP中定义的消息系统范围之后的扩展<br>
 * 每一个独立的模块根据自身的业务需要，通过getApplicationCategory告诉中心自己的模块ID（即 ApplicationCategoryEnum中的值），
 * 这样便于判断消息是由哪个模块创建的，进而通过该消息系统扩展的类，来控制删除时的业务逻辑关系。<br>
 *
 */
public interface ExtendedMessageSystem extends Comparable<ExtendedMessageSystem>{
	/**
	 * 该扩展点所属extPointId
	 * @param id
	 */
	public void setPlugin(String id);
	/**
	 * 设置ApplicationCategory值（为com.rentedex.ctp.common.appexample.ApplicationCategoryEnum枚举类之内的值，也就是其属性：ApplicationCategoryEnum.art.key值）
	 * @param acValue
	 */
	public void setApplicationCategory(int acValue);
	/**
	 * 设置显示明文，即只做展示，没有多语言
	 * @param str
	 */
	public void setDisplayName(String str);
	/**
	 * 设置显示名称，取多语言Resource文件的值
	 * @param resource
	 */
	public void setI18NResource(String resource);

	public String getPlugin();
	public int getApplicationCategory();
	public String getDisplayName();
	public String getI18NResource();
}
