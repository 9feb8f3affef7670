/*
 * Stores, caches and publishes business maps (CtpBizMap rows with their layout JSON, positioned
 * items and per-organization access rows), and turns maps flagged as first-level menus into a role
 * plus a two-level menu. `init` must run first: it gathers every BizMapLinkType bean, creates the
 * shared BIZMAP_MAP cache and fills it from the DAO, and `getBizMap` afterwards reads through that
 * cache, loading misses from the DAO. Writes go to the database first and then to the cache
 * through `addCache`, which also reloads the map's access rows. Ajax entry points then notify
 * `formCacheManager` or refresh `menuCacheManager`. Access rows, role ids and menu ids are all
 * keyed by the map id, which is how menu rebuilding and menu deletion find each other's records.
 */
package com.rentedex.ctp.form.modules.bizmap.manager.impl;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.cache.CacheAccessable;
import com.rentedex.ctp.common.cache.CacheFactory;
import com.rentedex.ctp.common.cache.CacheMap;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.form.modules.bizmap.BizMapBo;
import com.rentedex.ctp.form.modules.bizmap.BizMapItemBo;
import com.rentedex.ctp.form.modules.bizmap.BizMapLinkType;
import com.rentedex.ctp.form.modules.bizmap.dao.BizMapDao;
import com.rentedex.ctp.form.modules.bizmap.manager.BizMapItemManager;
import com.rentedex.ctp.form.modules.bizmap.manager.BizMapManager;
import com.rentedex.ctp.form.modules.engin.authorization.FormAuthModuleDAO;
import com.rentedex.ctp.form.po.CtpBizMap;
import com.rentedex.ctp.form.po.CtpBizMapItem;
import com.rentedex.ctp.form.po.FormModuleAuth;
import com.rentedex.ctp.form.service.FormCache;
import com.rentedex.ctp.form.service.FormCacheManager;
import com.rentedex.ctp.form.service.FormService;
import com.rentedex.ctp.form.util.Enums;
import com.rentedex.ctp.organization.OrgConstants;
import com.rentedex.ctp.organization.bo.V3xOrgEntity;
import com.rentedex.ctp.organization.bo.V3xOrgMember;
import com.rentedex.ctp.organization.bo.V3xOrgRole;
import com.rentedex.ctp.organization.manager.OrgManager;
import com.rentedex.ctp.organization.manager.OrgManagerDirect;
import com.rentedex.ctp.organization.manager.RoleManager;
import com.rentedex.ctp.privilege.bo.PrivMenuBO;
import com.rentedex.ctp.privilege.manager.MenuCacheManager;
import com.rentedex.ctp.privilege.manager.PrivilegeManager;
import com.rentedex.ctp.util.BeanUtils;
import com.rentedex.ctp.util.DBAgent;
import com.rentedex.ctp.util.DateUtil;
import com.rentedex.ctp.util.FlipInfo;
import com.rentedex.ctp.util.ParamUtil;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.annotation.CheckRoleAccess;
import com.rentedex.ctp.util.json.JSONUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class BizMapManagerImpl implements BizMapManager {
	private final Log LOGGER = LogFactory.getLog(BizMapManagerImpl.class);
	/**
	 * Link types keyed by each type's own getId rather than by bean name; filled only in init, so
	 * two beans reporting the same id leave only the one seen last.
	 */
	private Map<String, BizMapLinkType> linkTypeMap = new LinkedHashMap<String, BizMapLinkType>();
	private BizMapDao bizMapDao;
	private OrgManager orgManager;
	private BizMapItemManager bizMapItemManager;
	private FormAuthModuleDAO formAuthModuleDAO;
	private PrivilegeManager privilegeManager;
	private OrgManagerDirect orgManagerDirect;
	private RoleManager roleManager;
	private MenuCacheManager menuCacheManager;
	private FormCacheManager formCacheManager;
	/**
	 * Static, so every instance shares it; it stays null until init runs, and its entries carry
	 * the access list that addCache attaches.
	 */
	private static CacheMap<Long, CtpBizMap> BIZMAP_MAP;

	public void setMenuCacheManager(MenuCacheManager menuCacheManager) {
		this.menuCacheManager = menuCacheManager;
	}

	public void setBizMapDao(BizMapDao bizMapDao) {
		this.bizMapDao = bizMapDao;
	}

	public void setOrgManager(OrgManager orgManager) {
		this.orgManager = orgManager;
	}

	public void setBizMapItemManager(BizMapItemManager bizMapItemManager) {
		this.bizMapItemManager = bizMapItemManager;
	}

	public void setFormAuthModuleDAO(FormAuthModuleDAO formAuthModuleDAO) {
		this.formAuthModuleDAO = formAuthModuleDAO;
	}

	public void setPrivilegeManager(PrivilegeManager privilegeManager) {
		this.privilegeManager = privilegeManager;
	}

	public void setOrgManagerDirect(OrgManagerDirect orgManagerDirect) {
		this.orgManagerDirect = orgManagerDirect;
	}

	public void setRoleManager(RoleManager roleManager) {
		this.roleManager = roleManager;
	}

	public void setFormCacheManager(FormCacheManager formCacheManager) {
		this.formCacheManager = formCacheManager;
	}

	/**
	 * Order matters: the cache map must be created before initBizMap fills it, and link types are
	 * collected first so they exist before any lookups.
	 */
	public void init() throws BusinessException {
		Map<String, BizMapLinkType> linkTypes = AppContext.getBeansOfType(BizMapLinkType.class);
		for (Map.Entry<String, BizMapLinkType> et : linkTypes.entrySet()) {
			linkTypeMap.put(et.getValue().getId(), et.getValue());
		}
                CacheAccessable cacheFactory = CacheFactory.getInstance(BizMapManagerImpl.class);
                BIZMAP_MAP = cacheFactory.createMap("BIZMAP_MAP");
		initBizMap();
	}

	private void initBizMap() throws BusinessException {
		// When CacheFactory reports that filling is skipped, the cache starts empty and getBizMap
		// loads each map from the DAO on its first miss instead.
		if(!CacheFactory.isSkipFillData()){
		    LOGGER.info("开始初始化业务导图。。。。");
		    long startTime = System.currentTimeMillis();
		    // Clearing first means a repeated init drops maps that are no longer returned by
		    // getAllCtpBizMap.
		    BIZMAP_MAP.clear();
		    List<CtpBizMap> bizMaps = bizMapDao.getAllCtpBizMap();
		    for (CtpBizMap ctpBizMap : bizMaps) {
		        addCache(ctpBizMap);
		    }
		    LOGGER.info("初始化业务导图结束,共耗时"+(System.currentTimeMillis() - startTime));
		}
	}

	/**
	 * Sets the access list only when the DAO returns rows; for a map with no rows, whatever list
	 * the object already held is left unchanged.
	 */
	private void initModuleAuth(CtpBizMap ctpBizMap) throws BusinessException {
    	if (ctpBizMap != null) {
    		List<FormModuleAuth> moduleAuthList = getBizMapAuth(ctpBizMap.getId());
    		if(Strings.isNotEmpty(moduleAuthList)){
    			ctpBizMap.setModuleAuthList(moduleAuthList);
    		}
		}
    }

	/**
	 * Each call queries the access rows again, so the cached copy reflects the database at that
	 * moment; a map with an existing id replaces the old cache entry.
	 */
	private void addCache(CtpBizMap ctpBizMap) throws BusinessException{
		if (ctpBizMap == null) {
			return;
		}
		initModuleAuth(ctpBizMap);
		BIZMAP_MAP.put(ctpBizMap.getId(), ctpBizMap);
	}
	
	@Override
	public List<BizMapLinkType> getLinkTypes() throws BusinessException {
		List<BizMapLinkType> linkTypes = new ArrayList<BizMapLinkType>();
		for (BizMapLinkType linkType : linkTypeMap.values()) {
			if (linkType.isShow()) {
				linkTypes.add(linkType);
			}
		}
		Collections.sort(linkTypes, new Comparator<BizMapLinkType>() {
			@Override
			public int compare(BizMapLinkType o1, BizMapLinkType o2) {
				return o1.getSort().compareTo(o2.getSort());
			}
		});
		return linkTypes;
	}

	@Override
	public BizMapLinkType getLinkTypeById(final String id) throws BusinessException {
		return linkTypeMap.get(id);
	}

	/**
	 * Returns null when linkType is absent or matches no registered type.
	 */
	@Override
	public String[] getLinkOpenTypeUrl(Map<String, String> params)
			throws BusinessException {
		String linkType = params.get("linkType");
		if (linkType != null) {
			BizMapLinkType bizMapLinkType = getLinkTypeById(linkType);
			// NumberUtils turns a missing or non-numeric value into 0, so absent parameters reach
			// getLinkOpenUrl as 0 rather than null.
			int linkShowType = NumberUtils.toInt(params.get("linkShowType"));
			int sourceType = NumberUtils.toInt(params.get("sourceType"));
			Long sourceValue = NumberUtils.toLong(params.get("sourceValue"));
			Long formAppmainId = NumberUtils.toLong(params.get("formAppmainId"));
			return bizMapLinkType == null ? null : bizMapLinkType.getLinkOpenUrl(linkShowType, sourceType, sourceValue, formAppmainId);
		}
		return null;
	}

	/**
	 * False when linkType is absent or unknown; otherwise the decision is the link type's hasRight
	 * for the current user, with missing numbers passed as 0.
	 */
	@Override
	public boolean checkLinkRight(Map<String, String> params)
			throws BusinessException {
		User user = AppContext.getCurrentUser();
		String linkType = params.get("linkType");
		if (linkType != null) {
			BizMapLinkType bizMapLinkType = getLinkTypeById(linkType);
			int sourceType = NumberUtils.toInt(params.get("sourceType"));
			Long sourceValue = NumberUtils.toLong(params.get("sourceValue"));
			Long formAppmainId = NumberUtils.toLong(params.get("formAppmainId"));
			return bizMapLinkType != null && bizMapLinkType.hasRight(user.getId(), sourceType, sourceValue, formAppmainId);
		}
		return false;
	}

	@Override
	@CheckRoleAccess(roleTypes = { OrgConstants.Role_NAME.FormAdmin, OrgConstants.Role_NAME.BusinessDesigner })
	public FlipInfo listBizMap(FlipInfo fi, Map<String, Object> params) throws BusinessException {
		// Only rows with delFlag 0 are searched, so maps made inactive by inactiveBizMapByBizId
		// drop out of this list.
		Map<String, Object> searchParam = new HashMap<String, Object>();
		searchParam.put("delFlag", 0);
		// orgId decides scope: "ALL" searches every account, any other value is parsed
		// (non-numeric becomes 0), and no value limits the search to the current account plus the
		// current user's domain ids.
		if("ALL".equals(params.get("orgId"))){
		  searchParam.put("isAll", true);
		}else if(params.get("orgId") != null){
		  searchParam.put("orgId", NumberUtils.toLong(params.get("orgId").toString()));
		}else{
	    List<Long> rolesIds = FormService.getUserDomainIDs(AppContext.currentUserId());
  		searchParam.put("roleids", rolesIds);
  		searchParam.put("orgId", AppContext.currentAccountId());
		}
		Long bizId = ParamUtil.getLong(params, "bizConfigId");
		if (bizId != null) {
			searchParam.put("bizId", bizId);
		}
		Object searchVal = params.get("searchVal");
		Object searchName = params.get("searchName");
		if (searchName != null 
				&& Strings.isNotEmpty(searchName.toString())
				&& searchVal != null
				&& Strings.isNotEmpty(searchVal.toString())) {
			// searchName picks one filter, and the filter is applied only when both searchName and
			// searchVal are non-empty.
			if ("name".equals(searchName.toString())) {
				searchParam.put("name", searchVal);
			}
			if ("creator".equals(searchName.toString())) {
				List<Long> memberIds = new ArrayList<Long>();
				// Expects comma-separated entries, each of the form "type|id", and takes the
				// number after the first "|"; for example, "a|12,b|34" gives [12, 34].
				String[] mems = searchVal.toString().split("[,]");
				for (String mem : mems) {
					memberIds.add(Long.parseLong(mem.split("[|]")[1]));
				}
				searchParam.put("creator", memberIds);
			}
			if ("createDate".equals(searchName.toString())) {
				List<String> dateVal = new ArrayList<String>();
				// Expects "start#end"; for example, "a#b" gives [a, b] and "a" gives [a]. Java's
				// split drops trailing empty parts, so "a#" also gives [a].
				String[] dateStr = searchVal.toString().split("[#]");
				if (dateStr.length > 0) {
					dateVal.add(dateStr[0]);
				}
				if (dateStr.length > 1) {
					dateVal.add(dateStr[1]);
				}
				searchParam.put("createTime", dateVal);
			}
		}
		// The DAO fills fi with a page of CtpBizMap rows; the next lines replace that page with
		// BizMapBo views of the same rows.
		bizMapDao.listBizMap(fi, searchParam);
		// Access names are built by default; when the key is present, they are built only if it
		// equals "true".
		boolean isNeedAuth = params.get("isNeedAuths") == null 
				|| Strings.equals(params.get("isNeedAuths"), "true");
		fi.setData(po2bo(fi.getData(), isNeedAuth));
		return fi;
	}

	/**
	 * Builds one view per row: copies the fields and parses the layout, resolves the creator and
	 * modifier names, sets a state label, sets a layout label, and optionally adds joined access
	 * names and ids.
	 */
	private List<BizMapBo> po2bo(List<CtpBizMap> poList, boolean isNeedAuths)
			throws BusinessException {
		List<BizMapBo> result = new ArrayList<BizMapBo>();
		for (CtpBizMap biz : poList) {
			BizMapBo bo = new BizMapBo();
			bo = convertPo2Bo4Layout(bo, biz);
			if (bo.getCreatorId() != null) {
				V3xOrgMember member = orgManager.getMemberById(bo.getCreatorId());
				bo.setCreatorName(member.getName());
			}
			if (bo.getModifierId() != null) {
				V3xOrgMember member = orgManager.getMemberById(bo.getModifierId());
				bo.setModifierName(member.getName());
			}
            if (null != bo.getState()) {
                Enums.BizMapState bizMapState = Enums.BizMapState.getStateByKey(bo.getState());
                // A state key with no matching enum value shows the activated label.
                bo.setViewState(bizMapState == null ? Enums.BizMapState.activated.getName() : bizMapState.getName());
            }
			// For a menu layout, the label gets a suffix: first and second level gives
			// "Label(menu1，menu2)", first level only gives "Label(menu1)", and not first level
			// gives "Label(menu2)". The separator is a full-width comma.
			String layOutTypeName = ResourceUtil.getString(Enums.LayoutType.getTextByKey(biz.getLayoutType().toString()).getI18n());
			StringBuilder layOutItem = new StringBuilder(layOutTypeName);
			if (Strings.isNotEmpty(layOutTypeName) && biz.isMenuLayout()) {
			    layOutItem.append("(");
			    if (biz.isFirstLevelMenu()) {
			        layOutItem.append(ResourceUtil.getString("form.bizmap.workspace.menu1.label"));
		            if (biz.isSecondLevelMenu()) {
		                layOutItem.append("，").append(ResourceUtil.getString("form.bizmap.workspace.menu2.label"));
		            }
		        } else {
		            layOutItem.append(ResourceUtil.getString("form.bizmap.workspace.menu2.label"));
		        }
			    layOutItem.append(")");
			}
			bo.setLayoutTypeName(layOutItem.toString());
			if (isNeedAuths) {
				StringBuilder authName = new StringBuilder();
	    		StringBuilder authId = new StringBuilder();
	    		// This reads the access rows again from the DAO rather than from the cache. The
	    		// index check keeps a trailing comma out, so two rows give names "A,B" and ids
	    		// "type|1,type|2".
	    		List<FormModuleAuth> authList = getBizMapAuth(bo.getId());
	    		int index = 0;
				for (FormModuleAuth auth : authList) {
					Enums.FormModuleAuthOrgType orgTypeEnum = Enums.FormModuleAuthOrgType.getFormModuleAuthOrgTypeByKey(auth.getOrgType());
    				V3xOrgEntity entity = orgManager.getEntity(orgTypeEnum.getText(), auth.getOrgId());
				    authName.append(entity.getName());
    				authId.append(entity.getEntityType() + "|" + entity.getId());
    				if (index < (authList.size() - 1)) {
    					authName.append(",");
    		    		authId.append(",");
    				}
    				index++;
				}
				bo.setAuthName(authName.toString());
				bo.setAuthId(authId.toString());
			}
			result.add(bo);
		}
		return result;
	}

	@Override
	public void saveBizMap(CtpBizMap bizMap) throws BusinessException {
		DBAgent.save(bizMap);
	}

        @Override
        public void saveAllBizMap4Cap4(List<BizMapBo> bizMapBoList)throws BusinessException {
            for (BizMapBo bizMapBo : bizMapBoList) {
                String name = checkBizMapName(bizMapBo.getName());// 检查编辑名称是否重复
                bizMapBo.setName(name);
                CtpBizMap ctpBizMap = bizMapBo.getCtpBizMap();
                saveBizMap(ctpBizMap);// 更新ctpbizmap表
                addCache(ctpBizMap);// 更新缓存
                List<CtpBizMapItem> ctpBizMapItemList = bizMapBo.getCtpBizMapItemList();
                bizMapItemManager.saveBizMapItem(ctpBizMapItemList);// 更新ctpbizmapitem表
                saveBizMapAuth(bizMapBo.getFormModuleAuthList());// 更新formmoduleauth表
            }
        }
        
        @Override
        public void clearMapItem4Cap4(List<CtpBizMap> CtpBizMapList)throws BusinessException {
            if (Strings.isNotEmpty(CtpBizMapList)) {
                List<Long> bizMapId = new ArrayList<Long>();
                List<CtpBizMapItem> saveBizMapItemList = new ArrayList<CtpBizMapItem>();
                for (CtpBizMap ctpBizMap : CtpBizMapList) {
                    bizMapId.add(ctpBizMap.getId());
                    List<CtpBizMapItem> ctpBizMapItemList = bizMapItemManager.getBizMapItem(ctpBizMap.getId());
                    if (Strings.isNotEmpty(ctpBizMapItemList)) {
                        for (CtpBizMapItem ctpBizMapItem : ctpBizMapItemList) {
                            Map<String, String> map = ctpBizMapItem.getParams();
                            String linkType = ParamUtil.getString(map, "linkType");
                            if (Strings.isNotEmpty(linkType)) {
                                BizMapLinkType bizMapLinkType = getLinkTypeById(linkType);
                                int sourceType = ParamUtil.getInt(map, "sourceType");
                                Long sourceValue =  ParamUtil.getLong(map, "sourceValue");
                                Long formAppmainId = ParamUtil.getLong(map, "formAppmainId");
                                boolean checkRight = bizMapLinkType.hasRight(AppContext.currentUserId(), sourceType, sourceValue, formAppmainId);
                                if(checkRight){
                                    saveBizMapItemList.add(ctpBizMapItem);   
                                }
                            }
                        }
                    }
                }
                bizMapItemManager.deleteBizMapItem(bizMapId);// 删除ctpbizmapitem表
                bizMapItemManager.saveBizMapItem(saveBizMapItemList);// 更新ctpbizmapitem表 
            }
        }

        /**
         * Appends "1" until no cached map has the name. For example, with "Plan" and "Plan1"
         * cached, "Plan" becomes "Plan1" and then "Plan11". Before init, the cache is null and the
         * name is returned unchanged.
         */
        private String checkBizMapName(String name) {
            if(BIZMAP_MAP != null){
                for (CtpBizMap ctpBizMap : BIZMAP_MAP.values()){
                    if(name.equals(ctpBizMap.getName())) {
                        name = name + "1";
                        return checkBizMapName(name);
                    }
                }
            }
            return name;
        }

        @Override
	@CheckRoleAccess(roleTypes = { OrgConstants.Role_NAME.FormAdmin, OrgConstants.Role_NAME.BusinessDesigner })
	public void saveBizMapForAjax(Map<String, Object> params) throws BusinessException {
		CtpBizMap bizMap = new CtpBizMap();
		bizMap.setIdIfNew();
		bizMap.setName(String.valueOf(params.get("name")));
		bizMap.setCreatorId(AppContext.currentUserId());
		bizMap.setModifierId(AppContext.currentUserId());
		bizMap.setDelFlag(0);
		Date date = new Date();
		bizMap.setCreateTime(date);
		bizMap.setModifyTime(date);
		bizMap.setState(1);
		Long bizId = ParamUtil.getLong(params, "bizConfigId");
		if (bizId != null) {
			bizMap.setBizId(bizId);
		}
		String layoutType = params.get("layoutType") == null ? null : String.valueOf(params.get("layoutType"));
		// A missing or blank layoutType falls back to the MENU key; any other value must be an
		// integer string for parseInt.
		if (Strings.isBlank(layoutType)) {
			layoutType = Enums.LayoutType.MENU.getKey();
		}
		bizMap.setLayoutType(Integer.parseInt(layoutType));
		Map<String, Object> typeValMap = new HashMap<String, Object>();
		@SuppressWarnings("unchecked")
		Map<String, String> imageObj = (Map<String, String>)params.get("imageObj");
		// The attachment id is set only for a non-blank fileId, but the width and height are
		// stored whenever imageObj is non-empty, even if they are null.
		if(imageObj != null && imageObj.isEmpty() == false){
			String fileId = imageObj.get("fileId");
			if(Strings.isNotBlank(fileId)){
				bizMap.setAttId(Long.parseLong(fileId));
			}
			typeValMap.put("imageW", imageObj.get("width"));
			typeValMap.put("imageH", imageObj.get("height"));
		}
		typeValMap.put("layoutTypeVal", params.get("layoutTypeVal"));
		@SuppressWarnings("unchecked")
		Map<String, String> canvasObj = (Map<String, String>) params.get("canvas");
		// Canvas entries are merged last, so a canvas key named imageW, imageH or layoutTypeVal
		// replaces the value set above.
		typeValMap.putAll(canvasObj);
		bizMap.setLayout(JSONUtil.toJSONString(typeValMap));
		bizMap.setOrgId(AppContext.currentAccountId());

		saveBizMap(bizMap);
		
		addCache(bizMap);
        
        @SuppressWarnings("unchecked")
        List<Map<String, Object>> croopArray = (List<Map<String, Object>>)params.get("croopArray");
		List<CtpBizMapItem> itemList = getBizMapItem(bizMap.getId(), croopArray);
		bizMapItemManager.saveBizMapItem(itemList);

		// Other holders of FormCache learn of the new or changed map through this BizMap_reload
		// notification keyed by map id.
		formCacheManager.sendNotification(bizMap.getId(), FormCache.FormCacheType.BizMap_reload);
	}

	@Override
	public void updateBizMap(CtpBizMap bizMap) throws BusinessException {
		if (bizMap == null) {
			return;
		}
		DBAgent.merge(bizMap);
		if (String.valueOf(bizMap.getLayoutType()).equals(Enums.LayoutType.MENU.getKey())) {
			List<FormModuleAuth> auths = getBizMapAuth(bizMap.getId());
			if (Strings.isNotEmpty(auths)) {
				List<String> val = bizMap.toLayoutValList();
				List<Long> idList = new ArrayList<Long>();
		    	idList.add(bizMap.getId());
				if (val.contains("0")) {
					saveOrUpdateBizMapMenu(idList);
				} else {
					deleteBizMapMenu(idList);
				}
			}
		}
	}

	@Override
	@CheckRoleAccess(roleTypes = { OrgConstants.Role_NAME.FormAdmin, OrgConstants.Role_NAME.BusinessDesigner })
	public void updateBizMapForAjax(Map<String, Object> params) throws BusinessException {
		Object mapId = params.get("id");
		if (mapId == null) {
			throw new BusinessException("更新时业务导图ID为空");
		}
		// A non-numeric id becomes 0, which normally finds no map and so hits the exception below.
		Long id = NumberUtils.toLong(mapId.toString());
		CtpBizMap bizMap = getBizMap(id);
		if (bizMap == null) {
			throw new BusinessException("业务导图已被删除！");
		}
		bizMap.setName(String.valueOf(params.get("name")));
		bizMap.setModifierId(AppContext.currentUserId());
		bizMap.setModifyTime(new Date());
		String layoutType = params.get("layoutType") == null ? null : String.valueOf(params.get("layoutType"));
		if (Strings.isBlank(layoutType)) {
			layoutType = Enums.LayoutType.MENU.getKey();
		}
		bizMap.setLayoutType(Integer.parseInt(layoutType));
		Long bizId = ParamUtil.getLong(params, "bizConfigId");
		if (bizId != null) {
			bizMap.setBizId(bizId);
		}
		Map<String, Object> typeValMap = new HashMap<String, Object>();
		@SuppressWarnings("unchecked")
		Map<String, String> imageObj = (Map<String, String>)params.get("imageObj");
		if(imageObj != null && imageObj.isEmpty() == false){
			String fileId = imageObj.get("fileId");
			// The existing attachment id is kept unless a new non-blank fileId arrives.
			if(Strings.isNotBlank(fileId)){
				bizMap.setAttId(Long.parseLong(fileId));
			}
			typeValMap.put("imageW", imageObj.get("width"));
			typeValMap.put("imageH", imageObj.get("height"));
		}
		typeValMap.put("layoutTypeVal", params.get("layoutTypeVal"));
		@SuppressWarnings("unchecked")
		Map<String, String> canvasObj = (Map<String, String>) params.get("canvas");
		typeValMap.putAll(canvasObj);
		bizMap.setLayout(JSONUtil.toJSONString(typeValMap));
		updateBizMap(bizMap);
		addCache(bizMap);
		// Items are replaced wholesale: every old item of the map is deleted before the new list
		// is saved.
		bizMapItemManager.deleteBizMapItem(id);
        @SuppressWarnings("unchecked")
		List<Map<String, Object>> croopArray = (List<Map<String, Object>>) params.get("croopArray");
		List<CtpBizMapItem> itemList = getBizMapItem(bizMap.getId(), croopArray);
		bizMapItemManager.saveBizMapItem(itemList);
		
		formCacheManager.sendNotification(bizMap.getId(), FormCache.FormCacheType.BizMap_reload);
		menuCacheManager.updateBiz();
	}

	/**
	 * Builds new, unsaved items from the client rectangles. For example,
	 * {x1:1,x2:5,y1:2,y2:6,w:4,h:4} gives the position "x1=1,x2=5,y1=2,y2=6,w=4,h=4". A missing
	 * key is written as "null" by String.valueOf. An empty or null array gives an empty list.
	 */
	private List<CtpBizMapItem> getBizMapItem(Long mainId, List<Map<String, Object>> croopArray) {
		List<CtpBizMapItem> itemList = new ArrayList<CtpBizMapItem>();
		if (Strings.isNotEmpty(croopArray)) {
			for (Map<String, Object> map : croopArray) {
				CtpBizMapItem item = new CtpBizMapItem();
				item.setIdIfNew();
				item.setMapId(mainId);
				StringBuilder position = new StringBuilder();
				position.append("x1=").append(String.valueOf(map.get("x1"))).append(",");
				position.append("x2=").append(String.valueOf(map.get("x2"))).append(",");
				position.append("y1=").append(String.valueOf(map.get("y1"))).append(",");
				position.append("y2=").append(String.valueOf(map.get("y2"))).append(",");
				position.append("w=").append(String.valueOf(map.get("w"))).append(",");
				position.append("h=").append(String.valueOf(map.get("h")));
				item.setPosition(position.toString());
				item.setOrgId(AppContext.currentAccountId());
				@SuppressWarnings("unchecked")
				Map<String, Object> extendParam = (Map<String, Object>) map.get("extendParam");
				if (extendParam != null && extendParam.isEmpty() == false) {
					StringBuilder param = new StringBuilder();
					int index = 0;
					// extendParam becomes "k1=v1,k2=v2" in the map's iteration order; the index
					// check prevents a trailing comma.
					for (Map.Entry<String, Object> entry : extendParam.entrySet()) {
						param.append(entry.getKey()).append("=").append(entry.getValue());
						if (index < (extendParam.size() - 1)) {
							param.append(",");
						}
						index++;
					}
					item.setParam(param.toString());
				}
				itemList.add(item);
			}
		}
		return itemList;
	}

	@Override
	public List<CtpBizMap> getBizMapListByAccountId(Long accountId, int layoutType) throws BusinessException {
		if (accountId == null) {
			return new ArrayList<CtpBizMap>();
		}
		return bizMapDao.getBizMapListByAccountId(accountId, layoutType);
	}

	@Override
	public List<CtpBizMap> getBizMapList(Long accountId, int layoutType) throws BusinessException {
		if (accountId == null) {
			return new ArrayList<CtpBizMap>();
		}
		return bizMapDao.getBizMapList(accountId, layoutType);
	}

	@Override
	public List<CtpBizMap> getBizMapListWithAuth(int layoutType, List<Long> auths) throws BusinessException {
		if (Strings.isEmpty(auths)) {
			return new ArrayList<CtpBizMap>();
		}
		return bizMapDao.getBizMapList(layoutType, auths);
	}

	@Override
	public CtpBizMap getBizMap(Long id) throws BusinessException {
		if (id == null) {
			LOGGER.error("查询时传入参数为空");
			return null;
		}
		CtpBizMap ctpBizMap = BIZMAP_MAP.get(id);
		if (ctpBizMap == null) {
			ctpBizMap = bizMapDao.getBizMap(id);
			if (ctpBizMap == null) {
				return null;
			}
			addCache(ctpBizMap);
		}
		return ctpBizMap;
	}

	@Override
	public void deleteBizMap(Long id) throws BusinessException {
		if (id == null) {
			LOGGER.error("删除时传入参数为空");
			return;
		}
		bizMapItemManager.deleteBizMapItem(id);
		List<Long> ids = new ArrayList<Long>();
		ids.add(id);
		// getMapId4Menu reads the map through getBizMap, so it must run before the row is deleted.
		deleteBizMapMenu(getMapId4Menu(ids));
		bizMapDao.deleteBizMap(id);
		BIZMAP_MAP.remove(id);
	}

	@Override
	public void deleteBizMap(List<Long> ids) throws BusinessException {
		if (Strings.isEmpty(ids)) {
			LOGGER.error("删除时传入参数为空");
			return;
		}
		bizMapItemManager.deleteBizMapItem(ids);
		deleteBizMapMenu(getMapId4Menu(ids));
		bizMapDao.deleteBizMap(ids);
		deleteBizMapAuth(ids);
		for (Long id : ids) {
			BIZMAP_MAP.remove(id);
		}
		menuCacheManager.updateBiz();
	}

	@Override
	@CheckRoleAccess(roleTypes = { OrgConstants.Role_NAME.FormAdmin, OrgConstants.Role_NAME.BusinessDesigner })
	public void deleteBizMapForAjax(List<String> ids) throws BusinessException {
		List<Long> idList = new ArrayList<Long>();
		for (String id : ids) {
			idList.add(NumberUtils.toLong(id));
		}
		deleteBizMap(idList);
		formCacheManager.sendNotification(StringUtils.join(idList, ","), FormCache.FormCacheType.BizMap_remove);
	}

	@Override
	public BizMapBo getBizMapAndItem(Long id, boolean isValRight) throws BusinessException {
		if (id == null) {
			return null;
		}
		BizMapBo bo = new BizMapBo();
		CtpBizMap bizMap = getBizMap(id);
		if (bizMap == null) {
			throw new BusinessException("业务导图已被删除！");
		}
		bo = convertPo2Bo4Layout(bo, bizMap);
		List<BizMapItemBo> itemList = new ArrayList<BizMapItemBo>();
		if (bizMap.getState() == 1) {
			itemList = bizMapItemManager.getBizMapItemBo(id, isValRight);
		}
		bo.setBizMapItem(itemList);
		return bo;
	}

	/**
	 * Copies the row's fields into the view and parses its layout JSON string into layoutMap.
	 */
	private BizMapBo convertPo2Bo4Layout(BizMapBo bo, CtpBizMap bizMap) {
		BeanUtils.convert(bo, bizMap);
		@SuppressWarnings("unchecked")
		Map<String, Object> layoutMap = (Map<String, Object>) JSONUtil.parseJSONString(bo.getLayout());
		bo.setLayoutMap(layoutMap);
		return bo;
	}

	@Override
	@CheckRoleAccess(roleTypes = { OrgConstants.Role_NAME.FormAdmin, OrgConstants.Role_NAME.BusinessDesigner })
	public void saveBizMapAuthForAjax(Map<String, Object> params) throws BusinessException {
		@SuppressWarnings("unchecked")
		List<String> mapIds = (List<String>) params.get("ids");
		@SuppressWarnings("unchecked")
		List<String> members = (List<String>) params.get("member");
		List<Long> ids = new ArrayList<Long>();
		if (Strings.isNotEmpty(mapIds)) {
			for (String mapId : mapIds) {
				Long id = NumberUtils.toLong(mapId);
				ids.add(id);
			}
		}
		deleteBizMapAuth(ids);
		if (Strings.isNotEmpty(members)) {
			List<FormModuleAuth> authList = new ArrayList<FormModuleAuth>();
			for (Long id : ids) {
				for (String member : members) {
					FormModuleAuth fma = new FormModuleAuth();
					fma.setIdIfNew();
					fma.setModuleId(id);
					fma.setModuleType(Enums.FormModuleAuthModuleType.BIZMAP.getKey());
					fma.setState(2);
					String[] org1 = member.split("[|]");
					Enums.FormModuleAuthOrgType orgTypeEnum = Enums.FormModuleAuthOrgType.getFormModuleAuthOrgTypeByText(org1[0]);
					fma.setOrgType(orgTypeEnum.getKey());
					fma.setOrgId(Long.parseLong(org1[1]));
					authList.add(fma);
				}
			}
			saveBizMapAuth(authList);
		}
		List<Long> menuIds = getMapId4Menu(ids);
		saveOrUpdateBizMapMenu(menuIds);
		menuCacheManager.updateBiz();
	}
	
	@Override
	public void saveBizMapAuth(List<FormModuleAuth> authList) throws BusinessException {
		DBAgent.saveAll(authList);
	}

	@Override
	public List<FormModuleAuth> getBizMapAuth(Long id) throws BusinessException {
		if (id == null) {
			return new ArrayList<FormModuleAuth>();
		}
		return formAuthModuleDAO.selectByModuleId(id);
	}

	@Override
	public void saveOrUpdateBizMapMenu(List<Long> ids) throws BusinessException {
		if (Strings.isEmpty(ids)) {
			return;
		}
		if (Strings.isNotEmpty(ids)) {
			deleteBizMapMenu(ids);
			for (Long mapId : ids) {
				createBizMapMenu(mapId);
			}
		}
	}

	/**
	 * Keeps only ids whose map can still be loaded and is flagged as a first-level menu; lookups
	 * may add maps to the cache.
	 */
	private List<Long> getMapId4Menu(List<Long> ids) throws BusinessException {
		List<Long> mapIds = new ArrayList<Long>();
		for (Long id : ids) {
			CtpBizMap bizMap = getBizMap(id);
			if (bizMap != null && bizMap.isFirstLevelMenu()) {
				mapIds.add(id);
			}
		}
		return mapIds;
	}
	
	@Override
	public void createBizMapMenu(Long id) throws BusinessException {
		CtpBizMap bizMap = getBizMap(id);
		V3xOrgRole orgRole = new V3xOrgRole();
		orgRole.setId(bizMap.getId());// 用bizMapId做id
		orgRole.setName("bizMap_"+bizMap.getName());		
		orgRole.setCode(bizMap.getId().toString());// 用bizMapId做code
		orgRole.setCreateTime(DateUtil.currentTimestamp());
		orgRole.setBond(OrgConstants.ROLE_BOND.BUSINESS.ordinal());
		orgRole.setIsDeleted(false);
		orgRole.setEnabled(true);
		PrivMenuBO menuBO = new PrivMenuBO();
		menuBO.setId(bizMap.getId());// 用bizMapId做id
        menuBO.setName(bizMap.getName());
        menuBO.setParentId(0L);
        menuBO.setCreatedate(DateUtil.currentTimestamp());
        menuBO.setExt2("1");
        menuBO.setExt12(-1);
        menuBO.setUrl("");
        menuBO.setIcon("common.png");
        List<PrivMenuBO> list = new ArrayList<PrivMenuBO>();
		PrivMenuBO submenuBO = new PrivMenuBO();
		submenuBO.setNewId();
        submenuBO.setName(bizMap.getName());
        submenuBO.setParentId(menuBO.getId());
        submenuBO.setCreatedate(DateUtil.currentTimestamp());
        submenuBO.setExt2("2");
        submenuBO.setExt12(-1);
        submenuBO.setUrl("/form/bizMap.do?method=viewBizMap&srcFrom=bizconfig&mapId=" + id);
        submenuBO.setIcon("common_second_5.png");
        submenuBO.setExt17(bizMap.getId());
        submenuBO.setExt12(Enums.SourceType.SOURCE_TYPE_BIZMAP.getKey());
        list.add(menuBO);
        list.add(submenuBO);
		List<FormModuleAuth> authList = getBizMapAuth(id);
		// The organization list is "text|orgId" pairs joined by commas, for example "a|1,b|2", and
		// stays empty when the map has no access rows.
		StringBuilder orgInfo = new StringBuilder();
    	if (Strings.isNotEmpty(authList)) {
    		int index = 0;
			for (FormModuleAuth auth : authList) {
				Enums.FormModuleAuthOrgType orgTypeEnum = Enums.FormModuleAuthOrgType.getFormModuleAuthOrgTypeByKey(auth.getOrgType());
				Long orgId = auth.getOrgId();
				orgInfo.append(orgTypeEnum.getText()).append("|").append(orgId);
				if (index < (authList.size() - 1)) {
					orgInfo.append(",");
		    	}
				index++;
			}
		}
		privilegeManager.insertMenus(list, orgRole, orgInfo.toString());
	}

	@Override
	@CheckRoleAccess(roleTypes = { OrgConstants.Role_NAME.FormAdmin, OrgConstants.Role_NAME.BusinessDesigner })
	public String getBizMapAuthForAjax(String id) throws BusinessException {
		if (Strings.isBlank(id)) {
			return "";
		}
		List<FormModuleAuth> authList = getBizMapAuth(NumberUtils.toLong(id));
		Map<String, String> result = new HashMap<String, String>();
		if (Strings.isNotEmpty(authList)) {
			StringBuilder authName = new StringBuilder();
	    	StringBuilder orgInfo = new StringBuilder();
	    	for (int i = 0; i < authList.size(); i++) {
				FormModuleAuth auth = authList.get(i);
				Enums.FormModuleAuthOrgType orgTypeEnum = Enums.FormModuleAuthOrgType.getFormModuleAuthOrgTypeByKey(auth.getOrgType());
				V3xOrgEntity entity = orgManager.getEntity(orgTypeEnum.getText(), auth.getOrgId());
		    	authName.append(entity.getName());
		    	orgInfo.append(orgTypeEnum.getText()).append("|").append(auth.getOrgId());
		    	if (i < (authList.size() - 1)) {
			    	authName.append(",");
			    	orgInfo.append(",");
		    	}
		    }
			result.put("text", authName.toString());
			result.put("value", orgInfo.toString());
		}
		return JSONUtil.toJSONString(result);
	}

	@Override
	public void deleteBizMapAuth(List<Long> ids) throws BusinessException {
		if (Strings.isEmpty(ids)) {
			return;
		}
		for (Long id : ids) {
			formAuthModuleDAO.deleteByModuleId(id);
		}
	}

	@Override
	public void deleteBizMapMenu(List<Long> ids) throws BusinessException {
		if (Strings.isEmpty(ids)) {
			return;
		}
		List<Long> _ids = new ArrayList<Long>();
		for (int i=0; i<ids.size(); i++) {
			Long id=ids.get(i);
			V3xOrgRole role = roleManager.findById(id);
			if (role!=null) {
				orgManagerDirect.deleteRole2Entity(id, null, null);
				privilegeManager.cleanFormPrivData(id);
				_ids.add(id);
			}
		}
		if(Strings.isNotEmpty(_ids)){
			roleManager.deleteRole(_ids.toArray(new Long[_ids.size()]));
		}
	}

	@Override
	public List<CtpBizMap> getBizMapNoCreator(List<Long> ids) throws BusinessException {
		List<CtpBizMap> reList = new ArrayList<CtpBizMap>();
		if (Strings.isEmpty(ids)) {
			return reList;
		}
		List<CtpBizMap> result = getBizMap(ids);
		if (Strings.isNotEmpty(result)) {
			for (CtpBizMap biz : result) {
				if (!biz.getCreatorId().equals(AppContext.currentUserId())) {
					reList.add(biz);
				}
			}
		}
		return reList;
	}

	@Override
	@CheckRoleAccess(roleTypes = { OrgConstants.Role_NAME.FormAdmin, OrgConstants.Role_NAME.BusinessDesigner })
	public String checkCreateorForAjax(List<String> ids) throws BusinessException {
		List<Long> mapIds = new ArrayList<Long>();
		if (Strings.isEmpty(ids)) {
			return null;
		}
		for (String id : ids) {
			mapIds.add(NumberUtils.toLong(id));
		}
		List<CtpBizMap> result = getBizMapNoCreator(mapIds);
		if (Strings.isNotEmpty(result)) {
			StringBuilder bizName = new StringBuilder();
			for (int i=0; i < result.size(); i++) {
				CtpBizMap biz = result.get(i);
				bizName.append(biz.getName());
				if (i < (result.size() - 1)) {
					bizName.append("、");
				}
			}
			return ResourceUtil.getString("form.bizmap.no.affiliatedperson.label", bizName.toString());
		}
		return null;
	}

	@Override
	public List<CtpBizMap> getBizMap(List<Long> ids) throws BusinessException {
		if (Strings.isEmpty(ids)) {
			return new ArrayList<CtpBizMap>();
		}
		return bizMapDao.getBizMap(ids);
	}

	@Override
	public List<CtpBizMap> getBizMapByName(String bizName) throws BusinessException {
		if (Strings.isBlank(bizName)) {
			return new ArrayList<CtpBizMap>();
		}
		return bizMapDao.getBizMapByName(bizName);
	}

	@Override
	public List<CtpBizMap> getBizMapByNameAndAccount(String bizName, Long accountId) throws BusinessException {
		if (Strings.isBlank(bizName)) {
			return new ArrayList<CtpBizMap>();
		}
		return bizMapDao.getBizMapByNameAndAccount(bizName, accountId);
	}

	@Override
	@CheckRoleAccess(roleTypes = { OrgConstants.Role_NAME.FormAdmin, OrgConstants.Role_NAME.BusinessDesigner })
	public boolean checkExistsNameForAjax(String bizName) throws BusinessException {
		// True when any map in the current account already has this name; a blank name yields an
		// empty list and so false.
		return !Strings.isEmpty(getBizMapByNameAndAccount(bizName, Long.valueOf(AppContext.currentAccountId())));
	}

	@Override
	public void saveAllBizMap(List<CtpBizMap> bizMapList)
			throws BusinessException {
		bizMapDao.saveAllBizMap(bizMapList);
	}

	@Override
	public List<CtpBizMap> getBizMapByBizId(Long bizId) throws BusinessException {
		if (bizId == null) {
			return new ArrayList<CtpBizMap> ();
		}
		return bizMapDao.getBizMapByBizId(bizId);
	}

	@Override
	public void activeBizMapByBizId(Long bizId) throws BusinessException {
		if (bizId != null) {
			List<CtpBizMap> ctpBizMapList = getBizMapByBizId(bizId);
			if (Strings.isNotEmpty(ctpBizMapList)) {
				for (CtpBizMap ctpBizMap : ctpBizMapList) {
					ctpBizMap.setState(Enums.BizMapState.activated.getKey());
					ctpBizMap.setDelFlag(0);
					
					addCache(ctpBizMap);
				}
				bizMapDao.updateAllBizMap(ctpBizMapList);
				menuCacheManager.updateBiz();
			}
		}
	}
	
	@Override
	public void inactiveBizMapByBizId(Long bizId) throws BusinessException {
		if (bizId != null) {
			List<CtpBizMap> ctpBizMapList = getBizMapByBizId(bizId);
			if (Strings.isNotEmpty(ctpBizMapList)) {
				for (CtpBizMap ctpBizMap : ctpBizMapList) {
					ctpBizMap.setState(Enums.BizMapState.inactive.getKey());
					ctpBizMap.setDelFlag(1);
					
					addCache(ctpBizMap);
				}
				bizMapDao.updateAllBizMap(ctpBizMapList);
				menuCacheManager.updateBiz();
			}
		}
	}

	@Override
	public void updateBizMapBelongs(String bizConfigIds, Long ownerId, String ownerName, Long accountId) throws BusinessException {
		if (Strings.isNotEmpty(bizConfigIds)) {
		    bizMapDao.updateBizMapBelongs(bizConfigIds, ownerId, ownerName, accountId);
		    
			String[] bizConfigIdArray = bizConfigIds.split(",");
			for (String bizConfigId : bizConfigIdArray) {
				List<CtpBizMap> list = getBizMapByBizId(Long.parseLong(bizConfigId));
				if (Strings.isNotEmpty(list)) {
					for (CtpBizMap ctpBizMap : list) {
					    addCache(ctpBizMap);
					}
				}
			}
		}
	}
}
