/*
 * Lists every registered message-system extension and tells whether a given application category
 * value belongs to one of them.
 */
package com.rentedex.ctp.common.usermessage.extended;

import java.util.List;

public interface ExtendedMessageSystemManager {
	/**
	 * 获取所有ExtendedMessageSystem
	 * @return
	 */	
	public List<ExtendedMessageSystem> getAllExtendedSystem();
	
	/**
	 * 判断传入的值是否为某个扩展的ExtendedMessageSystem
	 * @param category
	 * @return
	 */
	public boolean isExtendedMessageSystem(Integer category);
}
