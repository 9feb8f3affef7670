package com.rentedex.ctp.portal.manager;

import com.rentedex.ctp.portal.dao.PortalIconStyleDao;
import com.rentedex.ctp.portal.po.PortalIconStyle;

/**
 * 门户图标样式，从 portal_icon_style 表按 id 读取
 */
public class PortalIconStyleManagerImpl implements PortalIconStyleManager {

	private PortalIconStyleDao portalIconStyleDao;

	public void setPortalIconStyleDao(PortalIconStyleDao portalIconStyleDao) {
		this.portalIconStyleDao = portalIconStyleDao;
	}

	@Override
	public PortalIconStyle getPortalIconStyleById(long id) {
		return portalIconStyleDao.getPortalIconStyleById(id);
	}
}
