/*
 * Exposes the message link type map through a static method, using a UserMessageManager bean
 * fetched once from AppContext when the class initializes.
 */
package com.rentedex.ctp.common.usermessage;

import com.rentedex.ctp.common.AppContext;

import java.util.Map;

/**
 * 系统提供的获取类型的方法类
 */
public class UserMessageUtil {
	private static UserMessageManager userMessageManager = (UserMessageManager) AppContext.getBean("userMessageManager");

	public static Map<String,String> getMessageLinkType(){
		return userMessageManager.getMessageLinkTypes();
	}
	
}
