/*
 * Provider-side counterpart of the consumer filter. Before the invocation it rebuilds the thread
 * context from RPC attachments: the deserialized user, the session looked up by id, and a
 * RentedexRemoteRequest wrapping any attached attribute map. After the invocation, in a finally
 * block, it saves and removes the session. It then writes the request's attribute map back into
 * the attachment and clears the request and JSON thread-context entries. Unlike the consumer
 * filter, it lets exceptions from the invocation propagate.
 */
package com.rentedex.ctp.dubbo.filter;

import com.alibaba.dubbo.rpc.Filter;
import com.alibaba.dubbo.rpc.Invocation;
import com.alibaba.dubbo.rpc.Invoker;
import com.alibaba.dubbo.rpc.Result;
import com.alibaba.dubbo.rpc.RpcContext;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.dubbo.DubboHttpSession;
import com.rentedex.ctp.dubbo.RentedexRemoteRequest;
import com.rentedex.ctp.util.SerializableUtil;
import com.rentedex.ctp.util.Strings;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.Log;
import org.springframework.session.web.http.CTPDelegatingFilterProxy;

public class DubboProviderFilter implements Filter {

	private static final Log logger = CtpLogFactory.getLog(DubboProviderFilter.class);

	@Override
	public Result invoke(Invoker<?> invoker, Invocation invocation) {
		
		if(logger.isDebugEnabled()) {
			logger.debug(invocation.getMethodName() + " is invoking, and CurrentUser : " +RpcContext.getContext().getAttachment("SESSION_CONTEXT_USERINFO_KEY"));
		}

		Result result = null;
		try {

			// Must run before invoke so service code finds the user, session and request through
			// AppContext.
			doSomethingPreInvoke();

			result = invoker.invoke(invocation);
			if (logger.isInfoEnabled()) {
				logger.info("remote invoke : " + invoker.getInterface().getName() + "." + invocation.getMethodName());
			}
		} finally {
			// Runs even when invoke throws, so these thread-context entries do not carry over to a
			// later call on the same thread.
			doSomethingAfterInvoke();
		}
		return result;
	}

	private void doSomethingPreInvoke() {

		// The user entry is overwritten on each call; doSomethingAfterInvoke does not remove it.
		AppContext.putThreadContext("SESSION_CONTEXT_USERINFO_KEY", SerializableUtil.fstDeserializeFromString(RpcContext
				.getContext().getAttachment("SESSION_CONTEXT_USERINFO_KEY")));

		String sessionId = RpcContext.getContext().getAttachment("THREAD_CONTEXT_SESSION_KEY");
		if (sessionId != null) {
			AppContext.putThreadContext("THREAD_CONTEXT_SESSION_KEY", CTPDelegatingFilterProxy.getSession(sessionId));
		}

		String attachment = RpcContext.getContext().getAttachment("THREAD_CONTEXT_REQUEST_KEY");
		// Calls for methods outside the consumer's request set carry no attachment and stop here,
		// with no remote request installed.
		if (Strings.isEmpty(attachment))
			return;

		Map<String, Object> requestAttributesMap = (Map<String, Object>) SerializableUtil.fstDeserializeFromString(attachment);
		// 从远程调用的参数中取request
		HttpServletRequest request = new RentedexRemoteRequest(requestAttributesMap);
		AppContext.putThreadContext("THREAD_CONTEXT_REQUEST_KEY", request);
	}

	private void doSomethingAfterInvoke() {

		// 如果存在session则保存并从线程上下文中移除
		DubboHttpSession dhttpSession = (DubboHttpSession) AppContext.getThreadContext("THREAD_CONTEXT_SESSION_KEY");
		if (dhttpSession != null) {
			CTPDelegatingFilterProxy.saveSession(dhttpSession);
			AppContext.removeThreadContext("THREAD_CONTEXT_SESSION_KEY");
		}

		// The cast expects the raw request to be the RentedexRemoteRequest installed before the
		// call.
		RentedexRemoteRequest request = (RentedexRemoteRequest) AppContext.getRawRequest();
		if (request != null) {
			// The attribute map, including any changes made by the service, replaces the
			// attachment so the consumer side can copy it back.
			RpcContext.getContext().setAttachment("THREAD_CONTEXT_REQUEST_KEY",
					SerializableUtil.fstSerializeToString(request.getAttributeMap()));
			AppContext.removeThreadContext("THREAD_CONTEXT_REQUEST_KEY");
		}

		// These two JSON entries are cleared on every call, whatever set them during it.
		AppContext.removeThreadContext("THREAD_CONTEXT_JSONSTR_KEY");
		AppContext.removeThreadContext("THREAD_CONTEXT_JSONOBJ_KEY");
	}
}
