/*
 * Chart services: load custom report data for a key and parameter map, store and fetch images by
 * id, and export titled JSON as Excel bytes.
 */
package com.rentedex.ctp.report.chart2.manager;

import com.rentedex.ctp.common.exceptions.BusinessException;

import java.util.Map;

public interface ChartManager {
	public Object getCustomReportbyAjax(String key, Map<Object, Object> map)throws BusinessException;
	public Long saveImage(String baseString, Integer type) throws BusinessException;
	public byte[] toImage(String imageId)throws BusinessException;
	public byte[] exportToExcel(String title,String json);
}
