/*
 * Checks a member's menu rights by grouping the given roles under the check id that BizUtil
 * derives for each role, then handing each group's slice of the role-to-menu map to the check
 * implementation registered for that id and joining what they return. Groups with no registered
 * implementation are logged and skipped.
 */
package com.rentedex.ctp.form.modules.business;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.datasource.annotation.DataSourceName;
import com.rentedex.ctp.datasource.annotation.ProcessInDataSource;
import com.rentedex.ctp.form.util.BizUtil;
import com.rentedex.ctp.organization.bo.V3xOrgRole;
import com.rentedex.ctp.privilege.bo.PrivMenuBO;
import com.rentedex.ctp.util.Strings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;

@ProcessInDataSource(name=DataSourceName.WORKFLOW)
public class FormMenuManagerImpl implements CAPMenuManager{

	private final Log log = CtpLogFactory.getLog(FormMenuManagerImpl.class);
	
	@Override
	public List<PrivMenuBO> checkMenuAuth(Long memberId, Long accountId, Map<V3xOrgRole, List<PrivMenuBO>> roleMenuMap) throws BusinessException {
		if (roleMenuMap == null || roleMenuMap.isEmpty()) {
			// This list is immutable, unlike the ArrayList returned on the normal path, so callers
			// must not add to it.
			return Collections.emptyList();
		}
		// Several roles can share one check id; collecting them per id means each implementation
		// is called once with all its roles.
		Map<String, List<V3xOrgRole>> authId2Roles = new HashMap<String, List<V3xOrgRole>>();
		for (Map.Entry<V3xOrgRole, List<PrivMenuBO>> roleMenu2BO : roleMenuMap.entrySet()) {
			V3xOrgRole orgRole = roleMenu2BO.getKey();
			String authId = BizUtil.getMenuAuthCheckId(orgRole.getId(), orgRole);
			Strings.addToMap(authId2Roles, authId, orgRole);
		}
		List<PrivMenuBO> result = new ArrayList<PrivMenuBO>();
		for (Map.Entry<String, List<V3xOrgRole>> authId2Role : authId2Roles.entrySet()) {
			String authId = authId2Role.getKey();
			List<V3xOrgRole> orgRoles = authId2Role.getValue();
			BizMenuAuthCheckInterface manager = BizUtil.getMenuAuthCheck(authId);
			if (manager == null) {
				log.warn("校验角色菜单权限时，对应的权限校验实现类不存在：id=" + authId);
				continue;
			}
			// Holds only this group's roles with their original menu lists, so an implementation
			// sees just the roles that map to its id.
			Map<V3xOrgRole, List<PrivMenuBO>> roleMenus = new HashMap<V3xOrgRole, List<PrivMenuBO>>();
			for (V3xOrgRole v3xOrgRole : orgRoles) {
				roleMenus.put(v3xOrgRole, roleMenuMap.get(v3xOrgRole));
			}
			List<PrivMenuBO> temp = manager.checkMenuAuth(memberId, accountId, roleMenus);
			// A null answer from an implementation adds nothing to the result.
			if (temp != null) {
				result.addAll(temp);
			}
		}
		return result;
	}

}
