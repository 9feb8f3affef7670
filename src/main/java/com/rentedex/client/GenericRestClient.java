/*
 * Calls a REST service under baseUrl through one JAX-RS Client shared by all instances. Each typed
 * call goes through build, which adds a JSESSIONID cookie, a token header and Accept-Language from
 * this instance's fields. throwException then checks the status and getEntity reads the body into
 * the wanted class. authenticate stores the token the service returns, so it or setToken must run
 * before calls that need the token. The untyped get(String) uses a plain HttpURLConnection and
 * sends none of that state.
 */
package com.rentedex.client;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.jaxrs.json.JacksonJaxbJsonProvider;
import com.fasterxml.jackson.jaxrs.json.JacksonJsonProvider;
import com.rentedex.ctp.services.UserToken;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;
import javax.servlet.http.HttpSession;
import javax.ws.rs.client.Client;
import javax.ws.rs.client.ClientBuilder;
import javax.ws.rs.client.Entity;
import javax.ws.rs.client.Invocation;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.Cookie;
import javax.ws.rs.core.GenericType;
import javax.ws.rs.core.Response;

import org.glassfish.jersey.client.ClientConfig;

public class GenericRestClient implements CTPRestClient {
	private static final String APPLICATION_JSON = "application/json";
	private final String baseUrl;
	/**
	 * Sent as the token header on every built request; empty until authenticate or setToken sets
	 * it.
	 */
	private String token = "";

	public String getToken() {
		return this.token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	private String sessionId = "";

	/**
	 * Sent as Accept-Language on every built request until setLocale changes it.
	 */
	private Locale locale = Locale.SIMPLIFIED_CHINESE;
	/**
	 * Unknown JSON properties are ignored when reading, and beans with no properties serialize
	 * without error.
	 */
	private static JacksonJsonProvider jacksonJsonProvider = new JacksonJaxbJsonProvider()
			.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
			.configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);

	/** Shared Client used for every request, registered with the shared JSON provider. */
	private static final Client client = ClientBuilder.newClient(new ClientConfig()
			.register(jacksonJsonProvider));

	public GenericRestClient(String baseUrl) {
		this.baseUrl = baseUrl;
	}

	public boolean authenticate(String userName, String password) {
		// POSTs userName and password as a JSON object to the token path and expects a map whose
		// id entry is the new token.
		Map data = post("token", new HashMap() {
			{
				put("userName", userName);
				put("password", password);
			}
		}, Map.class);
		this.token = (String) data.get("id");
		// Login counts as failed when the returned id equals the id of UserToken's null token; the
		// token field keeps that id either way.
		return !((UserToken.getNullToken().getId()).equals(token));
	}

	public <T> T get(String path, Class<T> clazz) {
		return get(path, clazz, APPLICATION_JSON);
	}

	public <T> T get(String path, Class<T> clazz, String accept) {
		return get(path, "", clazz, accept);
	}

	public <T> T get(String path, Object body, Class<T> clazz, String accept) {
		Response response = build(path, accept).get();
		throwException(response);
		return getEntity(clazz, response);
	}

	public <T> List<T> getList(String path, Class<T> clazz) {
		// Describes List of clazz at run time, since a Class alone cannot carry the element type,
		// so the JSON array is read into a list of clazz.
		ParameterizedType parameterizedGenericType = new ParameterizedType() {
			public Type[] getActualTypeArguments() {
				return new Type[] { clazz };
			}

			public Type getRawType() {
				return List.class;
			}

			public Type getOwnerType() {
				return List.class;
			}
		};
		GenericType<List<T>> genericType = new GenericType<List<T>>(
				parameterizedGenericType) {
		};
		return build(path, APPLICATION_JSON).get(genericType);
	}

	public <T> T put(String path, Object body, Class<T> clazz) {
		String accept = APPLICATION_JSON;
		return put(path, body, clazz, accept);
	}

	public <T> T put(String path, Object body, Class<T> clazz, String accept) {
		// Here accept is both the Accept header and the body's content type.
		Response response = build(path, accept).put(Entity.entity(body, accept));
		throwException(response);
		return getEntity(clazz, response);
	}

	public <T> T post(String path, Object body, Class<T> clazz) {
		return post(path, body, clazz, APPLICATION_JSON);
	}

	public <T> T post(String path, Object body, Class<T> clazz, String accept) {
		// Unlike put, the body is always sent as JSON; accept only sets the Accept header.
		Response response = build(path, accept).post(
				Entity.entity(body, APPLICATION_JSON));
		throwException(response);
		return getEntity(clazz, response);
	}

	private Invocation.Builder build(String path, String accept) {
		return cookie(buildWebResource(path).request(new String[] { accept }))
				.header("token", this.token)
				.acceptLanguage(new Locale[] { this.locale });
	}

	private <T> T getEntity(Class<T> clazz, Response response) {
		// Asking for Response.class returns the unread response so the caller can inspect status
		// and headers itself.
		if (clazz.equals(Response.class)) {
			return (T) response;
		}
		return response.readEntity(clazz);
	}

	public <T> T delete(String path, Object body, Class<T> clazz) {
		Response response = build(path, APPLICATION_JSON).delete();
		throwException(response);
		try {
			return response.readEntity(clazz);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private WebTarget buildWebResource(String path) {
		// Every request uses the shared Client and its shared JSON provider.
		// HTTPS uses the default certificate and host name checks

		WebTarget resource = client.target(baseUrl);
		// Splits off a query string by hand: users?id=5&flag= becomes path users with query param
		// id set to 5 and flag set to the empty string.
		String[] split = path.split("\\?");
		resource = resource.path(split[0]);
		if (split.length > 1) {
			String[] pairs = split[1].split("&");
			for (String s : pairs) {
				String[] split2 = s.split("=");
				String key = split2[0];
				// String.split drops trailing empty pieces, so flag= yields one piece and its
				// value becomes the empty string.
				String value = split2.length == 1 ? "" : split2[1];
				resource = resource.queryParam(key, new Object[] { value });
			}
		}
		return resource;
	}

	private Invocation.Builder cookie(Invocation.Builder resource) {
		// sessionId starts as the empty string, so a cookie is added unless setSession has set it
		// to null.
		if (this.sessionId != null) {
			Cookie cookie = new Cookie("JSESSIONID", this.sessionId);
			return resource.cookie(cookie);
		}
		resource.acceptLanguage(new Locale[] { this.locale });
		return resource;
	}

	public static class TrustAllHostNameVerifier implements HostnameVerifier {
		public boolean verify(String hostname, SSLSession session) {
			return true;
		}
	}

	private void throwException(Response response) {
		// Only 200 and 500 return normally; any other status throws with the code and response
		// text.
		if ((response.getStatus() != 200) && (response.getStatus() != 500)) {
			throw new RuntimeException("Failed : HTTP error code : "
					+ response.getStatus() + " . " + response.toString());
		}
	}

	public Object get(String path) throws Exception {
		try {
			// baseUrl and path are joined with no separator, so one of them must supply the slash.
			URL url = new URL(this.baseUrl + path);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("GET");

			conn.setRequestProperty("Accept", APPLICATION_JSON);

			// Unlike the Response check, only 200 passes here.
			throwException(conn);

			StringBuilder output = new StringBuilder();
			BufferedReader br = null;
			try {
				br = new BufferedReader(new InputStreamReader(
						conn.getInputStream()));

				String s = "";
				// readLine strips line breaks, so a multi-line body comes back joined into one
				// line.
				while ((s = br.readLine()) != null) {
					output.append(s);
				}
			} catch (Exception e) {
				throw e;
			} finally {
				if (br != null) {
					br.close();
				}
			}
			conn.disconnect();

			return output.toString();
		} catch (Exception e) {
			throw e;
		}
	}

	private void throwException(HttpURLConnection conn) throws IOException {
		if (conn.getResponseCode() != 200)
			throw new RuntimeException("Failed : HTTP error code : "
					+ conn.getResponseCode());
	}

	public void setSession(String sessionId) {
		this.sessionId = sessionId;
	}

	public void setSession(HttpSession session) {
		this.sessionId = session.getId();
	}

	public <T> T get(final String path, final Object body, final Class<T> clazz) {
		return get(path, body, clazz, APPLICATION_JSON);
	}

	public void setLocale(Locale locale) {
		this.locale = locale;
	}

	public void bindUser(final String loginName) {
		// PUTs the login name with the current token to the token path; the returned map is not
		// used.
		Map data = put("token", new HashMap() {
			{
				put("loginName", loginName);
				put("token", token);
			}
		}, Map.class);
	}

	public void bindUserByCode(final String code) {
		// Same as bindUser but identifies the user by code.
		Map data = put("token", new HashMap() {
			{
				put("code", code);
				put("token", token);
			}
		}, Map.class);
	}

}
