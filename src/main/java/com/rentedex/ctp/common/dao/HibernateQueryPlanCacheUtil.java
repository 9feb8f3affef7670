/*
 * Clears Hibernate's HQL query plan cache for every session factory registered in the JVM.
 * getAllSessionFactories reads the static registry SessionFactoryObjectFactory.INSTANCES through
 * reflection, and getPlanCache reads the map that backs each factory's QueryPlanCache. All field
 * access goes through readField, which turns any reflection failure into an IllegalStateException.
 */
package com.rentedex.ctp.common.dao;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.engine.SessionFactoryImplementor;
import org.hibernate.engine.query.QueryPlanCache;
import org.hibernate.impl.SessionFactoryObjectFactory;

public class HibernateQueryPlanCacheUtil {
	private static final Log log = LogFactory
			.getLog(HibernateQueryPlanCacheUtil.class);

	public static void clearInitQueryPlanCache() {
		try {
			Collection<Object> factories = getAllSessionFactories();
			for (Object factory : factories) {
				// Only SessionFactoryImplementor exposes getQueryPlanCache, so any other
				// registered object is skipped.
				if (!(factory instanceof SessionFactoryImplementor)) {
					continue;
				}
				SessionFactoryImplementor sf = (SessionFactoryImplementor) factory;
				Collection planCache = getPlanCache(sf)
						.values();
				// Clearing the values view removes every mapping from the underlying map.
				planCache.clear();
			}
		} catch (Throwable e) {
			// Any failure, including an IllegalStateException from readField, is only logged as a
			// warning, and the caller carries on.
			log.warn(e.getMessage());
		}
	}

	/** Every session factory Hibernate registered (Hibernate 3.3 has no public getAll()). */
	@SuppressWarnings("unchecked")
	public static Collection<Object> getAllSessionFactories() {
		// A null target reads the static field.
		return ((Map<Object, Object>) readField(SessionFactoryObjectFactory.class, null, "INSTANCES")).values();
	}

	/** The query plans held by the factory's plan cache (Hibernate 3.3 has no public getPlanCache()). */
	@SuppressWarnings("unchecked")
	public static Map<Object, Object> getPlanCache(SessionFactoryImplementor sf) {
		Object cache = readField(QueryPlanCache.class, sf.getQueryPlanCache(), "planCache");
		return (Map<Object, Object>) readField(cache.getClass(), cache, "softReferenceCache");
	}

	/** The entries of the factory's native SQL parameter metadata cache. */
	public static Iterator<?> getSqlParamMetadataCache(SessionFactoryImplementor sf) {
		Object cache = readField(QueryPlanCache.class, sf.getQueryPlanCache(), "sqlParamMetadataCache");
		return ((Map<?, ?>) readField(cache.getClass(), cache, "cache")).entrySet().iterator();
	}

	/**
	 * getDeclaredField finds only fields declared directly on c, not inherited ones. This is why
	 * the nested caches are read through their runtime class.
	 */
	private static Object readField(Class<?> c, Object target, String name) {
		try {
			Field f = c.getDeclaredField(name);
			f.setAccessible(true);
			return f.get(target);
		} catch (Exception e) {
			throw new IllegalStateException("cannot read " + c.getName() + "." + name, e);
		}
	}
}
