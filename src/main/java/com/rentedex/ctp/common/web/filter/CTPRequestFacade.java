/*
 * Request wrapper that re-decodes parameter values the container read as ISO-8859-1 into UTF-8,
 * leaving untouched the names found in the raw query string. getParameter, getParameterValues and
 * getParameterMap all go through getParamValues, which converts a name at most once and caches it
 * in params. getParameter adds password decryption and query-parameter text replacement on top.
 */
package com.rentedex.ctp.common.web.filter;

import com.rentedex.ctp.common.SystemEnvironment;
import com.rentedex.ctp.common.constants.ServerTypeEnum;
import com.rentedex.ctp.common.security.SecurityHelper;
import com.rentedex.ctp.util.Strings;

import java.nio.charset.Charset;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

/**
 * 重写request 解决中文编码问题.
 *
 */
public class CTPRequestFacade extends HttpServletRequestWrapper implements HttpServletRequest {

	public String getServerName() {
		return Strings.getServerName(this);
	}

    /**
     * These are fixed at class load from the configured server type; when either flag is true no
     * value is transcoded.
     */
    private static final boolean isWebsphere = ServerTypeEnum.WebSphere == SystemEnvironment.getServerType();
    private static final boolean isTongWeb = ServerTypeEnum.TongWeb == SystemEnvironment.getServerType();
    private static final Charset Charset_UTF8 = Charset.forName("UTF-8");
    private static final Charset Charset_ISO8859_1 = Charset.forName("ISO-8859-1");
	private static final Map<String, String> URL_PARAM_REPLACE_MAP = new HashMap<String, String>();

	private final Map<String, String[]> params = new HashMap<String, String[]>();
	private String decryptPasswordCache;
	/**
	 * Holds names taken from the raw query string, so they are not URL-decoded. It stays null when
	 * there is no query string or it holds only method, and a pair without = contributes its whole
	 * text as a name.
	 */
	private Set<String> urlParamList;

	public CTPRequestFacade(HttpServletRequest request) {
		super(request);
		String queryStr = request.getQueryString();
		if(queryStr != null){
			String[] params = queryStr.split("&");
			for(String param : params){
				String[] keyValue = param.split("=");
				String key = keyValue[0];
				if("method".equals(key)){
					continue;
				}
				if (urlParamList == null) {
					urlParamList = new HashSet<>();
				}
				urlParamList.add(key);
			}
		}
	}


	public String getParameter(String paramName) {
		String[] arr = this.getParameterValues(paramName);
		String result = arr == null ? null : arr[0];

		boolean requireDecode = "login_password".equals(paramName)
				&& SecurityHelper.isCryptPassword();

		if (requireDecode) {

			// This calls this class's getParameter again but for useClearPassword, so no
			// decryption recurses. The decryption is cached per wrapper, and an empty result keeps
			// the raw value.
			requireDecode = requireDecode ? !("1".equals(getParameter("useClearPassword")))
					: false;
			if (requireDecode) {
				if (decryptPasswordCache == null) {
					decryptPasswordCache = SecurityHelper.decrypt(result);
				}

				if (!"".equals(decryptPasswordCache)) {
					result = decryptPasswordCache;
				}

			}
		}
		// Only values of names seen in the query string get the replacements, and replaceAll
		// treats each map key as a regular expression.
		if( result != null && (urlParamList != null && urlParamList.contains(paramName))){
			for(String key : URL_PARAM_REPLACE_MAP.keySet()){
					result=result.replaceAll(key,URL_PARAM_REPLACE_MAP.get(key));
			}
		}
		return result;
	}

	@Override
	public Map getParameterMap() {
		Map<String, String[]> params = new HashMap<String, String[]>();

		Enumeration parameters = getParameterNames();
		while (parameters.hasMoreElements()) {
			String paramName = (String) parameters.nextElement();
			params.put(paramName, getParamValues(paramName));
		}
		return params;
	}

	/**
	 * Returns the live cache map itself; values put into it are served by getParamValues as they
	 * are, with no transcoding.
	 */
	public Map getOriginParameterMap(){
		return this.params;
	}

	private String[] getParamValues(String paramName) {
		if (this.params.containsKey(paramName)) {
			return this.params.get(paramName);
		}

		String[] paramValues = _getHttpServletRequest().getParameterValues(paramName);
		if (paramValues == null) {
            return null;
        }

		boolean requireTrans = true;
		if(urlParamList != null) {
            requireTrans = !(urlParamList.contains(paramName));
        }

        //Websphere、TongWeb 服务器下加载的params不用转码;
        if(isWebsphere || isTongWeb){
            requireTrans = false;
        }

        //需要特殊处理的参数才做转码
		if (requireTrans) {
			// Example: 中 arrives as UTF-8 bytes E4 B8 AD, which the container read as three
			// ISO-8859-1 chars. getBytes(ISO-8859-1) gives back E4 B8 AD, and decoding them as
			// UTF-8 restores 中. Values are replaced in place in the array the wrapped request
			// returned.
			for (int i = 0; i < paramValues.length; ++i) {
                //按 ISO-8859-1 取字节，再以 UTF-8 重新解码
				paramValues[i] = new String(paramValues[i].getBytes(Charset_ISO8859_1), Charset_UTF8);
			}
		}

		//存放已经转码过的param，防止重复转码
		this.params.put(paramName, paramValues);
		return paramValues;
	}

	public Enumeration getParameterNames() {
		return _getHttpServletRequest().getParameterNames();
	}

	public String[] getParameterValues(String paramName) {
		return getParamValues(paramName);
	}

	private HttpServletRequest _getHttpServletRequest() {
		return ((HttpServletRequest)super.getRequest());
	}

}
