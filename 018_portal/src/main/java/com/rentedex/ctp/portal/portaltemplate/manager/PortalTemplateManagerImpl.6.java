package com.rentedex.ctp.portal.portaltemplate.manager;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.constants.ApplicationCategoryEnum;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.filemanager.manager.FileManager;
import com.rentedex.ctp.common.flag.SysFlag;
import com.rentedex.ctp.common.po.filemanager.V3XFile;
import com.rentedex.ctp.organization.OrgConstants;
import com.rentedex.ctp.organization.bo.V3xOrgMember;
import com.rentedex.ctp.organization.manager.OrgManager;
import com.rentedex.ctp.portal.po.PortalHotSpotControl;
import com.rentedex.ctp.portal.po.PortalHotspot;
import com.rentedex.ctp.portal.po.PortalSkinChoice;
import com.rentedex.ctp.portal.po.PortalTemplateSetting;
import com.rentedex.ctp.util.DBAgent;
import com.rentedex.ctp.util.DateUtil;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.annotation.AjaxAccess;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PortalTemplateManagerImpl implements PortalTemplateManager {
    
    private static final Log log = LogFactory.getLog(PortalTemplateManagerImpl.class);

    private PortalTemplateSettingManager portalTemplateSettingManager;
    
    private PortalSkinChoiceManager      portalSkinChoiceManager;
    
    private FileManager                  fileManager;
    
    private OrgManager                   orgManager;
    
    @Override
    @AjaxAccess
   public void transSaveHotSpots(List<Map> portalHotSpots) throws BusinessException {
	   //判断现在保存的时什么，
	   boolean isGroupVer = (Boolean)SysFlag.sys_isGroupVer.getFlag();
	   User user = AppContext.getCurrentUser();
	   long currentUserId = user.getId();
	   long currentAccountId = user.getLoginAccount();
	   //判断是集团还是单位还是个人，区别保存在哪个表中
	   String entityType = "member" ;
	   
	   //集团
	   if(user.isGroupAdmin()||(!isGroupVer&& (user.isAdministrator() || user.isSystemAdmin()))){
		   currentUserId=OrgConstants.GROUPID;
		   currentAccountId=OrgConstants.GROUPID;
		   entityType = "group" ;
       }else if(user.isAdministrator()){//单位
    	   currentUserId =currentAccountId;
    	   entityType = "account";
       }
	   Long portalTemplateId = null;
	   String skinStyle =null;
	   List<PortalHotspot> hotSpotsForSave = new ArrayList<PortalHotspot>();
	   List<PortalHotspot> hotSpotsForUpdate = new ArrayList<PortalHotspot>();
	   PortalHotspot logoHotSpot = null;
	   Integer groupShortNameDisplay = null;
	   Integer accountNameDisplay = null;
	   for (Map hotspotMap : portalHotSpots) {
		 //有可能在编辑其他换肤的时候，突然换成另外一种皮肤，此时做法是把以前的数据给保存到数据库中
		   if(hotspotMap != null && hotspotMap.get("templateid") != null){
			   portalTemplateId = Long.valueOf(hotspotMap.get("templateid").toString());
			   Long id = Long.valueOf(hotspotMap.get("id").toString());
			   Long entityId = Long.valueOf(hotspotMap.get("entityId").toString());
			   String display = hotspotMap.get("display") == null? "0" : hotspotMap.get("display").toString();
			   String ext2 = hotspotMap.get("ext2").toString();
			   String ext3 =  hotspotMap.get("ext3").toString();
			   String ext4 = hotspotMap.get("ext4").toString();
			   String ext5 = hotspotMap.get("ext5").toString();
			   String ext6 = hotspotMap.get("ext6").toString();
			   String ext7 = hotspotMap.get("ext7") == null ? "" : hotspotMap.get("ext7").toString();
			   String ext8 = hotspotMap.get("ext8") == null ? "" : hotspotMap.get("ext8").toString();
			   skinStyle = hotspotMap.get("ext10") == null ? "" : hotspotMap.get("ext10").toString();
			   
			   String hotspotvalue = hotspotMap.get("hotspotvalue") == null ? "" : hotspotMap.get("hotspotvalue").toString();
		  	   //本人账号的ext4存放的是所属单位
			   PortalHotspot hotspot = null;
						//判断是已经存在还是第一次保存
						if(entityId == currentUserId && ext4.equals(String.valueOf(currentAccountId))){
							hotspot = DBAgent.get(PortalHotspot.class, id);
							hotSpotsForUpdate.add(hotspot);
						}else{
							try {
								hotspot = (PortalHotspot) BeanUtils.cloneBean(DBAgent.get(PortalHotspot.class, id));
								hotSpotsForSave.add(hotspot);
							} catch (IllegalAccessException e) {
								log.error(e.getLocalizedMessage(), e);
							} catch (InstantiationException e) {
								log.error(e.getLocalizedMessage(), e);
							} catch (InvocationTargetException e) {
								log.error(e.getLocalizedMessage(), e);
							} catch (NoSuchMethodException e) {
								log.error(e.getLocalizedMessage(), e);
							}
							//复制为当前实体和所属单位的新记录
							hotspot.setNewId();
							hotspot.setEntityId(currentUserId);
							hotspot.setExt4(String.valueOf(currentAccountId));
						}
						hotspot.setDisplay(Integer.valueOf(display));
						hotspot.setExt2(ext2);
						hotspot.setExt3(ext3);
						hotspot.setExt5(ext5);
						hotspot.setExt6(ext6);
						hotspot.setExt7(ext7);
						hotspot.setExt8(ext8);
						hotspot.setHotspotvalue(hotspotvalue);
						
						//记录显示单位简称和单位名称的变化
						if(hotspot.getHotspotkey().equals("groupName")){
							groupShortNameDisplay = hotspot.getDisplay();
						}
						if(hotspot.getHotspotkey().equals("accountName")){
							accountNameDisplay = hotspot.getDisplay();
						}
						if(hotspot.getHotspotkey().equals("logoImg")){
							logoHotSpot = hotspot;//记录logo位置相关的信息
						}
						if(1 == hotspot.getType()){//是图片，判断图片是否是默认皮肤的图片
							String picFilePath = hotspot.getHotspotvalue();
							if(picFilePath != null && Strings.isNotBlank(picFilePath) && !picFilePath.equals("null")){
								String picFileIdStr = picFilePath.substring(picFilePath.lastIndexOf("/")+1, picFilePath.lastIndexOf("."));
								try {
									Long.parseLong(picFileIdStr);
								} catch (NumberFormatException e) {
									hotSpotsForSave.add(hotspot);
									continue;
								}
								hotspot.setHotspotvalue("fileUpload.do?method=showRTE&type=image&fileId="+picFileIdStr);
								if(picFilePath.contains("a6s/") || picFilePath.contains("default/") || picFilePath.contains("default2/")
										|| picFilePath.contains("default3/") || picFilePath.contains("defaultV51/")){
									//图片是默认皮肤的照片，保存在服务器中，客户更换皮肤之后，要变成附件保存在数据库中
									File applicationRootDir = new File(AppContext.getSystemProperty("ApplicationRoot")+File.separator);
									File targetFileToCopy = new File(AppContext.getSystemProperty("ApplicationRoot")+File.separator+picFilePath);
									if(isInsideFolder(applicationRootDir, targetFileToCopy) && targetFileToCopy.exists()){
										V3XFile v3xFile = fileManager.save(targetFileToCopy, ApplicationCategoryEnum.organization, picFileIdStr, DateUtil.currentDate(), true);
										picFileIdStr = v3xFile.getId().toString();
										hotspot.setHotspotvalue("fileUpload.do?method=showRTE&type=image&fileId="+picFileIdStr);
									}else{
										hotspot.setHotspotvalue(picFilePath);
										log.error("PortalTemplateManagerImpl.transSaveHotSpots换肤保存时，拷贝图片出错，图片不存在："+targetFileToCopy.getAbsolutePath());
									}
								}
							}else{
								hotspot.setHotspotvalue("");
							}
						}
		}
	}
	   if(hotSpotsForSave.size()>0 || hotSpotsForUpdate.size()>0){
		   if(hotSpotsForSave.size()>0){
			   DBAgent.saveAll(hotSpotsForSave);
		   }
		   if(hotSpotsForUpdate.size()>0){
			   DBAgent.updateAll(hotSpotsForUpdate);
		   }
		   PortalTemplateSetting templateSetting = portalTemplateSettingManager.selectSetting(1, entityType, currentUserId, currentAccountId);
		   if(templateSetting == null){
			   templateSetting = new PortalTemplateSetting();
			   templateSetting.setNewId();
			   templateSetting.setEntityId(currentUserId);
			   templateSetting.setEntityType(entityType);
			   templateSetting.setTemplateId(portalTemplateId);
			   templateSetting.setTemplateType(1);//模板类型
			   templateSetting.setCurrentAccountid(currentAccountId);
			   DBAgent.save(templateSetting);
		   }else{
			   templateSetting.setTemplateId(portalTemplateId);
			   DBAgent.update(templateSetting);
		   }
		  PortalSkinChoice skinChoice = portalSkinChoiceManager.getSelfSkinChoiceBy(portalTemplateId, currentUserId, currentAccountId);
			if(skinChoice == null){
				skinChoice = new PortalSkinChoice();
				skinChoice.setNewId();
				skinChoice.setEntityId(currentUserId);
				skinChoice.setEntityType(entityType);
				skinChoice.setTemplateId(portalTemplateId);//门户模板的ID
				skinChoice.setCurrentAccountid(currentAccountId);//所属单位ID;
				skinChoice.setSkinStyle(skinStyle);//选择的皮肤样式
				DBAgent.save(skinChoice);
			}else{
				skinChoice.setSkinStyle(skinStyle);//选择的皮肤样式
				DBAgent.update(skinChoice);
			}

			if(currentUserId == currentAccountId){//管理员操作时，同步所属单位下的显示设置
				followSuperiorDisplaySetting(portalTemplateId, skinStyle, "groupName", groupShortNameDisplay,String.valueOf(currentAccountId));
				followSuperiorDisplaySetting(portalTemplateId, skinStyle, "accountName", accountNameDisplay,String.valueOf(currentAccountId));

				//单位管理员操作时，修改Logo位置，要考虑对单位中个人自定义的影响
				followSuperiorDisplaySetting(portalTemplateId, skinStyle, logoHotSpot.getHotspotkey(), logoHotSpot.getDisplay(), String.valueOf(currentAccountId));
				//单位管理员操作时，修改Logo路径，要考虑对单位中个人自定义的影响
				followSuperiorLogoSetting(portalTemplateId, skinStyle, logoHotSpot.getHotspotkey(), logoHotSpot.getHotspotvalue(), String.valueOf(currentAccountId));
			}
		   
	   }
   }
   
   private static boolean isInsideFolder(File folder, File file) {
	   try {
		   String folderPath = folder.getCanonicalPath();
		   if(!folderPath.endsWith(File.separator)){
			   folderPath = folderPath + File.separator;
		   }
		   return file.getCanonicalPath().startsWith(folderPath);
	   } catch (IOException e) {
		   log.error(e.getLocalizedMessage(), e);
		   return false;
	   }
   }

   /**
    * 把所属单位下该热点的显示设置同步为管理员的设置
    * @param templateid
    * @param ext10
    * @param hotspotkey
    * @param display
    * @param accountId
    */
   private void followSuperiorDisplaySetting(Long templateid,String ext10,String hotspotkey,Integer display,String accountId){
	   String hql = "update from PortalHotspot set display = :display where hotspotkey = :hotspotkey and templateid = :templateid and ext10 = :ext10 and ext4 = :accountId";
	   Map<String, Object> params = new HashMap<String, Object>();
	   params.put("templateid", templateid);
	   params.put("ext10", ext10);
	   params.put("hotspotkey", hotspotkey);
	   params.put("display", display);
	   params.put("accountId", accountId);
	   DBAgent.bulkUpdate(hql, params);
   }
   /**
    * 把所属单位下该热点的值（Logo路径）同步为管理员的设置
    * @param templateid
    * @param ext10
    * @param hotspotkey
    * @param hotspotvalue
    * @param accountId
    */
   private void followSuperiorLogoSetting(Long templateid,String ext10,String hotspotkey,String hotspotvalue,String accountId){
	   String hql = "update from PortalHotspot set hotspotvalue = :hotspotvalue where hotspotkey = :hotspotkey and templateid = :templateid and ext10 = :ext10 and ext4 = :accountId";
	   Map<String, Object> params = new HashMap<String, Object>();
	   params.put("templateid", templateid);
	   params.put("ext10", ext10);
	   params.put("hotspotkey", hotspotkey);
	   params.put("hotspotvalue", hotspotvalue);
	   params.put("accountId", accountId);
	   DBAgent.bulkUpdate(hql, params);
   }
   
   
   
   
   /**
	 * 单位管理员和单位全部人员的ID；单位没有管理员时返回空集合
	 * @param aId
	 * @return
	 * @throws BusinessException 
	 */
	private Set<Long> getAllMembersByAccountId(Long aId) throws BusinessException{
		Set<Long> userIds = new HashSet<Long>();
		V3xOrgMember  member = orgManager.getAdministrator(aId);
		if(member!=null){
			userIds.add(member.getId());
			List<V3xOrgMember> persons = orgManager.getAllMembers(aId);
			if(persons!=null&&persons.size()>0){
				for(V3xOrgMember person:persons){
					userIds.add(person.getId());
				}
				return userIds;
			}
		}
		return userIds;
	}
    
	@AjaxAccess
	private Set<Long> getCustomizedUserId(Long templateid,String skinStyle,String ext4) throws BusinessException{
		Set<Long> customizedUserIds = new HashSet<Long>();
		if(ext4==null){
			String hql = "select new map(s.entityId as entityId, s.ext4 as ext4) from PortalHotspot s where s.templateid = :templateId and s.ext10 = :ext10 and s.ext4 != '0' and s.ext4 != '"+OrgConstants.GROUPID+"'";
		   Map<String, Object> params = new HashMap<String, Object>();
		   params.put("templateId", templateid);
		   params.put("ext10", skinStyle);
	   
		   List<Map> results = DBAgent.find(hql, params);//map中key有ext4和entityId 
		   if(results!=null&&results.size()>0){
			   for(Map result:results){
				   Long entityId = (Long)result.get("entityId");
				   String accountId = (String)result.get("ext4");
				   if(String.valueOf(entityId).equals(accountId)){//单位管理自己的时候
					   Set<Long> userIds = getAllMembersByAccountId(entityId);
					   customizedUserIds.addAll(userIds);
					   
				   }else{
					   customizedUserIds.add(entityId);
				   }
			   }
		   }
		   hql = "from PortalSkinChoice s where s.templateId = :templateId and s.entityId != 0 and s.entityId != "+OrgConstants.GROUPID;
		   
		   params = new HashMap<String, Object>();
		   params.put("templateId", templateid);
		   List<PortalSkinChoice> choices = DBAgent.find(hql, params);
		   if(choices != null && choices.size()>0){
			   for(PortalSkinChoice choice : choices){
				   customizedUserIds.add(choice.getEntityId());
				   if(choice.getEntityType().equalsIgnoreCase("account")){
					   Set<Long> userIds = getAllMembersByAccountId(choice.getEntityId());
					   customizedUserIds.addAll(userIds);
				   }
			   }
		   }
		   hql = "from PortalTemplateSetting s where s.templateType = 1 and s.templateId != :templateId and s.entityId != 0 and s.entityId != "+OrgConstants.GROUPID;
		   params = new HashMap<String, Object>();
		   params.put("templateId", templateid);
		   List<PortalTemplateSetting> portalTemplateSettings = DBAgent.find(hql,params);
		   if(portalTemplateSettings != null && portalTemplateSettings.size() > 0){
			   for(PortalTemplateSetting setting : portalTemplateSettings){
				   customizedUserIds.add(setting.getEntityId());
				   if(setting.getEntityType().equalsIgnoreCase("account")){
					   Set<Long> userIds = getAllMembersByAccountId(setting.getEntityId());
					   customizedUserIds.addAll(userIds);
				   }
			   }
		   }
		}else{
			String hql = "select new map(s.entityId as entityId, s.ext4 as ext4) from PortalHotspot s where s.templateid = :templateId and s.ext10 = :ext10 and s.ext4 = :ext4";
			   Map<String, Object> params = new HashMap<String, Object>();
			   params.put("templateId", templateid);
			   params.put("ext10", skinStyle);
			   params.put("ext4", ext4);
			   List<Map> results = DBAgent.find(hql, params);//map中key有ext4和entityId 
			   if(results!=null&&results.size()>0){
				   for(Map result:results){
					   Long entityId = (Long)result.get("entityId");
					   String accountId = (String)result.get("ext4");
					   if(String.valueOf(entityId).equals(accountId)){//单位管理自己的时候
						   V3xOrgMember  member = orgManager.getAdministrator(entityId);
						   if(member!=null){
							   customizedUserIds.add(member.getId());
						   }
					   }else{
						   customizedUserIds.add(entityId);
					   }
				   }
			   }
			   hql = "from PortalSkinChoice s where s.templateId = :templateId and s.entityId != 0 and s.entityId != :entityId and currentAccountid = :currentAccountid and s.entityId != "+OrgConstants.GROUPID;
			   
			   params = new HashMap<String, Object>();
			   params.put("templateId", templateid);
			   params.put("entityId", Long.valueOf(ext4));
			   params.put("currentAccountid", Long.valueOf(ext4));	
			   List<PortalSkinChoice> choices = DBAgent.find(hql, params);
			   if(choices != null && choices.size()>0){
				   for(PortalSkinChoice choice : choices){
					   customizedUserIds.add(choice.getEntityId());
				   }
			   }
			   hql = "from PortalTemplateSetting s where s.templateType = 1 and s.templateId != :templateId and s.entityId != 0 and s.entityId != :currentAccountid and s.entityId != "+OrgConstants.GROUPID +" and currentAccountid = :currentAccountid";
			   params = new HashMap<String, Object>();
			   params.put("templateId", templateid);
			   params.put("currentAccountid", Long.valueOf(ext4));
			   List<PortalTemplateSetting> portalTemplateSettings = DBAgent.find(hql,params);
			   if(portalTemplateSettings != null && portalTemplateSettings.size() > 0){
				   for(PortalTemplateSetting setting : portalTemplateSettings){
					   customizedUserIds.add(setting.getEntityId());
				   }
			   }
		}
		
		return customizedUserIds;
	}

	@Override
	@AjaxAccess
	public String getAllowSkinStyleChoose(Long templateId) throws BusinessException {
		boolean isGroupVer = (Boolean)SysFlag.sys_isGroupVer.getFlag();
		User user = AppContext.getCurrentUser();
		long currentAccountId = user.getLoginAccount();
		
		if(user.isGroupAdmin()||(!isGroupVer&&(user.isAdministrator() || user.isSystemAdmin()))){
			String hql = "from PortalHotSpotControl where templateId = :templateId and entityType = :entityType and entityId = :entityId";
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("templateId", templateId);
			params.put("entityType", "group");
			params.put("entityId", OrgConstants.GROUPID);
			List<PortalHotSpotControl> results = DBAgent.find(hql, params);
			if(results==null||results.size()==0){
				return "{\"parentAllowChoose\":\"1\", \"selfAllowChoose\":\"1\"}";
			}else{
				return "{\"parentAllowChoose\":\"1\", \"selfAllowChoose\":\""+results.get(0).getAllowChoose()+"\"}";
			}
		}else if(user.isAdministrator()){
			String hql = "from PortalHotSpotControl where templateId = :templateId and entityType = :entityType and entityId = :entityId";
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("templateId", templateId);
			params.put("entityType", "group");
			params.put("entityId", OrgConstants.GROUPID);
			List<PortalHotSpotControl> lst1 = DBAgent.find(hql, params);
			//当查询结果不存在时，给默认值1
			Integer groupAllowChoose = 0;
			if(lst1!=null&&lst1.size()!=0){
				groupAllowChoose = lst1.get(0).getAllowChoose();
			}
			else{
				groupAllowChoose = 1;
			}
			
			params = new HashMap<String, Object>();
			params.put("templateId", templateId);
			params.put("entityType", "account");
			params.put("entityId", currentAccountId);
			List<PortalHotSpotControl> lst2 = DBAgent.find(hql, params);
			Integer accountAllowChoose = 0;
			//当查询结果不存在时，以集团的设置为准
			if(lst2!=null&&lst2.size()!=0){
				accountAllowChoose = lst2.get(0).getAllowChoose();
			}
			else{
				accountAllowChoose = groupAllowChoose.intValue();
			}
			return "{\"parentAllowChoose\":\""+groupAllowChoose+"\", \"selfAllowChoose\":\""+accountAllowChoose+"\"}";
		}else{
			String hql = "from PortalHotSpotControl where templateId = :templateId and entityType = :entityType and entityId = :entityId";
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("templateId", templateId);
			params.put("entityType", "group");
			params.put("entityId", OrgConstants.GROUPID);
			List<PortalHotSpotControl> lst1 = DBAgent.find(hql, params);
			//当查询结果不存在时，给默认值1
			Integer groupAllowChoose = 0;
			if(lst1!=null&&lst1.size()!=0){
				groupAllowChoose = lst1.get(0).getAllowChoose();
			}
			else{
				groupAllowChoose = 1;
			}
			
			params = new HashMap<String, Object>();
			params.put("templateId", templateId);
			params.put("entityType", "account");
			params.put("entityId", currentAccountId);
			List<PortalHotSpotControl> lst2 = DBAgent.find(hql, params);
			Integer accountAllowChoose = 0;
			//当查询结果不存在时，以集团的设置为准
			if(lst2!=null&&lst2.size()!=0){
				accountAllowChoose = lst2.get(0).getAllowChoose();
			}
			else{
				accountAllowChoose = groupAllowChoose.intValue();
			}
			return "{\"parentAllowChoose\":\""+accountAllowChoose+"\", \"selfAllowChoose\":\"0\"}";
		}
	}
	
}
