/*
 * Stores lock records through Hibernate, with most operations running in a fresh session via
 * executeWithNewSession, separate from any session the caller holds. Queries, deletes and updates
 * use HQL on the Lock entity and follow one pattern. They build the query, drop the module
 * condition when module is blank, and bind positional parameters. They then run inside a local
 * transaction that is flushed, cleared and committed, or rolled back and logged on any exception.
 * Exceptions are not rethrown: reads then return null and writes change nothing. save instead
 * inserts into ctp_lock with plain JDBC on the session's connection and reports the outcome as a
 * boolean.
 */
package com.rentedex.ctp.common.lock.dao.impl;

import com.rentedex.ctp.common.dao.AbstractHibernateDao;
import com.rentedex.ctp.common.lock.dao.LockDAO;
import com.rentedex.ctp.common.po.lock.Lock;
import com.rentedex.ctp.util.JDBCAgent;
import com.rentedex.ctp.util.Strings;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.hibernate.jdbc.Work;
import org.springframework.orm.hibernate3.HibernateCallback;

public class LockDAOImpl extends AbstractHibernateDao<Lock> implements LockDAO {
    private static Log LOG = LogFactory.getLog(LockDAOImpl.class);
	
	/**
	 * Makes the shared template always open a new session, so template calls outside
	 * executeWithNewSession are not bound to an existing session either.
	 */
	public void initDao() throws Exception {		
		getHibernateTemplate().setAlwaysUseNewSession(true);
		LOG.info(LockDAOImpl.class.getSimpleName() + ".setAlwaysUseNewSession(true) hasInvoked!");
	}
	
	/**
	 * Has no effect on stored locks.
	 */
	public void clear() {
	}
	
	/**
	 * Removes every lock on the resource for this module, or for all modules when module is blank;
	 * action is not part of the condition, so locks for all actions go.
	 */
	public void delete(final  String module, final long resourceId) {
	    getHibernateTemplate().executeWithNewSession(
        new HibernateCallback() {
            public Object doInHibernate(Session session) throws HibernateException,SQLException {
            	String sql = "delete "+Lock.class.getName()+" as lck where lck.resourceId=? and lck.module =?";
            	if(Strings.isBlank(module)){
            		sql = "delete "+Lock.class.getName()+" as lck where lck.resourceId=? ";
            	}
    			Query query = session.createQuery(sql);
    			// Resource id is always parameter 0, so the module is bound at 1 only when the
    			// module clause is present in the query.
    			query.setParameter(0, resourceId);
    			if(Strings.isNotBlank(module)){
    				query.setParameter(1, module);
    			}
    			// The update runs in this transaction; on failure it is rolled back and the
    			// exception is logged through the inherited logger, not rethrown.
    			Transaction tx = session.beginTransaction();
    			try {
    				query.executeUpdate();
    				session.flush();
    				session.clear();
    				tx.commit();
    			} catch(Exception e){
    				logger.error(e.getMessage(), e);
    				tx.rollback();
    			}
            	return null;
            }

        });
	    
	}

    /**
     * Same as the two-argument delete but limited to one action; parameter positions shift when
     * module is blank, so resourceId binds at 0 and action at 1 instead of 2.
     */
    public void delete(final String module, final long resourceId, final int action) {
        getHibernateTemplate().executeWithNewSession(
        new HibernateCallback() {
            public Object doInHibernate(Session session) throws HibernateException,SQLException {
                String sql = "delete "+Lock.class.getName()+" as lck where lck.resourceId=? and lck.module =? and lck.action=?";
                if(Strings.isBlank(module)){
                    sql = "delete "+Lock.class.getName()+" as lck where lck.resourceId=? and lck.action=?";
                }
                Query query = session.createQuery(sql);
                if(Strings.isNotBlank(module)){
                    query.setParameter(0, resourceId);
                    query.setParameter(1, module);
                    query.setParameter(2, action);
                } else {
                    query.setParameter(0, resourceId);
                    query.setParameter(1, action);
                }
                Transaction tx = session.beginTransaction();
                try {
                    query.executeUpdate();
                    session.flush();
                    session.clear();
                    tx.commit();
                } catch(Exception e){
                    logger.error(e.getMessage(), e);
                    tx.rollback();
                }
                return null;
            }

        });
    }
	
	/**
	 * Deletes a single lock row by its primary key.
	 */
	public void delete(final long id) {
	    getHibernateTemplate().executeWithNewSession(
	        new HibernateCallback() {
	            public Object doInHibernate(Session session) throws HibernateException,SQLException {
	                Query query = session.createQuery("delete "+Lock.class.getName()+" as lck where lck.id=?");
	                query.setParameter(0, id);
	                Transaction tx = session.beginTransaction();
	                try {
	                    query.executeUpdate();
	                    session.flush();
	                    session.clear();
	                    tx.commit();
	                } catch(Exception e){
	                    logger.error(e.getMessage(), e);
	                    tx.rollback();
	                }
	                return null;
	            }
	
	        });
	}
	
	/**
	 * Returns all locks on the resource for the module, or across modules when module is blank;
	 * the result is null, not an empty list, if the query throws.
	 */
	public List getLocks(final String module, final long resourceId) {
	    return (List)getHibernateTemplate().executeWithNewSession(
	        new HibernateCallback() {
	            public Object doInHibernate(Session session) throws HibernateException,SQLException {
    	            String sql = "from "+Lock.class.getName()+" l where l.resourceId=? and l.module=?";
    				if(Strings.isBlank(module)){
    					sql = "from "+Lock.class.getName()+" l where l.resourceId=? ";
    				}
    				Query query = session.createQuery(sql);
    				query.setParameter(0, resourceId);
    				if(Strings.isNotBlank(module)){
    					query.setParameter(1, module);
    				}
    				Transaction tx = session.beginTransaction();
    				List list = null;
    				try {
    					list = query.list();
    					// Clearing the session detaches the loaded Lock objects, so callers get
    					// snapshots that are not tied to this short-lived session.
    					session.flush();
    					session.clear();
    					tx.commit();
    				} catch(Exception e){
    					logger.error(e.getMessage(), e);
    					tx.rollback();
    				}
    				return list;
	            }
	        });
	}
	
	/**
	 * Looks up one lock for the resource and action: if several rows match, only the first in
	 * query order is returned, and null covers both no match and a failed query.
	 */
	public Lock getLock(final String module, final long resourceId, final int action) {
	    return (Lock)getHibernateTemplate().executeWithNewSession(
	        new HibernateCallback() {
	            public Object doInHibernate(Session session) throws HibernateException,SQLException {
	            	String sql = "from "+Lock.class.getName()+" l where l.resourceId=? and l.module=? and l.action=?";
	    			if(Strings.isBlank(module)){
	    				sql = "from "+Lock.class.getName()+" l where l.resourceId=? and l.action=?";
	    			}
	    			Query query = session.createQuery(sql);
	    			
	    			if(Strings.isNotBlank(module)){
	        			query.setParameter(0, resourceId);
	        			query.setParameter(1, module);
	        			query.setParameter(2, action);
	    			}else{
	    				query.setParameter(0, resourceId);
	    				query.setParameter(1, action);
	    			}
	    			Transaction tx = session.beginTransaction();
	    			List list = null;
	    			try {
	    				list = query.list();
	    				session.flush();
	    				session.clear();
	    				tx.commit();
	    			} catch(Exception e){
	    				logger.error(e.getMessage(), e);
	    				tx.rollback();
	    			}
	    			if (list != null && list.size() > 0) {
	    				return (Lock)list.get(0);
	    			}				
	    			return null;
	            }
	        });
	}
	
	/**
	 * Inserts the lock row with JDBC on the new session's connection and returns false instead of
	 * throwing when any exception occurs during the insert.
	 */
	public boolean save(final Lock lock) {
	    // The AtomicBoolean works as a mutable holder that the nested anonymous callback can set,
	    // since captured locals must be final.
	    final AtomicBoolean lockSuccess = new AtomicBoolean(true);
	    getHibernateTemplate().executeWithNewSession(
        new HibernateCallback() {
            public Object doInHibernate(Session session) throws HibernateException,SQLException {
                session.doWork(new Work() {

                    public void execute(Connection connection) throws SQLException {
                        // Autocommit is turned off so that the explicit commit below controls the
                        // insert, and it is turned back on in finally only if it was on before,
                        // leaving the connection as it was found.
                        boolean autoCommit = connection.getAutoCommit();
                        if(autoCommit){
                            connection.setAutoCommit(false);
                        }
                        PreparedStatement stmt = null;
                        try {
                            String sql = "insert into ctp_lock (id,owner,module,resource_id,action,lock_timemillis,login_timemillis,expireation_timemillis,login_from,param0,param1) values(?,?,?,?,?,?,?,?,?,?,?)";
                            stmt = connection.prepareStatement(sql);

                            stmt.setLong(1, lock.getId());
                            stmt.setLong(2, lock.getOwner());
                            // A null module is stored as "default"; lookups and deletes with a
                            // blank module skip the module filter, so those rows still match them.
                            String module = lock.getModule() == null ? "default":lock.getModule();
                            stmt.setString(3, module);
                            stmt.setLong(4, lock.getResourceId());
                            stmt.setInt(5, lock.getAction());
                            stmt.setLong(6, lock.getLockTime());
                            stmt.setLong(7, lock.getLoginTime());
                            stmt.setLong(8, lock.getExpirationTime());
                            stmt.setString(9, lock.getFrom());
                            stmt.setString(10, lock.getParam0());
                            stmt.setString(11, lock.getParam1());
                            stmt.execute();
                            connection.commit();
                            
                        } catch (SQLException e) {
                            LOG.error(e.getLocalizedMessage());
                            lockSuccess.set(false);
                        } catch (Exception e) {
                            LOG.error(e.getLocalizedMessage());
                            lockSuccess.set(false);
                        } finally {
                            if (stmt != null) {
                                try {
                                    stmt.close();
                                } catch (SQLException e) {
                                    LOG.warn(e.getLocalizedMessage(), e);
                                }
                            }
                            if(autoCommit){
                                connection.setAutoCommit(true);
                            }
                        }
                    }});
	            return null;
            }
        });
	    return lockSuccess.get();
	    
	}
	
	/**
	 * Inserts the lock through a connection obtained from JDBCAgent, relying on that connection's
	 * own commit behaviour and storing a null module as given; SQL errors are only logged. This
	 * method is not declared in LockDAO.
	 */
	public void saveOld(final Lock lock) {
    	JDBCAgent agent = new JDBCAgent(true);
    	PreparedStatement stmt = null;
    	Connection connection = JDBCAgent.getConnection();
    	Connection conn = null;		
    	try {
			String sql = "insert into ctp_lock (id,owner,module,resource_id,action,lock_timemillis,login_timemillis,expireation_timemillis,login_from,param0,param1) values(?,?,?,?,?,?,?,?,?,?,?)";
			stmt = connection.prepareStatement(sql);
			
			conn = stmt.getConnection();
			stmt.setLong(1, lock.getId());
			stmt.setLong(2, lock.getOwner());
			stmt.setString(3, lock.getModule());
			stmt.setLong(4, lock.getResourceId());
			stmt.setInt(5,lock.getAction());
			stmt.setLong(6, lock.getLockTime());
			stmt.setLong(7, lock.getLoginTime());
			stmt.setLong(8, lock.getExpirationTime());
			stmt.setString(9,lock.getFrom());
			stmt.setString(10,lock.getParam0());
			stmt.setString(11,lock.getParam1());
			stmt.execute();

		} catch (SQLException e) {
			LOG.error(e.getLocalizedMessage(), e);
		}
		finally {
			if(stmt!= null){
				try {
					stmt.close();
				} catch (SQLException e) {
					LOG.warn(e.getLocalizedMessage(), e);
				}
			}
			agent.close();
			try{
				if(conn!=null){
					conn.close();
				}
				if(connection!=null){
					connection.close();
				}
			}catch(SQLException e){
				LOG.warn(e.getLocalizedMessage(), e);
			}		
		}  
	}
	
	/**
	 * Sets lockTime on the lock with this id; an id that matches no row updates nothing, and
	 * nothing is reported.
	 */
	public void updateLockTime(final Long id, final Long time){
		getHibernateTemplate().executeWithNewSession(
        new HibernateCallback() {
            public Object doInHibernate(Session session) throws HibernateException,SQLException {
            	String sql = "update "+Lock.class.getName()+" as lck set lck.lockTime=? where lck.id=?";
    			Query query = session.createQuery(sql);
    			query.setParameter(0, time);
    			query.setParameter(1, id);
    			Transaction tx = session.beginTransaction();
    			try {
    				query.executeUpdate();
    				session.flush();
    				session.clear();
    				tx.commit();
    			} catch(Exception e){
    			    logger.error(e.getMessage(), e);
    				tx.rollback();
    			}
            	
            	return null;
            }
        });	
	}
	
    /**
     * Sets expirationTime on the lock with this id, with the same transaction and error handling
     * as updateLockTime.
     */
    public void updateExpirationTime(final Long id, final Long time){
        getHibernateTemplate().executeWithNewSession(
        new HibernateCallback() {
            public Object doInHibernate(Session session) throws HibernateException,SQLException {
                String sql = "update "+Lock.class.getName()+" as lck set lck.expirationTime=? where lck.id=?";
                Query query = session.createQuery(sql);
                query.setParameter(0, time);
                query.setParameter(1, id);
                Transaction tx = session.beginTransaction();
                try {
                    query.executeUpdate();
                    session.flush();
                    session.clear();
                    tx.commit();
                } catch(Exception e){
                    logger.error(e.getMessage(), e);
                    tx.rollback();
                }
                return null;
            }
        }); 
    }    
	
	/**
	 * Loads every lock row; returns null rather than an empty list if the query throws.
	 */
	public List<Lock> getLocks(){
	    return (List)getHibernateTemplate().executeWithNewSession(
	        new HibernateCallback() {
	            public Object doInHibernate(Session session) throws HibernateException,SQLException {
	            	String sql = "from "+Lock.class.getName()+" l";
	    			Query query = session.createQuery(sql);
	    			
	    			Transaction tx = session.beginTransaction();
	    			List list = null;
	    			try {
	    				list = query.list();
	    				session.flush();
	    				session.clear();
	    				tx.commit();
	    			} catch(Exception e){
	    				logger.error(e.getMessage(), e);
	    				tx.rollback();
	    			}
	    			return list;
	            }
	        });
	}
}
