package com.rentedex.ctp.common.dao.support.page;

import java.util.ArrayList;
import java.util.List;

import org.hibernate.Query;
import org.hibernate.ScrollMode;
import org.hibernate.ScrollableResults;

/**
 * 按 HQL Query 取一页。mode 的取值见 BaseHibernateDao：2 为滚动到末行求总数，其它为取出全部行求总数。
 */
public final class HqlPage {
	private static final int SCROLL_MODE = 2;

	private HqlPage() {
	}

	/** 总数已知时取第 pageNo 页（从 1 开始） */
	public static Page getPageInstanceByCount(Query query, int pageNo, int pageSize, int totalCount) {
		if (totalCount < 1 || pageSize < 1) {
			return new Page(0, totalCount, pageSize, new ArrayList<Object>());
		}
		int start = Math.max(0, (pageNo - 1) * pageSize);
		List<?> list = query.setFirstResult(start).setMaxResults(pageSize).list();
		return new Page(start, totalCount, pageSize, list);
	}

	public static Page getPageInstance(Query query, int pageNo, int pageSize, int mode) {
		if (mode == SCROLL_MODE) {
			ScrollableResults sr = query.scroll(ScrollMode.SCROLL_SENSITIVE);
			int totalCount;
			try {
				totalCount = sr.last() ? sr.getRowNumber() + 1 : 0;
			} finally {
				sr.close();
			}
			return getPageInstanceByCount(query, pageNo, pageSize, totalCount);
		}
		List<?> all = query.list();
		int ps = pageSize < 1 ? Math.max(1, all.size()) : pageSize;
		int start = Math.max(0, (pageNo - 1) * ps);
		List<?> page = start >= all.size() ? new ArrayList<Object>() : new ArrayList<Object>(all.subList(start, Math.min(all.size(), start + ps)));
		return new Page(start, all.size(), ps, page);
	}
}
