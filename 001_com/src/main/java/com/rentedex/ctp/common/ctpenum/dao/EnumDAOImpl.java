/*
 * Provides Hibernate data access for CtpEnum rows, with most writes delegated unchanged to
 * BaseHibernateDao.
 */
package com.rentedex.ctp.common.ctpenum.dao;

import com.rentedex.ctp.common.dao.BaseHibernateDao;
import com.rentedex.ctp.common.po.ctpenum.CtpEnum;

import java.util.List;

public class EnumDAOImpl extends BaseHibernateDao<CtpEnum> implements EnumDAO {

	@Override
	public List<CtpEnum> findAll() {
		
		String hsql = "from CtpEnum order by sort";
		return super.findVarargs(hsql);
	}

	@Override
	public void save(CtpEnum o) {		
				super.save(o);
	}

	@Override
	public CtpEnum getById(Long id) {
		// Returns the first match, or null when no row has the id.
		String hsql = "from CtpEnum fov where fov.id= ? ";		
		List<CtpEnum> list = super.findVarargs(hsql, id);
		if(null!=list&&list.size()>0){
			return list.get(0);
		}
		
		return null;
	}

	@Override
	public void refList(Long id) {
		// Sets ifuse to 'Y' through a bulk HQL update, which writes to the database without
		// loading the entity.
		String hsql = "update CtpEnum fov set ifuse = 'Y' where fov.id = ? ";		
		super.bulkUpdate(hsql, null, id);	
	}

	@Override
	public void update(CtpEnum o) {
		super.update(o);
	}

	@Override
	public void delete(Long metadataId) {
		super.delete(metadataId);
	}

}
