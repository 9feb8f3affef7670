package com.rentedex.ctp.workflow.manager;

import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.log4j.Logger;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.BeansOfTypeListener;
import com.rentedex.ctp.workflow.wapi.HumenNodeMatchInterface;

/**
 * 人员节点匹配方式（HumenNodeMatchInterface 的实现 Bean）的服务：按 typeId 缓存，Bean 变化时重新加载。
 */
public class HumenNodeMatchManager {
    public static final Logger logger = Logger.getLogger(HumenNodeMatchManager.class);
    private static boolean isInit = false;

    private static Map<String, HumenNodeMatchInterface> cacheMap = new LinkedHashMap<String, HumenNodeMatchInterface>();

    public static void init() {
        if (isInit)
            return;
        isInit = true;
        AppContext.addBeansOfTypeListener(HumenNodeMatchInterface.class, new BeansOfTypeListener() {
            @Override
            public void onChange(Class clazz) {
                initHumenNodeMatch();
            }
        });
        initHumenNodeMatch();
    }

    private static void initHumenNodeMatch() {
        Map<String, HumenNodeMatchInterface> beans = AppContext.getBeansOfType(HumenNodeMatchInterface.class);
        Map<String, HumenNodeMatchInterface> map = new LinkedHashMap<String, HumenNodeMatchInterface>();
        if (beans != null) {
            for (Map.Entry<String, HumenNodeMatchInterface> c : beans.entrySet()) {
                HumenNodeMatchInterface e = c.getValue();
                if (e == null || e.getTypeId() == null) {
                    logger.info("id=" + c.getKey() + "的HumenNodeMatchInterface初始化失败，getTypeId的返回值=null");
                    continue;
                }
                map.put(e.getTypeId(), e);
            }
        }
        cacheMap = map;
    }
}
