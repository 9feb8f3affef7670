/*
 * Decides which shortcut menus the current user may see and returns them as portlet layouts keyed
 * by menu id. It first loads the ids the user is authorized for, and only for source types listed
 * in typeSet: flow templates, query modules (cached in the thread context), form reports and
 * report-plugin templates. It then walks each parent menu id's list, picks a check by each entry's
 * ext12 source type, and adds a layout through addPortal when that check passes. The collaborators
 * are injected through the setters and must all be set before checkMenuAuthBatch runs.
 */
package com.rentedex.ctp.form.modules.business;

import static com.rentedex.ctp.form.util.Enums.SourceType.SOURCE_TYPE_FLOWTEMPLATE;
import static com.rentedex.ctp.form.util.Enums.SourceType.SOURCE_TYPE_QUERY;
import static com.rentedex.ctp.form.util.Enums.SourceType.SOURCE_TYPE_REPORT;
import static com.rentedex.ctp.form.util.Enums.SourceType.SOURCE_TYPE_SEEYONREPORT;

import com.rentedex.apps.seeyonreport.api.SeeyonreportApi;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.common.template.manager.TemplateManager;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormBindAuthBean;
import com.rentedex.ctp.form.formreport.manager.FormAuthManager;
import com.rentedex.ctp.form.modules.bizmap.manager.BizMapManager;
import com.rentedex.ctp.form.modules.engin.authorization.FormAuthModuleDAO;
import com.rentedex.ctp.form.po.CtpBizConfig;
import com.rentedex.ctp.form.po.CtpBizMap;
import com.rentedex.ctp.form.service.FormCacheManager;
import com.rentedex.ctp.form.util.BizUtil;
import com.rentedex.ctp.form.util.Enums;
import com.rentedex.ctp.form.util.Enums.FormModuleAuthModuleType;
import com.rentedex.ctp.form.util.Enums.SourceType;
import com.rentedex.ctp.organization.manager.OrgManager;
import com.rentedex.ctp.portal.portlet.ImagePortletLayout;
import com.rentedex.ctp.portal.portlet.MenuCategoryUtil;
import com.rentedex.ctp.privilege.bo.PrivMenuBO;
import com.rentedex.ctp.util.Strings;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;

public class ShortCutMenuAuthCheckManagerImpl implements ShortCutMenuAuthCheckManager {

	private final Log                   log                     = CtpLogFactory.getLog(ShortCutMenuAuthCheckManagerImpl.class);
	private BusinessManager             businessManager;
	private TemplateManager             templateManager;
	private FormCacheManager            formCacheManager;
	private FormAuthManager             formAuthManager;
	private OrgManager                  orgManager;
	private FormAuthModuleDAO           formAuthModuleDAO;
	private BizMapManager               bizMapManager;
	private SeeyonreportApi             seeyonreportApi;
	/**
	 * Prefix of the thread-context key; the member id is appended, so each user's cached query ids
	 * are kept apart within a thread.
	 */
	private final String CAP3_AUTH_FLAG="CAP3_AUTH_FLAG_SHORTCUT";

	@Override
	public Map<String,ImagePortletLayout> checkMenuAuthBatch(Set<Integer> typeSet , Map<String,List<PrivMenuBO>> roleMenus) throws BusinessException {
		Map<String,ImagePortletLayout> imagePortletLayoutMap = new HashMap<String,ImagePortletLayout>();
		// A null typeSet or menu map yields an empty map; an empty typeSet leaves every id set
		// below empty.
		if(roleMenus == null || typeSet == null) return imagePortletLayoutMap; 
		
		// The user comes from the request context, not a parameter; orgIds are that member's
		// domain ids, used by the query lookup and by the form-bind and biz-map right checks.
		Long memberId = AppContext.currentUserId();
		List<Long> orgIds = orgManager.getAllUserDomainIDs(memberId);
		
		Set<Long> templeteIds = new HashSet<Long>();
		if(typeSet.contains(SOURCE_TYPE_FLOWTEMPLATE.getKey())){
			List<Long> templetes = templateManager.getSystemTemplateIdsByAcl(memberId);
	        templeteIds.addAll(templetes);
		}
		
		EnumMap<FormModuleAuthModuleType, List<Long>> queryBizMapIds=new EnumMap<FormModuleAuthModuleType, List<Long>>(FormModuleAuthModuleType.class);
		if(typeSet.contains(SOURCE_TYPE_QUERY.getKey())){
			// The first call in a thread queries the DAO and stores the result; later calls in the
			// same thread for the same member reuse it without a query.
			Object threadCache = AppContext.getThreadContext(CAP3_AUTH_FLAG+memberId);
			if(null==threadCache){
				
			    queryBizMapIds=formAuthModuleDAO.selectModuleIdByOrgList(new Enums.FormModuleAuthModuleType[]{FormModuleAuthModuleType.Query}, orgIds);
			    
				//设置到线程缓存
				AppContext.putThreadContext(CAP3_AUTH_FLAG+memberId,queryBizMapIds);
			}else{				
				queryBizMapIds=(EnumMap<FormModuleAuthModuleType, List<Long>>)threadCache;
			}
		}
		// An empty list is given as the fallback for a missing Query entry, so queryIds is empty
		// when queries were not requested.
		Set<Long> queryIds = new HashSet<Long>(com.rentedex.ctp.util.Strings.escapeNULL(queryBizMapIds.get(FormModuleAuthModuleType.Query), new ArrayList<Long>(0)));
		
		Set<Long> reportIds = new HashSet<Long>();
		if(typeSet.contains(SOURCE_TYPE_REPORT.getKey())){
			List<Long> reportIdTems=formAuthManager.listAuthByReportIdAndUserId(memberId);
			reportIds.addAll(reportIdTems);
		}
		
		Set<Long> reportTempateIds = new HashSet<Long>();
		// Report-plugin template ids are loaded only when the plugin is installed and the type is
		// requested; otherwise those menus never pass.
		if(AppContext.hasPlugin("seeyonreport") &&typeSet.contains(SOURCE_TYPE_SEEYONREPORT.getKey())){
	        reportTempateIds.addAll(seeyonreportApi.findAuthReportTemplateIdList(memberId));
		}
		
		//逐个菜单校验
		for (Map.Entry<String, List<PrivMenuBO>> roleMenu : roleMenus.entrySet()) {
		    List<PrivMenuBO> menuList = roleMenu.getValue();
			String menuId = roleMenu.getKey();
			if(Strings.isBlank(menuId))continue;
			// Keys must be decimal numbers; a non-numeric key throws NumberFormatException and
			// aborts the whole batch.
			Long menuIdL = Long.parseLong(roleMenu.getKey());
			// biz may be null; the merge skip and the default check below both need it, so with no
			// config the default case adds nothing.
			CtpBizConfig biz = businessManager.findBizConfigByMenuId(menuIdL);
			
			List<CtpBizConfigItem> items=new ArrayList<CtpBizConfigItem>();		
			
			for(PrivMenuBO privMenuBO : menuList) {				
				// Entries with no ext12 are skipped because the source type decides which check
				// applies.
				if(privMenuBO == null || privMenuBO.getExt12() == null) {
					continue;
				}
				// Entries with parentId 0 are directories and are added with no right check.
				if(privMenuBO.getParentId() == 0){//目录
					addPortal(menuId, privMenuBO, 0, imagePortletLayoutMap);
					continue;
				}
				// With bizMerge 1, flow-template entries with ext14 equal to 2 and a non-zero
				// ext17 are dropped here before any check.
				if(biz != null && biz.getBizMerge() == 1 && privMenuBO.getExt12() == SOURCE_TYPE_FLOWTEMPLATE.getKey() && privMenuBO.getExt14() == 2 && privMenuBO.getExt17() != 0){//分组
					continue;
				}
				SourceType sourceType = Enums.SourceType.getEnumByKey(privMenuBO.getExt12());
				BusinessSourceTypeManager businessSourceType = BizUtil.getSourceTypeByCode(privMenuBO.getExt12() + "");
				// An entry is skipped when no source-type manager is registered for its code, even
				// if its type has a case below.
				if(businessSourceType == null) continue;
				switch(sourceType) {
					case SOURCE_TYPE_BASEDATA :
					case SOURCE_TYPE_INFOMANAGE:
						FormBean formBean = formCacheManager.getForm(privMenuBO.getExt18());
						// The form from ext18 must exist, be enabled and have binds; ext17 then
						// picks the non-flow binding, whose checkRight tests the user's orgIds.
						if(privMenuBO.getExt17() != null && formBean != null && formBean.isEnabled() && formBean.getBind() != null) {
							FormBindAuthBean formBindAuthBean = formBean.getBind().getUnFlowTemplateById(privMenuBO.getExt17());
							if(formBindAuthBean != null && formBindAuthBean.checkRight(orgIds)) {
								addPortal(menuId, privMenuBO, 0, imagePortletLayoutMap);
							}
						}
						break;
					case SOURCE_TYPE_FLOWTEMPLATE :
						// Entries with ext14 equal to 2 are added without a template check; others
						// need ext17 among the ACL template ids, which stay empty when flow
						// templates were not requested.
						if(privMenuBO.getExt14() == 2 || templeteIds.contains(privMenuBO.getExt17())) {
							addPortal(menuId, privMenuBO, 0, imagePortletLayoutMap);
						}
						break;
					case SOURCE_TYPE_QUERY :
						// Both the module id (ext17) must be authorized and the form from ext18
						// must be enabled.
						if(queryIds.contains(privMenuBO.getExt17()) && formCacheManager.isEnabled(privMenuBO.getExt18())) {
							addPortal(menuId, privMenuBO, 0, imagePortletLayoutMap);
						}
						break;
					case SOURCE_TYPE_REPORT :
						if(reportIds.contains(privMenuBO.getExt17()) && formCacheManager.isEnabled(privMenuBO.getExt18())) {
							addPortal(menuId, privMenuBO, 0, imagePortletLayoutMap);
						}
						break;
					case SOURCE_TYPE_SEEYONREPORT :
						if(reportTempateIds.contains(privMenuBO.getExt17())) {
							addPortal(menuId, privMenuBO, 0, imagePortletLayoutMap);
						}
						break;
					case SOURCE_TYPE_BIZMAP:
						CtpBizMap ctpBizMap = bizMapManager.getBizMap(privMenuBO.getExt17());
						// The map must exist, be a second-level menu, be enabled and grant the
						// user's orgIds.
						if(ctpBizMap!=null&&ctpBizMap.isSecondLevelMenu()&&ctpBizMap.isEnable()&&ctpBizMap.checkRight(orgIds)){
							addPortal(menuId, privMenuBO, 0, imagePortletLayoutMap);
						}
						break;
					default :
						// Any other type is checked by its registered source-type manager, using a
						// config item built from this menu and the biz config.
						if(biz != null && businessSourceType.checkRight(AppContext.getCurrentUser(),new CtpBizConfigItem(privMenuBO,biz),biz)) {
							addPortal(menuId, privMenuBO, 0, imagePortletLayoutMap);
						}
						break;
				}
			}
		}
	    return imagePortletLayoutMap;
	}
	
	/**
	 * 构造菜单
	 * @param parentId
	 * @param menuBO
	 * @param order
	 * @param imagePortletLayoutMap  
	 */
	private void addPortal(String parentId, PrivMenuBO menuBO, int order, Map<String,ImagePortletLayout> imagePortletLayoutMap) {
		// The layout is keyed by the menu's own id, so a menu listed under two parent ids keeps
		// only the last layout built.
		ImagePortletLayout layout = MenuCategoryUtil.getImagePortletLayout(parentId, menuBO, 0);
		String portletId=menuBO.getId().toString();
		imagePortletLayoutMap.put(portletId, layout);
	}

	public void setBusinessManager(BusinessManager businessManager) {
		this.businessManager = businessManager;
	}

	public void setTemplateManager(TemplateManager templateManager) {
		this.templateManager = templateManager;
	}

	public void setFormCacheManager(FormCacheManager formCacheManager) {
		this.formCacheManager = formCacheManager;
	}

	public void setFormAuthManager(FormAuthManager formAuthManager) {
		this.formAuthManager = formAuthManager;
	}

	public void setOrgManager(OrgManager orgManager) {
		this.orgManager = orgManager;
	}

	public void setFormAuthModuleDAO(FormAuthModuleDAO formAuthModuleDAO) {
		this.formAuthModuleDAO =formAuthModuleDAO;
	}

	public void setBizMapManager(BizMapManager bizMapManager) {
		this.bizMapManager = bizMapManager;
	}

	public void setSeeyonreportApi(SeeyonreportApi seeyonreportApi) {
		this.seeyonreportApi = seeyonreportApi;
	}
		
}
