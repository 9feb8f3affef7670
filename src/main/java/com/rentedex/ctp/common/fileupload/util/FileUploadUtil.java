package com.rentedex.ctp.common.fileupload.util;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.po.filemanager.V3XFile;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.ModelAndView;

/**
 * Sends files to the browser.
 */
public class FileUploadUtil {

	private FileUploadUtil() {
	}

	/**
	 * Writes in to the response as a download named by the request attribute "filename" and returns
	 * null (the response is complete). The caller closes in.
	 */
	public static ModelAndView downLoadStream(HttpServletRequest request, HttpServletResponse response, InputStream in) throws BusinessException {
		Object name = request.getAttribute("filename");
		String filename = name == null ? "download" : name.toString();
		response.setContentType("application/octet-stream");
		response.setHeader("Content-Disposition", "attachment; filename=\"" + encode(filename) + "\"; filename*=UTF-8''" + encode(filename));
		try {
			OutputStream out = response.getOutputStream();
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			out.flush();
		} catch (IOException e) {
			throw new BusinessException(e);
		}
		return null;
	}

	/** The file's name with the characters that file systems and headers refuse replaced by "_". */
	public static String escapeFileName(V3XFile file) {
		String name = file.getFilename();
		if (name == null) {
			return String.valueOf(file.getId());
		}
		return name.replaceAll("[\\\\/:*?\"<>|\\r\\n\\t]", "_");
	}

	private static String encode(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8").replace("+", "%20");
		} catch (UnsupportedEncodingException e) {
			return s;
		}
	}
}
