/*
 * Responds to a space deletion by removing a stored default-space setting that points at the
 * deleted space. It finds the portal the space belongs to, loads the customization record for that
 * portal, parses its JSON value into a DefaultSpaceSetting and deletes the record only when its
 * default space matches the deleted space's id.
 */
package com.rentedex.ctp.portal.space.listener;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.po.customize.CtpCustomize;
import com.rentedex.ctp.organization.OrgConstants;
import com.rentedex.ctp.portal.manager.PortalManager;
import com.rentedex.ctp.portal.po.PortalSpaceFix;
import com.rentedex.ctp.portal.space.bo.DefaultSpaceSetting;
import com.rentedex.ctp.portal.space.event.DeleteSpaceEvent;
import com.rentedex.ctp.util.DBAgent;
import com.rentedex.ctp.util.annotation.ListenEvent;
import com.rentedex.ctp.util.json.JSONUtil;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 该类的类功能描述：删除空间，删除默认空间的监听
 *
 */
public class SpaceDeleteEventListenerForDefaultSetting {

	private static final Log logger = LogFactory.getLog(SpaceDeleteEventListenerForDefaultSetting.class);

	@ListenEvent(event = DeleteSpaceEvent.class)
	public void onAddAccount(DeleteSpaceEvent event) throws Exception {
		boolean isAdministrator = AppContext.isAdministrator();
		long currentAccountId = AppContext.currentAccountId();

		CtpCustomize cc = null;
		PortalSpaceFix spaceFix = event.getSpaceFix();
		// 获取所要删除空间所属的门户id
		PortalManager portalManager = (PortalManager) AppContext.getBean("portalManager");
		Long portalId = portalManager.getSpaceBelongedPortalId(spaceFix.getId());

		// getSpaceBelongedPortalId may return null, and then an empty string is passed to the
		// lookup instead.
		String myPortalId = "";
		if (null != portalId) {
			myPortalId = portalId.toString();
		}
		
		// Administrators look up the setting stored under the current account id; everyone else
		// uses the one stored under OrgConstants.GROUPID.
		if (isAdministrator) {
			cc = DefaultSpaceSetting.getDefaultSpaceCtpCustomizeByUserId(currentAccountId, myPortalId);
		} else {
			cc = DefaultSpaceSetting.getDefaultSpaceCtpCustomizeByUserId(OrgConstants.GROUPID, myPortalId);

		}

		if (cc != null) {
			DefaultSpaceSetting setting = JSONUtil.parseJSONString(cc.getCvalue(), DefaultSpaceSetting.class);
			// The id is compared in string form, so space 1001 matches only a stored default of
			// "1001".
			if (spaceFix.getId().toString().equals(setting.getDefaultSpace())) {
				// The whole customization record is removed, not only its default-space entry.
				DBAgent.delete(cc);
			}
		}

	}
}
