/*
 * Collects every ExtendedMessageSystem bean from the Spring context, keeps them sorted by
 * application category, and records their category numbers for fast lookup. Spring passes the
 * context in through setApplicationContext. init reads that context, so it has to run after it,
 * and before the two query methods, or they see an empty list and key set.
 */
package com.rentedex.ctp.common.usermessage.extended;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * 类描述：扩展格式消息管理
 */
public class ExtendedMessageSystemManagerImpl implements ApplicationContextAware ,ExtendedMessageSystemManager {

	private static final Log log = LogFactory.getLog(ExtendedMessageSystemManagerImpl.class);

	/**
	 * getAllExtendedSystem hands out this same list object, so changes made by callers change the
	 * manager's list.
	 */
	public List<ExtendedMessageSystem> extendedMessageSystemList = new ArrayList<ExtendedMessageSystem>();

	/**
	 * Keeps categories only, so two systems with the same category appear once here but twice in
	 * the list.
	 */
	Set<Integer> extendedMessageSystemAppKeys = new HashSet<>();

	private ApplicationContext applicationContext;

	public void setApplicationContext(ApplicationContext applicationContext)
			throws BeansException {
		this.applicationContext = applicationContext;
	}

	public void init() {

		Map<String, ExtendedMessageSystem> extendedMessageSystemMap = applicationContext.getBeansOfType(ExtendedMessageSystem.class);

		// With no beans, the list and key set keep whatever they held before.
		if(extendedMessageSystemMap == null || extendedMessageSystemMap.isEmpty()) {
			return;
		}

		// The list is rebuilt, but the key set is only added to. A second init call therefore
		// keeps keys from earlier runs.
		extendedMessageSystemList = new ArrayList<ExtendedMessageSystem>();
		Set<Map.Entry<String, ExtendedMessageSystem>> enities = extendedMessageSystemMap.entrySet();

		for (Map.Entry<String, ExtendedMessageSystem> entry : enities) {

			if(entry.getValue() != null){
				extendedMessageSystemList.add(entry.getValue());
				extendedMessageSystemAppKeys.add(entry.getValue().getApplicationCategory());
			}
		}

		// Uses each bean's compareTo. For ExtendedMessageSystemImpl beans, categories 5, -1 and 3
		// end up as -1, 3, 5.
		Collections.sort(extendedMessageSystemList);

		if(extendedMessageSystemMap.size() > 0) {
			log.info("加载扩展消息系统完成。");
		}

	}

	@Override
	public List<ExtendedMessageSystem> getAllExtendedSystem() {

		return this.extendedMessageSystemList;
	}

	@Override
	public boolean isExtendedMessageSystem(Integer appKey) {

		return this.extendedMessageSystemAppKeys.contains(appKey);
	}
}
