/*
 * Logs session attribute events, but only for the one attribute named
 * "SESSION_CONTEXT_SECURITY_MESSAGEDIGEST_KEY"; every other name is ignored. Each log line gives
 * the thread id, the session id and whether the value was null. The value itself is masked as
 * "******". Removal and replacement also log the current thread's full call stack, so the code
 * path that dropped or swapped the attribute can be found afterwards.
 */
package com.rentedex.ctp.common;

import com.rentedex.ctp.common.log.CtpLogFactory;

import javax.servlet.http.HttpSessionAttributeListener;
import javax.servlet.http.HttpSessionBindingEvent;

import org.apache.commons.logging.Log;

public class AppContextHttpSessionAttributeListener implements HttpSessionAttributeListener{
	private static final Log LOGGER = CtpLogFactory.getLog(AppContextHttpSessionAttributeListener.class);
	@Override
	public void attributeAdded(HttpSessionBindingEvent event) {
		// The constant comes first in equals, so a null attribute name simply fails the check.
		if("SESSION_CONTEXT_SECURITY_MESSAGEDIGEST_KEY".equals(event.getName())){
			LOGGER.info("Added:Thread id="+Thread.currentThread().getId()+",val="+(event.getValue() == null ? "null" : "******")+",sessionId="+event.getSession().getId());
		}
	}
	@Override
	public void attributeRemoved(HttpSessionBindingEvent event) {
		if("SESSION_CONTEXT_SECURITY_MESSAGEDIGEST_KEY".equals(event.getName())){
			LOGGER.info("Removed:Thread id="+Thread.currentThread().getId()+",val="+(event.getValue() == null ? "null" : "******")+",sessionId="+event.getSession().getId());
			// Each stack frame is written in the usual "at class.method(file:line)" form, one per
			// line.
			try {
				Thread t = Thread.currentThread();
				StackTraceElement[] stes = t.getStackTrace();
				StringBuilder sb = new StringBuilder("\n");
				for (int i = 0; i < stes.length; i++) {
					StackTraceElement ste = stes[i];
		            sb.append("        at ").append(ste.getClassName()).append(".").append(ste.getMethodName()).append("(").append(ste.getFileName()).append(":").append(ste.getLineNumber()).append(")\n");
		        }
				LOGGER.info(sb.toString());
			} catch (Throwable e) {
				LOGGER.error(e);
			}
			
		}
	}
	@Override
	public void attributeReplaced(HttpSessionBindingEvent event) {
		if("SESSION_CONTEXT_SECURITY_MESSAGEDIGEST_KEY".equals(event.getName())){
			// For a replacement, the servlet API gives the old value here, so the null check
			// describes the value being replaced.
			LOGGER.info("Replaced:Thread id="+Thread.currentThread().getId()+",val="+(event.getValue() == null ? "null" : "******")+",sessionId="+event.getSession().getId());
			try {
				Thread t = Thread.currentThread();
				StackTraceElement[] stes = t.getStackTrace();
				StringBuilder sb = new StringBuilder("\n");
				for (int i = 0; i < stes.length; i++) {
					StackTraceElement ste = stes[i];
		            sb.append("        at ").append(ste.getClassName()).append(".").append(ste.getMethodName()).append("(").append(ste.getFileName()).append(":").append(ste.getLineNumber()).append(")\n");
		        }
				LOGGER.info(sb.toString());
			} catch (Throwable e) {
				LOGGER.error(e);
			}
		}
	}
}
