/*
 * Singleton that resolves one implementation of a requested type from the application context and
 * caches it under the type's canonical name. lookup returns a cached bean when present; otherwise
 * it fetches all beans of the type, throws ServiceException when there are none, picks one, caches
 * it and returns it.
 */
package com.rentedex.ctp.services;

import com.rentedex.ctp.common.AppContext;

import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * OA服务工厂服务对象定位器
 */
public class CTPLocator {
    private CTPLocator() {
    }

    private final Log log = LogFactory.getLog(CTPLocator.class);

    private static final CTPLocator INSTANCE = new CTPLocator();

    private Map<String, Object> classBeanMap = new ConcurrentHashMap<String, Object>();

    public static final CTPLocator getInstance() {
        return INSTANCE;
    }

    @SuppressWarnings("unchecked")
    public <T> T lookup(Class<T> clazz) throws ServiceException {
        String key = clazz.getCanonicalName();
        // Cached entries are never removed here, so later calls return the same instance without
        // querying the context again.
        if (this.classBeanMap.containsKey(key)) return (T) classBeanMap.get(key);
        @SuppressWarnings("rawtypes")
        Map beans = AppContext.getBeansOfType(clazz);
        if (beans.size() == 0)
            throw new ServiceException(0l, "当前Spring上下文找不到接口" + key + "的实现！");
        T bean = null;
        // With several implementations, each candidate is logged. The loop stops at the first
        // whose class directly implements the type; otherwise the last one iterated is kept.
        if (beans.size() > 1) {
            log.warn("接口有多个实现:" + key + "，取第一个接口的直接实现类:");
            // 遍历实现，遇到直接实现该接口的实现类即停止
            for (Object obj : beans.values()) {
                bean = (T) obj;
                log.warn(bean);
                Class<? extends Object> beanClazz = bean.getClass();
                // getInterfaces lists only interfaces declared directly on the bean's runtime
                // class, not ones inherited from its superclasses.
                if (Arrays.asList(beanClazz.getInterfaces()).contains(clazz)) {
                    break;
                }
            }
        }
        else {
            bean = (T) beans.values().iterator().next();
        }
        // Two threads missing the cache at once may both query the context; the later put wins.
        classBeanMap.put(key, bean);
        return bean;
    }

}
