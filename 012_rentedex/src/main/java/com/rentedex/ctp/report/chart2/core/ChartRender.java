/*
 * Contract for turning chart business objects into ChartVO results, singly or as a list, and for
 * getting the ChartTemplate that serves a given SourceEnum.
 */
package com.rentedex.ctp.report.chart2.core;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.report.chart2.bo.ChartBO;
import com.rentedex.ctp.report.chart2.enums.SourceEnum;
import com.rentedex.ctp.report.chart2.vo.ChartVO;

import java.util.List;

public interface ChartRender
{

    ChartVO render(ChartBO chartBo) throws BusinessException;

    List<ChartVO> render(List<ChartBO> chartBoList) throws BusinessException;

    ChartTemplate template(SourceEnum source) throws BusinessException;
}
