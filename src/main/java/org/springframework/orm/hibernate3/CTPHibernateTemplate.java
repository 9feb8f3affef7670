package org.springframework.orm.hibernate3;

import org.hibernate.SessionFactory;

/**
 * 平台的 HibernateTemplate：由 CTPHibernateDaoSupport / BaseDao 按会话工厂创建。
 */
public class CTPHibernateTemplate extends HibernateTemplate {

	public CTPHibernateTemplate(SessionFactory sessionFactory) {
		super(sessionFactory);
	}
}
