/*
 * Defines one kind of request. exists says whether a handler applies to a URI, isCheckMethod says
 * whether the target needs transport security, and the default methods read the data key and
 * integrity from headers.
 */
package com.rentedex.ctp.security.trans;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;

public interface RequestHandler {

    String DATA_KEY = "dataKey";

    String INTEGRITY = "INTEGRITY";

    boolean isCheckMethod(HttpServletRequest request);

    boolean exists(HttpServletRequest request);

    default String getDataKey(HttpServletRequest request) {
        return request.getHeader(DATA_KEY);
    }

    default String getIntegrity(HttpServletRequest request) {
        String integrity = request.getHeader(INTEGRITY);
        // A blank uppercase header falls back to the lowercase name.
        if (StringUtils.isBlank(integrity)) {
            return request.getHeader(INTEGRITY.toLowerCase());
        }
        return integrity;
    }
}
