package com.rentedex.ctp.common.dao.support;

import java.util.Map;

import org.hibernate.Criteria;

/**
 * 把过滤条件加到 Criteria 上（BaseHibernateDao.findBy 调用）。
 */
public interface CriteriaSetup {
	void setup(Criteria criteria, Map filterMap);
}
