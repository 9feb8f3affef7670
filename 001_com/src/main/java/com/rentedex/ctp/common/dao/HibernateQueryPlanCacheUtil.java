package com.rentedex.ctp.common.dao;

import java.util.Collection;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.engine.SessionFactoryImplementor;
import org.hibernate.impl.SessionFactoryObjectFactory;

public class HibernateQueryPlanCacheUtil {
	private static final Log log = LogFactory
			.getLog(HibernateQueryPlanCacheUtil.class);

	/**
	 * Empties the query plan cache of every registered SessionFactoryImplementor. Any failure is
	 * only logged, so callers never see an exception.
	 */
	public static void clearInitQueryPlanCache() {
		try {
			Collection<Object> factories = SessionFactoryObjectFactory.getAll();
			for (Object factory : factories) {
				if (!(factory instanceof SessionFactoryImplementor)) {
					continue;
				}
				SessionFactoryImplementor sf = (SessionFactoryImplementor) factory;
				Collection planCache = sf.getQueryPlanCache().getPlanCache()
						.values();
				planCache.clear();
			}
		} catch (Throwable e) {
			log.warn(e.getMessage());
		}
	}
}
