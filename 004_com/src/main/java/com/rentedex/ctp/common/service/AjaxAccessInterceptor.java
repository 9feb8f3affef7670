/*
 * Keeps the allowed Ajax service-method pairs and the exposed service names, and answers whether a
 * call is allowed. Both init overloads add to the same concurrent sets, so repeated calls
 * accumulate entries. accept matches the exact key built by key. generateStub writes a script only
 * for the services collected before it runs.
 */
package com.rentedex.ctp.common.service;

import com.rentedex.ctp.common.SystemEnvironment;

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

import org.apache.log4j.Logger;

public class AjaxAccessInterceptor {
	private static final Logger logger = Logger.getLogger(AjaxAccessInterceptor.class);

	/**
	 * Holds "service.method" keys, so a pair defined twice collapses into one entry.
	 */
	private Set<String> whiteList = Collections
			.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
	private Set<String> beans = Collections
			.newSetFromMap(new ConcurrentHashMap<String, Boolean>());

	/**
	 * 初始化
	 * 
	 * @param list
	 */
	public void init(final Collection<AjaxAccessBean> list) {
		for (AjaxAccessBean bean : list) {
			List<AjaxOperation> operations = bean.getOperations();
			// A bean with no operations list is skipped, so its service name is not added to beans
			// either.
			if(operations == null) {
				continue;
			}
			String beanName = bean.getServiceName();
			beans.add(beanName);
			for (AjaxOperation op : operations) {
				String key = key(beanName, op.getName());
				// A repeated pair is only logged at debug level, and the set keeps one entry.
				if (whiteList.contains(key)) {
					logger.debug("重复的Ajax白名单定义：" + key);
				}
				whiteList.add(key);
			}
		}
	}

	/**
	 * 初始化
	 * 
	 * @param map
	 */
	public void init(final Map<String, List<String>> map) {
		for (String beanName : map.keySet()) {

			beans.add(beanName);
			List<String> operations = map.get(beanName);
			for (String methodName : operations) {
				String key = key(beanName, methodName);
				if (whiteList.contains(key)) {
					logger.debug("重复的Ajax白名单定义：" + key);
				}
				whiteList.add(key);
			}
		}
	}

	/**
	 * 是否接受该Ajax请求
	 */
	public boolean accept(String serviceName, String methodName) {
		return whiteList.contains(key(serviceName, methodName));
	}

	private String key(String serviceName, String methodName) {
		// String.valueOf turns a null service name into "null", so (null, "save") gives
		// "null.save".
		return new StringBuilder(String.valueOf(serviceName)).append(".").append(methodName)
				.toString();
	}
	
	/**
	 * 生成存根文件
	 */
	public void generateStub(){
		StringBuilder sb = new StringBuilder();
		sb.append(AjaxController.getAjaxStubHeader(SystemEnvironment.getContextPath() + "/" , "ajax.do"));
		// Adds one stub per collected service name, each followed by a newline, in the set's
		// iteration order.
		for(String bean : beans){
			sb.append(AjaxController.generateAjaxStub(bean));
			sb.append("\n");
		}
		File base = new File(SystemEnvironment.getApplicationFolder());
		File locFile = new File(base, "ajaxStub.js");
		Writer fos = null;
		try {
			// Overwrites any existing ajaxStub.js in the application folder; a failed write is
			// logged, not thrown.
			fos = new OutputStreamWriter(new FileOutputStream(locFile, false), "UTF-8");
			fos.write(sb.toString());
		} catch (Exception e) {
			logger.error(e.getLocalizedMessage(), e);
		} finally {
			if (fos != null) {
				try {
					fos.flush();
					fos.close();
				} catch (IOException e) {}
			}
		}
	}
}
