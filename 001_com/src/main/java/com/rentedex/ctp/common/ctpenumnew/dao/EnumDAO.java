/*
 * Declares the persistence operations for CtpEnum records and their CtpEnumMember rows. It covers
 * loading whole tables, saving and deleting, lookups by id, parent, account or name, and updates
 * to the ifuse flag. The query methods return CtpEnumBean lists, while findAll and selectById
 * return CtpEnum entities.
 */
package com.rentedex.ctp.common.ctpenumnew.dao;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.po.ctpenumnew.CtpEnum;
import com.rentedex.ctp.common.po.ctpenumnew.CtpEnumBean;
import com.rentedex.ctp.common.po.ctpenumnew.CtpEnumMember;

import java.util.Collection;
import java.util.List;
import java.util.Map;

public interface EnumDAO {
	public List<CtpEnum> findAll() throws BusinessException;

	public void saveOrUpdate(CtpEnum CtpEnum) throws BusinessException;

	/**
	 * The three updateReference overloads set ifuse on one id, on a collection of ids, or on one
	 * id with a value the caller chooses.
	 */
	public void updateReference(Long id) throws BusinessException;
	public void updateReference(Collection<Long> ids) throws BusinessException;
	public void updateReference(Long id, String ifuse) throws BusinessException;
	public CtpEnum selectById(Long id)throws BusinessException;
	public void delete(Long id)throws BusinessException;

	/**
	 * name, parentId and accountId are optional filters. In the implementation a null parentId
	 * means parent 0, and a null or 0 accountId means rows with no account.
	 */
	public abstract List<CtpEnumBean> findAllEnumListByAccountId(String name,Long parentId, Long accountId) throws BusinessException;
	/**
	 * 根据parentId查询自定义类型或上级选项的选项
	 * @param parentId
	 * @return
	 * @throws BusinessException
	 */
	public abstract List<CtpEnumBean> getEnumByParentId(Long parentId) throws BusinessException;

	/**
	 * The two-argument form adds no category filter; the three-argument form filters on category
	 * when it is non-null.
	 */
	public List<CtpEnumBean> findEnumCategorys(String name, Long accountId) throws BusinessException;
	public List<CtpEnumBean> findEnumCategorys(String name, Long accountId, Integer category) throws BusinessException;

	/**
	 * 根据条件查询枚举
	 * @param param
	 * @return
	 * @throws BusinessException
	 */
	List<CtpEnumBean> findEnumList(Map<String,Object> param) throws BusinessException;

	/**
	 * 保存枚举map
	 * @param ctpEnumMember
	 */
	public void saveCtpEnumMember(CtpEnumMember ctpEnumMember) throws BusinessException;

	/**
	 * 根据枚举ID删除枚举成员
	 * @param enumId
	 * @throws BusinessException
	 */
	void deleteCtpEnumMemberByEnumId(Long enumId)throws BusinessException;

	public List<CtpEnumMember> findAllCtpEnumMember() throws BusinessException;
}
