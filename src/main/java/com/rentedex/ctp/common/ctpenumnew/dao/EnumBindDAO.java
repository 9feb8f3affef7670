package com.rentedex.ctp.common.ctpenumnew.dao;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.po.ctpenumnew.CtpEnumBind;

import java.util.List;

/**
 * <p>Title: 元数据基础维护管理</p>
 * <p>Description: 元数据数据库相关操作dao层</p>
 */
public interface EnumBindDAO {
	/**
	 * 保存元数据绑定列表
	 * @param ctpEnumBindList
	 * @throws BusinessException
	 */
	void saveAllEnumBinds(List<CtpEnumBind> ctpEnumBindList) throws BusinessException;
	/**
	 * 根据元数据主键ID获取列表
	 * @param enumId
	 * @return
	 * @throws BusinessException
	 */
	List<CtpEnumBind> selectAllEnumBinds(Long enumId) throws BusinessException;
	/**
	 * 删除元数据关联类型
	 * @param ctpEnumBindList
	 * @throws BusinessException
	 */
	void deleteEnumBinds(List<CtpEnumBind> ctpEnumBindList) throws BusinessException;


}
