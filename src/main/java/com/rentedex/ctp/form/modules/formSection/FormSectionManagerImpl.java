/*
 * Manages form sections: the stored section row plus its column, template and authorization rows,
 * a cache of sections keyed by id, and a role and menu tree that carries the section's id. Saving
 * goes through doSaveOrUpdate, which parses comma and pipe separated strings held as extra
 * attributes on the bean into child rows, messages members whose sharing changed, writes
 * everything, then creates, updates or disables the role and its menus. getFormSectionBeanById
 * rebuilds those same strings from the stored rows, so load and save form a round trip that
 * save-as and cancel-publish reuse. The remaining methods answer portal and list queries by
 * turning a section's templates into form ids and asking the collaboration, supervise, query and
 * report services, filtered by the current user's rights. init must run before anything that reads
 * sectionBeanMap, because the map is only created there.
 */
package com.rentedex.ctp.form.modules.formSection;

import com.rentedex.apps.collaboration.api.CollaborationApi;
import com.rentedex.apps.collaboration.enums.ColQueryCondition;
import com.rentedex.apps.collaboration.vo.ColSummaryVO;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.ModuleType;
import com.rentedex.ctp.common.affair.manager.AffairManager;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.cache.CacheAccessable;
import com.rentedex.ctp.common.cache.CacheFactory;
import com.rentedex.ctp.common.cache.CacheMap;
import com.rentedex.ctp.common.constants.ApplicationCategoryEnum;
import com.rentedex.ctp.common.constants.SystemProperties;
import com.rentedex.ctp.common.content.affair.constants.StateEnum;
import com.rentedex.ctp.common.content.mainbody.MainbodyService;
import com.rentedex.ctp.common.content.mainbody.MainbodyType;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.common.po.content.CtpContentAll;
import com.rentedex.ctp.common.po.template.CtpTemplate;
import com.rentedex.ctp.common.po.template.CtpTemplateCategory;
import com.rentedex.ctp.common.supervise.bo.SuperviseQueryCondition;
import com.rentedex.ctp.common.supervise.bo.SuperviseWebModel;
import com.rentedex.ctp.common.supervise.handler.SuperviseHandler;
import com.rentedex.ctp.common.template.enums.TemplateEnum;
import com.rentedex.ctp.common.template.manager.TemplateManager;
import com.rentedex.ctp.common.usermessage.MessageContent;
import com.rentedex.ctp.common.usermessage.MessageReceiver;
import com.rentedex.ctp.common.usermessage.UserMessageManager;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormQueryBean;
import com.rentedex.ctp.form.formreport.bo.FormReportBean;
import com.rentedex.ctp.form.formreport.manager.FormAuthManager;
import com.rentedex.ctp.form.modules.engin.authorization.FormAuthModuleDAO;
import com.rentedex.ctp.form.modules.query.FormQueryPlanDAO;
import com.rentedex.ctp.form.po.FormModuleAuth;
import com.rentedex.ctp.form.po.FormSection;
import com.rentedex.ctp.form.po.FormSectionColumn;
import com.rentedex.ctp.form.po.FormSectionTemplate;
import com.rentedex.ctp.form.service.FormCacheManager;
import com.rentedex.ctp.form.service.FormManager;
import com.rentedex.ctp.form.service.FormService;
import com.rentedex.ctp.form.util.BizUtil;
import com.rentedex.ctp.form.util.Enums;
import com.rentedex.ctp.organization.OrgConstants;
import com.rentedex.ctp.organization.bo.V3xOrgAccount;
import com.rentedex.ctp.organization.bo.V3xOrgDepartment;
import com.rentedex.ctp.organization.bo.V3xOrgLevel;
import com.rentedex.ctp.organization.bo.V3xOrgMember;
import com.rentedex.ctp.organization.bo.V3xOrgPost;
import com.rentedex.ctp.organization.bo.V3xOrgRole;
import com.rentedex.ctp.organization.bo.V3xOrgTeam;
import com.rentedex.ctp.organization.manager.OrgManager;
import com.rentedex.ctp.organization.manager.OrgManagerDirect;
import com.rentedex.ctp.organization.manager.RoleManager;
import com.rentedex.ctp.portal.api.PortalApi;
import com.rentedex.ctp.portal.po.PortalSpaceFix;
import com.rentedex.ctp.portal.util.Constants;
import com.rentedex.ctp.portal.util.SpaceFixUtil;
import com.rentedex.ctp.privilege.bo.PrivMenuBO;
import com.rentedex.ctp.privilege.manager.MenuManager;
import com.rentedex.ctp.privilege.manager.PrivilegeManager;
import com.rentedex.ctp.util.DBAgent;
import com.rentedex.ctp.util.DateUtil;
import com.rentedex.ctp.util.FlipInfo;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.UUIDLong;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;

/**
 * Every dependency field is filled through the setters at the bottom of the class; templateManager
 * is the only one with a fallback lookup, in getMoreTemplate.
 */
public class FormSectionManagerImpl implements FormSectionManager {
	/**
	 * Used only by sendMsg to log the old and new share lists.
	 */
	private static final Log	LOGGER	= CtpLogFactory.getLog(FormSectionManagerImpl.class);
	private FormSectionDAO formSectionDAO;
	private FormSectionColumnDAO formSectionColumnDAO;
	private FormSectionTemplateDAO formSectionTemplateDAO;
	private FormAuthModuleDAO formAuthModuleDAO;
	private FormAuthManager formAuthManager;
	private OrgManager orgManager;
	private TemplateManager templateManager;
	private FormQueryPlanDAO formQueryPlanDAO;
	private CollaborationApi collaborationApi;
	private AffairManager affairManager;
	private FormCacheManager formCacheManager;
	private SuperviseHandler colSueprviseHandler;
	private UserMessageManager userMessageManager;
	private PortalApi portalApi;
	private FormManager formManager;
	private OrgManagerDirect orgManagerDirect;
    private RoleManager roleManager;
    private PrivilegeManager privilegeManager;
    
    //将表单页面部件集合，放到具体某个服务里面缓存
    private CacheMap<Long, FormSection> sectionBeanMap;

	/**
	 * Creates the cache map and preloads every section the DAO returns. Calling it again reassigns
	 * the field to whatever createMap returns and reloads it. After this the cache is kept current
	 * only by doSaveOrUpdate, which puts the saved section, and by deleteFormSection, which
	 * removes it; nothing here reloads it from the database.
	 */
	@SuppressWarnings("unchecked")
    public void init() throws BusinessException {
        //缓存表单页面部件Id，对应的FormSection对象
        CacheAccessable cacheFactory = CacheFactory.getInstance(FormSectionManagerImpl.class);
        sectionBeanMap = cacheFactory.createMap("sectionBeanMap");

        List<FormSection> sections = formSectionDAO.getAll();
        for(FormSection section : sections){
            loadSection(section);
        }
	}

    /**
     * A null section is skipped. A non-null one replaces any cached entry with the same id, which
     * is how an update refreshes the cache.
     */
    private void loadSection(FormSection section){
        if(section != null){
            sectionBeanMap.put(section.getId(), section);
        }
    }

	/**
	 * Merges the sections the user created with the sections shared to the user through auth rows.
	 * Shared sections are fetched one by one and appended only when the list does not already
	 * contain them, so a section the user both created and shares appears once. The contains check
	 * relies on FormSection equality.
	 */
	@Override
	public List<FormSection> getFormSection4Column(Long userId) throws BusinessException {
		List<FormSection> list = formSectionDAO.listFormSectionByCreaterUser(userId);
		List<Long> ids = getSectionIdByAuth(userId);
		// The DAO may return null; swapping in an empty list keeps the merge loop and the return
		// value non-null.
		if(list == null){
			list = new ArrayList<FormSection>();
		}
		for(Long id : ids){
		    FormSection section = formSectionDAO.getFormSectionById(id);
		    if(section != null && !list.contains(section)){
		        list.add(section);
		    }
		}
		return list;
	}
	
	/**
	 * Returns an empty list rather than null when the account has no sections.
	 */
	@Override
	public List<FormSection> getFormSectionByCreateAccount(Long accountId) throws BusinessException {
		List<FormSection> list = formSectionDAO.listFormSectionByAccountId(accountId);
		if(list == null){
			list = new ArrayList<FormSection>();
		}
		return list;
	}
	
	/**
	 * Fills the FlipInfo page with the sections visible to the current user: those shared with the
	 * user plus those the user created. An optional createName filter is first turned into a
	 * createId list of matching members in the current account. Each result row is then decorated
	 * with the creator's name, an isCreater flag and a formType copy of type.
	 */
	@Override
	public FlipInfo getFormSectionList(FlipInfo fi, Map<String, Object> params)
			throws BusinessException {
		List<Map<String, Object>> formSectionList;
		List<Long> ids;
		if(params.get("createName")!=null&&Strings.isNotBlank((String)params.get("createName"))){
			List<V3xOrgMember> members = orgManager
			        .getMemberByIndistinctName((String)params.get("createName"));
			List<Long> memberIds = new ArrayList<Long>();
			for (V3xOrgMember member : members) {
				// Members with a matching name in other accounts are skipped.
				if(!member.getOrgAccountId().equals(AppContext.currentAccountId()))
				    continue;
				memberIds.add(member.getId());
				//如果人员超过2000条记录就不再查询
				if(memberIds.size() > 2000){
				    // The size check runs after the add, so at most 2001 ids are collected before
				    // the loop stops.
				    break;				    
				}
			}
			// The DAO always receives a non-empty createId list; the id 0 stands in when no member
			// matched.
			if (memberIds.isEmpty()) {
				memberIds.add(0L);
			}
			
			// The raw name is removed so that only the id list reaches the DAO.
			params.put("createId", memberIds);
			params.remove("createName");
		}
		// Passing null makes getSectionIdByAuth use the current user. The returned list is then
		// extended in place with the user's own sections, and it gets the id 0 when still empty,
		// so the sectionId filter is never an empty list.
		ids = this.getSectionIdByAuth(null);	
		List<FormSection> list = formSectionDAO.listFormSectionByCreaterUser(AppContext.currentUserId());
		for(FormSection formSection : list){
			ids.add(formSection.getId());
		}
		if(ids.isEmpty()){
			ids.add(0L);
		}
		params.put("sectionId", ids);
		formSectionList = formSectionDAO.listFormSection(fi, params);
		for(Map<String,Object> resultMap : formSectionList){
			Long creater = (Long) resultMap.get("createUser");
			resultMap.put("createName", orgManager.getMemberById(creater).getName());
			// Compares as long values, so equal ids held in different Long objects still count as
			// the creator.
			if(AppContext.currentUserId() == creater.longValue()){
				resultMap.put("isCreater", true);
			}else{
				resultMap.put("isCreater", false);
			}
			resultMap.put("formType", resultMap.get("type"));
		}
		return fi;
	}
	/**
	 * Saves a new section (id null) or updates an existing one, reading the column, templateId,
	 * authValue, menuArray and menuId extra attributes from the bean. The order of steps matters.
	 * Child rows are built after the id is known. The share message is computed while the section
	 * still holds its previous authList. The section row is written before its children. The role
	 * and menu step runs last, and then the cache entry is refreshed.
	 */
	@Override
	public void doSaveOrUpdate(FormSection bean) throws BusinessException{
		Long userId = AppContext.currentUserId();
		FormSection section;
		//新增
		if(bean.getId() == null){
			// For a new section the passed bean itself is persisted. setIdIfNew gives it an id,
			// and the creator is always the current user.
			section = bean;
			section.setIdIfNew();
			section.setCreateDate(new Date());
			section.setCreateUser(userId);
			section.setUpdateDate(new Date());
		}else{
		//修改
			section = this.getFormSectionBeanById(bean.getId());
			section.setSectionName(bean.getSectionName());
			section.setSectionType(bean.getSectionType());
			section.setUpdateDate(new Date());
		}
		//转换列
		List<FormSectionColumn> columns = getColumns(section, (String)bean.getExtraAttr("column"));
		//转换模板
		List<FormSectionTemplate> templates = getTemplates(section, (String)bean.getExtraAttr("templateId"));
		//转换权限
		List<FormModuleAuth> auths = getAuths(section, (String)bean.getExtraAttr("authValue"));
		
		// Runs before any write so the old authList is still attached. When the new auth list is
		// empty it returns without sending anything.
		sendMsg(section, auths);
		
		// The children are replaced per section id from the lists built above. Any of those lists
		// is null when its source string was null or empty.
		formSectionDAO.saveOrUpdate(section);
		//保存列
		formSectionColumnDAO.saveOrUpdate(section.getId(), columns);
		//保存模板
		formSectionTemplateDAO.saveOrUpdate(section.getId(), templates);
		//保存权限
		formAuthModuleDAO.saveOrUpdateByModuleId(section.getId(), auths);
		
		List<Map<String, Object>> menus = (List<Map<String, Object>>)bean.getExtraAttr("menuArray");
		// For a new section, bean and section are the same object, so bean.getId() already holds
		// the id set above. The role therefore always shares the section's id.
		V3xOrgRole orgRole = orgManager.getRoleById(bean.getId());
		
		// A non-empty menuArray mounts the section as a menu. An existing role is re-enabled and
		// overwritten; otherwise a new role is built. An empty menuArray takes the else branch,
		// which unbinds, clears and disables an existing role.
		if(Strings.isNotEmpty(menus)){
		    if (orgRole == null) {
	            orgRole = new V3xOrgRole();
	        }else{
	            roleManager.enableRole(new Long[]{bean.getId()});
	        }
		    
		    // A menuId passed in keeps the earlier parent menu id. Without one, the parent menu
		    // gets the section id.
		    String menuIds = (String) bean.getExtraAttr("menuId");
		    Long menuId = section.getId();
		    if(Strings.isNotBlank(menuIds)){
		        menuId =  Long.parseLong(menuIds);
		    }
		    
            // The role code is the section id as text, and the create time is reset on every save,
            // including updates.
            orgRole.setId(section.getId());
            orgRole.setName(section.getSectionName());
            orgRole.setCode(section.getId().toString());
            orgRole.setBond(OrgConstants.ROLE_BOND.BUSINESS.ordinal());
            orgRole.setEnabled(true);
            orgRole.setIsDeleted(false);
            orgRole.setCreateTime(DateUtil.currentTimestamp());
            //菜单
            List<PrivMenuBO> list = new ArrayList<PrivMenuBO>();
            
            // The parent entry is the only one saved with parentId 0, which is how getParentMenu
            // and doSaveAsFormSection recognise it later.
            PrivMenuBO menuBO = new PrivMenuBO();
            menuBO.setId(menuId);
            menuBO.setName(bean.getSectionName());
            menuBO.setParentId(0L);
            menuBO.setExt2("1");
            menuBO.setExt12(-1);
            menuBO.setCreatedate(DateUtil.currentTimestamp());
            menuBO.setIcon(Enums.FormMenuCategory.FORM_MENU_NO.getIcon());
            list.add(menuBO);
            // Child menus are numbered 10, 11, 12 and so on, in menuArray order.
            int sortid = 10;
            for(Map<String,Object> map:menus){
                // menuColumnType holds "type,id". For example "3,42" gives 3 for the icon lookup,
                // the url, and ext12, and 42 for ext17. An entry without a comma fails on menu[1].
                String menuType = map.get("menuColumnType").toString();
                String[] menu = menuType.split(",");
                
                String subMenuId = (String) map.get("subMenuId");
                
                // Each child draws a fresh id unless subMenuId carries an existing one, so a save
                // without subMenuId values gives the children new ids.
                Long subId = UUIDLong.longUUID();
                if(Strings.isNotBlank(subMenuId)){
                    subId =  Long.parseLong(subMenuId);
                }
                
                PrivMenuBO menuBOtemp = new PrivMenuBO();
                menuBOtemp.setId(subId);
                menuBOtemp.setName(map.get("menuColumnName").toString());
                menuBOtemp.setParentId(menuBO.getId());
                int type = Integer.parseInt(menu[0]);
                Enums.FormMenuCategory category = Enums.FormMenuCategory.getMenuCategoryByVal(type);
                // An unknown menu type falls back to the FORM_MENU_NO icon; the url is still built
                // from the raw type.
                if(category != null){
                    menuBOtemp.setIcon(category.getIcon());
                }else{
                    menuBOtemp.setIcon(Enums.FormMenuCategory.FORM_MENU_NO.getIcon());
                }

                menuBOtemp.setUrl(this.getAction(section.getId(), menu[0], menu[1], (String)bean.getExtraAttr("templateId")));
                menuBOtemp.setExt2("2");
                menuBOtemp.setSortid(sortid++);
                menuBOtemp.setExt12(Integer.parseInt(menu[0]));
                menuBOtemp.setExt17(Long.parseLong(menu[1]));
                list.add(menuBOtemp);
            }
            
            // The auth string given to insertMenus always covers the saver. When none of the
            // user's domain ids occurs as a substring of authValue, "Member|<userId>" is appended.
            // For example, authValue "Department|5" for user 7, whose domain ids are 7 and 8,
            // becomes "Department|5,Member|7". A blank authValue becomes just the user's own
            // entry.
            String auth = (String) bean.getExtraAttr("authValue");
            if(!Strings.isBlank(auth)){
                boolean flag = true;
                //判断是否有当前用户
                List<Long> userIds = orgManager.getAllUserDomainIDs(userId);
                for(Long id : userIds){
                    if(auth.contains(String.valueOf(id))){
                        flag = false;
                        break;
                    }
                }
                if(flag){
                    auth += ",Member|" + userId;
                }
            }else{
                auth = "Member|" + userId;
            }
            
            privilegeManager.insertMenus(list, orgRole, auth);
		}else{
		    // The role is disabled rather than deleted; deleteFormSection is where roles are
		    // removed for good.
		    if (orgRole != null) {
		        Long[] ids = new Long[]{section.getId()};
		        orgManagerDirect.deleteRole2Entity(section.getId(), null, null);
		        privilegeManager.cleanFormPrivData(section.getId());
		        roleManager.disenableRole(ids);
            }
		}
		
		//业务配置更新
		loadSection(section);
		
	}
	
	/**
	 * Parses the menu type and resolves it to a FormMenuCategory, which is null for an unknown
	 * value. BizUtil builds the url from the section id, that category, the menu id and the
	 * template id string.
	 */
	private String getAction(Long sectionId, String menuType, String menuId, String templateIds){
	    int type =Integer.parseInt(menuType);
        Enums.FormMenuCategory category = Enums.FormMenuCategory.getMenuCategoryByVal(type);
	    return BizUtil.getAction4Section(sectionId, category, menuId, templateIds);
	}
	
	
	/**
	 * Expands auth rows into member ids. Account, Department and Team rows are expanded through
	 * the organization manager, and Member rows contribute their own org id. Other recognised
	 * types add nothing new, and rows with an unknown type are skipped. Returns an empty list when
	 * Strings.isEmpty reports no auths. Otherwise the result is the distinct ids gathered so far,
	 * in HashSet order.
	 */
	private List<Long> getMemberIds(List<FormModuleAuth> auths) throws BusinessException{
		List<Long> oldShareIds = new ArrayList<Long>();
		List newList = new ArrayList();
		List<V3xOrgMember> members = null;
		if(Strings.isEmpty(auths)){
			return oldShareIds;
		}
		for(FormModuleAuth formModuleAuth : auths){
			Enums.FormModuleAuthOrgType moduleAuth = Enums.FormModuleAuthOrgType.getFormModuleAuthOrgTypeByKey(formModuleAuth.getOrgType());
			if (moduleAuth == null) {
				continue;
			}
			switch (moduleAuth) {
				case Account:
					members = orgManager.getAllMembers(formModuleAuth.getOrgId());
					break;
				case Department:
					members = orgManager.getMembersByDepartment(formModuleAuth.getOrgId(), false);
					break;
				case Team:
					members = orgManager.getMembersByTeam(formModuleAuth.getOrgId());
					break;
				case Member:
					oldShareIds.add(formModuleAuth.getOrgId());
					break;
				default:
					break;
			}
			if(Strings.isNotEmpty(members)){
				for(V3xOrgMember v3xOrgMember : members){
					oldShareIds.add(v3xOrgMember.getId());
				}
			}
			//去重后的人员ID
			Set set = new HashSet();
			set.addAll(oldShareIds);
			newList.clear();
			newList.addAll(set);
		}
		return newList;
	}
	
	/**
	 * Compares the members covered by the section's previous authList with those covered by the
	 * new auths. Members who were added get a share message, and members who were removed get a
	 * cancel message; the current user is excluded from both. An empty new auth list returns
	 * before any comparison, so no cancel message goes out in that case.
	 */
	private void sendMsg(FormSection section,List<FormModuleAuth> auths) throws BusinessException {
		
		if(Strings.isEmpty(auths)){
			return;
		}
		List<FormModuleAuth> firstAuths = (List)section.getExtraAttr("authList");
	
		List<Long> oldShareIds = getMemberIds(firstAuths);
		List<Long> newShareIds =  getMemberIds(auths);
		
		// Strings computes which ids appear only in the new list and which appear only in the old
		// one.
		List<Long> sharersAdded = Strings.getAddedCollection(oldShareIds, newShareIds);
		List<Long> sharersReduced = Strings.getReducedCollection(oldShareIds, newShareIds);
		
		LOGGER.info("表单栏目-保存-新增、减共享人员ID："+Arrays.toString(newShareIds.toArray())+"   表单栏目-保存-原有共享人员ID："+Arrays.toString(oldShareIds.toArray()));
		
		// The current user is removed after the emptiness check, so sendSystemMessage is still
		// called if that removal empties the list.
		if(Strings.isNotEmpty(sharersAdded)){
		    //删除当前用户，不需要发消息给自己
		    sharersAdded.remove(Long.valueOf(AppContext.currentUserId()));
		    // Added members receive a link that opens the section with its id. Removed members,
		    // further down, get receivers with no link.
		    userMessageManager.sendSystemMessage(MessageContent.get("formbizconfig.share.label",
		                new Object[] { AppContext.currentUserName(),section.getSectionName() }),
		            ApplicationCategoryEnum.form,
		            AppContext.currentUserId(),
		            MessageReceiver.getReceivers(section.getId(), sharersAdded, "message.link.formbizconfig.view",
		                    new Object[] { section.getId() }),new Object[] { section.getId() });
		}
		if(Strings.isNotEmpty(sharersReduced)){
		    //删除当前用户，不需要发消息给自己
		    sharersReduced.remove(Long.valueOf(AppContext.currentUserId()));
		    userMessageManager.sendSystemMessage(MessageContent.get("formbizconfig.sharecancel.label",
		                new Object[] { AppContext.currentUserName(),section.getSectionName() }),
		            ApplicationCategoryEnum.form,
		            AppContext.currentUserId(),
		            MessageReceiver.get(section.getId(), sharersReduced),new Object[] { section.getId() });
		}
	}
	
	/**
	 * Loads the section row and decorates it with extra attributes built from its child rows and
	 * role menus. These are the raw lists (authList, columnList, templateList, menuArray), the
	 * strings doSaveOrUpdate parses back (authValue, column, templateId), display text, and the
	 * parent menu. Returns null when no row exists. menuArray here holds PrivMenuBO objects, while
	 * doSaveOrUpdate reads it as maps, so doSaveAsFormSection and doCancelPublish replace it
	 * before saving.
	 */
	@Override
	public FormSection getFormSectionBeanById(Long sectionId) throws BusinessException {
		FormSection formSection = formSectionDAO.getFormSectionById(sectionId);
		if(formSection == null){
			return null;
		}
		List<FormSectionColumn> columns = formSectionColumnDAO.getAllByFormSectionId(sectionId);
		List<FormSectionTemplate> relations = formSectionTemplateDAO.getAllBySectionId(sectionId);
		List<FormModuleAuth> auths = formAuthModuleDAO.selectByModuleId(sectionId);
		formSection.putExtraAttr("authList", auths);
		formSection.putExtraAttr("columnList", columns);
		formSection.putExtraAttr("templateList", relations);
		
		// The menu manager is looked up from the context on every call. Menus are fetched by role
		// id, which is the section id.
		MenuManager menuManager = (MenuManager) AppContext.getBean("menuManager");
		List<PrivMenuBO> list = menuManager.getListByRole(new Long[]{formSection.getId()});
		
		PrivMenuBO bo = this.getParentMenu(list);
		
		// Element 0 is the comma-joined "type|id" list that getAuths parses. Element 1 is the
		// display names joined by '、'.
		formSection.putExtraAttr("authValue", this.getAuthString(auths)[0]);
		formSection.putExtraAttr("authText", this.getAuthString(auths)[1]);
		formSection.putExtraAttr("column", this.getColumnString(columns));
		// Takes the value half of the column string. For example, column "1|5,2|6" gives
		// ["5","6"]. With no columns the string is empty and columnArray is null.
		formSection.putExtraAttr("columnArray", this.getColumnValue(this.getColumnString(columns))[1]);
		formSection.putExtraAttr("templateId", this.getTemplateString(relations)[0]);
		formSection.putExtraAttr("templateName", this.getTemplateString(relations)[1]);
		formSection.putExtraAttr("menuArray", list);
		formSection.putExtraAttr("menuPARENT", bo);
		
		return formSection;
	}
	
	/**
	 * Returns the first menu with parentId 0, or null when there is none. The list must not be
	 * null.
	 */
	private  PrivMenuBO getParentMenu(List<PrivMenuBO> list){
        for(PrivMenuBO privMenuBO : list){
            if(privMenuBO.getParentId() == 0L){
                return privMenuBO;
            }
        }
        return null;
	}
	
	/**
	 * Takes a comma-separated list of ids. For each id it checks that the current user created the
	 * section and throws BusinessException otherwise. It then unpublishes the portal section
	 * without resaving, deletes the section and its auth, column and template rows, removes the
	 * role bindings and form privilege data, and evicts the cache entry. Roles found along the way
	 * are deleted together at the end. Ids handled before a rejected one have already been deleted
	 * by the time the exception is thrown.
	 */
	@Override
	public void deleteFormSection(String id) throws BusinessException{
		String[] ids = id.split(",");
		List<Long> roleList = new ArrayList<Long>();
		for(String string : ids){
			Long idl = Long.parseLong(string);
			FormSection section = formSectionDAO.getFormSectionById(idl);
			if(section.getCreateUser() != AppContext.currentUserId()){
				throw new BusinessException("您所选中的业务配置记录都是由他人创建的，您无权删除！");
			}
			// With needColumn false this only removes the portal section; the section itself is
			// not resaved.
			this.doCancelPublish(string,false);
			V3xOrgRole role = orgManager.getRoleById(idl);
			if(role != null){
			    roleList.add(idl);			    
			}
			formSectionDAO.deleteById(section);
			formAuthModuleDAO.deleteByModuleId(idl);
			formSectionColumnDAO.deleteByFormSectionId(idl);
			formSectionTemplateDAO.deleteBySectionId(idl);
			orgManagerDirect.deleteRole2Entity(section.getId(), null, null);
			privilegeManager.cleanFormPrivData(section.getId());
			
			sectionBeanMap.remove(idl);
		}
        
	    // deleteRole is called even when no role was found, with an empty array.
	    Long[] idss = roleList.toArray(new Long[roleList.size()]);
        roleManager.deleteRole(idss);
	}

	/**
	 * Copies an existing section under a new name. The loaded bean is detached with DBAgent.evict,
	 * and its id is cleared so that doSaveOrUpdate takes the new-section path. authList is emptied
	 * so that every member in the copied authValue counts as newly shared. menuArray is rewritten
	 * from PrivMenuBO objects into the maps doSaveOrUpdate expects.
	 */
	@Override
	public void doSaveAsFormSection(String id,String name) throws BusinessException{
		FormSection bean = this.getFormSectionBeanById(Long.parseLong(id));
		DBAgent.evict(bean);
		bean.setId(null);
		bean.setSectionName(name);
		bean.putExtraAttr("authList", new ArrayList<FormModuleAuth>());
		List<PrivMenuBO> list = (List<PrivMenuBO>) bean.getExtraAttr("menuArray");
        if(Strings.isNotEmpty(list)){
            List<Map<String, Object>> menus = new ArrayList<Map<String,Object>>();
            for(PrivMenuBO privMenuBO : list){
                // The parent menu is skipped because doSaveOrUpdate recreates it. The copy carries
                // no menuId or subMenuId, so every menu of the copy gets a new id.
                if(privMenuBO.getParentId() == 0L)
                    continue;
                Map<String,Object> map = new HashMap<String, Object>();
                // Rebuilds the "type,id" form from ext12 and ext17. For example, ext12 3 and ext17
                // 42 give "3,42", the same string doSaveOrUpdate split them from.
                map.put("menuColumnType", (privMenuBO.getExt12()+","+privMenuBO.getExt17()));
                map.put("menuColumnName",privMenuBO.getName());
                menus.add(map);
            }
            bean.putExtraAttr("menuArray",menus);
        }
		this.doSaveOrUpdate(bean);
	}
	
	/**
	 * Returns null for a null or empty string. Otherwise it builds one row per template id, with
	 * the sort order taken from the string. For example, "11,22" gives template 11 with sort 0 and
	 * template 22 with sort 1. A non-numeric id throws NumberFormatException. The section must
	 * already have its id.
	 */
	private List<FormSectionTemplate> getTemplates(FormSection section, String templateIds){
		if(templateIds != null && !templateIds.isEmpty()){
			List<FormSectionTemplate> relations = new ArrayList<FormSectionTemplate>();
			String[] relationStrs = templateIds.split(",");
			long sort = 0L;
			for(String string : relationStrs){
				FormSectionTemplate relation = new FormSectionTemplate();
				relation.setIdIfNew();
				relation.setFormSectionId(section.getId());
				relation.setFormTempletId(Long.parseLong(string));
				relation.setTempletSort(sort++);
				relations.add(relation);
			}
			return relations;
		}
		return null;
	}

	/**
	 * Parses "parent|value" entries into column rows. parent becomes columnParentCategory. For the
	 * flow statistic and flow query parents, value is a report or query id: it is stored in
	 * formId, columnCategory becomes the category's own value, and the name comes from the cached
	 * report or query. Such an entry is dropped when the cache has no matching bean. For any other
	 * parent, columnCategory is the value, and the name comes from the category whose value
	 * matches, left unset if none matches.
	 */
	private List<FormSectionColumn> getColumns(FormSection section, String columns)
			throws NumberFormatException, BusinessException {
		if(columns != null && !columns.isEmpty()){
			List<FormSectionColumn> columnList = new ArrayList<FormSectionColumn>();
			
			String[][] columnValue = getColumnValue(columns);
			String[] columnIds = columnValue[0];
			//定义一个顺序
			long sort = 0L;
			// sort is incremented before a possible drop, so dropped entries leave gaps in
			// columnSort.
			for(int i = 0; i < columnIds.length; i++){
				String string = columnIds[i];
				FormSectionColumn column = new FormSectionColumn();
				column.setId(UUIDLong.longUUID());
				column.setColumnCategory(Long.parseLong(columnValue[1][i]));
                column.setColumnParentCategory(Long.parseLong(columnValue[0][i]));
				column.setColumnSort(sort++);
				column.setFormSectionId(section.getId());
				//此处对栏目列进行设置
				column.setFormId(null);
				//此处对流程表单统计进行设置其栏目名称
				Enums.FormColumnCategory category = Enums.FormColumnCategory.getFormColumnCategoryByValue(Integer.parseInt(string));
				if( category == Enums.FormColumnCategory.FORM_COLUMN_FLOW_STATISTIC){
					column.setColumnCategory((long) category.getValue());
                    column.setFormId(Long.parseLong(columnValue[1][i]));
                    
					FormReportBean reportBean = formCacheManager.getFormReportBean(column.getFormId());
					if(reportBean == null)continue;
					column.setColumnName(reportBean.getReportDefinition().getName());
                // 处理流程表单查询
				}else if(category == Enums.FormColumnCategory.FORM_COLUMN_FLOW_QUERY){
                    column.setColumnCategory((long) category.getValue());
                    column.setFormId(Long.parseLong(columnValue[1][i]));
                    
                    FormQueryBean queryBean = formCacheManager.getQuery(column.getFormId());
                    if(queryBean == null)continue;
                    column.setColumnName(queryBean.getName());
                }else {
                    category = Enums.FormColumnCategory.getFormColumnCategoryByValue(Integer.parseInt(columnValue[1][i]));
					if(category != null ){
						column.setColumnName(category.getName());
					}
				}
				columnList.add(column);
			}
			return columnList;
		}
		return null;
	}

	/**
	 * Parses "type|id" entries, matching the type by its text against FormModuleAuthOrgType. An
	 * entry with an unknown type is skipped without using up a state number, so state runs 0, 1, 2
	 * and so on over the kept rows only. Both formId and moduleId are the section id. Returns null
	 * for a null or empty string.
	 */
	private List<FormModuleAuth> getAuths(FormSection section, String authStr){
		if(authStr != null && !authStr.isEmpty()){
			List<FormModuleAuth> auths = new ArrayList<FormModuleAuth>();
			int sort = 0;
			String[] authId = authStr.split(",");
			for(String string : authId){
				String[] sectionRight = string.split("\\|");
				Enums.FormModuleAuthOrgType moduleAuth = Enums.FormModuleAuthOrgType.getFormModuleAuthOrgTypeByText(sectionRight[0]);
				if(moduleAuth == null)continue;
				FormModuleAuth auth = new FormModuleAuth();
				auth.setIdIfNew();
				auth.setOrgId(Long.parseLong(sectionRight[1]));
				auth.setOrgType(moduleAuth.getKey());
				auth.setFormId(section.getId());
				auth.setModuleId(section.getId());
				auth.setModuleType(Enums.FormModuleAuthModuleType.Section.getKey());
				auth.setState(sort ++);
				auths.add(auth);
			}
			return auths;
		}
		return null;
	}
	
	/**
	 * Builds the strings getAuths parses, switching on the raw orgType key. Keys 0 to 5 look up a
	 * member, department, team, level, post or account. An entity that is not found is skipped via
	 * continue, which moves on to the next auth. A key the enum accepts outside 0 to 5 adds
	 * nothing. For example, members 7 and 9 named A and B give ["<text>|7,<text>|9", "A、B"].
	 */
	private String[] getAuthString(List<FormModuleAuth> auths) throws BusinessException{
		String sectionRight = "";
		String sectionRightName = "";
		for(FormModuleAuth auth : auths){
			Enums.FormModuleAuthOrgType type = Enums.FormModuleAuthOrgType.getFormModuleAuthOrgTypeByKey(auth.getOrgType());
			if(type == null)continue;
			switch(auth.getOrgType()){
				case 0:
					V3xOrgMember member = orgManager.getMemberById(auth.getOrgId());
					if(member == null)continue;
					sectionRight += type.getText() + "|" + member.getId() + ",";
					sectionRightName += member.getName() + "、";
					break;
				case 1:
					V3xOrgDepartment dept = orgManager.getDepartmentById(auth.getOrgId());
					if(dept == null)continue;
					sectionRight += type.getText() + "|" + dept.getId() + ",";
					sectionRightName += dept.getName() + "、";
					break;
				case 2:
					V3xOrgTeam team = orgManager.getTeamById(auth.getOrgId());
					if(team == null)continue;
					sectionRight += type.getText() + "|" + team.getId() + ",";
					sectionRightName += team.getName() + "、";
					break;
				case 3:
					V3xOrgLevel level = orgManager.getLevelById(auth.getOrgId());
					if(level == null)continue;
					sectionRight += type.getText() + "|" + level.getId() + ",";
					sectionRightName += level.getName() + "、";
					break;
				case 4:
					V3xOrgPost post = orgManager.getPostById(auth.getOrgId());
					if(post == null)continue;
					sectionRight += type.getText() + "|" + post.getId() + ",";
					sectionRightName += post.getName() + "、";
					break;
				case 5: 
					V3xOrgAccount account = orgManager.getAccountById(auth.getOrgId());
					if(account == null)continue;
					sectionRight += type.getText() + "|" + account.getId() + ",";
					sectionRightName += account.getName() + "、";
					break;
			}
		}
		// Both strings grow together and end in a one-character separator, so cutting one
		// character from each removes the trailing ',' and '、'.
		if(!sectionRight.isEmpty()){
			sectionRight = sectionRight.substring(0,sectionRight.length()-1);
			sectionRightName = sectionRightName.substring(0, sectionRightName.length()-1);
		}
		return new String[]{sectionRight,sectionRightName};
	}

	/**
	 * Inverse of getColumns. Flow query and flow statistic parents are written with their formId,
	 * and every other parent with its columnCategory. The trailing comma is trimmed, and no
	 * columns give an empty string.
	 */
	private String getColumnString(List<FormSectionColumn> columns) {
		StringBuilder sb = new StringBuilder("");
		String val = "";
		for(FormSectionColumn column : columns){
            if(column.getColumnParentCategory() == Enums.FormColumnCategory.FORM_COLUMN_FLOW_QUERY.getValue() || 
                    column.getColumnParentCategory() == Enums.FormColumnCategory.FORM_COLUMN_FLOW_STATISTIC.getValue()){
                sb.append(column.getColumnParentCategory()).append("|").append(column.getFormId()).append(",");
            }else{
                sb.append(column.getColumnParentCategory()).append("|").append(column.getColumnCategory()).append(",");
            }
		}
		if(!sb.toString().isEmpty()){
			val = sb.toString().substring(0,sb.toString().length()-1);
		}
		return val;
	}

	/**
	 * Template ids that no longer resolve are left out of both strings, so a save that reuses this
	 * templateId string drops their rows. Element 1 joins the subjects with '、'.
	 */
	private String[] getTemplateString(List<FormSectionTemplate> templates) throws BusinessException{
		StringBuffer relationId = new StringBuffer("");
		StringBuffer relationName = new StringBuffer("");
		for(FormSectionTemplate relation : templates){
			CtpTemplate template = templateManager.getCtpTemplate(relation.getFormTempletId());
			if(template == null)continue;
				relationId.append(relation.getFormTempletId()).append(",");
				relationName.append(template.getSubject()).append("、");
		}
		if(!relationId.toString().isEmpty()){
			relationId = new StringBuffer(relationId.substring(0, relationId.toString().length()-1));
			relationName = new StringBuffer(relationName.substring(0, relationName.toString().length()-1));
		}
		return new String[]{relationId.toString(),relationName.toString()};
	}
	
	/**
	 * Only a non-blank templateId triggers the pending query. The comma list is passed through
	 * unchanged as the templeteIds condition. Otherwise the FlipInfo is returned untouched.
	 */
	@Override
	public FlipInfo getPendingColList(FlipInfo fi,Map<String, Object> params) throws BusinessException {
		if(params != null){
			String templateId = (String) params.get("templateId");
			if(templateId!=null&&!templateId.trim().isEmpty()){
			    Map<String, String> tempMap = new HashMap<String, String>();
                tempMap.put(ColQueryCondition.templeteIds.name(), templateId);
				collaborationApi.findPendingAffairs(fi, tempMap);
				fi.setParams(params);
			}
		}
		return fi;
	}
	
	/**
	 * Same shape as the pending list, but it asks for done affairs.
	 */
	@Override
	public FlipInfo getDoneColList(FlipInfo fi,Map<String, Object> params) throws BusinessException {
		if(params != null){
			String templateId = (String) params.get("templateId");
			if(templateId!=null&&!templateId.trim().isEmpty()){
                Map<String, String> tempMap = new HashMap<String, String>();
                tempMap.put(ColQueryCondition.templeteIds.name(), templateId);
				collaborationApi.findDoneAffairs(fi, tempMap);
				fi.setParams(params);
			}
		}
		return fi;
	}

	/**
	 * Same shape as the pending list, but it asks for sent affairs.
	 */
	@Override
	public FlipInfo getSentColList(FlipInfo fi,Map<String, Object> params) throws BusinessException {
		if(params != null){
			String templateId = (String) params.get("templateId");
			if(templateId!=null&&!templateId.trim().isEmpty()){
                Map<String, String> tempMap = new HashMap<String, String>();
                tempMap.put(ColQueryCondition.templeteIds.name(), templateId);
				collaborationApi.findSentAffairs(fi, tempMap);
				fi.setParams(params);
			}
		}
		return fi;
	}

	/**
	 * Fetches the whole track list for the parsed template ids and pages it in memory. For
	 * example, start 20 and size 10 on 25 items gives items 20 to 24, with the total set to 25. A
	 * non-numeric id throws NumberFormatException.
	 */
	@Override
	public FlipInfo getTrackColList(FlipInfo fi,Map<String, Object> params) throws BusinessException {
		if(params != null){
			String templateId = (String) params.get("templateId");
			if(templateId!=null&&!templateId.trim().isEmpty()){
				String[] templateIds = templateId.split(",");
				List<Long> templeteIds = new ArrayList<Long>();
				for(String string : templateIds){
					Long template = Long.parseLong(string);
					templeteIds.add(template);
				}
				List<ColSummaryVO> list = collaborationApi
				        .getTrackList4BizConfig(AppContext.currentUserId(), templeteIds);
				List<ColSummaryVO> data = new ArrayList<ColSummaryVO>();
				int start = fi.getStartAt();
				for (int i = start; i < list.size() && i < start + fi.getSize(); i++) {
					data.add(list.get(i));
		        }
				fi.setTotal(list.size());
				fi.setData(data);
				fi.setParams(params);
			}
		}
		return fi;
	}
	
	/**
	 * A null FlipInfo is passed through and returned as null; the supervise list is only attached
	 * when one exists.
	 */
	@Override
	public FlipInfo getSuperviseColList(FlipInfo fi, Map<String, Object> params) throws BusinessException {
		if(params != null){
			String templateId = (String) params.get("templateId");
			if (templateId != null && !templateId.trim().isEmpty()) {
				List<SuperviseWebModel> list = this.getSuperviseList(fi, templateId);
				if (null != fi) {
					fi.setData(list);
					fi.setParams(params);
				}
			}
		}
		return fi;
	}
	
	/**
	 * True when the section is shared to the user through auth rows, or is among the sections the
	 * user created. The second check relies on FormSection equality.
	 */
	@Override
	public boolean isCreatorOrInShareScope(Long sectionId, Long userId) throws BusinessException{
		List<Long> ids = this.getSectionIdByAuth(userId);
		List<FormSection> list = formSectionDAO.listFormSectionByCreaterUser(userId);
		FormSection section = formSectionDAO.getFormSectionById(sectionId);
		return ids.contains(sectionId)||list.contains(section);
	}
	
	/**
	 * A null user means the current user. The user's domain ids for the Account, Department,
	 * Member and Team types are matched against section auth rows. Level and Post grants are not
	 * among these types, though getFormQueryList includes them.
	 */
	private List<Long> getSectionIdByAuth(Long u) throws BusinessException{
		Long userId = u;
		if(userId == null){
			userId = AppContext.currentUserId();
		}
		String[] orgType = new String[]{Enums.FormModuleAuthOrgType.Account.getText(),
                Enums.FormModuleAuthOrgType.Department.getText(),
                Enums.FormModuleAuthOrgType.Member.getText(),
                Enums.FormModuleAuthOrgType.Team.getText()};
		List<Long> list = orgManager.getUserDomainIDs(userId, orgType);
		return formAuthModuleDAO.selectModuleIdByOrgList(Enums.FormModuleAuthModuleType.Section, list);
	}

	/**
	 * Builds a flat tree for template selection. Template nodes carry their category name as
	 * parentValue. Each own-account category appears once as a non-selectable node under "0".
	 * Templates from other accounts are prefixed with that account's short name and hang under
	 * "-1". The "-1" node itself is added only when org.isGroupVer is true.
	 */
	@Override
	public List<Map<String,String>> getFormTemplateList(User user, String condition, String textfield,
			boolean isAll) throws BusinessException {
		List<Map<String, String>> templateList = new ArrayList<Map<String,String>>();
		List<CtpTemplate> templates = this.getCap3Template(user, condition, textfield, isAll);
		Map<String, CtpTemplateCategory> map = new HashMap<String, CtpTemplateCategory>();
		for(CtpTemplate ctpTemplate : templates){
			CtpTemplateCategory category = templateManager.getCtpTemplateCategory(ctpTemplate.getCategoryId());
			// Applies the search a second time on the template list: a categoryId search keeps
			// only templates whose category id text equals textfield, and a subject search keeps
			// only subjects that contain textfield.
			if ((((TemplateEnum.searchCondtion.categoryId.name().equals(condition)) && (!(category.getId().toString().equals(textfield)))) || (((TemplateEnum.searchCondtion.subject.name().equals(condition)) && (!(ctpTemplate.getSubject().contains(textfield)))))))
			{
				continue;
			}
			Map<String,String> map4 = new HashMap<String, String>();  
			map4.put("value", ctpTemplate.getId() + "");
			map4.put("parentValue",category.getName());
			map4.put("name", ctpTemplate.getSubject());
			map4.put("type", "son");
			map4.put("canSelecte", "true");
			if(!ctpTemplate.getOrgAccountId().equals(user.getLoginAccount())){
				V3xOrgAccount account = orgManager.getAccountById(ctpTemplate.getOrgAccountId());
				if(account != null){
					map4.put("name", "(" + account.getShortName() + ")"  + ctpTemplate.getSubject());
				}
				
				map4.put("parentValue","-1");
			}else{
				// Keyed by name, so two categories with the same name collapse into one node.
				map.put(category.getName(), category);
			}
			templateList.add(map4);
		}
		for(Map.Entry<String, CtpTemplateCategory> et : map.entrySet()){
			CtpTemplateCategory category = et.getValue();
			Map<String,String> map4 = new HashMap<String, String>();
			map4.put("value",category.getName());
			map4.put("parentValue","0");
			map4.put("name",ResourceUtil.getString(category.getName()));
			map4.put("canSelecte", "false");
			templateList.add(map4);
		}
		if (Boolean.valueOf(SystemProperties.getInstance().getProperty("org.isGroupVer"))) {
			Map<String,String> map4 = new HashMap<String, String>();
			map4.put("value","-1");
			map4.put("parentValue","0");
			map4.put("canSelecte", "false");
			map4.put("name",ResourceUtil.getString("formsection.config.choose.otheraccounttemplate"));
			templateList.add(map4);

		}
		return templateList;
		
	}
	
	/**
	 * isAll selects every form template available to the login account; otherwise the templates
	 * the user has rights to are used. Either way, only templates with a formAppId whose form is
	 * in the form cache are kept.
	 */
	private List<CtpTemplate> getCap3Template(User user, String condition, String textfield,
			boolean isAll) throws BusinessException{
		List<CtpTemplate> templateList = new ArrayList<CtpTemplate>();
		if(isAll){//所有模板
			List<ModuleType> catetype = new ArrayList<ModuleType>();
			catetype.add(ModuleType.form);
			templateList = templateManager.getSystemTemplatesByMaxAcl(user.getLoginAccount(), catetype);
		}else{//有权限的模板
			templateList = templateManager.getSystemFormTemplatesByAcl(user.getId(), condition, textfield);
		}
		//筛选出formAppId不为空，且表单存在的模板
		List<CtpTemplate> ctpTemplates = new ArrayList<CtpTemplate>();
		for (CtpTemplate ctpTemplate : templateList) {
			if (ctpTemplate!=null&&ctpTemplate.getFormAppId() != null) {
				FormBean formBean = formCacheManager.getForm(ctpTemplate.getFormAppId());
				if (formBean != null) {
					ctpTemplates.add(ctpTemplate);
				}
			}
		}
		return ctpTemplates;
	}
	
	/**
	 * Blank entries are skipped. Templates that are invalidated, deleted, or without a cached form
	 * are left out. hasright reports whether the current user may use the template.
	 */
	@Override
	public List<Map<String,String>> getFormTemplateByTemplateID(String templateIds) throws BusinessException {
		List<Map<String,String>> templateList = new ArrayList<Map<String, String>>();
		String[] ids = templateIds.split(",");
		for(String string : ids){
			if(Strings.isBlank(string))continue;
			Long templateId = Long.parseLong(string);
			CtpTemplate template = templateManager.getCtpTemplate(templateId);
			if(template != null && template.getState()!=TemplateEnum.State.invalidation.ordinal() && !template.isDelete()){
				Map<String,String> map4 = new HashMap<String, String>();  
				map4.put("value", template.getId() + "");
				map4.put("parentValue",template.getCategoryId() + "");
				map4.put("name", template.getSubject());
                map4.put("canSelecte", "true");
                FormBean formBean = formCacheManager.getForm(this.getFormIdByTemplate(template));
                if(null != formBean){
                    map4.put("formName", formBean.getFormName());
                    map4.put("creater", orgManager.getMemberById(template.getMemberId()).getName());
                    map4.put("createrId", template.getMemberId() + "");
                    //模板是否有权限
                    map4.put("hasright",templateManager.isTemplateEnabled(templateId, AppContext.currentUserId())+"");
                    templateList.add(map4);
                }
				
			}
		}
		return templateList;
	}
	
	@Override
	public List<CtpTemplateCategory> getFormTemplateCategoryList()
			throws BusinessException {
		return formManager.getFormCategoryListByMyAccount();
	}
	
	/**
	 * Lists the section's queries first, then a root node (queryId 1, categoryId 0), then one node
	 * per distinct category of those queries, tagged categoryId 1. Categories that cannot be found
	 * are left out.
	 */
	@Override
	public List<Map<String,Object>> getFormSearchList(Long sectionId) throws BusinessException{
		List<Map<String, Object>> results = getFormQueryList(sectionId);
		List<Map<String,Object>> cateList = new ArrayList<Map<String,Object>>();
		Set<Long> categoryIds = new HashSet<Long>();
		for (Map<String, Object> map : results) {
			Long categoryId = (Long) map.get("categoryId");
			// Set.add returns false for a category already seen, which skips repeats.
			if (!categoryIds.add(categoryId)) {
				continue;
			}
			CtpTemplateCategory templateCategory = templateManager
					.getCtpTemplateCategory(categoryId);
			if(templateCategory!=null){
				Map<String,Object> m = new HashMap<String,Object>();
				m.put("queryName", ResourceUtil.getString(templateCategory.getName()));
				m.put("queryId", templateCategory.getId());
				m.put("categoryId", 1);
				cateList.add(m);
			}
		}
		Map<String,Object> m = new HashMap<String,Object>();
		m.put("queryName", ResourceUtil.getString("menu.formquery.label"));
		m.put("queryId", 1);
		m.put("categoryId", 0);
		results.add(m);
		results.addAll(cateList);
		return results;
	}
	
	@Override
	public int getFormQuerySize(Long sectionId) throws BusinessException {
		return getFormQueryList(sectionId).size();
	}

	/**
	 * Collects the queries visible to the current user for each enabled form behind the section's
	 * templates. Forms are de-duplicated, so two templates on the same form query it once. The
	 * LinkedHashSet on query ids keeps first-seen order and drops repeats. Templates with no form
	 * resolve to id 0 and are all treated as one form.
	 */
	private List<Map<String, Object>> getFormQueryList(Long sectionId)
			throws BusinessException {
		List<Map<String,Object>> results;
		results = new ArrayList<Map<String,Object>>();
		List<FormSectionTemplate> columns = formSectionTemplateDAO.getAllBySectionId(sectionId);
		List<Long> list = new ArrayList<Long>();
		String[] orgType = new String[]{Enums.FormModuleAuthOrgType.Account.getText(),
                                        Enums.FormModuleAuthOrgType.Member.getText(),
                                        Enums.FormModuleAuthOrgType.Department.getText(),
				                        Enums.FormModuleAuthOrgType.Level.getText(),
                                        Enums.FormModuleAuthOrgType.Post.getText(),
                                        Enums.FormModuleAuthOrgType.Team.getText()};
		// Unlike getSectionIdByAuth, this uses Level and Post ids as well.
		list = orgManager.getUserDomainIDs(AppContext.currentUserId(), orgType);
		Set<Long> formIds = new HashSet<Long>();
		Set<Long> ids = new LinkedHashSet<Long>();
		for(FormSectionTemplate formSectionColumn : columns){
			CtpTemplate template = templateManager.getCtpTemplate(formSectionColumn.getFormTempletId());
			if(null == template){
				continue;
			}
			Long formId = this.getFormIdByTemplate(template);
			if(!formIds.add(formId)){
				continue;
			}
			if(formCacheManager.isEnabled(formId)){
				List<Map<String,Object>> result = formQueryPlanDAO.selectQueryByFormId(this.getFormIdByTemplate(template),list);
				for(Map<String,Object> map : result){
					if(ids.add((Long)map.get("queryId"))){
						FormQueryBean queryBean = formCacheManager.getQuery((Long)map.get("queryId"));
						map.put("queryName", queryBean.getName());
						results.add(map);
					}
				}
			}
		}
		return results;
	}
	
	/**
	 * The order here is category nodes first, then reports, then the root node, unlike
	 * getFormSearchList, which puts the queries first. The categories are found through each
	 * report's form in the form cache.
	 */
	@Override
	public List<Map<String,Object>> getFormStatisticsList(Long sectionId) throws BusinessException{
		List<Map<String,Object>> results = new ArrayList<Map<String,Object>>();
		List<FormReportBean> list = getFormStatistics(sectionId);
		List<CtpTemplateCategory> categories = new ArrayList<CtpTemplateCategory>();
		for (FormReportBean object : list) {
			CtpTemplateCategory templateCategory = templateManager
					.getCtpTemplateCategory(formCacheManager.getForm(
							object.getReportDefinition().getFormId())
							.getCategoryId());
			if(!categories.contains(templateCategory)){
				categories.add(templateCategory);
			}
		}
		for(CtpTemplateCategory templateCategory : categories){
			if(templateCategory!=null){
				Map<String,Object> m = new HashMap<String,Object>();
				m.put("queryName", ResourceUtil.getString(templateCategory.getName()));
				m.put("queryId", templateCategory.getId());
				m.put("categoryId", 1);
				results.add(m);
			}
		}
		for (FormReportBean formReportBean : list) {
			Map<String,Object> m = new HashMap<String,Object>();
			m.put("queryName", formReportBean.getReportDefinition().getName());
			m.put("queryId", formReportBean.getReportDefinition().getId());
			m.put("categoryId", formCacheManager.getForm(formReportBean.getReportDefinition().getFormId()).getCategoryId());
			results.add(m);
		}
		Map<String,Object> m = new HashMap<String,Object>();
		m.put("queryName", ResourceUtil.getString("menu.formstat.label"));
		m.put("queryId", 1);
		m.put("categoryId", 0);
		results.add(m);
		return results;
	}
	@Override
	public int getFormStatisticsSize(Long sectionId) throws BusinessException {
		return getFormStatistics(sectionId).size();
	}

	/**
	 * Gathers the reports the current user may see from each distinct enabled form behind the
	 * section's templates. Missing templates and forms are skipped.
	 */
	private List<FormReportBean> getFormStatistics(Long sectionId)
			throws BusinessException {
		List<FormReportBean> list = new ArrayList<FormReportBean>();
		List<FormSectionTemplate> columns = formSectionTemplateDAO.getAllBySectionId(sectionId);
		Set<Long> formIds = new HashSet<Long>();

		for(FormSectionTemplate formSectionColumn : columns){
			CtpTemplate template = templateManager.getCtpTemplate(formSectionColumn.getFormTempletId());
			if(null == template){
				continue;
			}
			Long formId = this.getFormIdByTemplate(template);
			if(!formIds.add(formId)){
				continue;
			}
			if(formCacheManager.isEnabled(formId)){
				FormBean form = formCacheManager.getForm(formId);
				if(null != form){
					List<FormReportBean> temp = form.getFormReportList();
					for(FormReportBean formReportBean : temp){
						if(formAuthManager.checkUserReportAuth(AppContext.currentUserId(), formReportBean.getReportDefinition().getId())){
							list.add(formReportBean);
						}
					}
				}
			}
		}
		return list;
	}
	
	/**
	 * Counts the done, pending, sent, tracked and supervised affairs for the current user across
	 * the section's templates. superviseNum is the size of the list returned for a fresh FlipInfo.
	 * A missing section yields all five counts as 0.
	 */
	@Override
	public Map<String, Integer> getColCount(Long sectionId) throws BusinessException {
		Long memberId = AppContext.currentUserId();
		Map<String, Integer> map = new HashMap<String, Integer>();
		FormSection section = this.getFormSectionBeanById(sectionId);
		if(section != null){
			List<Long> ids = formSectionTemplateDAO.getTemplateIdBySectionId(sectionId);
			map.put("doneNum", collaborationApi.getColCount(memberId, StateEnum.col_done, ids));
			map.put("pendingNum", collaborationApi.getColCount(memberId, StateEnum.col_pending, ids));
			map.put("sentNum", collaborationApi.getColCount(memberId, StateEnum.col_sent,ids));
			map.put("trackNum", affairManager.getTrackCount4BizConfig(memberId, ids));
			map.put("superviseNum", this.getSuperviseList(new FlipInfo(), (String)section.getExtraAttr("templateId")).size());
		}else{
			map.put("pendingNum", 0);
			map.put("doneNum", 0);
			map.put("sentNum", 0);
			map.put("trackNum", 0);
			map.put("superviseNum", 0);
		}
		return map;
	}

	/**
	 * A null FlipInfo is replaced with a new one. The comma-separated template ids are passed as
	 * strings under the templeteIds condition.
	 */
	private List<SuperviseWebModel> getSuperviseList(FlipInfo f, String templateIds) throws BusinessException{
		FlipInfo fi = f;
		if(fi == null){
			fi = new FlipInfo();
		}
		String[] templates = templateIds.split(",");
		List<String> list = new ArrayList<String>();
		Collections.addAll(list, templates);
		EnumMap<SuperviseQueryCondition, List<String>> queryCondition = new EnumMap<SuperviseQueryCondition, List<String>>(SuperviseQueryCondition.class);
		queryCondition.put(SuperviseQueryCondition.templeteIds, list);
		return colSueprviseHandler.getSuperviseDataList(fi, queryCondition);
	}
	
	/**
	 * Candidate nodes are the column categories (all of them, or a fixed subset) plus, for each
	 * resolvable template, the queries and reports the current user may use. That candidate list
	 * is returned only when sectionId is null or 0. For a saved section the result is instead
	 * built from its stored column string, or FORM_COLUMN_YES when that is blank, plus its flow
	 * statistic and flow query columns without repeats.
	 */
	@Override
	public List<ColumnNodeModel> getSectionColumn4Tree(boolean isAll, Long sectionId, String templateIds) throws BusinessException {
		List<ColumnNodeModel> list = new ArrayList<ColumnNodeModel>();
		List<ColumnNodeModel> formColumn;
		if(isAll){//是否查询全部栏目集合
			formColumn = Enums.FormColumnCategory.getAll();
		}else{
			formColumn = Enums.FormColumnCategory.getFormColumnCategoryByValue("1,2,3,4,11,12,13");
		}
		if(Strings.isNotBlank(templateIds)){
			String[] templates = templateIds.split(",");
			FormBean bean = null;
			for(String string : templates){
				Long templateId = Long.parseLong(string);
				CtpTemplate template = templateManager.getCtpTemplate(templateId);
				if(null != template){
					bean = formCacheManager.getForm(this.getFormIdByTemplate(template));
				}
				if(null != bean){
					List<FormQueryBean> queryBeans = bean.getFormQueryList();
					for(FormQueryBean formQueryBean : queryBeans){
						if(FormService.checkRight(Enums.FormModuleAuthModuleType.Query, formQueryBean.getId(), AppContext.currentUserId(), formQueryBean.getFormId())){
							ColumnNodeModel nodeModel = new ColumnNodeModel(formQueryBean);
							if(!formColumn.contains(nodeModel)){
								formColumn.add(nodeModel);
							}
						}
					}
					List<FormReportBean> reportBeans = bean.getFormReportList();
					for(FormReportBean formReportBean : reportBeans){
						if(formAuthManager.checkUserReportAuth(AppContext.currentUserId(), formReportBean.getReportDefinition().getId())){
							ColumnNodeModel nodeModel = new ColumnNodeModel(formReportBean);
							if(!formColumn.contains(nodeModel)){
								formColumn.add(nodeModel);
							}
						}
					}
				}
			}
		}
		if(null == sectionId || sectionId == 0L){
			list.addAll(formColumn);
		}else{
			FormSection section = this.getFormSectionBeanById(sectionId);
			List<FormSectionColumn> columns = (List<FormSectionColumn>) section.getExtraAttr("columnList");
			String column = (String) section.getExtraAttr("column");
			if(Strings.isNotBlank(column)){
				List<ColumnNodeModel> nodeModels = Enums.FormColumnCategory.getFormColumnCategoryByValue(this.getColumnValue(column)[1]);
				list.addAll(nodeModels);
			}else{
				list.add(new ColumnNodeModel(Enums.FormColumnCategory.FORM_COLUMN_YES));
			}
			for(FormSectionColumn formSectionColumn : columns){
				if(formSectionColumn.getColumnParentCategory() == Enums.FormColumnCategory.FORM_COLUMN_FLOW_STATISTIC.getValue()){
					ColumnNodeModel nodeModel = new ColumnNodeModel(formSectionColumn);
					if(!list.contains(nodeModel)){
						list.add(nodeModel);
					}
				}
				
				if(formSectionColumn.getColumnParentCategory() == Enums.FormColumnCategory.FORM_COLUMN_FLOW_QUERY.getValue()){
                    ColumnNodeModel nodeModel = new ColumnNodeModel(formSectionColumn);
                    if(!list.contains(nodeModel)){
                        list.add(nodeModel);
                    }
				}
			}
		}
		return list;
	}

	//把"类型|值,类型|值"形式的字符串拆成类型数组和值数组
	private String[][] getColumnValue(String str) {
		// Splits "type|value,type|value" into a type array and a value array. For example,
		// "1|5,2|6" gives [["1","2"],["5","6"]]. A blank string returns two null arrays. An entry
		// without '|' throws ArrayIndexOutOfBoundsException.
		String[][] ret = new String[2][];
		if(Strings.isBlank(str)){
			return ret;
		}
		String[] values = str.split(",");
		String[] type = new String[values.length];
		String[] value = new String[values.length];
		int i =0;
		for(String string : values){
			String[] temp = string.split("\\|");
			type[i] = temp[0];
			value[i++] = temp[1];
		}
		ret[0] = type;
		ret[1] = value;
		return ret;
	}
	
	/**
	 * Returns the contentTemplateId of the first FORM-type content of the template, or 0 when
	 * there is none. Callers then look up form 0, and their de-duplication sets treat all such
	 * templates as one form.
	 */
	private Long getFormIdByTemplate(CtpTemplate template) throws BusinessException {
		List<CtpContentAll> contentAllList = MainbodyService.getInstance().getContentList(ModuleType.collaboration, template.getId());
		if (contentAllList != null && !contentAllList.isEmpty()) {
			for (CtpContentAll contentAll : contentAllList) {
				if (contentAll.getContentType() == MainbodyType.FORM.getKey()) {
					return contentAll.getContentTemplateId();
				}
			}
		}
		return 0L;
	}

	/**
	 * A null section is never published. Otherwise the portal is asked whether the section is
	 * placed on one of the current user's spaces in the current account.
	 */
	@Override
	public boolean isPublishHomePage(FormSection section) throws BusinessException{
		if (null == section) {
			return false;
		}
		
		List<PortalSpaceFix> fixs = portalApi.IsPublishedFormBizSection(section.getId(), "singleBoardFormBizConfigSection", AppContext.currentUserId(), AppContext.currentAccountId());
		return !Strings.isEmpty(fixs);
	}

	/**
	 * With needColumn, the section's mount type is remapped: 1 becomes NO's value, and a value of
	 * 2 at the second check becomes COLUMN's value. menuArray is emptied, so the save disables the
	 * role. The personal space section is always deleted, and the portal's result is returned as
	 * text.
	 */
	@Override
	public String doCancelPublish(String sectionId, boolean needColumn) throws BusinessException {
		if(needColumn){
		    FormSection section = this.getFormSectionBeanById(Long.parseLong(sectionId));
		    if (section.getSectionType() == 1) {
		        section.setSectionType((long)Enums.FormBusinessMountType.NO.getValue());
            }
		    if (section.getSectionType() == 2) {
		        section.setSectionType((long)Enums.FormBusinessMountType.COLUMN.getValue());
            }
		    section.putExtraAttr("menuArray", new ArrayList<Map<String, Object>>());
		    this.doSaveOrUpdate(section);
		}
		return String.valueOf(portalApi.deletePersonalSpaceSection(AppContext.currentUserId(), AppContext.currentAccountId(), "singleBoardFormBizConfigSection", sectionId));
	}

	/**
	 * Groups the templates the user has rights to, searched by subject, under their category names
	 * in first-seen order. A null category id keeps every category. Templates whose category is
	 * missing are skipped.
	 */
	@Override
	public final List<Map<String, Object>> getMoreTemplate(Long templateCategoryId, String searchValue)
			throws BusinessException {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		//此处获取有权限的表单模板
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		// Falls back to a context lookup if templateManager was never injected.
		if (templateManager == null) {
			templateManager = (TemplateManager) AppContext
					.getBean("templateManager");
		}
		List<CtpTemplate> templates = templateManager
				.getSystemFormTemplatesByAcl(AppContext.currentUserId(),
						TemplateEnum.searchCondtion.subject.name(), searchValue);
		for (CtpTemplate ctpTemplate : templates) {
			CtpTemplateCategory category = templateManager
					.getCtpTemplateCategory(ctpTemplate.getCategoryId());
			if (null != category && (templateCategoryId == null || templateCategoryId.equals(category.getId()))) {
				List<CtpTemplate> template = (List<CtpTemplate>) map.get(category
						.getName());
				if (null == template) {
					template = new ArrayList<CtpTemplate>();
				}
				template.add(ctpTemplate);
				map.put(category.getName(), template);
			}

		}
		for (Map.Entry<String, Object> et : map.entrySet()) {
			Map<String, Object> tempMap = new LinkedHashMap<String, Object>();
			tempMap.put("name", et.getKey());
			tempMap.put("value", et.getValue());
			list.add(tempMap);
		}
		return list;
	}

	/**
	 * Keeps spaces whose element 4 is "0" and whose element 6 is one of a fixed set of codes, and
	 * that resolve to a space fix not in the invalidation state. Publishing is allowed only when
	 * the first kept space permits user definition. No kept space means false.
	 */
	@Override
	public boolean isAllowPublish() throws BusinessException {
		User user = AppContext.getCurrentUser();
		List<String[]> list = new ArrayList();
		List<String[]> spaceList = portalApi.getSpaceSort(user.getId(), user.getLoginAccount(), user.getLocale(), false, null);
        for (String[] space : spaceList) {
        	if(!"0".equals(space[4]) || !("0".equals(space[6]) || "5".equals(space[6]) || "9".equals(space[6]) || "10".equals(space[6]) ||
        			"13".equals(space[6]) || "14".equals(space[6]) || "15".equals(space[6]) || "16".equals(space[6])))
        		continue;
            String[] sp = new String[5];
            sp[0] = space[0];
            sp[1] = space[1];
            sp[2] = space[3];
            String spaceId = space[0];
            PortalSpaceFix _space = portalApi.getSpaceFix(Long.valueOf(spaceId));
            if (_space != null) {
                SpaceFixUtil fixUtil = new SpaceFixUtil(_space.getExtAttributes());
                boolean isAllowdefined = fixUtil.isAllowdefined();
                if(isAllowdefined) {
                    sp[4] = "true";
                } else {
                    sp[4] = "false";
                }
                boolean canAccess = _space.getState() != Constants.SpaceState.invalidation.ordinal();
                if(canAccess){
                    String pagePath =_space.getPath();
                    sp[3] = pagePath;
                    list.add(sp);
                }
            }
        }
        if(list.size()>0){
            String[] defaultSpace = list.get(0);
            if("true".equals(defaultSpace[4])) {
                return true;
            }
        }
		return false;
	}
	
	/**
	 * Returns every menu category, plus one FORM_MENU_NEW node per template id that resolves,
	 * carrying that template's id and subject. A non-numeric id throws NumberFormatException.
	 */
	@Override
	public List<ColumnNodeModel> getSectionMenu4Tree(boolean isAll, Long sectionId, String templateIds) throws BusinessException {
		List<ColumnNodeModel> list = new ArrayList<ColumnNodeModel>();
		list.addAll(Enums.FormMenuCategory.getAll());
		if(Strings.isNotBlank(templateIds)){
			String[] templates = templateIds.split(",");
			for(String string : templates){
				Long templateId = Long.parseLong(string);
				CtpTemplate template = templateManager.getCtpTemplate(templateId);
				if(null != template){
					ColumnNodeModel tempNode = new ColumnNodeModel(Long.valueOf(Enums.FormMenuCategory.FORM_MENU_NEW.getValue()), template.getId(), template.getSubject());
					list.add(tempNode);
				}
			}
		}
		return list;
	}
	
	/**
	 * Answers from the cache alone, so it relies on init having run and on saves and deletes
	 * having gone through this class.
	 */
	@Override
    public boolean checkSectionExist(Long sectionId){
        return sectionBeanMap.contains(sectionId);
    }

	public void setFormSectionDAO(FormSectionDAO formSectionDAO) {
		this.formSectionDAO = formSectionDAO;
	}
	
	public void setFormSectionColumnDAO(FormSectionColumnDAO formSectionColumnDAO) {
		this.formSectionColumnDAO = formSectionColumnDAO;
	}
	
	public void setFormSectionTemplateDAO(FormSectionTemplateDAO formSectionTemplateDAO) {
		this.formSectionTemplateDAO = formSectionTemplateDAO;
	}
	
	public void setFormAuthModuleDAO(FormAuthModuleDAO formAuthModuleDAO) {
		this.formAuthModuleDAO = formAuthModuleDAO;
	}

	public void setFormAuthManager(FormAuthManager formAuthManager) {
		this.formAuthManager = formAuthManager;
	}
	
	public void setOrgManager(OrgManager orgManager) {
		this.orgManager = orgManager;
	}

	public void setTemplateManager(TemplateManager templateManager) {
		this.templateManager = templateManager;
	}

	public void setFormQueryPlanDAO(FormQueryPlanDAO formQueryPlanDAO) {
		this.formQueryPlanDAO = formQueryPlanDAO;
	}
	public void setCollaborationApi(CollaborationApi collaborationApi) {
		this.collaborationApi = collaborationApi;
	}

	public void setAffairManager(AffairManager affairManager) {
		this.affairManager = affairManager;
	}
	
	public void setFormCacheManager(FormCacheManager formCacheManager) {
		this.formCacheManager = formCacheManager;
	}

	public void setColSueprviseHandler(SuperviseHandler colSueprviseHandler) {
		this.colSueprviseHandler = colSueprviseHandler;
	}

	public void setUserMessageManager(UserMessageManager userMessageManager) {
		this.userMessageManager = userMessageManager;
	}

	public void setPortalApi(PortalApi portalApi) {
		this.portalApi = portalApi;
	}

	public void setFormManager(FormManager formManager) {
		this.formManager = formManager;
	}

    public void setOrgManagerDirect(OrgManagerDirect orgManagerDirect) {
        this.orgManagerDirect = orgManagerDirect;
    }

    public void setRoleManager(RoleManager roleManager) {
        this.roleManager = roleManager;
    }

    public void setPrivilegeManager(PrivilegeManager privilegeManager) {
        this.privilegeManager = privilegeManager;
    }
	
}
