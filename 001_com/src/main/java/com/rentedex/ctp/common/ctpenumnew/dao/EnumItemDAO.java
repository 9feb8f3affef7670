/*
 * Declares the persistence operations for CtpEnumItem rows. It covers lookups by id, by enum, by
 * root or parent, and by several optional filters, along with ifuse flag updates, saves and
 * deletes. findAllMaxDepth returns per-enum rows rather than item objects.
 */
package com.rentedex.ctp.common.ctpenumnew.dao;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.po.ctpenumnew.CtpEnumItem;

import java.util.Collection;
import java.util.List;

public interface EnumItemDAO {
	public List<CtpEnumItem> findAll() throws BusinessException;
	/**
	 * The plural finders take a list of ids; findChildByParentId takes a single parent.
	 */
	public List<CtpEnumItem> findChildByRoot(List<Long>rootIds) throws BusinessException;
	public List<CtpEnumItem> findChildByParentIds(List<Long>parentids) throws BusinessException;
	public List<CtpEnumItem> findChildByParentId(Long parentid) throws BusinessException;

	/**
	 * These overloads mirror EnumDAO.updateReference but act on items: one id, a collection of
	 * ids, or one id with an explicit ifuse value.
	 */
	public void updateRefValue(Long id) throws BusinessException;
	public void updateRefValue(Collection<Long> ids) throws BusinessException;
	public void updateRefValue(Long id, String ifuse) throws BusinessException;
	public void deleteByEnumId(Long enumid)throws BusinessException;

	public CtpEnumItem findById(Long id)throws BusinessException;
	/**
	 * 根据枚举ID，查询子项
	 * @param enumId
	 * @return
	 * @throws BusinessException
	 */
	public List<CtpEnumItem> findByEnumId(Long enumId)throws BusinessException;
	/**根据顺序排序
	 * @return
	 * @throws BusinessException
	 */
	public List<CtpEnumItem> findAllBySort() throws BusinessException;
	public void saveOrUpdate(CtpEnumItem CtpEnumItem) throws BusinessException;
	public void delete(long id)   throws BusinessException;

	/**
	 * Returns one row per enum that pairs the enum id with the largest levelNum among its items.
	 */
	public List<Object> findAllMaxDepth() throws BusinessException;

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
	 *
	 * @throws BusinessException
	 */
	public List<CtpEnumItem> findEnumItemByName(String name, Long enumId, Long parentId, String itemValue, Long accountId) throws BusinessException;
}
