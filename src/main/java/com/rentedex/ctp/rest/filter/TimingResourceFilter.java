/*
 * Writes one CapabilityLogger debug line per REST call. The line holds the client address, a
 * shortened token, the path, the HTTP method and the elapsed milliseconds, plus the query
 * parameters when enabled. The request filter starts a per-thread timer and the response filter
 * reads it, so both must run on the same thread. The token comes from the token header, or from
 * the token query parameter when the header is empty.
 */
package com.rentedex.ctp.rest.filter;

import com.rentedex.ctp.common.log.CapabilityLogger;
import com.rentedex.ctp.monitor.perfmon.PerfLogConfig;
import com.rentedex.ctp.util.Strings;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.container.ContainerRequestFilter;
import javax.ws.rs.container.ContainerResponseContext;
import javax.ws.rs.container.ContainerResponseFilter;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MultivaluedHashMap;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.UriInfo;

public class TimingResourceFilter implements ContainerRequestFilter,
        ContainerResponseFilter {
    @Context
    private HttpServletRequest req;

    /**
     * Per-thread start time. If start() was never called on this thread, stop() measures from the
     * first read and returns about zero.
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

    public TimingResourceFilter(@Context ServletContext servletContext) {

    }

    public ContainerRequestFilter getRequestFilter() {
        return this;
    }

    public ContainerResponseFilter getResponseFilter() {
        return this;
    }

    public void filter(ContainerRequestContext request) {
        timer.start();
    }

    public void filter(ContainerRequestContext request, ContainerResponseContext response) {
        String token = request.getHeaderString("token");
        UriInfo uriInfo = request.getUriInfo();
        if(Strings.isEmpty(token)){
            token = uriInfo.getQueryParameters().getFirst("token");
        }
        // only a short prefix of the token goes into the log
        if (token != null && token.length() > 6) {
            token = token.substring(0, 6);
        }
        long dt = timer.stop();
        // The query parameters are copied into a mutable map so the token can be removed before
        // the map is logged.
        MultivaluedMap<String, String> params = new MultivaluedHashMap<String, String>(uriInfo.getQueryParameters());
        params.remove("token");
        String path = uriInfo.getPath();
        if (uriInfo.getPathParameters().containsKey("password")) {
            // the password of token/{userName}/{password}, the path's last segment, stays out of the log
            path = path.replaceFirst("/[^/]*/?$", "/***");
        }
        // The parameter map is appended in its toString form, and only when PerfLogConfig enables
        // controller parameter recording.
        CapabilityLogger.getInstance().debug("" +
                req.getRemoteAddr() + "," +
                token + "," +
                path + " " +
                request.getMethod() + "," +
                dt +
                (PerfLogConfig.isRecordControllerParam() ? ("," + params) : ""));
    }
}
