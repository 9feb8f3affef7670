/*
 * Contract for reading and editing a micro service's configuration, encoding values, and checking
 * or renewing its registration. MicroServiceConfigManagerImpl implements it over a
 * MicroServiceManager.
 */
package com.rentedex.ctp.common.microserver.config;

import com.rentedex.ctp.common.microserver.vo.MicroCenterConfigVo;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

public interface MicroServiceConfigManager {
	
	
	
	/**
	 * The second argument is the service id used to look up the stored config.
	 */
	public void updateConfig(HttpServletRequest request, String microName)throws Exception;
	
	public List<MicroCenterConfigVo> getMicroCenterConfigVo(String microName);
	
	/**
	 * 加密信息
	 * @param clearInfo 清楚的信息
	 * @return
	 */
	public String encodeInfo(String clearInfo);
	
	/**
	 * 加密信息是否是加密过的
	 * @param encodeInfo 加密的信息
	 * @return
	 */
	public boolean isEncodeInfo(String encodeInfo);
	
	public boolean isRegist(String microName);
	
	public String updateRegistCode(String microName);

	
}
