package com.rentedex.ctp.portal.menu;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.login.bo.MenuBO;

import java.util.List;

/**
 * 取得门户第三层菜单的扩展点
 */
public interface PortalThirdMenuInterface {
	
	/***
	 * 是否需要更新菜单数据
	 */
	boolean isNeedUpdate(Long memberId, Long spaceId, boolean useCache);
	
	/**
	 * 获取用户的菜单,三层
	 * @param memberId 当前用户的memberId
	 * @param spaceId 空间ID
	 * @return 需要显示的菜单
	 * @throws BusinessException 
	 */
	List<MenuBO> getMenusOfMember(Long memberId,Long spaceId, boolean useCache) throws BusinessException;
}
