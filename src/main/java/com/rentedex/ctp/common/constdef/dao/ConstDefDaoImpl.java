/*
 * Implements the ConstDef DAO by passing each call to the Hibernate base DAO, with paging done by
 * its paged query.
 */
package com.rentedex.ctp.common.constdef.dao;

import com.rentedex.ctp.common.dao.BaseHibernateDao;
import com.rentedex.ctp.common.dao.support.page.Page;
import com.rentedex.ctp.common.po.constdef.ConstDef;
import com.rentedex.ctp.util.UUIDLong;

import java.util.List;

public class ConstDefDaoImpl extends BaseHibernateDao<ConstDef> implements ConstDefDao {

	@Override
	public List<ConstDef> getAll() {
		return super.getAll();
	}

	@Override
	public Page listPage(String hql, int pageNo, int pageSize) {
		return super.pagedQuery(hql, pageNo, pageSize);
	}

	@Override
	public List<ConstDef> findByExample(ConstDef instance) {
		return super.findByExample(instance);
	}

	@Override
	public ConstDef findById(Long id) {
		return super.get(id);
	}

	@Override
	public void update(ConstDef instance) {
		super.update(instance);
	}

	@Override
	public void add(ConstDef transientInstance) {
		// A new record always gets a fresh id from UUIDLong.absLongUUID() before saving, so any id
		// already set on the instance is replaced.
		transientInstance.setId( UUIDLong.absLongUUID() );
		super.save(transientInstance);
	}

	@Override
	public void delete(ConstDef persistentInstance) {
		super.delete(persistentInstance);
	}



}
