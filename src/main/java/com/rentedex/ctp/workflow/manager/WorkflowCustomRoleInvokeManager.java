/*
 * Keeps a static registry of WorkflowCustomRoleManager beans from AppContext, keyed by the role
 * name each bean reports. init registers a listener that rebuilds the registry whenever those
 * beans change, then builds it once; lookups read the current map without locking. Before the
 * first successful build, every lookup returns null.
 */
package com.rentedex.ctp.workflow.manager;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.BeansOfTypeListener;
import com.rentedex.ctp.workflow.wapi.WorkflowCustomRoleManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * 自定义角色接口的服务
 *
 */
public class WorkflowCustomRoleInvokeManager {
	public static final Logger logger = Logger.getLogger(WorkflowCustomRoleInvokeManager.class);
	/**
	 * Set on the first init call so that later calls return early without adding another listener.
	 */
	private static boolean isInit = false;
	
	/**
	 * Replaced as a whole rather than changed in place, so readers see either the old map or the
	 * complete new one.
	 */
	private static volatile Map<String,WorkflowCustomRoleManager> cacheMap;
	
	/**
	 * 初始化，并在Bean变化时重新加载
	 */
	public static void init() {
		if (isInit)
			return;
		isInit = true;
		AppContext.addBeansOfTypeListener(WorkflowCustomRoleManager.class, new BeansOfTypeListener() {
			@Override
			public void onChange(Class clazz) {
				initWorkflowCustomRoleManager();
			}
		});
		initWorkflowCustomRoleManager();
	}
	
	private static void initWorkflowCustomRoleManager() {
		Map<String,WorkflowCustomRoleManager> initsMap = AppContext.getBeansOfType(WorkflowCustomRoleManager.class);
		// With no beans found, the previous map is kept, which is still null if no build has
		// succeeded yet.
		if (initsMap == null || initsMap.size() <= 0) {
			return;
		}
		Map<String,WorkflowCustomRoleManager> newMap = new LinkedHashMap<String,WorkflowCustomRoleManager>();
		//按遍历顺序缓存在Map当中
		for (Map.Entry<String, WorkflowCustomRoleManager>  c : initsMap.entrySet()) {
			if(c == null){
				continue;
			}
			String name = c.getKey() ;
			WorkflowCustomRoleManager e  = c.getValue() ;
			if(e == null || e.getRoleName() == null){
				logger.info("id或name=" + name +"的WorkflowCustomRoleManager初始化失败，getRoleName的返回值=null");
				continue;
			}
			// The first bean in iteration order wins: if beans a and b both report role "x", a is
			// cached and b is only logged.
			if(newMap.containsKey(e.getRoleName())){
				//不再进行覆盖了 
				logger.info("id或name=" + name +"的WorkflowCustomRoleManager初始化失败，roleName已存在！"+e.getClass());
			}else{
				newMap.put(e.getRoleName(), e);
			}
		}
		// Published only after the new map is complete.
		cacheMap = newMap;
	}
	
	/**
	 * 根据roleName获取对应的Manager
	 * @param roleName
	 * @return
	 */
	public static WorkflowCustomRoleManager getManagerByRoleName(String roleName) {
		WorkflowCustomRoleManager result = null;
		// A null map or an unknown role name both give null.
		if (cacheMap != null) {
			result = cacheMap.get(roleName) ;
		}
		return result;
	}
	
	/**
	 * 获取系统中的自定义角色扩展
	 * @return
	 */
	public static List<WorkflowCustomRoleManager> getAllManager() {
		List<WorkflowCustomRoleManager> result = null ;
		// Returns null rather than an empty list when nothing is cached, so callers must check for
		// null; otherwise managers come in the map's insertion order.
		if (cacheMap != null && !cacheMap.isEmpty()) {
			result = new ArrayList<WorkflowCustomRoleManager>();
			for (Map.Entry<String,WorkflowCustomRoleManager> roleEntry : cacheMap.entrySet()) {
				result.add(roleEntry.getValue()) ;
			}
		}
		return result ;
	}
	
}
