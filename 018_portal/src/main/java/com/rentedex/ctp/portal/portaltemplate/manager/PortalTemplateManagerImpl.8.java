package com.rentedex.ctp.portal.portaltemplate.manager;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.constants.ApplicationCategoryEnum;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.flag.SysFlag;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.taglibs.functions.Functions;
import com.rentedex.ctp.common.usermessage.MessageContent;
import com.rentedex.ctp.common.usermessage.MessageReceiver;
import com.rentedex.ctp.common.usermessage.UserMessageManager;
import com.rentedex.ctp.organization.OrgConstants;
import com.rentedex.ctp.organization.bo.V3xOrgMember;
import com.rentedex.ctp.organization.manager.OrgManager;
import com.rentedex.ctp.portal.hotspot.manager.PortalHotSpotManager;
import com.rentedex.ctp.portal.po.PortalHotspot;
import com.rentedex.ctp.portal.po.PortalSkinChoice;
import com.rentedex.ctp.portal.po.PortalTemplate;
import com.rentedex.ctp.portal.po.PortalTemplateSetting;
import com.rentedex.ctp.util.DBAgent;
import com.rentedex.ctp.util.annotation.AjaxAccess;
import com.rentedex.ctp.util.json.JSONUtil;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import org.apache.commons.collections.CollectionUtils;

public class PortalTemplateManagerImpl implements PortalTemplateManager {

	private PortalTemplateSettingManager portalTemplateSettingManager;
	private PortalSkinChoiceManager portalSkinChoiceManager;
	private PortalHotSpotManager portalHotSpotManager;
	private OrgManager orgManager;
	private UserMessageManager userMessageManager;

    /**
     * Sends a skin-change notice after a restore, to the members of the group or of the
     * administrator's account who have not customized this template and style.
     */
    @AjaxAccess
    private void sendSwictchSkinMsgAfterRestore(Long templateId,String skinStyle) throws BusinessException {    	
    	boolean isGroupVer = (Boolean)SysFlag.sys_isGroupVer.getFlag();
    	User user = AppContext.getCurrentUser();
    	long currentAccountId = user.getLoginAccount();
    	Collection<Long> usersForSendMsg = null;
    	
    	// Holds for a group admin, or in a non-group install for an administrator or system admin;
    	// such users act on the group-wide scope (GROUPID as both entity and account).
    	if(user.isGroupAdmin() || !(isGroupVer || (!user.isAdministrator() && !user.isSystemAdmin()))){    		
    		//集团 或单独 同时有人员、account管理员、系统管理员兼任时
    		List<V3xOrgMember> memebers = this.orgManager.getAllMembers(OrgConstants.GROUPID);
    		
    		Set<Long> allMembers = new HashSet<Long>();
    		if(memebers != null && memebers.size() > 0){
    			for (V3xOrgMember member : memebers) {
    				allMembers.add(member.getId());
    			}
    		}
    		
    		// The group admin is taken out so the sender is not notified of their own change.
    		allMembers.remove(OrgConstants.GROUP_ADMIN_ID);
    		Set<Long> customizedUserIds = getCustomizedUserId(templateId, skinStyle, null);
    		// Recipients are everyone in scope minus those whose own customization matches this
    		// template and style, per getCustomizedUserId.
    		usersForSendMsg = CollectionUtils.subtract(allMembers, customizedUserIds);
    	}  
    	else{
    		// Reached only when the group flag is set; a non-group administrator already took the
    		// first branch.
    		if(user.isAdministrator()){
    			//单组织下，account管理员
    			
    			List<V3xOrgMember> memebers = this.orgManager.getAllMembers(currentAccountId);
        		
        		Set<Long> allMembers = new HashSet<Long>();
        		if(memebers != null && memebers.size() > 0){
        			for (V3xOrgMember member : memebers) {
        				allMembers.add(member.getId());
        			}
        		}
        		
        		V3xOrgMember accountAdmin = this.orgManager.getAdministrator(currentAccountId);
        		if(accountAdmin!=null){
        			allMembers.remove(accountAdmin.getId());
        		}
        		
        		Set<Long> customizedUserIds = getCustomizedUserId(templateId, skinStyle, String.valueOf(currentAccountId));
        		usersForSendMsg = CollectionUtils.subtract(allMembers, customizedUserIds);
    		}
    		else{
    			//单组织下，单独拥有人员的角色
    			return ;
    		}
    		
    	}
    	
    	// No message when the recipient set is empty. Unlike transSwitchSkinStyle, this path does
    	// not check the A6s skin flag.
    	if(usersForSendMsg != null && usersForSendMsg.size()>0){    		
    		MessageContent content = MessageContent.get("portal.skin.update", ResourceUtil.getString("portal.skin." + skinStyle));
    		
    		Collection<MessageReceiver> receivers = MessageReceiver.get(templateId, usersForSendMsg);
    		userMessageManager.sendSystemMessage(content, ApplicationCategoryEnum.organization, AppContext.currentUserId(), receivers);
    	}    	
    
    	
    }    

	/**
	 * Saves the skin style for the caller's scope, then notifies the affected members unless the
	 * A6s skin flag is set. Always returns the given templateId.
	 */
	@Override
	@AjaxAccess
	public Long transSwitchSkinStyle(Long templateId, String skinStyle) throws BusinessException{
		boolean isGroupVer = (Boolean)SysFlag.sys_isGroupVer.getFlag();
		User user = AppContext.getCurrentUser();
		long currentUserId = user.getId();
		long currentAccountId = user.getLoginAccount();
		
		Collection<Long> usersForSendMsg = null;
		//集团 或单独 同时有人员、account管理员、系统管理员兼任时
    	if(user.isGroupAdmin() || !(isGroupVer || (!user.isAdministrator() && !user.isSystemAdmin()))){
    		PortalSkinChoice skinChoice = portalSkinChoiceManager.getSelfSkinChoiceBy(templateId, OrgConstants.GROUPID, OrgConstants.GROUPID);
    		
    		// Upsert: reuse this scope's existing choice if one exists, else create one, so each
    		// scope keeps at most one row per lookup.
    		if(skinChoice != null){        		
        		skinChoice.setTemplateId(templateId);
        		skinChoice.setSkinStyle(skinStyle);
        		DBAgent.update(skinChoice);	       	
        	}
        	else{        		
        		skinChoice = new PortalSkinChoice();
        		skinChoice.setNewId();
        		skinChoice.setEntityId(OrgConstants.GROUPID);
        		skinChoice.setEntityType("group");
        		skinChoice.setTemplateId(templateId);
        		skinChoice.setSkinStyle(skinStyle);
        		// For the group scope the account id is GROUPID as well, matching the lookup key
        		// used above.
        		skinChoice.setCurrentAccountid(OrgConstants.GROUPID);
        		DBAgent.save(skinChoice);

        	} 

    		List<V3xOrgMember> memebers = this.orgManager.getAllMembers(OrgConstants.GROUPID);
    		
    		Set<Long> allMembers = new HashSet<Long>();
    		if(memebers != null && memebers.size() > 0){
    			for (V3xOrgMember member : memebers) {
    				allMembers.add(member.getId());
    			}
    		}
    		
    		allMembers.remove(OrgConstants.GROUP_ADMIN_ID);
    		Set<Long> customizedUserIds = getCustomizedUserId(templateId, skinStyle, null);
    		usersForSendMsg = CollectionUtils.subtract(allMembers, customizedUserIds);    		
    	}   

    	else{
    		// Reached only when the group flag is set, since a non-group administrator already
    		// took the group branch above.
    		if(user.isAdministrator()){
    			PortalSkinChoice skinChoice = portalSkinChoiceManager.getSelfSkinChoiceBy(templateId, currentAccountId, currentAccountId);
    			
    			if(skinChoice != null){        		
            		skinChoice.setTemplateId(templateId);
            		skinChoice.setSkinStyle(skinStyle);
            		DBAgent.update(skinChoice);	       	
            	}
            	else{        		
            		skinChoice = new PortalSkinChoice();
            		skinChoice.setNewId();
            		skinChoice.setEntityId(currentAccountId);
            		skinChoice.setEntityType("account");
            		skinChoice.setTemplateId(templateId);
            		skinChoice.setSkinStyle(skinStyle);
            		skinChoice.setCurrentAccountid(currentAccountId);
            		DBAgent.save(skinChoice);
            	} 
	    		
    			List<V3xOrgMember> memebers = this.orgManager.getAllMembers(currentAccountId);
	    		
	    		Set<Long> allMembers = new HashSet<Long>();
	    		if(memebers != null && memebers.size() > 0){
	    			for (V3xOrgMember member : memebers) {
	    				allMembers.add(member.getId());
	    			}
	    		}
	    		
	    		V3xOrgMember accountAdmin = this.orgManager.getAdministrator(currentAccountId);
	    		if(accountAdmin!=null){
	    			allMembers.remove(accountAdmin.getId());
	    		}
	    		
	    		Set<Long> customizedUserIds = getCustomizedUserId(templateId, skinStyle, String.valueOf(currentAccountId));
	    		usersForSendMsg = CollectionUtils.subtract(allMembers, customizedUserIds);
        	}
        	else{
        		PortalSkinChoice skinChoice = portalSkinChoiceManager.getSelfSkinChoiceBy(templateId, currentUserId, currentAccountId);
        		
        		if(skinChoice != null){        		
            		skinChoice.setTemplateId(templateId);
            		skinChoice.setSkinStyle(skinStyle);
            		DBAgent.update(skinChoice);	       	
            	}
            	else{        		
            		skinChoice = new PortalSkinChoice();
            		skinChoice.setNewId();
            		skinChoice.setEntityId(currentUserId);
            		skinChoice.setEntityType("member");
            		skinChoice.setTemplateId(templateId);
            		skinChoice.setSkinStyle(skinStyle);
            		skinChoice.setCurrentAccountid(currentAccountId);
            		DBAgent.save(skinChoice);

            	} 	
            	// Early return skips the notification block; a member's change affects nobody
            	// else.
            	return templateId;
        	}
    	}
    	
    	
    
    	//A6s皮肤下不向用户发送皮肤切换消息
    	boolean isA6sSkin = Boolean.valueOf(Functions.getSysFlag("frontPage_isA6sSkin").toString());
    	// The flag text is parsed with Boolean.valueOf, so anything but "true" (any case) counts
    	// as false and messages are sent.
    	if(usersForSendMsg != null && usersForSendMsg.size()>0 && !isA6sSkin){    		
    		MessageContent content = MessageContent.get("portal.skin.update", ResourceUtil.getString("portal.skin." + skinStyle));
    		
    		Collection<MessageReceiver> receivers = MessageReceiver.get(templateId, usersForSendMsg);
    		userMessageManager.sendSystemMessage(content, ApplicationCategoryEnum.organization, AppContext.currentUserId(), receivers);
    	}
    	
		return templateId;
	}	

	@Override
	@AjaxAccess
    public String getCurrentLogo() throws BusinessException{
    	boolean isGroupVer = (Boolean)SysFlag.sys_isGroupVer.getFlag();
    	User user = AppContext.getCurrentUser();
    	long entityId = user.getId();
    	long accountId = user.getLoginAccount();
    	// Scope example: a group admin reads entity GROUPID, account GROUPID; an administrator
    	// with login account 5 reads entity 5, account 5; anyone else reads their own id with
    	// their login account.
    	if(user.isGroupAdmin() || !(isGroupVer || (!user.isAdministrator() && !user.isSystemAdmin()))){
    		entityId = OrgConstants.GROUPID;
    		accountId = OrgConstants.GROUPID;
    	}
    	else if(user.isAdministrator()){
    		entityId = user.getLoginAccount();
    		accountId = user.getLoginAccount();
    	} 
    	
    	// Requires a setting and a skin choice to exist for the resolved scope; a null from either
    	// lookup throws here.
    	PortalTemplateSetting setting = portalTemplateSettingManager.getPortalSettingBy(entityId, accountId);
    	PortalSkinChoice skinChoice = portalSkinChoiceManager.getPortalSkinChoiceBy(setting.getTemplateId(), entityId, accountId);
    	List<PortalHotspot> hotSpots = portalHotSpotManager.getHotSpotsBy(setting.getTemplateId(), skinChoice.getSkinStyle(), entityId, accountId);
    	// Returns the first hotspot keyed "logoImg" with a leading "/" added, or "" when there is
    	// none. Both checks below return the same value.
    	for (PortalHotspot hotspot : hotSpots) {
    		if(entityId == OrgConstants.GROUPID.longValue() && hotspot.getHotspotkey().equals("logoImg")){
    			return "/" + hotspot.getHotspotvalue();
    		}
            
    		if(hotspot.getHotspotkey().equals("logoImg")){
                return "/" + hotspot.getHotspotvalue();
            }
        }
    	return "";
    }
	
	@Override
	@AjaxAccess
    public String getAccountLogo(Long accountId) throws BusinessException{
    	// The account id serves as both entity and account, so this reads the account-level
    	// settings, not a member's.
    	PortalTemplateSetting setting = portalTemplateSettingManager.getPortalSettingBy(accountId, accountId);
    	PortalSkinChoice skinChoice = portalSkinChoiceManager.getPortalSkinChoiceBy(setting.getTemplateId(), accountId, accountId);
    	List<PortalHotspot> hotSpots = portalHotSpotManager.getHotSpotsBy(setting.getTemplateId(), skinChoice.getSkinStyle(), accountId, accountId);
    	
    	// Unlike getCurrentLogo, an empty or null hotspot list is tolerated and yields "".
    	if(CollectionUtils.isNotEmpty(hotSpots)){
	    	for (PortalHotspot hotspot : hotSpots) {
	            if(hotspot.getHotspotkey().equals("logoImg")){
	                return "/" + hotspot.getHotspotvalue();
	            }
	        }
    	}
    	return "";
    }
	
	
	@Override
	@AjaxAccess
	public List<PortalHotspot> getHotSpotsByExt10(Long templateId, String skinStyle) throws BusinessException{
		boolean isGroupVer = (Boolean)SysFlag.sys_isGroupVer.getFlag();
		User user = AppContext.getCurrentUser();
		long entityId = user.getId();
		long accountId = user.getLoginAccount();
		if(user.isGroupAdmin() || !(isGroupVer || (!user.isAdministrator() && !user.isSystemAdmin()))){
    		entityId = OrgConstants.GROUPID;
    		accountId = OrgConstants.GROUPID;
    	}
    	else if(user.isAdministrator()){
    		entityId = user.getLoginAccount();
    		accountId = user.getLoginAccount();
    	}
    	// Resolves the same group, account or member scope as the other readers, then returns
    	// hotspots for the given template and style.
    	List<PortalHotspot> list = this.portalHotSpotManager.getHotSpotsBy(templateId, skinStyle, entityId, accountId);
		return list;

	}

	@Override
	@AjaxAccess
    public String getCurrentPortalTemplateAndHotSpots() throws BusinessException{
		boolean isGroupVer = (Boolean)SysFlag.sys_isGroupVer.getFlag();
    	User user = AppContext.getCurrentUser();
    	long entityId = user.getId();
    	long accountId = user.getLoginAccount();
    	if(user.isGroupAdmin() || !(isGroupVer || (!user.isAdministrator() && !user.isSystemAdmin()))){
    		entityId = OrgConstants.GROUPID;
    		accountId = OrgConstants.GROUPID;
    	}
    	else if(user.isAdministrator()){
    		entityId = user.getLoginAccount();
    		accountId = user.getLoginAccount();
    	} 
    	PortalTemplateSetting setting = portalTemplateSettingManager.getPortalSettingBy(entityId, accountId);
    	// DBAgent.get must find the template; a missing row makes the next setPortalHotspots call
    	// throw.
    	PortalTemplate pt = (PortalTemplate)DBAgent.get(PortalTemplate.class, setting.getTemplateId());
    	PortalSkinChoice skinChoice = portalSkinChoiceManager.getPortalSkinChoiceBy(setting.getTemplateId(), entityId, accountId);
		List<PortalHotspot> hotSpots = portalHotSpotManager.getHotSpotsBy(setting.getTemplateId(), skinChoice.getSkinStyle(), entityId, accountId);
    	pt.setPortalHotspots(hotSpots);
    	List<PortalTemplate> ptList = new ArrayList<PortalTemplate>();
    	ptList.add(pt);
		// The JSON holds a one-element list so it has the same shape as getHotSpotsByTemplateId.
		return JSONUtil.toJSONString(ptList);
    }

	/**
	 * Records the chosen portal template for the caller's group, account or member scope.
	 */
	@Override
	@AjaxAccess
	public void transSwitchPortalTemplate(Long templateId) throws BusinessException {
		boolean isGroupVer = (Boolean)SysFlag.sys_isGroupVer.getFlag();
		
		User user = AppContext.getCurrentUser();
		long entityId = user.getId();
		long accountId = user.getLoginAccount();
		String entityType = "member";
    	if(user.isGroupAdmin() || !(isGroupVer || (!user.isAdministrator() && !user.isSystemAdmin()))){
    		entityId = OrgConstants.GROUPID;
    		accountId = OrgConstants.GROUPID;
    		entityType = "group";
    	}
    	else if(user.isAdministrator()){
    		entityId = user.getLoginAccount();
    		accountId = user.getLoginAccount();
    		entityType = "account";
    	} 
		
		// Template type 1 is the only type written here; lookup and insert use the same type,
		// entity type, entity and account, so later calls update the saved row.
		PortalTemplateSetting setting = portalTemplateSettingManager.selectSetting(1, entityType, entityId, accountId);
		if(setting == null){
			setting = new PortalTemplateSetting();
			setting.setNewId();
			setting.setTemplateId(templateId);
			setting.setTemplateType(1);
			setting.setEntityType(entityType);
			setting.setEntityId(entityId);
			setting.setCurrentAccountid(accountId);
			DBAgent.save(setting);
		}
		else{
			setting.setTemplateId(templateId);
			DBAgent.update(setting);
		}
	}

	/**
	 * Builds template JSON with the hotspots of the given template under the caller's chosen skin
	 * style.
	 */
	@Override
	@AjaxAccess
	public String getHotSpotsByTemplateId(Long portalTemplateId) throws BusinessException {
		User user = AppContext.getCurrentUser();
		boolean isGroupVer = (Boolean)SysFlag.sys_isGroupVer.getFlag();
		long entityId = user.getId();
		long accountId = user.getLoginAccount();
		
		if(user.isGroupAdmin() || !(isGroupVer || (!user.isAdministrator() && !user.isSystemAdmin()))){
    		entityId = OrgConstants.GROUPID;
    		accountId = OrgConstants.GROUPID;
    	}
    	else if(user.isAdministrator()){
    		entityId = user.getLoginAccount();
    		accountId = user.getLoginAccount();
    	} 
		
		// The skin choice for this template and scope must exist, or reading its style throws.
		PortalSkinChoice skinChoice = portalSkinChoiceManager.getPortalSkinChoiceBy(portalTemplateId, entityId, accountId);
		
		List<PortalHotspot> hotSpots = portalHotSpotManager.getHotSpotsBy(portalTemplateId, skinChoice.getSkinStyle(), entityId, accountId);
		
		PortalTemplate pt = (PortalTemplate)DBAgent.get(PortalTemplate.class, portalTemplateId);
		pt.setPortalHotspots(hotSpots);
    	List<PortalTemplate> ptList = new ArrayList<PortalTemplate>();
    	ptList.add(pt);
		return JSONUtil.toJSONString(ptList);
	}
	
	@Override
	public String getCurrentBgPic() throws BusinessException{
    	boolean isGroupVer = (Boolean)SysFlag.sys_isGroupVer.getFlag();
    	User user = AppContext.getCurrentUser();
    	long entityId = user.getId();
    	long accountId = user.getLoginAccount();
    	if(user.isGroupAdmin() || !(isGroupVer || (!user.isAdministrator() && !user.isSystemAdmin()))){
    		entityId = OrgConstants.GROUPID;
    		accountId = OrgConstants.GROUPID;
    	}
    	else if(user.isAdministrator()){
    		entityId = user.getLoginAccount();
    		accountId = user.getLoginAccount();
    	} 
    	
    	PortalTemplateSetting setting = portalTemplateSettingManager.getPortalSettingBy(entityId, accountId);
    	PortalSkinChoice skinChoice = portalSkinChoiceManager.getPortalSkinChoiceBy(setting.getTemplateId(), entityId, accountId);
    	List<PortalHotspot> hotSpots = portalHotSpotManager.getHotSpotsBy(setting.getTemplateId(), skinChoice.getSkinStyle(), entityId, accountId);
    	for (PortalHotspot hotspot : hotSpots) {     		
    		// Returns the raw value with no "/" prefix, unlike the logo lookups.
    		if(hotspot.getHotspotkey().equals("mainBgImg")){
                return hotspot.getHotspotvalue();
            }
        }
    	return "";
    }

    @Override
    public String getCurrentBgColor() throws BusinessException{
    	boolean isGroupVer = (Boolean)SysFlag.sys_isGroupVer.getFlag();
    	User user = AppContext.getCurrentUser();
    	long entityId = user.getId();
    	long accountId = user.getLoginAccount();
    	if(user.isGroupAdmin() || !(isGroupVer || (!user.isAdministrator() && !user.isSystemAdmin()))){
    		entityId = OrgConstants.GROUPID;
    		accountId = OrgConstants.GROUPID;
    	}
    	else if(user.isAdministrator()){
    		entityId = user.getLoginAccount();
    		accountId = user.getLoginAccount();
    	} 
    	
    	PortalTemplateSetting setting = portalTemplateSettingManager.getPortalSettingBy(entityId, accountId);
    	PortalSkinChoice skinChoice = portalSkinChoiceManager.getPortalSkinChoiceBy(setting.getTemplateId(), entityId, accountId);
    	List<PortalHotspot> hotSpots = portalHotSpotManager.getHotSpotsBy(setting.getTemplateId(), skinChoice.getSkinStyle(), entityId, accountId);
    	for (PortalHotspot hotspot : hotSpots) {     		
    		// First "mainBgColor" hotspot wins; "" when the scope has none.
    		if(hotspot.getHotspotkey().equals("mainBgColor")){
                return hotspot.getHotspotvalue();
            }
        }
    	return "";
    }
}
