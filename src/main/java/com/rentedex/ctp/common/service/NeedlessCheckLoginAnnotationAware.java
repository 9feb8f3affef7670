/*
 * Loads groups of URLs that skip the login check from needless_check_login.xml on the classpath
 * into a static map from bean id to its set of method names. initialize hands the load to a shared
 * scheduled thread pool and returns. The map therefore stays empty until that task has run, and
 * anything reading it earlier sees no entries.
 */
package com.rentedex.ctp.common.service;

import com.rentedex.ctp.common.AbstractSystemInitializer;
import com.rentedex.ctp.common.boot.PublicResourceInitializer;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.common.security.NeedlessLoginBean;
import com.rentedex.ctp.util.concurrent.ExecutorServiceFactory;
import com.thoughtworks.xstream.XStream;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.springframework.core.io.ClassPathResource;
import org.springframework.core.io.Resource;

public class NeedlessCheckLoginAnnotationAware extends AbstractSystemInitializer implements PublicResourceInitializer {
	private static Log logger = CtpLogFactory.getLog(NeedlessCheckLoginAnnotationAware.class);
	
	/**
	 * This is a public, static, plain HashMap. The pool thread writes it, and getNeedlessUrlMap
	 * returns this same instance to readers.
	 */
	public static Map<String, Set<String>> needlessUrlMap = new HashMap<String, Set<String>>();
	public Map<String, Set<String>> getNeedlessUrlMap() {
		return needlessUrlMap;
	}

	/**
	 * 直接用线程池去异步执行，不用绑定在容器初始化的生命周期上
	 */
	@Override
	public void initialize() {
		// initialize returns at once. IOException and runtime exceptions raised while loading are
		// logged in initNeedlessLoginBeans.
		ExecutorServiceFactory.getDefaultScheduledThreadPool().submit(new Runnable() {
			
			@Override
			public void run() {
				initNeedlessLoginBeans();
			}

		});
	}

	/**
	 * 添加免去登录验证的URL
	 */
	private void initNeedlessLoginBeans() {
		XStream xStream = new XStream();
		try{
			// allowTypes sits inside a Throwable catch, so any failure there is only logged at
			// debug level and parsing goes on.
			xStream.allowTypes(new Class[]{NeedlessLoginBean.class});
		}catch(Throwable t){
			if(logger.isDebugEnabled()) logger.debug(t.getMessage());
		}
		xStream.aliasType("bean", NeedlessLoginBean.class);
		// With these aliases, the root beans element becomes an ArrayList, each bean element a
		// NeedlessLoginBean and each method element a String.
		xStream.aliasType("beans", ArrayList.class);

		xStream.aliasType("method", String.class);

		Resource needlessCheckLoginResource = new ClassPathResource("needless_check_login.xml");
		try (InputStream needlessCheckLoginInput = needlessCheckLoginResource.getInputStream()) {
			List<NeedlessLoginBean> needlessLoginBeans = (List<NeedlessLoginBean>) xStream.fromXML(needlessCheckLoginInput);

			for (NeedlessLoginBean bean : needlessLoginBeans) {
				// Beans lacking an id or a method list are skipped rather than stored with an
				// empty set.
				if (bean.getId() == null || bean.getMethods() == null)
					continue;

				Set<String> methods = new HashSet<String>();

				for (String method : bean.getMethods())
					methods.add(method);

				// A repeated id replaces the earlier set, so the last bean with that id wins.
				needlessUrlMap.put(bean.getId(), methods);
			}
		} catch (IOException | RuntimeException e) {
			logger.error("解析needless_check_login.xml失败", e);
		}

	}

	@Override
	public void destroy() {

	}

	@Override
	public int getSortOrder() {
		return -5;
	}

}
