/*
 * Serves the mobile portal's Ajax calls for spaces, section containers and head columns. getSpace
 * reads a space page's root portlet and turns each child container's sections into JSON items.
 * saveSpace, updataMobileShortCut and resetSpace change a page in one order: update the space
 * record and its cache entry, delete the old containers and their property rows, then build new
 * containers under the same root and store the page with updatePage. Other methods list the
 * sections a space type offers, describe a section's editable properties, and keep head-column
 * properties for a theme or portal in both the database and the portlet cache. The only shared
 * state is the injected managers, and every method reads the caller from AppContext.
 */
package com.rentedex.ctp.portal.mobile.manager;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.appLog.manager.AppLogManager;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.constants.Constants;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.flag.SysFlag;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.event.EventDispatcher;
import com.rentedex.ctp.organization.OrgConstants;
import com.rentedex.ctp.organization.bo.V3xOrgMember;
import com.rentedex.ctp.organization.manager.OrgManager;
import com.rentedex.ctp.portal.manager.PortalCacheManager;
import com.rentedex.ctp.portal.manager.PortalManager;
import com.rentedex.ctp.portal.manager.PortalNavManager;
import com.rentedex.ctp.portal.manager.PortalSetSecurityManager;
import com.rentedex.ctp.portal.po.PortalPagePortlet;
import com.rentedex.ctp.portal.po.PortalPortletProperty;
import com.rentedex.ctp.portal.po.PortalSet;
import com.rentedex.ctp.portal.po.PortalSetSecurity;
import com.rentedex.ctp.portal.po.PortalSpaceFix;
import com.rentedex.ctp.portal.po.PortalSpacePage;
import com.rentedex.ctp.portal.po.PortalSpaceSecurity;
import com.rentedex.ctp.portal.section.BaseSection;
import com.rentedex.ctp.portal.section.SectionExtraDataSelect;
import com.rentedex.ctp.portal.section.SectionProperty;
import com.rentedex.ctp.portal.section.SectionReference;
import com.rentedex.ctp.portal.section.SectionReferenceValueRange;
import com.rentedex.ctp.portal.section.SectionReferenceValueRangeExtraSelect;
import com.rentedex.ctp.portal.section.SectionRegisterManager;
import com.rentedex.ctp.portal.space.dao.SpaceDao;
import com.rentedex.ctp.portal.space.event.AddSpaceEvent;
import com.rentedex.ctp.portal.space.event.UpdateSpaceEvent;
import com.rentedex.ctp.portal.space.manager.PageManager;
import com.rentedex.ctp.portal.space.manager.PortletEntityPropertyManager;
import com.rentedex.ctp.portal.space.manager.SpaceManager;
import com.rentedex.ctp.portal.space.manager.SpaceSecurityManager;
import com.rentedex.ctp.portal.util.CompareSortFragment;
import com.rentedex.ctp.portal.util.PortletPropertyContants;
import com.rentedex.ctp.portal.util.SpaceFixUtil;
import com.rentedex.ctp.util.DBAgent;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.UUIDLong;
import com.rentedex.ctp.util.annotation.AjaxAccess;
import com.rentedex.ctp.util.json.JSONUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.BeanUtils;

/**
 * 移动接口-公共接口实现类
 *
 */
public class MobilePortalManagerImpl implements MobilePortalManager{
	/**
	 * Logger shared by all methods; it records failed section names, errors while adding a space
	 * to navigation or firing space events, and the tracking lines in saveSpace and the
	 * head-column save.
	 */
	private static Log log = LogFactory.getLog(MobilePortalManagerImpl.class);
	/**
	 * Collaborators filled by the setters below. None is created in this class, so each one must
	 * be set before a method that uses it runs.
	 */
	private AppLogManager appLogManager;
	private SpaceManager spaceManager;
	private SpaceSecurityManager spaceSecurityManager;
	private PageManager pageManager;
	private SectionRegisterManager sectionRegisterManager;
	private PortletEntityPropertyManager portletEntityPropertyManager;
	private SpaceDao spaceDao;
	private PortalManager portalManager;
	private PortalCacheManager portalCacheManager;
	private OrgManager orgManager;
	private SaveSpaceCustomManager saveSpaceCustomManager;
	private PortalSetSecurityManager portalSetSecurityManager;
	private PortalNavManager portalNavManager;

	public PortalNavManager getPortalNavManager() {
		return portalNavManager;
	}

	public void setPortalNavManager(PortalNavManager portalNavManager) {
		this.portalNavManager = portalNavManager;
	}

	public void setAppLogManager(AppLogManager appLogManager) {
		this.appLogManager = appLogManager;
	}

	public void setSpaceManager(SpaceManager spaceManager) {
		this.spaceManager = spaceManager;
	}

	public void setSpaceSecurityManager(SpaceSecurityManager spaceSecurityManager) {
		this.spaceSecurityManager = spaceSecurityManager;
	}

	public void setPageManager(PageManager pageManager) {
		this.pageManager = pageManager;
	}

	public void setSectionRegisterManager(SectionRegisterManager sectionRegisterManager) {
		this.sectionRegisterManager = sectionRegisterManager;
	}

	public void setPortletEntityPropertyManager(PortletEntityPropertyManager portletEntityPropertyManager) {
		this.portletEntityPropertyManager = portletEntityPropertyManager;
	}

	public void setSpaceDao(SpaceDao spaceDao) {
		this.spaceDao = spaceDao;
	}
	
	public void setPortalManager(PortalManager portalManager) {
		this.portalManager = portalManager;
	}

	public void setPortalCacheManager(PortalCacheManager portalCacheManager) {
		this.portalCacheManager = portalCacheManager;
	}
	
	public void setSaveSpaceCustomManager(SaveSpaceCustomManager saveSpaceCustomManager) {
		this.saveSpaceCustomManager = saveSpaceCustomManager;
	}
	

	/**
	 * Builds the JSON model of one space page for the mobile client. A blank path falls back to
	 * the login account's vjoin page: the mobile folder for a phone login and the pc folder
	 * otherwise, so account 7 on a phone gives /rentedex/vjoinmobile/7.psml. Each child
	 * container's comma-separated sections list becomes item maps for the sections the user may
	 * use, and a container with no usable item is dropped. When showSp is "show", each item also
	 * carries the container's stored properties as SP.
	 */
	@AjaxAccess
	@Override
	public String getSpace(String path, String showSp) throws BusinessException {

		User user = AppContext.getCurrentUser();//获取用户
		if (Strings.isBlank(path)) {
            int loginSign = user.getLoginSign();
            if (Constants.login_sign.phone.value() == loginSign) {
                path = "/rentedex/vjoinmobile/" + user.getAccountId() + ".psml";
            } else {
                path = "/rentedex/vjoinpc/" + user.getAccountId() + ".psml";
            }
        }
        Map<String,Object> result = new HashMap<String,Object>();
        // The space record and the page are both looked up by the same path. The record's id is
        // later written into each section preference and into the result.
        PortalSpaceFix fix = spaceManager.getSpaceFix(path);
        Long spaceId = fix.getId();
		PortalSpacePage page = pageManager.getPage(path);

		// The page keeps its layout as extra attributes: a root portlet whose ChildrenPortlets
		// list holds the section containers.
		PortalPagePortlet root = (PortalPagePortlet) page.getExtraAttr("RootPagePortlet");

		List<PortalPagePortlet> portlets = (List<PortalPagePortlet>) root.getExtraAttr("ChildrenPortlets");
		// Each container is copied into a new list, and only that list is sorted with
		// CompareSortFragment, so the order of the page's own ChildrenPortlets list does not
		// change.
		List<PortalPagePortlet> portletsTempList = new ArrayList<PortalPagePortlet>();
		for (int j = 0; j< portlets.size(); j++) {
			PortalPagePortlet portlet = portlets.get(j);
			PortalPagePortlet tempPorlet = new PortalPagePortlet();
			BeanUtils.copyProperties(portlet, tempPorlet);
			portletsTempList.add(tempPorlet);
		}
		Collections.sort(portletsTempList, new CompareSortFragment());
		// requestFrom is put into each preference before the section's resolve function is read,
		// so sections can answer differently for mobile requests.
		String requestFrom = "mobile";
		List<Map<String, Object>> portletList = new ArrayList<Map<String, Object>>();
		// Used as a set keyed by JS file name, so a file shared by several sections is listed once
		// in tplCodes.
		Map<String,String> allTplCodes = new HashMap<String,String>();
		for (int p = 0; p < portletsTempList.size(); p++) {
        	PortalPagePortlet portalPagePortlet = portletsTempList.get(p);
        	String entityId = String.valueOf(portalPagePortlet.getId());
        	Map<String, String> props = portletEntityPropertyManager.getPropertys(portalPagePortlet.getId());
            String sections = props.get(PortletPropertyContants.PropertyName.sections.name());
            // Page-level parameters are read again for every container. A null result stops the
            // whole call with an empty string; it does not just skip that container.
            EnumMap<PortletPropertyContants.PropertyName, String> pageParams = spaceManager.getPortletEntityProperty(path);
            if (pageParams == null) {
                return "";
            }
        	
        	String spaceTypeStr = pageParams.get(PortletPropertyContants.PropertyName.spaceType);
        	String spaceEntityId = pageParams.get(PortletPropertyContants.PropertyName.ownerId);
            // A container whose sections value is blank or the literal "undefined" adds nothing to
            // the output.
            if (Strings.isNotBlank(sections) && !"undefined".equals(sections)) {
            	List<Map<String, Object>> sectionList = new ArrayList<Map<String,Object>>();
            	// showHeader and icon belong to one container. icon ends up as the icon of the
            	// last section that returned a name.
            	boolean showHeader = true;
            	String icon = "";
                // The position i in the list is passed as the section index, so two sections in
                // one container read separate preferences and totals.
                String[] sectionIds = sections.split(",");
                for (int i = 0; i < sectionIds.length; i++) {
                    String sectionId = sectionIds[i];
                    if(!Strings.isBlank(sectionId)){
                        BaseSection sectionMgr = sectionRegisterManager.getSection(sectionId);
                        if (sectionMgr != null) {
                            Map<String, String> preference = sectionMgr.getPrefenerce(entityId, String.valueOf(i), spaceTypeStr, spaceEntityId, null, null, null);
                            // Admins skip the section's own permission check; everyone else needs
                            // isAllowUserUsed to pass on the section's preference.
                            if (user.isAdmin() || sectionMgr.isAllowUserUsed(preference)) {//判断有没有权限
                                if (spaceId != null) {
                                    preference.put(PortletPropertyContants.PropertyName.spaceId.name(), String.valueOf(spaceId));
                                }

                                // A section whose getName throws or returns null is left out of
                                // the items. The exception is only logged as a warning.
                                String name = null;
                                try {
                                    name = sectionMgr.getName(preference);
                                } catch (Exception e) {
                                    log.warn("", e);
                                }
                                if (name != null) {
                                	// Any named section flagged as no-header turns off the header
                                	// for the whole container. Only the single-item override
                                	// further down can turn it back on.
                                	if(sectionMgr.isNoHeaderSection(preference)){
                                		showHeader = false;
                                	}
                                	preference.put("requestFrom", requestFrom);
                                	String resolveFunction = sectionMgr.getResolveFunction(preference);

                                    // The JS files registered for the section's resolve function
                                    // are added only when the function name is non-blank and the
                                    // lookup returned a list.
                                    List<String> jsFiles = portalCacheManager.getModuleJsByCode(resolveFunction, "1");
                                    if(Strings.isNotBlank(resolveFunction) && null != jsFiles){
								      	for (String jsFileName : jsFiles) {
								      		allTplCodes.put(jsFileName, jsFileName);
										}
								    }

                                	icon = sectionMgr.getIcon();
                                	
                                	Map<String, Object> sectionMap = new HashMap<String, Object>();
                                	// The item id is produced by UUIDLong on each call, while
                                	// sectionId keeps the registered section id the client uses to
                                	// find the section again.
                                	sectionMap.put("id", String.valueOf(UUIDLong.absLongUUID()));
                                	sectionMap.put("sectionId", sectionId);
                                    sectionMap.put("name", name);
                                    if ("show".equals(showSp)) {
                                        Map<String, String> properties = new HashMap<String, String>();
                                        if (Strings.isNotBlank(entityId)) {
                                            properties = showSectionProperties(Long.parseLong(entityId), String.valueOf(fix.getType()));
                                        }
                                        sectionMap.put("SP", properties);
                                    }
									// Total is added only when SP was requested and the stored
									// properties name a multiColumnStyle. The section then counts
									// its data for that slot, and a null count is left out.
									if (sectionMap.get("SP") != null) {
									    Map<String, String> spMap = (Map<String, String>) sectionMap.get("SP");
                                        String multiColumnStyle = spMap.get("multiColumnStyle");
                                        if (Strings.isNotBlank(multiColumnStyle)) {
                                            // 处理栏目为多样式的情况
                                            Integer total = sectionMgr.doGetTotal(entityId, String.valueOf(i), spaceTypeStr, spaceEntityId);
                                            if (total != null) {
                                                sectionMap.put("Total", total);
                                            }
                                        }
                                    }
                                    sectionList.add(sectionMap);
                                }
                            }
                        }
                    }
                }
                // A container is sent only when at least one of its sections produced an item. x
                // and y carry the stored layout row and column.
                if(Strings.isNotEmpty(sectionList)){
                	Map<String, Object> portletMap = new HashMap<String, Object>();
                	portletMap.put("id", entityId);
                	portletMap.put("x", portalPagePortlet.getLayoutRow());
                	portletMap.put("y", portalPagePortlet.getLayoutColumn());
                	
                	// For a container with exactly one item, the stored showHeader:0 property
                	// overrides the no-header flag: yes or 1 shows the header, no or 0 hides it,
                	// and any other value keeps the flag. For example, a no-header section stored
                	// with showHeader:0 = yes still reports showHeader true.
                	if (sectionList.size() == 1) {
                		Map<String, Object> map = sectionList.get(0);
                		Object sp = map.get("SP");
                		if (sp != null) {
							Map<String, String> spMap = (Map<String, String>) sp;
							Object showHeaderObj = spMap.get("showHeader:0");
							if (showHeaderObj != null) {
								if ("yes".equals(showHeaderObj.toString()) || "1".equals(showHeaderObj.toString())) {
									showHeader = true;
								} else if ("no".equals(showHeaderObj.toString()) || "0".equals(showHeaderObj.toString())) {
									showHeader = false;
								}
							}
						}
                	}
                	portletMap.put("showHeader", showHeader);
                	
                	portletMap.put("icon", icon);
                	portletMap.put("items", sectionList);
                	portletList.add(portletMap);
                }
                
            }
        }
		// The collected JS file names are joined with commas, and one leading and one trailing
		// comma are trimmed off the joined string.
		String sectionTemplateSetStr = "";
		if(null != allTplCodes && !allTplCodes.isEmpty()){
			sectionTemplateSetStr = Strings.join(allTplCodes.keySet(), ",");
			if(sectionTemplateSetStr.startsWith(",")){
				sectionTemplateSetStr = sectionTemplateSetStr.substring(1);
			}
			if(sectionTemplateSetStr.endsWith(",")){
				sectionTemplateSetStr = sectionTemplateSetStr.substring(0, sectionTemplateSetStr.length()-1);
			}
		}
		
		result.put("spaceId", String.valueOf(spaceId));
		result.put("spaceType", fix.getType());
		// isAllowdefined is parsed from the space's extended attributes by SpaceFixUtil and tells
		// the client whether members may customize the space.
		SpaceFixUtil fixUtil = new SpaceFixUtil(fix.getExtAttributes());
		result.put("isAllowdefined", fixUtil.isAllowdefined());
		result.put("portlets", portletList);
		result.put("accountName", user.getLoginAccountName());
		result.put("currentMember", user.getName());
		result.put("tplCodes", sectionTemplateSetStr);
		result.put("tplCodes", sectionTemplateSetStr);
		// The space-manager lookup runs only when the space's entity is not the current user. For
		// the user's own space the flag stays false.
		boolean isSpaceManager = false;
		if(!fix.getEntityId().equals(user.getId())){
			isSpaceManager = spaceManager.isSpaceManager(String.valueOf(spaceId));
		}
		result.put("isSpaceManager", isSpaceManager);
		return JSONUtil.toJSONString(result);
	}

	/**
	 * Saves a space described by params and returns its id as a string, or an empty string when
	 * the caller may not manage it. Three request shapes are handled: basicParam for weixin and
	 * mobile spaces (create, edit, or redirect to a personal copy), vjoinParam for vjoin spaces
	 * (create or edit), or neither, which only touches the existing space at path. In every shape,
	 * the page's old containers and their properties are then deleted and rebuilt from
	 * params.fragments, and the space cache is refreshed.
	 */
	@AjaxAccess
	@SuppressWarnings({ "unchecked", "unused" })
	@Override
	public String saveSpace(Map<String, Object> params) throws BusinessException {
		User user = AppContext.getCurrentUser();
		Map<String, Object> basicParam = (Map<String, Object>)params.get("basicParam");
		String spacePath = (String)params.get("path");
		String portalIdStr = (String)params.get("portalId");
		// commonUser marks an edit by an ordinary member. It is ignored for admins, and it also
		// switches off the report/form-admin check computed next.
		Object commonUserStr = params.get("commonUser");
		boolean isCommonUserOperate = false;
        if(null!=commonUserStr && "commonUser".equals(commonUserStr.toString()) && !user.isAdmin()){
        	isCommonUserOperate = true;
		}
		//报表、表单管理员和业务设计师不按普通员工处理，并且可以管理空间
		boolean isVReportAdmin = !isCommonUserOperate && (orgManager.isRole(user.getId(), user.getLoginAccount(), OrgConstants.Role_NAME.VReportAdmin.name(),new OrgConstants.MemberPostType[] {})||
				orgManager.isRole(user.getId(), user.getLoginAccount(), OrgConstants.Role_NAME.FormAdmin.name(),new OrgConstants.MemberPostType[] {})||
				orgManager.isRole(user.getId(), user.getLoginAccount(), OrgConstants.Role_NAME.BusinessDesigner.name(), new OrgConstants.MemberPostType[] {}));
		
		// portalId stays null until a branch resolves it. Later steps fall back to portalIdStr or
		// to the portal cache.
		Long portalId = null;
		Long spaceId = null;
		// Set when an ordinary member's edit is redirected to a new personal copy. It forces every
		// fragment below to get a new id.
		boolean personalCopy = false;
		
		if(basicParam!=null){
			
			String isNew = (String)basicParam.get("isNew");
			String spacename = (String)basicParam.get("spaceName");
			String spaceType = (String)basicParam.get("spaceType");
			String spaceCategory = (String)basicParam.get("spaceCategory");
			// spaceEnable is unboxed directly, so basicParam must carry it as a Boolean.
			boolean spaceEnable = (Boolean)basicParam.get("spaceEnable");
			String canShare = (String)basicParam.get("spaceAccess");
			String canmanage = (String)basicParam.get("spaceManage");
			String sortId = (String)basicParam.get("sortId");
			String canPersonal = (String)basicParam.get("canPersonal");
			String canPush = (String)basicParam.get("canPush");
			String userCustomSpace = (String)basicParam.get("userCustomSpace");
			// userCustomSpace, when present, overrides canPersonal for the customization flag.
			if(Strings.isNotBlank(userCustomSpace)){
				canPersonal = userCustomSpace;
			}
        	// typeList limits the duplicate-name check to the space types of one category: weixin
        	// checks 31 to 34, mobile checks 35 to 38, and any other category passes an empty
        	// list.
        	List<Integer> typeList = new ArrayList<Integer>();
			if("weixin".equals(spaceCategory)){
				typeList.add(Integer.valueOf(31));
                typeList.add(Integer.valueOf(32));
                typeList.add(Integer.valueOf(33));
                typeList.add(Integer.valueOf(34));
			}else if("mobile".equals(spaceCategory)){
				typeList.add(Integer.valueOf(35));
                typeList.add(Integer.valueOf(36));
                typeList.add(Integer.valueOf(37));
                typeList.add(Integer.valueOf(38));
			}
			PortalSpaceFix space = new PortalSpaceFix();
			// Ordinary-member edits and every request not marked new take this branch. Only a new
			// request from an admin, a report/form admin or designer, or a caller without the
			// commonUser flag reaches the create branch.
			if ((!user.isAdmin() && isCommonUserOperate && !isVReportAdmin) || !"new".equals(isNew)) {
				if (!user.isAdmin() && isCommonUserOperate && !isVReportAdmin) {
					//普通用户编辑时生成个人自定义空间
					spaceId = Long.parseLong(basicParam.get("spaceId").toString());
					// The personal space is built from spaceId for this member. When its path
					// differs from the requested one, the save is redirected to the copy, and the
					// portal is found through the copy's parent.
					space = spaceManager.transCreatePersonalDefineSpace(user.getId(), user.getLoginAccount(), spaceId);
					String personal_path = space.getPath();
					if (!personal_path.equals(spacePath)) {
						personalCopy = true;
						spacePath = space.getPath();
						spaceId = space.getId();
						if (null != space.getParentId()) {
							portalId = portalManager.getSpaceBelongedPortalId(space.getParentId());
						}
					}
				} else {
	            	//编辑空间
	                space = spaceManager.getSpaceFix(spacePath);
	                // A caller who cannot manage the space gets an empty string back, and nothing
	                // has been written yet.
	                if (!canManageSpace(user, space, isVReportAdmin)) {
	                	return "";
	                }
	                
	    			//判断名称是否重复
	    			boolean isDuplicateName = spaceDao.checkDuplicateNameByType(spacename, space.getId(), AppContext.currentAccountId(), typeList);
	    			if (isDuplicateName) {
	                    throw new BusinessException(ResourceUtil.getString("space.label.name.duplicate"));
	                }
	                space.setSpacename(spacename);
	                // Enabled maps to state 0 and disabled to 1. updateSpaceStateByParentId then
	                // gives the child spaces the same state.
	                space.setState(spaceEnable?0:1);
	                space.setUpdateTime(new Date());
	                // The cache is refreshed here and again after the extended attributes change,
	                // before the database update at the end of this branch.
	                spaceManager.putPageFixToCache(space);//放入缓存
	    			String canshareAndCanManage = canShare;
	                // canShare is passed as the authorization string when the custom sort order is
	                // adjusted for this account.
	                spaceManager.spaceCustomSortForAuthChange(space, canshareAndCanManage, user.getLoginAccount());//调整空间顺序
	                spaceDao.updateSpaceStateByParentId(space.getId(),space.getState());//更新状态

	                // The extended attributes are rebuilt starting from an empty string rather
	                // than from the space's current attributes, with the two flags set below.
	                String extProperties = "";
	                SpaceFixUtil fixUtil = new SpaceFixUtil(extProperties);

	    			// A blank or 0 canPersonal turns personal customization off, and any other
	    			// value turns it on. canPush turns pushing off only when it is exactly 0, so a
	    			// blank value allows pushing.
	    			if (!Strings.isBlank(canPersonal) && !"0".equals(canPersonal)) {//单人自定义授权
						fixUtil.setAllowdefined(true);
					} else {
						fixUtil.setAllowdefined(false);
					}
					if(Strings.isNotBlank(canPush) && "0".equals(canPush)){
						fixUtil.setAllowpushed(false);
					}
					else {
						fixUtil.setAllowpushed(true);
					}
					// Without a sortId, the space is placed after the others by taking one more
					// than selectMaxSort().
					if(Strings.isNotBlank(sortId)){
						space.setSortId(Long.valueOf(sortId));
					}else{
						space.setSortId(spaceManager.selectMaxSort() + 1L);
					}
	                extProperties = fixUtil.getExtAttributes();
	                space.setExtAttributes(extProperties);
	                if(!fixUtil.isAllowdefined()) {
	                	//如果改为不能自定义空间，则删除所有子节点
						List<PortalSpaceFix> spaces = spaceDao.getSpacesByParentId(space.getId());//查询子空间（单人自定义空间）
						if (CollectionUtils.isNotEmpty(spaces)) {
							for (PortalSpaceFix spaceFix : spaces) {
								log.info(user.getName() + "[" + user.getId() + "]删除个性化空间" + spaceFix.getPath());
								spaceManager.deleteSpace(spaceFix);
								spaceManager.deletePageFixFromCache(spaceFix);
							}
						}
	                } else {
						// When customization stays allowed, the child spaces take the new extended
						// attributes and the parent's icon, in the cache and then in the database.
						List<PortalSpaceFix> spaces = spaceDao.getSpacesByParentId(space.getId());//获取子空间
						if(spaces != null && spaces.size()>0){//更新子空间
							for (PortalSpaceFix fix : spaces) {
	                            fix.setExtAttributes(extProperties);
	                            fix.setSpaceIcon(space.getSpaceIcon());
	                            spaceManager.putPageFixToCache(fix);
	                        }
		                }	
						DBAgent.updateAll(spaces);//更新所有子空间
	                }
	                spaceManager.putPageFixToCache(space);//更新自身空间
	                DBAgent.update(space);//更新自身空间

	                // If the client sent no portal id, it is resolved from the space, so the
	                // navigation step and the relationship save at the end have one.
	                if(Strings.isBlank(portalIdStr)){
	    	    		portalId = portalManager.getSpaceBelongedPortalId(space.getId());
	    	    		portalIdStr = portalId.toString();
	    	    	}
				}
				// Edits to types 31 to 34 write app log entry 8310 with the user's name.
				if(("31".equals(spaceType) || "32".equals(spaceType) || 
						"33".equals(spaceType) || "34".equals(spaceType))){
					//日志
					appLogManager.insertLog(user, Integer.valueOf(8310), new String[]{user.getName()});
				}
				// An edit adds the space to mobile navigation when the stored type is 42 or the
				// requested type is 35 or 36. Any failure, including a missing portal id, is
				// logged and does not stop the save.
				boolean appendFlag = false;
				if (space != null && space.getType() == 42) {
					appendFlag = true;
				}
				if("36".equals(spaceType)){
					appendFlag = true;
	        	}
				if("35".equals(spaceType)){
					appendFlag = true;
	        	}
				if (appendFlag) {
	            	//保存到 移动端导航
            		try{
                		portalNavManager.appendMobileSpaceToMobileNav(space.getId(), space.getSpacename(), Long.valueOf(portalIdStr));
					}catch(Exception e){
						log.error("追加空间到导航出错", e);
					}
				}
			} else {
                //新建空间
                long newId = UUIDLong.longUUID();
                // Only type 36 gets a folder prefix and a template page to copy. Other types keep
                // empty prefixes, so the path is just the new id plus the document suffix.
                String prePath = "";
                String preParentPath = "";
            	if("36".equals(spaceType)){
                    prePath = com.rentedex.ctp.portal.util.Constants.M3MOBILE_CUSTOM_FOLDER;
                	preParentPath = com.rentedex.ctp.portal.util.Constants.DEFAULT_M3MOBILE_CUSTOM_PAGE_PATH;
            	}
                String newPath = prePath + newId + com.rentedex.ctp.portal.util.Constants.DOCUMENT_TYPE;
                spacePath = newPath;

                space.setId(newId);
                // By default the space belongs to the login account. A non-admin becomes the owner
                // through entityId = user id.
                Long accountId = user.getLoginAccount();
            	Long entityId = user.getLoginAccount();
                if(!user.isAdmin()){
                	entityId = user.getId();
                }

            	if (Strings.isNotBlank(portalIdStr)) {
            		portalId = Long.parseLong(portalIdStr);
            	}
            	// When a portal id is given, a portal whose type is not 4 supplies the account:
            	// its own account, or, for account 0, the group id in group edition and the login
            	// account otherwise. A portal of type 4, or one missing from the cache, makes the
            	// current user the owner.
            	if (null != portalId) {
            		PortalSet portalSet = portalCacheManager.getPortalSetFromCache(portalId);
            		if (null != portalSet && portalSet.getPortalType() != 4) {
            			if (portalSet.getAccountId() == 0L ) {
            				boolean isGroupVer = (Boolean)SysFlag.sys_isGroupVer.getFlag();
    						if (isGroupVer) {
    							accountId = OrgConstants.GROUPID;
    						}
            				else {
            					accountId = user.getLoginAccount();
            				}
            			}
            			else {
            				accountId = portalSet.getAccountId();
            			}
            		}
            		else {
            			entityId = user.getId();
            		}
            	}
            	//判断名称是否重复
    			boolean isDuplicateName = spaceDao.checkDuplicateNameByType(spacename, space.getId(), accountId, typeList);
    			// Unlike the edit path, this duplicate check uses the account resolved from the
    			// portal rather than the current account.
    			if(isDuplicateName){
    				throw new BusinessException(ResourceUtil.getString("space.label.name.duplicate"));
    			}

                // A new space starts as non-default, with its menu and public-info switches off
                // and an empty icon.
                space.setDefaultspace(0);
                space.setSpacename(spacename);
                space.setPath(newPath);
                space.setType(Integer.parseInt(spaceType));
                space.setState(spaceEnable?0:1);
                space.setEntityId(entityId);
                space.setAccountId(accountId);
                space.setSpaceMenuEnable(0);
                space.setSpacePubinfoEnable(0);
                space.setSpaceIcon("");

                String extProperties = "";
                SpaceFixUtil fixUtil = new SpaceFixUtil(extProperties);

    			if(Strings.isNotBlank(canPersonal) && !"0".equals(canPersonal)){
    				fixUtil.setAllowdefined(true);
    			} else {
    				fixUtil.setAllowdefined(false);
    			}
    			
    			if(Strings.isNotBlank(canPush) && "0".equals(canPush)){
    				fixUtil.setAllowpushed(false);
    			}
    			else {
    				fixUtil.setAllowpushed(true);
    			}

                if (Strings.isNotBlank(sortId)) {
                    space.setSortId(Long.valueOf(sortId));
                } else {
                    space.setSortId(spaceManager.selectMaxSort() + 1L);
                }
                extProperties = fixUtil.getExtAttributes();
                space.setExtAttributes(extProperties);
				
                // The template page is copied to the new path before the space row is inserted, so
                // the path already has a page when the record appears.
                pageManager.transCopyPage(preParentPath, newPath);
                spaceManager.insertSpace(space);

                // Creating type 32 writes app log entry 8309. Type 36 is also added to mobile
                // navigation, where failures are only logged.
                if("32".equals(spaceType)){
                    // 日志
                    appLogManager.insertLog(user, Integer.valueOf(8309),new String[] { user.getName() });
                }
                if("36".equals(spaceType)){
					//保存到 移动端导航
	            	try{
	            		portalNavManager.appendMobileSpaceToMobileNav(space.getId(), space.getSpacename(), portalId);
					}catch(Exception e){
						log.error("追加空间到导航出错", e);
					}
                }
            }
			// Pushing and the rebuild of permissions run only for callers who are not treated as
			// ordinary members.
			if (user.isAdmin() || !isCommonUserOperate || isVReportAdmin) {
	    		// Types 33 and 37 with canPush exactly 1 and a normal state push the space to
	    		// every member in the canShare range.
	    		if(("33".equals(spaceType) || "37".equals(spaceType)) && Strings.isNotBlank(canPush) && "1".equals(canPush)/*推送手机空间*/ && com.rentedex.ctp.portal.util.Constants.SpaceState.normal.ordinal() == space.getState()){
					List<V3xOrgMember> members = spaceManager.getSpaceUsingAuthRange(canShare);
					spaceManager.pushMobileLeaderSpace(space, members, user.getLoginAccount(), spaceCategory);
	    		}
				// exitSecuritySave equal to "true" skips the permission rebuild. Otherwise admins,
				// report admins and managers of this space rebuild it.
				String exitSecuritySave = params.get("exitSecuritySave") == null ? null : (String)params.get("exitSecuritySave");
				if ((user.isAdmin() || isVReportAdmin || spaceManager.isSpaceManager(space.getId() == null ? "" : space.getId().toString()))
						&& (Strings.isBlank(exitSecuritySave) || !"true".equals(exitSecuritySave))) {
					//重建空间权限
					spaceSecurityManager.deleteSecurityBySpaceId(space.getId());
					// The portal id is resolved in this order: the value already found, then the
					// request string, then the portal cache.
					if (null == portalId) {
						if (Strings.isNotBlank(portalIdStr)) {
							portalId = Long.parseLong(portalIdStr);
						} else {
							portalId = portalCacheManager.getSpaceBelongPortalCache(space.getId());
						}
					}
					PortalSet portalSet = portalCacheManager.getPortalSetFromCache(portalId);
					List<PortalSpaceSecurity> spaceSecuritys = new ArrayList<PortalSpaceSecurity>();
					// Portal type 1, or type 4 when the caller is a report admin, takes
					// permissions from the request. canShare entries become used rows and
					// canmanage entries become manager rows, each entry written as type|id; for
					// example, X|123 gives entity type X and id 123.
					if ((isVReportAdmin && portalSet.getPortalType() == 4) || portalSet.getPortalType() == 1) {
						if (canShare != null && canShare.trim().length() > 0) {
							String[] shareAuths = canShare.split(",");
							for (int i = 0; i < shareAuths.length; i++) {
								String[] share = shareAuths[i].split("[|]");
								PortalSpaceSecurity spaceSecurity = new PortalSpaceSecurity();
								spaceSecurity.setNewId();
								spaceSecurity.setSpaceId(space.getId());
								spaceSecurity.setSecurityType(com.rentedex.ctp.portal.util.Constants.SecurityType.used.ordinal());
								spaceSecurity.setEntityType(share[0]);
								spaceSecurity.setEntityId(Long.valueOf(share[1]));
								spaceSecuritys.add(spaceSecurity);
							}
						}
						if (canmanage != null && canmanage.trim().length() > 0) {
							String[] manageAuths = canmanage.split(",");
							for (int i = 0; i < manageAuths.length; i++) {
								String[] manage = manageAuths[i].split("[|]");
								PortalSpaceSecurity spaceSecurity = new PortalSpaceSecurity();
								spaceSecurity.setNewId();
								spaceSecurity.setSpaceId(space.getId());
								spaceSecurity.setSecurityType(com.rentedex.ctp.portal.util.Constants.SecurityType.manager.ordinal());
								spaceSecurity.setEntityType(manage[0]);
								spaceSecurity.setEntityId(Long.valueOf(manage[1]));
								spaceSecuritys.add(spaceSecurity);
							}
						}
					} else {
						//沿用门户的权限
						List<PortalSetSecurity> portalSetSecurityList = portalSetSecurityManager.getSecurityListByPortalId(portalId);
						if (null != portalSetSecurityList) {
							for (PortalSetSecurity portalSetSecurity : portalSetSecurityList) {
								PortalSpaceSecurity spaceSecurity = new PortalSpaceSecurity();
								spaceSecurity.setNewId();
								spaceSecurity.setSpaceId(space.getId());
								spaceSecurity.setSecurityType(portalSetSecurity.getSecurityType());
								spaceSecurity.setEntityType(portalSetSecurity.getEntityType());
								// For a system-initialized portal outside group edition, each
								// copied row points at the current account instead of the portal's
								// entity.
								if (portalSet.getSysinit() == 1) {
									boolean isGroupVer = (Boolean)SysFlag.sys_isGroupVer.getFlag();
									if (isGroupVer) {
										spaceSecurity.setEntityId(portalSetSecurity.getEntityId());
									} else {
										spaceSecurity.setEntityId(AppContext.currentAccountId());
									}
								} else {
									spaceSecurity.setEntityId(portalSetSecurity.getEntityId());
								}
								spaceSecuritys.add(spaceSecurity);
							}
						}
					}
					// The rows are saved before the event fires, and listeners receive the same
					// list.
					DBAgent.saveAll(spaceSecuritys);
					PortalSpaceFix fix = null;
					try {
						// Listeners get a clone with the localized name, while the stored space
						// keeps its resource key. A request marked new fires AddSpaceEvent and any
						// other request fires UpdateSpaceEvent. A failure while cloning or in a
						// listener is only logged and does not undo the save.
						fix = (PortalSpaceFix) space.clone();
						fix.setId(space.getId());
						fix.setSpacename(ResourceUtil.getString(fix.getSpacename()));
						if ("new".equals(isNew)) {
							AddSpaceEvent event = new AddSpaceEvent(this);
							event.setSpaceFix(fix);
							event.setSpaceSecurities(spaceSecuritys);
							EventDispatcher.fireEvent(event);
						} else {
							UpdateSpaceEvent event = new UpdateSpaceEvent(this);
							event.setSpaceFix(fix);
							event.setSpaceSecurities(spaceSecuritys);
							EventDispatcher.fireEvent(event);
						}
					} catch (Exception e) {
						log.error("", e);
					}
				}
			}
			spaceId = space.getId();
		}else{
			// vjoinParam carries vjoin spaces, whose state and sort order arrive as strings.
			Map<String, Object> vjoinParam = (Map<String, Object>)params.get("vjoinParam");
			if(vjoinParam!=null){
				String isNew = (String)vjoinParam.get("isNew");
				String spaceName = (String)vjoinParam.get("spaceName");
				String spaceType = (String)vjoinParam.get("spaceType");
				String spaceAccess = (String)vjoinParam.get("spaceAccess");
				String spaceState = (String)vjoinParam.get("state");
				String spaceSortId = (String)vjoinParam.get("sortId");
				String prePath = "";
	            String preParentPath = "";
            	List<Integer> typeList = new ArrayList<Integer>();
	            // Types 27 and 29 use the vjoin pc folder and template, and 28 and 30 the mobile
	            // ones. The duplicate check is limited to that pair, and any other type leaves the
	            // prefixes and the type list empty.
	            if("27".equals(spaceType) || "29".equals(spaceType)){
	    			prePath = com.rentedex.ctp.portal.util.Constants.VJOINPC_FOLDER;
	    			preParentPath = com.rentedex.ctp.portal.util.Constants.DEFAULT_VJOINPC_PAGE_PATH;
	            	typeList.add(Integer.valueOf(27));
	            	typeList.add(Integer.valueOf(29));
	    		}else if("28".equals(spaceType) || "30".equals(spaceType)){
	    			prePath = com.rentedex.ctp.portal.util.Constants.VJOINMOBILE_FOLDER;
	    			preParentPath = com.rentedex.ctp.portal.util.Constants.DEFAULT_VJOINMOBILE_PAGE_PATH;
	            	typeList.add(Integer.valueOf(28));
	            	typeList.add(Integer.valueOf(30));
	    		}
				if("new".equals(isNew)){//新建
					PortalSpaceFix space = new PortalSpaceFix();
		        	// The id is assigned first because the path and the duplicate check both use
		        	// it; for example, id 5 gives the folder prefix followed by 5.psml.
		        	space.setIdIfNew();
		        	spaceId = space.getId();
		        	spacePath = prePath + spaceId +".psml";
		        	space.setType(Integer.parseInt(spaceType));
		        	space.setPath(spacePath);
		        	space.setDefaultspace(0);
		        	space.setState(Integer.parseInt(spaceState));
		            space.setSpacename(spaceName);//设置空间名称
		        	// A vjoin space belongs to the login account for both its entity and its
		        	// account, whatever the caller's role.
		        	space.setEntityId(user.getLoginAccount());
		        	space.setAccountId(user.getLoginAccount());
		        	//判断名称是否重复
		        	boolean isDuplicateName = spaceDao.checkDuplicateNameByType(spaceName, space.getId(), AppContext.currentAccountId(), typeList);
		        	if(isDuplicateName){
		        		throw new BusinessException(ResourceUtil.getString("space.label.name.duplicate"));
		        	}

		            String extProperties = "";
		            SpaceFixUtil fixUtil = new SpaceFixUtil(extProperties);
		            // New vjoin spaces never allow personal customization.
		            fixUtil.setAllowdefined(false);
		            if(Strings.isNotBlank(spaceSortId)){
		            	space.setSortId(Long.valueOf(spaceSortId));//设置空间顺序
		            }else{
		            	space.setSortId(spaceManager.selectMaxSort() + 1L);
		            }
		            extProperties = fixUtil.getExtAttributes();
		            space.setExtAttributes(extProperties);

		        	// The template page is copied to the new path before the record is inserted.
		        	pageManager.transCopyPage(preParentPath, spacePath);
		        	
		        	spaceManager.insertSpace(space);//直接插入DB
				}else{//编辑
					PortalSpaceFix space = spaceManager.getSpaceFix(spacePath);
					if (!canManageSpace(user, space, isVReportAdmin)) {
						return "";
					}
					//判断名称是否重复
					boolean isDuplicateName = spaceDao.checkDuplicateNameByType(spaceName, space.getId(), AppContext.currentAccountId(), typeList);
					if(isDuplicateName){
						throw new BusinessException(ResourceUtil.getString("space.label.name.duplicate"));
					}
					space.setUpdateTime(new Date());
					space.setSpacename(spaceName);
					// The state is taken from the request as a number, and a missing sortId moves
					// the space to the end as in the other branches.
					space.setState(Integer.parseInt(spaceState));
					if(Strings.isNotBlank(spaceSortId)){
		            	space.setSortId(Long.valueOf(spaceSortId));//设置空间顺序
		            }else{
		            	space.setSortId(spaceManager.selectMaxSort() + 1L);
		            }
					spaceManager.putPageFixToCache(space);
					DBAgent.update(space);
					spaceId = space.getId();
				}
				
				//更新可访问列表
				spaceSecurityManager.deleteSecurityBySpaceId(spaceId);
	        	if (Strings.isNotBlank(spaceAccess)) {
	        		String[] split = spaceAccess.split(",");
	        		List<PortalSpaceSecurity> accessList = new ArrayList<PortalSpaceSecurity>();
	        		for(int i=0;i<split.length;i++){
		        		String[] info = split[i].split("\\|");
		        		PortalSpaceSecurity tempSecurity = new PortalSpaceSecurity();
		            	tempSecurity.setIdIfNew();
		            	tempSecurity.setSecurityType(0);
		            	tempSecurity.setEntityId(Long.parseLong(info[1]));
		            	tempSecurity.setEntityType(info[0]);
		            	tempSecurity.setSpaceId(spaceId);
	            		tempSecurity.setSort(Long.valueOf(i+1));
		            	accessList.add(tempSecurity);
	        		}
		            DBAgent.saveAll(accessList);//直接插入DB
	        	}
			}else{//纯粹保存版块容器
				// With neither shape, only the update time is refreshed and cached before the
				// containers are rebuilt.
				PortalSpaceFix space = spaceManager.getSpaceFix(spacePath);
				if (!canManageSpace(user, space, isVReportAdmin)) {
					return "";
				}
				space.setUpdateTime(new Date());
				spaceManager.putPageFixToCache(space);
				DBAgent.update(space);
				spaceId = space.getId();
			}
		}
		
        // 版块容器处理
		PortalSpacePage page = pageManager.getPage(spacePath);
        //删除之前的版块容器和版块信息
        PortalPagePortlet root = (PortalPagePortlet) page.getExtraAttr("RootPagePortlet");
        // Every existing container and its property rows are deleted, and the in-memory child list
        // is cleared. params.fragments must therefore describe the full layout, not just the
        // changes.
        if(root!=null){
        	List<PortalPagePortlet> fragments = (List<PortalPagePortlet>) root.getExtraAttr("ChildrenPortlets");
        	
        	if (Strings.isNotEmpty(fragments)) {
                for (PortalPagePortlet fragment : fragments) {
                	portletEntityPropertyManager.deleteProperties(fragment.getId());
                	DBAgent.delete(fragment);
                }
                fragments.clear();
            }
        }
        //新建版块容器和版块信息
        List<PortalPagePortlet> saveFragments = new ArrayList<PortalPagePortlet>();
        // params.fragments is read without a null check. Each entry carries id, x, y and a
        // properties map whose sections key lists section ids.
        List<Map<String, Object>> fragmentList = (List<Map<String, Object>>)params.get("fragments");
        for (Map<String, Object> fragmentMap : fragmentList) {
        	String id = (String)fragmentMap.get("id");
        	PortalPagePortlet fragment = new PortalPagePortlet();
        	fragment.setIdIfNew();
        	
        	// A numeric id is kept, so an edited container keeps its id. Blank or non-numeric ids,
        	// and every id during a personal copy, keep the freshly generated one, so the copy
        	// does not reuse the parent's containers.
        	if(Strings.isNotBlank(id) && Strings.isDigits(id) && !personalCopy){//区分新建和编辑，在编辑态个人自定义空间的时候，要新建版块容器
        		fragment.setId(Long.parseLong(id));
        	}
        	
        	fragment.setParentId(root.getId());
        	fragment.setName("rentedex::sectionPortlet");
        	fragment.setType(PortletPropertyContants.Type.portlet.name());
        	fragment.setLayoutRow((Integer)fragmentMap.get("x"));//设置版块容器的x坐标
        	fragment.setLayoutColumn((Integer)fragmentMap.get("y"));//设置版块容器的y坐标
        	Map<String, String> properties = (Map<String, String>)fragmentMap.get("properties");
        	String sections = properties.get("sections");
        	log.info("移动端栏目保存跟踪:sections="+sections);
        	// Properties are stored under the container id before the container itself is saved.
        	portletEntityPropertyManager.save(fragment.getId(), properties);//保存版块容器的properties属性
        	pageManager.save(fragment);//保存版块容器
        	saveFragments.add(fragment);//添加版块容器
        }
        // The new list replaces ChildrenPortlets in memory, and updatePage then stores the page.
        root.putExtraAttr("ChildrenPortlets", saveFragments);
        pageManager.updatePage(page);
        //更新门户与空间关联关系
        if((user.isAdmin() || !isCommonUserOperate || isVReportAdmin) && (Strings.isNotBlank(portalIdStr))){
        	portalManager.savePortalRelationShip(user, user.getLoginAccount(), portalIdStr, spaceId.toString(), false);
        }
    
        // 刷新空间缓存
        portalCacheManager.updateSpace();

        return "" + spaceId;
	}

	/**
	 * True for admins, for report/form admins and designers as worked out by the caller, for the
	 * space's owning entity, or for a listed manager of this space. The checks run in that order,
	 * so the manager lookup happens only when the others fail.
	 */
	private boolean canManageSpace(User user, PortalSpaceFix space, boolean isVReportAdmin) throws BusinessException {
		return user.isAdmin() || isVReportAdmin || user.getId().equals(space.getEntityId())
				|| spaceManager.isManagerOfThisSpace(user.getId(), space.getId());
	}

	/**
	 * 根据版块ID和版块容器ID修改快捷方式页面编号和栏目ID
	 * @param spaceId
	 * @param entityId
	 * @param sourceVaule
	 * @return 处理好的版块ID、版块容器ID和页面编号
	 * @throws BusinessException
	 * */
	@Override
	public String updataMobileShortCut(Long spaceId, Long entityId, String sourceVaule) 
		throws BusinessException {
		// Replaces one container with a copy whose source_value:0 is set to sourceVaule. The
		// container's row and column are found in the original space. If that space has no parent,
		// a personal copy is made and edited instead. In the target page, every container at that
		// row and column is deleted, and one new container with the updated properties takes the
		// spot.
		User user = AppContext.getCurrentUser();
		// x and y stay 0 when entityId is not found, so the containers at row 0, column 0 are the
		// ones replaced.
		Integer x = 0;
		Integer y = 0;
		boolean isNew = false;
		// The properties are read from the original container before any copy is made, so the new
		// container inherits them with only the source value changed.
		Map<String, String> propertys = portletEntityPropertyManager.getPropertys(entityId);
		propertys.put("source_value:0",sourceVaule);
		Long portalId = portalManager.getSpaceBelongedPortalId(spaceId);
		PortalSpaceFix space = spaceManager.getSpaceFix(spaceId);
		PortalSpacePage originPage = pageManager.getPage(space.getPath());
		PortalPagePortlet originRoot = (PortalPagePortlet) originPage.getExtraAttr("RootPagePortlet");
		List<PortalPagePortlet> originFragments = (List<PortalPagePortlet>)originRoot.getExtraAttr("ChildrenPortlets");
		if(Strings.isNotEmpty(originFragments)){
			for (PortalPagePortlet fragm : originFragments) {
				if(fragm.getId().equals(entityId)){
					x = fragm.getLayoutRow();
				    y = fragm.getLayoutColumn();
					break;
				}
			}
		}
		
		// A space without a parent gets a personal copy for this user, and the returned spaceId is
		// the copy's. A space with a parent is reloaded and edited in place.
		if(null == space.getParentId()){
			space = spaceManager.transCreatePersonalDefineSpace(user.getId(), user.getLoginAccount(), spaceId);
			spaceId = space.getId();
			isNew = true;
		}else{
			space = spaceManager.getSpaceFix(spaceId);
		}
		String spacePath = space.getPath();
		PortalSpacePage page = pageManager.getPage(space.getPath());
		PortalPagePortlet root = (PortalPagePortlet) page.getExtraAttr("RootPagePortlet");
		if (root != null) {
	        List<PortalPagePortlet> fragments = (List<PortalPagePortlet>) root.getExtraAttr("ChildrenPortlets");
	        if (Strings.isNotEmpty(fragments)){
	        	List<PortalPagePortlet> saveFragments = new ArrayList<PortalPagePortlet>();
	        	for (PortalPagePortlet fragment : fragments) {
	        		//个人自定义空间进入的移动端栏目ID可能为0,所以需要根据移动端栏目id和弹跳坐标一起判断保留栏目集合
	        		if(fragment.getLayoutRow().equals(x) && fragment.getLayoutColumn().equals(y)){
		        		portletEntityPropertyManager.deleteProperties(fragment.getId());
		        		DBAgent.delete(fragment);
		        	}else{
		        		saveFragments.add(fragment);
		        	}
	        	}
	        	// The replacement container gets a new id, and that id is returned, so callers
	        	// must use the returned entity id rather than the one they passed.
	        	PortalPagePortlet fragment = new PortalPagePortlet();
	        	fragment.setIdIfNew();
	        	
	        	fragment.setParentId(root.getId());
	        	fragment.setName("rentedex::sectionPortlet");
	        	fragment.setType(PortletPropertyContants.Type.portlet.name());
	        	fragment.setLayoutRow(x);//设置版块容器的x坐标
	        	fragment.setLayoutColumn(y);//设置版块容器的y坐标
	        	entityId = fragment.getId();
	        	portletEntityPropertyManager.save(fragment.getId(), propertys);//保存版块容器的properties属性
	        	pageManager.save(fragment);//保存版块容器
	        	saveFragments.add(fragment);//添加版块容器
	        	root.putExtraAttr("ChildrenPortlets", saveFragments);
	        	pageManager.updatePage(page);
	        	//更新门户与空间关联关系
                portalManager.savePortalRelationShip(user, user.getLoginAccount(), portalId.toString(), spaceId.toString(), false);
                // 刷新空间缓存
                portalCacheManager.updateSpace();
	        }
        }
		// The result has the form spaceId;entityId;sourceValue, for example 11;22;abc. When the
		// page has no root or no containers, entityId comes back unchanged, though spaceId may
		// already point at a new personal copy.
		return spaceId+";"+entityId+";"+sourceVaule;
	}
	
	//恢复默认
	@AjaxAccess
	@Override
	public String resetSpace(Map<String, Object> params) throws BusinessException {
		// Restores a space page to its parent page's layout and returns an empty string on every
		// path. A non-admin must manage this space, and an admin may reset only spaces whose
		// entity is the admin's login account.
		String spacePath = (String)params.get("path");
		User user = AppContext.getCurrentUser();
		PortalSpaceFix space = spaceManager.getSpaceFix(spacePath);
		boolean isSpaceAdmin = spaceManager.isManagerOfThisSpace(user.getId(), space.getId());
		if((!user.isAdmin()) && (!isSpaceAdmin)){
			return "";
		}else if(user.isAdmin() && user.getLoginAccount().longValue() != space.getEntityId().longValue()){
			return "";
		}

        log.info(user.getName() + "[" + user.getId() + "]resetSpace" + spacePath);
        
        // The record's update time is refreshed and cached before the page is changed.
        space.setUpdateTime(new Date());
        spaceManager.putPageFixToCache(space);
        DBAgent.update(space);

		// The old containers and their properties are deleted exactly as in saveSpace.
		PortalSpacePage page = pageManager.getPage(spacePath);
		//删除之前的版块容器和版块信息
		PortalPagePortlet root = (PortalPagePortlet) page.getExtraAttr("RootPagePortlet");
        if(root!=null){
        	List<PortalPagePortlet> fragments = (List<PortalPagePortlet>) root.getExtraAttr("ChildrenPortlets");
        	
        	if (Strings.isNotEmpty(fragments)) {
                for (PortalPagePortlet fragment : fragments) {
                	portletEntityPropertyManager.deleteProperties(fragment.getId());
                	DBAgent.delete(fragment);
                }
                fragments.clear();
            }
        }
        
        // The parent page is found by id and then loaded again through getPage, the same call the
        // other methods use to read a page's root portlet and its children.
        Long parentId = page.getParentId();
        PortalSpacePage parentPage = pageManager.selectSpacePageById(parentId);
        parentPage = pageManager.getPage(parentPage.getPath());
        PortalPagePortlet parentRoot = (PortalPagePortlet) parentPage.getExtraAttr("RootPagePortlet");
        List<PortalPagePortlet> saveFragments = new ArrayList<PortalPagePortlet>();
        if(parentRoot!=null){
        	List<PortalPagePortlet> parentFragments = (List<PortalPagePortlet>) parentRoot.getExtraAttr("ChildrenPortlets");
        	
        	if (Strings.isNotEmpty(parentFragments)) {
                // Each parent container is recreated with a new id under this page's root, at the
                // same row and column, with the parent container's stored properties saved under
                // the new id.
                for (PortalPagePortlet portlet : parentFragments) {
                	PortalPagePortlet fragment = new PortalPagePortlet();
                	fragment.setIdIfNew();
                	
                	fragment.setParentId(root.getId());
                	fragment.setName("rentedex::sectionPortlet");
                	fragment.setType(PortletPropertyContants.Type.portlet.name());
                	fragment.setLayoutRow(portlet.getLayoutRow());
                	fragment.setLayoutColumn(portlet.getLayoutColumn());
                	Map<String, String> props = portletEntityPropertyManager.getPropertys(portlet.getId());
                	portletEntityPropertyManager.save(fragment.getId(), props);
                	pageManager.save(fragment);//保存版块容器
                	saveFragments.add(fragment);//添加版块容器
                }
            }
        }
        root.putExtraAttr("ChildrenPortlets", saveFragments);
        pageManager.updatePage(page);
		
		return "";
	}

	@AjaxAccess
	@Override
	public String getSections(String spaceType) throws BusinessException {
		// Returns JSON id/name pairs for the sections registered to the default form of the space
		// type. An unknown type yields an empty list, and group admins do not see the three
		// V-Report sections.
		com.rentedex.ctp.portal.util.Constants.SpaceType type = com.rentedex.ctp.portal.util.Constants.SpaceType.getEnumByKey(Integer.parseInt(spaceType));
		List<Map<String, String>> sections = new ArrayList<Map<String,String>>();
		if(type != null){//获取可选的栏目
			List<String[]> type2Sections = sectionRegisterManager.getSpaceTypeOfSections(com.rentedex.ctp.portal.util.Constants.parseDefaultSpaceType(type));	
			if(type2Sections != null){
				for (String[] list : type2Sections) {
					String id = list[0];
					String name= list[1];
					//集团管理员过滤掉V-Report栏目
					if(("myVReportSection".equals(id) || "vReportFilterSection".equals(id) || "vReportQuotaSection".equals(id)) 
							&& AppContext.getCurrentUser().isGroupAdmin()){
						continue;
					}
					Map<String, String> map = new HashMap<String, String>();
					map.put("id", id);
					map.put("name", name);
					sections.add(map);
				}
			}
		}
		return JSONUtil.toJSONString(sections);
	}
	
	@Override
	public List<Map<String, String>> getSectionsHeadColumn(String spaceType, String themeId) throws BusinessException {
		// Lists the registered sections allowed in the head area. Group admins lose
		// vReportQuotaSection, and theme 2100000006 narrows the list to the banner section for
		// every role.
		com.rentedex.ctp.portal.util.Constants.SpaceType type = com.rentedex.ctp.portal.util.Constants.SpaceType.getEnumByKey(Integer.parseInt(spaceType));
		//头部区域可选的栏目
		String[] headSectionsIdArray = new String[]{"richMediaSection","bannerImageSection","memberLoginInfoSection","mobileIndexSearchSection","formStatisticsChartSection4Vjoin","vreportAnalysisSection","vReportQuotaSection"}; 
		
		if(AppContext.getCurrentUser().isGroupAdmin()) {
			headSectionsIdArray = new String[]{"richMediaSection","bannerImageSection","memberLoginInfoSection","mobileIndexSearchSection","formStatisticsChartSection4Vjoin","vreportAnalysisSection"};
		}
		//主题2100000006只保留轮播图栏目
		if(Strings.isNotBlank(themeId) && "2100000006".equals(themeId)){
			headSectionsIdArray = new String[]{"bannerImageSection"};
		}
		List<String> headList = Arrays.asList(headSectionsIdArray);
		List<Map<String, String>> sections = new ArrayList<Map<String,String>>();
		if(type != null){//获取可选的头部栏目
			List<String[]> type2Sections = sectionRegisterManager.getSpaceTypeOfSections(com.rentedex.ctp.portal.util.Constants.parseDefaultSpaceType(type));	
			if(type2Sections != null){
				for (String[] list : type2Sections) {
					String id = list[0];
					String name= list[1];
					
					Map<String, String> map = new HashMap<String, String>();
					map.put("id", id);
					map.put("name", name);
					// Because the registry list is filtered by membership in headList, the result
					// keeps the registry's order, not the array's.
					if(headList.contains(id)){
						sections.add(map);
					}
				}
			}
		}
		return sections;
	}

	@AjaxAccess
	@Override
	public String getSectionsHeadColumnStr(String spaceType, String themeId) throws BusinessException {
		// The same list as getSectionsHeadColumn, serialized to JSON for the Ajax client.
		List<Map<String, String>> sectionsHeadColumnList = getSectionsHeadColumn(spaceType, themeId);
		return JSONUtil.toJSONString(sectionsHeadColumnList);
	}

	@SuppressWarnings("unchecked")
	@AjaxAccess
	@Override
	public String getSectionProperties(String entityId, String sectionId, String spaceType) throws BusinessException {
		// Builds JSON describing a section's editable properties for one space type. N is the
		// section's base name, PP the property descriptors, and SP the values already stored on
		// the container. A reference, value range or extra select is included only when its
		// spaceType text contains the name of the default space type.
		Map<String, Object> map = new HashMap<String, Object>();
		String baseName = "";
		List<Map<String, Object>> params = new ArrayList<Map<String, Object>>();
		BaseSection sectionMgr = sectionRegisterManager.getSection(sectionId);
		if(sectionMgr != null){
			baseName = sectionMgr.getBaseName(null);
			List<SectionProperty> properties = sectionMgr.getProperties();
			com.rentedex.ctp.portal.util.Constants.SpaceType spaceTypeEnum = com.rentedex.ctp.portal.util.Constants.SpaceType.getEnumByKey(Integer.parseInt(spaceType));
			com.rentedex.ctp.portal.util.Constants.SpaceType parseDefaultSpaceType = com.rentedex.ctp.portal.util.Constants.parseDefaultSpaceType(spaceTypeEnum);
			if(Strings.isNotEmpty(properties)){//组装栏目属性
				for (SectionProperty property : properties) {
					SectionReference[] refs = property.getReference();
					for (SectionReference ref : refs) {
						//过滤不属于当前空间类型的属性
						if(!Strings.isEmpty(ref.getSpaceType()) && (ref.getSpaceType().contains(parseDefaultSpaceType.name()))){
							Map<String, Object> refsMap = new HashMap<String, Object>();
							
							//属性key
							String name = ref.getName();
							refsMap.put("name", name);
							//属性是否只读
							boolean readOnly = ref.isReadOnly();
							refsMap.put("readOnly", readOnly);
							//属性名称
							String subject = ResourceUtil.getString(ref.getSubject());
							refsMap.put("subject", subject);
							//属性输入类型
							int valueType = ref.getValueTypeEnum().ordinal();
							refsMap.put("valueType", valueType);
							//属性默认值，移动端空间优先取移动端默认值
							String defaultValue = "";
							// For vjoinmobile and m3mobile spaces, the mobile default and the
							// mobile validation value win when they are non-blank, otherwise the
							// general ones are used. For example, a blank mobile default and a
							// default of 5 gives 5. Defaults are localized, while validation
							// values are passed through as given.
							if(parseDefaultSpaceType.ordinal() == com.rentedex.ctp.portal.util.Constants.SpaceType.vjoinmobile.ordinal() || parseDefaultSpaceType.ordinal() == com.rentedex.ctp.portal.util.Constants.SpaceType.m3mobile.ordinal()){
								if(ref.getmDefaultValue() != null){
									defaultValue = ResourceUtil.getString(ref.getmDefaultValue());
								}
							}
							if(Strings.isBlank(defaultValue) && ref.getDefaultValue() != null){
								defaultValue = ResourceUtil.getString(ref.getDefaultValue());
							}
							refsMap.put("defaultValue", defaultValue);
							//属性验证方式
							String validate = ref.getValidate() != null ? ref.getValidate() : "";
							//属性验证的值
							String validateStr = "";
							if(parseDefaultSpaceType.ordinal() == com.rentedex.ctp.portal.util.Constants.SpaceType.vjoinmobile.ordinal() || parseDefaultSpaceType.ordinal() == com.rentedex.ctp.portal.util.Constants.SpaceType.m3mobile.ordinal()){
								if(ref.getmValidateValue() != null){
									validateStr = ref.getmValidateValue();
								}
							}
							if(Strings.isBlank(validateStr) && ref.getValidateValue() != null){
								validateStr = ref.getValidateValue();
							}
							refsMap.put("validate", validate);
							refsMap.put("validateValue", validateStr);
							//是否改变其它属性值
							String onChange = ref.getOnChange() != null ? ref.getOnChange() : "";
							refsMap.put("onChange", onChange);
							//改变其它属性名对应的属性值
							String changeValue = ref.getChangeValue() != null ? ref.getChangeValue() : "";
							refsMap.put("changeValue", changeValue);
							//是否拦截返回键
							String onBack = ref.getOnBack() != null ? ref.getOnBack() : "";
							refsMap.put("onBack", onBack);
							//帮助属性类型
							String helpType = ref.getHelpType() != null ? ref.getHelpType() : "";
							refsMap.put("helpType", helpType);
							//带参数的帮助属性值须与helpType类型配合使用
							String helpValue = ref.getHelpValue() != null ? ref.getHelpValue() : "";
							if(helpValue.indexOf("@") == 0 && "2".equals(helpType)){//helpType为2且值以@开头时不返回帮助信息
								refsMap.put("helpType", "");
								refsMap.put("helpValue", "");
							}else{
								refsMap.put("helpValue", helpValue);
							}
							//属性可选的范围
							List<Map<String, Object>> rangeList = new ArrayList<Map<String, Object>>();
							if(ref.getValueRanges() != null){
								for (SectionReferenceValueRange range : ref.getValueRanges()) {
									if(!Strings.isEmpty(range.getSpaceType()) && (range.getSpaceType().contains(parseDefaultSpaceType.name()))){
										Map<String, Object> rangeMap = new HashMap<String, Object>();
										
										//属性选择时，属性名称
        	                            String rangeSubject = ResourceUtil.getString(range.getSubject());
        	                            rangeMap.put("subject", rangeSubject);
        	                            //属性选择时，属性值
        	                            rangeMap.put("value", range.getValue());
        	                            //属性选择时，属性select载入的URL对应的panel组件ID
        	                            rangeMap.put("panelValue", range.getPanelValue());
        	                            //属性选择时，在valueRange节点上定义select的URL
        	                            rangeMap.put("panelSetUrl", range.getPanelSetUrl());
										//属性选择时，每个select标签对应的属性（可能有多个select标签）
        	                            List<Map<String, Object>> rangeExtraSelectList = new ArrayList<Map<String, Object>>();
 	                                    if(range.getValueRangeExtraSelects() != null){
 	                                    	for (SectionReferenceValueRangeExtraSelect rangeExtraSelect : range.getValueRangeExtraSelects()) {
 	                                    		if(!Strings.isEmpty(rangeExtraSelect.getSpaceType()) && (rangeExtraSelect.getSpaceType().contains(parseDefaultSpaceType.name()))){
 	                                    			Map<String, Object> rangeExtraSelectMap = new HashMap<String, Object>();
 	                                    			//extraSelect属性名的key
			                                        String rangeExtraSelectSubject = ResourceUtil.getString(rangeExtraSelect.getSubject());
			                                        rangeExtraSelectMap.put("subject", rangeExtraSelectSubject);
			                                        //extraSelect属性名的值
			                                        rangeExtraSelectMap.put("value", rangeExtraSelect.getValue());
	
			                                        //extraSelect的URL
			                                        rangeExtraSelectMap.put("panelSetUrl", rangeExtraSelect.getPanelSetUrl());
			                                        //extraSelect的下级select列表
			                                        List<Map<String, Object>> extraDataSelectList = new ArrayList<Map<String, Object>>();
		 	                                        // The lower-level selects are copied as given, with
		 	                                        // no space-type filter and no localization of their
		 	                                        // subject.
		 	                                        if(rangeExtraSelect.getSelect() != null){
	 	                                        		for (SectionExtraDataSelect extraDataSelect : rangeExtraSelect.getSelect()) {
															Map<String, Object> extraDataSelectMap = new HashMap<String, Object>();
															//extraSelect下级select属性名对应的key
															extraDataSelectMap.put("key", extraDataSelect.getKey());
															//extraSelect下级select属性名对应的值
															extraDataSelectMap.put("value", extraDataSelect.getValue());
															//extraSelect下级select属性名的名（htmlLabel）
															extraDataSelectMap.put("subject", extraDataSelect.getSubject());
															extraDataSelectList.add(extraDataSelectMap);
														}
	 	                                        	}
		 	                                        rangeExtraSelectMap.put("extraDataSelect", extraDataSelectList);
 	                                    			rangeExtraSelectList.add(rangeExtraSelectMap);
 	                                    		}
											}
 	                                    }
 	                                    rangeMap.put("rangeExtraSelect", rangeExtraSelectList);
										rangeList.add(rangeMap);
									}
								}
							}
							refsMap.put("range", rangeList);
							
							params.add(refsMap);
						}
					}
				}
			}
		}
		map.put("N", baseName);
		map.put("PP", params);
		map.put("sectionId", sectionId);
		Map<String, String> properties = new HashMap<String, String>();
		// An entityId such as 123_4 is cut to 123 before parsing. An id with any other number of
		// parts is parsed unchanged.
		if(Strings.isNotBlank(entityId)){
			// ID可能带有"_"后缀，只取前半部分
			String[] entityIdArray = entityId.split("_");
			if (entityIdArray.length == 2) {
				entityId = entityIdArray[0];
			}
			properties = showSectionProperties(Long.parseLong(entityId), spaceType);
			// 待办公文栏目没有已保存的属性时使用默认属性
			if (properties.size() == 0 && "pendingEdocSection".equals(sectionId)) {
				properties = generateSPProperties4EdocPending();
			}
		} else if ("pendingEdocSection".equals(sectionId)) {
        	// Without an entity id, pendingEdocSection still gets its default properties, and any
        	// other section gets an empty SP.
        	properties = generateSPProperties4EdocPending();
        }
		
		map.put("SP", properties);
		return JSONUtil.toJSONString(map);
	}

	@Override
    public Map<String, String> generateSPProperties4EdocPending() {
        // Default stored properties for the pending-document section, with :0 marking the first
        // section slot in the same scheme showSectionProperties reads. columnsName and
        // sources_name are localized when this method runs.
        Map<String, String> map = new HashMap<String, String>();
        map.put("sources_relation_select:0", "1");
        map.put("count:0", "3");
        map.put("sources_track_catagory_value:0", "catagory_edoc");
        map.put("sources_relation_name:0", "relation");
        map.put("sources_relation:0", "name,select");
        map.put("panel:0", "sources");

        map.put("sources_track_catagory_name:0", "track_catagory");
        map.put("sources_track_catagory:0", "name,value");
        map.put("columnsName:0", ResourceUtil.getString("edoc.section.pending.label"));
        map.put("showHeader:0", "yes");
        map.put("sources_name:0", ResourceUtil.getString("collaboration.pending.panel.combination.sources"));
        map.put("sections", "pendingEdocSection");
        
        return map;
    }

	/**
	 * 获取版块容器的栏目属性，并补全栏目名称
	 * @param fragmentId
	 * @param spaceType
	 * @return
	 */
	private Map<String, String> showSectionProperties(Long fragmentId, String spaceType){
		Map<String, String> result = new HashMap<String, String>();
		// The stored properties are copied into a new map, so the clearing and name filling below
		// do not change the map the manager returned.
		Map<String, String> props = portletEntityPropertyManager.getPropertys(fragmentId);
		for (String key : props.keySet()) {
			result.put(key, props.get(key));
		}
		String sections = result.get("sections");
		// Each section in the comma-separated list fills columnsName:i from its base name when
		// that key is blank, passing ownerId:i for the same index. For example, with sections a,b
		// and no columnsName:1, section b is asked for its base name with index 1.
		if(sections!=null){
			String[] _sections = sections.split(",");
			for (int i = 0; i < _sections.length; i++) {
				String id = _sections[i];
				BaseSection sectionMgr = sectionRegisterManager.getSection(id);
				if(sectionMgr != null){
					// The clear happens inside the loop, so a read-only section wipes names filled
					// in for earlier sections, while later sections add their names back.
					if(sectionMgr.isReadOnly(spaceType, "")){//只读的栏目无法配置，只返回sections属性
						result.clear();
						result.put("sections", sections);
					}else{
						String columnName = result.get("columnsName:"+i);
						if(Strings.isBlank(columnName)){
							String _ownerId = result.get(PortletPropertyContants.PropertyName.ownerId.name()+":"+i);
							columnName = sectionMgr.doGetBaseName(String.valueOf(fragmentId), String.valueOf(i), spaceType, _ownerId);
						}
	                    if(Strings.isNotBlank(columnName)){
	                        result.put("columnsName:"+i, ResourceUtil.getString(columnName));
	                    }
					}
				}
			}
		}
		return result;
	}

	@AjaxAccess
	@Override
	public String delSpace(List<String> idList)
			throws BusinessException {
		// Returns success in every case. When idList has no entries the delete is skipped, and
		// both empty strings are passed as the remaining delete arguments.
		String result = "success";
		if(Strings.isNotEmpty(idList)){
			spaceManager.deleteSpaceByIds(idList, "", "");
		}
		return result;
	}

    @Override
    public Map<String, Object> getSpaceMapByAccess(String type, Long userId) throws BusinessException {
        // Returns the enabled vjoin spaces a user can reach, keyed by path in sortId order, which
        // the LinkedHashMap keeps. Type pc selects 27 and 29, mobile selects 28 and 30, and any
        // other type leaves the type list empty.
        Map<String, Object> result = new LinkedHashMap<String, Object>();
        List<Integer> spaceTypeList = new ArrayList<Integer>();
        List<Long> allUserDomainIDs = orgManager.getAllUserDomainIDs(userId);
        if("pc".equals(type)){
            spaceTypeList.add(Integer.valueOf(27));
            spaceTypeList.add(Integer.valueOf(29));
        }
        if("mobile".equals(type)){
        	spaceTypeList.add(Integer.valueOf(28));
        	spaceTypeList.add(Integer.valueOf(30));
        }
        StringBuilder sql = new StringBuilder();
        Map<String, Object> param = new HashMap<String, Object>();
        // A space is reachable when any of its security rows names one of the user's domain ids.
        // distinct removes repeats when several rows match one space.
        sql.append("select distinct psf from PortalSpaceFix psf, PortalSpaceSecurity pss where psf.id = pss.spaceId and psf.type in(:typeList) and psf.state = 0 and pss.entityId in ( :entityIds ) order by psf.sortId");
        param.put("typeList", spaceTypeList);
        param.put("entityIds", allUserDomainIDs);
        List<PortalSpaceFix> spaceList =  DBAgent.find(sql.toString(), param);
        for (PortalSpaceFix space : spaceList) {
            Map<String, Object> spaceInfo = new HashMap<String, Object>();
            spaceInfo.put("id", space.getId());
            // The name is localized and HTML-escaped before it goes into the map.
            spaceInfo.put("spaceName", Strings.toHTML(ResourceUtil.getString(space.getSpacename())));
            spaceInfo.put("path", space.getPath());
            result.put(space.getPath(), spaceInfo);
        }

        return result;
    }
    
    /**
     * Spring注入组织模型接口
     * @param orgManager
     */
	public void setOrgManager(OrgManager orgManager) {
		this.orgManager = orgManager;
	}
	
	public PortalSetSecurityManager getPortalSetSecurityManager() {
		return portalSetSecurityManager;
	}
	
	public void setPortalSetSecurityManager(PortalSetSecurityManager portalSetSecurityManager) {
		this.portalSetSecurityManager = portalSetSecurityManager;
	}
	
	@AjaxAccess
	@Override
	public String savePortalHeadColumnElement(String themeId, String portalId, String columnDataJson) throws BusinessException {
		
		// Replaces the head-column properties stored for a theme or portal, and returns the id it
		// used. A numeric portalId takes precedence over a numeric themeId. The same pairs go to
		// the database and to the portlet cache, which the read methods use.
		log.info("themeId:="+themeId);
		log.info("portalId:="+portalId);
		log.info("columnDataJson:="+columnDataJson);
		
		String entityIdStr = "";
		if(Strings.isNotBlank(themeId) && Strings.isDigits(themeId)){
			entityIdStr = themeId;
		}
		
		if(Strings.isNotBlank(portalId) && Strings.isDigits(portalId)){
			entityIdStr = portalId;
		}
		
		Long entityId = Long.parseLong(entityIdStr);
		// Only an administrator, or the portal administrator of this portal, changes its head column.
		if(!AppContext.getCurrentUser().isAdmin() && !portalManager.isPortalAdministrator(AppContext.getCurrentUser(), entityId)){
			throw new BusinessException("非法访问!");
		}
		// All earlier rows for the id are deleted before the new data is written, so a payload
		// whose values are all blank leaves the head column empty.
		portletEntityPropertyManager.deleteProperties(entityId);
		
		List<PortalPortletProperty> allPortalPortletProperties = new ArrayList<PortalPortletProperty>();
		HashMap<String,String> portletPropertiesMap = new HashMap<String,String>();
		Map<String,String> columnDataJsonMap = JSONUtil.parseJSONString(columnDataJson, Map.class);
		
		// j stays 0, so every key other than sections and keys already ending in :0 is stored with
		// the suffix :0; for example, height=200 becomes height:0. Blank values are skipped.
		int j = 0;
		Set<String> propertyKeys = columnDataJsonMap.keySet();
		for (String propertyKey : propertyKeys) {
			String propertyValue = columnDataJsonMap.get(propertyKey);
			if(Strings.isNotBlank(propertyValue)){
				//sections和已带序号的属性原样保存，其余属性补上序号
				if("sections".equals(propertyKey) || propertyKey.endsWith(":0")){
					
					PortalPortletProperty p0 = new PortalPortletProperty();
					p0.setNewId();
					p0.setEntityId(entityIdStr);
					p0.setPropertyName(propertyKey);
					p0.setPropertyValue(propertyValue);
					allPortalPortletProperties.add(p0);
					
					portletPropertiesMap.put(propertyKey, propertyValue);
				}else{
					
					String columnsName_key_DB = propertyKey + ":" + j;
					
					PortalPortletProperty p1 = new PortalPortletProperty();
					p1.setNewId();
					p1.setEntityId(entityIdStr);
					p1.setPropertyName(columnsName_key_DB);
					p1.setPropertyValue(propertyValue);
					allPortalPortletProperties.add(p1);
					
					portletPropertiesMap.put(columnsName_key_DB, propertyValue);
				}
			}
		}
		
		if(!allPortalPortletProperties.isEmpty()){
			DBAgent.saveAll(allPortalPortletProperties);
		}
		
		// The cache entry gets exactly the names and values just saved, which
		// getPortalHeadColumnElementData reads back.
		portalCacheManager.putPortletcache(entityId, portletPropertiesMap);
		
		return entityIdStr;
	}
	
	@AjaxAccess
	@Override
	public void deletePortalHeadColumnElementData(String entityIdStr) throws BusinessException {
		
		// A blank or non-numeric id is ignored without error. A numeric id needs an admin or the
		// portal's administrator before its rows are deleted.
		if(Strings.isNotBlank(entityIdStr) && Strings.isDigits(entityIdStr)){
			if(!AppContext.getCurrentUser().isAdmin() && !portalManager.isPortalAdministrator(AppContext.getCurrentUser(), Long.parseLong(entityIdStr))){
				throw new BusinessException("非法访问!");
			}
			portletEntityPropertyManager.deleteProperties(Long.parseLong(entityIdStr));
		}
	}
	
	@AjaxAccess
	@Override
	public Map<String,Object> getPortalHeadColumnElementData(String entityIdStr) throws BusinessException {
		
		// Reads the head-column properties for an id from the portlet cache and returns them as
		// columnDataObj, together with the JS template codes of their section. A second map with
		// the index suffix removed, so height:0 becomes height, plus requestFrom=mobile, is what
		// the section's resolve function receives.
		Map<String,String> allTplCodes = new HashMap<String,String>();
		
		Map<String,String> portletPropertyMap = new HashMap<String,String>();
		portletPropertyMap.put("requestFrom", "mobile");
		
		// For a non-numeric id, columnDataObj stays this empty map. The null check below allows
		// the cache to return null, which is then passed on as columnDataObj.
		Map<String,String> portletPropertyMapDB = new HashMap<String,String>();
		
		Long entityId = null;
		if(Strings.isNotBlank(entityIdStr) && Strings.isDigits(entityIdStr)){
			entityId = Long.parseLong(entityIdStr);
			portletPropertyMapDB = portalCacheManager.getPortletcacheByKey(entityId);
			if(null != portletPropertyMapDB && !portletPropertyMapDB.isEmpty()){
				
				Set<String> propertyKeys = portletPropertyMapDB.keySet();
				for (String propertyKeyDB : propertyKeys) {
					int index = propertyKeyDB.indexOf(":");
					if(index>0){
						String propertyKey = propertyKeyDB.substring(0, index);
						portletPropertyMap.put(propertyKey, portletPropertyMapDB.get(propertyKeyDB));
					}else{
						portletPropertyMap.put(propertyKeyDB, portletPropertyMapDB.get(propertyKeyDB));
					}
				}
				
				String sections = portletPropertyMapDB.get(PortletPropertyContants.PropertyName.sections.name());
				// sections holds a single section id here. A missing or unknown id only logs an
				// error and leaves tplCodes empty.
				BaseSection sectionMgr = sectionRegisterManager.getSection(sections);
				if(null != sectionMgr){
					String resolveFunction = sectionMgr.getResolveFunction(portletPropertyMap);
					List<String> jsFiles = portalCacheManager.getModuleJsByCode(resolveFunction, "1");
					if(Strings.isNotBlank(resolveFunction) && null != jsFiles){
						for (String jsFileName : jsFiles) {
							allTplCodes.put(jsFileName, jsFileName);
						}
				    }
				}else{
					log.error("异常sections is null:="+sections);
				}
			}
		}
		// The template codes are joined and trimmed the same way as in getSpace.
		String sectionTemplateSetStr = "";
		if(null != allTplCodes && !allTplCodes.isEmpty()){
			sectionTemplateSetStr = Strings.join(allTplCodes.keySet(), ",");
			if(sectionTemplateSetStr.startsWith(",")){
				sectionTemplateSetStr = sectionTemplateSetStr.substring(1);
			}
			if(sectionTemplateSetStr.endsWith(",")){
				sectionTemplateSetStr = sectionTemplateSetStr.substring(0, sectionTemplateSetStr.length()-1);
			}
		}
		
		Map<String,Object> result = new HashMap<String,Object>();
		result.put("columnDataObj", portletPropertyMapDB);
		result.put("tplCodes", sectionTemplateSetStr);
		
		return result;
	}
	
	@AjaxAccess
	@Override
	public Map<String,Object> getPortalHeadColumnElementData(String entityId, String themeId) throws BusinessException {
		// Only theme 2100000006 changes the data. With nothing stored, it substitutes a default
		// banner configuration and its template codes. Stored data naming any section other than
		// bannerImageSection is replaced by null.
		Map<String,Object> data = this.getPortalHeadColumnElementData(entityId);
		if("2100000006".equals(themeId)){
			//只有主题2100000006需要处理
			Object dataObj = data.get("columnDataObj");
			// Only a null columnDataObj gets the defaults. An empty map, as returned for a
			// non-numeric id, goes to the else branch and becomes null because it names no
			// section.
			if(null == dataObj){
				//未保存数据的时候使用默认轮播图数据
				Map<String, Object> dataMap = new HashMap<String, Object>();
				dataMap.put("banner_source:0","source");
				dataMap.put("height:0","200");
				dataMap.put("source_name:0","数据来源");
				dataMap.put("columnsName:0","图片横幅");
				dataMap.put("sections","bannerImageSection");
				data.put("columnDataObj", dataMap);
				
				//==== 处理 模板 加载  start =======
				BaseSection sectionMgr = sectionRegisterManager.getSection("bannerImageSection");
				if(null != sectionMgr){
					Map<String, String> map = new HashMap<String, String>();
			        map.put("requestFrom", "mobile");
					String resolveFunction = sectionMgr.getResolveFunction(map);
					Map<String,String> allTplCodes = new HashMap<String,String>();
					List<String> jsFiles = portalCacheManager.getModuleJsByCode(resolveFunction, "1");
					if(Strings.isNotBlank(resolveFunction) && null != jsFiles){
						for (String jsFileName : jsFiles) {
				      		allTplCodes.put(jsFileName, jsFileName);
						}
				    }
					String sectionTemplateSetStr = "";
					if(null != allTplCodes && !allTplCodes.isEmpty()){
						sectionTemplateSetStr = Strings.join(allTplCodes.keySet(), ",");
						if(sectionTemplateSetStr.startsWith(",")){
							sectionTemplateSetStr = sectionTemplateSetStr.substring(1);
						}
						if(sectionTemplateSetStr.endsWith(",")){
							sectionTemplateSetStr = sectionTemplateSetStr.substring(0, sectionTemplateSetStr.length()-1);
						}
					}
					data.put("tplCodes", sectionTemplateSetStr);
				}
				
				//==== 处理 模板 加载  end =======
				
			}else{
				if(dataObj instanceof Map){
					Map<String,String> map = (Map<String,String>) dataObj;
					String sections = map.get("sections");
					if(!"bannerImageSection".equals(sections)){
						//存在数据,但是又不是轮播图
						data.put("columnDataObj", null);
					}
				}
			}
		}
		return data;
	}
}
