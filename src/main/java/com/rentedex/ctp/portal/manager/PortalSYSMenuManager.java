package com.rentedex.ctp.portal.manager;

import com.rentedex.ctp.common.cache.CacheMap;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.login.bo.MenuBO;
import com.rentedex.ctp.portal.space.bo.MenuTreeNode;
import com.rentedex.ctp.privilege.bo.PrivMenuBO;

import java.util.List;
import java.util.Map;

/**
 * 门户配置首页模块-排序功能PortalSYSMenuManager
 *
 */
public interface PortalSYSMenuManager {

	/**
	 * 系统初始化
	 */
	public abstract void onInit();

	/**
	 * 按照最新标准获取所有的系统菜单列表
	 *
	 * @return
	 * @throws BusinessException
	 */
	List<PrivMenuBO> getOrderedSYSMenus() throws BusinessException;

	/**
	 * 获取系统菜单数，转换为MenuTreeNode列表。
	 *
	 * @return
	 * @throws BusinessException
	 */
	List<MenuTreeNode> getPortalSYSMenus() throws BusinessException;

	/**
	 * 保存用户定制的菜单排序顺序
	 *
	 * @param menus
	 *            --排序后的顺序列表
	 *
	 */
	void saveCustomSYSMenuOrders(List<Map<String, Object>> menus);

	/**
	 * 通过门户中已填充的MenuBO 列表：带有具体用户对菜单可见性数据的菜单列表 包装并输出用户自定义排序后的MenuBO列表。<br>
	 * 结果仿照PrivMenuBO列表排序，生成新的MenuBO列表。<br>
	 * 原始列表不会被修改。<br>
	 *
	 *
	 * @param menus
	 * @return
	 * @throws BusinessException
	 */
	List<MenuBO> wrapMenuBOListOfMember(List<MenuBO> menus) throws BusinessException;

	/**
	 * 通过门户中已填充的PrivMenuBO 列表：带有具体用户对菜单可见性数据的菜单列表 包装并输出用户自定义排序后的MenuBO列表。<br>
	 * 结果仿照PrivMenuBO列表排序，生成新的MenuBO列表。<br>
	 * 原始列表不会被修改。<br>
	 *
	 *
	 * @param menus
	 * @return
	 * @throws BusinessException
	 */
	List<PrivMenuBO> wrapMenuBOListOfMember(Map<Long, PrivMenuBO> menus) throws BusinessException;

	/**
	 * 获取定制的系统菜单顺序ID集合
	 *
	 * @return
	 */
	public abstract CacheMap<Long, Integer> getPortalSYSMenuCache();

}
