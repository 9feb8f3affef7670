/*
 * Collects every AbstractWorkflowEvent bean from AppContext and indexes it by its own getId, with
 * a second map from the same id to getLabel. Both maps are static and shared by all callers. Each
 * lookup method runs init itself while its map is still null, so callers need not call init first.
 * A later call to init rescans and swaps in new maps. getWfEventManagerMap returns a filtered copy
 * of the id map for one application name.
 */
package com.rentedex.ctp.workflow.event;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.constants.ApplicationCategoryEnum;
import com.rentedex.ctp.util.Strings;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.log4j.Logger;

public class WorkflowEventManager {
    private static final Logger LOGGER = Logger.getLogger(WorkflowEventManager.class);
    
    /**
     * Keyed by the bean's getId value, not by its name in the context. init replaces these two
     * fields together, and nothing here mutates them after they are assigned.
     */
    private static volatile Map<String, AbstractWorkflowEvent> wfEventManagerMap;
    private static volatile Map<String, String> wfEventManagerLabelMap;
    public WorkflowEventManager() {
    }
    
    /**
     * Rebuilds both maps from scratch on every call. Beans with a blank id or label are logged and
     * skipped. A second bean with an id already seen aborts with RuntimeException. The maps are
     * assigned only after the loop, so after that the lookups keep the previous maps, or call
     * init again if none were built yet.
     */
    public static void init(){
        // The entry key, which is the bean name, is used only in the log message for a skipped
        // bean.
        Map<String,AbstractWorkflowEvent> initsMap = AppContext.getBeansOfType(AbstractWorkflowEvent.class);
        
        Map<String, AbstractWorkflowEvent> eventMap = new HashMap<String, AbstractWorkflowEvent>();
        Map<String, String> labelMap = new HashMap<String, String>();
        
        // A null or empty result still leaves both fields set to empty maps rather than null, so
        // later lookups do not rerun init and isEmptyEventMangerMap reports true.
        if(initsMap!=null && initsMap.size()>0){
            
            Iterator<Entry<String, AbstractWorkflowEvent>> it = initsMap.entrySet().iterator();
            
            while(it.hasNext()){
                Entry<String, AbstractWorkflowEvent> entry = it.next();
                
                if(entry==null){
                  continue;
                }
                String name = entry.getKey();
                AbstractWorkflowEvent eventManager = entry.getValue();
                
                if(eventManager!=null 
                		&& Strings.isNotBlank(eventManager.getId())
                		&& Strings.isNotBlank(eventManager.getLabel())){
                    
                    // Only non-null beans are put, so a non-null get here means an earlier bean
                    // already used this id.
                    if(eventMap.get(eventManager.getId())!=null){
                        LOGGER.info("WorkflowEventManager 初始化重复，发现实现类存在重复的ID："+eventManager.getId()+",请检查");
                        throw new RuntimeException("WorkflowEventManager 初始化重复，发现实现类存在重复的ID："+eventManager.getId()+",请检查");
                    }
                    
                    eventMap.put(eventManager.getId(), eventManager);
                    labelMap.put(eventManager.getId(), eventManager.getLabel());
                }else{
                    LOGGER.info("id或name="+name+"的AbstractWorkflowEvent初始化失败，getId的返回值=null或者getLabel的返回值=null");
                }
            }
        }
        
        // Each lookup checks only its own field, so the label map and event map are assigned as a
        // pair from the same scan.
        wfEventManagerLabelMap = labelMap;
        wfEventManagerMap = eventMap;
        
    }
    
    /**
     * Returns null when no kept event has this id, including a blank id, because blank ids are
     * never stored.
     */
    public static AbstractWorkflowEvent getEventManager(String id){
        if(wfEventManagerMap==null){
            init();
        }
        
        return wfEventManagerMap.get(id);
    }
    
    /**
     * Same lazy init as getEventManager, but it tests the label map, so either field being null
     * triggers a full rebuild.
     */
    public static String getEventMangerLabel(String id){
        if(wfEventManagerLabelMap==null){
          init();
        }
      	
        return wfEventManagerLabelMap.get(id);
    }

    /**
     * 获取指定应用可用的节点事件，未限定应用的事件总是包含在内
     */
    public static Map<String,AbstractWorkflowEvent> getWfEventManagerMap(String appName) {
        if(wfEventManagerMap == null){
            init();
        }

        // For example, with events A (no app), B (app X) and C (app Y), appName "X" yields A and
        // B; a null appName yields only A, because name() never equals null.
        Set<String> eventIds = wfEventManagerMap.keySet();
        // Each call gets a fresh HashMap, so changes the caller makes to the result do not reach
        // the shared map.
        Map<String,AbstractWorkflowEvent> myWfEventManagerMap = new HashMap<String, AbstractWorkflowEvent>();

        for (String eventId: eventIds) {
            AbstractWorkflowEvent eventObj =  wfEventManagerMap.get(eventId);
            ApplicationCategoryEnum myAppName = eventObj.getAppName();
            if(null == myAppName || (null != myAppName && myAppName.name().equals(appName))){
              myWfEventManagerMap.put(eventId, eventObj);
            }
        }
        return myWfEventManagerMap;
    }

    
    /**
     * True when no bean passed the id and label checks, or when none was found.
     */
    public static boolean isEmptyEventMangerMap() {
        if(wfEventManagerMap==null){
            init();
        }
        
        return wfEventManagerMap.isEmpty();
    }
}
