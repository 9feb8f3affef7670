/*
 * Request wrapper that changes only how login_password is read. When password encryption is on and
 * useClearPassword is not "1", its first value is decrypted through SecurityHelper; every other
 * name, and getParameterValues, read the wrapped request unchanged.
 */
package com.rentedex.ctp.common.web.filter;

import com.rentedex.ctp.common.security.SecurityHelper;
import com.rentedex.ctp.util.Strings;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

/**
 * RequestFacade处理密码的包装类
 *
 */
public class CTPPasswordRequestFacade extends HttpServletRequestWrapper implements HttpServletRequest {

	public String getServerName() {
		return Strings.getServerName(this);
	}

	public CTPPasswordRequestFacade(HttpServletRequest request) {
		super(request);
	}


	private String decryptPasswordCache;

	public String getParameter(String paramName) {
		boolean requireDecode = "login_password".equals(paramName)
				&& SecurityHelper.isCryptPassword();

		if (requireDecode) {
			String[] arr = this.getParameterValues(paramName);
			String result = arr == null ? null : arr[0];

			requireDecode = requireDecode ? !("1".equals(super.getParameter("useClearPassword")))
					: false;

			if (requireDecode) {
				// The first decryption is cached per wrapper and reused on later calls. An empty
				// decryption result falls back to the raw first value.
				if (decryptPasswordCache == null) {
					decryptPasswordCache = SecurityHelper.decrypt(result);
				}

				if (!"".equals(decryptPasswordCache)) {
					result = decryptPasswordCache;
				}

			}
			return result;
		} else {
			return super.getParameter(paramName);
		}
	}
}
