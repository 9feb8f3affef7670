/*
 * Filters privilege menus so that only the business map menus allowed in the current context are
 * kept. Both checkMenuAuth variants skip entries without ext12, always keep top-level menus whose
 * parent ID is 0, and decide child menus by map and authorisation lookups. The role-map variant
 * resolves the member's organisation IDs once and fetches the map module IDs authorised to them.
 * It then tests each child menu's ext17 map ID against that list.
 */
package com.rentedex.ctp.form.modules.bizmap.manager.impl;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.form.modules.bizmap.manager.BizMapManager;
import com.rentedex.ctp.form.modules.business.BizMenuAuthCheckInterface;
import com.rentedex.ctp.form.modules.engin.authorization.FormAuthModuleDAO;
import com.rentedex.ctp.form.po.CtpBizMap;
import com.rentedex.ctp.form.service.FormCacheManager;
import com.rentedex.ctp.form.service.FormService;
import com.rentedex.ctp.form.util.Enums;
import com.rentedex.ctp.organization.bo.V3xOrgRole;
import com.rentedex.ctp.organization.manager.OrgManager;
import com.rentedex.ctp.privilege.bo.PrivMenuBO;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BizMenuAuthCheck4BizMap implements BizMenuAuthCheckInterface {

	private BizMapManager bizMapManager;
	private FormAuthModuleDAO formAuthModuleDAO;
	private FormCacheManager formCacheManager;
	private OrgManager orgManager;
	
	public void setFormAuthModuleDAO(FormAuthModuleDAO formAuthModuleDAO) {
		this.formAuthModuleDAO = formAuthModuleDAO;
	}
	public void setFormCacheManager(FormCacheManager formCacheManager) {
		this.formCacheManager = formCacheManager;
	}
	public void setOrgManager(OrgManager orgManager) {
		this.orgManager = orgManager;
	}
	/**
	 * Returns BizMapManager.BIZ_MENU_ID ("bizMap") as this checker's ID.
	 */
	public String getId() {
		return BizMapManager.BIZ_MENU_ID;
	}

	@Override
	public List<PrivMenuBO> checkMenuAuth(List<PrivMenuBO> menuList, Long roleId) throws BusinessException {
		List<PrivMenuBO> list = new ArrayList<PrivMenuBO>();
		// The roleId is used as the map ID here. When no map is found or the map is disabled, the
		// result is empty whatever menus were passed in.
		CtpBizMap map = bizMapManager.getBizMap(roleId);
		if(map==null||!map.isEnable()){
			return list;
		}
		for(PrivMenuBO privMenuBO : menuList) {
			if(privMenuBO==null||privMenuBO.getExt12()==null){//非业务地图菜单
				continue;
			}
			if(privMenuBO.getParentId().longValue()==0){//一级菜单不应该在授权中被过滤
				list.add(privMenuBO);
			}else{
				if(FormService.checkRight(Enums.FormModuleAuthModuleType.BIZMAP, roleId, null)){
					list.add(privMenuBO);
				}
			}
		}
		return list;
	}

	public List<PrivMenuBO> checkMenuAuth(Long memberId, Long accountId, Map<V3xOrgRole, List<PrivMenuBO>> roleMenus) throws BusinessException {
		List<PrivMenuBO> result = new ArrayList<PrivMenuBO>();
		if(roleMenus==null || roleMenus.isEmpty()) {
			return result;
		}
		// Without any of these three plugins the method returns an empty list, so no map menu
		// survives.
		if(AppContext.hasPlugin("formAdvanced")||AppContext.hasPlugin("cap_advance")|| AppContext.hasPlugin("cap_base")){
			List<Long> orgIds = orgManager.getAllUserDomainIDs(memberId);
			// Fetched once before the loops, so each child menu costs only a map lookup and a list
			// search.
			List<Long> bizMaps = formAuthModuleDAO.selectModuleIdByOrgList(Enums.FormModuleAuthModuleType.BIZMAP, orgIds);
			for(Map.Entry<V3xOrgRole, List<PrivMenuBO>> roleMenu : roleMenus.entrySet()) {
				List<PrivMenuBO> menuList = roleMenu.getValue();
				for(PrivMenuBO privMenuBO : menuList) {
					if(privMenuBO==null||privMenuBO.getExt12()==null){//非业务地图菜单
						continue;
					}
					if(privMenuBO.getParentId().longValue()==0){
						result.add(privMenuBO);
					}else{
						CtpBizMap ctpBizMap = bizMapManager.getBizMap(privMenuBO.getExt17());
						// A child menu is kept only when all three hold: its map exists, the map
						// is enabled, and its ID is among the maps authorised to the member's
						// organisations.
						if(ctpBizMap!=null && ctpBizMap.isEnable() && bizMaps.contains(privMenuBO.getExt17())) {
							result.add(privMenuBO);
						}
					}
				}
			}
		}
		return result;
	}

	public void setBizMapManager(BizMapManager bizMapManager) {
		this.bizMapManager = bizMapManager;
	}

}
