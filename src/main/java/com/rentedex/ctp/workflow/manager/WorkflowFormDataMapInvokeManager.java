package com.rentedex.ctp.workflow.manager;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.workflow.wapi.WorkflowFormDataMapManager;

import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * 流程取表单数据的扩展（WorkflowFormDataMapManager）的服务：按应用名取对应的扩展。
 * init（第一次取时）从 Spring 容器收集全部 WorkflowFormDataMapManager，以其应用名为键缓存。
 */
public class WorkflowFormDataMapInvokeManager {
    private static final Logger logger = Logger.getLogger(WorkflowFormDataMapInvokeManager.class);

    private static volatile Map<String, WorkflowFormDataMapManager> managerMap = null;

    /**
     * 初始化：收集全部 WorkflowFormDataMapManager。
     */
    public static synchronized void init() {
        Map<String, WorkflowFormDataMapManager> beans = AppContext.getBeansOfType(WorkflowFormDataMapManager.class);
        Map<String, WorkflowFormDataMapManager> map = new LinkedHashMap<String, WorkflowFormDataMapManager>();
        if (beans != null) {
            for (Map.Entry<String, WorkflowFormDataMapManager> entry : beans.entrySet()) {
                WorkflowFormDataMapManager manager = entry.getValue();
                if (manager == null || manager.getAppName() == null) {
                    logger.info("id或name=" + entry.getKey() + "的WorkflowFormDataMapManager初始化失败，getAppName的返回值=null");
                    continue;
                }
                map.put(manager.getAppName(), manager);
            }
        }
        managerMap = map;
    }

    /**
     * 应用名对应的扩展，第一次取时初始化；表单（form）用 CAP3 表单的扩展（form_CAP3）。没有对应的扩展时为 null。
     */
    public static WorkflowFormDataMapManager getAppManager(String appName) {
        if (managerMap == null) {
            init();
        }
        if ("form".equals(appName) && !managerMap.containsKey("form")) {
            appName = "form_CAP3";
        }
        return managerMap.get(appName);
    }
}
