package com.rentedex.ctp.workflow.manager;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.workflow.wapi.IWorkflowNodeFormSelectItems;
import com.rentedex.ctp.workflow.wapi.SelectItemVo;
import com.rentedex.ctp.workflow.wapi.WorkFlowAppExtendManager;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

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

    /**
     * 节点绑定的表单查询（query）或统计（statistics）的提供者：Spring 容器中 getType() 为 type 的
     * IWorkflowNodeFormSelectItems；没有时为 null。
     */
    public static IWorkflowNodeFormSelectItems getSelectItemManager(String type) {
        Map<String, IWorkflowNodeFormSelectItems> beans = AppContext.getBeansOfType(IWorkflowNodeFormSelectItems.class);
        if (beans != null && type != null) {
            for (IWorkflowNodeFormSelectItems items : beans.values()) {
                if (type.equals(items.getType())) {
                    return items;
                }
            }
        }
        return null;
    }

    /**
     * 节点绑定的查询或统计的名称，以逗号分隔；没有对应的提供者或没有 id 时为空串。
     */
    public static String getWorkflowNodePropertyBindText(String type, Long formId, Long[] ids) {
        IWorkflowNodeFormSelectItems items = getSelectItemManager(type);
        if (items == null || ids == null || ids.length == 0) {
            return "";
        }
        List<String> names = items.getNames(formId, ids);
        StringBuilder text = new StringBuilder();
        if (names != null) {
            for (String name : names) {
                if (text.length() > 0) {
                    text.append(",");
                }
                text.append(name);
            }
        }
        return text.toString();
    }

    /**
     * 节点绑定的查询或统计（ids 以逗号分隔）是否都还在表单 formId 中；没有绑定或没有对应的提供者时为 true。
     */
    public static boolean validateFormQueryStatistics(String type, long formId, String ids) {
        IWorkflowNodeFormSelectItems items = getSelectItemManager(type);
        if (items == null || ids == null || "".equals(ids.trim())) {
            return true;
        }
        Set<Long> existing = new HashSet<Long>();
        List<SelectItemVo> list = items.getDataList(formId);
        if (list != null) {
            for (SelectItemVo item : list) {
                existing.add(item.getId());
            }
        }
        for (String id : ids.split(",")) {
            if (!"".equals(id.trim()) && !existing.contains(Long.valueOf(id.trim()))) {
                return false;
            }
        }
        return true;
    }
}
