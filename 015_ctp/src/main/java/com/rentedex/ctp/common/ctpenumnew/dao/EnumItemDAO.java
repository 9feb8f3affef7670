package com.rentedex.ctp.common.ctpenumnew.dao;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.po.ctpenumnew.CtpEnumItem;

import java.util.List;

/**
 * <p>
 * Title: 元数据数据库相关操作
 * </p>
 * <p>
 * Description: 元数据数据库相关操作dao层
 * </p>
 */

public interface EnumItemDAO {

	public List<CtpEnumItem> findAll() throws BusinessException;

	/**
	 * Returns null, not an empty list, when rootIds is null or empty, so callers must check for
	 * null.
	 */
	public List<CtpEnumItem> findChildByRoot(List<Long> rootIds) throws BusinessException;

	/**
	 * 根据父节点获取所属子节点数据
	 * 
	 * @param parentids
	 * @return
	 * @throws BusinessException
	 */
	public List<CtpEnumItem> findChildByParentIds(List<Long> parentids) throws BusinessException;
	
	/**
	 * Single-parent variant with no empty guard. A null parentid matches no rows.
	 */
	public List<CtpEnumItem> findChildByParentId(Long parentid) throws BusinessException;
	/**
	 * 设置值为引用
	 * 
	 * @param id
	 */
	public void updateRefValue(Long id) throws BusinessException;

	/**
	 * Writes the given ifuse value instead of the fixed 'Y' of the overload above.
	 */
	public void updateRefValue(Long id, String ifuse) throws BusinessException;

	/**
	 * 删除元数据下的所有子项
	 * 
	 * @param enumId
	 * @throws BusinessException
	 */
	public void deleteByEnumId(Long enumId) throws BusinessException;


	/**
	 * 根据主键获取信息
	 * 
	 * @param id
	 * @return
	 */
	public CtpEnumItem findById(Long id) throws BusinessException;

	/**
	 * 按排序号查询元数据下的子项
	 * 
	 * @param enumId
	 * @return
	 * @throws BusinessException
	 */
	public List<CtpEnumItem> findByEnumId(Long enumId) throws BusinessException;

	/**
	 * 查询所有元数据子信息
	 * 
	 * @return
	 * @throws BusinessException 
	 */
	public List<CtpEnumItem> findAllBySort() throws BusinessException;

	public void saveOrUpdate(CtpEnumItem CtpEnumItem) throws BusinessException;

	/**
	 * 删除
	 * 
	 * @param id
	 */
	public void delete(long id) throws BusinessException;

	/**
	 * Each element is an Object[] of {refEnumid, max levelNum}, one per enum that has items.
	 */
	public List<Object> findAllMaxDepth() throws BusinessException;
}
