/*
 * Thin wrapper over Spring's RestTemplate that prefixes a base URL to each request path; a new
 * RestTemplate is built for every call.
 */
package com.rentedex.client;

import org.springframework.web.client.RestTemplate;

public class SpringRestClient {
	private String baseUrl = "";

	public SpringRestClient() {
		
	}
	
	public SpringRestClient(String url){
		this.baseUrl = url;
	}
	
	public SpringRestClient(String schema, String host, String port) {
		init(schema, host, port);
	}

	protected final void init(String schema, String host, String port) {
		this.baseUrl = (schema + "://" + host + ":" + port);
	}

	public <T> T get(String path, Class<T> clazz) {
		RestTemplate template = new RestTemplate();
		// baseUrl is prepended to path, as in post; without a baseUrl, path is the full URL.
		String url = this.baseUrl.isEmpty() ? path : this.baseUrl + "/" + path;
		Object forObject = template.getForObject(url, clazz, new Object[0]);
		return (T)forObject;
	}

	public <T> T post(String path, Object data, Class<T> clazz) {
		RestTemplate template = new RestTemplate();
		// Sends data as the request body and reads the response into clazz; the base URL and a
		// slash are always prepended.
		return template.postForObject(this.baseUrl + "/" + path, data, clazz, new Object[0]);
	}
}
