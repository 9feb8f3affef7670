package com.rentedex.ctp.common.config;

/**
 * @Description: 缓存消息Q
 */
public enum MessageChannel {
	/**
	 * 初始化系统启动时间
	 */
	SYS_START_TIME,
	/**
	 * 系统停止
	 */
	SYS_SHUTDOWN,
	/**
	 * 密钥更改 
	 */
	EXPORT_JS_KEY_CHANGE,
	/**
	 * M+服务缓存
	 */
	MPLUS_SERVICE_STARTED
}
