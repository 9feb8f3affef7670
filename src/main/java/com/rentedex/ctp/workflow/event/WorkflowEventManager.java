/*
 * Builds two static registries of workflow event handlers, keyed by handler id: one holds the
 * AbstractWorkflowEvent beans fetched from AppContext, the other holds each handler's label.
 * init() must run before any lookup, because both maps are created only there and stay null until
 * then.
 */
package com.rentedex.ctp.workflow.event;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.v3x.util.Strings;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * 流程事件控制器
 *
 */
public class WorkflowEventManager {

	private final static Logger LOGGER = Logger.getLogger(WorkflowEventManager.class);

	// key:Id , value:AbstractWorkflowEvent类
	private static Map<String, AbstractWorkflowEvent> wfEventManagerMap;
	// key:id value:label
	private static Map<String, String> wfEventManagerLabelMap;

	public static void init() {
		Map<String, AbstractWorkflowEvent> initsMap = AppContext.getBeansOfType(AbstractWorkflowEvent.class);
		wfEventManagerMap = new HashMap<String, AbstractWorkflowEvent>();
		wfEventManagerLabelMap = new HashMap<String, String>();
		// A missing or empty bean map still leaves both registries as empty maps, so
		// isEmptyEventMangerMap then returns true.
		if (initsMap == null || initsMap.size() <= 0) {
			return;
		}
		for (Map.Entry<String, AbstractWorkflowEvent> entry : initsMap.entrySet()) {
			if (entry == null) {
				continue;
			}
			String name = entry.getKey();
			AbstractWorkflowEvent eventManager = entry.getValue();
			// A bean whose id or label is blank is logged and left out of both maps, so the two
			// maps always share the same keys.
			if (eventManager == null || Strings.isBlank(eventManager.getId())
					|| Strings.isBlank(eventManager.getLabel())) {
				LOGGER.info("id或name=" + name + "的"
						+ AbstractWorkflowEvent.class.getSimpleName()
						+ "初始化失败，getId的返回值=null或者"
						+ "getLabel的返回值=null");
				continue;
			}
			// The key is the handler's own id, not the bean name, so two beans with the same id
			// overwrite each other and the one iterated later wins in both maps.
			wfEventManagerMap.put(eventManager.getId(), eventManager);
			wfEventManagerLabelMap.put(eventManager.getId(),
					eventManager.getLabel());
		}
	}

	public static AbstractWorkflowEvent getEventManager(String id) {
		return wfEventManagerMap.get(id);
	}

	public static String getEventMangerLabel(String id) {
		return wfEventManagerLabelMap.get(id);
	}

	public static Map<String, String> getWfEventManagerLabelMap() {
		return wfEventManagerLabelMap;
	}

	public static Map<String, AbstractWorkflowEvent> getWfEventManagerMap() {
		return wfEventManagerMap;
	}

	public static boolean isEmptyEventMangerMap() {
		return wfEventManagerMap.isEmpty();
	}

}
