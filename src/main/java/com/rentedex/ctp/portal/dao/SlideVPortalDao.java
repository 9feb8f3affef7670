package com.rentedex.ctp.portal.dao;

import com.rentedex.ctp.portal.po.SlideVPortalPO;

/**
 * Padding settings per theme. A row with a null portalId is the account-level default, and a row
 * with a portalId belongs to that portal.
 */
public interface SlideVPortalDao {

	/**
	 * 获取系统模版的padding信息
	 * @param themeId
	 * @param accountId
	 * @return SlideVPortalPO
	 */
	SlideVPortalPO getSlideVPortalByTidAndPid(Long themeId, Long accountId);

	/**
	 * 获取系统模版的padding信息 根据门户id
	 * @param portalId
	 * @return SlideVPortalPO
	 */
	SlideVPortalPO getSlideVPortalByPortalId(Long portalId);
	
	/**
	 * 保存门户的padding
	 * @param slideVPortal
	 */
	void saveSlideVPortal(SlideVPortalPO slideVPortal);
	
	/**
	 * 删除门户的padding
	 * @param slideVPortal
	 */
	void deleteSlideVportal(SlideVPortalPO slideVPortal);
}
