/*
 * Stores, lists and deletes the CtpEnumBind rows linked to an enum by enumId, passing each call to
 * DBAgent.
 */
package com.rentedex.ctp.common.ctpenumnew.dao;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.po.ctpenumnew.CtpEnumBind;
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
public class EnumBindDAOImpl implements EnumBindDAO {

	/**
	 * 保存元数据绑定列表
	 * 
	 * @param ctpEnumBindList
	 */
	@Override
	public void saveAllEnumBinds(List<CtpEnumBind> ctpEnumBindList) throws BusinessException {
		// Saves the whole list in one DBAgent call instead of one entity at a time.
		DBAgent.saveAllForceFlush(ctpEnumBindList);
	}

	/**
	 * 根据元数据类型ID获取是否绑定、绑定类型编号
	 * 
	 * @param enumId
	 * @return
	 */
	@Override
	public List<CtpEnumBind> selectAllEnumBinds(Long enumId) throws BusinessException {
		// The HQL has no alias, so enumId names the entity property directly. The query returns
		// every binding of the given enum.
		String sql = " from CtpEnumBind where enumId=:enumId";
		Map<String, Long> params = new HashMap<String, Long>();
		params.put("enumId", enumId);
		return DBAgent.find(sql, params);
	}

	/**
	 * 删除元数据绑定列表
	 * 
	 * @param ctpEnumBindList
	 */
	@Override
	public void deleteEnumBinds(List<CtpEnumBind> ctpEnumBindList) throws BusinessException {
		// Deletes exactly the entities in the list, not every binding of an enum.
		DBAgent.deleteAll(ctpEnumBindList);
	}

}
