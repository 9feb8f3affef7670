/*
 * Declares one hook that saves edoc element permissions for an account from a map of existing
 * config items keyed by Long.
 */
package com.rentedex.ctp.common.permission.manager;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.po.config.ConfigItem;

import java.util.Map;

/**
 * 公文权限初始化接口
 *
 */
public interface EdocHandlerInterface {

	public void saveEdocElementPermByAccountId(Map<Long, ConfigItem> oldElementConfigMap) throws BusinessException;
	
	
}
