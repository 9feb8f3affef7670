/*
 * Saves what each application reports into Redis sets whose keys are a PlatformConfigConstants
 * prefix followed by the appId, such as "Platform:Url:2". The URL and manager-name reports share
 * one pattern. An empty or null input returns true without touching Redis. An appId whose low bit
 * is 0 first has every entry already stored for the base application removed, and if nothing is
 * left it returns early. Anything else is added to the set, where duplicates merge. The base
 * application is the first key under the URL prefix whose numeric suffix is odd, falling back to
 * "1". Any exception, including a non-numeric appId, is logged and turned into a false return.
 */
package com.rentedex.ctp.common.config;

import com.rentedex.ctp.common.cache.redis.RedisHandler;
import com.rentedex.ctp.common.log.CtpLogFactory;

import java.util.Set;

import org.apache.commons.logging.Log;

/**
 * URL注册接口实现，上报信息保存在Redis中
 */
public class AppUrlReportImpl implements AppUrlReport {
	private final static Log logger = CtpLogFactory.getLog(AppUrlReportImpl.class);
	@Override
	public boolean reportAppUrls(String appId, Set<String> urlSetting) {
		if(null == urlSetting || urlSetting.size() == 0){
			return true;
		}
		try{
			//非基础应用只上报基础平台中没有的项
			if((Integer.parseInt(appId)&1) == 0){
				String baseAppId = getBaseAppId();
				Set baseUrlSet = RedisHandler.getConfigRedisTemplate().opsForSet().members(PlatformConfigConstants.URL_KEY_PREFIX + baseAppId);				
				 // removeAll changes the caller's set, so after this call the caller holds only
				 // the entries that were not already present.
				 urlSetting.removeAll(baseUrlSet);
				 
				if(urlSetting.size()==0){
					 return true;
				}
			}			
			// The set is passed as varargs, which stores each element as its own set member.
			RedisHandler.getConfigRedisTemplate().opsForSet().add(PlatformConfigConstants.URL_KEY_PREFIX + appId, urlSetting.toArray());
			return true;
		}catch(Exception e){
			logger.error("设置应用["+appId+"] urlMapping信息发生异常 ", e);
			return false;
		}
	}
	
	/**
	 * 查找基础平台的appId
	 */
	private String getBaseAppId(){
		// Scans keys that match the URL prefix and takes the text after the last ':' as the id.
		// For "Platform:Url:3" that is "3", which is odd and returned at once. Key order comes
		// from Redis, so with several odd ids the first one returned wins.
		String baseAppId = "1";//默认为基础平台
		Set<String> keys = RedisHandler.getConfigRedisTemplate().keys(PlatformConfigConstants.URL_KEY_PREFIX +"*");
		for(String key:keys){
			String appId = key.substring(key.lastIndexOf(":")+1);
			if((Integer.parseInt(appId)&1) > 0){
				return appId;
			}
		}
		return baseAppId;
	}

	@Override
	public boolean reportAjaxDoManagerNamess(String appId,
			Set<String> managerNames) {
		if(null == managerNames || managerNames.size() == 0){
			return true;
		}
		try{
			if((Integer.parseInt(appId)&1) == 0){
				// The base id is found from the URL keys even here, then used with the
				// manager-name prefix.
				String baseAppId = getBaseAppId();
				Set baseManagerNames = RedisHandler.getConfigRedisTemplate().opsForSet().members(PlatformConfigConstants.AJAX_DO_MANAGER_KEY_PREFIX + baseAppId);
				managerNames.removeAll(baseManagerNames);
				if(managerNames.size()==0){
					 return true;
				}
			}
			
			RedisHandler.getConfigRedisTemplate().opsForSet().add(PlatformConfigConstants.AJAX_DO_MANAGER_KEY_PREFIX + appId, managerNames.toArray());
			return true;
		}catch(Exception e){
			logger.error("设置应用["+appId+"] urlMapping信息发生异常 ", e);
			return false;
		}
	}

	@Override
	public boolean reportAjaxServletManagerNamess(String appId,
			Set<String> managerNames) {
		if(null == managerNames || managerNames.size() == 0){
			return true;
		}
		try{
			//非基础应用只上报基础平台中没有的项
			if((Integer.parseInt(appId)&1) == 0){
				String baseAppId = getBaseAppId();
				Set baseManagerNames = RedisHandler.getConfigRedisTemplate().opsForSet().members(PlatformConfigConstants.AJAX_SERVLET_MANAGER_KEY_PREFIX + baseAppId);
				managerNames.removeAll(baseManagerNames);
				if(managerNames.size()==0){
					 return true;
				}
			}
			RedisHandler.getConfigRedisTemplate().opsForSet().add(PlatformConfigConstants.AJAX_SERVLET_MANAGER_KEY_PREFIX + appId, managerNames.toArray());
			return true;
		}catch(Exception e){
			logger.error("设置应用["+appId+"] urlMapping信息发生异常 ", e);
			return false;
		}
	}

	@Override
	public boolean reportServiceAddress(String appId, String host,
			int port) {
		try{
			RedisHandler.getConfigRedisTemplate().opsForSet().add(PlatformConfigConstants.SERVICE_ADDRESS_PREFIX + appId, new Object[]{host+":"+port});
			return true;
		}catch(Exception e){
			logger.error("设置应用["+appId+"] 服务地址信息发生异常 ", e);
			return false;
		}
	}
}
