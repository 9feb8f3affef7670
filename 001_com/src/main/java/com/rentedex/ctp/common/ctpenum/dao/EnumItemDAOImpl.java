/*
 * Provides Hibernate data access for CtpEnumItem rows, which are grouped by metadataId and linked
 * through parentId and rootId. Every lookup is a plain HQL query. The child and root finders
 * return null instead of an empty list, so callers must check for null.
 */
package com.rentedex.ctp.common.ctpenum.dao;

import com.rentedex.ctp.common.ctpenum.Constants;
import com.rentedex.ctp.common.dao.BaseHibernateDao;
import com.rentedex.ctp.common.po.ctpenum.CtpEnumItem;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EnumItemDAOImpl extends BaseHibernateDao<CtpEnumItem> implements EnumItemDAO {
	/**
	 * 查询refId对应的所有CtpEnumItem
	 * 排序：sort asc
	 */
	private static final String HQL_FINDBY_REFENUMID = "from CtpEnumItem fov where fov.metadataId=?  order by fov.sort";
	
	@Override
	public List<CtpEnumItem> findAll() {
		return findAllBySort();
	}
	@Override
	public List<CtpEnumItem> findAllBySort() {
		// Orders by metadataId first, so the items of one enum come back together and sorted
		// within it.
		String hql = "from CtpEnumItem it order by it.metadataId, sort ";
		return super.findVarargs(hql);
	}

	@Override
	public List findAllMaxDepth() {
		// Each row is an Object array holding a metadataId and that group's highest levelNum,
		// hence the raw List return type.
		String hql = "select it.metadataId , max(levelNum) as levelNum from CtpEnumItem it group  by it.metadataId ";
		return super.findVarargs(hql);
	}
	/**
	 * 根据refEnumid查询枚举项
	 */
	@Override
	public List<CtpEnumItem> findByRefId(Long refId) {
		return super.findVarargs(HQL_FINDBY_REFENUMID, refId);
	}	
	
	@Override
	public CtpEnumItem getById(Long id) {
		// Returns the first match, or null when no row has the id.
		String hsql = "from CtpEnumItem fov where fov.id= ? ";		
		List<CtpEnumItem> list = super.findVarargs(hsql, id);
		if(null!=list&&list.size()>0){
			return list.get(0);
		}
		
		return null;
	}

	@Override
	public void deleteByListId(Long formListId) {
		// Removes every item with the given metadataId in a single bulk delete. The id is wrapped
		// in an Object array to fill the one placeholder.
		String hsql = "delete from CtpEnumItem fov where fov.metadataId = ? ";	
		Object[] values = new Object[] {formListId};
		super.bulkUpdate(hsql, null, values);		
	}
	
	@Override
	public void refValue(Long valueId) {
		// Marks one item as referenced: ifuse becomes 'Y' and isRef becomes
		// METADATATIEM_ISREF_YES, which is 0.
		String hsql = "update CtpEnumItem set ifuse = 'Y', isRef = ? where id = ? ";		
		super.bulkUpdate(hsql, null, Constants.METADATATIEM_ISREF_YES, valueId);		
	}
	@Override
	public List<CtpEnumItem> findChildByParentid(Long parentid) {
		if(parentid==null){
			return null;
		}
		String hql="from CtpEnumItem formEnumvalue where formEnumvalue.parentId = ?";
		List<CtpEnumItem> list = super.findVarargs(hql, parentid);
		if(list!=null && !list.isEmpty()){
			return list;
		}else{
			return null;
		}
	}
	@Override
	public List<CtpEnumItem> findChildByParentid(List<Long> parentids) {
		// A null or empty list returns null before any query is built.
		if(parentids==null||parentids.isEmpty()){
			return null;
		}
		// The whole id list is bound to the named parameter ids to fill the in clause.
		String hql="from CtpEnumItem formEnumvalue where formEnumvalue.parentId in (:ids) ";
		Map<String, Object> namedParameterMap = new HashMap<String, Object>();
		namedParameterMap.put("ids", parentids);
		List<CtpEnumItem> list=super.find(hql, -1, -1, namedParameterMap);
		if(list!=null && !list.isEmpty()){
			return list;
		}else{
			return null;
		}
	}
	@Override
	public List<CtpEnumItem> findChildByRoot(List<Long> rootIds) {
		if(rootIds==null||rootIds.isEmpty()){
			return null;
		}
		// Uses the same pattern as the list-based parent lookup, but matches on rootId.
		String hql="from CtpEnumItem formEnumvalue where formEnumvalue.rootId in (:ids) ";
		Map<String, Object> namedParameterMap = new HashMap<String, Object>();
		namedParameterMap.put("ids", rootIds);
		List<CtpEnumItem> list=super.find(hql, -1, -1, namedParameterMap);
		if(list!=null && !list.isEmpty()){
			return list;
		}else{
			return null;
		}
	}

	@Override
	public void save(CtpEnumItem o) {
		super.save(o);		
	}

	@Override
	public void update(CtpEnumItem o) {	
		super.update(o);
	}

}
