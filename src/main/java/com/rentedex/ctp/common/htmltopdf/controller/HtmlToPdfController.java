package com.rentedex.ctp.common.htmltopdf.controller;

import com.rentedex.ctp.common.controller.BaseController;
import com.rentedex.ctp.common.htmltopdf.manager.HtmlToPdfManager;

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

		String formPath = request.getParameter("formUrl");
		String destPath = request.getParameter("destPath");
		String result = htmltopdfManager.singleHtmlToPdf(formPath, destPath,
				null);

		if (!"error".endsWith(result)) {
			response.sendRedirect(request.getContextPath()
					+ "/print/printPDF.jsp?pdfName=" + result);
		}

		return null;

	}

}
