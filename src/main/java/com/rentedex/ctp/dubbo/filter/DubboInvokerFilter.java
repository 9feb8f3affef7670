/*
 * Consumer-side Dubbo filter. Before each remote call it attaches the serialized current user and
 * the thread's session id to the RPC context. For method names in a static set, it also attaches
 * an FST-serialized map of the local request's attributes. After the call, in a finally block, it
 * reads that same attachment key back only if attributes were sent, deserializes it and writes
 * each entry onto the local raw request. Any Throwable during the call is logged and returned
 * inside an RpcResult instead of being thrown.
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
import org.springframework.session.web.http.CTPDelegatingFilterProxy;

public class DubboInvokerFilter implements Filter {

	private static final Log logger = CtpLogFactory.getLog(DubboInvokerFilter.class);

	/** 这些方法需要同步request 到dubbo参数中 **/
	private static Set<String> requestFilterMethods = new HashSet<String>();

	static {
        requestFilterMethods.add("handleContentView");
        requestFilterMethods.add("handleContentSaveOrUpdate");
        requestFilterMethods.add("transContentSaveOrUpdate");
        requestFilterMethods.add("projection");
        requestFilterMethods.add("doProjection");
    }


	/** 这些方法方法跳过mock **/
	private static Set<String> skipMockMethods = new HashSet<String>();
	static {
		skipMockMethods.add("insertWorkflowTemplate");
	}
	
	public static synchronized void addNeedPassReqMethod(String methodName) {
		requestFilterMethods.add(methodName);
	}
	
	public static synchronized void addNeedPassReqMethods(Set<String> methodNames) {
		requestFilterMethods.addAll(methodNames);
	}
	
	/**
	 * Returns the live set itself, not a copy, so a caller that changes it changes which methods
	 * forward request attributes.
	 */
	public static Set<String> getRequestFilterMethods() {
		return requestFilterMethods;
	}
	
	public static boolean skipMockMethods(String methodName) {
		return skipMockMethods.contains(methodName) ;
	}

	@Override
	public Result invoke(Invoker<?> invoker, Invocation invocation) {
		Result result = null;
		boolean needClearRequest = false;
		try {
			// 需要同步request 参数到remote端的方法
			boolean needMockRequest = requestFilterMethods.contains(invocation.getMethodName());
			// The flag is true only when an attribute map was actually attached, and it decides
			// whether doSomethingAfterInvoke copies attributes back.
			needClearRequest = doSomethingPreInvoke(needMockRequest);
			result = invoker.invoke(invocation);
			 
			 
			if (logger.isInfoEnabled()) {
				logger.info("remote invoke : " + invoker.getInterface().getName() + "." + invocation.getMethodName());
			}
		} catch (Throwable t) {
			logger.error("dubbo远程调用出错, [" + t.getLocalizedMessage() + "]");
			// Any Throwable, including one from the pre-invoke step, reaches the caller as the
			// exception inside the Result rather than being thrown.
			return new RpcResult(t);
		} finally {
			// Runs on the error path too; if the pre-invoke step failed, needClearRequest is still
			// false and the method returns at once.
			doSomethingAfterInvoke(needClearRequest);
		}
		 
		return result;
	}

	//在任务调用前执行
	private boolean doSomethingPreInvoke(boolean mockRequest) {
		// The current user is attached on every call, whether or not the method is in the request
		// set.
		RpcContext.getContext().setAttachment("SESSION_CONTEXT_USERINFO_KEY", SerializableUtil.fstSerializeToString(AppContext.getCurrentUser()));
		HttpSession session = (HttpSession) AppContext.getThreadContext("THREAD_CONTEXT_SESSION_KEY");
		if (session != null) {
			// The session is saved before its id is attached, so the provider can load the same
			// session by that id.
			CTPDelegatingFilterProxy.saveSession(session);
			RpcContext.getContext().setAttachment("THREAD_CONTEXT_SESSION_KEY", session.getId());
		}
		// 设置request
		if (mockRequest)
			return createRequest();
		return false;
	}

	//创建mock的request并且传递到远程调用
	private boolean createRequest() {
		HttpServletRequest request = AppContext.getRawRequest();
		if (request != null) {
			Enumeration<String> pNames = request.getAttributeNames();
			// With no raw request, or a request with no attributes, nothing is attached and false
			// is returned, so nothing is copied back later.
			if (pNames != null && pNames.hasMoreElements()) {
				Map<String, Object> requestAttributesMap = new ConcurrentHashMap<String, Object>();
				while (pNames.hasMoreElements()) {
					String paramName = pNames.nextElement();
					// 遍历当前属性，过滤掉以org和com开头的属性
					if (paramName.startsWith("org.") //
							|| paramName.startsWith("com.")) {
						continue;
					}
					requestAttributesMap.put(paramName, request.getAttribute(paramName));
				}

				// The context path travels in the same map under a fixed key, so it is sent even
				// though it is not a request attribute.
				requestAttributesMap.put("USER_CONTEXT_SERVER_PATH", request.getContextPath());
				RpcContext.getContext().setAttachment("THREAD_CONTEXT_REQUEST_KEY", SerializableUtil.fstSerializeToString(requestAttributesMap));
				return true;
			}
		}
		return false;
	}

	private void doSomethingAfterInvoke(boolean clearRequest) {

		if (!clearRequest)
			return;

		// 如果是第一层渲染调用,需要取回request参数，把远程调用的request set到本地thead中
		String attachment = RpcContext.getContext().getAttachment("THREAD_CONTEXT_REQUEST_KEY");
		Map<String, Object> requestAttributesMap = attachment == null ? null
				: (Map<String, Object>) SerializableUtil.fstDeserializeFromString(attachment);
		// A missing or empty map leaves the local request untouched; attributes absent from the
		// map are kept, and same-named ones are overwritten.
		if (requestAttributesMap != null && requestAttributesMap.size() > 0) {
			// Relies on the raw request that was present when createRequest returned true.
			HttpServletRequest request = AppContext.getRawRequest();
			for (Map.Entry<String, Object> entry : requestAttributesMap.entrySet()){
				request.setAttribute(entry.getKey(), entry.getValue());
			}
		}
	}
}
