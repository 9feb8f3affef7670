/*
 * Implements EnumItemDAO with HQL over CtpEnumItem passed to DBAgent. Deletes by a single id use
 * positional ? parameters; the other queries use named ones. Items link to their enum through
 * refEnumid and sit in a hierarchy described by rootId, parentId and levelNum, and the readers
 * filter or sort on these fields. The class keeps no state.
 */
package com.rentedex.ctp.common.ctpenumnew.dao;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.po.ctpenumnew.CtpEnumItem;
import com.rentedex.ctp.util.DBAgent;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EnumItemDAOImpl implements EnumItemDAO {

	@Override
	public List<CtpEnumItem> findAll() throws BusinessException {
		// Loads only items tied to an enum; rows with a null refEnumid are left out.
		String hql = "from CtpEnumItem f where f.refEnumid is not null";
		return DBAgent.find(hql);
	}

	@Override
	public List<CtpEnumItem> findChildByRoot(List<Long> rootIds) throws BusinessException {
		// A null or empty list returns null instead of an empty list, so callers must check for
		// null. This path also never builds an empty in-list.
		if (rootIds != null && !rootIds.isEmpty()) {
			String hql = "from CtpEnumItem f where f.rootId in (:ids) ";
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("ids", rootIds);
			return DBAgent.find(hql, map);
		}
		return null;
	}

	@Override
	public List<CtpEnumItem> findChildByParentIds(List<Long> parentids) throws BusinessException {
		// Follows the same null-for-empty rule as findChildByRoot.
		if (parentids != null && !parentids.isEmpty()) {
			String hql = "from CtpEnumItem f where f.parentId in (:ids) ";
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("ids", parentids);
			return DBAgent.find(hql, map);
		}
		return null;
	}

	@Override
	public List<CtpEnumItem> findChildByParentId(Long parentid) throws BusinessException {
		String hql = "from CtpEnumItem f where f.parentId = :parentId";
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("parentId", parentid);
		return DBAgent.find(hql, map);
	}

	@Override
	public void updateRefValue(Long id) throws BusinessException {
		String hql = "update CtpEnumItem f set f.ifuse = 'Y' where f.id = :id";
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("id",id);
		DBAgent.bulkUpdate(hql, map);
	}

	@Override
	public void updateRefValue(Collection<Long> ids) throws BusinessException {
		String hql = "update CtpEnumItem f set f.ifuse = 'Y' where f.id in (:id)";
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("id",ids);
		DBAgent.bulkUpdate(hql, map);
	}

	@Override
	public void updateRefValue(Long id , String ifuse) throws BusinessException {
		// Writes the caller's ifuse value, whereas the other two overloads always write 'Y'.
		String hql = "update CtpEnumItem f set f.ifuse = :ifuse where f.id = :id";
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("id",id);
		map.put("ifuse",ifuse);
		DBAgent.bulkUpdate(hql, map);
	}

	@Override
	public void deleteByEnumId(Long enumId) throws BusinessException {
		// Deletes all items of one enum by refEnumid, the same link that findByEnumId reads.
		String hql = "delete from CtpEnumItem f where f.refEnumid = ? ";
		DBAgent.bulkUpdate(hql, enumId);
	}

	@Override
	public CtpEnumItem findById(Long id) throws BusinessException {
		return DBAgent.get(CtpEnumItem.class, id);
	}

	@Override
	public List<CtpEnumItem> findByEnumId(Long enumId) throws BusinessException {
		String hql="from CtpEnumItem f where f.refEnumid=:enumId  order by f.sortnumber";
		Map<String, Long> map = new HashMap<String, Long>();
		map.put("enumId", enumId);
		return DBAgent.find(hql, map);
	}


	@Override
	public List<CtpEnumItem> findAllBySort() throws BusinessException {
		// Sorting by refEnumid first keeps each enum's items together, and each group is then in
		// sortnumber order.
		String hql = "from CtpEnumItem f order by f.refEnumid, f.sortnumber ";
		return DBAgent.find(hql);
	}


	@Override
	public void saveOrUpdate(CtpEnumItem CtpEnumItem) throws BusinessException {
		DBAgent.saveOrUpdate(CtpEnumItem);
	}

	@Override
	public void delete(long id) throws BusinessException {
		String hql = "delete from CtpEnumItem f where f.id = ? ";
		DBAgent.bulkUpdate(hql, id);
	}

	@Override
	public List<Object> findAllMaxDepth() throws BusinessException {
		// Groups by refEnumid, so each row pairs an enum id with the deepest levelNum among its
		// items.
		String hql="select f.refEnumid , max(f.levelNum) as levelNum from CtpEnumItem f group  by f.refEnumid ";
		return DBAgent.find(hql);
	}

	/**
	 * @param name
	 *            名称
	 * @param enumId
	 *            枚举
	 * @param parentId
	 *            父级
	 * @param itemValue
	 *            关联属性
	 * @param accountId
	 *            单位
	 * @return
	 * @throws BusinessException
	 */
	@Override
	public List<CtpEnumItem> findEnumItemByName(String name, Long enumId, Long parentId, String itemValue, Long accountId)
			throws BusinessException {
		StringBuilder sql = new StringBuilder();
		// Every argument is an optional filter. name is checked only for null, so an empty name
		// still filters on showvalue = '', while an empty itemValue is skipped. accountId 0 is
		// bound as 0, unlike EnumDAOImpl. Example: ("A", 5L, null, "", null) matches only
		// showvalue A and refEnumid 5.
		sql.append("from CtpEnumItem f where 1=1 ");
		Map<String, Object> map = new HashMap<String, Object>();
		if (null != name) {
			sql.append(" and f.showvalue =:showvalue");
			map.put("showvalue", name);
		}
		if (null != enumId) {
			sql.append(" and f.refEnumid =:refEnumid");
			map.put("refEnumid", enumId);
		}
		if (null != parentId) {
			sql.append(" and f.parentId =:parentId");
			map.put("parentId", parentId);
		}
		if (null != itemValue && !"".equals(itemValue)) {
			sql.append(" and f.enumvalue =:enumvalue");
			map.put("enumvalue", itemValue);
		}
		if (null != accountId) {
			sql.append(" and f.orgAccountId =:orgAccountId");
			map.put("orgAccountId", accountId);
		}
		return DBAgent.find(sql.toString(), map);
	}

}
