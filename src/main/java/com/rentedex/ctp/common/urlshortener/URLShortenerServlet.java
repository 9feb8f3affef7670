/*
 * Resolves the short code in the request path to its original URL and redirects there. A missing
 * code, an unknown code or a lookup error gives 404, and POST is handled the same way as GET.
 */
package com.rentedex.ctp.common.urlshortener;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.util.Strings;
import com.rentedex.v3x.common.web.util.ResponseUtil;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class URLShortenerServlet extends HttpServlet {
	private final static Log LOG = LogFactory
			.getLog(URLShortenerServlet.class);

	private static final long serialVersionUID = -973461330414768983L;

	@Override
	public void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {

		ResponseUtil.addResponseHeader(request, response);

		// The path after the servlet mapping, for example "/k3" for a request ending in /k3; the
		// leading slash is stripped below.
		String shortUrl = request.getPathInfo();
		// 请求中没有短连接
		if (shortUrl == null) {
			response.sendError(HttpServletResponse.SC_NOT_FOUND);
			return;
		}
		if (shortUrl.startsWith("/")) {
			shortUrl = shortUrl.substring(1);
		}
		try {
			String url = URLShortener.getUrl(shortUrl);
			if (Strings.isNotEmpty(url)) {
				// The "/" restores the slash that getShortURL stripped, so the redirect is
				// relative to the server root.
				response.sendRedirect("/" +url);
				return;
			}
		} catch (BusinessException e) {
			LOG.error(e.getLocalizedMessage(), e);
		}
		response.sendError(HttpServletResponse.SC_NOT_FOUND);
		
	}

	@Override
	public void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		doGet(request, response);
	}

}
