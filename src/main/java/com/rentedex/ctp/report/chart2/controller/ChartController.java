/*
 * Serves chart output over HTTP. One handler streams the image bytes that ChartManager returns for
 * an imageId request parameter. The other turns a title and a base64 string from the JSON request
 * parameters into an .xls download. Both hand all content work to ChartManager, which, like
 * FileToExcelManager, is supplied through a setter before any request arrives.
 */
package com.rentedex.ctp.report.chart2.controller;

import com.rentedex.ctp.common.controller.BaseController;
import com.rentedex.ctp.common.excel.FileToExcelManager;
import com.rentedex.ctp.common.web.util.WebUtil;
import com.rentedex.ctp.report.chart2.manager.ChartManager;
import com.rentedex.ctp.util.FileUtil;
import com.rentedex.ctp.util.ParamUtil;

import java.util.Map;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ChartController extends BaseController {

	private FileToExcelManager fileToExcelManager;

	private ChartManager chartManager;

	/**
	 * 输出图片内容
	 * 
	 */
	public void toImage(HttpServletRequest request, HttpServletResponse response) throws Exception {
		String imageId = request.getParameter("imageId");
		byte[] bytes=chartManager.toImage(imageId);
		response.getOutputStream().write(bytes);
 	}
	
	public void exportToExcel(HttpServletRequest request, HttpServletResponse response) throws Exception {

		Map params = ParamUtil.getJsonParams();
		String title = (String) params.get("title");
		String base64 = (String) params.get("base64");

		// The headers are set before any body bytes are written, because the response is committed
		// once the output stream is written.
		response.setCharacterEncoding("UTF-8");
		response.setContentType("application/octet-stream; charset=UTF-8");
		String filename = FileUtil.getDownloadFileName(WebUtil.getRequest(),title + ".xls");
		response.setHeader("Content-disposition", "attachment;" + filename);
		byte[] buf = chartManager.exportToExcel(title, base64);
		// When ChartManager returns null or an empty array, the response ends with these headers
		// and an empty body.
		if (buf != null && buf.length > 0) {
			ServletOutputStream sos = response.getOutputStream();
			sos.write(buf, 0, buf.length);
			sos.flush();
			sos.close();
		}
	}

	public FileToExcelManager getFileToExcelManager() {
		return fileToExcelManager;
	}

	public void setFileToExcelManager(FileToExcelManager fileToExcelManager) {
		this.fileToExcelManager = fileToExcelManager;
	}

	public ChartManager getChartManager() {
		return chartManager;
	}

	public void setChartManager(ChartManager chartManager) {
		this.chartManager = chartManager;
	}

}
