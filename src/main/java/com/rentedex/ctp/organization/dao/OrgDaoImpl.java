package com.rentedex.ctp.organization.dao;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.organization.OrgConstants;
import com.rentedex.ctp.organization.po.OrgRelationship;
import com.rentedex.ctp.organization.po.OrgRole;
import com.rentedex.ctp.organization.po.OrgVisitor;
import com.rentedex.ctp.util.FlipInfo;

import java.sql.SQLException;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import org.hibernate.Criteria;
import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;
import org.springframework.beans.BeanUtils;
import org.springframework.orm.hibernate3.HibernateCallback;
import org.springframework.orm.hibernate3.support.HibernateDaoSupport;

/**
 * OrgDao on Hibernate 3 (the mappings are the *.hbm.xml files of com.rentedex.ctp.organization.po).
 */
public class OrgDaoImpl extends HibernateDaoSupport implements OrgDao {

	public <T> T get(Class<T> clazz, Long id) {
		return id == null ? null : getHibernateTemplate().get(clazz, id);
	}

	@SuppressWarnings("unchecked")
	public <T> List<T> find(final Class<T> clazz, final Object... propertyValues) {
		return getHibernateTemplate().execute(new HibernateCallback<List<T>>() {
			public List<T> doInHibernate(Session session) throws HibernateException, SQLException {
				Criteria c = session.createCriteria(clazz);
				for (int i = 0; i + 1 < propertyValues.length; i += 2) {
					String property = (String) propertyValues[i];
					Object value = propertyValues[i + 1];
					c.add(value == null ? Restrictions.isNull(property) : Restrictions.eq(property, value));
				}
				if (BeanUtils.getPropertyDescriptor(clazz, "sortId") != null) {
					c.addOrder(Order.asc("sortId"));
				}
				c.addOrder(Order.asc("id"));
				return c.list();
			}
		});
	}

	public void save(Object po) {
		getHibernateTemplate().save(po);
	}

	public void update(Object po) {
		getHibernateTemplate().merge(po);
	}

	public void delete(Object po) {
		getHibernateTemplate().delete(getHibernateTemplate().merge(po));
	}

	@SuppressWarnings("unchecked")
	public List<OrgRelationship> getOrgRelationshipPOs(final String type, final Long sourceId, final Long accountId,
			final EnumMap<OrgConstants.RelationshipObjectiveName, Object> objectiveIds) {
		return getHibernateTemplate().execute(new HibernateCallback<List<OrgRelationship>>() {
			public List<OrgRelationship> doInHibernate(Session session) throws HibernateException, SQLException {
				Criteria c = session.createCriteria(OrgRelationship.class).add(Restrictions.eq("key", type));
				if (sourceId != null) {
					c.add(Restrictions.eq("sourceId", sourceId));
				}
				if (accountId != null) {
					c.add(Restrictions.eq("orgAccountId", accountId));
				}
				if (objectiveIds != null) {
					for (Map.Entry<OrgConstants.RelationshipObjectiveName, Object> e : objectiveIds.entrySet()) {
						if (e.getValue() != null) {
							c.add(Restrictions.eq(e.getKey().name(), e.getValue()));
						}
					}
				}
				return c.addOrder(Order.asc("sortId")).addOrder(Order.asc("id")).list();
			}
		});
	}

	public void deleteOrgRelationshipPO(String type, Long sourceId, Long accountId,
			EnumMap<OrgConstants.RelationshipObjectiveName, Object> objectiveIds) throws BusinessException {
		deleteOrgRelationshipPOs(getOrgRelationshipPOs(type, sourceId, accountId, objectiveIds));
	}

	public void deleteOrgRelationshipPOs(List<OrgRelationship> list) throws BusinessException {
		for (OrgRelationship r : list) {
			delete(r);
		}
	}

	public void insertOrgRelationship(List<OrgRelationship> list) throws BusinessException {
		for (OrgRelationship r : list) {
			save(r);
		}
	}

	public void insertOrgRole(List<OrgRole> list) throws BusinessException {
		for (OrgRole r : list) {
			r.setIdIfNew();
			save(r);
		}
	}

	/** Visitors whose properties equal the given parameters (e.g. mobile, orgAccountId); state -1 means any state. */
	public List<OrgVisitor> getOrgVisitor(FlipInfo flipInfo, Map<String, Object> params) throws BusinessException {
		Object[] pairs = new Object[params == null ? 0 : params.size() * 2];
		int i = 0;
		if (params != null) {
			for (Map.Entry<String, Object> e : params.entrySet()) {
				if ("state".equals(e.getKey()) && Integer.valueOf(-1).equals(e.getValue())) {
					continue;
				}
				pairs[i++] = e.getKey();
				pairs[i++] = e.getValue();
			}
		}
		return find(OrgVisitor.class, java.util.Arrays.copyOf(pairs, i));
	}
}
