package com.rentedex.ctp.common.datarelation.manager;
import com.rentedex.apps.doc.api.DocApi;
import com.rentedex.apps.doc.bo.DocResourceBO;
import com.rentedex.apps.project.api.ProjectApi;
import com.rentedex.apps.project.bo.ProjectBO;
import com.rentedex.ctp.cap.api.manager.CAPFormManager;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.affair.manager.AffairManager;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.datarelation.api.DataRelationApi;
import com.rentedex.ctp.common.datarelation.dao.DataRelationDao;
import com.rentedex.ctp.common.datarelation.dao.DataRelationUrlMapDao;
import com.rentedex.ctp.common.datarelation.po.DataRelationPO;
import com.rentedex.ctp.common.datarelation.po.DataRelationUrlMapPO;
import com.rentedex.ctp.common.datarelation.po.json.DocConfigs;
import com.rentedex.ctp.common.datarelation.po.json.IndexConfigs;
import com.rentedex.ctp.common.datarelation.po.json.OutSystemConfigs;
import com.rentedex.ctp.common.datarelation.po.json.ProjectConfigs;
import com.rentedex.ctp.common.datarelation.util.UrlParseUtil;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.common.po.affair.CtpAffair;
import com.rentedex.ctp.common.po.template.CtpTemplate;
import com.rentedex.ctp.common.shareMap.V3xShareMap;
import com.rentedex.ctp.common.template.manager.TemplateManager;
import com.rentedex.ctp.organization.OrgConstants;
import com.rentedex.ctp.organization.bo.V3xOrgMember;
import com.rentedex.ctp.organization.manager.OrgManager;
import com.rentedex.ctp.util.CommonTools;
import com.rentedex.ctp.util.DateUtil;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.annotation.AjaxAccess;
import com.rentedex.ctp.util.json.JSONUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.apache.commons.logging.Log;

public class DataRelationManagerImpl implements DataRelationManager, DataRelationApi {
	
	private static final Log LOGGER = CtpLogFactory.getLog(DataRelationManagerImpl.class);
		
	private DataRelationDao dataRelationDao;
	
	private AffairManager affairManager;
	
	private DataRelationUrlMapDao dataRelationUrlMapDao;
	
	private TemplateManager templateManager;
	
	private ProjectApi projectApi;
	
	private DataRelationHandler colDataRelationHandler;
		
	private DocApi docApi;

	private OrgManager orgManager;
	
	private CAPFormManager capFormManager;
	
	private static final Long _ONE = -1L;

	/**
	 * 读取默认值
	 * @param map
	 * @param fieldName
	 * @return
	 */
	private String getDefaultValue(Map<String,Object> map,String fieldName){
		Date startDate = (Date)map.get("startDate");
		Long startMemberId = (Long)map.get("startMemberId");
		Long startDeptId = (Long)map.get("startDeptId");
		Long startPostId = (Long)map.get("startPostId");
		Long startLeveId = (Long)map.get("startLeveId");
		Long startAccountId = (Long)map.get("startAccountId");
		
		Date dealDate = (Date)map.get("dealDate");
		Long dealMemberId = (Long)map.get("dealMemberId");
		Long dealDeptId = (Long)map.get("dealDeptId");
		Long dealPostId = (Long)map.get("dealPostId");
		Long dealLeveId = (Long)map.get("dealLeveId");
		Long dealAccountId = (Long)map.get("dealAccountId");
		
		String value = null;
		if("dr_startDate".equals(fieldName) && startDate!= null){
			value = DateUtil.format(startDate);
		}else if("dr_startDateTime".equals(fieldName) && startDate!= null){
			value = DateUtil.formatDateTime(startDate);
		}else if("dr_startMember".equals(fieldName) && startMemberId!=null){
			value = new StringBuilder(OrgConstants.ORGENT_TYPE.Member.name()).append("|").append(startMemberId).toString();
		}else if("dr_startDept".equals(fieldName) && startDeptId!= null){
			value = new StringBuilder(OrgConstants.ORGENT_TYPE.Department.name()).append("|").append(startDeptId).toString();
		}else if("dr_startPost".equals(fieldName) && startPostId!= null){
			value = new StringBuilder(OrgConstants.ORGENT_TYPE.Post.name()).append("|").append(startPostId).toString();
		}else if("dr_startLeve".equals(fieldName) && startLeveId!= null){
			value = new StringBuilder(OrgConstants.ORGENT_TYPE.Level.name()).append("|").append(startLeveId).toString();
		}else if("dr_startAccount".equals(fieldName) && startAccountId!= null){
			value = new StringBuilder(OrgConstants.ORGENT_TYPE.Account.name()).append("|").append(startAccountId).toString();
		}else if("dr_dealDate".equals(fieldName) && dealDate!= null){
			value = DateUtil.format(dealDate);
		}else if("dr_dealDateTime".equals(fieldName) && dealDate!= null){
			value = DateUtil.formatDateTime(dealDate);
		}else if("dr_dealMember".equals(fieldName) && dealMemberId!= null){
			value = new StringBuilder(OrgConstants.ORGENT_TYPE.Member.name()).append("|").append(dealMemberId).toString();
		}else if("dr_dealDept".equals(fieldName) && dealDeptId!= null){
			value = new StringBuilder(OrgConstants.ORGENT_TYPE.Department.name()).append("|").append(dealDeptId).toString();
		}else if("dr_dealPost".equals(fieldName) && dealPostId!= null){
			value = new StringBuilder(OrgConstants.ORGENT_TYPE.Post.name()).append("|").append(dealPostId).toString();
		}else if("dr_dealLeve".equals(fieldName) && dealLeveId!= null){
			value = new StringBuilder(OrgConstants.ORGENT_TYPE.Level.name()).append("|").append(dealLeveId).toString();
		}else if("dr_dealAccount".equals(fieldName) && dealAccountId!= null){
			value = new StringBuilder(OrgConstants.ORGENT_TYPE.Account.name()).append("|").append(dealAccountId).toString();
		}
		return value;
	}
	
	/**
	 * @param po
	 * @param affair
	 * @param memberId 经过代理人、转发人替换过的memberId
	 * @return
	 * @throws BusinessException
	 */
	private List<DataRelationUrlMapPO> findOutSystem(DataRelationPO po,CtpAffair affair,Long memberId) throws BusinessException{
		OutSystemConfigs c = (OutSystemConfigs)JSONUtil.parseJSONString(po.getConfigs(), OutSystemConfigs.class);
		String url = c.getUrl();
		if(Strings.isNotBlank(url) && url.indexOf("{")!=-1 && url.indexOf("}")!=-1){
			List<String> displayNames = new ArrayList<String>();
			String regex = "\\{(.+?)\\}";
			Pattern p = Pattern.compile(regex);
			Matcher m = p.matcher(url);
			while(m.find()){
				String fieldName = m.group(1);//fieldName，例如：field0003
				if(displayNames.contains(fieldName)){
					continue;
				}
				displayNames.add(fieldName);
			}
			
			Map<String,String> fieldDataMap = null;
		    Map<String,Object> formMap = this.colDataRelationHandler.getFormMapByAffairId(affair, memberId);
		    
			if(formMap.get("formAppId") != null){
				fieldDataMap=capFormManager.getFieldDisplayName((Long)formMap.get("formAppId"),(Long)formMap.get("recordid"), displayNames);
			}else{
				fieldDataMap = new HashMap<String,String>();
				for(String displayName : displayNames){
					String value = getOutSystemValue(displayName, formMap);
					fieldDataMap.put(displayName, value);
				}
			}
			
			for(String displayName : displayNames){
				String value = fieldDataMap.get(displayName);
				if(value != null){
					try {
						value = URLEncoder.encode(value,"UTF-8");
					} catch (UnsupportedEncodingException e) {
						LOGGER.error("", e);
					}
				}else{
					value = "";
				}
				url = url.replace("{"+displayName+"}", value);
			}
		}
		
		url = UrlParseUtil.formatURL(url);
		
		Integer urlHashCode = url.replaceAll("[{]", "").replaceAll("[}]", "").hashCode();
		
		DataRelationUrlMapPO drUrlMap = this.dataRelationUrlMapDao.getByHashCode(urlHashCode);
		Date nowDate = new Date();
		int date = 5;
		long oldId = 0;
		boolean toRefresh = false;
		if(drUrlMap == null){
			toRefresh = true;
		}else{
			Date oldDate = drUrlMap.getCreateDate();
			if(oldDate == null || nowDate.getTime()-oldDate.getTime()>date*86400000L || Strings.isBlank(drUrlMap.getContent())){//5天更新一次
				toRefresh = true;
				oldId = drUrlMap.getId();
			}
		}
		
		if(toRefresh){
			drUrlMap = UrlParseUtil.parseUrl2PO(url);
			if(drUrlMap != null){
				this.dataRelationUrlMapDao.deleteById(oldId);
				this.dataRelationUrlMapDao.save(drUrlMap);
			}
		}
		
		if(null != c && drUrlMap != null && "on".equals(c.getShowurl())){
			drUrlMap.setSubject(c.getUrl());
			drUrlMap.setImgSrc(null);
		}
		return CommonTools.newArrayList(drUrlMap);
	}
		
	private List<DocResourceBO> findDoc(DataRelationPO po) throws BusinessException{
		DocConfigs c = (DocConfigs)JSONUtil.parseJSONString(po.getConfigs(), DocConfigs.class);
		User user = AppContext.getCurrentUser();
		boolean hasResource = user.hasResourceCode("F04_docIndex") || user.hasResourceCode("F04_myDocLibIndex") || user.hasResourceCode("F04_accDocLibIndex") || user.hasResourceCode("F04_proDocLibIndex") || user.hasResourceCode("F04_eDocLibIndex") || user.hasResourceCode("F04_docLibsConfig");// 我的文档菜单
		hasResource = hasResource && AppContext.hasPlugin("doc");
		if(Strings.isNotEmpty(c.getDocIds())){
			List<DocResourceBO> docs = docApi.findDocResources(c.getDocIds());
			
			List<DocResourceBO> docFolders = new ArrayList<DocResourceBO>();
			for (DocResourceBO doc : docs) {
				if(doc.isFolder()
						&& (!hasResource || !docApi.hasOpenPermission(doc.getId(),user.getId()))){
					docFolders.add(doc);
				}
			}
			docs.removeAll(docFolders);
			
			Map<Long,DocResourceBO> id2Doc = new HashMap<Long,DocResourceBO>();
			for (DocResourceBO doc : docs) {
				id2Doc.put(doc.getId(), doc);
			}
			
			List<DocResourceBO> docs2 = new ArrayList<DocResourceBO>();
			for(Long docId : c.getDocIds()){
				DocResourceBO doc = id2Doc.get(docId);
				if(doc != null){
					V3xOrgMember member = orgManager.getMemberById(doc.getCreateUserId());
					if(member == null){
						doc.setCreateUserName("");
					}else{
						doc.setCreateUserName(member.getName());
					}
					doc.setFrName(ResourceUtil.getString(doc.getFrName()));
					if(doc.isFolder()){
						doc.setDocNum(docApi.getNextDocNum(doc.getId()));
					}
					docs2.add(doc);
				}
			}
			return docs2;
		}else{
			return Collections.emptyList();
		}
	}

	private List<ProjectBO> findProject(DataRelationPO po,Long templateId,Long summaryId) throws BusinessException{
		ProjectConfigs c = (ProjectConfigs)JSONUtil.parseJSONString(po.getConfigs(), ProjectConfigs.class);
		List<Long> projectIds = c.getProjectIds(); //业务管理员设置的项目id，json数组
		User user = AppContext.getCurrentUser();
		// 我的项目菜单
		if(!user.hasResourceCode("F02_projecttask")){
			return Collections.emptyList();
		}
		/**
		 * 关联项目为空 但是设置了关联项目 且关联于公共数据关联项目 关联到了流程设置关联项目 
		 */
		if(Strings.isEmpty(projectIds)&&c.getHasProject()&&(_ONE.equals(po.getProcessId())&&String.valueOf(_ONE).equals(po.getActivityId()))){
			// 流程设置的项目ID
			CtpTemplate template = this.templateManager.getCtpTemplate(templateId);
			Long projectId = colDataRelationHandler.getProjectIdBySummaryId(summaryId);
			if(projectId != null){
				projectIds.add(projectId);
			}else{
				if(template != null && template.getProjectId() != null){
					projectIds.add(template.getProjectId());
				}
			}
		}
		if(Strings.isNotEmpty(projectIds)){
			List<ProjectBO> projectList = this.projectApi.findProjectsByMemberId(AppContext.currentUserId());
			List<Long> hasAclProjectIds = new ArrayList<Long>();
			for(ProjectBO bo : projectList){
				hasAclProjectIds.add(bo.getId());
			}
			hasAclProjectIds.retainAll(projectIds);//取交集
			if(!hasAclProjectIds.isEmpty()){
				List<ProjectBO> boList = this.projectApi.findProjectByIds(hasAclProjectIds);
				
				Map<Long,ProjectBO> id2Bo = new HashMap<Long,ProjectBO>();
				Integer pageSize = c.getPageSize();
				if(null != pageSize){
					pageSize = boList.size()>pageSize?pageSize:boList.size();
					for(int i=0;i<pageSize;i++){
						ProjectBO bo = boList.get(i);
						if(bo != null){
							id2Bo.put(bo.getId(), bo);
						}
					}
				}else{
					for(ProjectBO bo : boList){
						id2Bo.put(bo.getId(), bo);
					}
				}
				
				List<ProjectBO> sortedList = new ArrayList<ProjectBO>();	
				for(Long id : projectIds){
					if(id2Bo.get(id)!=null){
						sortedList.add(id2Bo.get(id));
					}
				}		
				return sortedList;
			}else{
				return Collections.emptyList();
			}
		}else{
			return Collections.emptyList();
		}
	}
		
	private Map<String,Object> findIndex(DataRelationPO po,Long formRecordid,CtpAffair affair,Long memberId,List<Map<String,Object>> pageCond) throws BusinessException{
		IndexConfigs c = (IndexConfigs)JSONUtil.parseJSONString(po.getConfigs(), IndexConfigs.class);
		String fieldKey = c.getFieldKey();
		String key = c.getKey();
		
		if(Strings.isNotBlank(key)){
			List<String> displayNames = new ArrayList<String>();
			String regex = "\\{(.+?)\\}";
			Pattern p = Pattern.compile(regex);
			Matcher m = p.matcher(key);
			while(m.find()){
				String fieldName = m.group(1);//fieldName，例如：field0003
				if(displayNames.contains(fieldName)){
					continue;
				}
				displayNames.add(fieldName);
			}
			//fieldKey：业务管理员选择的字段，格式field0001,field0002
			List<String> fieldNames = new ArrayList<String>();
			String[] keys = fieldKey.split(",");
			for (int i = 0; i < keys.length; i++) {
				if(Strings.isNotBlank(keys[i]) && !fieldNames.contains(keys[i])){
					fieldNames.add(keys[i]);
				}
			}
			
			Map<String,String> fieldDataMap = new HashMap<String,String>();
			Map<String,Object> formMap = this.colDataRelationHandler.getFormMapByAffairId(affair, memberId);
			if(formMap.get("formAppId") == null){
				formMap.put("formAppId", po.getObjectId());
				formMap.put("recordid", formRecordid);
			}
			Map<String,String> fieldNameMap = c.getFieldNameMap();
			if(formMap.get("formAppId") == null || _ONE.equals(formMap.get("formAppId"))){
				for(String displayName : displayNames){
					String value = getOutSystemValue(displayName, formMap);
					fieldDataMap.put(displayName, value);
				}
			}else{
				Long formAppId = (Long)formMap.get("formAppId");
				fieldDataMap=capFormManager.getFieldDisplayName(formAppId,(Long)formMap.get("recordid"), displayNames);
			}
			
			Map<String,String> pageCondMap = new HashMap<String,String>();
			if(pageCond != null){
				for(Map<String,Object> pageValue : pageCond){
					pageCondMap.put((String)pageValue.get("fieldName"), (String)pageValue.get("fieldDisplyValue"));
				}
			}
						
			for(String displayName : displayNames){
				String fieldName = fieldNameMap.get(displayName);//fieldName 例如field0001
				Object value = fieldDataMap.get(displayName);
				
				String pageCondValue = pageCondMap.get(fieldName);//弹出窗选择项目的value，如果存在就采用它
				if(Strings.isNotBlank(pageCondValue)){
					value = pageCondValue;
				}
				
				if(value == null){
					value = "";
				}				
				key = key.replace("{"+displayName+"}", (String)value);
			}
		}
		
		Map<String,Object> map = new HashMap<String, Object>();
		boolean hasIndex = AppContext.hasPlugin("index");
		map.put("hasIndex", hasIndex);
		map.put("key",key);
		return map;
	}
	
    public List<Map<String, Object>> findFormSearchMoreCond(Long drPoId,Long affairId,Long recordId,String cacheId) throws NumberFormatException,BusinessException{
    	DataRelationPO po = dataRelationDao.getById(drPoId);
		User user = AppContext.getCurrentUser();
		Long memberId = findAgentMemberId(affairId, user.getId());
		
		List<Map<String,Object>> pageCond = null;
		String pageCondJSON = "";
		if(Strings.isNotBlank(cacheId)){
			Map<String,String> m = (Map<String,String>)V3xShareMap.get(cacheId);
			if(null != m){
				pageCondJSON = m.get("pageCondJSON");
			}
		}
		if(Strings.isNotBlank(pageCondJSON)){
			pageCond = (List<Map<String,Object>>)JSONUtil.parseJSONString(pageCondJSON, List.class);
		}
		
		CtpAffair affair = affairManager.get(affairId);
		Map<String,Object> param = findFormSearchCond(po,recordId,affair,memberId,pageCond);
		if(param != null){
			Map<String,Object> jsonMap = (Map<String,Object>)JSONUtil.parseJSONString(param.get("queryInfo").toString(), Map.class);
			return (List<Map<String,Object>>)jsonMap.get("userCondition");
		}
		return Collections.emptyList();
    }
	    
    public List<Map<String, Object>> findFormStatMoreCond(Long drPoId,Long affairId,Long recordId,String cacheId) throws NumberFormatException,BusinessException{
    	DataRelationPO po = dataRelationDao.getById(drPoId);
		User user = AppContext.getCurrentUser();
		Long memberId = findAgentMemberId(affairId, user.getId());
		
		List<Map<String,Object>> pageCond = null;
		String pageCondJSON = "";
		if(Strings.isNotBlank(cacheId)){
			Map<String,String> m = (Map<String,String>)V3xShareMap.get(cacheId);
			if(null != m){
				pageCondJSON = m.get("pageCondJSON");
			}
		}
		if(Strings.isNotBlank(pageCondJSON)){
			pageCond = (List<Map<String,Object>>)JSONUtil.parseJSONString(pageCondJSON, List.class);
		}
		
		CtpAffair affair = affairManager.get(affairId);
		Map<String,Object> param = findFormReportCond(po,recordId,affair,memberId,pageCond);
		if(param != null){
			Map<String,Object> jsonMap = (Map<String,Object>)JSONUtil.parseJSONString(param.get("queryInfo").toString(), Map.class);
			return (List<Map<String,Object>>)jsonMap.get("userCondition");
		}
		return Collections.emptyList();
    }
	    

	private Long findAgentMemberId(Long affairId, Long currentUserId) {
		Long ret = currentUserId;
		if(affairId != null && !Strings.equals(affairId,Long.valueOf(-1L))){
			//获取代理人Id
			CtpAffair affair = null;
			try {
				affair = affairManager.get(affairId);
			} catch (BusinessException e) {
				LOGGER.error("",e);
			}
			if(affair != null){
				ret = affair.getMemberId();
			}
		}
		return ret;
	}
	@AjaxAccess
	public List<Map<String, Object>> findFormSearchCond(Long poId,Long affairId) throws NumberFormatException,BusinessException{
		DataRelationPO po = dataRelationDao.getById(poId);
		User user = AppContext.getCurrentUser();
		//被代理人Id
		Long memberId = findAgentMemberId(affairId,user.getId());
		CtpAffair affair = affairManager.get(affairId);
		Map<String,Object> cond = findFormSearchCond(po, null, affair, memberId, null);
		if(cond != null && cond.size()>0){
			Map<String,Object> jsonMap = (Map<String,Object>)JSONUtil.parseJSONString(cond.get("queryInfo").toString(), Map.class);
			return (List<Map<String,Object>>)jsonMap.get("userCondition");
		}
		return Collections.emptyList();
	}
}
