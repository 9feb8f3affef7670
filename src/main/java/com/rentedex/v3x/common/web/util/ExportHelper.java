/*
 * Calls a controller method chosen by name from a request parameter, passing it the request and
 * response, and returns the ModelAndView that method produces.
 */
package com.rentedex.v3x.common.web.util;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.web.servlet.ModelAndView;

public class ExportHelper {

    private static final Log log = LogFactory.getLog(ExportHelper.class);

    /**
     * 执行最终生成模板的方法
     * 
     * @param controller 模板所在的controller
     * @param request 请求
     * @param response 响应
     * @param pageMethodParameterName 模板方法名的参数名
     * @return 模板所产生的ModelAndView 对象
     * @throws NoSuchMethodException 无这样的方法名的NoSuchMethodException 异常
     * @throws InvocationTargetException 调用目标函数的异常
     */
    public static ModelAndView excutePageMethod(Object controller, HttpServletRequest request, HttpServletResponse response, String pageMethodParameterName)
            throws NoSuchMethodException, InvocationTargetException {

        String pageMethodName = request.getParameter(pageMethodParameterName);
        Method pageMethod = null;
        if (pageMethodName != null) {
            // getMethod finds only public methods, inherited ones included, whose parameters are
            // exactly (HttpServletRequest, HttpServletResponse); if none matches, it throws
            // NoSuchMethodException.
            pageMethod = controller.getClass().getMethod(pageMethodName, new Class[] { HttpServletRequest.class, HttpServletResponse.class });
        }

        // A missing parameter, or a method whose return type is not ModelAndView or a subtype of
        // it, ends in the NoSuchMethodException below.
        if (pageMethodName != null && pageMethod.getReturnType() != null && ModelAndView.class.isAssignableFrom(pageMethod.getReturnType())) {
            try {
                // An exception thrown inside the invoked method reaches the caller wrapped in
                // InvocationTargetException.
                return (ModelAndView) pageMethod.invoke(controller, new Object[] { request, response });
            } catch (IllegalArgumentException e) {
                log.warn(pageMethodName, e);
            } catch (IllegalAccessException e) {
                log.warn(pageMethodName, e);
            }
        } else {
            throw new NoSuchMethodException("public ModelAndView " + pageMethodName + "(HttpServletRequest, HttpServletResponse)");
        }
        // Reached only when invoke fails with IllegalArgumentException or IllegalAccessException,
        // which are logged as warnings.
        return null;
    }

}
