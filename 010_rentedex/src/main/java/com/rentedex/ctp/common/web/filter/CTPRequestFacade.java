/*
 * Wraps a servlet request to correct parameter character encoding and to decrypt the login
 * password. The constructor records the parameter names found in the raw query string, leaving out
 * method. getParamValues re-decodes the values of every other parameter from ISO-8859-1 bytes to
 * UTF-8, unless the server is WebSphere or TongWeb, and caches each result in params.
 * getParameter, getParameterValues and getParameterMap all read through that cache. getParameter
 * also applies the same login_password decryption as CTPPasswordRequestFacade, plus string
 * substitutions on query-string parameters.
 */
package com.rentedex.ctp.common.web.filter;

import com.rentedex.ctp.common.SystemEnvironment;
import com.rentedex.ctp.common.constants.ServerTypeEnum;
import com.rentedex.ctp.common.exceptions.InfrastructureException;
import com.rentedex.ctp.common.log.CtpLogFactory;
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

import org.apache.commons.logging.Log;

public class CTPRequestFacade extends HttpServletRequestWrapper implements HttpServletRequest {
    @Override
    public String getServerName() {
        return Strings.getServerName(this);
    }
    
	private static final Log LOGGER = CtpLogFactory.getLog(CTPPasswordRequestFacade.class);
	/**
	 * 多服务器类型
	 */
	private static final boolean isWebsphere = ServerTypeEnum.WebSphere==SystemEnvironment.getServerType();
	private static final boolean isTongWeb = ServerTypeEnum.TongWeb==SystemEnvironment.getServerType();
	
	private static final Charset Charset_UTF8 = Charset.forName("UTF-8");
	private static final Charset Charset_ISO8859_1 = Charset.forName("ISO-8859-1");
	
	private static final Map<String, String> URL_PARAM_REPLACE_MAP = new HashMap<String, String>();
	
	/**
	 * Per-name cache of values after any conversion, filled lazily, so it holds only the names
	 * that have already been read.
	 */
	private final Map<String, String[]> params = new HashMap<String, String[]>();
	private String decryptPasswordCache;
	private Set<String> urlParamList;
	
	public CTPRequestFacade(HttpServletRequest request){
		super(request);
		
		String queryStr = request.getQueryString();
		if(queryStr != null){
			String[] params = queryStr.split("&");
			for(String param : params){
				// Splitting on "=" keeps only the name, so "a=1&b" records both a and b. A leading
				// "&" yields an empty first piece and so records an empty name.
				String[] keyValue = param.split("=");
				String key = keyValue[0];
				if(!"method".equals(key)){
					if(urlParamList == null)
						urlParamList = new HashSet<String>();
					
					urlParamList.add(key);
				}
			}
		}
	}

	@Override
	public String getParameter(String paramName) {
		String[] arr = this.getParameterValues(paramName);
        String param =  arr==null?null:arr[0];
        String result;
        
        boolean requireDecode = "login_password".equals(paramName) && SecurityHelper.isCryptPassword();
        
        if(requireDecode) {
            // The lookups of useClearPassword and method go back through this method. Neither name
            // is login_password, so the recursion stops after one level.
            requireDecode = requireDecode ? !"1".equals(this.getParameter("useClearPassword")) : false;
            
            
            if(requireDecode) {
                String method = this.getParameter("method");
                if("authenticate".equals(method)) {
                    return param;
                }
                
                if(decryptPasswordCache == null) {
                    try {
                        if(Strings.isNotEmpty(param) && param.length() <= 128) {
                            decryptPasswordCache = SecurityHelper.decrypt(param);
                        }
                    }
                    catch (InfrastructureException e) {
                        decryptPasswordCache = "";
                        LOGGER.error("", e);
                    }
                }
                result = decryptPasswordCache;
            }
            else {
                result = param;
            }
        }
        else {
            result = param;
        }
        
        // Only parameters that came from the query string get the substitutions. Each map key is
        // treated as a regular expression by replaceAll, and the replacements run in HashMap
        // iteration order.
        if(result != null && urlParamList != null && urlParamList.contains(paramName)){
        	for(String key : URL_PARAM_REPLACE_MAP.keySet()){
        		result = result.replaceAll(key, URL_PARAM_REPLACE_MAP.get(key));
        	}
        }
        
        return result;
	}
	
    @SuppressWarnings("rawtypes")
	@Override
    public Map getParameterMap() {
		Map<String, String[]> params = new HashMap<String, String[]>();
		@SuppressWarnings("unchecked")
		Enumeration<String> parameters = this.getParameterNames();
		while(parameters.hasMoreElements()){
			String paramName = parameters.nextElement();
			params.put(paramName, getParamValues(paramName));
		}
		return params;
	}
	
	/**
	 * Returns the live cache itself, which holds only the names read so far, with their values
	 * after any charset conversion.
	 */
	public Map getOriginParameterMap(){
		return params;
	}
	
	private String[] getParamValues(String paramName){
		if(params.containsKey(paramName)){
			return params.get(paramName);
		}
		
		String[] paramValues = _getHttpServletRequest().getParameterValues(paramName);
		if(paramValues == null){
			return null;
		}
		
		boolean requireTrans = true;
		if(urlParamList != null){
			requireTrans = !urlParamList.contains(paramName);
		}
		// On these server types the values are returned exactly as the container decoded them.
		if(isWebsphere || isTongWeb){
			requireTrans = false;
		}
		
		if(requireTrans){
			for(int i=0; i<paramValues.length; i++){
				// Example: "é" sent as UTF-8 bytes C3 A9 but decoded as ISO-8859-1 arrives as
				// "Ã©". Taking its ISO-8859-1 bytes and decoding them as UTF-8 gives back "é". The
				// container's array is overwritten in place.
				paramValues[i] = new String(paramValues[i].getBytes(Charset_ISO8859_1),Charset_UTF8);
			}
		}
		// Caching means the conversion runs once per name. Converting text a second time would
		// garble values that are already corrected.
		params.put(paramName, paramValues);
		
		return paramValues;
	}
    
    @SuppressWarnings("rawtypes")
	@Override
    public Enumeration getParameterNames() {
    	return _getHttpServletRequest().getParameterNames();
    }
    
    @Override
    public String[] getParameterValues(String paramName) {
    	return getParamValues(paramName);
    }
    
    private HttpServletRequest _getHttpServletRequest() {
		return (HttpServletRequest)super.getRequest();
	}
    
}
