/*
 * Reads and edits the stored configuration of a registered micro service through an injected
 * MicroServiceManager. A null config from getConfigByServiceId is treated as "not registered" by
 * both updateConfig and isRegist. updateConfig merges request parameters into that config and
 * saves it back. The other methods delegate to MicroCenterConfigUtil and TextEncoder, or refresh
 * the registration code and then read it back.
 */
package com.rentedex.ctp.common.microserver.config;

import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.common.microserver.MicroServiceManager;
import com.rentedex.ctp.common.microserver.vo.MicroCenterConfigVo;
import com.rentedex.ctp.common.properties.CommentProperties;
import com.rentedex.ctp.util.MicroCenterConfigUtil;
import com.rentedex.ctp.util.TextEncoder;

import java.util.List;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;

public class MicroServiceConfigManagerImpl implements MicroServiceConfigManager  {
	
	private static final Log log = CtpLogFactory.getLog(MicroServiceConfigManagerImpl.class);
	/**
	 * Set through setMicroServiceManager. updateConfig, isRegist and updateRegistCode dereference
	 * it, so it must be injected before they are called.
	 */
	private MicroServiceManager microServiceManager;
	
	public void setMicroServiceManager(MicroServiceManager microServiceManager) {
		this.microServiceManager = microServiceManager;
	}

	@Override
	public void updateConfig(HttpServletRequest request, String serviceId) throws Exception{
		CommentProperties config = microServiceManager.getConfigByServiceId(serviceId);
		
		if(config != null){
			// Only keys already in the stored config are visited, so this method can change values
			// but never add keys.
			Set<Object> keySet = config.keySet();
			for (Object key : keySet) {
				String strKey = key.toString();
				// For each key, three parameter names are tried in order: the bare key, then
				// "directory_"+key, then "url_"+key. The first non-blank one wins, and a key with
				// none keeps its stored value.
				String curConfigItemValue = request.getParameter(strKey);
				if(!StringUtils.isBlank(curConfigItemValue)){
					if(!curConfigItemValue.equals(config.getProperty(strKey))){
						config.put(strKey, curConfigItemValue);
					}
				}else if(!StringUtils.isBlank(request.getParameter("directory_"+strKey))){
					String curDirectoryValue = request.getParameter("directory_"+strKey);
					// A directory value such as "C:\data\files\" becomes "C:/data/files".
					// Backslashes become slashes and one trailing slash is dropped; URL values
					// below keep their trailing slash.
					curDirectoryValue = curDirectoryValue.replace("\\", "/");
					if(curDirectoryValue.endsWith("/")){
						curDirectoryValue = curDirectoryValue.substring(0,curDirectoryValue.length() - 1);
					}
					if(!curDirectoryValue.equals(config.getProperty(strKey))){
						config.put(strKey, curDirectoryValue);
					}
					
				}else if(!StringUtils.isBlank(request.getParameter("url_"+strKey))){
					String curAddressValue = request.getParameter("url_"+strKey);
					curAddressValue = curAddressValue.replace("\\", "/");
					if(!curAddressValue.equals(config.getProperty(strKey))){
						config.put(strKey, curAddressValue);
					}
				}
			}
			microServiceManager.saveConfig(serviceId, config);
			log.info(serviceId +"服务配置更改成功");
		}else{
			log.info(serviceId +"服务未注册");
		}
		
	}
	
	@Override
	public List<MicroCenterConfigVo> getMicroCenterConfigVo(String serviceId) {
		// A null list means nothing is registered, and null rather than an empty list is returned.
		List<String> microConfigInfo = MicroCenterConfigUtil.getMicroConfigInfo(serviceId);
		if(microConfigInfo == null){
			log.info("未进行微服务注册");
			return null;
		}
		List<MicroCenterConfigVo> parseProperties = MicroCenterConfigUtil.parseProperties(microConfigInfo);
		return parseProperties;
		
	}

	@Override
	public String encodeInfo(String clearInfo) {
		String encodeString = null;
		if(clearInfo != null && !"".equals(clearInfo)){
			encodeString = TextEncoder.encode(clearInfo);
		}	
		return encodeString;
	}

	@Override
	public boolean isEncodeInfo(String encodeInfo) {		
		boolean isEncode = false;
		if(encodeInfo != null && !"".equals(encodeInfo)){
			// The check is by prefix alone, so any value starting with either fixed prefix counts
			// as encoded.
			if(encodeInfo.startsWith("/1.0/") || encodeInfo.startsWith("/2.4/")){
				isEncode = true;
			}
		}	
		return isEncode;
	}

	@Override
	public boolean isRegist(String serviceId) {
		CommentProperties configByServiceId = microServiceManager.getConfigByServiceId(serviceId);
		if(configByServiceId == null){
			return false;
		}
		return true; 
	}

	@Override
	public String updateRegistCode(String serviceId) {
		// The code is refreshed before it is read, so the new code is returned.
		microServiceManager.refreshRegistCode(serviceId);
		String registCode = microServiceManager.getRegistCode(serviceId);
		return registCode;
	}
}
