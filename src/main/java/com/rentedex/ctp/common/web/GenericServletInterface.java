package com.rentedex.ctp.common.web;

import java.io.IOException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * <p>
 * Title: Servlet接口
 * </p>
 * <p>
 * Description:使用Servlet的子类请实现这个接口替代原来的doget方法和dopost方法
 * </p>
 */

public interface GenericServletInterface {

	/**
	 * @param config
	 * @param context
	 * @param request
	 * @param response
	 * @throws ServletException
	 * @throws IOException
	 */
	public void doGet(ServletConfig config, ServletContext context,
			HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException;

	/**
	 * @param config
	 * @param context
	 * @param request
	 * @param response
	 * @throws ServletException
	 * @throws IOException
	 */
	public void doPost(ServletConfig config, ServletContext context,
			HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException;

}
