/*
 * Base type for report builders, where each builder produces a result of type T from source rows,
 * drill data and a layout tag. Subclasses choose T, and a ReportBO can be attached through the
 * setter for them to read.
 */
package com.rentedex.ctp.reportengine.build;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.reportengine.data.bo.ReportBO;
import com.rentedex.ctp.reportengine.design.bo.BaseXMLBO;

import java.util.List;
import java.util.Map;

public abstract class IReportBuild<T> {
	public ReportBO reportBo ;
	
	
	/**
	 * 根据参数和数据源生成结果
	 * @param reportSource
	 * @param drillData
	 * @param xmlTag
	 * @return T
	 * @throws BusinessException
	 */
	public abstract T build(List<Map> reportSource,Map drillData, BaseXMLBO xmlTag) throws BusinessException;
	
	
	public abstract T build() throws BusinessException;

	public ReportBO getReportBo() {
		return reportBo;
	}

	public void setReportBo(ReportBO reportBo) {
		this.reportBo = reportBo;
	}
	
	
}
