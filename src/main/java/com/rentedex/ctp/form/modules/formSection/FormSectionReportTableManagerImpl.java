/*
 * Builds the table part of the portal section picker tree. It starts with a localized table root,
 * an official-document root when the edoc plugin is present, and a report-list entry when no
 * account id is given. It then adds one leaf per saved report and per visible report definition,
 * each pointing at a parent id made from the category name plus "report1". The categories used go
 * into two maps that are handed to FormSectionUtil.getCatgNode with the matching root.
 * ReportSaveManager is looked up from AppContext at call time, and the whole leaf-building step is
 * skipped for a user with neither an account id nor the report-view resource code.
 */
package com.rentedex.ctp.form.modules.formSection;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.constants.ApplicationCategoryEnum;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.po.template.CtpTemplateCategory;
import com.rentedex.ctp.common.template.manager.TemplateManager;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.formreport.manager.FormReportViewManager;
import com.rentedex.ctp.form.formreport.manager.ReportSaveManager;
import com.rentedex.ctp.form.formreport.po.ReportDefinition;
import com.rentedex.ctp.form.formreport.po.ReportSave;
import com.rentedex.ctp.form.service.FormCacheManager;
import com.rentedex.ctp.form.service.FormService;
import com.rentedex.ctp.form.util.Enums;
import com.rentedex.ctp.form.util.FormSectionUtil;
import com.rentedex.ctp.portal.section.bo.SectionTreeNode;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.UUIDLong;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FormSectionReportTableManagerImpl implements FormSectionBaseManager{

    /**
     * Space types this manager is offered for; set through setSpaceTypes and returned as the same
     * array reference by getSpaceTypes.
     */
    private String[] spaceTypes;
    
	private TemplateManager templateManager;
	private FormCacheManager formCacheManager;
	private FormReportViewManager formReportViewManager;
	
	
	public void setTemplateManager(TemplateManager templateManager) {
		this.templateManager = templateManager;
	}
	
	public void setFormCacheManager(FormCacheManager formCacheManager) {
		this.formCacheManager = formCacheManager;
	}	
	
	public void setFormReportViewManager(FormReportViewManager formReportViewManager) {
		this.formReportViewManager = formReportViewManager;
	}	
	
	
	public boolean isEnableUsed() {
		//在栏目可选、表单报表显示随表单报表权限走
		return (AppContext.hasResourceCode("F08_reportviewindex") || AppContext.isAdministrator());
	}


	/**
	 * Overload with no search key and no account id, which also adds the report-list entry.
	 */
	public List<SectionTreeNode> getTreeNodeList(String parentId) throws BusinessException {
	    return this.getTreeNodeList(parentId, null, null);
	}
	
	@Override
	public List<SectionTreeNode> getTreeNodeList(String parentId, String searchKey, Long accountId) throws BusinessException {
		User user = AppContext.getCurrentUser();
		List<SectionTreeNode> nodes = new ArrayList<SectionTreeNode>();
		/** 表单表格 */
		SectionTreeNode bizNode = new SectionTreeNode();
		bizNode.setId(""+UUIDLong.longUUID());
		bizNode.setSectionName(ResourceUtil.getString("formsection.homepage.statistic.table"));
		bizNode.setParentId(parentId);
		nodes.add(bizNode);
		/** 公文表格 */
		SectionTreeNode bizNode1 = new SectionTreeNode();
		if(AppContext.hasPlugin("edoc")){
		    bizNode1.setId(""+UUIDLong.longUUID());
		    bizNode1.setSectionCategory(String.valueOf(ApplicationCategoryEnum.govdocSend.getKey()));
		    bizNode1.setSectionName(ResourceUtil.getString("formsection.homepage.statistic.table.edoc"));
		    bizNode1.setParentId(parentId);
		    nodes.add(bizNode1);
		}
		// Only the no-account path adds the report-list entry; it is shown unless a non-blank
		// search key is missing from its localized label.
		if(accountId == null) {
            String name = ResourceUtil.getString("form.report.section.label");
            if (Strings.isBlank(searchKey) || (Strings.isNotBlank(searchKey) && name.indexOf(searchKey) != -1)) {
				SectionTreeNode reportNode = new SectionTreeNode();
				reportNode.setId(""+UUIDLong.longUUID());
				reportNode.setSectionName(name);
				// This entry hangs directly under the table root's id, not under a category.
				reportNode.setParentId(bizNode.getId()); 
				reportNode.setSectionBeanId("singleBoardFormReportListSection");
				nodes.add(reportNode);
			}
            // A member who is also an administrator is switched to the account-wide listing of
            // their own account, which also lets them pass the permission check below.
            if(user.isV5Member() && user.isAdministrator()){
                accountId = user.getAccountId();
            }
		}
		
		// Any other user without the F08_reportviewindex resource code gets only the roots and,
		// where added, the report-list entry.
		if(accountId != null || AppContext.hasResourceCode("F08_reportviewindex")) {
		    List<ReportDefinition> temp = null;
		    
		    Map<String, Object> map = new HashMap<String, Object>();
		    map.put("Memberid", user.getId());
		    map.put("Departmentid", user.getDepartmentId());
		    map.put("deleteFlag", "0");
		    map.put("firstCategory", "2");
		    if(accountId == null) {
		        temp = formReportViewManager.findSimpleFormReportDefinition(map);
		    }else {
		        temp = formReportViewManager.findAccountFormReportDefinition(accountId);
		    }
		    // Fetched by bean name on each call instead of through a setter.
		    ReportSaveManager reportSaveManager = (ReportSaveManager)AppContext.getBean("reportSaveManager");
		    // The map is cleared and reused, so the definition query above must run before it is
		    // refilled with the save filters.
		    map.clear();
		    map.put("createUser", user.getId());
		    map.put("deleteFlag", 0);
		    List<ReportSave> reportSaves = reportSaveManager.getMemberReporSaveAll(map);
		    
		    Map<String, CtpTemplateCategory> catgMap = new HashMap<String, CtpTemplateCategory>();
		    Map<String, CtpTemplateCategory> catgMap1 = new HashMap<String, CtpTemplateCategory>();
		    //表格收藏
		    for(ReportSave reportSave : reportSaves){
		    	ReportDefinition reportDefinitiontemp = this.formReportViewManager.getReportDefinition(reportSave.getReportId());
		    	FormBean formBean = FormService.getForm(reportDefinitiontemp.getFormId());
		    	String sectionName = reportSave.getName();
		    	// A missing form, a planForm or a form with caching disabled excludes the save.
		    	boolean isRightBean = (formBean==null || (formBean.getFormType()==Enums.FormType.planForm.getKey()) || (!formCacheManager.isEnabled(formBean)));
		        // True when a non-blank search key is not a substring of the save name, which also
		        // excludes the save.
		        boolean isRightSearch = (Strings.isNotBlank(searchKey) && sectionName.indexOf(searchKey) == -1);
		        if(!isRightBean && !isRightSearch) {
		        	long catgId = formBean.getCategoryId();
		        	CtpTemplateCategory category = templateManager.getCtpTemplateCategory(catgId);
		        	SectionTreeNode reportSaveNode = new SectionTreeNode();
		        	reportSaveNode.setId(""+UUIDLong.longUUID());
		        	// Saved-table leaves carry no section category and register only in catgMap,
		        	// so they stay under the form table root.
		        	reportSaveNode.setParentId(category.getName()+"report1");
		        	reportSaveNode.setSectionName(sectionName);
		        	// The single-board id is just the save id, e.g. 42, while chart leaves also
		        	// carry chart id and title.
		        	reportSaveNode.setSingleBoardId(reportSave.getId().toString());
		        	reportSaveNode.setSectionBeanId("singleBoardFormReportResultTableSection");
		        	nodes.add(reportSaveNode);
		        	catgMap.put(category.getName(), category);
		        }
		    }
		    
			// Each visible definition gives at most one leaf, labelled with the definition name
			// and filtered by the same search test.
			for(ReportDefinition reportDefinition : temp){
			    FormBean formBean = FormService.getForm(reportDefinition.getFormId());
			    String sectionName = reportDefinition.getName();
			    boolean isRightBean = (formBean==null || (formBean.getFormType()==Enums.FormType.planForm.getKey()) || (!formCacheManager.isEnabled(formBean)));
			    boolean isRightSearch = (Strings.isNotBlank(searchKey) && sectionName.indexOf(searchKey) == -1);
			    if(!isRightBean && !isRightSearch) {
			        long catgId = formBean.getCategoryId();
			        CtpTemplateCategory category = templateManager.getCtpTemplateCategory(catgId);
			        // Categories of any of the four government-document types go to the document
			        // root and catgMap1; all others go to the form table root and catgMap.
			        if(category.getType() == ApplicationCategoryEnum.govdocSend.getKey() 
			                || category.getType() == ApplicationCategoryEnum.govdocSign.getKey()
			                || category.getType() == ApplicationCategoryEnum.govdocRec.getKey()
			                || category.getType() == ApplicationCategoryEnum.govdocExchange.getKey()){
			            //公文
			            if(!AppContext.hasPlugin("edoc")){
			                // Without the edoc plugin, document tables are dropped rather than
			                // placed under the form root.
			                continue;
			            }
			            SectionTreeNode reporDefineNode = new SectionTreeNode();
			            reporDefineNode.setId(""+UUIDLong.longUUID());
			            reporDefineNode.setParentId(category.getName()+"report1");
			            reporDefineNode.setSectionName(sectionName);
			            // The single-board id is the definition id as text.
			            reporDefineNode.setSingleBoardId(reportDefinition.getId()+"");
			            reporDefineNode.setSectionBeanId("singleBoardFormReportResultTableSection");
			            reporDefineNode.setSectionCategory(category.getType()+"");
			            nodes.add(reporDefineNode);
			            catgMap1.put(category.getName(), category);
			        } else {
			            //非公文
			            SectionTreeNode reporDefineNode = new SectionTreeNode();
			            reporDefineNode.setId(""+UUIDLong.longUUID());
			            reporDefineNode.setParentId(category.getName()+"report1");
			            reporDefineNode.setSectionName(sectionName);
			            reporDefineNode.setSingleBoardId(reportDefinition.getId()+"");
			            reporDefineNode.setSectionBeanId("singleBoardFormReportResultTableSection");
			            reporDefineNode.setSectionCategory(category.getType()+"");
			            nodes.add(reporDefineNode);
			            catgMap.put(category.getName(), category);
			        }
			    }
			}
			// Category nodes are built only inside the permission branch, after both loops have
			// filled the maps.
			FormSectionUtil.getCatgNode(catgMap, bizNode, nodes,catgMap);
			if(AppContext.hasPlugin("edoc")){
			    FormSectionUtil.getCatgNode(catgMap1, bizNode1, nodes,catgMap1);
			}
		}
		// If a search leaves only the root nodes, nothing is returned.
		if(Strings.isNotBlank(searchKey) && nodes.size() == (AppContext.hasPlugin("edoc") ? 2 : 1)){
			nodes.clear();
		}
		return nodes;
	}

    /**
     * Sort key for this manager; the chart manager returns 4.
     */
    public Integer getSort() {
        return 3;
    }

    @Override
    public String[] getSpaceTypes() {
        return spaceTypes;
    }

    public void setSpaceTypes(String[] spaceTypes) {
        this.spaceTypes = spaceTypes;
    }

}
