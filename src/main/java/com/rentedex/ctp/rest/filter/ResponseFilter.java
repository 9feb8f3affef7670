/*
 * Acts as both the request and the response filter of a JAX-RS call to time it and decorate its
 * response. The request side records the start time in a per-thread timer and registers the
 * current thread with ThreadInfoHolder. The response side adds a UTF-8 charset to the content type
 * and adds CORS headers. It then passes the elapsed time and a caller label to RequestTracker.
 * Both filter calls must run on the same thread for the timing to belong to the request.
 */
package com.rentedex.ctp.rest.filter;

import com.rentedex.cdp.RequestTracker;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.rest.util.Utils;
import com.rentedex.ctp.thread.ThreadInfoHolder;

import java.io.IOException;
import java.util.Collections;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.container.ContainerRequestFilter;
import javax.ws.rs.container.ContainerResponseContext;
import javax.ws.rs.container.ContainerResponseFilter;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;

public class ResponseFilter implements ContainerRequestFilter,
        ContainerResponseFilter {
    /**
     * An immutable single-entry parameter map, shared by every response.
     */
    private static Map<String, String> charset = Collections.singletonMap(
            "charset", "UTF-8");

    @Context
    private HttpServletRequest req;

    /**
     * Each thread keeps its own start time. Because of initialValue, calling stop() on a thread
     * that never called start() measures from that first read and gives about zero.
     */
    private static final class TimerThreadLocal extends ThreadLocal<Long> {
        public long start() {
            long value = System.currentTimeMillis();
            set(value);
            return value;
        }

        public long stop() {
            return System.currentTimeMillis() - get();
        }

        @Override
        protected Long initialValue() {
            return System.currentTimeMillis();
        }
    }

    private static final TimerThreadLocal timer = new TimerThreadLocal();

    public ContainerRequestFilter getRequestFilter() {
        return this;
    }

    public ContainerResponseFilter getResponseFilter() {
        return this;
    }

    @Override
    public void filter(ContainerRequestContext requestContext)
            throws IOException {
        timer.start();
        ThreadInfoHolder.getInstance().initThread(Thread.currentThread());
    }

    @Override
    public void filter(ContainerRequestContext request, ContainerResponseContext response) {
        // 1. Add the charset to 'Content-Type'.
        MediaType oldType = response.getMediaType();
        // Responses without a media type are left alone. Otherwise type and subtype are kept and
        // any existing parameters are replaced by charset=UTF-8. For example, application/json
        // becomes application/json;charset=UTF-8.
        if (oldType != null) {
            MediaType newType = new MediaType(oldType.getType(), oldType
                    .getSubtype(), charset);
            // putSingle replaces any existing Content-Type value instead of adding a second one.
            response.getHeaders().putSingle("Content-Type", newType);
        }
        // 2. Add headers
        response.getHeaders().add("Access-Control-Allow-Origin", "*");
        response.getHeaders().add("Access-Control-Allow-Headers", "origin, content-type, accept, authorization");
        response.getHeaders().add("Access-Control-Expose-Headers", "LoginOK,LoginError");
        response.getHeaders().add("Access-Control-Allow-Credentials", "true");
        response.getHeaders().add("Access-Control-Allow-Methods",
                "GET, POST, PUT, DELETE, OPTIONS, HEAD");
        // 3. Metrics log
        String name = Utils.getToken(request);
        // The label is chosen in this order: a token prefix, then the current login name, then the
        // literal "unkown". With a token, at most six characters are kept. A 32-character token
        // logs its first six characters, while a four-character token is logged whole.
        if (name == null) {
            String loginName = AppContext.currentUserLoginName();
            if (loginName != null) {
                log(request, loginName);
            } else {
                log(request, "unkown");
            }
        } else {
            int len = name.length();
            log(request, name.substring(0, len > 6 ? 6 : len));
        }
    }

    private void log(ContainerRequestContext request, String loginName) {
        // The timer is read here, after the headers have been added, so the logged duration
        // includes this filter's own work.
        RequestTracker.trackRest(request, req, loginName, timer.stop());
    }
}
