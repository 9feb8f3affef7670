/*
 * Contract for the process-management portal's data: the member's portal menus, visibility flags
 * derived from those menus, and counts for portal section indicators.
 */
package com.rentedex.ctp.bpm.portal.manager;

import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.privilege.bo.PrivMenuBO;

import java.util.List;
import java.util.Map;

public interface BpmPortalManager {

	public List<PrivMenuBO> getMenusOfMember(User user) throws BusinessException;

	public Map<String, String> menuControl(List<PrivMenuBO> menus);

	public String getColQuotaForSection(Map<String, Object> map);
}
