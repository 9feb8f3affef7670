/*
 * Handles requests whose URI matches the .do pattern. It takes the last path segment ending in do
 * as a bean name and the method parameter as the method to check for TransSecurityAccess. It
 * overrides the defaults to read the data key and integrity from request parameters instead of
 * headers, re-decoding them from ISO-8859-1 to UTF-8.
 */
package com.rentedex.ctp.security.trans;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.security.annotation.TransSecurityAccess;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.springframework.core.annotation.AnnotationUtils;

public class ControllerRequestHandler implements RequestHandler {

    private static final Log logger = CtpLogFactory.getLog(ControllerRequestHandler.class);

    /**
     * The greedy .* leaves only the last segment to the group, so /app/coll/coll.do yields
     * /coll.do; the unescaped dots match any character.
     */
    private static final Pattern compile = Pattern.compile("/.*(/.+.do)");

    @Override
    public boolean isCheckMethod(HttpServletRequest request) {
        String requestURI = request.getRequestURI();
        Pattern compile = Pattern.compile("/.*(/.+.do)");
        Matcher matcher = compile.matcher(requestURI);
        if (!matcher.find()) {
            return false;
        }
        String controller = matcher.group(1);
        // The bean name keeps the leading slash and the .do suffix, as in /coll.do.
        Object bean = AppContext.getBean(controller);
        if (null == bean) {
            return false;
        }
        String controllerMethod = request.getParameter("method");
        Method method = null;
        Method[] methods = bean.getClass().getMethods();
        for (Method m : methods) {
            // Matches on the name alone: with overloads the first method from getMethods wins, and
            // a missing method parameter matches nothing.
            if (m.getName().equals(controllerMethod)) {
                method = m;
                break;
            }
        }
        if (null == method) {
            return false;
        }
        TransSecurityAccess annotation = AnnotationUtils.findAnnotation(method, TransSecurityAccess.class);
        return annotation != null;
    }

    @Override
    public boolean exists(HttpServletRequest request) {
        String requestURI = request.getRequestURI();
        return compile.matcher(requestURI).find();
    }

    @Override
    public String getDataKey(HttpServletRequest request) {
        String dataKey = request.getParameter(RequestHandler.DATA_KEY);
        if (StringUtils.isBlank(dataKey)) {
            return null;
        }
        try {
            // Undoes a UTF-8 value that was decoded as ISO-8859-1: the bytes C3 A9, read as two
            // Latin-1 characters, turn back into é.
            dataKey =  new String(dataKey.getBytes(StandardCharsets.ISO_8859_1.displayName()), StandardCharsets.UTF_8);
        } catch (UnsupportedEncodingException e) {
            // ISO-8859-1 is always supported; if this still fails, the value is returned
            // undecoded.
            logger.error(e);
        }
        return dataKey;
    }

    @Override
    public String getIntegrity(HttpServletRequest request) {
        String integrity = request.getParameter(RequestHandler.INTEGRITY);
        if (StringUtils.isBlank(integrity)) {
            return null;
        }
        try {
            integrity =  new String(integrity.getBytes(StandardCharsets.ISO_8859_1.displayName()), StandardCharsets.UTF_8);
        } catch (UnsupportedEncodingException e) {
            logger.error(e);
        }
        return integrity;
    }
}
