package com.rentedex.ctp.reportengine.data.bo;

import java.io.Serializable;

/**
 * 报表构建器(IReportBuild)持有的报表对象。调用方只持有、传递它，不读取其中的成员。
 */
public class ReportBO implements Serializable {

	private static final long serialVersionUID = 1L;

}
