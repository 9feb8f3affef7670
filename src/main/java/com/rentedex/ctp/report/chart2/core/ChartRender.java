package com.rentedex.ctp.report.chart2.core;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.report.chart2.bo.ChartBO;
import com.rentedex.ctp.report.chart2.vo.ChartVo;

import java.util.Map;

/**
 * Builds a ChartVo either from a ChartBO or from a template looked up by key and filled with
 * params.
 */
public interface ChartRender {

	/**
	 * 渲染图形
	 * @param chartBO
	 * @return
	 * @throws BusinessException
	 */
	public abstract ChartVo render(ChartBO chartBO) throws BusinessException;

	/**
	 * 渲染图形
	 * @param chartBO 
	 * @param type
	 * @return
	 * @throws BusinessException
	 */
	public abstract ChartVo render(ChartBO chartBO, String type) throws BusinessException;

	/**
	 * 通过KEY渲染自定义图形
	 * @param key
	 * @param params
	 * @return
	 * @throws BusinessException
	 */
	public abstract ChartVo renderCustomerChartByKey(String key, Map<Object, Object> params)
			throws BusinessException;

	/**
	 * 通过实际的模板渲染自定义图形对象
	 * @param template
	 * @param params
	 * @param type
	 * @return
	 * @throws BusinessException
	 */
	public abstract ChartVo renderCustomerChartByTemplate(String template, Map<Object, Object> params, String type)
			throws BusinessException;

	/**
	 * Looks up a template by key for the implementation's default type.
	 */
	public abstract String getTemplate(String key);

	/**
	 * Key and type together identify a template.
	 */
	public abstract String getTemplate(String key, String type);

	/**
	 * 
	 * @param key
	 * @param template
	 * @param needReplace
	 * @return
	 */
	public abstract boolean putTemplateInCache(String key, String template, boolean needReplace);

	/**
	 * 
	 * @param key
	 * @param template 模板
	 * @param type
	 * @param needReplace
	 * @return
	 */
	public abstract boolean putTemplateInCache(String key, String template, String type, boolean needReplace);

}
