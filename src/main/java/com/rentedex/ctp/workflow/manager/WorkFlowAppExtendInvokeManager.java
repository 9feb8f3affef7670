package com.rentedex.ctp.workflow.manager;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.workflow.wapi.WorkFlowAppExtendManager;

import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * 流程的业务应用扩展（WorkFlowAppExtendManager）的服务：按应用名取对应的扩展。
 * init 从 Spring 容器收集全部 WorkFlowAppExtendManager，以其应用名为键缓存。
 */
public class WorkFlowAppExtendInvokeManager {
    private static final Logger logger = Logger.getLogger(WorkFlowAppExtendInvokeManager.class);

    private static Map<String, WorkFlowAppExtendManager> managerMap = null;

    /**
     * 初始化：收集全部 WorkFlowAppExtendManager。
     */
    public static synchronized void init() {
        Map<String, WorkFlowAppExtendManager> beans = AppContext.getBeansOfType(WorkFlowAppExtendManager.class);
        Map<String, WorkFlowAppExtendManager> map = new LinkedHashMap<String, WorkFlowAppExtendManager>();
        if (beans != null) {
            for (Map.Entry<String, WorkFlowAppExtendManager> entry : beans.entrySet()) {
                WorkFlowAppExtendManager manager = entry.getValue();
                if (manager == null || manager.getAppName() == null) {
                    logger.info("id或name=" + entry.getKey() + "的WorkFlowAppExtendManager初始化失败，getAppName的返回值=null");
                    continue;
                }
                map.put(manager.getAppName().name(), manager);
            }
        }
        managerMap = map;
    }

    /**
     * 应用名对应的扩展；表单（form）用协同的扩展。没有初始化或没有对应的扩展时为 null。
     */
    public static WorkFlowAppExtendManager getAppManager(String appName) {
        if ("form".equals(appName) && managerMap != null && !managerMap.containsKey("form")) {
            appName = "collaboration";
        }
        return managerMap == null ? null : managerMap.get(appName);
    }
}
