package com.rentedex.ctp.dubbo;

import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

/**
 * The request of a call that came from another node (a Dubbo call or a Redis event): there is no HTTP
 * request, only the request attributes that the calling node handed on. They are read and written here
 * and handed back with getAttributeMap; everything else answers as an empty request.
 */
public class RentedexRemoteRequest extends HttpServletRequestWrapper {

	private static final HttpServletRequest NO_REQUEST = (HttpServletRequest) Proxy.newProxyInstance(
			RentedexRemoteRequest.class.getClassLoader(), new Class<?>[] { HttpServletRequest.class },
			(proxy, method, args) -> {
				Class<?> type = method.getReturnType();
				if (type == boolean.class) {
					return false;
				}
				if (type == int.class) {
					return 0;
				}
				if (type == long.class) {
					return 0L;
				}
				return null;
			});

	private final Map<String, Object> attributeMap;

	public RentedexRemoteRequest(Map<String, Object> attributeMap) {
		super(NO_REQUEST);
		this.attributeMap = attributeMap == null ? new HashMap<String, Object>() : attributeMap;
	}

	public Map<String, Object> getAttributeMap() {
		return attributeMap;
	}

	@Override
	public Object getAttribute(String name) {
		return attributeMap.get(name);
	}

	@Override
	public Enumeration<String> getAttributeNames() {
		return Collections.enumeration(attributeMap.keySet());
	}

	@Override
	public void setAttribute(String name, Object o) {
		attributeMap.put(name, o);
	}

	@Override
	public void removeAttribute(String name) {
		attributeMap.remove(name);
	}
}
