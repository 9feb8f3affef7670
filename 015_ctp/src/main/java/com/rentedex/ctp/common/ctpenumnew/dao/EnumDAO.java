package com.rentedex.ctp.common.ctpenumnew.dao;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.po.ctpenumnew.CtpEnum;

import java.util.List;

/**
 * <p>
 * Title: 元数据数据库相关操作
 * </p>
 * <p>
 * Description: 元数据数据库相关操作dao层
 * </p>
 */

public interface EnumDAO {

	/**
	 * 查询所有元数据类型
	 * 
	 * @return
	 */
	public List<CtpEnum> findAll() throws BusinessException;

	/**
	 * 保存或更新元数据
	 * 
	 * @param CtpEnum
	 */
	public void saveOrUpdate(CtpEnum CtpEnum) throws BusinessException;

	/**
	 * 设置元数据引用表示
	 * 
	 * @param id
	 */
	public void updateReference(Long id) throws BusinessException;

	/**
	 * Writes the given ifuse value, such as "N", instead of the fixed 'Y' of the overload above.
	 */
	public void updateReference(Long id,String ifuse) throws BusinessException;
	/**
	 * 根据主键获得元数据信息
	 * 
	 * @param id
	 * @return
	 */
	public CtpEnum selectById(Long id) throws BusinessException;

	/**
	 * 根据主键删除元数据信息
	 * 
	 * @param id
	 */
	public void delete(Long id) throws BusinessException;


}
