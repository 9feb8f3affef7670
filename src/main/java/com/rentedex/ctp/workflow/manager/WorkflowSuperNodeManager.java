/*
 * On its first init() call, collects every ISuperNodeAction bean from AppContext into a map keyed
 * by getNodeId() and into a list sorted by getOrder(). The static getters expose both. The same
 * call also schedules the Quartz job WF_SUPER_NODE_REINVOKE_JOB in group t4_workflow, which runs
 * bean workflowSuperNodeRetriggerJob starting two minutes later. Both collections are empty until
 * init() runs.
 */
package com.rentedex.ctp.workflow.manager;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.quartz.QuartzHolder;
import com.rentedex.ctp.workflow.supernode.ISuperNodeAction;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 超级节点
 */
public class WorkflowSuperNodeManager {

	private static Log log = LogFactory.getLog(WorkflowSuperNodeManager.class);
	
	private static Map<String, ISuperNodeAction> superNodeMap = new HashMap<String, ISuperNodeAction>();
	
	private static List<ISuperNodeAction> superNodeList = new ArrayList<ISuperNodeAction>();
	
	private static boolean isInit = false;
	
	public static void init() {
		
		if(isInit) 
			return;
			
		// The flag is set before any work, so repeated calls return at once, even if a later step
		// here fails.
		isInit = true;
		
		Map<String, ISuperNodeAction> initMap = AppContext.getBeansOfType(ISuperNodeAction.class);
		
		Set<String> keys = initMap.keySet();
			
		for(String beanName : keys) {
			ISuperNodeAction superNodeAction = initMap.get(beanName);
			String superNodeId = superNodeAction.getNodeId();
			// A duplicate node id replaces the earlier map entry, but both actions stay in the
			// list, so the map and the list can differ in size.
			superNodeMap.put(superNodeId, superNodeAction);
			superNodeList.add(superNodeAction);
		}
		
		Comparator<ISuperNodeAction> comp = new Comparator<ISuperNodeAction> () {

			@Override
			public int compare(ISuperNodeAction obj1, ISuperNodeAction obj2) {
				// This gives ascending order. For example, orders 3, 1, 2 sort to 1, 2, 3.
				// Collections.sort is stable, so actions with equal order keep their bean-map
				// iteration order.
				if(obj1.getOrder() < obj2.getOrder()) return -1;
		    	else if(obj1.getOrder() > obj2.getOrder()) return 1;
		    	else return 0;
			}									
		};
		
		Collections.sort(superNodeList, comp);
		
		if(log.isInfoEnabled())
			log.info("superNodeMap:=" + superNodeMap);
		
		// An existing job with this group and name is deleted first, so newQuartzJob does not meet
		// a job of the same name.
		if(QuartzHolder.hasQuartzJob("t4_workflow", "WF_SUPER_NODE_REINVOKE_JOB")) {
			QuartzHolder.deleteQuartzJobByGroupAndJobName("t4_workflow", "WF_SUPER_NODE_REINVOKE_JOB");
		}
		
		// The first run is set for now plus 2 × 60 × 1000 = 120000 ms, two minutes from now.
		Date beginDate = new Date(System.currentTimeMillis() + 2 *  60 * 1000);
						
		try {										
			QuartzHolder.newQuartzJob("t4_workflow", "WF_SUPER_NODE_REINVOKE_JOB", beginDate, "workflowSuperNodeRetriggerJob", null);
			
		}catch(Throwable e) {									
			// A failure to schedule is logged and swallowed, so the action map and list built
			// above stay in use.
			if(log.isErrorEnabled())
				log.error("MutiQuartzJobNameException", e);
		}
	}
	
	/**
	 * 获取超级节点Action的Map
	 * @return
	 */
	public static Map<String, ISuperNodeAction> getSuperNodeMap() {
		// Returns the live map, not a copy, so changes made by a caller are seen by every other
		// user.
		return superNodeMap;
	}
	
	/**
	 * 获取超级节点List，根据order排序完成
	 * @return
	 */
	public static List<ISuperNodeAction> getSuperNodeList() {
		// The list is already in getOrder() order, since init() sorts it once after loading.
		return superNodeList;
	}
}
