/*
 * Keeps a static map of BPM application handlers, filled from the application context by init and
 * looked up by app name in getBPMHandler, which finds nothing before init runs.
 */
package com.rentedex.ctp.rest.resources;

import com.rentedex.ctp.common.AppContext;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 协同应用BPM接口处理管理类
 *
 */
public class RentedexBPMManager {
    private static Map<String, RentedexBPMAppHandler> handlerMap = new ConcurrentHashMap<String, RentedexBPMAppHandler>();
    private static boolean isInit = false;
    /**
     * Runs only once: isInit is set even if no beans were found, so later calls never retry.
     */
    public static void init() {
        if (!isInit) {
            Map<String, RentedexBPMAppHandler> handlers = AppContext.getBeansOfType(RentedexBPMAppHandler.class);
            if (handlers != null) {
                for (String key : handlers.keySet()) {
                    RentedexBPMAppHandler handler = handlers.get(key);
                    // A duplicate app name overwrites the handler stored earlier.
                    handlerMap.put(handler.getApp().name(), handler);
                }
            }
            isInit = true;
        }
    }
    public static RentedexBPMAppHandler getBPMHandler(String appName) {
        return handlerMap.get(appName);
    }
}
