package com.rentedex.ctp.report.data.bo.sql;

import java.io.Serializable;

/**
 * 报表查询 SQL 的一部分（select、from、where、group by、order by ...）：各子类给出自己的 SQL 文本与参数，
 * 由 FormReportSQLManagerImpl 依次拼成完整的查询。
 */
public abstract class ReportSQLBean implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 这一部分的 SQL 文本 */
	public abstract String getSQL();

	/** 这一部分的参数（列表或数组），没有时为 null */
	public abstract Object getParams();
}
