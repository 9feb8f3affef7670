package org.springframework.orm.hibernate3.support;

import java.sql.Connection;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.springframework.orm.hibernate3.CTPHibernateTemplate;
import org.springframework.orm.hibernate3.HibernateTemplate;

/**
 * Convenient support class for DAOs built on Hibernate. Extends 
 * Spring's {@link org.springframework.orm.hibernate3.support.HibernateDaoSupport}
 * to provide {@link org.springframework.orm.hibernate3.CTPHibernateTemplate}
 *
 */
public class CTPHibernateDaoSupport extends HibernateDaoSupport {
	
	/**
     * get Connection
     * 
     * @return Connection
	 * @see org.hibernate.Session#connection()
	 */
	public final Connection currentConnection() {
		return currentSession().connection();
	}
	
	/**
     * get Session
     * @return Session
     * @see org.springframework.orm.hibernate3.support.HibernateDaoSupport#getSession()
	 */
	public final Session currentSession() {
		return super.getSession();
	}
	
	/**
     * get Session
     * @param allowCreate
     * @return Session
     * @see org.springframework.orm.hibernate3.support.HibernateDaoSupport#getSession(boolean)
	 */
	public final Session currentSession(boolean allowCreate) {
		return super.getSession(allowCreate);
	}
	
	/**
     * get HibernateTemplate
     * @return CTPHibernateTemplate
     * @see org.springframework.orm.hibernate3.support.HibernateDaoSupport#getHibernateTemplate()
     * @see org.springframework.orm.hibernate3.support.HibernateDaoSupport#setHibernateTemplate(HibernateTemplate)
	 */
	public final CTPHibernateTemplate getHibernateTpl() {
		// Each call builds a new template and replaces the one held by the base class, so settings
		// made on an earlier returned template are not kept. A subclass overriding
		// createHibernateTemplate must still return a CTPHibernateTemplate, or the cast below
		// throws ClassCastException.
		HibernateTemplate hibernateTemplate = createHibernateTemplate(getSessionFactory());
		setHibernateTemplate(hibernateTemplate);
		return (CTPHibernateTemplate)hibernateTemplate;
	}
	
	/**
     * create HibernateTemplate
     * @param sessionFactory
     * @return HibernateTemplate
	 */
	protected HibernateTemplate createHibernateTemplate(SessionFactory sessionFactory) {
		return new CTPHibernateTemplate(sessionFactory);
	}

}
