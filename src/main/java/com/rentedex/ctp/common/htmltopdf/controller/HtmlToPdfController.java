/*
 * Converts a page of this web application to PDF through HtmlToPdfManager. On success it redirects
 * the browser to a page that shows the generated file.
 */
package com.rentedex.ctp.common.htmltopdf.controller;

import com.rentedex.ctp.common.controller.BaseController;
import com.rentedex.ctp.common.htmltopdf.manager.HtmlToPdfManager;
import com.rentedex.ctp.util.Strings;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.ModelAndView;

public class HtmlToPdfController extends BaseController {

	private HtmlToPdfManager htmltopdfManager;

	public void setHtmltopdfManager(HtmlToPdfManager htmltopdfManager) {
		this.htmltopdfManager = htmltopdfManager;
	}

	public ModelAndView htmlToPdf(
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {

		// A missing formUrl produces the same "error" result as a URL outside the context path.
		String formPath = request.getParameter("formUrl");
		// the PDF goes to the manager's own folder print/tmp, where print/printPDF.jsp links it; only a page of
		// this program is converted
		String result = formPath != null && formPath.startsWith(Strings.getBaseContext(request) + "/")
				? htmltopdfManager.singleHtmlToPdf(formPath, null, null) : "error";

		// The redirect happens only when the result is not a suffix of "error", so the error
		// marker itself stops it.
		if (!"error".endsWith(result)) {
			response.sendRedirect(request.getContextPath()
					+ "/print/printPDF.jsp?pdfName=" + result);
		}

		// No view is returned, whether or not the redirect was sent.
		return null;

	}

}
