/*
 * Handles requests whose URI contains /ajax.do. It uses the managerName and managerMethod
 * parameters to decide whether the target bean method carries TransSecurityAccess.
 */
package com.rentedex.ctp.security.trans;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.security.annotation.TransSecurityAccess;

import java.lang.reflect.Method;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.Log;
import org.springframework.core.annotation.AnnotationUtils;

public class AjaxRequestHandler implements RequestHandler {

    private static final Log logger = CtpLogFactory.getLog(AjaxRequestHandler.class);

    @Override
    public boolean isCheckMethod(HttpServletRequest request) {
        String managerName = request.getParameter("managerName");
        String managerMethod = request.getParameter("managerMethod");
        // A missing bean name, an unknown bean or an unmatched method name each mean no check.
        if (null == managerName) {
            return false;
        }
        Object bean = AppContext.getBean(managerName);
        if (bean == null) {
            return false;
        }
        Method method = null;
        Method[] methods = bean.getClass().getMethods();
        // Matches on the name alone, so with overloads the first method getMethods returns
        // decides; a null managerMethod never matches.
        for (Method m : methods) {
            if (m.getName().equals(managerMethod)) {
                method = m;
                break;
            }
        }
        if (null == method) {
            return false;
        }
        // findAnnotation also searches interfaces and superclasses, so an annotation on an
        // interface method counts.
        TransSecurityAccess annotation = AnnotationUtils.findAnnotation(method, TransSecurityAccess.class);
        return annotation != null;
    }

    @Override
    public boolean exists(HttpServletRequest request) {
        return request.getRequestURI().contains("/ajax.do");
    }

}
