/*
 * Holds the message module's shared constants: the default i18n bundle name, a login-reminder type
 * code, a team size limit, and enums for message type, operation, source, link opening and filter
 * options.
 */
package com.rentedex.ctp.common.usermessage;

/**
 * 系统消息常量定义
 */

public class Constants {
    /** 默认国际化资源 */
    public static final String DEFAULT_MESSAGE_RESOURCE="com.rentedex.ctp.common.usermessage.resources.i18n.UserMessageResources";
    /** PC端登录提醒消息的类型 */
    public static final int    PC_LOGIN_REMIND_TYPE=10;
    /** 消息动态分组TEAM标识大小 */
    public static final int TEAM_ALLOW_SIZE=100;
	
	/**
	 * UserMessage stores the ordinal of this enum in its int type field, so SYSTEM is saved as 0,
	 * and reordering the constants changes the stored values.
	 */
	public enum UserMessage_TYPE
	{
        SYSTEM  // 系统消息
	}

	public enum UserMessage_OPERATION_TYPE
	{
        AT,         // 有@操作的消息
        REPLY,      // 表态操作消息
        TRACK,      // 持续跟踪的消息
        TEMPLATE    // 是否来自模版
	}

	public enum UserMessage_SOURCE_TYPE
	{
	    ORDINARY, // 普通
	    AI        // 人工智能
	}

	public enum LinkOpenType
	{
        open,   // 页面内打开
        href    // 页面跳转打开
	}

	public enum INENTIFIER_INDEX
	{
	    HAS_ATTACHMENTS
	}

	public enum MessageFilterOption
	{
        ALL
	}


	public enum MessageFilterOption_Collaboration
	{
		  onlyImportant
	}

	public enum MessageFilterOption_Edoc
	{
		  onlyExigent ,edocSend,edocRec,edocSign,exSend ,exSign,edocRegister,exchange
	}

	public enum MessageFilterOption_Plan
	{
		  day,week,month,anyTime
	}
}
