/*
 * Keeps one process-wide map of named objects, created the first time getCacheMap is called. The
 * four lookups each read a Map<String,Set<String>> stored under a fixed key and return the set for
 * the given method or class name. Each map must be put under its key before its lookup is used:
 * get on a missing key gives null, and the next call then throws NullPointerException.
 */
package com.rentedex.ctp.util.cache;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * @description 这是一个缓存的POJO类管理类
 * 
 */
public class CachePojoManager {
    
	private static Map<String,Object> cacheMap = null;
	
	public static Map<String,Object> getCacheMap(){
		if(cacheMap == null){
			cacheMap = new HashMap<String,Object>();
		}
		return cacheMap;
	}

	/**
	 * 获取在缓存中要使用角色的方法集合
	 * @param methodName
	 * @return 
	 */
	public static Set<String> getmethodNeedRole(String methodName){
		// The unchecked cast throws ClassCastException if the stored value is not a Map.
		Map<String,Set<String>> methodNeedRoleCheck = (Map<String,Set<String>>)getCacheMap().get("methodNeedRoleCheck");
		return methodNeedRoleCheck.get(methodName);
	}
	
	/**
	 * 获取在缓存中要使用扩展角色的方法集合
	 * @param methodName
	 * @return 
	 */
	public static Set<String> getmethodNeedExtendRole(String methodName){
		Map<String,Set<String>> methodNeedExtendRoleCheck = (Map<String,Set<String>>)getCacheMap().get("methodNeedExtendRoleCheck");
		return methodNeedExtendRoleCheck.get(methodName);
	}
	
	/**
	 * 获取在缓存中要使用角色的类集合
	 * @param clazzName
	 * @return 
	 */
	public static Set<String> getclazzNeedRole(String clazzName){
		Map<String,Set<String>> clazzNeedRoleCheck = (Map<String,Set<String>>)getCacheMap().get("clazzNeedRoleCheck");
		return clazzNeedRoleCheck.get(clazzName);
	}
	
	/**
	 * 获取在缓存中要使用扩展角色的类集合
	 * @param clazzName
	 * @return 
	 */
	public static Set<String> getclazzNeedExtendRole(String clazzName){
		Map<String,Set<String>> clazzNeedExtendRoleCheck = (Map<String,Set<String>>)getCacheMap().get("clazzNeedExtendRoleCheck");
		return clazzNeedExtendRoleCheck.get(clazzName);
	}
	
}
