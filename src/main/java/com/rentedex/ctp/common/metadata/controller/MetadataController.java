/*
 * Serves the metadata to a browser as a script line that assigns the JSON to the variable
 * serverMetadata, sent as plain UTF-8 text.
 */
package com.rentedex.ctp.common.metadata.controller;

import com.rentedex.ctp.common.controller.BaseController;
import com.rentedex.ctp.common.metadata.MetadataUtil;

import java.io.OutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.ModelAndView;

public class MetadataController extends BaseController {
	private static final String responseEncoding = "UTF-8";
	
	@Override
	public ModelAndView index(HttpServletRequest request, HttpServletResponse response) throws Exception {
		response.setContentType("text/plain; charset=" + responseEncoding);
		response.setStatus(HttpServletResponse.SC_OK);
		String outStr = new StringBuilder("var serverMetadata = ").append(MetadataUtil.toJSON()).append(";").toString();
		OutputStream out = response.getOutputStream();
		if (outStr != null) {
			// Content-Length is taken from the encoded bytes, not the string length, because
			// multibyte UTF-8 characters make the two differ.
			byte[] bout = outStr.getBytes(responseEncoding);
			response.setIntHeader("Content-Length", bout.length);
			out.write(bout);
			out.flush();
			out.close();
		}
		// Returning null tells Spring MVC the response was written here and no view should be
		// rendered.
		return null;
	}
}
