/*
 * Adds, for each data source that DataSourceConProvider.getDataSources() returns, its name, user,
 * driver, URL and connection counts as details. A numeric key prefix keeps the entries of several
 * data sources apart. The base class builds the result.
 */
package com.rentedex.ctp.actuator.core.health;

import com.rentedex.ctp.actuator.common.Const;
import com.rentedex.v3x.dbpool.datasource.DataSourceConProvider;

import java.util.List;

/**
 * Reports connection-pool figures for each data source returned by DataSourceConProvider.
 */
public class JdbcDumpHealthIndicator extends AbstractHealthIndicator {

	@Override
	protected void doHealthCheck(Health.Builder builder) throws Exception {
		// Any exception is swallowed, so this check is never marked down. An empty data source
		// list adds no details.
		try{
			// A null list would throw at the for loop and be swallowed like any other failure.
			List<DataSourceConProvider> map = DataSourceConProvider.getDataSources();
			StringBuilder sb = new StringBuilder();
			int idx = 0;
			for(DataSourceConProvider entry:map) {
				// The first data source gets no prefix and later ones get their index plus an
				// underscore, so the second and third use "1_" and "2_" before each key.
				String p = idx == 0 ? "" : idx + "_";
				idx++;
				builder.withDetail(p + Const.JdbcDumpEnum.Jdbc_Name.getKey(), entry.getName()+"")
				.withDetail(p + Const.JdbcDumpEnum.User_Name.getKey(), entry.getFProvider().getUserName()+"")
				.withDetail(p + Const.JdbcDumpEnum.Peak_Connection.getKey(), entry.getFProvider().getPeakConnectionCount()+"")
				.withDetail(p + Const.JdbcDumpEnum.Max_Connection_Count.getKey(), entry.getFProvider().getMaxCount()+"")
				.withDetail(p + Const.JdbcDumpEnum.Initialize_Connection_Count.getKey(), entry.getFProvider().getMinCount()+"")
				.withDetail(p + Const.JdbcDumpEnum.Driver_Name.getKey(), entry.getFProvider().getSQLdriver()+"")
				.withDetail(p + Const.JdbcDumpEnum.Current_Spare_Connection.getKey(), entry.getFProvider().getNoUseCount()+"")
				.withDetail(p + Const.JdbcDumpEnum.Current_Busy_Connection.getKey(), entry.getFProvider().getBusyConnectionCount()+"")
				.withDetail(p + Const.JdbcDumpEnum.Connect_Url.getKey(), entry.getFProvider().getSQLUrl()+"");
			}
		}catch(Exception e){
		}
	}

}
