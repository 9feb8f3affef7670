/*
 * Detects the application server through ServerDetector checks tried in a fixed order and keeps
 * the result in a static field, which getCurrentServerType fills on first use.
 */
package com.rentedex.ctp.common.constants;

import com.rentedex.ctp.util.ServerDetector;

/**
 * 应用服务器类型
 * 
 */
public enum ServerTypeEnum {
    Tomcat, WebSphere, WebLogic, Unkown,TongWeb,APUSIC;
    
    private static ServerTypeEnum currentServerType = null;
    
    /**
     * The first matching check wins, so the order decides the result if several would match. When
     * none match, Unkown is stored, so the field is never null after this runs.
     */
    public static void init(){
        if(ServerDetector.isTomcat()){
            currentServerType = Tomcat;
        }else if(ServerDetector.isWebSphere()){
            currentServerType = WebSphere;
        }else if(ServerDetector.isWebLogic()){
            currentServerType = WebLogic;
        }else if(ServerDetector.isTongWeb()){
            currentServerType = TongWeb;
        }else if(ServerDetector.isApusic()){
            currentServerType = APUSIC;
        }else{
            currentServerType = Unkown;
        }
    }
    
    /**
     * Because init always stores a value, detection runs on the first call only; calling init
     * directly runs it again.
     */
    public static ServerTypeEnum getCurrentServerType(){
        if(null == currentServerType){
            init();
        }
            
        return currentServerType;
    }
}
