package com.rentedex.ctp.report.chart2.core;

import com.rentedex.ctp.common.exceptions.BusinessException;

import java.util.Map;

/**
 * Fills a FreeMarker template source with params and returns the rendered text.
 */
public interface ChartTemplateReplacer {

	/**
	 * 利用freeMarker解析传入参数
	 * @param source
	 * @param params
	 * @return
	 * @throws BusinessException
	 */
	String replace(String source, Map<Object, Object> params) throws BusinessException;

}
