package com.rentedex.ctp.plugin.sensor.dao;

import com.rentedex.ctp.common.SystemEnvironment;
import com.rentedex.ctp.common.dao.BaseDao;

import org.hibernate.StatelessSession;

public class DbInfoDao extends BaseDao<Object> implements IDbInfoDao {

	@Override
	public String getDbVersion() {
		String version = "";
		StatelessSession session = null;
		String sql = null;
		String dbType = null;
		try {
			dbType = SystemEnvironment.getDatabaseType();
			if ("oracle".equalsIgnoreCase(dbType)) {
				sql = " select * from v$version";
			} else if ("microsoft sql server".equalsIgnoreCase(dbType)) {
				sql = "select @@version";
			} else if ("mysql".equalsIgnoreCase(dbType)) {
				sql = "select version()";
			} else if ("postgresql".equalsIgnoreCase(dbType)) {
				sql = " SELECT version()";
			}
			session = this.getHibernateTemplate().getSessionFactory().openStatelessSession();
			version = session.createSQLQuery(sql).list().get(0).toString();
		} catch (Exception e) {
			logger.error("dbType=" + dbType + ",sql=" + sql, e);
		} finally {
			if (session != null) {
				session.close();
			}
		}
		return version;
	}

}
