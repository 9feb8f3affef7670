package com.rentedex.ctp.common.office.trans;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 转换过滤器
 */
public interface Filter {
	/**
	 * 过滤
	 */
	public boolean filter(HttpServletRequest request, HttpServletResponse response) throws Exception;
}
