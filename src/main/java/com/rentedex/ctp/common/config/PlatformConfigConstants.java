/*
 * Redis key prefixes for platform data; the appId is appended to each one, as in
 * "Platform:Address:2". Each prefix ends in ':', so the id is the text after the last colon.
 */
package com.rentedex.ctp.common.config;

public class PlatformConfigConstants {

  public final static String URL_KEY_PREFIX = "Platform:Url:";//应用URL
  public final static String AJAX_DO_MANAGER_KEY_PREFIX = "Platform:Ajax:Do:Manager:";//org.xx.XxxManager.method1,method2,method3
  public final static String AJAX_SERVLET_MANAGER_KEY_PREFIX = "Platform:Ajax:Servlet:Manager:";//org.xx.XxxServlet.method1,method2,method3
  public final static String SERVICE_ADDRESS_PREFIX = "Platform:Address:";//服务地址信息
  public final static String METHOD_INVOKE_PREFIX = "Platform:MethodInvoke:";//org.xx.XxxManager.method1,method2,method3
  
}
