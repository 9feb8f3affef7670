/*
 * Hibernate data access for Lock rows, matched by module, resource id, action or lock id. Each
 * method runs its HQL inside a HibernateTemplate callback, binds positional parameters, then
 * flushes and clears the session so that no Lock stays attached to it afterward. A blank module
 * drops the module condition from reads and deletes, so they then match locks of every module for
 * that resource id. Reads hand back detached Lock objects, and writes return nothing.
 */
package com.rentedex.ctp.common.lock.dao.impl;

import com.rentedex.ctp.common.dao.AbstractHibernateDao;
import com.rentedex.ctp.common.lock.dao.LockDAO;
import com.rentedex.ctp.common.po.lock.Lock;
import com.rentedex.ctp.util.Strings;

import java.sql.SQLException;
import java.util.List;

import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.hibernate.Session;
import org.springframework.orm.hibernate3.HibernateCallback;

public class LockDAOImpl extends AbstractHibernateDao<Lock> implements LockDAO {

	public void clear() {

	}

	/**
	 * Removes every lock on the resource whatever its owner or action; with a blank module, locks
	 * on that resource id in all modules are removed.
	 */
	public void delete(final String module, final long resourceId) {
		this.getHibernateTemplate().execute(new HibernateCallback() {

			public Object doInHibernate(Session session) throws HibernateException, SQLException {
				String hql = new StringBuilder("delete ").append(Lock.class.getName())
						.append(" as lck where lck.resourceId=? and lck.module =?").toString();
				// Switches to a statement without the module condition, which leaves only the
				// resourceId placeholder.
				if (Strings.isBlank(module)) {
					hql = new StringBuilder("delete ").append(Lock.class.getName())
							.append(" as lck where lck.resourceId=? ").toString();
				}
				Query query = session.createQuery(hql);
				query.setParameter(0, resourceId);
				// Index 1 is bound only when the module condition is present, because the shorter
				// statement has a single placeholder.
				if (Strings.isNotBlank(module)) {
					query.setParameter(1, module);
				}
				query.executeUpdate();
				// A bulk HQL delete bypasses the session cache, so flushing and clearing keeps
				// stale Lock entities from surviving in this session.
				session.flush();
				session.clear();
				return null;
			}
		});
	}

	/**
	 * Removes only the locks for the given action, so locks for other actions on the same resource
	 * stay in place.
	 */
	public void delete(final String module, final long resourceId, final int action) {
		this.getHibernateTemplate().execute(new HibernateCallback() {

			public Object doInHibernate(Session session) throws HibernateException, SQLException {
				String hql = new StringBuilder("delete ").append(Lock.class.getName())
						.append(" as lck where lck.resourceId=? and lck.module =? and lck.action=?")
						.toString();
				if (Strings.isBlank(module)) {
					hql = new StringBuilder("delete ").append(Lock.class.getName())
							.append(" as lck where lck.resourceId=? and lck.action=?").toString();
				}
				Query query = session.createQuery(hql);
				// Indexes follow the placeholder order: with a module, 0 is resourceId, 1 is
				// module and 2 is action; without one, action moves to index 1.
				if (Strings.isNotBlank(module)) {
					query.setParameter(0, resourceId);
					query.setParameter(1, module);
					query.setParameter(2, action);
				} else {
					query.setParameter(0, resourceId);
					query.setParameter(1, action);
				}

				query.executeUpdate();
				session.flush();
				session.clear();
				return null;
			}
		});
	}

	/**
	 * 解锁 删除指定id锁
	 */
	public void delete(final long id) {
		this.getHibernateTemplate().execute(new HibernateCallback() {

			public Object doInHibernate(Session session) throws HibernateException, SQLException {
				String hql = new StringBuilder("delete ").append(Lock.class.getName())
						.append(" as lck where lck.id=?").toString();
				Query query = session.createQuery(hql);
				query.setParameter(0, id);
				query.executeUpdate();
				session.flush();
				session.clear();
				return null;
			}
		});
	}

	/**
	 * Returns every lock on the resource as a raw list, which may be empty;
	 * DatabaseLockManagerImpl turns an empty result into null.
	 */
	public List getLocks(final String module, final long resourceId) {
		return (List) this.getHibernateTemplate().execute(new HibernateCallback() {

			public Object doInHibernate(Session session) throws HibernateException, SQLException {
				String hql = new StringBuilder("from ").append(Lock.class.getName())
						.append(" l where l.resourceId=? and l.module=?").toString();
				if (Strings.isBlank(module)) {
					hql = new StringBuilder("from ").append(Lock.class.getName())
							.append(" l where l.resourceId=? ").toString();
				}
				Query query = session.createQuery(hql);
				query.setParameter(0, resourceId);
				if (Strings.isNotBlank(module)) {
					query.setParameter(1, module);
				}
				// The list is read before clear, so its elements come back detached and later
				// changes to them are not written automatically.
				List list = query.list();
				session.flush();
				session.clear();
				return list;
			}
		});
	}

	/**
	 * When several rows match, only the first in the query's result order is returned; no match
	 * gives null.
	 */
	public Lock getLock(final String module, final long resourceId, final int action) {
		return (Lock) this.getHibernateTemplate().execute(new HibernateCallback() {

			public Object doInHibernate(Session session) throws HibernateException, SQLException {
				String hql = new StringBuilder("from ").append(Lock.class.getName())
						.append(" l where l.resourceId=? and l.module=? and l.action=?").toString();
				if (Strings.isBlank(module)) {
					hql = new StringBuilder("from ").append(Lock.class.getName())
							.append(" l where l.resourceId=? and l.action=?").toString();
				}
				Query query = session.createQuery(hql);
				if (Strings.isNotBlank(module)) {
					query.setParameter(0, resourceId);
					query.setParameter(1, module);
					query.setParameter(2, action);
				} else {
					query.setParameter(0, resourceId);
					query.setParameter(1, action);
				}

				List list = query.list();
				session.flush();
				session.clear();
				if (list != null && list.size() > 0) {
					Lock lck = (Lock) list.get(0);
					return lck;
				}
				return null;

			}
		});
	}

	public void save(final Lock lock) {
		this.getHibernateTemplate().execute(new HibernateCallback() {

			public Object doInHibernate(Session session) throws HibernateException, SQLException {
				// The manager has already filled in the Lock, including its id; flushing at once
				// sends the insert before the callback returns.
				session.save(lock);
				session.flush();
				session.clear();
				return null;
			}
		});
	}

	/**
	 * A bulk update of lockTime by id, used to refresh a lock's timestamp without loading it; an
	 * unknown id updates no row.
	 */
	public void updateLockTime(final Long id, final Long time) {
		this.getHibernateTemplate().execute(new HibernateCallback() {

			public Object doInHibernate(Session session) throws HibernateException, SQLException {
				String hql = new StringBuilder("update ").append(Lock.class.getName())
						.append(" as lck set lck.lockTime=? where lck.id=?").toString();
				Query query = session.createQuery(hql);
				query.setParameter(0, time);
				query.setParameter(1, id);
				query.executeUpdate();
				session.flush();
				session.clear();
				return null;
			}
		});

	}

}
