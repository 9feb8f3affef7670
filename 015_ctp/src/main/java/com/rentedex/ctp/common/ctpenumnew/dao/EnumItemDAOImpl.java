/*
 * Reads and writes CtpEnumItem rows through DBAgent. Items form trees under an enum: refEnumid
 * links an item to its enum, parentId to its parent item and rootId to its root, and levelNum
 * holds its depth. The finders query by each of these links. Updates and deletes run as bulk HQL
 * statements with positional or named parameters.
 */
package com.rentedex.ctp.common.ctpenumnew.dao;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.po.ctpenumnew.CtpEnumItem;
import com.rentedex.ctp.util.DBAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>
 * Title: 元数据基础维护管理
 * </p>
 * <p>
 * Description: 元数据数据库相关操作
 * </p>
 */

public class EnumItemDAOImpl implements EnumItemDAO {

	/**
	 * 查询所有元数据(ITEM)类型
	 * 
	 * @return
	 */
	@Override
	public List<CtpEnumItem> findAll() throws BusinessException {
		return DBAgent.loadAll(CtpEnumItem.class);
	}

	@Override
	public List<CtpEnumItem> findChildByRoot(List<Long> rootIds) throws BusinessException {
		// A null or empty id list returns null instead of running a query with an empty IN list.
		// Callers must check for null as well as for an empty result.
		if (rootIds != null && !rootIds.isEmpty()) {
			String hql = "from CtpEnumItem f where f.rootId in (:ids) ";
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("ids", rootIds);
			return DBAgent.find(hql, map);
		} else {
			return null;
		}

	}

	/**
	 * 根据父节点获取所属子节点数据
	 * 
	 * @param parentids
	 * @return
	 * @throws BusinessException
	 */
	@Override
	public List<CtpEnumItem> findChildByParentIds(List<Long> parentids) throws BusinessException {
		// Follows the same null-for-empty rule as findChildByRoot.
		if (parentids != null && !parentids.isEmpty()) {
			String hql = "from CtpEnumItem f where f.parentId in (:ids) ";
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("ids", parentids);
			return DBAgent.find(hql, map);
		} else {
			return null;
		}
	}

	@Override
	public List<CtpEnumItem> findChildByParentId(Long parentid) throws BusinessException {
		// Matches only the direct children of one parent. Use findChildByRoot to get a whole tree
		// in one query.
		String hql = "from CtpEnumItem f where f.parentId = :parentId";
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("parentId", parentid);
		return DBAgent.find(hql, map);
	}

	/**
	 * 设置值为引用
	 * 
	 * @param id
	 **/
	@Override
	public void updateRefValue(Long id) throws BusinessException {
		String hql = "update CtpEnumItem f set f.ifuse = 'Y' where f.id = :id";
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("id", id);
		DBAgent.bulkUpdate(hql, map);
	}

	@Override
	public void updateRefValue(Long id, String ifuse) throws BusinessException {
		String hql = "update CtpEnumItem f set f.ifuse = :ifuse where f.id = :id";
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("id", id);
		map.put("ifuse", ifuse);
		DBAgent.bulkUpdate(hql, map);
	}

	/**
	 * 删除元数据下的所有子项
	 * 
	 * @param enumId
	 * @throws BusinessException
	 */
	@Override
	public void deleteByEnumId(Long enumId) throws BusinessException {
		// Removes every item whose refEnumid equals enumId, whatever its parentId or level.
		String hql = "delete from CtpEnumItem f where f.refEnumid = ? ";
		DBAgent.bulkUpdate(hql, new Object[] { enumId });
	}

	/**
	 * 根据主键获取信息
	 * 
	 * @param id
	 * @return
	 */
	@Override
	public CtpEnumItem findById(Long id) throws BusinessException {
		return (CtpEnumItem) DBAgent.get(CtpEnumItem.class, id);
	}

	/**
	 * 按排序号查询元数据下的子项
	 * 
	 * @param enumId
	 * @return
	 * @throws BusinessException
	 */
	@Override
	public List<CtpEnumItem> findByEnumId(Long enumId) throws BusinessException {
		// Returns the items of one enum in ascending sortnumber order.
		String hql = "from CtpEnumItem f where f.refEnumid=:enumId  order by f.sortnumber";
		Map<String, Long> map = new HashMap<String, Long>();
		map.put("enumId", enumId);
		return DBAgent.find(hql, map);
	}

	/**
	 * 查询所有下拉框值
	 * 
	 * @return
	 * @throws BusinessException
	 */
	@Override
	public List<CtpEnumItem> findAllBySort() throws BusinessException {
		// Orders by enum first and then by sort number, so each enum's items come out together.
		String hql = "from CtpEnumItem f order by f.refEnumid, f.sortnumber ";
		return DBAgent.find(hql);
	}

	@Override
	public void saveOrUpdate(CtpEnumItem CtpEnumItem) throws BusinessException {
		DBAgent.saveOrUpdate(CtpEnumItem);
	}

	/**
	 * 删除元数据具体类型信息
	 * 
	 * @param id
	 */
	@Override
	public void delete(long id) throws BusinessException {
		// Takes a primitive long, so a null id cannot reach the query.
		String hql = "delete from CtpEnumItem f where f.id = ? ";
		DBAgent.bulkUpdate(hql, new Object[] { id });
	}

	@Override
	public List<Object> findAllMaxDepth() throws BusinessException{
		// Returns one row per enum with its refEnumid and its highest levelNum. For example, an
		// enum whose items sit at levels 1, 2 and 3 gives the row (refEnumid, 3). The list is
		// untyped, so callers must cast both values in each row.
		String hql="select f.refEnumid , max(f.levelNum) as levelNum from CtpEnumItem f group  by f.refEnumid ";
		return DBAgent.find(hql);
	}
}
