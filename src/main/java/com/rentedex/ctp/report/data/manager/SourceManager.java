/*
 * Declares data-source specific SQL builders: one resolves a report's DataSource, and the others
 * take that source and a field expression and return SQL text for joins, date-time handling and
 * character casts.
 */
package com.rentedex.ctp.report.data.manager;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.report.data.bo.DataSource;
import com.rentedex.ctp.report.design.po.ColumnCfg;
import com.rentedex.ctp.report.design.po.ReportCfg;

public interface SourceManager {

	DataSource getDataSource(ReportCfg reportCfg)throws BusinessException;

	String getJoinSql(DataSource source, String field)throws BusinessException;

	String getDateTimeSql(DataSource source, String field, String calMode)throws BusinessException;

	String getDateTimeOrderSql(DataSource source, String field, ColumnCfg column)throws BusinessException;

	/**
	 * Overloads the calMode variant, choosing by a boolean whether ordering is wanted.
	 */
	String getDateTimeSql(DataSource source, String field, boolean needOrder)throws BusinessException;

	String getToDateTimeSql(DataSource source, String field)throws BusinessException;

	String getCastCharSql(DataSource source, String field)throws BusinessException;
	/**
	 * Unlike the two-argument cast, this one takes a length and is declared to return Object
	 * rather than String.
	 */
	Object getCastCharSql(DataSource source, String field,int length) throws BusinessException;

}
