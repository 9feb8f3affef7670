/*
 * Implements the ExtendCheck named "SpaceManager". check reads the spaceId request parameter and
 * asks the injected SpaceManager whether the user manages that space. setSpaceManager must be
 * called first; without it, the call fails inside the try and check returns false.
 */
package com.rentedex.ctp.util.annotation;

import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.portal.space.manager.SpaceManager;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ExtendCheckSpaceManagerImpl implements ExtendCheck {
	/**
	 * 记录日志
	 */
	private static Log log = LogFactory.getLog(ExtendCheckSpaceManagerImpl.class);
	/**
	 * 空间Manager
	 */
	private SpaceManager spaceManager;

	public void setSpaceManager(SpaceManager spaceManager) {
		this.spaceManager = spaceManager;
	}

	@Override
	public String getName() {
		return "SpaceManager";
	}

	@Override
	public boolean check(HttpServletRequest request, User user) {
		// A blank spaceId returns false. Any exception also returns false after being logged, such
		// as a non-numeric spaceId or a failure in the manager.
		boolean isManager = false;
		// 获取空间ID
		String spaceId = request.getParameter("spaceId");
		if (StringUtils.isNotBlank(spaceId)) {
			try {
				// 执行空间管理员校验
				isManager = spaceManager.isManagerOfThisSpace(user.getId(), Long.parseLong(spaceId));
			} catch (Exception e) {
				log.error("", e);
			}
		}

		return isManager;
	}

}
