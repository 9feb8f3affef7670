/*
 * Detects which Java EE server the application runs in and caches the answer in a static field.
 */
package com.rentedex.ctp.common.constants;

import com.rentedex.ctp.util.ServerDetector;

/**
 * 当前应用的JavaEE服务器环境
 */
public enum ServerTypeEnum {

    Tomcat,
    WebSphere,
    WebLogic,
    Unkown;

    private static ServerTypeEnum currentServerType = null;

    public static void init(){
        // Checks run in a fixed order and the first detector that matches wins; none matching
        // gives Unkown.
        if (ServerDetector.isTomcat()){
            currentServerType = Tomcat;
        }else if(ServerDetector.isWebSphere()){
            currentServerType = WebSphere;
        }else if(ServerDetector.isWebLogic()){
            currentServerType = WebLogic;
        }else{
            currentServerType = Unkown;
        }
    }

    public static ServerTypeEnum getCurrentServerType(){
        // Lazy and unsynchronised: concurrent first calls may each run init.
        if (currentServerType == null){
            init();
        }
        return currentServerType;
    }
}
