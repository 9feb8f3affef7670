/*
 * Keeps the Ajax whitelist of "bean.method" keys and the set of exposed bean names, and writes the
 * client stub file ajaxStub.js. Both init overloads add to the same whitelist and the same static
 * bean set. accept checks the exact key first and then the bean's wildcard key. generateStub
 * writes AjaxController's header and then one stub per registered bean. In distributed mode the
 * stubs go into a shared "AjaxStub" cache, and the file is written from every cached value. A
 * static listener and a 30-second timer rerun generateStub whenever the cache size differs from
 * the size recorded at the last run.
 */
package com.rentedex.ctp.common.service;

import com.rentedex.ctp.common.SystemEnvironment;
import com.rentedex.ctp.common.cache.CacheAccessable;
import com.rentedex.ctp.common.cache.CacheFactory;
import com.rentedex.ctp.common.cache.CacheMap;
import com.rentedex.ctp.common.cache.redis.RedisCacheMap;
import com.rentedex.ctp.common.config.MessageChannel;
import com.rentedex.ctp.common.config.MessageListener;
import com.rentedex.ctp.common.config.PlatformConfigUtil;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.util.Strings;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.commons.logging.Log;

public class AjaxAccessInterceptor {
	
	private static final Log			logger			= CtpLogFactory.getLog(AjaxAccessInterceptor.class);
	/**
	 * Holds keys such as "orderService.save" or "orderService.*". It is a concurrent set, so
	 * lookups can run while init adds entries.
	 */
	private Set<String>					whiteList		= Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
	/**
	 * Static, so every instance shares it, and generateStub reads it without needing an instance.
	 */
	private static Set<String>			beans			= Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
	/**
	 * Stays null until generateStub creates it in distributed mode. The listener and the timer
	 * return early while it is null.
	 */
	private static CacheMap<String, String> ajaxCache 	= null;
	/**
	 * The cache size recorded when the file was last generated. A different size signals that the
	 * stubs have changed.
	 */
	private static int ajaxStubSize =0;
	private static ScheduledExecutorService scheduledExecutorService = Executors.newScheduledThreadPool(1);
	
	static{
		// Runs once when the class loads, and registers the listener and the timer only in
		// distributed mode.
		if(SystemEnvironment.isDistributedMode()){
			//集群模式下，收到系统启动时间消息时，若缓存与本地不一致则重新生成ajaxStub.js文件
			PlatformConfigUtil.addMessageListener(MessageChannel.SYS_START_TIME, new MessageListener(){
				public void onMessage(String message) {
					if(ajaxCache == null){
						return;
					}
					// Only a change in the number of cached stubs starts a rebuild, e.g. another
					// node adding a bean raises the size from 5 to 6.
					if(ajaxCache.size() != ajaxStubSize){
						generateStub();
					}
				}
			});
			// 定时任务，检查缓存数量是否变化，只在集群下执行
			scheduledExecutorService.scheduleAtFixedRate(new Runnable(){
				public void run() {
					if(ajaxCache == null ){
						return;
					}
					if(ajaxCache.size() != ajaxStubSize){
						generateStub();
					}
				}
			}, 30000, 30000, TimeUnit.MILLISECONDS);
		}
	}
	
	/**
	 * A bean whose operation list is null is skipped completely, so it is not added to the bean
	 * set and gets no stub. A duplicate key is only logged at debug level, and the set keeps one
	 * copy.
	 */
	public void init(Collection<AjaxAccessBean> list) {
		for (AjaxAccessBean bean : list) {
			List<AjaxOperation> operations = bean.getOperations();
			if (operations == null) {
				continue;
			}
			String beanName = bean.getServiceName();
			beans.add(beanName);
			for (AjaxOperation op : operations) {
				String key = key(beanName, op.getName());
				if (whiteList.contains(key)) {
					logger.debug("重复的Ajax白名单定义：" + key);
				}
				whiteList.add(key);
			}
		}
	}
	
	public void init(Map<String, List<String>> map) {
		Set<String> keys = map.keySet();
		for(String beanName : keys) {
			beans.add(beanName);
			List<String> methodNames = map.get(beanName);
			// Each value in the map must be a non-null list, otherwise this loop throws.
			for(String methodName : methodNames) {
				String key = key(beanName, methodName);
				if (whiteList.contains(key)) {
					logger.debug("重复的Ajax白名单定义：" + key);
				}
				whiteList.add(key);
			}
		}
	}
	
	/**
	 * For example, accept("orderService", "save") is true when either "orderService.save" or
	 * "orderService.*" is present.
	 */
	public boolean accept(String serviceName, String methodName) {
		boolean result = whiteList.contains(key(serviceName, methodName));
		if(!result){
			// serviceName.*表示这个Bean下所有的方法都可以访问
			result = whiteList.contains(key(serviceName,"*"));
		}
		return result;
	}
	
	private String key(String serviceName, String methodName) {
		return serviceName + "." + methodName;
	}
	
	//生成ajaxStub.js
	public synchronized static void generateStub() {
		//集群模式下，若缓存不存在则创建缓存，Redis缓存从Redis初始化数据
		boolean isDistributedMode = SystemEnvironment.isDistributedMode();
		if(isDistributedMode){
			String cacheName = "AjaxStub";
			CacheAccessable factory = CacheFactory.getInstance(AjaxAccessInterceptor.class);
			// The cache is created only when it does not exist yet. A Redis-backed map then loads
			// the entries already stored in Redis, so stubs written by other nodes are included.
			if (!factory.isExist(cacheName)) {
				ajaxCache = factory.createMap(cacheName);
				if(ajaxCache instanceof RedisCacheMap) {
					((RedisCacheMap)ajaxCache).initDataFromRedis();
				}
			}
		}
		StringBuilder sb = new StringBuilder();
		sb.append(AjaxController.getAjaxStubHeader(SystemEnvironment.getContextPath() + "/", "ajax.do"));
		for(String bean : beans) {
			String stub = AjaxController.generateAjaxStub(bean);
			// In distributed mode each non-blank stub is stored under its bean name, replacing any
			// earlier stub, and is written later from the cache. A blank stub, or any stub in
			// single mode, is appended directly.
			if(isDistributedMode && Strings.isNotBlank(stub)){
				ajaxCache.put(bean,stub);
			}else{
				sb.append(stub);
				sb.append("\n");
			}
		}
		if(isDistributedMode){
			//把缓存里面的值写回本地文件,重新生成ajaxStub.js文件
			Collection<String> values = ajaxCache.values();
			for(String value:values){
				sb.append(value);
				sb.append("\n");
			}
			// Recording the size here lets the listener and the timer detect later changes made by
			// other nodes.
			ajaxStubSize = ajaxCache.size();
		}
		File base = new File(SystemEnvironment.getApplicationFolder());
		File locFile = new File(base, "ajaxStub.js");
		Writer fos = null;
		try{
			// The file is overwritten, not appended to, and written in UTF-8. A write error is
			// logged and not passed to the caller.
			fos = new OutputStreamWriter(new FileOutputStream(locFile, false), "UTF-8");
			fos.write(sb.toString());
		}catch(Exception e){
			logger.error(e.getLocalizedMessage(), e);
		}finally{
			if(fos != null){
				try{
					fos.flush();
					fos.close();
				}catch(IOException e){}
			}
		}
	}
	
	/**
	 * Returns the static set itself, so callers see beans registered later.
	 */
	public static Set<String> getAccessiableBeanNames(){
		return beans;
	}
}
