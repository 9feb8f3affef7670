package com.rentedex.ctp.portal.api;

import com.rentedex.ctp.common.AppContext;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 各类门户的设置（PortalSetInterface 的 Spring Bean），按门户类型（getPortalType）取用。
 */
public class PortalSetInterfaceManager {

    private static Map<String, PortalSetInterface> portalSets = new LinkedHashMap<String, PortalSetInterface>();

    /**
     * 从 Spring 容器收集全部 PortalSetInterface；同一门户类型有多个时取先遇到的。
     */
    public static synchronized void init() {
        Map<String, PortalSetInterface> map = new LinkedHashMap<String, PortalSetInterface>();
        Map<String, PortalSetInterface> beans = AppContext.getBeansOfType(PortalSetInterface.class);
        if (beans != null) {
            for (PortalSetInterface p : beans.values()) {
                if (p != null && p.getPortalType() != null && !map.containsKey(p.getPortalType())) {
                    map.put(p.getPortalType(), p);
                }
            }
        }
        portalSets = map;
    }

    /**
     * 门户类型的设置，没有时为 null
     */
    public static PortalSetInterface getPortalSet(String portalType) {
        return portalType == null ? null : portalSets.get(portalType);
    }
}
