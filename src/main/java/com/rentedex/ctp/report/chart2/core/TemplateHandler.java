package com.rentedex.ctp.report.chart2.core;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.report.chart2.vo.ChartVO;

/**
 * Turns a chart template description into a ChartVO, or fails with BusinessException.
 */
public interface TemplateHandler{
	
	public ChartVO build(ChartTemplate chartTemplate) throws BusinessException;

}
