/*
 * Keeps a static registry that groups every IWorkflowEventListener bean by module name. Each
 * group's list is sorted so that SortOrderable listeners come first, in ascending sort order. init
 * must run before events are fired, because RunEvent reads the map from getEventListenerMap
 * directly and finds no listeners while it is empty.
 */
package com.rentedex.ctp.workflow.event;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.BeansOfTypeListener;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.common.spring.SortOrderable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;

public class EventListenerManager {
    private static Log log = CtpLogFactory.getLog(EventListenerManager.class);
    private static Map<String, List<IWorkflowEventListener>> eventListenerMap = new HashMap<String, List<IWorkflowEventListener>>();

    /**
     * 获取监听器
     */
    public static Map<String, List<IWorkflowEventListener>> getEventListenerMap() {
        // Hands out the live map, not a copy, so changes made through it affect all later event
        // dispatch.
        return eventListenerMap;
    }


    private static boolean isInit = false;

    public static void init() {
        AppContext.addBeansOfTypeListener(IWorkflowEventListener.class, new BeansOfTypeListener() {
            public void onChange(Class clazz) {
                // Goes through the same guarded method, so once the first build has set isInit,
                // this callback returns without reloading beans.
                EventListenerManager.initIWorkflowEventListener();
            }
        });

        initIWorkflowEventListener();
    }


    @SuppressWarnings("unchecked")
    private static void initIWorkflowEventListener() {
        // Lets the build run at most once; a second run would append each bean again to the list
        // it is already in.
        if(isInit) return;
        isInit = true;

        Map<String, IWorkflowEventListener> initsMap = AppContext.getBeansOfType(IWorkflowEventListener.class);
        for (IWorkflowEventListener listener : initsMap.values()) {
            // Listeners that return the same module name share one list; both test listeners, for
            // example, return "collaboration".
            String moduleName = listener.getModuleName();
            if (null != eventListenerMap.get(moduleName)) {
                eventListenerMap.get(moduleName).add(listener);
            } else {
                List<IWorkflowEventListener> listenerSet = new ArrayList<IWorkflowEventListener>();
                listenerSet.add(listener);
                eventListenerMap.put(moduleName, listenerSet);
            }
        }

        /**
         * 排序算法
         */
        Comparator<IWorkflowEventListener> comp = new Comparator<IWorkflowEventListener>() {
            public int compare(IWorkflowEventListener obj1, IWorkflowEventListener obj2) {
                boolean ob1 = false;
                boolean ob2 = false;
                if (obj1 instanceof SortOrderable) {
                    ob1 = true;
                }

                if (obj2 instanceof SortOrderable) {
                    ob2 = true;
                }

                // Example: orders 5 and 2 sort as 2 before 5, and a SortOrderable listener goes
                // before any other. Pairs with equal orders, or with no SortOrderable side, return
                // 1.
                if (ob1 && !ob2) {
                    // -1表示指定obj1出现在obj2之前，也就是obj1放在List的index较低的位置
                    return -1;
                } else if (ob1 && ob2) {
                    SortOrderable s1 = (SortOrderable) obj1;
                    SortOrderable s2 = (SortOrderable) obj2;
                    if (s1.getSortOrder() < s2.getSortOrder()) {
                        return -1;
                    }
                }

                return 1;
            }
        };

        for (List<IWorkflowEventListener> listenerSet : eventListenerMap.values()) {
            Collections.sort(listenerSet, comp);
        }

        log.debug("eventListenerMap:=" + eventListenerMap);
    }
}
