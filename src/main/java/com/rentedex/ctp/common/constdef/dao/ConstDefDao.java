package com.rentedex.ctp.common.constdef.dao;

import com.rentedex.ctp.common.dao.CTPBaseHibernateDao;
import com.rentedex.ctp.common.dao.support.page.Page;
import com.rentedex.ctp.common.po.constdef.ConstDef;

import java.util.List;

public interface ConstDefDao extends CTPBaseHibernateDao<ConstDef> {
	
	/**
	 * 获取所有常量定义配置项
	 * @return
	 */
	@Override
	List<ConstDef> getAll();

	/**
	 * 翻页查询常量定义配置项
	 * @param condition
	 *            需要过滤的字符串（不能包含子查询）
	 * @param pageNo
	 *            需要获取的页数
	 * @param pageSize
	 *            每页的数据条数
	 * @return 获取的页面对象
	 */
	Page listPage(String condition, int pageNo, int pageSize);
	
	/**
	 * 依次条件查询常量定义配置项
	 * @param example
	 * @return
	 */
	@Override
	List<ConstDef> findByExample(ConstDef example);
	
	/**
	 * 通过 id 查询常量定义配置项
	 * @param id
	 * @return
	 */
	ConstDef findById(Long id);

	/**
	 * 添加常量定义配置项
	 * @param entity
	 */
	void add(ConstDef entity);

	/**
	 * 更新常量定义配置项
	 * @param entity
	 */
	void update(ConstDef entity);

	/**
	 * 删除常量定义配置项
	 * @param entity
	 */
	void delete(ConstDef entity);

}
