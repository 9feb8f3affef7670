package com.rentedex.ctp.common.monitor;

/**
 * Buffers are obtained by their type name through MonitorBufferPool.
 */
public interface MonitorBuffer {
	
	/**
	 * 获取缓冲区类型
	 * @return
	 */
	public String getBufferType();
	
	/**
	 * 新增缓冲区对像
	 * @param key
	 * @param value
	 * @return
	 */
	public int addBuffer(String key,String ...value);
	
	/**
	 * 获取缓冲区内容
	 * @param key
	 * @return
	 */
	public Object getBuffer(String key);
}
