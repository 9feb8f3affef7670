/*
 * Contract for a client that calls a REST service by relative path and turns the response body
 * into a given class. The overloads with a trailing String choose the media type. authenticate,
 * the token, session and locale setters and the bind methods act on the client's login state
 * rather than on a single path.
 */
package com.rentedex.client;

import java.util.List;
import java.util.Locale;

import javax.servlet.http.HttpSession;

public interface CTPRestClient {
	boolean authenticate(String userName, String password);

	public <T> T get(String path, Class<T> clazz);
	public <T> T get(String path, Class<T> clazz, String endType);

	public <T> List<T> getList(String path, Class<T> clazz);

	public <T> T put(String path, Object body, Class<T> clazz);
	public <T> T put(String path, Object body, Class<T> clazz, String acceptType);
	
	public <T> T post(String path, Object body, Class<T> clazz);
	public <T> T post(String path, Object body, Class<T> clazz, String acceptType);
	
	public <T> T delete(String path, Object body, Class<T> clazz);
	
	public void setSession(String sessionId);
	public void setSession(HttpSession session);

	public void setLocale(Locale zhCn);
	
	public void bindUser(String loginName);
	public void bindUserByCode(String code);

	void setToken(String token);

	String getToken();

}
