/*
 * Gives subclasses Hibernate sessions bound to the DAO's SessionFactory through Spring's
 * SessionFactoryUtils, plus a way to hand them back. The no-argument getSession follows the
 * template's allowCreate flag. Sessions taken here should go back through releaseSession or
 * closeSessionIfNecessary.
 */
package com.rentedex.ctp.common.dao;

import org.hibernate.Session;
import org.springframework.dao.DataAccessResourceFailureException;
import org.springframework.orm.hibernate3.SessionFactoryUtils;

public abstract class AbstractHibernateDao<T> extends BaseDao<T> {
	
	 protected final Session getSession() throws DataAccessResourceFailureException, IllegalStateException {
		 return getSession(super.getHibernateTemplate().isAllowCreate());
	    }
	 
	 protected final Session getSession(boolean allowCreate) throws DataAccessResourceFailureException, IllegalStateException {
		 // With allowCreate false, only a session already bound to the current thread or
		 // transaction is returned, and IllegalStateException is thrown if there is none.
		 // Otherwise a session may be opened using the template's entity interceptor and JDBC
		 // exception translator.
		 return !allowCreate ? SessionFactoryUtils.getSession(getSessionFactory(), false) : 
		 	                   SessionFactoryUtils.getSession(getSessionFactory(), super.getHibernateTemplate().getEntityInterceptor(), super.getHibernateTemplate().getJdbcExceptionTranslator());		 
	    }
	 
	  /**
	   * Same as releaseSession; both names lead to one release path.
	   */
	  protected final void closeSessionIfNecessary(Session session) {
		  releaseSession(session);
	    }
	  
	  protected final void releaseSession(Session session) {
		    SessionFactoryUtils.releaseSession(session, getSessionFactory());
	  }
	
}
