package com.rentedex.ctp.dubbo;

import java.util.Collections;
import java.util.Enumeration;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpSession;

import org.springframework.session.ExpiringSession;
import org.springframework.session.Session;

/**
 * 远程（Dubbo）调用中按会话 id 取出的 Spring Session，以 HttpSession 的形式交给调用方；
 * 调用结束后由 CTPDelegatingFilterProxy.saveSession 取回 getSession() 存回会话库。
 */
@SuppressWarnings("deprecation")
public class DubboHttpSession implements HttpSession {
	private final Session session;
	private boolean invalidated;

	public DubboHttpSession(Session session) {
		this.session = session;
	}

	public Session getSession() {
		return session;
	}

	private ExpiringSession expiring() {
		return session instanceof ExpiringSession ? (ExpiringSession) session : null;
	}

	private void checkState() {
		if (invalidated) {
			throw new IllegalStateException("The HttpSession has already be invalidated.");
		}
	}

	@Override
	public long getCreationTime() {
		checkState();
		return expiring() == null ? 0L : expiring().getCreationTime();
	}

	@Override
	public String getId() {
		return session.getId();
	}

	@Override
	public long getLastAccessedTime() {
		checkState();
		return expiring() == null ? 0L : expiring().getLastAccessedTime();
	}

	@Override
	public ServletContext getServletContext() {
		return null;
	}

	@Override
	public void setMaxInactiveInterval(int interval) {
		if (expiring() != null) {
			expiring().setMaxInactiveIntervalInSeconds(interval);
		}
	}

	@Override
	public int getMaxInactiveInterval() {
		return expiring() == null ? 0 : expiring().getMaxInactiveIntervalInSeconds();
	}

	@Override
	public javax.servlet.http.HttpSessionContext getSessionContext() {
		return null;
	}

	@Override
	public Object getAttribute(String name) {
		checkState();
		return session.getAttribute(name);
	}

	@Override
	public Object getValue(String name) {
		return getAttribute(name);
	}

	@Override
	public Enumeration<String> getAttributeNames() {
		checkState();
		return Collections.enumeration(session.getAttributeNames());
	}

	@Override
	public String[] getValueNames() {
		checkState();
		return session.getAttributeNames().toArray(new String[0]);
	}

	@Override
	public void setAttribute(String name, Object value) {
		checkState();
		session.setAttribute(name, value);
	}

	@Override
	public void putValue(String name, Object value) {
		setAttribute(name, value);
	}

	@Override
	public void removeAttribute(String name) {
		checkState();
		session.removeAttribute(name);
	}

	@Override
	public void removeValue(String name) {
		removeAttribute(name);
	}

	@Override
	public void invalidate() {
		checkState();
		for (String name : session.getAttributeNames().toArray(new String[0])) {
			session.removeAttribute(name);
		}
		if (expiring() != null) {
			expiring().setMaxInactiveIntervalInSeconds(0);
		}
		invalidated = true;
	}

	@Override
	public boolean isNew() {
		checkState();
		return false;
	}
}
