/*
 * Hibernate-backed storage for CTPGuidMapper rows. Saves, updates and deletes pass straight to
 * BaseHibernateDao, while queries build a DetachedCriteria on the entity's localId, guid, type and
 * updateTime properties and run it through executeCriteria with -1 for both extra arguments.
 * Single-row lookups return the first result or null. The list lookups differ: getByLocalIds and
 * getByGuids hand back whatever executeCriteria returns, while the WithoutType variants turn an
 * empty result into null.
 */
package com.rentedex.ctp.common.idmapper.dao;

import com.rentedex.ctp.common.dao.BaseHibernateDao;
import com.rentedex.ctp.common.po.idmapper.CTPGuidMapper;

import java.util.List;

import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;

/**
 * Guid Mapper的DAO实现
 */
public class GuidMapperDaoImpl extends BaseHibernateDao<CTPGuidMapper> implements GuidMapperDao {

	/**
	 * 保存一个Guid Mapper信息
	 * @param pojo
	 */
	@Override
    public void savePojo(CTPGuidMapper pojo) {
		super.save(pojo);
	}
	
	/**
	 * 更新一个Guid Mapper信息
	 * @param pojo
	 */
	@Override
    public void updatePojo(CTPGuidMapper pojo) {
		super.update(pojo);
	}

	/**
	 * 删除一个Guid Mapper信息
	 * @param pojo
	 */
	@Override
    public void deletePojo(CTPGuidMapper pojo) {
		super.deleteObject(pojo);
	}

	/**
	 * 根据id得到Guid Mapper信息
	 * @param id
	 * @return
	 */
	@Override
    public CTPGuidMapper getById(long id) {
		return super.get(id);
	}

	/**
	 * 根据localid和type得到Guid Mapper信息
	 * @param id
	 * @param type
	 * @return
	 */
	@Override
    public CTPGuidMapper getByLocalId(long id, String type) {
		// No ordering is added, so when several rows share a local id and type, which one comes
		// first depends on the database.
		DetachedCriteria criteria = DetachedCriteria.forClass(entityClass);
		criteria.add(Restrictions.eq("localId",id)).add(Restrictions.eq("type", type));
		@SuppressWarnings("rawtypes")
        List l = super.executeCriteria(criteria,-1,-1);
		if(l == null || l.isEmpty()){
			return null;
		}else{
			return (CTPGuidMapper)l.get(0);
		}
	}

	/**
	 * 根据guid和type获取Guid Mapper信息
	 * @param guid
	 * @param type
	 * @return
	 */
	@Override
    public CTPGuidMapper getByGuid(String guid,String type) {
		DetachedCriteria criteria = DetachedCriteria.forClass(entityClass);
		// Ordering by updateTime descending makes the first element the most recently written row
		// for this guid and type.
		criteria.add(Restrictions.eq("guid",guid)).add(Restrictions.eq("type",type)).addOrder(Order.desc("updateTime"));
		@SuppressWarnings("rawtypes")
        List l = super.executeCriteria(criteria,-1,-1);
		if(l == null || l.isEmpty()){
			return null;
		}else{
			return (CTPGuidMapper)l.get(0);
		}
	}
	
	/**
	 * 当前映射是否已经存在
	 * @param id
	 * @param guid
	 * @param type
	 * @return
	 */
    @Override
    public CTPGuidMapper getByLocalGuid(long id, String guid, String type) {
    	DetachedCriteria criteria = DetachedCriteria.forClass(entityClass);
    	// All three properties must be equal, so this finds the exact pairing that DBGuidMapper's
    	// map, update and remove check for.
    	criteria.add(Restrictions.eq("localId",id)).add(Restrictions.eq("guid",guid)).add(Restrictions.eq("type",type));
    	@SuppressWarnings("rawtypes")
        List l = super.executeCriteria(criteria,-1,-1);
        if(l == null || l.isEmpty()){
        	return null;
        }else{
        	return (CTPGuidMapper)l.get(0);
        }
    }
    
	/**
	 * 查找所有符合type的映射对象
	 * @param type
	 * @return
	 */
	@Override
    public List<CTPGuidMapper> findByType(String type) {
		return super.findBy("type", type);
	}
	
	@Override
    public List<CTPGuidMapper> getByLocalIds(long id, String type) {
		DetachedCriteria criteria = DetachedCriteria.forClass(entityClass);
		criteria.add(Restrictions.eq("localId",id)).add(Restrictions.eq("type", type));
		@SuppressWarnings("unchecked")
        List<CTPGuidMapper> l = super.executeCriteria(criteria,-1,-1);
		// The list is returned as executeCriteria produced it, with no null-to-empty conversion.
		return l;
	}

	@Override
    public List<CTPGuidMapper> getByGuids(String guid, String type) {
		DetachedCriteria criteria = DetachedCriteria.forClass(entityClass);
		// Ascending order here is the reverse of getByGuid, so the oldest row comes first.
		criteria.add(Restrictions.eq("guid",guid)).add(Restrictions.eq("type",type)).addOrder(Order.asc("updateTime"));
		@SuppressWarnings("unchecked")
        List<CTPGuidMapper> l = super.executeCriteria(criteria,-1,-1);
		
		return l;
	}

	@Override
	public void saveAllGuidMapper(List<CTPGuidMapper> list) {
		super.savePatchAll(list);
	}

	@Override
	public List<CTPGuidMapper> getByLocalIdWithoutType(long localId) {
		DetachedCriteria criteria = DetachedCriteria.forClass(entityClass);
		criteria.add(Restrictions.eq("localId",localId));
		@SuppressWarnings("rawtypes")
        List<CTPGuidMapper> l = super.executeCriteria(criteria,-1,-1);
		// An empty result becomes null, which is why DBGuidMapper.removeByLocalIdAndGuid tests for
		// null before looping.
		if(l == null || l.isEmpty()){
			return null;
		}else{
			return l;
		}
	}

	@Override
	public List<CTPGuidMapper> getByGuidWithoutType(String guid) {
		DetachedCriteria criteria = DetachedCriteria.forClass(entityClass);
		criteria.add(Restrictions.eq("guid",guid));
		@SuppressWarnings("rawtypes")
        List<CTPGuidMapper> l = super.executeCriteria(criteria,-1,-1);
		if(l == null || l.isEmpty()){
			return null;
		}else{
			return l;
		}
	}
}
