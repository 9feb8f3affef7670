package com.rentedex.ctp.common.dao.support.page;

import java.util.ArrayList;
import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.criterion.CriteriaSpecification;
import org.hibernate.criterion.Projections;

/**
 * 按 Criteria 取一页。mode 为 1（BaseHibernateDao.COUNT_MODE）时先用 count 投影求总数，
 * 其它为取出全部行求总数。
 */
public final class CriteriaPage {
	private static final int COUNT_MODE = 1;

	private CriteriaPage() {
	}

	public static Page getPageInstance(Criteria criteria, int pageNo, int pageSize, int mode) {
		if (mode == COUNT_MODE) {
			criteria.setProjection(Projections.rowCount());
			Object n = criteria.uniqueResult();
			int totalCount = n == null ? 0 : ((Number) n).intValue();
			criteria.setProjection(null);
			criteria.setResultTransformer(CriteriaSpecification.ROOT_ENTITY);
			int ps = pageSize == -1 ? totalCount : pageSize;
			if (totalCount < 1 || ps < 1) {
				return new Page(0, totalCount, ps, new ArrayList<Object>());
			}
			int start = Math.max(0, (pageNo - 1) * ps);
			List<?> list = criteria.setFirstResult(start).setMaxResults(ps).list();
			return new Page(start, totalCount, ps, list);
		}
		List<?> all = criteria.list();
		int ps = pageSize < 1 ? Math.max(1, all.size()) : pageSize;
		int start = Math.max(0, (pageNo - 1) * ps);
		List<?> page = start >= all.size() ? new ArrayList<Object>() : new ArrayList<Object>(all.subList(start, Math.min(all.size(), start + ps)));
		return new Page(start, all.size(), ps, page);
	}
}
