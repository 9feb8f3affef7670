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
			List<DataSourceConProvider> map = DataSourceConProvider.getDataSources();
			StringBuilder sb = new StringBuilder();
			for(DataSourceConProvider entry:map) {
				builder.withDetail(Const.JdbcDumpEnum.Jdbc_Name.getKey(), entry.getName()+"")
				.withDetail(Const.JdbcDumpEnum.User_Name.getKey(), entry.getFProvider().getUserName()+"")
				.withDetail(Const.JdbcDumpEnum.Peak_Connection.getKey(), entry.getFProvider().getPeakConnectionCount()+"")
				.withDetail(Const.JdbcDumpEnum.Max_Connection_Count.getKey(), entry.getFProvider().getMaxCount()+"")
				.withDetail(Const.JdbcDumpEnum.Initialize_Connection_Count.getKey(), entry.getFProvider().getMinCount()+"")
				.withDetail(Const.JdbcDumpEnum.Driver_Name.getKey(), entry.getFProvider().getSQLdriver()+"")
				.withDetail(Const.JdbcDumpEnum.Current_Spare_Connection.getKey(), entry.getFProvider().getNoUseCount()+"")
				.withDetail(Const.JdbcDumpEnum.Current_Busy_Connection.getKey(), entry.getFProvider().getBusyConnectionCount()+"")
				.withDetail(Const.JdbcDumpEnum.Connect_Url.getKey(), entry.getFProvider().getSQLUrl()+"");
			}
		}catch(Exception e){
		}
	}

}
