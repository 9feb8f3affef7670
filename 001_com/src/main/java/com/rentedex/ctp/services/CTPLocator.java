/*
 * Singleton that resolves a Spring bean by type through AppContext.getBeansOfType and caches it
 * under the type's canonical name, so later lookups skip the context. With no bean it throws
 * ServiceException with error number 0.
 */
package com.rentedex.ctp.services;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.log.CtpLogFactory;

import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.logging.Log;

public class CTPLocator {
	private CTPLocator(){
	}
	
	private final Log log = CtpLogFactory.getLog(CTPLocator.class);
	
	private static final CTPLocator INSTANCE = new CTPLocator();
	
	public static final CTPLocator getInstance(){
		return INSTANCE;
	}
	
	/**
	 * Nothing in this class removes an entry, so the bean first chosen for a type is returned for
	 * the life of the instance.
	 */
	private Map<String, Object> classBeanMap = new ConcurrentHashMap<String, Object>();
	
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public <T> T lookup(Class<T> clazz) throws ServiceException {
		String key = clazz.getCanonicalName();
		if(classBeanMap.containsKey(key)){
			return (T) classBeanMap.get(key);
		}
		Map beans = AppContext.getBeansOfType(clazz);
		if(beans.size()==0){
			throw new ServiceException(0L,"当前Spring上下文找不到接口" + key + "的实现！");
		}
		Object bean = null;
		// With several beans the loop stops at one whose class directly implements the type. Otherwise the
		// bean kept is the last one iterated.
		if(beans.size()>1){
			log.warn("接口有多个实现:"+key + "，取第一个接口的直接实现类:");
			Iterator it = beans.values().iterator();
			while(it.hasNext()){
				bean = it.next();
				log.warn(bean);
				Class beanClazz = bean.getClass();
				// getInterfaces lists only interfaces declared by the bean's own class, not those
				// inherited through a superclass.
				if(Arrays.asList(beanClazz.getInterfaces()).contains(clazz)){
					break;
				}
			}
		}else{
			bean = beans.values().iterator().next();
		}
		classBeanMap.put(key, bean);
		return (T) bean;
	}
	
}
