/*
 * Dubbo filter on the calling side: before each remote call it copies the thread's current user
 * and the session id into RPC attachments. For method names registered in the static set, it also
 * serializes the raw HTTP request's attributes into a request attachment. After the call it
 * deserializes whatever that attachment then holds and copies the entries onto the local request.
 * Any failure is logged and returned as an RpcResult instead of being thrown.
 */
package com.rentedex.ctp.dubbo.filter;

import com.alibaba.dubbo.rpc.Filter;
import com.alibaba.dubbo.rpc.Invocation;
import com.alibaba.dubbo.rpc.Invoker;
import com.alibaba.dubbo.rpc.Result;
import com.alibaba.dubbo.rpc.RpcContext;
import com.alibaba.dubbo.rpc.RpcResult;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.util.SerializableUtil;

import java.util.Enumeration;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.commons.logging.Log;

public class CurrentUserCustomerFilter implements Filter {

    private static final Log logger = CtpLogFactory.getLog(CurrentUserCustomerFilter.class);

    /**
     * Method names, matched by plain name only, whose calls also carry the request attributes.
     */
    private static Set<String> requestFilterMethods = new HashSet<String>();

    public static synchronized void addNeedPassReqMethod(String methodName) {
        requestFilterMethods.add(methodName);
    }

    public static synchronized void addNeedPassReqMethods(Set<String> methodNames) {
        requestFilterMethods.addAll(methodNames);
    }

    /**
     * Returns the set itself, not a copy, so callers can change it directly.
     */
    public static Set<String> getRequestFilterMethods() {
        return requestFilterMethods;
    }

    public Result invoke(Invoker<?> invoker, Invocation invocation) {
        Result result = null;
        boolean needMockRequest = false;
        boolean needClearRequest = false;
        try {
            // needClearRequest is true only when a request attachment was actually written, and it
            // alone gates the copy-back in the finally block.
            needMockRequest = requestFilterMethods.contains(invocation.getMethodName());
            needClearRequest = doSomethingPreInvoke(needMockRequest);
            result = invoker.invoke(invocation);
        } catch (Throwable t) {
            logger.error("dubbo远程调用出错, [" + t.getLocalizedMessage() + "]", t);
            // Failures in the pre-invoke step are caught here too, so they also come back as an
            // RpcResult.
            return new RpcResult(t);
        } finally {
            // Runs on success and on failure, but does nothing unless the request attachment was
            // set.
            doSomethingAfterInvoke(needClearRequest);
        }
        return result;
    }

    private boolean doSomethingPreInvoke(boolean mockRequest) {
        /* 当前用户 */
        RpcContext.getContext().setAttachment("SESSION_CONTEXT_USERINFO_KEY", SerializableUtil.fstSerializeToString(AppContext.getCurrentUser()));
        // When no session is in the thread context, no session id is attached and the provider
        // skips the session lookup.
        HttpSession session = (HttpSession)AppContext.getThreadContext("THREAD_CONTEXT_SESSION_KEY");
        if(session!=null){
            RpcContext.getContext().setAttachment("THREAD_CONTEXT_SESSION_KEY", session.getId());
        }

        // Returns true only if createRequest really attached request attributes.
        if(mockRequest){
            return createRequest();
        };

        return false;
    }

    private boolean createRequest() {
        HttpServletRequest request = AppContext.getRawRequest();
        if (request != null) {
            Enumeration<String> pNames = request.getAttributeNames();
            // A request with no attributes at all attaches nothing and returns false, so no
            // copy-back happens later.
            if(pNames!=null && pNames.hasMoreElements()){
                Map<String,Object> requestAttributesMap = new ConcurrentHashMap<String,Object>();
                while (pNames.hasMoreElements()) {
                    String paramName = pNames.nextElement();
                    // Attributes whose names start with org. or com. are never sent; for example,
                    // com.acme.flag would be skipped.
                    if(paramName.startsWith("org.") || paramName.startsWith("com.")){
                        continue;
                    }
                    requestAttributesMap.put(paramName, request.getAttribute(paramName));
                }
                // The context path is always added under its own key, even when every attribute
                // was filtered out.
                requestAttributesMap.put("USER_CONTEXT_SERVER_PATH", request.getContextPath());
                // The map is FST-serialized to a string so that it fits in a string attachment.
                RpcContext.getContext().setAttachment("THREAD_CONTEXT_REQUEST_KEY", SerializableUtil.fstSerializeToString(requestAttributesMap));
                return true;
            }
        }
        return false;
    }

    private void doSomethingAfterInvoke(boolean clearRequest) {
        if(!clearRequest){
            return;
        }
        String attachment = RpcContext.getContext().getAttachment("THREAD_CONTEXT_REQUEST_KEY");
        // A missing attachment gives a null map, and nothing is copied.
        Map<String,Object> requestAttributesMap = attachment == null ? null : (Map<String,Object>)SerializableUtil.fstDeserializeFromString(attachment);
        if(requestAttributesMap!=null && requestAttributesMap.size()>0){
            HttpServletRequest request = AppContext.getRawRequest();
            for(Map.Entry<String,Object> entry : requestAttributesMap.entrySet()){
                // Entries overwrite request attributes of the same name, including ones that were
                // sent out unchanged.
                request.setAttribute(entry.getKey(), entry.getValue());
            }
        }
    }
}
