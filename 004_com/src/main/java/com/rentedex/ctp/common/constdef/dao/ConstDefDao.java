/*
 * Declares the data access contract for ConstDef records: full listing, paged HQL queries, lookup
 * by example or id, and add, update and delete on top of the shared Hibernate base DAO.
 */
package com.rentedex.ctp.common.constdef.dao;

import com.rentedex.ctp.common.dao.CTPBaseHibernateDao;
import com.rentedex.ctp.common.dao.support.page.Page;
import com.rentedex.ctp.common.po.constdef.ConstDef;

import java.util.List;

public interface ConstDefDao extends CTPBaseHibernateDao<ConstDef> {
	
	List<ConstDef> getAll();
	
	Page listPage(String hql, int pageNo, int pageSize);
	
	List<ConstDef> findByExample(ConstDef instance);
	
	ConstDef findById(Long id);
	
	void add(ConstDef transientInstance);
	
	void update(ConstDef instance);
	
	void delete(ConstDef persistentInstance);
	
	
	
	
}
