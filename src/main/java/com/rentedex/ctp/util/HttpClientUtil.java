package com.rentedex.ctp.util;

import java.io.IOException;

import org.apache.commons.logging.Log;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.rentedex.ctp.common.log.CtpLogFactory;

/**
 * HTTP 客户端：静态 getContent 做一次 GET；实例按 openPost、setRequestBodyJson、send、
 * getResponseJsonAsObject、close 的次序发一个 JSON 的 POST。超时为毫秒，0 为不限。
 */
public class HttpClientUtil {
	private static final Log log = CtpLogFactory.getLog(HttpClientUtil.class);
	private static final ObjectMapper MAPPER = new ObjectMapper();

	private final CloseableHttpClient client;
	private HttpPost post;
	private String responseBody;

	public HttpClientUtil() {
		this(30000, 30000);
	}

	public HttpClientUtil(int timeout) {
		this(timeout, timeout);
	}

	/**
	 * @param connectTimeout 连接超时
	 * @param socketTimeout 等待响应的超时
	 */
	public HttpClientUtil(int connectTimeout, int socketTimeout) {
		RequestConfig config = RequestConfig.custom().setConnectTimeout(connectTimeout).setSocketTimeout(socketTimeout).build();
		this.client = HttpClients.custom().setDefaultRequestConfig(config).build();
	}

	public void openPost(String url) {
		post = new HttpPost(url);
	}

	/** 请求体：字符串按原样（应已是 JSON），其它对象转成 JSON */
	public void setRequestBodyJson(Object body) {
		String json;
		try {
			json = body instanceof String ? (String) body : MAPPER.writeValueAsString(body);
		} catch (JsonProcessingException e) {
			throw new IllegalArgumentException(e);
		}
		post.setEntity(new StringEntity(json, ContentType.APPLICATION_JSON));
	}

	/** 发出请求，读入响应正文 @return HTTP 状态码 */
	public int send() throws IOException {
		CloseableHttpResponse response = client.execute(post);
		try {
			responseBody = response.getEntity() == null ? "" : EntityUtils.toString(response.getEntity(), "UTF-8");
			return response.getStatusLine().getStatusCode();
		} finally {
			response.close();
		}
	}

	/** 响应正文（JSON）转为 type 的对象 */
	public <T> T getResponseJsonAsObject(Class<T> type) throws IOException {
		return MAPPER.readValue(responseBody, type);
	}

	public void close() {
		try {
			client.close();
		} catch (IOException e) {
			log.debug(e.getMessage());
		}
	}

	/** GET url，返回响应正文（UTF-8）；连不上等错误时记日志并返回空串 */
	public static String getContent(String url) {
		HttpClientUtil c = new HttpClientUtil();
		try {
			CloseableHttpResponse response = c.client.execute(new HttpGet(url));
			try {
				return response.getEntity() == null ? "" : EntityUtils.toString(response.getEntity(), "UTF-8");
			} finally {
				response.close();
			}
		} catch (IOException e) {
			log.error("GET " + url + " 失败", e);
			return "";
		} finally {
			c.close();
		}
	}
}
