/*
 * Persists and queries CtpEnum rows by passing each call to DBAgent. The HQL strings use
 * positional parameters, which are filled in order from the Object arrays.
 */
package com.rentedex.ctp.common.ctpenumnew.dao;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.po.ctpenumnew.CtpEnum;
import com.rentedex.ctp.util.DBAgent;

import java.util.List;

/**
 * <p>
 * Title: 元数据基础维护管理
 * </p>
 * <p>
 * Description: 元数据数据库相关操作
 * </p>
 */

public class EnumDAOImpl implements EnumDAO {

	/**
	 * 查询所有元数据类型
	 * 
	 * @return
	 */
	@Override
	public List<CtpEnum> findAll() throws BusinessException {
		return DBAgent.loadAll(CtpEnum.class);
	}

	/**
	 * 保存或更新元数据
	 * 
	 * @param CtpEnum
	 */
	@Override
	public void saveOrUpdate(CtpEnum CtpEnum) throws BusinessException {
		DBAgent.saveOrUpdate(CtpEnum);
	}

	/**
	 * 设置元数据为引用
	 * 
	 * @param id
	 */
	@Override
	public void updateReference(Long id) throws BusinessException {
		// Marks the enum as referenced with the literal 'Y', the same value as
		// Constants.METADATATIEM_ISREF_YES. Use the two-argument overload to set any other state.
		String hql = "update CtpEnum f set f.ifuse = 'Y' where f.id = ? ";
		DBAgent.bulkUpdate(hql, new Object[] { id });
	}
	
	/**
	 * 设置元数据的引用状态
	 * 
	 * @param id
	 * @param ifuse
	 */
	@Override
	public void updateReference(Long id, String ifuse) throws BusinessException {
		String hql = "update CtpEnum f set f.ifuse = ? where f.id = ? ";
		// The array order must match the placeholders: ifuse first, then id.
		DBAgent.bulkUpdate(hql, new Object[] { ifuse, id });
	}

	/**
	 * 根据主键获得元数据信息
	 * 
	 * @param id
	 * @return
	 */
	@Override
	public CtpEnum selectById(Long id) throws BusinessException {
		return (CtpEnum) DBAgent.get(CtpEnum.class, id);
	}

	/**
	 * 根据主键删除元数据信息
	 * 
	 * @param id
	 */
	@Override
	public void delete(Long id) throws BusinessException {
		// Removes only the CtpEnum row. Items that point to it through refEnumid stay unless
		// EnumItemDAO.deleteByEnumId is also called.
		String hql = "delete from CtpEnum f where f.id = ? ";
		DBAgent.bulkUpdate(hql, new Object[] { id });
	}


}
