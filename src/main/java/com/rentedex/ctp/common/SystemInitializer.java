package com.rentedex.ctp.common;

/**
 * 系统初始化接口。
 * 实现类在系统启动时执行初始化，在系统停止时执行销毁。
 */
public interface SystemInitializer {
	/**
     * 初始化方法
     */
	void initialize(); 
	
	/**
	 * 销毁方法，默认不做处理
	 */
	default void destroy() {
	}
}
